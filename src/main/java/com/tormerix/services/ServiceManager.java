/*
 * Holds one shared ServiceManager that prepares and hands out the POS hardware binders (beeper,
 * device info, LEDs, PBOC, PIN pad, printer, scanner, GPS, serial port, battery) and exposes them
 * to WebView JavaScript. The host app must call init (or initForNoSP) once with a Context before
 * any getter. That call stores the context, logs the device and app versions, fills PosConfig
 * caches and builds the binders. Each getter then checks the version gate and the bInitDevice flag
 * and returns its cached binder, building it on demand if init left it null. forceinit replaces
 * the binders wholesale, and releasePrinter drops the printer so the next getPrinter builds a new
 * one.
 */
package com.tormerix.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import app.callback.InitCallback;
import app.emv.EmvParamStore;
import app.payment.CapabilityConfig;
import app.util.HexUtil;
import app.pos.device.PosConfig;

import battery.BatteryBinder;

import com.tormerix.base.application.BaseBinder;
import com.tormerix.print.DataCollecter;
import com.tormerix.verify.DataVerify;
import com.pos.sdk.accessory.PosAccessoryManager;

import sdk.exceptions.SdkException;

import language.LanguageUtils;

import logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceManager extends BaseBinder{
	
	private final static String TAG = ServiceManager.class.getSimpleName();
	
	/**
	 * Filled from PosAccessoryManager getVersion(5) during init or initForNoSP; it stays empty if
	 * any version read in that try block throws first, since the exception is swallowed.
	 */
	public String SDK_VERSION = "";
	
	// 定义对象
	private BeeperBinder beep = null;
	/**
	 * Each binder field below is built by init (or lazily by its getter) and then reused.
	 * deviceinfo is also the channel synchSpTime reads and writes the SP clock through.
	 */
	private DeviceInfoBinder deviceinfo = null;
	private LEDBinder led = null;
	private PBOCBinder pboc = null;
	private PinpadBinder pinpad = null;
	private PrinterBinder printer = null;
	private ScanBinder scan = null;
	private GPSBinder gps = null;
	private SerialPortBinder serialPort = null;
	/**
	 * Built eagerly only when Build.MODEL matches the model check in init; otherwise it is left
	 * null until getBattery creates it.
	 */
	private BatteryBinder battery = null;
	
	/**
	 * The single instance; getInstence creates it on first call and returns the same object
	 * afterwards.
	 */
	private static ServiceManager instence = null;
	//硬件是否初始化
	private boolean bInitDevice=false;
	/**
	 * Holds only 0 or 1, because setVerifyFlag ignores every other value; it starts at 0.
	 */
	private int VerifyFlag = 0;     // verify flag
	/**
	 * Private so getInstence is the only way to obtain an instance.
	 */
	private ServiceManager() {
		super(0);
	}
	
	/**
	 * Lazily creates the singleton on first call. Both branches return the same field, so callers
	 * always get one shared manager whose state, including bInitDevice, persists across calls.
	 */
	@JavascriptInterface
	public static ServiceManager getInstence(){
		if (instence == null){
			instence = new ServiceManager();
			return instence;
		}else{
			return instence;
		}
	}


	public void verifySelf(String appPackageName) {
	}

	public void verifyPrint(String fileName) {
	}

	public void verifyData(String appPackageName) {
	}

	/**
	 * Any value other than 0 or 1 is silently dropped and the previous flag is kept; for example,
	 * setVerifyFlag(2) leaves it unchanged.
	 */
	public void setVerifyFlag(int flag){
		if (flag == 0 || flag == 1)
			VerifyFlag = flag;
	}

	public int getVerifyFlag(){
		return VerifyFlag;
	}

	private byte[] getVersionCodes(@NonNull String version) throws Exception {
		Logger.log(ServiceManager.class,
				Logger.debugEnabled,
				"getVersionCodes:" + version);

		Logger.log(ServiceManager.class,
				Logger.debugEnabled,
				"getVersionCodes:version.split().length"
						+ version.split("\\.").length);

		String[] versionArrayStrings = version.split("\\.");

		Logger.log(ServiceManager.class,
				Logger.debugEnabled,
				"getVersionCodes:versionArrayStrings.length"
						+ versionArrayStrings.length);

		// Guards the fixed indexes 0..2 used below; without it "1.2" would fail with
		// ArrayIndexOutOfBoundsException instead of an SdkException.
		if (versionArrayStrings.length < 3) {
			throw new SdkException("Version number is abnormal", 0);
		}

		for (int i = 0; i < versionArrayStrings.length; i++) {
			Logger.log(ServiceManager.class,
					Logger.debugEnabled,
					"获取版本号字符串数组" + i + ": " + versionArrayStrings[i]);
			Logger.log(ServiceManager.class,
					Logger.debugEnabled,
					"Gets an array of version number strings" + i + ": " + versionArrayStrings[i]);
		}

		byte[] versionCodes = new byte[]{Byte.parseByte(versionArrayStrings[0]), Byte.parseByte(versionArrayStrings[1]), Byte.parseByte(versionArrayStrings[2])};

		for (int i = 0; i < 3; i++) {
			Logger.log(ServiceManager.class,
					Logger.debugEnabled,
					"获取版本号byte数组" + i + ": " + versionCodes[i]);
			Logger.log(ServiceManager.class,
					Logger.debugEnabled,
					"Gets the version number byte array" + i + ": " + versionCodes[i]);
		}
		return versionCodes;
	}

	/**
	 * As written it returns true, so in every getter the version gate passes and only the
	 * bInitDevice check can reject a call.
	 */
	private boolean ifVersionPerfect() throws Exception {
		return true;
	}

	/**
	 * Compares the SP clock read through deviceinfo with the Android system clock and writes the
	 * system time back to the SP only when they differ. It needs deviceinfo to be non-null (built
	 * by init), or the first read throws NullPointerException.
	 */
	private void synchSpTime() throws Exception {
		Logger.log(getClass(), Logger.debugEnabled, "获取SP时间");
		Logger.log(getClass(), Logger.debugEnabled, "Acquisition of SP time");
		byte[] time = deviceinfo.getSpTime();
		Logger.log(getClass(), Logger.debugEnabled, "获取SP时间:" + HexUtil.toHexString(time, time.length));
		Logger.log(getClass(), Logger.debugEnabled, "Acquisition of SP time:" + HexUtil.toHexString(time, time.length));
		// A 14-character local-time string such as 20240102030405, which HexUtil.toBytes then
		// converts into the byte form compared against the SP time.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentTime = simpledateformat.format(new Date());
		Logger.log(getClass(), Logger.debugEnabled, "获取系统时间:" + currentTime);
		Logger.log(getClass(), Logger.debugEnabled, "Acquisition system time:" + currentTime);
		byte[] curTime = HexUtil.toBytes(currentTime, currentTime.length());

		// Matches five bytes of the SP time starting at index 0 against the converted system time
		// starting at index 1, so the first converted byte is never part of the comparison.
		if (!HexUtil.rangeEquals(time, 0, curTime, 1, 5)) {
			Logger.log(getClass(), Logger.debugEnabled, "sp时间与系统时间不匹配，同步！");
			Logger.log(getClass(), Logger.debugEnabled, "Sp time does not match system time，synchronizing！");
			// Overwrites only time[0..4] with curTime[1..5], leaving any further SP bytes as read.
			// time must hold at least five bytes or arraycopy throws.
			System.arraycopy(curTime, 1, time, 0, 5);
			deviceinfo.setSpTime(time);
		}
	}

	/**
	 * Same pattern as every binder getter: reject if the version gate fails, reject with
	 * SdkException if init has not run, otherwise return the cached binder. A new binder is
	 * created only when init left the field null or it was cleared.
	 */
	@JavascriptInterface
	public BeeperBinder getBeeper() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "getBeeper 版本异常");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "getBeeper version is abnormal");
			throw new SdkException("service version is abnormal，Please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		// After a normal init this branch returns the instance init built. The constructor path
		// runs only if the field is still null, so repeated calls share one binder.
		if (beep != null){
			return beep;
		}else{
			beep = new BeeperBinder(androidContext);
			return beep;
		}
	}
	@JavascriptInterface
	public DeviceInfoBinder getDeviceinfo() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getDeviceinfo 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getDeviceinfo version is abnormal");
			throw new SdkException("service version is abnormal，Please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}

		if (deviceinfo != null){
			return deviceinfo;
		}else{
			deviceinfo = new DeviceInfoBinder(androidContext);
			return deviceinfo;
		}
	}
	@JavascriptInterface
	public LEDBinder getLed() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getLed 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getLed version is abnormal");
			throw new SdkException("service version is abnormal，Please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		if (led != null){
			return led;
		}else{
			led = new LEDBinder(androidContext);
			return led;
		}
	}
	/**
	 * Unlike most getters, this also refuses on devices that CapabilityConfig marks nopci. Because
	 * initForNoSP never builds pboc, this is where it gets created in that mode, provided the
	 * nopci flag is false.
	 */
	@JavascriptInterface
	public PBOCBinder getPboc() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPboc 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPboc version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}

		// Checked after the init gate, so an uninitialised manager reports "not initialized"
		// rather than the nopci error.
		if (CapabilityConfig.getInstance().nopci){
			throw new SdkException("this is no pci device,can not use this function!", 0);
		}

		if (pboc != null){
			return pboc;
		}else{
			pboc = new PBOCBinder(androidContext);
			return pboc;
		}
	}
	@JavascriptInterface
	public PinpadBinder getPinpad() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPinpad 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPinpad version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		// Same nopci restriction as getPboc. pinpad is also left null by initForNoSP, so the lazy
		// branch below builds it in that mode.
		if (CapabilityConfig.getInstance().nopci){
			throw new SdkException("this is no pci device,can not use this function!", 0);
		}
		if (pinpad != null){
			return pinpad;
		}else{
			pinpad = new PinpadBinder(androidContext);
			return pinpad;
		}
	}
	@JavascriptInterface
	public PrinterBinder getPrinter() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPrinter 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPrinter version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		// After releasePrinter sets printer to null, this branch builds a fresh PrinterBinder on
		// the next call.
		if (printer != null){
			return printer;
		}else{
			printer = new PrinterBinder(androidContext);
			return printer;
		}
	}
	@JavascriptInterface
	public ScanBinder getScan() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getScan 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getScan version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		if (scan != null){
			return scan;
		}else{
			scan = new ScanBinder(androidContext);
			return scan;
		}
	}
	
	/**
	 * init catches a GPSBinder constructor failure and leaves gps null, so this call retries
	 * construction, and this time any exception reaches the caller.
	 */
	@JavascriptInterface
	public GPSBinder getGPS() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getGPS 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getGPS version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		if (gps != null){
			return gps;
		}else{
			gps = new GPSBinder(androidContext);
			return gps;
		}
	}

	@JavascriptInterface
	public SerialPortBinder getSerialPort() throws Exception{
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getSerialPort 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getSerialPort version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		if (serialPort != null){
			return serialPort;
		}else{
			serialPort = new SerialPortBinder(androidContext);
			return serialPort;
		}
	}

	public BatteryBinder getBattery() throws Exception{
		Logger.info(getClass(), "getBattery");
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getBattery 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getBattery version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		if (battery != null){
			return battery;
		}else{
			battery = new BatteryBinder(androidContext);
			return battery;
		}
	}

	/**
	 * Must run before any getter, because it stores the context the binders are built with and
	 * sets bInitDevice. The binder fields are filled only if null, so calling it again keeps the
	 * existing binders but refreshes the context, version data and PosConfig caches.
	 */
	@JavascriptInterface
	public void init(@NonNull Context context){
		// Set first because every binder constructor below reads androidContext rather than the
		// context parameter.
		androidContext = context;
		LanguageUtils.getInstance().setContext(context);
		Logger.init();
		// Every version read and log sits in one try with an empty catch. If an early getVersion
		// throws, the later reads are skipped, SDK_VERSION stays as it was and cachedEmvIfd is not
		// updated, but init still carries on.
		try {
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SP版本："+PosAccessoryManager.getDefault().getVersion(1));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SP version："+PosAccessoryManager.getDefault().getVersion(1));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_AP版本："+PosAccessoryManager.getDefault().getVersion(3));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_AP version："+PosAccessoryManager.getDefault().getVersion(3));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN版本："+PosAccessoryManager.getDefault().getVersion(7));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN version："+PosAccessoryManager.getDefault().getVersion(7));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN2版本："+PosAccessoryManager.getDefault().getVersion(8));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN2 version："+PosAccessoryManager.getDefault().getVersion(8));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_HW版本："+PosAccessoryManager.getDefault().getVersion(4));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_HW version："+PosAccessoryManager.getDefault().getVersion(4));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_KERNEL版本："+PosAccessoryManager.getDefault().getVersion(9));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_KERNEL version："+PosAccessoryManager.getDefault().getVersion(9));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_MP版本："+PosAccessoryManager.getDefault().getVersion(2));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_MP version："+PosAccessoryManager.getDefault().getVersion(2));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_PSN版本："+PosAccessoryManager.getDefault().getVersion(6));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_PSN version："+PosAccessoryManager.getDefault().getVersion(6));
			SDK_VERSION = PosAccessoryManager.getDefault().getVersion(5);
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SDK版本："+SDK_VERSION);
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SDK version："+SDK_VERSION);
			// cachedEmvIfd is the plain string concatenation of getVersion(3) and getVersion(5),
			// with no separator.
			PosConfig.getInstance().cachedEmvIfd = PosAccessoryManager.getDefault().getVersion(3)+PosAccessoryManager.getDefault().getVersion(5);
			Logger.log(getClass(), Logger.debugEnabled, "SDK版本：2.0.37.20220511");
			Logger.log(getClass(), Logger.debugEnabled, "SDK version：2.0.37.20220511");
		}catch (Exception e){
		}
		// Assigned outside the try, so it is set even when the version reads failed.
		PosConfig.getInstance().cachedKeyAreaIndex = "2.0.37.20220511";
		// Copies the host app's versionName, label and package name into PosConfig's cachedKsn,
		// cachedPinpadMode and cachedPinType. If the package lookup throws NameNotFoundException,
		// the trace is printed and those fields keep their previous values.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			PosConfig.getInstance().cachedKsn = pi.versionName;
			PosConfig.getInstance().cachedPinpadMode = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
			PosConfig.getInstance().cachedPinType = pi.packageName;
			Logger.log(getClass(), Logger.debugEnabled, "App版本："+PosConfig.getInstance().cachedKsn);
			Logger.log(getClass(), Logger.debugEnabled, "App version："+PosConfig.getInstance().cachedKsn);
			Logger.log(getClass(), Logger.debugEnabled, "App名称："+PosConfig.getInstance().cachedPinpadMode);
			Logger.log(getClass(), Logger.debugEnabled, "App name："+PosConfig.getInstance().cachedPinpadMode);
			Logger.log(getClass(), Logger.debugEnabled, "App包名："+PosConfig.getInstance().cachedPinType);
			Logger.log(getClass(), Logger.debugEnabled, "App package name："+PosConfig.getInstance().cachedPinType);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Capabilities are loaded here, before the binders are built, and getPboc and getPinpad
		// later read their nopci flag.
		CapabilityConfig.getInstance().initCapabilities(context);
		DataVerify.getInstance().init();
		DataCollecter.enableLargeCache();
		PosConfig.getInstance().init(context);
		if (beep == null){
			beep = new BeeperBinder(androidContext);
		}
		if (deviceinfo == null){
			deviceinfo = new DeviceInfoBinder(androidContext);
		}
		if (led == null){
			led = new LEDBinder(androidContext);
		}
		if (pinpad == null){
			pinpad = new PinpadBinder(androidContext);
		}
		if (printer == null){
			printer = new PrinterBinder(androidContext);
		}
		if (pboc == null){
			pboc = new PBOCBinder(androidContext);
		}
		if (scan == null){
			scan = new ScanBinder(androidContext);
		}
		// GPSBinder is the only constructor wrapped in a catch, so a GPS failure leaves gps null
		// without stopping initialisation of the serial port, battery and flag below.
		if (gps == null){			
			try {
				gps = new GPSBinder(androidContext);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(getClass(), 
						Logger.debugEnabled, 
						e.getMessage());
			}
		}
		if (serialPort == null) {
			serialPort = new SerialPortBinder(androidContext);
		}
		String strMODEL = android.os.Build.MODEL;
		Logger.info(getClass(), "Build.MODEL:" + strMODEL);
		// The battery binder is built eagerly only when the model string contains this substring;
		// on other models getBattery creates it on first use.
		if (strMODEL.contains("P8000")) {
			if (battery == null) {
				battery = new BatteryBinder(androidContext);
			}
		}
		// Set only after all binders exist, so the getters' init gate opens only once construction
		// has finished; a binder constructor that throws leaves the flag false.
		bInitDevice = true;
		EmvParamStore.migrateParamDir();
		// Pairs with Logger.init at the start of the method and closes the logging session opened
		// for initialisation.
		Logger.release();
	}

	/**
	 * Unconditionally replaces each binder except battery with a new instance and then calls
	 * callback.onInitFinished on the same thread. It does not assign androidContext or
	 * bInitDevice, so it builds with the context from a previous init, and the getters still
	 * reject if init never ran.
	 */
	@JavascriptInterface
	public void forceinit(@NonNull Context context, @NonNull InitCallback callback){
		beep = new BeeperBinder(androidContext);
		deviceinfo = new DeviceInfoBinder(androidContext);
		led = new LEDBinder(androidContext);
		pinpad = new PinpadBinder(androidContext);
		printer = new PrinterBinder(androidContext);
		pboc = new PBOCBinder(androidContext);
		scan = new ScanBinder(androidContext);
		try {
			// The only binder here built with the context argument instead of androidContext; a
			// failure is logged and gps keeps its old reference.
			gps = new GPSBinder(context);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(getClass(),
					Logger.debugEnabled,
					e.getMessage());
		}
		serialPort = new SerialPortBinder(androidContext);
		// Runs after serialPort is assigned, and is reached only if none of the unwrapped
		// constructors above threw.
		callback.onInitFinished();

	}

	/**
	 * A reduced init for running without the SP. It sets Logger.noSpMode and does not call
	 * Logger.init, CapabilityConfig.initCapabilities or EmvParamStore.migrateParamDir. It builds
	 * only the beeper, device info, LED, scanner, GPS and serial port binders, leaving pinpad,
	 * printer, pboc and battery for their getters to create on demand.
	 */
	@JavascriptInterface
	public void initForNoSP(@NonNull Context context){
		androidContext = context;
		LanguageUtils.getInstance().setContext(context);
		// Set before the version reads below so that the logging done during this init already
		// runs in no-SP mode.
		Logger.noSpMode = true;
		try {
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SP版本："+PosAccessoryManager.getDefault().getVersion(1));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SP version："+PosAccessoryManager.getDefault().getVersion(1));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_AP版本："+PosAccessoryManager.getDefault().getVersion(3));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_AP version："+PosAccessoryManager.getDefault().getVersion(3));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN版本："+PosAccessoryManager.getDefault().getVersion(7));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN version："+PosAccessoryManager.getDefault().getVersion(7));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN2版本："+PosAccessoryManager.getDefault().getVersion(8));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_DSN2 version："+PosAccessoryManager.getDefault().getVersion(8));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_HW版本："+PosAccessoryManager.getDefault().getVersion(4));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_HW version："+PosAccessoryManager.getDefault().getVersion(4));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_KERNEL版本："+PosAccessoryManager.getDefault().getVersion(9));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_KERNEL version："+PosAccessoryManager.getDefault().getVersion(9));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_MP版本："+PosAccessoryManager.getDefault().getVersion(2));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_MP version："+PosAccessoryManager.getDefault().getVersion(2));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_PSN版本："+PosAccessoryManager.getDefault().getVersion(6));
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_PSN version："+PosAccessoryManager.getDefault().getVersion(6));
			SDK_VERSION = PosAccessoryManager.getDefault().getVersion(5);
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SDK版本："+SDK_VERSION);
			Logger.log(getClass(), Logger.debugEnabled, "VERSION_TYPE_SDK version："+SDK_VERSION);
			PosConfig.getInstance().cachedEmvIfd = PosAccessoryManager.getDefault().getVersion(3)+PosAccessoryManager.getDefault().getVersion(5);
			Logger.log(getClass(), Logger.debugEnabled, "SDK版本：2.0.37.20220511");
			Logger.log(getClass(), Logger.debugEnabled, "SDK version：2.0.37.20220511");
		}catch (Exception e){
		}
		PosConfig.getInstance().cachedKeyAreaIndex = "2.0.37.20220511";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			PosConfig.getInstance().cachedKsn = pi.versionName;
			PosConfig.getInstance().cachedPinpadMode = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
			PosConfig.getInstance().cachedPinType = pi.packageName;
			Logger.log(getClass(), Logger.debugEnabled, "App版本："+PosConfig.getInstance().cachedKsn);
			Logger.log(getClass(), Logger.debugEnabled, "App version："+PosConfig.getInstance().cachedKsn);
			Logger.log(getClass(), Logger.debugEnabled, "App名称："+PosConfig.getInstance().cachedPinpadMode);
			Logger.log(getClass(), Logger.debugEnabled, "App name："+PosConfig.getInstance().cachedPinpadMode);
			Logger.log(getClass(), Logger.debugEnabled, "App包名："+PosConfig.getInstance().cachedPinType);
			Logger.log(getClass(), Logger.debugEnabled, "App package name："+PosConfig.getInstance().cachedPinType);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Same shared setup as init, minus the capability load, so the nopci flag read by getPboc
		// and getPinpad is whatever CapabilityConfig already holds.
		DataVerify.getInstance().init();
		DataCollecter.enableLargeCache();
		PosConfig.getInstance().init(context);
		// Filled only if null, matching init, so switching between init and initForNoSP keeps
		// existing binders.
		if (beep == null){
			beep = new BeeperBinder(androidContext);
		}
		if (deviceinfo == null){
			deviceinfo = new DeviceInfoBinder(androidContext);
		}
		if (led == null){
			led = new LEDBinder(androidContext);
		}
		if (scan == null){
			scan = new ScanBinder(androidContext);
		}
		if (gps == null){
			try {
				gps = new GPSBinder(androidContext);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(getClass(),
						Logger.debugEnabled,
						e.getMessage());
			}
		}
		if (serialPort == null) {
			serialPort = new SerialPortBinder(androidContext);
		}
		// Opens the getters' init gate even though pboc, pinpad, printer and battery are still
		// null; their getters build them on first request.
		bInitDevice = true;
		Logger.release();
	}

	/**
	 * Passes the same version and init gates as the getters, then releases and forgets the printer
	 * binder. If printer is already null it does nothing, so calling it twice is harmless.
	 */
	public void releasePrinter() throws Exception {
		if(!ifVersionPerfect()) {
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPrinter 版本异常");
			Logger.log(ServiceManager.class, Logger.debugEnabled, "getPrinter version is abnormal");
			throw new SdkException("service version is abnormal，please confirm the system version!", 0);
		}
		if(!bInitDevice) {
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager未初始化!");
			Logger.warn(ServiceManager.class, Logger.debugEnabled, "ServiceManager is not initialized!");
			throw new SdkException("ServiceManager is not initialized，Please invokes the ServiceManager.getInstence().init() first in your Application!", 0);
		}
		// Nulling the field after release makes the next getPrinter construct a new PrinterBinder
		// instead of returning the released one.
		if (printer != null){
			printer.release();
			printer = null;
		}
	}
}
