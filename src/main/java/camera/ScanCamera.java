package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera used by the barcode screen: opens it on the preview surface, runs the preview
 * and hands single preview frames (NV21 bytes, width, height) to a decode handler.
 */
public class ScanCamera {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private final Point resolution = new Point();

    public ScanCamera(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void open(SurfaceHolder holder) throws IOException {
        Camera c = camera;
        if (c == null) {
            c = Camera.open();
            if (c == null) {
                throw new IOException("No camera");
            }
            camera = c;
        }
        c.setPreviewDisplay(holder);
        Camera.Size size = c.getParameters().getPreviewSize();
        if (size != null) {
            resolution.set(size.width, size.height);
        }
    }

    public synchronized void close() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Preview size in pixels: x width, y height. */
    public Point getCameraResolution() {
        return resolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (obj frame, arg1 width, arg2 height). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing && handler != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                }
            });
        }
    }
}
