/*
 * Opens the Camera2 device chosen by the settings' BACK or FRONT type and feeds a frame processor.
 * The constructor resolves the matching id and builds a CameraService. open() starts a handler
 * thread that receives the device callbacks, then blocks until the device opens. startCapture()
 * opens the camera, configures the processor at 640x480, and asks it to size the preview after the
 * next layout pass. close() stops the thread, then closes the device.
 */
package com.torrovik.cardterminal.hal.camera;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.torrovik.cardterminal.hal.exception.camera.CameraNotFoundException;
import com.torrovik.cardterminal.hal.exception.camera.OpenCameraFailException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.log.Logger;

public class Camera2 extends BaseCamera {

    public static final String CAMERA_BACK = "0";
    public static final String CAMERA_FRONT = "1";
    private static final String TAG = Camera2.class.getCanonicalName();
    /**
     * Stays null until open() starts the background thread; openCamera passes it to the camera
     * manager, so device callbacks run on that thread.
     */
    private Handler backgroundHandler = null;
    private HandlerThread backgroundThread;
    private int cameraId = -1;
    private CameraManager cameraManager;
    private CameraService cameraService;
    private CameraSettings cameraSettings;
    private View cameraView;
    private BaseFrameProcessor frameProcessor;

    /**
     * Scans every listed id and keeps the one equal to "0" for BACK or "1" for FRONT; for example,
     * ids ["0","1"] with FRONT set cameraId to 1. Any other type throws at the first listed id.
     * That exception and any access failure are only logged, so cameraService stays null and
     * open() later throws.
     */
    public Camera2(CameraManager cameraManager, CameraSettings cameraSettings) {
        this.cameraManager = cameraManager;
        this.cameraSettings = cameraSettings;

        try {
            for (final String cameraID : this.cameraManager.getCameraIdList()) {
                switch (this.cameraSettings.getType())
                {
                    case BACK: {
                        if (cameraID.equals(CAMERA_BACK)) {
                            cameraId = Integer.parseInt(cameraID);
                            cameraService = new CameraService(this.cameraManager, cameraID);
                        }
                        break;
                    }
                    case FRONT: {
                        if (cameraID.equals(CAMERA_FRONT)) {
                            cameraId = Integer.parseInt(cameraID);
                            cameraService = new CameraService(this.cameraManager, cameraID);
                        }
                        break;
                    }
                    default:
                        throw new CameraNotFoundException("Camera not found");
                }
            }
        } catch (CameraAccessException | CameraNotFoundException exception)
        {
            Logger.getInstance().error(TAG, Log.getStackTraceString(exception));
        }
    }

