/*
 * Holds one camera id and opens it through CameraManager, blocking the caller until the open
 * callback fires or five seconds pass. openAndAwait swaps in a new latch, posts openCamera onto
 * the main looper and waits. stateCallback, run on backgroundHandler, stores the opened device and
 * counts the latch down. close and onDisconnected close the stored device and clear the field.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CameraDeviceHolder {
    /**
     * Set only by onOpened; null before the first open and after close or disconnect.
     */
    public CameraDevice device = null;
    public String cameraId;
    public CameraManager cameraManager = null;
    public Handler backgroundHandler;
    /**
     * A new latch is made for each open, so each wait reflects only that open.
     */
    public volatile CountDownLatch openLatch = new CountDownLatch(1);

    public CameraDeviceHolder(CameraManager manager, String cameraID, Handler backgroundHandler) {
        this.cameraManager = manager;
        this.cameraId = cameraID;
        this.backgroundHandler = backgroundHandler;
    }

    public void close() {
        if (device != null) {
            device.close();
            device = null;
        }
    }

    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            CameraDeviceHolder.this.device = device;
            openLatch.countDown();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            CameraDeviceHolder.this.device.close();
            CameraDeviceHolder.this.device = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {

        }
    };

    @SuppressLint("MissingPermission")
    public boolean openAndAwait() {
        try {
            openLatch = new CountDownLatch(1);
            // The caller blocks on the latch right after posting, so calling this on the main
            // thread keeps the posted open from running, and the wait ends in a timeout with
            // false.
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(() -> {
                try {
                    cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
                } catch (CameraAccessException e) {
                    // ignored; a camera that does not open never releases the latch
                }
            });
            // true only if the camera opened within the timeout
            return openLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupted wait counts as a failed open.
            return false;
        }
    }

}
