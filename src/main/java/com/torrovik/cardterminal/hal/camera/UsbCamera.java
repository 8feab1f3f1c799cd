/*
 * Drives a USB video camera through UVCCameraHelper and hands its preview frames to a frame
 * processor. open() and device attachment both request permission for device index 0, guarded by
 * isRequest. Connection updates isPreview, and surface creation and destruction start or stop the
 * preview. The first frame runs startCapture, which picks a preview size within 640x480,
 * configures the processor and schedules onSetPreviewSize after the next layout. Later frames go
 * straight to onProgressFrame.
 */
package com.torrovik.cardterminal.hal.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class UsbCamera extends BaseCamera implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {

    private static final String TAG = UsbCamera.class.getCanonicalName();

    public static final int PREVIEW_HEIGHT = 480;
    public static final int PREVIEW_WIDTH = 640;

    /**
     * Becomes true only after onConfigureCamera returns normally; close() never clears it.
     */
    private boolean cameraSizeWasInit = false;
    private CameraSettings cameraSettings;
    private UVCCameraTextureView cameraView;
    private CameraViewInterface mUVCCameraView;
    /**
     * Shared by open(), close() and the attach and detach callbacks, so permission is requested
     * once per open or attach until cleared.
     */
    private boolean isRequest;
    private boolean isPreview;
    private BaseFrameProcessor frameProcessor;
    private UVCCameraHelper cameraHelper;
    /**
     * onAttachDev requests permission only while no request is pending. onDettachDev clears that
     * flag and closes the camera. onConnectDev copies the connection state into isPreview.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            Logger.getInstance().debug(getLogTag(), "Camera Attached");
            if (!isRequested())
            {
               setRequested(true);
               if (cameraHelper != null)
                   cameraHelper.requestPermission(0);
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            Logger.getInstance().debug(getLogTag(), "Camera Detached");
            if (isRequested())
            {
                setRequested(false);
                cameraHelper.closeCamera();
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            setPreviewing(isConnected);
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {

        }
    };

    /**
     * Builds its own texture view, registers this object for its surface callbacks and installs
     * the frame listener on the helper from getInstance.
     */
    public UsbCamera(Context context, CameraSettings cameraSettings)
    {
        this.cameraSettings = cameraSettings;
        this.cameraView = new UVCCameraTextureView(context);

        this.cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scale the width so the view fills the screen height
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                // For a 640x480 measured view on a screen 1920 pixels high, rate is 4 and the
                // width becomes 2560, with the height left to WRAP_CONTENT and the view centred.
                float rate = (float) screenHeight / (float) v.getMeasuredHeight();
                int w = (int) ((float) v.getMeasuredWidth() * rate);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
                cameraView.setLayoutParams(params);
            }
        });

        this.mUVCCameraView = this.cameraView;
        this.mUVCCameraView.setCallback(this);
        this.cameraHelper = UVCCameraHelper.getInstance();
        this.cameraHelper.setDefaultFrameFormat(1);
        // Frames run startCapture until it configures the processor with the chosen size. Only
        // frames arriving once the processor is configured go to onProgressFrame.
        this.cameraHelper.setOnPreviewFrameListener(frame -> {
            if (!cameraSizeWasInit)
            {
                this.startCapture();
                // With no processor set, configureCamera fails through a caught
                // NullPointerException, so the frame is dropped and the next frame retries.
                if (!cameraSizeWasInit)
                    return;
            }
            this.frameProcessor.onProgressFrame(frame);
        });
    }

    /**
     * A RuntimeException from choosing the size or from the processor is logged and leaves
     * cameraSizeWasInit false.
     */
    private void configureCamera() {
        try {
            com.serenegiant.usb.Size previewSize = this.getBestPreviewSize();
            this.frameProcessor.onConfigureCamera(previewSize.width, previewSize.height);
            this.cameraSizeWasInit = true;
        } catch (RuntimeException exception) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(exception));
        }
    }

    public USBMonitor getUSBMonitor() {
        return this.cameraHelper.getUSBMonitor();
    }

    private boolean isRequested() {
        return this.isRequest;
    }

    private void setPreviewing(boolean isPreview) {
        this.isPreview = isPreview;
    }

    private void setRequested(boolean isRequest) {
        this.isRequest = isRequest;
    }

    /**
     * Keeps the sizes within 640x480, then walks them in list order, replacing the best only with
     * a size at least as large in both dimensions. For [320x240, 640x360, 480x480] the result is
     * 640x360, since 480 is narrower; with [480x480, 640x360] it stays 480x480. An empty filtered
     * list makes get(0) throw IndexOutOfBoundsException.
     */
    private Size getBestPreviewSize() {

        final List<Size> previewSizes = this.cameraHelper.getSupportedPreviewSizes();
        List<Size> optimizedPreviewSizes = new ArrayList<Size>();
        for (Size previewSize : previewSizes)
        {
            if (previewSize.width <= 640 && previewSize.height <= 480)
                optimizedPreviewSizes.add(previewSize);
        }

        Size highestSize = optimizedPreviewSizes.get(0);
        for (int i = 1; i < optimizedPreviewSizes.size(); i++)
        {
            Size current = optimizedPreviewSizes.get(i);

            if (current.width >= highestSize.width && current.height >= highestSize.height)
                highestSize = current;
        }
        return highestSize;
    }

    @Override
    public void onDialogResult(boolean b) {

    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Returns early if configuration failed. Otherwise onSetPreviewSize runs once, after the next
     * global layout, because the listener removes itself.
     */
    private void startCapture()
    {
        this.configureCamera();
        if (!this.cameraSizeWasInit)
            return;
        this.cameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                UsbCamera.this.cameraView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                UsbCamera.this.frameProcessor.onSetPreviewSize();
            }
        });
    }

    @Override
    public void close() {
        // Clearing isRequest lets the next open() or attach request permission again; isPreview
        // and cameraSizeWasInit are left as they are.
        this.isRequest = false;
        this.cameraHelper.closeCamera();
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts the preview on the view made in the constructor, and only when the camera is open
        // and not already previewing.
        if (!isPreview && cameraHelper.isCameraOpened()) {

            this.cameraHelper.startPreview(this.mUVCCameraView);
            this.isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Stops only a running preview on an open camera, keeping isPreview in step with
        // onSurfaceCreated.
        if (isPreview && cameraHelper.isCameraOpened()) {
            cameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void open() {
        // Shares the isRequest guard with onAttachDev, so an attach after open() does not ask
        // again.
        if (!this.isRequest)
        {
            this.isRequest = true;
            if (this.cameraHelper != null)
                this.cameraHelper.requestPermission(0);
        }
    }

    @Override
    public void setBaseFrameProcessor(BaseFrameProcessor callback) {
        this.frameProcessor = callback;
    }

    @Override
    public void setCameraView(View cameraView) {
        // Throws ClassCastException for any view that is not a UVCCameraTextureView;
        // mUVCCameraView, which startPreview uses, keeps the constructor's view.
        this.cameraView = (UVCCameraTextureView) cameraView;
    }

    /**
     * Uses the same mapping as Camera2.setPreviewSize. A 1280x720 landscape view with a 640x480
     * preview scales by min(0.5, 0.667) = 0.5, which inverts to 2 and gives 1280x960.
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
        if ((params.width != (int) toRect.right) || (params.height != (int) toRect.bottom)) {
            params.height = (int) (toRect.bottom);
            params.width = (int) (toRect.right);
            this.cameraView.setLayoutParams(params);
        }
    }
}
