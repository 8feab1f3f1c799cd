/*
 * Runs a barcode scan in a full-screen CaptureDialog and forwards its outcome to a
 * ScannerListener. startScan returns early on a null listener or bundle, or while a dialog is
 * showing or the mWorkLonely busy flag is set; otherwise it posts a start message. The main-looper
 * handler dismisses any old dialog, writes the timeout in milliseconds and the camera id into the
 * caller's bundle, shows a new dialog and arms a timeout. The dialog reports through
 * onDecodeComplete or its cancel listener, while timeout and stop messages dismiss it and call
 * onTimeout or onCancel. After a normal call the listener is nulled, so a later message finds
 * nothing to notify.
 */
package com.selderix.sdk.scanner;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallafen.client.CaptureDialog;
import com.dallafen.client.IntLogHelper;
import com.selderix.file.LogPrinter;
import com.selderix.file.logfile;
import com.selderix.sdk.scanner.listener.ScannerListener;

import logging.LogAppender;

public class InnerScannerImpl implements CaptureDialog.DecodeCallback {

    private static final String TAG;
    private PortalHandler mHandler;
    private static final int MSG_SCAN_START = 3;
    private static final int MSG_SCAN_STOP = 4;
    private static final int MSG_SCAN_CANCEL = 5;
    private static final int MSG_SCAN_TIMEOUT = 2;
    private static final int MEG_INNER_TIMEOUT = 1;
    CaptureDialog captureDialog;
    /**
     * Busy flag set in startScan before the start message is handled, so a second startScan posted
     * before the dialog appears is refused; cleared on result, timeout, dialog cancel and
     * stopScan.
     */
    private boolean mWorkLonely = false;
    private ScannerListener mOnScannedListener;
    public Context mContext;

    boolean hwScanner;
    /**
     * Copied into the dialog bundle as "cameraId".
     */
    int mCameraId = 1;
    public static InnerScannerImpl mInnerScanner;

    static {
        TAG = "SELDERIX_printLog===>InnerScannerImpl";
    }

    /**
     * Lazily created with the first context; startScan later replaces mContext with its own
     * argument.
     */
    public static InnerScannerImpl getInstance(Context context) {
        if (mInnerScanner == null) {
            mInnerScanner = new InnerScannerImpl(context);
        }
        return mInnerScanner;
    }
    public InnerScannerImpl(Context context) {
        this.mContext = context;
        mHandler = new PortalHandler(mContext.getMainLooper());
    }

    @Override
    public void onDecodeComplete(int symbology, String result) {
        mWorkLonely = false;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        }

        LogAppender.appendAndLog(new StringBuilder(), TAG, "onScanResult start ");
        if (mOnScannedListener != null) {
            try {
                if (symbology == 0) {
                    logfile.printLog(TAG + "===result：" + result);
                    mOnScannedListener.onSuccess(result);

                } else if (-2001 == symbology) {
                    mOnScannedListener.onCancel();
                    mOnScannedListener = null;
                } else {
                    mOnScannedListener.onError(-2999, null);
                }
                mOnScannedListener = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogAppender.appendAndLog(new StringBuilder(), TAG, "===onDecodeComplete start ");
        if (captureDialog != null && captureDialog.isShowing()) {
            captureDialog.dismiss();
        }
        LogPrinter.writeLog(TAG, "===onScanResult end ");
    }

    public class PortalHandler extends Handler {

        public PortalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages handled here all run on the main looper, which the dialog calls need.
            switch (msg.what) {
                case MSG_SCAN_START:
                    int timeOut = msg.arg1;
                    if (captureDialog != null && captureDialog.isShowing()) {
                        captureDialog.dismiss();
                    }
                    Bundle bundle = (Bundle) msg.obj;
                    // Mutates the caller's bundle: e.g. 30 seconds is stored as the long 30000
                    // under "timeOut".
                    bundle.putLong("timeOut", timeOut * 1000);
                    bundle.putInt("cameraId", mCameraId);
                    showScanDialog(bundle);
                    // Clears any previous timer before arming a new one for this session.
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }
                    if (timeOut > 0 && mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeOut * 1000);
                    }
                    break;
                // Dismisses the dialog, then reports onTimeout once by nulling the listener.
                case MSG_SCAN_TIMEOUT:
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }
                    mWorkLonely = false;
                    if (captureDialog != null && captureDialog.isShowing()) {
                        captureDialog.dismiss();
                    }
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onTimeout();
                        mOnScannedListener = null;
                    }
                    break;
                // STOP comes from stopScan and CANCEL from the dialog's cancel listener; both
                // dismiss the dialog and report onCancel.
                case MSG_SCAN_STOP:
                case MSG_SCAN_CANCEL:
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    }
                    if (captureDialog != null && captureDialog.isShowing()) {
                        captureDialog.dismiss();
                    }
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onCancel();
                        mOnScannedListener = null;
                    }
                default:
                    break;
            }

        }
    }

    /**
     * Builds a new dialog on each call with this object as its decode callback. The window gets no
     * dim or blur, bottom gravity, full width and height, a y offset of the display height and
     * immersive full-screen flags, all applied before show.
     */
    public void showScanDialog(Bundle bundle) {
        logfile.printLog(TAG + "===decoder showScanDialog start ");
        captureDialog = new CaptureDialog(mContext, this, bundle);
        Window window = captureDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        captureDialog.setCanceledOnTouchOutside(false);
        // Touch outside does not cancel, so this runs on other cancels such as back; it clears the
        // busy flag, dismisses, and posts MSG_SCAN_CANCEL so onCancel reaches the listener through
        // the handler.
        captureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mWorkLonely = false;
                captureDialog.dismiss();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_SCAN_CANCEL);
                }

            }
        });
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        attributes.x = 0;
        attributes.y = height;
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        captureDialog.show();
        logfile.printLog(TAG + "===decoder showScanDialog end ");
    }

    /**
     * timeOut is in seconds and is cast to int for the message. A busy scanner makes this return
     * silently without touching the listener.
     */
    public void startScan(Context context, Bundle bundle, int cameraID, long timeOut, ScannerListener listener) throws Exception {
        logfile.getBundleStringLogOut(TAG + "===startScan", bundle);
        logfile.printLog(TAG + "timeOut: " + timeOut);
        if (listener == null || bundle == null) {
            return;
        }
        this.mContext = context;
        mCameraId = cameraID;
        if ((captureDialog != null && captureDialog.isShowing()) || mWorkLonely) {
            LogPrinter.writeLog(TAG, "===startScan working");
            return;
        }
        // Set before posting, so the busy check covers the gap until the dialog is shown.
        mWorkLonely = true;
        IntLogHelper.appendIntAndLog(new StringBuilder().append(TAG).append("===startScan "), mCameraId);
        mOnScannedListener = listener;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_SCAN_START);
            msg.arg1 = (int) timeOut;
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Clears the busy flag at once, then posts MSG_SCAN_STOP; the handler dismisses the dialog and
     * reports onCancel.
     */
    public void stopScan() throws Exception {
        logfile.printLog(TAG + "===stopScan " + mCameraId + hwScanner);
        mWorkLonely = false;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SCAN_STOP);
        }
    }

}
