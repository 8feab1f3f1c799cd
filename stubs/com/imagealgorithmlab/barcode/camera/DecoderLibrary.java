// Stand-in for the licensed barcode decoder SDK's com.imagealgorithmlab.barcode.camera.DecoderLibrary
// (camera preview plus decoder). Without a licensed DecodeEngine, which this stand-in never has,
// sharedObject refuses to hand out the library.
package com.imagealgorithmlab.barcode.camera;

import android.content.Context;
import android.view.View;

import com.imagealgorithmlab.barcode.DecodeEngine;

public class DecoderLibrary {

    public interface DecoderLibraryCallBack {
        default void onScanResult(String result) {
        }

        /** A decoded code; passed on as text to onScanResult unless overridden. */
        default void receivedDecodedData(com.imagealgorithmlab.barcode.SymbologyData data) {
            onScanResult(data.getBytes() == null ? null : new String(data.getBytes()));
        }
    }

    public enum CameraType {
        FrontFacing, BackFacing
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

    public void setCameraType(CameraType type) {
    }

    public void switchTorch(boolean on) {
    }
}
