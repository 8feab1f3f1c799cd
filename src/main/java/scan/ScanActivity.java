/*
 * Shows a portrait camera preview with a sweeping scan line, decodes barcodes from it and reports
 * each outcome as a BarcodeResultAction broadcast. The broadcast's "code" extra holds the decoded
 * text, or "" when the camera cannot open or the screen times out. onCreate registers a receiver
 * for finishBarcodeAction, binds the views and only then starts the camera. Each exit path in this
 * class runs closeScanner, which unregisters the receiver and nulls the field so that onDestroy
 * skips a second unregister. onDestroy then releases the camera and the beep helper.
 */
package scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.pos.device.NativeFileIo;
import app.pos.device.PosConfig;
import app.scanner.BeepManager;
import com.tormerix.base.application.TimeoutActivity;
import com.dtr.zbar.build.CameraManager;
import com.dtr.zbar.build.CameraPreview;
import com.dtr.zbar.build.MyPreviewCallBack;
import logging.AppLogger;

import java.io.IOException;
import java.lang.reflect.Field;

public class ScanActivity extends TimeoutActivity {

    public RelativeLayout captureContainer;
    public ImageView scanLine;

    public RelativeLayout cropView;
    public FrameLayout previewContainer;
    /**
     * Gates the autofocus loop: autoFocusRunnable refocuses only while this is true, and both a
     * decoded result and stopCamera clear it.
     */
    public boolean autoFocusEnabled = true;
    public boolean resultSent = false;

    public Handler autoFocusHandler;

    public CameraPreview preview;
    public CameraManager cameraManager;
    public Camera camera;
    public BeepManager resultHelper;
    /**
     * Hands the preview callback the camera manager, the crop view, the container's height and
     * width, and the status-bar height, each read at call time so it reflects the current layout.
     */
    public MyPreviewCallBack previewCallBack = new MyPreviewCallBack() {
        @Override
        public CameraManager a() {
            return cameraManager;
        }

        @Override
        public View b() {
            return cropView;
        }

        @Override
        public int c() {
            return captureContainer.getHeight();
        }

        @Override
        public int d() {
            return captureContainer.getWidth();
        }

        @Override
        public int e() {
            return readStatusBarHeight();
        }

        //当识别完成后回调函数
        public void f(String result) {

            // Refocusing stops before the beep and the broadcast; sendBarcodeResult also closes
            // the activity, so resultSent is set only after the close has been requested.
            autoFocusEnabled = false;
            //成功反馈
            resultHelper.playFeedback();
            sendBarcodeResult(result);
            resultSent = true;
        }
    };
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus attempt, successful or not, schedules the next one a second
            // later, so focusing repeats about once per second until autoFocusEnabled is cleared.
            autoFocusHandler.postDelayed(autoFocusRunnable, 1000L);
        }
    };

    public Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoFocusEnabled) {
                camera.autoFocus(autoFocusCallback);
            }

        }
    };

    @Override public void onBackPressed() {
        super.onBackPressed();
        closeScanner();
    }

    public FinishReceiver finishReceiver = null;
    @Override
    public void finishOnTimeout() {

        // A timeout ends with an empty code, so BarcodeResultAction listeners see it the same way
        // as a camera failure; sendBarcodeResult then calls closeScanner as well.
        finish();
        sendBarcodeResult("");

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(NativeFileIo.getResId(getApplication(), "layout", "activity_zbar"));
        setTimeoutSec(PosConfig.getInstance().timeoutSecondsLong);
        // 注册广播
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("finishBarcodeAction");
        // 注册广播
        registerReceiver(finishReceiver, filter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resultHelper = new BeepManager(this);
        // Views must be bound first because startCamera adds the preview to previewContainer and
        // animates scanLine; the receiver is already registered because startCamera may close the
        // screen at once through closeScanner.
        bindViews();
        startCamera();
    }

    /**
     * 关闭扫描Activity
     */
    public final void closeScanner() {
        AppLogger.log(getClass(), "关闭扫描Activity");
        AppLogger.log(getClass(), "Close the scan Activity");
        // 解注册
        unregisterReceiver(finishReceiver);
        // A null field tells onDestroy that the receiver is already unregistered.
        finishReceiver = null;
        finish();
    }

    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log(getClass(), "进入finishBroadcastReceiver");
            AppLogger.log(getClass(), "Enter the finishBroadcastReceiver");
            AppLogger.log(getClass(), "接收广播finishBarcodeAction");
            AppLogger.log(getClass(), "Receive the broadcast finishBarcodeAction");
            // 结束Activity
            closeScanner();
        }
    }

    @Override
    public void onDestroy() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
        stopCamera();
        resultHelper.close();
        super.onDestroy();
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection; any failure along
     * the way is printed and the method returns 0.
     */
    public final int readStatusBarHeight() {
        Class<?> dimenClass = null;
        Object dimens = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimens = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(dimens).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public final void startCamera() {
        autoFocusHandler = new Handler();
        cameraManager = new CameraManager(this);

        try {
            // Open failures are only printed; the null check below decides whether scanning can go
            // on.
            cameraManager.openDriver();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        camera = cameraManager.getCamera();
        if (camera == null) {
            AppLogger.log(getClass(), "Camera could not be opened");
            // With no camera the screen reports an empty code and closes itself through
            // sendBarcodeResult.
            sendBarcodeResult("");
            return;
        }
        preview = new CameraPreview(this, camera, previewCallBack, autoFocusCallback);
        previewContainer.addView(preview);

        // Moves the line vertically from the top of its parent to 80% of the parent's height; in a
        // 500px parent it sweeps 0 to 400px in 3 s, then reverses, without end.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.8f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);
    }

    public final void bindViews() {

        captureContainer = (RelativeLayout)findViewById(NativeFileIo.getResId(getApplication(), "id", "capture_container"));
        previewContainer = (FrameLayout)findViewById(NativeFileIo.getResId(getApplication(), "id", "capture_preview"));
        cropView = (RelativeLayout)findViewById(NativeFileIo.getResId(getApplication(), "id", "capture_crop_view"));
        scanLine = (ImageView)findViewById(NativeFileIo.getResId(getApplication(), "id", "capture_scan_line"));
    }

    public final void stopCamera() {
        if (camera != null) {
            // The flag is cleared before the driver closes, so a pending autoFocusRunnable does
            // not call autoFocus afterwards.
            autoFocusEnabled = false;
            cameraManager.closeDriver();
        }
    }

    /**
     * 发送扫码结果
     * @param barcode 扫码结果
     */
    public final void sendBarcodeResult(String barcode) {
        AppLogger.log(getClass(), "发送广播BarcodeResultAction");
        AppLogger.log(getClass(), "Send the broadcast BarcodeResultAction");
        Intent intent = new Intent("BarcodeResultAction");
        intent.putExtra("code", barcode);
        // Every result, empty or not, ends the screen: after broadcasting, the method calls
        // closeScanner.
        sendBroadcast(intent);
        closeScanner();
    }

}
