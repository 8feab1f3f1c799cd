/*
 * Receives the result broadcast of a PIN entry and reports it to a PinpadListener as success with
 * or without PIN data, as cancel, or as an error code.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.payment.LogUtil;

import logging.Logger;

import listener.PinpadListener;

public class PinpadBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Context this receiver was registered on; onReceive unregisters from it.
	 */
	private Context mContext;
	private PinpadListener pinpad_callback;
	public PinpadBroadcastReceiver(PinpadListener pinpad_callback,Context mContext) {
		super();
		this.pinpad_callback = pinpad_callback;
		this.mContext = mContext;
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(getClass(), "进入PinpadBroadcastReceiver");
		Logger.debug(getClass(), "Enter the PinpadBroadcastReceiver");
		Logger.debug(getClass(), "接收广播recvpinblock");
		Logger.debug(getClass(), "Receiving broadcast recvpinblock");
		int resultCode = intent.getIntExtra("resultCode", -1);
		LogUtil.log("resultCode = ", resultCode , getClass());
		// Unregistering before dispatch means each instance handles a single broadcast. A missing
		// resultCode extra defaults to -1 and is reported as a cancel.
		mContext.unregisterReceiver(this);
		// Any exception thrown from the listener callbacks is caught and dropped here.
		try {
		if (resultCode == 0) {
			Logger.debug(getClass(), "onFinish");
			byte[] backPinResult = intent
					.getByteArrayExtra("resultData");
			// resultCode 0 with resultData calls onConfirm(data, false); without resultData it
			// calls onConfirm(null, true).
			if (backPinResult != null) {
				Logger.debug(getClass(), "存在data数据");
				Logger.debug(getClass(), "Existing data data");
				pinpad_callback.onConfirm(backPinResult , false);
			} else {
				Logger.debug(getClass(), "直接确认");
				Logger.debug(getClass(), "Directly to confirm");
				pinpad_callback.onConfirm(backPinResult , true);
			}
		} else if (resultCode == -1) {
			pinpad_callback.onCancel();
		} else {
			pinpad_callback.onError(resultCode);
		}
		} catch (Exception e) {
		}
	}

}
