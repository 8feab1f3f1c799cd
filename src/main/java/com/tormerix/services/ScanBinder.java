/*
 * Exposes barcode scanning to JavaScript running in an Android WebView, on a device whose scan
 * behaviour is driven by system properties. Each start method does the same steps in order. It
 * validates the timeout and callback, stores the callback, and writes the timeout into the shared
 * PosConfig singleton. It then registers a new BarcodeBroadcastReceiver for the configurable
 * result action and triggers a scan, either by broadcasting to a system scan service or by
 * launching a local capture activity. The setters only change state that a later start call reads,
 * so they must run before the start call they should affect.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.tormerix.verify.DataVerify;

import org.jetbrains.annotations.NotNull;

import app.pos.device.PosConfig;
import app.pos.device.TlvUtil;

import logging.Logger;

import callback.BarcodeCallback;

import barcode.capture.CaptureActivity;

import scan.ScanActivity;

	public class ScanBinder extends BaseBinder {
		/**
		 * Replaced by every start call and handed to the receiver built in that same call; nothing
		 * in this class clears it.
		 */
		private BarcodeCallback barcode_callback = null;
		/**
		 * Holds the receiver registered by the most recent start call; each start call overwrites
		 * it with a newly constructed one.
		 */
		private BarcodeBroadcastReceiver receiver = null;
		/**
		 * Action string the result receiver filters on, read when a start method builds its
		 * IntentFilter; changing it affects only receivers registered after the change.
		 */
		private String ScanBroadCast="BarcodeResultAction";
		/**
		 * Stays 0 until setContinueScanTimeout runs. Only the two Uninterrupt start methods read
		 * it, passing it unchanged as the "continueTimeout" extra.
		 */
		private int continueTimeout=0;
		/**
		 * The context is kept in the inherited androidContext field. Every later registerReceiver,
		 * sendBroadcast and startActivity call goes through it, and nothing here checks it for
		 * null.
		 */
		public ScanBinder(@NotNull Context androidContext) {
			super(0);
			Logger.log(this.getClass(), "创建扫码句柄");
			Logger.log(this.getClass(), "Create the scan handle");
			this.androidContext = androidContext;
		}
		
		/**
		 * Writes the three properties that the start methods check. This selects the
		 * system-service branch, the special-scan action and scan type "1", as far as
		 * TlvUtil.setProperty makes them readable by getProperty.
		 */
		@JavascriptInterface
		public void initForScanService(){
			TlvUtil.setProperty("ro.scan.ifscanservicesupport", "true");
			TlvUtil.setProperty("ro.scan.ifusespecialscan", "true");
			TlvUtil.setProperty("ro.scan.specialscantype", "1");
		}
		
		/**
		 * Only stores the value; it reaches a scanner when startScanUninterrupt or
		 * startTargetScanUninterrupt next builds its intent.
		 */
		@JavascriptInterface
		public void setContinueScanTimeout(int timeOutMS){
			continueTimeout=timeOutMS;
		}
		
		
		/**
		 * Stores the flag as the string "true" or "false" under "ifneedinvert"; no method in this
		 * class reads it back.
		 */
		@JavascriptInterface
		public void	setIfneedInvert(boolean flag){
			if (flag) {
				TlvUtil.setProperty("ifneedinvert","true");
			} else {
				TlvUtil.setProperty("ifneedinvert","false");
			}
		}
		/**
		 * A receiver that is already registered keeps the action it was registered with; the new
		 * action applies from the next start call.
		 */
		@JavascriptInterface
		public void	setScanBroadCast(String  broadCast){
			ScanBroadCast=broadCast;
		}

		/**
		 * Single-shot scan. The BaseBinder helpers check the timeout against a minimum of 0 and
		 * the callback against null before any field, singleton or receiver is touched, so a
		 * rejected call leaves state unchanged.
		 */
		@JavascriptInterface
		public void startScan(long timeoutSecondsLong, @NotNull BarcodeCallback barcodeCallBack) throws Exception{
			Logger.log(this.getClass(), "跳转到扫码界面");
			Logger.log(this.getClass(), "Jump to the scan interface");
			validateMinNumber(timeoutSecondsLong, "timeout", (long)0);
			validateNull(barcodeCallBack, "barcodeCallBack");
			this.barcode_callback = barcodeCallBack;
			
			// The timeout lives in a process-wide singleton, so the last start call wins for any
			// reader. The local CaptureActivity intent carries no timeout extra, so on that path
			// PosConfig is the only place the value is available.
			PosConfig.getInstance().timeoutSecondsLong = timeoutSecondsLong;
			
				receiver = new BarcodeBroadcastReceiver(this.barcode_callback, androidContext);
				IntentFilter filter = new IntentFilter(ScanBroadCast);
				// These null checks only log and do not return, so execution continues to
				// registerReceiver with whatever values are present.
				if (receiver == null) {
					Logger.log(this.getClass(), "receiver为空");
					Logger.log(this.getClass(), "receiver is empty");
				}
				if (androidContext == null) {
					Logger.log(this.getClass(), "mContext为空");
					Logger.log(this.getClass(), "mContext is empty");
				}
				Logger.log(this.getClass(), "GlobalTransData.getInstance().ScanTimeout："+PosConfig.getInstance().timeoutSecondsLong);
				// The receiver is registered before the scan is triggered, so a result broadcast
				// sent as soon as the scanner answers is still caught.
				androidContext.registerReceiver(receiver, filter);
				/*
				 * 如果系统里面存在扫码服务，则使用系统的
				 */
				String ifScanServiceSupport =TlvUtil.getProperty("ro.scan.ifscanservicesupport", null);
				// Only the exact string "true" selects the system service. A missing property
				// (null) or any other value, such as "TRUE" or "1", falls through to the local
				// capture activity.
				if(ifScanServiceSupport!=null&&ifScanServiceSupport.equals("true")){
					Logger.log(this.getClass(), "存在扫码服务，不使用本地资源");
					Logger.log(this.getClass(), "There is a scan service，do not use local resources");
					// The ro property wins. The persist property is consulted only when the ro
					// lookup returns null, so an ro value of "false" does not fall back even if
					// persist says "true".
					String ifSpecialScan=TlvUtil.getProperty("ro.scan.ifusespecialscan", null);
					if(ifSpecialScan==null){
						ifSpecialScan=TlvUtil.getProperty("persist.sys.usespecialscan", null);
					}
					if(ifSpecialScan!=null&&ifSpecialScan.equals("true")){
						Logger.log(this.getClass(), "系统配置使用特殊扫码！");
						Logger.log(this.getClass(), "Special scan code for system configuration!");
						// Because "1" is given as the default, the persist fallback below runs
						// only if getProperty returns null despite a default being supplied.
						String specialScanType=TlvUtil.getProperty("ro.scan.specialscantype", "1");
						if(specialScanType==null){
							specialScanType=TlvUtil.getProperty("persist.sys.specialscantype", null);
						}
						Logger.log(this.getClass(), "扫码编码"+specialScanType);
						Logger.log(this.getClass(), "Sweep code coding "+specialScanType);
						// The timeout is narrowed to int for the extra. For example, 30L becomes
						// 30, but 4294967326L (2^32 + 30) also becomes 30, because the cast keeps
						// only the low 32 bits.
						Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
						intent.putExtra("ro.scan.specialscantype", specialScanType);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}else{
						// Used when the service exists but special scan is not enabled; this
						// intent carries only the timeout.
						Intent intent = new Intent("android.intent.action.ZXING_SCAN");
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}
				}else{
					// The local path runs verifyScan first. If it throws, the exception leaves
					// startScan and no activity starts, though the receiver registered above stays
					// registered.
					DataVerify.getInstance().verifyScan();
					Intent intent = new Intent();
					// FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called
					// from a context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(androidContext, CaptureActivity.class);
					androidContext.startActivity(intent);
				}
		}

		/**
		 * Same flow as startScan. The receiver is built with a third argument of true, and both
		 * service intents add "ifContinue" true and the stored continueTimeout. The local capture
		 * path is identical to startScan's and carries neither value.
		 */
		@JavascriptInterface
		public void startScanUninterrupt(long timeoutSecondsLong, @NotNull BarcodeCallback barcodeCallBack) throws Exception{
			Logger.log(this.getClass(), "跳转到扫码界面");
			Logger.log(this.getClass(), "Jump to the scan interface");
			validateMinNumber(timeoutSecondsLong, "timeout", (long)0);
			validateNull(barcodeCallBack, "barcodeCallBack");
			this.barcode_callback = barcodeCallBack;
			
			PosConfig.getInstance().timeoutSecondsLong = timeoutSecondsLong;
			
				// The extra true argument is the only difference from the receiver built in
				// startScan.
				receiver = new BarcodeBroadcastReceiver(this.barcode_callback, androidContext,true);
				IntentFilter filter = new IntentFilter(ScanBroadCast);
				if (receiver == null) {
					Logger.log(this.getClass(), "receiver为空");
					Logger.log(this.getClass(), "receiver is empty");
				}
				if (androidContext == null) {
					Logger.log(this.getClass(), "mContext is empty");
				}
				androidContext.registerReceiver(receiver, filter);
				/*
				 * 如果系统里面存在扫码服务，则使用系统的
				 */
				String ifScanServiceSupport =TlvUtil.getProperty("ro.scan.ifscanservicesupport", null);
				if(ifScanServiceSupport!=null&&ifScanServiceSupport.equals("true")){
					Logger.log(this.getClass(), "存在扫码服务，不使用本地资源");
					Logger.log(this.getClass(), "There is a scan service，do not use local resources");
					String ifSpecialScan=TlvUtil.getProperty("ro.scan.ifusespecialscan", null);
					if(ifSpecialScan==null){
						ifSpecialScan=TlvUtil.getProperty("persist.sys.usespecialscan", null);
					}
					if(ifSpecialScan!=null&&ifSpecialScan.equals("true")){
						Logger.log(this.getClass(), "系统配置使用特殊扫码！");
						Logger.log(this.getClass(), "Special scan code for system configuration!");
						String specialScanType=TlvUtil.getProperty("ro.scan.specialscantype", "1");
						if(specialScanType==null){
							specialScanType=TlvUtil.getProperty("persist.sys.specialscantype", null);
						}
						Logger.log(this.getClass(), "扫码编码"+specialScanType);
						Logger.log(this.getClass(), "Sweep code coding "+specialScanType);
						Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
						intent.putExtra("ro.scan.specialscantype", specialScanType);
						// continueTimeout is read here at call time, so setContinueScanTimeout
						// must run before this method for its value to be sent.
						intent.putExtra("ifContinue", true);
						intent.putExtra("continueTimeout", continueTimeout);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}else{
						Intent intent = new Intent("android.intent.action.ZXING_SCAN");
						intent.putExtra("ifContinue", true);
						intent.putExtra("continueTimeout", continueTimeout);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}
				}else{
					DataVerify.getInstance().verifyScan();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(androidContext, CaptureActivity.class);
					androidContext.startActivity(intent);
				}
		}

		/**
		 * Differs from the other start methods in several ways. It has no null-check logging and
		 * no special-scan branch, it puts the timeout as a long extra rather than an int, and its
		 * local path starts ScanActivity without calling verifyScan.
		 */
		@JavascriptInterface
		@Deprecated
		public void startScanZbar(long timeoutSecondsLong, @NotNull BarcodeCallback barcodeCallBack) throws Exception{
			Logger.log(this.getClass(), "跳转到扫码界面");
			Logger.log(this.getClass(), "Jump to the scan interface");
			validateMinNumber(timeoutSecondsLong, "timeout", (long)0);
			validateNull(barcodeCallBack, "barcodeCallBack");
			this.barcode_callback = barcodeCallBack;
			
			PosConfig.getInstance().timeoutSecondsLong = timeoutSecondsLong;
			
				receiver = new BarcodeBroadcastReceiver(this.barcode_callback, androidContext);
				IntentFilter filter = new IntentFilter(ScanBroadCast);
				androidContext.registerReceiver(receiver, filter);
				
				/*
				 * 如果系统里面存在扫码服务，则使用系统的
				 */
				String ifScanServiceSupport =TlvUtil.getProperty("ro.scan.ifscanservicesupport", null);
				if(ifScanServiceSupport!=null&&ifScanServiceSupport.equals("true")){
					Logger.log(this.getClass(), "存在扫码服务，不使用本地资源");
					Logger.log(this.getClass(), "There is a scan service，do not use local resources");
					Intent intent = new Intent("android.intent.action.ZXING_SCAN");
					// Unlike the other start methods, the timeout goes into the extra as a long
					// with no int cast.
					intent.putExtra("timeout", PosConfig.getInstance().timeoutSecondsLong);
					androidContext.sendBroadcast(intent);
				}else{
					// This local path skips DataVerify and launches ScanActivity, not
					// CaptureActivity.
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(androidContext, ScanActivity.class);
					androidContext.startActivity(intent);
				}
		}

		
		/**
		 * Same flow as startScan, plus an int "target" extra on both service intents. The local
		 * CaptureActivity intent does not carry target.
		 */
		@JavascriptInterface
		public void startTargetScan(int target,long timeoutSecondsLong, @NotNull BarcodeCallback barcode_callback) throws Exception{
			Logger.log(this.getClass(), "跳转到扫码界面");
			Logger.log(this.getClass(), "Jump to the scan interface");
			validateMinNumber(timeoutSecondsLong, "timeout", (long)0);
			validateNull(barcode_callback, "barcodeCallBack");
			// The parameter has the same name as the field, so "this." is what makes this line
			// store the callback rather than assign the parameter to itself.
			this.barcode_callback = barcode_callback;
			PosConfig.getInstance().timeoutSecondsLong = timeoutSecondsLong;
			receiver = new BarcodeBroadcastReceiver(this.barcode_callback, androidContext);
				IntentFilter filter = new IntentFilter(ScanBroadCast);
				if (receiver == null) {
					Logger.log(this.getClass(), "receiver为空");
					Logger.log(this.getClass(), "receiver is empty");
				}
				if (androidContext == null) {
					Logger.log(this.getClass(), "mContext为空");
					Logger.log(this.getClass(), "mContext is empty");
				}
				androidContext.registerReceiver(receiver, filter);
				
				/*
				 * 如果系统里面存在扫码服务，则使用系统的
				 */
				String ifScanServiceSupport =TlvUtil.getProperty("ro.scan.ifscanservicesupport", null);
				// Branch selection matches startScan: exact "true" for the service, ro property
				// first and persist only on null.
				if(ifScanServiceSupport!=null&&ifScanServiceSupport.equals("true")){
					Logger.log(this.getClass(), "存在扫码服务，不使用本地资源");
					Logger.log(this.getClass(), "There is a scan service，do not use local resources");
					String ifSpecialScan=TlvUtil.getProperty("ro.scan.ifusespecialscan", null);
					if(ifSpecialScan==null){
						ifSpecialScan=TlvUtil.getProperty("persist.sys.usespecialscan", null);
					}
					if(ifSpecialScan!=null&&ifSpecialScan.equals("true")){
						Logger.log(this.getClass(), "系统配置使用特殊扫码！");
						Logger.log(this.getClass(), "Special scan code for system configuration!");
						String specialScanType=TlvUtil.getProperty("ro.scan.specialscantype", "1");
						if(specialScanType==null){
							specialScanType=TlvUtil.getProperty("persist.sys.specialscantype", null);
						}
						Logger.log(this.getClass(), "扫码编码"+specialScanType);
						Logger.log(this.getClass(), "Sweep code coding "+specialScanType);
						Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
						intent.putExtra("ro.scan.specialscantype", specialScanType);
						intent.putExtra("target", target);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}else{
						Intent intent = new Intent("android.intent.action.ZXING_SCAN");
						intent.putExtra("target", target);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}
				}else{
					DataVerify.getInstance().verifyScan();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(androidContext, CaptureActivity.class);
					androidContext.startActivity(intent);
				}
		}
		/**
		 * Combines startTargetScan and startScanUninterrupt. Service intents carry target,
		 * "ifContinue" true, continueTimeout and the int timeout, and the receiver is built with
		 * true.
		 */
		@JavascriptInterface
		public void startTargetScanUninterrupt(int target,long timeoutSecondsLong, @NotNull BarcodeCallback barcode_callback) throws Exception{
			Logger.log(this.getClass(), "跳转到扫码界面");
			Logger.log(this.getClass(), "Jump to the scan interface");
			validateMinNumber(timeoutSecondsLong, "timeout", (long)0);
			validateNull(barcode_callback, "barcodeCallBack");
			this.barcode_callback = barcode_callback;
			PosConfig.getInstance().timeoutSecondsLong = timeoutSecondsLong;
			receiver = new BarcodeBroadcastReceiver(this.barcode_callback, androidContext,true);
				IntentFilter filter = new IntentFilter(ScanBroadCast);
				if (receiver == null) {
					Logger.log(this.getClass(), "receiver为空");
					Logger.log(this.getClass(), "receiver is empty");
				}
				if (androidContext == null) {
					Logger.log(this.getClass(), "mContext为空");
					Logger.log(this.getClass(), "mContext is empty");
				}
				androidContext.registerReceiver(receiver, filter);
				
				/*
				 * 如果系统里面存在扫码服务，则使用系统的
				 */
				String ifScanServiceSupport =TlvUtil.getProperty("ro.scan.ifscanservicesupport", null);
				// As in the other start methods, the local capture path below receives neither
				// target nor the continuous-scan extras.
				if(ifScanServiceSupport!=null&&ifScanServiceSupport.equals("true")){
					Logger.log(this.getClass(), "存在扫码服务，不使用本地资源");
					Logger.log(this.getClass(), "There is a scan service，do not use local resources");
					String ifSpecialScan=TlvUtil.getProperty("ro.scan.ifusespecialscan", null);
					if(ifSpecialScan==null){
						ifSpecialScan=TlvUtil.getProperty("persist.sys.usespecialscan", null);
					}
					if(ifSpecialScan!=null&&ifSpecialScan.equals("true")){
						Logger.log(this.getClass(), "系统配置使用特殊扫码！");
						Logger.log(this.getClass(), "Special scan code for system configuration!");
						String specialScanType=TlvUtil.getProperty("ro.scan.specialscantype", "1");
						if(specialScanType==null){
							specialScanType=TlvUtil.getProperty("persist.sys.specialscantype", null);
						}
						Logger.log(this.getClass(), "扫码编码"+specialScanType);
						Logger.log(this.getClass(), "Sweep code coding "+specialScanType);
						Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
						intent.putExtra("ro.scan.specialscantype", specialScanType);
						intent.putExtra("target", target);
						intent.putExtra("ifContinue", true);
						intent.putExtra("continueTimeout", continueTimeout);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}else{
						Intent intent = new Intent("android.intent.action.ZXING_SCAN");
						intent.putExtra("ifContinue", true);
						intent.putExtra("target", target);
						intent.putExtra("continueTimeout", continueTimeout);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}
				}else{
					DataVerify.getInstance().verifyScan();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(androidContext, CaptureActivity.class);
					androidContext.startActivity(intent);
				}
		}

		/**
		 * Only sends a STOP_SCAN broadcast. It does not unregister the receiver held in the
		 * receiver field or clear the stored callback, and it is sent even when the scan was
		 * started through a local activity.
		 */
		@JavascriptInterface
		public void stopScan() {
			Logger.log(this.getClass(), "准备关闭扫码");
			Intent i = new Intent("android.intent.action.STOP_SCAN");
			androidContext.sendBroadcast(i);

		}

		/**
		 * Overload of startScan that adds needSwitch. The flag is sent as "ifneedswitch" only on
		 * the special-scan branch; the ZXing broadcast and the local activity path ignore it.
		 */
		@JavascriptInterface
		public void startScan(long timeoutSecondsLong,boolean needSwitch, @NotNull BarcodeCallback barcodeCallBack) throws Exception{
			Logger.log(this.getClass(), "跳转到扫码界面");
			Logger.log(this.getClass(), "Jump to the scan interface");
			validateMinNumber(timeoutSecondsLong, "timeout", 0L);
			validateNull(barcodeCallBack, "barcodeCallBack");
			this.barcode_callback = barcodeCallBack;
			
			PosConfig.getInstance().timeoutSecondsLong = timeoutSecondsLong;
			
				receiver = new BarcodeBroadcastReceiver(this.barcode_callback, androidContext);
				IntentFilter filter = new IntentFilter(ScanBroadCast);
				if (receiver == null) {
					Logger.log(this.getClass(), "receiver为空");
					Logger.log(this.getClass(), "receiver is empty");
				}
				if (androidContext == null) {
					Logger.log(this.getClass(), "mContext为空");
					Logger.log(this.getClass(), "mContext is empty");
				}
				// Logs the timeout just stored in PosConfig, so the log reflects this call's value
				// before any scan starts.
				Logger.log(this.getClass(), "GlobalTransData.getInstance().ScanTimeout："+PosConfig.getInstance().timeoutSecondsLong);
				androidContext.registerReceiver(receiver, filter);
				/*
				 * 如果系统里面存在扫码服务，则使用系统的
				 */
				String ifScanServiceSupport =TlvUtil.getProperty("ro.scan.ifscanservicesupport", null);
				if(ifScanServiceSupport!=null&&ifScanServiceSupport.equals("true")){
					Logger.log(this.getClass(), "存在扫码服务，不使用本地资源");
					Logger.log(this.getClass(), "There is a scan service，do not use local resources");
					String ifSpecialScan=TlvUtil.getProperty("ro.scan.ifusespecialscan", null);
					if(ifSpecialScan==null){
						ifSpecialScan=TlvUtil.getProperty("persist.sys.usespecialscan", null);
					}
					if(ifSpecialScan!=null&&ifSpecialScan.equals("true")){
						Logger.log(this.getClass(), "系统配置使用特殊扫码！");
						Logger.log(this.getClass(), "Special scan code for system configuration!");
						String specialScanType=TlvUtil.getProperty("ro.scan.specialscantype", "1");
						if(specialScanType==null){
							specialScanType=TlvUtil.getProperty("persist.sys.specialscantype", null);
						}
						Logger.log(this.getClass(), "扫码编码"+specialScanType);
						Logger.log(this.getClass(), "Sweep code coding "+specialScanType);
						Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
						intent.putExtra("ro.scan.specialscantype", specialScanType);
						// This is the only extra that distinguishes this overload's special-scan
						// intent from startScan's.
						intent.putExtra("ifneedswitch", needSwitch);
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}else{
						Intent intent = new Intent("android.intent.action.ZXING_SCAN");
						intent.putExtra("timeout", (int)PosConfig.getInstance().timeoutSecondsLong);
						androidContext.sendBroadcast(intent);
					}
				}else{
					// Same local path as startScan: verifyScan may throw before the activity
					// starts, leaving the receiver registered.
					DataVerify.getInstance().verifyScan();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(androidContext, CaptureActivity.class);
					androidContext.startActivity(intent);
				}
		}
	}
