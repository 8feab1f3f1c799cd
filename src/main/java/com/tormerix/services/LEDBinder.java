/*
 * Lets web page code switch or flash device LEDs through a JavaScript bridge, and offers
 * native-only calls that turn the scanner LED on or off. Both bridge methods check the requested
 * index against ledTypes with validateInclude before calling the accessory manager.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.accessory.PosAccessoryManager;

import app.payment.CapabilityConfig;

import androidx.annotation.NonNull;

import logging.Logger;

public class LEDBinder extends BaseBinder {

	private PosAccessoryManager mPosAccessoryManager ;

	/**
	 * The LED indices that the bridge methods check requests against.
	 */
	private static final int[] ledTypes = new int[] { 16, 32, 128, 64};

	public LEDBinder(@NonNull Context context) {
		super(0);
		this.androidContext = context;
		mPosAccessoryManager = PosAccessoryManager.getDefault();
	}

	/**
	 * 扫码头LED灭
	 */
	public void closeScannerLed(){
		// The scanner LED is driven only when the capability config reports spNum support, using
		// spNum minus one as its index; otherwise nothing happens.
		if(CapabilityConfig.getInstance().isSpNumApiExist()){
			PosAccessoryManager.getDefault().setScannerLed(CapabilityConfig.getInstance().spNum-1, false);
		}
	}

	/**
	 * Validation runs before the hardware call, and the method returns true once setLed has been
	 * called.
	 */
	@JavascriptInterface
	public boolean enableLedIndex(int ledIdx, boolean isEnable) throws Exception {
		Logger.debug(getClass(), "led");
		validateInclude(ledIdx, "idx", ledTypes);
		mPosAccessoryManager.setLed(ledIdx, isEnable);
		return true;
	}

	/**
	 * 扫码头LED亮
	 */
	public void openScannerLed(){
		if(CapabilityConfig.getInstance().isSpNumApiExist()){
			PosAccessoryManager.getDefault().setScannerLed(CapabilityConfig.getInstance().spNum-1, true);
		}
	}

	/**
	 * Passes both timings unchanged to setLedFlash after the same index validation.
	 */
	@JavascriptInterface
	public boolean enableLedIndex(int ledIdx, int on_off_time_ms,int off_on_time_ms) throws Exception {
		Logger.debug(getClass(), "led");
		validateInclude(ledIdx, "idx", ledTypes);
		mPosAccessoryManager.setLedFlash(ledIdx, on_off_time_ms, off_on_time_ms);
		return true;
	}
}
