/*
 * Hosts the decoder library's camera preview inside a fragment: onCreateView inflates the layout,
 * initialises DecodeEngine, fetches the shared DecoderLibrary, and adds its preview view with a
 * scan-line animation. onResume starts preview and decoding, and onPause stops both and closes the
 * camera. Hiding or showing the fragment only toggles decoding. Results arrive through the library
 * callback onScanResult, which beeps and sends a "BarcodeResultAction" broadcast.
 */
package barcode.capture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;

import app.pos.device.NativeFileIo;

import app.scanner.BeepManager;

import app.trace.TaggedLog;

import logging.Logger;

public class ScanFragment extends Fragment implements DecoderLibrary.DecoderLibraryCallBack {
    public BeepManager beepManager;
    public View cameraPreview;
    public DecoderLibrary decoderLibrary;
    public FrameLayout previewLayout;
    public View rootView = null;
    public ImageView scanLine;

    /**
     * Stops decoding and preview before closing the camera; when called from onPause, the two stop
     * calls repeat what stopScanning already did.
     */
    @SuppressLint("NewApi")
    public void closeCamera() {
        Logger.info(getClass(), "----------------closeCamera-----------------");
        this.decoderLibrary.stopDecoding();
        this.decoderLibrary.stopCameraPreview();
        this.decoderLibrary.closeCamera();
    }

    public final void initCamera() {
        Logger.info(getClass(), "----------------initCamera-----------------");
        // Registers this fragment so decoded text reaches onScanResult.
        this.decoderLibrary.setCallback(this);
        this.cameraPreview = this.decoderLibrary.getCameraPreview();
        if (this.cameraPreview != null) {
            Logger.info(getClass(), "cameraPreview:hashcode " + this.cameraPreview.hashCode());
        }
        // The library's preview view is added to the layout here and detached in onDestroyView,
        // because a view that still has a parent cannot be added again.
        this.previewLayout.addView(this.cameraPreview);
        // Moves from 0 to 80% of the parent height; a repeat count of -1 repeats forever and mode
        // 2 reverses, so the line bounces, taking 3 s each way.
        TranslateAnimation translateAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, 0.0f, 2, 0.8f);
        translateAnimation.setDuration(3000);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(2);
        this.scanLine.startAnimation(translateAnimation);
    }

    public final void initViews() {
        Logger.info(getClass(), "----------------initViews-----------------");
        this.previewLayout = (FrameLayout) this.rootView.findViewById(NativeFileIo.getResourceId(getActivity(), "id", "capture_preview"));
        this.scanLine = (ImageView) this.rootView.findViewById(NativeFileIo.getResourceId(getActivity(), "id", "capture_scan_line"));
    }

    /**
     * Called by DecoderLibrary through the callback set in initCamera; the beep comes before the
     * broadcast.
     */
    public void onScanResult(String str) {
        Logger.info(getClass(), "扫码结果为:" + str);
        TaggedLog.logWithTag("Scan result is:", str, getClass());
        this.beepManager.playFeedback();
        sendResultBroadcast(str);
    }

    /**
     * Carries only the "code" extra, with no "resultCode", and setPackage keeps it within this
     * app. getActivity() must be non-null, so the fragment has to be attached.
     */
    public final void sendResultBroadcast(String str) {
        Logger.info(getClass(), "发送广播BarcodeResultAction");
        Logger.info(getClass(), "Send the broadcast BarcodeResultAction");
        Intent intent = new Intent("BarcodeResultAction");
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("code", str);
        getActivity().sendBroadcast(intent);
    }

    public void startScanning() {
        Logger.info(getClass(), "----------------startScanning-----------------");
        this.decoderLibrary.startCameraPreview();
        this.decoderLibrary.startDecoding();
    }

    public void stopScanning() {
        Logger.info(getClass(), "----------------stopScanning-----------------");
        this.decoderLibrary.stopDecoding();
        this.decoderLibrary.stopCameraPreview();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Logger.info(getClass(), "----------------onCreateView-----------------");
        this.rootView = layoutInflater.inflate(NativeFileIo.getResourceId(getActivity(), "layout", "activity_zbar"), null);
        // 1 is SCREEN_ORIENTATION_PORTRAIT.
        getActivity().setRequestedOrientation(1);
        this.beepManager = new BeepManager(getActivity());
        initViews();
        DecodeEngine.init(getActivity(), "YOUR_DECODE_ENGINE_LICENSE_KEY");
        Logger.info(getClass(), "----------------DecodeEngine.init-----------------");
        // If sharedObject throws, the error is only printed and decoderLibrary stays null.
        try {
            this.decoderLibrary = DecoderLibrary.sharedObject(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(getClass(), "----------------DecoderLibrary.sharedObject-----------------");
        initCamera();
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(getClass(), "----------------onDestroyView-----------------");
        this.beepManager.close();
        this.previewLayout.removeView(this.cameraPreview);
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        Logger.info(getClass(), "----------------onHiddenChanged-----------------");
        Logger.info(getClass(), "hidden = " + hidden);
        // A hidden fragment stops decoding only; the preview and camera stay as they are.
        if (hidden) {
            this.decoderLibrary.stopDecoding();
        } else {
            this.decoderLibrary.startDecoding();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        Logger.info(getClass(), "----------------onPause-----------------");
        // Stopping the scan and then closing the camera releases it while the fragment is paused;
        // onResume starts the preview and decoding again.
        stopScanning();
        closeCamera();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        Logger.info(getClass(), "----------------onResume-----------------");
        startScanning();
    }
}
