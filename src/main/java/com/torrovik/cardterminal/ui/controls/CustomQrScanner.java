/*
 * Camera barcode scanner for forms. parse starts continuous decoding and resumes the camera. The
 * first non-empty result pauses scanning, is sent to the form listener as a FormResult tagged with
 * the view id, and turns the torch off. The torch is switched on and off through FlashListener,
 * and it is also turned off when the view leaves the window.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import app.form.ActionAware;
import app.form.FlashListener;
import app.form.FormListener;
import app.form.OptionParser;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;

import java.util.List;

public class CustomQrScanner extends DecoratedBarcodeView implements OptionParser, ActionAware, FlashListener {

    public CustomQrScanner(Context context) {
        super(context);
    }
    public CustomQrScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomQrScanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private String viewId;
    protected FormListener action;

    /**
     * Pausing before reporting gives one result per resume, and scanning restarts only when resume
     * is called again, for example through another parse.
     */
    private BarcodeCallback resultListener = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result == null || result.getText() == null)
                return;
            CustomQrScanner.this.pause();
            String scan = result.getText();
            if (action != null) {
                // The scanned text is the value and "0" the third field. With no listener set the
                // result is dropped, but scanning still stays paused.
                action.onFormResult(new FormResult(viewId, scan, "0"));
            }
            CustomQrScanner.this.onFlashOff();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };
    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        decodeContinuous(resultListener);
        this.resume();
    }
    @Override
    public void setId(String id) {
        viewId = id;
    }
    @Override
    public void setAction(FormListener action) {
        this.action = action;
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onFlashOff();
    }
    @Override
    public void onFlashOff() {
        this.setTorchOff();
    }
    @Override
    public void onFlashOn() {
        this.setTorchOn();
    }
}
