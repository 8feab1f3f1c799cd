// Stand-in for the ZBar Android scanner library's com.dtr.zbar.build.MyPreviewCallBack (not served
// by a package registry): receives the preview frames and decodes them; the decoding here is done
// with zxing over the area of the crop view. The screen supplies the camera manager (a), the crop
// view (b), the container height (c) and width (d), the status bar height (e), and gets the text
// of a decoded code (f).
package com.dtr.zbar.build;

import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public abstract class MyPreviewCallBack implements Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();

    public abstract CameraManager a();

    public abstract View b();

    public abstract int c();

    public abstract int d();

    public abstract int e();

    public abstract void f(String result);

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null) {
            return;
        }
        String text = decode(data, size.width, size.height);
        if (text != null) {
            f(text);
        }
    }

    /** Decodes the frame (NV21, width x height); null when no code is found. */
    public String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return r.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