    /**
     * Always reports 640x480. A RuntimeException, including the NullPointerException of an unset
     * processor, is printed and startCapture carries on.
     */
    private void configureCamera() {
        try {
            this.frameProcessor.onConfigureCamera(640, 480);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates the thread only when neither it nor its handler exists, so a repeated open() reuses
     * the running thread.
     */
    private void startBackgroundThread() {
        if (this.backgroundHandler == null && this.backgroundThread == null) {
            this.backgroundThread = new HandlerThread("CameraBackground");
            this.backgroundThread.start();
            this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
        }
    }

    /**
     * quitSafely lets messages already queued run, and join then waits for the thread to end. The
     * fields are cleared only after join returns, so an interrupted join leaves them set and
     * startBackgroundThread will not make a second thread.
     */
    private void stopBackgroundThread() {
        if (this.backgroundThread != null && this.backgroundHandler != null)
        {
            this.backgroundThread.quitSafely();
            try {
                this.backgroundThread.join();
                this.backgroundThread = null;
                this.backgroundHandler = null;
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        // The thread is stopped before the device is closed, so closeCamera runs on the caller's
        // thread.
        this.stopBackgroundThread();
        if (this.cameraService != null)
            this.cameraService.closeCamera();
    }

    @Override
    public void open() throws OpenCameraFailException {

        // A null service means the constructor found no camera for the configured type.
        if (this.cameraService == null)
            throw new OpenCameraFailException("Couldn't open the camera");
        if (!this.cameraService.isOpen()) {
            this.startBackgroundThread();
            if (!cameraService.openCamera())
                throw new OpenCameraFailException("Couldn't open the camera");
        }
    }

    @Override
    public void setBaseFrameProcessor(BaseFrameProcessor callback) {
        this.frameProcessor = callback;
    }

    @Override
    public void setCameraView(View cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * Sizes the view so the preview, with its sides swapped in portrait, keeps its aspect ratio
     * while covering the measured view. Take a 1080x1920 view with a 640x480 preview: toRect
     * becomes 480x640, START scales by min(480/1080, 640/1920) = 1/3, the inverse scales by 3, and
     * the result is 1440x1920.
     */
    public void setPreviewSize(float previewWidth, float previewHeight) {

        int width = this.cameraView.getMeasuredWidth();
        int height = this.cameraView.getMeasuredHeight();
        boolean isLandscape = width > height;
        RectF fromRect = new RectF();
        RectF toRect = new RectF();

        fromRect.set(0, 0, width, height);
        if (isLandscape)
            toRect.set(0, 0, previewWidth, previewHeight);
        else
            toRect.set(0, 0, previewHeight, previewWidth);

        Matrix matrix = new Matrix();

        // Map the preview rectangle back into view space, keeping its aspect ratio
        matrix.setRectToRect(fromRect,  toRect, Matrix.ScaleToFit.START);
        matrix.invert(matrix);
        matrix.mapRect(toRect);
        ViewGroup.LayoutParams params = this.cameraView.getLayoutParams();
        // Layout params are set only when the size changes, so an equal size triggers no new
        // layout pass.
        if ((params.width != (int) toRect.right) || (params.height != (int) toRect.bottom)) {
            params.height = (int) (toRect.bottom);
            params.width = (int) (toRect.right);
            this.cameraView.setLayoutParams(params);
        }
    }

    /**
     * Needs cameraView and frameProcessor set first. The listener removes itself, so
     * onSetPreviewSize runs once, after the next global layout.
     */
    public void startCapture() throws OpenCameraFailException {
        this.open();
        configureCamera();
        this.cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Camera2.this.cameraView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Camera2.this.frameProcessor.onSetPreviewSize();
            }
        });
    }

    /**
     * An inner class, so openCamera can read the enclosing camera's backgroundHandler.
     */
    public class CameraService {

        private CameraManager cameraManager;
        private String cameraID;
        private CameraDevice cameraDevice = null;
        /**
         * Count of one, replaced before each open request and released by onOpened or onError.
         */
        private CountDownLatch cameraLatch = new CountDownLatch(1);

        public CameraService(CameraManager cameraManager, String cameraID)
        {
            this.cameraManager = cameraManager;
            this.cameraID = cameraID;
        }

        /**
         * onDisconnected clears the device without releasing the latch, so a disconnect while
         * opening leaves openCamera waiting the full timeout.
         */
        private CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                cameraDevice = camera;
                cameraLatch.countDown();
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                camera.close();
                cameraDevice = null;
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                camera.close();
                cameraDevice = null;
                cameraLatch.countDown();
            }
        };

        public void closeCamera() {
            if (this.cameraDevice != null) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }
        }

        public boolean isOpen() {
            return this.cameraDevice != null;
        }

        /**
         * Waits at most 5 seconds for onOpened. Returns true only if the device is open when the
         * wait ends.
         */
        @SuppressLint("MissingPermission")
        public boolean openCamera() {
            try
            {
                // A fresh latch is needed because a latch already counted down to zero would let
                // await return at once.
                this.cameraLatch = new CountDownLatch(1);
                this.cameraManager.openCamera(this.cameraID, this.cameraCallback, Camera2.this.backgroundHandler);
                // The await result is ignored; after a timeout, isOpen alone decides the outcome.
                this.cameraLatch.await(5, TimeUnit.SECONDS);

                return this.isOpen();
            } catch (CameraAccessException | InterruptedException exception)
            {
                return false;
            }
        }
    }
}
