// Stand-in for the ZBar Android scanner library's com.dtr.zbar.build.CameraManager (not served by
// a package registry): opens and closes the back camera for the scan screen.
package com.dtr.zbar.build;

import android.content.Context;
import android.hardware.Camera;

import java.io.IOException;

public class CameraManager {
    private final Context context;
    private Camera camera;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver() throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
