package com.selderix.sdk.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.selderix.sdk.scanner.listener.ScannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Selderix SDK's inner (camera dialog) scanner. */
@RunWith(RobolectricTestRunner.class)
public class InnerScannerImplTest {

    static class Result implements ScannerListener {
        String data;

        @Override public void onSuccess(String data) { this.data = data; }
        @Override public void onError(int errorCode, String message) { }
        @Override public void onCancel() { }
        @Override public void onTimeout() { }
    }

    @Test
    public void secondStartBeforeTheDialogShowsLeavesTheFirstScanItsResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InnerScannerImpl scanner = new InnerScannerImpl(context);
        Result first = new Result();
        Result second = new Result();
        scanner.startScan(context, new Bundle(), 1, 0, first);
        scanner.startScan(context, new Bundle(), 1, 0, second);
        shadowOf(Looper.getMainLooper()).idle();

        scanner.onDecodeComplete(0, "4006381333931");
        assertEquals("4006381333931", first.data);
        assertNull(second.data);
    }
}
