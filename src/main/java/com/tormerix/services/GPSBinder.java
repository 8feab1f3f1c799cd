/*
 * Bridges an external location service app to this binder, whose members are marked as JavaScript
 * interface methods. The constructor starts that service by action and package and throws if it
 * cannot. startGPS stores the callback, registers a receiver for location broadcasts and
 * broadcasts a start request. Each location broadcast is parsed into one reused GpsSource and
 * passed to the callback. closeGPS unregisters the receiver and broadcasts a stop request. The
 * latest startGPS call replaces the callback that receives locations.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;

import app.payment.GpsSource;

import org.jetbrains.annotations.NotNull;

import logging.Logger;

import callback.GPSCallBack;

public class GPSBinder extends BaseBinder {
	private GpsSource gps = null;
	/**
	 * Cleared by initGPS when the service cannot be started; startGPS then reports an error
	 * through the callback.
	 */
	private boolean ifCanGpsWork = true; //设备是否安装了gps服务程序  默认情况下都安装过了   检测到没安装过  则不提供gps服务
	private GPSCallBack gpsCallBack = null;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		
			if(intent != null) {
				final String action = intent.getAction();
				Logger.log(getClass(), "获取GPS定位广播");
				Logger.log(getClass(), "Get GPS location broadcasts");
				if(action.equals("bd.request.location")) {
					Logger.log(getClass(), intent.getStringExtra("latitude"));
					Logger.log(getClass(), intent.getStringExtra("lontitude"));
					Logger.log(getClass(), intent.getStringExtra("time"));
					Logger.log(getClass(), intent.getStringExtra("radius"));
					Logger.log(getClass(), intent.getStringExtra("msg"));
					// Created on the first location broadcast and reused, so each later broadcast
					// overwrites the same object that was handed to the callback.
					if(gps == null) {
						gps = new GpsSource(0);
					}
					gps.parseIntent(intent);
					// Broadcasts arriving before any callback is stored are parsed but not
					// delivered.
					if(gpsCallBack != null) {
						gpsCallBack.onLocation(gps);
					}
				}
			}

		}
	};
	public GPSBinder(@NotNull Context androidContext) throws Exception {
		super(0);
		Logger.log(getClass(), "创建GPS句柄");
		Logger.log(getClass(), "Create a GPS handle");
		this.androidContext = androidContext;
		initGPS();
	}
	
	@JavascriptInterface
	private void initGPS() throws Exception {
		
			Logger.log(getClass(), "初始化GPS服务");
			Logger.log(getClass(), "Initialize the GPS service");
			try {
				Intent intent = new Intent();
				intent.setAction("com.mdm.location.service");
				intent.setPackage("com.mdm.location");
				// startService returns null when no service matches the intent; this exception,
				// like any other here, is caught below and replaced by a generic one after
				// ifCanGpsWork is cleared.
				if (androidContext.startService(intent) == null) {
					throw new Exception("GPS service not found");
				}
			} catch (Exception e) {
				ifCanGpsWork = false;
				throw new Exception("Please ensure that the GPS service apk exists in the system!");
			}
	}
	
	/**
	 * 关闭GPS服务
	 */
	@JavascriptInterface
	public void closeGPS() {
		Logger.log(getClass(), "关闭GPS服务");
		Logger.log(getClass(), "Close the GPS service");
		try {
			// Unregistering a receiver that was never registered, such as closeGPS before
			// startGPS, throws IllegalArgumentException; it is logged and the stop broadcast is
			// still sent.
			androidContext.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			Logger.log(getClass(), "Receiver was not registered");
		}
		Intent intent = new Intent();
		intent.setAction("bd.stop.location");
		androidContext.sendBroadcast(intent);
	}
	
	/**
	 * 启动gps服务请求
	 */
	@JavascriptInterface
	public void startGPS(@NotNull GPSCallBack gpsCallBack) {
		Logger.log(getClass(), "启动GPS服务请求");
		Logger.log(getClass(), "Start the GPS service request");
		if(!ifCanGpsWork) {
			gpsCallBack.onError("GPS service is not installed，unable to provide service");
		}
		this.gpsCallBack = gpsCallBack;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bd.request.location");
		// Registered before the start broadcast so that location broadcasts sent in reply can be
		// received.
		androidContext.registerReceiver(mReceiver, intentFilter);
		Intent intent = new Intent();
		intent.setAction("bd.start.location");
		androidContext.sendBroadcast(intent);
	}
	
	public void startGPS(@NotNull GPSCallBack gpsCallBack, String locationType, int interval) {
		// Uses locationMode 0 and isOnceLocation false as defaults.
		startGPS(gpsCallBack, locationType, interval, 0, false);
	}
	
	public void startGPS(@NotNull GPSCallBack gpsCallBack, String locationType, int interval, int locationMode, boolean isOnceLocation) {
		Logger.log(getClass(), "启动GPS服务请求");
		Logger.log(getClass(), "Start the GPS service request");
		if(!ifCanGpsWork) {
			gpsCallBack.onError("GPS service is not installed，unable to provide service");
		}
		this.gpsCallBack = gpsCallBack;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bd.request.location");
		androidContext.registerReceiver(mReceiver, intentFilter);
		Intent intent = new Intent();
		intent.setAction("bd.start.location");
		// These extras go with the start request; the single-argument overload sends none.
		intent.putExtra("interval", interval);
		intent.putExtra("locationType", locationType);
		intent.putExtra("isOnceLocation", isOnceLocation);
		intent.putExtra("locationMode", locationMode);
		androidContext.sendBroadcast(intent);
	}
}
