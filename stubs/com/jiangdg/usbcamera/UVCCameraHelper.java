// Stand-in for com.jiangdg.usbcamera.UVCCameraHelper (AndroidUSBCamera library, not served publicly):
// the helper that opens a USB (UVC) camera and hands its preview frames on. The run plugs a camera in
// with attachCamera (its preview sizes) and feeds the frames it sees with deliverFrame; frames reach
// the listener only while the camera is open and previewing.
package com.jiangdg.usbcamera;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.util.ArrayList;
import java.util.List;

public class UVCCameraHelper {
    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public interface OnPreviewFrameListener {
        void onPreviewResult(byte[] data);
    }

    private static UVCCameraHelper instance;

    private final USBMonitor usbMonitor = new USBMonitor();
    private List<Size> attachedSizes;
    private boolean opened;
    private CameraViewInterface previewView;
    private OnPreviewFrameListener frameListener;
    private int frameFormat;

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) {
            instance = new UVCCameraHelper();
        }
        return instance;
    }

    /** The run plugs in a USB camera offering these preview sizes. */
    public void attachCamera(List<Size> previewSizes) {
        attachedSizes = new ArrayList<>(previewSizes);
    }

    /** The run unplugs the camera. */
    public void detachCamera() {
        closeCamera();
        attachedSizes = null;
    }

    /** A frame seen by the plugged-in camera; handed on only while it is open and previewing. */
    public void deliverFrame(byte[] frame) {
        if (opened && previewView != null && frameListener != null) {
            frameListener.onPreviewResult(frame);
        }
    }

    public void setDefaultFrameFormat(int format) {
        frameFormat = format;
    }

    public void setOnPreviewFrameListener(OnPreviewFrameListener listener) {
        frameListener = listener;
    }

    /** Permission is granted at once here; the camera at that index opens if one is plugged in. */
    public void requestPermission(int index) {
        opened = attachedSizes != null && index == 0;
    }

    public USBMonitor getUSBMonitor() {
        return usbMonitor;
    }

    public List<Size> getSupportedPreviewSizes() {
        return attachedSizes == null ? new ArrayList<>() : new ArrayList<>(attachedSizes);
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void startPreview(CameraViewInterface view) {
        if (opened) {
            previewView = view;
        }
    }

    public void stopPreview() {
        previewView = null;
    }

    public void closeCamera() {
        stopPreview();
        opened = false;
    }
}
