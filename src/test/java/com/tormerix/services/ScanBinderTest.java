package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import barcode.capture.CaptureActivity;
import callback.BarcodeCallback;

/**
 * A scan opens the capture screen; its result broadcast reaches the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBinderTest extends BinderTestBase {

    private static class Result implements BarcodeCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onScanResult(String result) {
            got.add("result " + result);
        }

        @Override
        public void onFinish(int code, String result) {
            got.add("finish " + code);
        }
    }

    private void answer(int resultCode, String code) {
        Intent intent = new Intent("BarcodeResultAction");
        intent.putExtra("code", code);
        intent.putExtra("resultCode", resultCode);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCaptureScreenStartsAndItsResultReachesTheCallback() throws Exception {
        Result r = new Result();
        services.getScan().startScan(30, r);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // the ringer is normal, so the screen prepares its beep (raw/beep, 150 ms) and plays it on a decode
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        screen.cropRect = new Rect(0, 0, 200, 200);
        screen.handleDecodeResult(new com.google.zxing.Result("6901234567892", null, null, BarcodeFormat.QR_CODE), new Bundle());
        ShadowLooper.idleMainLooper();
        assertEquals("[result 6901234567892]", r.got.toString());
    }

    @Test
    public void aTimeoutIsReportedAsFinishWithItsCode() throws Exception {
        Result r = new Result();
        services.getScan().startScan(30, r);
        answer(1, "");
        assertEquals("[finish 1]", r.got.toString());
    }
}
