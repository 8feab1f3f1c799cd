// Stand-in for the licensed barcode decoder SDK's com.imagealgorithmlab.barcode.camera.DecoderLibrary
// (camera preview plus decoder). Without a licensed DecodeEngine, which this stand-in never has,
// sharedObject refuses to hand out the library.
package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.view.View;

import com.imagealgorithmlab.barcode.DecodeEngine;

public class DecoderLibrary {

    public interface DecoderLibraryCallBack {
        void onScanResult(String result);
    }

    private DecoderLibrary() {
    }

    public static DecoderLibrary sharedObject(Context context) {
        if (!DecodeEngine.isLicensed()) {
            throw new IllegalStateException("The decode engine has no licence");
        }
        return new DecoderLibrary();
    }

    public void setCallback(DecoderLibraryCallBack callback) {
    }

    public View getCameraPreview() {
        return null;
    }

    public void startCameraPreview() {
    }

    public void stopCameraPreview() {
    }

    public void startDecoding() {
    }

    public void stopDecoding() {
    }

    public void closeCamera() {
    }
}
