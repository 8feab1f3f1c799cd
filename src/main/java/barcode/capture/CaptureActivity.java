/*
 * Runs a camera scan screen: onResume creates a new ScanCamera and opens it at once or after
 * surfaceCreated, and initCamera builds the CaptureHandler that drives decoding and computes
 * cropRect from the crop view. Decoded results arrive in handleDecodeResult. A decode, a timeout
 * and the back key each send a "BarcodeResultAction" broadcast with a code string and a result
 * code. onPause tears down the handler, key params, beep and camera, and a "finishBarcodeAction"
 * broadcast closes the screen.
 */
package barcode.capture;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.scanner.BeepManager;
import app.scanner.CaptureHandler;
import app.scanner.KeyParams2;

import app.pos.device.NativeFileIo;
import app.pos.device.PosConfig;

import androidx.core.content.ContextCompat;

import camera.ScanCamera;

import com.tormerix.base.application.TimeoutActivity;

import com.google.zxing.Result;

import java.io.IOException;

import logging.Logger;

public final class CaptureActivity extends TimeoutActivity
        implements SurfaceHolder.Callback {
    public static final String TAG = "a";
    public ScanCamera cameraManager;
    public BeepManager beepManager;
    public SurfaceView preview;
    /**
     * Crop area in camera-resolution pixels; it stays null until initCrop runs.
     */
    public Rect cropRect;
    public CaptureHandler decodeHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed; when it is set, onResume opens the camera
     * at once, and otherwise it waits for the surface callback.
     */
    public boolean hasSurface;
    public KeyParams2 keyParams;
    public RelativeLayout cropView;
    public RelativeLayout previewContainer;
    /**
     * Set to null when unregistered so onDestroy never unregisters twice, which Android rejects
     * with IllegalArgumentException.
     */
    public FinishReceiver resultReceiver;
    public ImageView scanLine;

    /**
     * Lets other code in the app close this screen by sending "finishBarcodeAction".
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(getClass(), "进入finishBroadcastReceiver");
            Logger.info(getClass(), "Enter the finishBroadcastReceiver");
            Logger.info(getClass(), "接收广播finishBarcodeAction");
            Logger.info(getClass(), "Receive the broadcast finishBarcodeAction");
            unregisterAndFinish();
        }
    }

    public CaptureActivity() {
        this.preview = null;
        this.cropRect = null;
        this.hasSurface = false;
        this.resultReceiver = null;
    }

    private void unregisterAndFinish() {
        Logger.info(CaptureActivity.class, "关闭扫描Activity");
        Logger.info(CaptureActivity.class, "Close the scan Activity");
        unregisterReceiver(resultReceiver);
        resultReceiver = null;
        finish();
    }

    @Override
    public Handler getHandler() {
        return this.decodeHandler;
    }

    /**
     * Timeout hook: finishes the screen and broadcasts result code 1 with the timeout text instead
     * of a scan result.
     */
    @Override
    public void finishOnTimeout() {
        finish();
        sendResultBroadcast(1, "超时");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 128 is FLAG_KEEP_SCREEN_ON, which keeps the display awake while scanning.
        getWindow().addFlags(128);
        setContentView(NativeFileIo.getResourceId(getApplication(), "layout", "activity_capture"));
        setTimeoutSec(PosConfig.getInstance().timeoutSecondsLong);
        this.resultReceiver = new FinishReceiver();
        registerReceiver(this.resultReceiver, new IntentFilter("finishBarcodeAction"), Context.RECEIVER_NOT_EXPORTED);
        this.preview = (SurfaceView) findViewById(NativeFileIo.getResourceId(getApplication(), "id", "capture_preview"));
        this.previewContainer = (RelativeLayout) findViewById(NativeFileIo.getResourceId(getApplication(), "id", "capture_container"));
        this.cropView = (RelativeLayout) findViewById(NativeFileIo.getResourceId(getApplication(), "id", "capture_crop_view"));
        this.scanLine = (ImageView) findViewById(NativeFileIo.getResourceId(getApplication(), "id", "capture_scan_line"));
        this.keyParams = new KeyParams2(this);
        this.beepManager = new BeepManager(this);
        // Parent-relative move from 0 to 90% of the parent height; a repeat count of -1 repeats
        // forever and mode 1 restarts, so the line sweeps down every 4.5 s.
        TranslateAnimation translateAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, 0.0f, 2, 0.9f);
        translateAnimation.setDuration(4500);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(1);
        this.scanLine.startAnimation(translateAnimation);
    }

    @Override
    public void onDestroy() {
        if (this.resultReceiver != null) {
            unregisterReceiver(this.resultReceiver);
            this.resultReceiver = null;
        }
        this.keyParams.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK (4) is handled: it broadcasts result code 9 with the user-cancel text,
        // and returning false leaves the event unhandled here.
        if (keyCode != 4) {
            return false;
        }
        sendResultBroadcast(9, "用户取消");
        return false;
    }

    @Override
    public void onPause() {
        // The handler is stopped before its camera closes; nulling it makes restartPreviewDelayed
        // do nothing until initCamera builds another.
        CaptureHandler captureHandler = this.decodeHandler;
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            this.decodeHandler = null;
        }
        this.keyParams.onPause();
        this.beepManager.close();
        this.cameraManager.close();
        // Without a surface, the callback added in onResume is still pending, so it is removed to
        // keep a late surfaceCreated from opening the camera after pause.
        if (!this.hasSurface) {
            this.preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh camera manager and handler are created each time the screen resumes. initCamera
        // then builds a new handler because this one is null.
        this.cameraManager = new ScanCamera(getApplication());
        this.decodeHandler = null;
        if (this.hasSurface) {
            initCamera(this.preview.getHolder());
        } else {
            this.preview.getHolder().addCallback(this);
        }
        this.keyParams.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            Logger.debug(CaptureActivity.class, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Guards against opening the camera twice; a null holder still reaches initCamera, which
        // throws.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.hasSurface = false;
    }

    /**
     * If the camera is already open, this only logs. An IOException or RuntimeException, including
     * one from initCrop, shows the error dialog.
     */
    public final void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        } else if (this.cameraManager.isOpen()) {
            Logger.error(CaptureActivity.class, "initCamera() while already open -- late SurfaceView callback?");
        } else {
            try {
                this.cameraManager.open(surfaceHolder);
                if (this.decodeHandler == null) {
                    this.decodeHandler = new CaptureHandler(this, this.cameraManager, 768);
                }
                initCrop();
            } catch (IOException e) {
                Logger.error(CaptureActivity.class, e.getMessage());
                showCameraError();
            } catch (RuntimeException e2) {
                String message = e2.getMessage();
                Logger.error(CaptureActivity.class, "Unexpected error initializing camera " + message);
                showCameraError();
            }
        }
    }

    /**
     * Either the button or cancelling the dialog finishes the activity, and no result broadcast is
     * sent.
     */
    public final void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("Camera open error，please try again later");
        builder.setPositiveButton("sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CaptureActivity.this.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                CaptureActivity.this.finish();
            }
        });
        builder.show();
    }

    public ScanCamera getCameraManager() {
        return this.cameraManager;
    }

    public Rect getCropRect() {
        return this.cropRect;
    }

    /**
     * Reads the internal status_bar_height dimension by reflection; any failure is printed and
     * yields 0, which leaves the crop top unadjusted.
     */
    public final int getStatusBarHeight() {
        int height;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object newInstance = cls.newInstance();
            height = getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(newInstance).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            height = 0;
        }
        return height;
    }

    // Maps the crop view's on-screen bounds into camera resolution coordinates.
    public final void initCrop() {
        int resolutionY = this.cameraManager.getCameraResolution().y;
        int resolutionX = this.cameraManager.getCameraResolution().x;
        int[] location = new int[2];
        this.cropView.getLocationInWindow(location);
        int cropLeft = location[0];
        // The status bar height is subtracted so the top is measured from below the status bar.
        int cropTop = location[1] - getStatusBarHeight();
        int width = this.cropView.getWidth();
        int height = this.cropView.getHeight();
        int containerWidth = this.previewContainer.getWidth();
        int containerHeight = this.previewContainer.getHeight();
        // Axes cross: horizontal values scale by resolution y over container width, and vertical
        // ones by resolution x over container height. With resolution 1920x1080, a 720x1280
        // container and a 600x600 crop at (240, 600), left is 240*1080/720 = 360 and top is
        // 600*1920/1280 = 900, giving Rect(360, 900, 1260, 1800). Division truncates, and a zero
        // container size throws ArithmeticException, which initCamera catches.
        int left = (cropLeft * resolutionY) / containerWidth;
        int top = (cropTop * resolutionX) / containerHeight;
        int scaledWidth = (width * resolutionY) / containerWidth;
        int scaledHeight = (height * resolutionX) / containerHeight;
        this.cropRect = new Rect(left, top, left + scaledWidth, top + scaledHeight);
        String rect = this.cropRect.toString();
        Logger.info(CaptureActivity.class, "initCrop:" + rect);
    }

    /**
     * Posts the "restart_preview" id as the message to the decode handler; nothing is posted while
     * no handler exists, such as after onPause.
     */
    public void restartPreviewDelayed(long delayMillis) {
        CaptureHandler captureHandler = this.decodeHandler;
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(NativeFileIo.getResourceId(getApplication(), "id", "restart_preview"), delayMillis);
        }
    }

    /**
     * Needs cropRect from initCrop: it gives feedback, puts the crop size and text into the
     * bundle, then broadcasts result code 0.
     */
    public void handleDecodeResult(Result result, Bundle bundle) {
        this.keyParams.onDecode();
        this.beepManager.playFeedback();
        bundle.putInt("width", this.cropRect.width());
        bundle.putInt("height", this.cropRect.height());
        bundle.putString("result", result.getText());
        sendResultBroadcast(0, result.getText());
    }

    public final void sendResultBroadcast(int resultCode, String code) {
        Logger.debug(CaptureActivity.class, "发送广播BarcodeResultAction");
        Intent intent = new Intent("BarcodeResultAction");
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("code", code);
        intent.putExtra("resultCode", resultCode);
        sendBroadcast(intent);
    }
}
