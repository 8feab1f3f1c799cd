package app.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import barcode.capture.CaptureActivity;
import camera.ScanCamera;
import decode.ScanDecodeThread;
import com.google.zxing.Result;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public class CaptureHandler extends Handler {
    /**
     * CaptureActivity
     */
    public final CaptureActivity activity;

    /**
     * The thread that decodes preview frames.
     */
    public final ScanDecodeThread decodeThread;

    /**
     * State
     */
    public State state;

    /**
     * Camera
     */
    public final ScanCamera cameraManager;

    /**
     * The decode thread starts before the first frame request, which targets its handler.
     */
    public CaptureHandler(CaptureActivity activity, ScanCamera cameraManager, int scanMethod) {
        this.activity = activity;
        decodeThread = new ScanDecodeThread(activity, scanMethod);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and request the first
        // frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // Codes not listed here are ignored.
        switch (message.what) {
            case 10:
                restartPreviewAndDecode();
                break;
            case 5:
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                activity.handleDecodeResult((Result) message.obj, bundle);
                break;
            case 4:
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 3);
                break;
            case 11:
                // Hands the Intent carried in message.obj back to the caller with RESULT_OK.
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
        }
    }

    public void quitSynchronously() {
        // DONE is set first, so restartPreviewAndDecode stops issuing frame requests.
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), 9);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(5);
        removeMessages(4);
    }

    public final void restartPreviewAndDecode() {
        // Only from SUCCESS: in PREVIEW a frame is already requested, and after DONE none should
        // be.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 3);
        }
    }

    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }
}
