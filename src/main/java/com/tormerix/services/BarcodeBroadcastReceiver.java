/*
 * Receives a barcode scan result broadcast and forwards it to a BarcodeCallback. Result code 0
 * goes to onScanResult with the scanned string, and any other code goes to onFinish with the code
 * and the string. Unless the receiver is built with ifNeedcontinue true, it unregisters itself
 * from the stored Context on the first broadcast, so that Context must be the one it was
 * registered with.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.payment.LogUtil;

import logging.Logger;

import callback.BarcodeCallback;

public class BarcodeBroadcastReceiver extends BroadcastReceiver {

    /**
     * False means one-shot: the receiver removes itself after its first broadcast.
     */
    private boolean ifNeedcontinue;
    private BarcodeCallback barcode_callback;
    private Context mContext;

    public BarcodeBroadcastReceiver(BarcodeCallback barcodeCallback, Context context) {
        this.barcode_callback = barcodeCallback;
        this.mContext = context;
        ifNeedcontinue = false;
    }

    public BarcodeBroadcastReceiver(BarcodeCallback barcodeCallback, Context context,
                                    boolean ifNeedcontinue) {
        this.barcode_callback = barcodeCallback;
        this.mContext = context;
        this.ifNeedcontinue = ifNeedcontinue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log(getClass(), "进入BarcodeBroadcastReceiver");
        Logger.log(getClass(), "Enter the BarcodeBroadcastReceiver");
        Logger.log(getClass(), "接收广播BarcodeResultAction");
        Logger.log(getClass(), "Receive broadcast BarcodeResultAction");
        String resultString = intent.getStringExtra("code");
        // A missing resultCode defaults to 1, so such broadcasts take the onFinish path.
        int code = intent.getIntExtra("resultCode", 1);
        Logger.log(getClass(), "resultString = " + resultString);
        LogUtil.log("code = ", code, getClass());
        if (!ifNeedcontinue) {
            mContext.unregisterReceiver(this);
        }
        // Exceptions from the callback are caught and printed so they do not escape onReceive.
        try {
            if (code == 0) {
                Logger.log(getClass(), "回调扫描结果给上层");
                Logger.log(getClass(), "The callback results are given to the upper class");

                barcode_callback.onScanResult(resultString);
            } else {
                Logger.log(getClass(), "onFinish");
                barcode_callback.onFinish(code, resultString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
