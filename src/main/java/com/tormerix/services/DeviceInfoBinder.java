/*
 * Exposes device identity and version queries to JavaScript in a WebView. Most answers come from
 * PosAccessoryManager's getVersion, keyed by a numeric selector, or from android.os.Build.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.accessory.PosAccessoryManager;

import org.jetbrains.annotations.NotNull;

import logging.Logger;

public class DeviceInfoBinder extends BaseBinder {

	public DeviceInfoBinder(@NotNull Context context) {
		super(0);
		androidContext = context;
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public String getSN() throws Exception {
		// Reads selector 7 twice, once for the log line and once for the return value.
		Logger.info(getClass(),"getSN :"+PosAccessoryManager.getDefault().getVersion(7));
		return PosAccessoryManager.getDefault().getVersion(7);
	}

	@JavascriptInterface
	@Deprecated
	public String getVID() throws Exception {
		// Always returns null, whatever the device.
		return null;
	}

	@JavascriptInterface
	public String getKSN() throws Exception {
		return PosAccessoryManager.getDefault().getVersion(8);
	}

	@JavascriptInterface
	public String getVName() throws Exception {
		return Build.MANUFACTURER;
	}

	@JavascriptInterface
	public String getSDKVersion() throws Exception {
		return "2.0.37.20220511";
	}

	@JavascriptInterface
	public String getSpVersion() {
		// Uses the same selector 1 as getSystemSpVersion, so both return the same string.
		return PosAccessoryManager.getDefault().getVersion(1);
	}

	@JavascriptInterface
	public byte[] getSpTime() throws Exception {
		// Returns the accessory manager's date-time bytes unchanged; setSpTime passes bytes back
		// in the same raw form.
		return PosAccessoryManager.getDefault().getDateTime();
	}

	@JavascriptInterface
	public void setSpTime(@NotNull byte[] time) throws Exception {
		PosAccessoryManager.getDefault().setDateTime(time);
	}

	@JavascriptInterface
	public String getSystemSpVersion() {
		return PosAccessoryManager.getDefault().getVersion(1);
	}

	@JavascriptInterface
	public String getSystemVersion() {
		return PosAccessoryManager.getDefault().getVersion(3);
	}

	public String getDeviceType() throws Exception {
		return Build.MODEL;
	}
}
