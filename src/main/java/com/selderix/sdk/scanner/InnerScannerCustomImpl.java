/*
 * Embeds a camera barcode scanner inside a caller-supplied ViewGroup and reports one outcome per
 * session to a ScannerListener. startScan reads the camera id, timeout and disabled symbologies
 * from a Bundle and posts a start message to a main-looper Handler, which calls startScanning.
 * That path initialises the decode engine, enables every listed symbology and then turns off the
 * disabled ones, attaches the camera preview to the view, and arms a timeout message. Decoded
 * bytes arrive in receivedDecodedData, which posts a success message. Success, cancel and timeout
 * messages each run closeCamera before the listener is notified.
 */
package com.selderix.sdk.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.dallafen.client.ChineseHandle;
import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.SymbologyData;
import com.imagealgorithmlab.barcode.SymbologySettingItem;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;
import com.selderix.file.logfile;
import com.selderix.sdk.scanner.listener.ScannerListener;

/**
 * Receives decode results from DecoderLibrary through the callback interface and funnels every
 * state change through PortalHandler.
 */
public class InnerScannerCustomImpl implements DecoderLibrary.DecoderLibraryCallBack {

    private static final String TAG = "SELDERIX_printLog===>InnerScannerCustomImpl";
    long BULK_MODE_DELAY_MS = 100;
    public Context mContext;
    private PortalHandler mHandler;
    private static final int MSG_SCAN_TIMEOUT = 1;
    private static final int MSG_SCAN_INIT = 2;
    private static final int MSG_SCAN_START = 3;
    private static final int MSG_SCAN_CANCEL = 5;

    private static final long BULK_MODE_SCAN_DELAY_MS = 100;
    private static final int MSG_SCAN_SUCCESS = 6;
    private DecoderLibrary mDecodeLibrary;
    public ViewGroup mView;
    public View cameraPreview;
    /**
     * Static torch state, so switchFlash only calls switchTorch when the state actually changes
     * and closeCamera can turn the torch off before releasing the camera.
     */
    private static boolean IS_OpenFlash = false;
    private ScannerListener mOnScannedListener;
    /**
     * Filled lazily by getInstance; the constructor is public, so other instances can still be
     * created directly.
     */
    public static InnerScannerCustomImpl mInnerScannerCustom;
    /**
     * Only 0 selects the front camera; any other value selects the back camera, and only 1 allows
     * the torch.
     */
    private int mCameraId = 1;//1:BackFacing  0:FrontFacing
    /**
     * A value of 0 or below arms no timeout at all.
     */
    private int timeOut = 30;//单位：秒

    /**
     * The context passed on the first call is the one kept; later calls ignore their argument.
     */
    public static InnerScannerCustomImpl getInstance(Context context) {
        if (mInnerScannerCustom == null) {
            mInnerScannerCustom = new InnerScannerCustomImpl(context);
        }
        return mInnerScannerCustom;
    }
    public InnerScannerCustomImpl(Context context) {
        this.mContext = context;
        // Bound to the main looper, so view changes and listener callbacks all run on the UI
        // thread in message order.
        mHandler = new PortalHandler(mContext.getMainLooper());
    }


    /**
     * 初始化及开启条码扫描
     *
     * @param disablecodeTypes：需要禁用的条码类型
     */
    private void initializeAndStartBarcodeScanning(String[] disablecodeTypes) {
        // The engine is initialised on each scan start, before the symbology settings that go
        // through DecodeEngine.
        DecodeEngine.init(mContext, "YOUR_DECODE_ENGINE_LICENSE_KEY");
        setSymbologySettings(disablecodeTypes);

        try {
            // The camera type is set before getCameraPreview is called; an exception here is
            // printed and otherwise ignored.
            mDecodeLibrary = DecoderLibrary.sharedObject(mContext);
            if (mCameraId == 0) {//0:FrontFacing
                mDecodeLibrary.setCameraType(DecoderLibrary.CameraType.FrontFacing);
            } else {//1:BackFacing
                mDecodeLibrary.setCameraType(DecoderLibrary.CameraType.BackFacing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDecodeLibrary.setCallback(this);
        cameraPreview = mDecodeLibrary.getCameraPreview();
        // mView must already have been set by startScan; closeCamera later removes this preview.
        mView.addView(cameraPreview);
    }

    /**
     * 设置条码类型
     */
    private void setSymbologySettings(String[] disablecodeTypes) {
        // Two passes: every listed type is switched on (1), then each disabled name is switched
        // off (0), so the disable list wins. Example: types QR, Code128 and EAN13 with disable
        // list {"EAN13"} leave QR and Code128 on and EAN13 off. If the engine returns no list, the
        // disable list is not applied either.
        SymbologySettingItem[] codeSetSymbologySettingItem = DecodeEngine.GetCodeTypeList();
        logfile.printLog(TAG + "===setSymbologySettings");
        if (null != codeSetSymbologySettingItem) {
            for (int i = 0; i < codeSetSymbologySettingItem.length; i++) {
                SymbologySettingItem codetype = codeSetSymbologySettingItem[i];
                if (null != codetype) {
                    String symName = codetype.getName();
                    logfile.printLog(TAG + "===symName: " + symName);
                    DecodeEngine.setCodeTypeOnAndOff(symName, 1);
                }
            }
            logfile.printLog(TAG + "===codeTypeList_disable");
            if (disablecodeTypes != null && disablecodeTypes.length >= 0) {
                for (int i = 0; i < disablecodeTypes.length; i++) {
                    String codetype = disablecodeTypes[i];
                    logfile.printLog(TAG + "===codeTypeList_disable: " + codetype);
                    DecodeEngine.setCodeTypeOnAndOff(codetype, 0);
                }
            }
        }
    }

    /**
     * Runs every scan step on the main looper; success, cancel and timeout share the same
     * teardown.
     */
    public class PortalHandler extends Handler {

        public PortalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_SUCCESS:
                    // Tearing down first means the preview is already detached and the pending
                    // timeout removed when the listener runs.
                    closeCamera();
                    String dataStr = msg.getData().getString("data");
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onSuccess(dataStr);
                    }
                    break;
                case MSG_SCAN_CANCEL:
                    closeCamera();
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onCancel();
                    }
                    break;
                case MSG_SCAN_START:
                    // Shadows the field; arg1 carries the timeout in seconds.
                    int timeOut = msg.arg1;
                    String[] codeTypeList_disable = (String[]) msg.obj;
                    startScanning(timeOut, codeTypeList_disable);
                    break;
                case MSG_SCAN_TIMEOUT:
                    closeCamera();
                    if (mOnScannedListener != null) {
                        mOnScannedListener.onTimeout();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Releases in order: detach the host view's children (not only the preview), cancel the
     * pending timeout, turn the torch off, stop decoding and preview, close the camera, drop the
     * library reference. A second call finds nulls and only clears the timeout again.
     */
    public void closeCamera() {
        if (cameraPreview != null) {
            mView.removeAllViews();
        }
        cameraPreview = null;
        if (mHandler != null) {
            // Without this, a timer armed by startScanning could still fire onTimeout after a
            // success or cancel.
            mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        }
        if (mDecodeLibrary != null) {
            if (IS_OpenFlash) {
                mDecodeLibrary.switchTorch(false);
                IS_OpenFlash = false;
            }
            mDecodeLibrary.stopDecoding();
            mDecodeLibrary.stopCameraPreview();
            mDecodeLibrary.closeCamera();
        }
        mDecodeLibrary = null;
    }


    @Override
    public void receivedDecodedData(SymbologyData decodedData) {
        logfile.printLog(TAG + "===receivedDecodedData");
        stopScanning();
        if (mHandler == null) {
            return;
        }
        byte[] decodeData = decodedData.getBytes();
        if (decodeData == null) {
            return;
        }
        int len = decodedData.getByteCount();
        // Each signed byte is widened without sign extension, e.g. byte -28 (0xE4) becomes 228.
        int[] decodeData_int = new int[decodeData.length];
        for (int i = 0; i < decodeData.length; i++) {
            decodeData_int[i] = ((((int) decodeData[i]) & 0x000000FF));
        }
        String result = ChineseHandle.chineseBarcode(decodeData_int);
        logfile.printLog(TAG + "+==result: " + result);
        Message msgSuc = Message.obtain(mHandler, MSG_SCAN_SUCCESS);
        Bundle data = new Bundle();
        data.putString("data", result);
        // Stored with the result, though the handler reads only "data".
        data.putInt("length", len);
        msgSuc.setData(data);
        msgSuc.sendToTarget();
    }


    /**
     * The view must be a ViewGroup or the cast throws. The given context is used only when none is
     * held yet. The actual start is deferred to the handler, so this returns before the camera
     * opens.
     */
    public void startScan(Context context,View view,Bundle bundle, ScannerListener listener) {
        logfile.getBundleStringLogOut(TAG + "===startScan", bundle);
        if (mHandler == null) {
            mHandler = new PortalHandler(mContext.getMainLooper());
        }
        if (mContext == null) {
            mContext = context;
        }
        this.mView = (ViewGroup) view;
        mCameraId = bundle.getInt("cameraId", 1);//1:BackFacing  0:FrontFacing
        timeOut = bundle.getInt("timeOut", 30);//单位：秒
        // May be null, in which case no symbology is disabled.
        String[] codeTypeList_disable = bundle.getStringArray("codeType_disable");
        logfile.printLog(TAG + "===codeTypeList_disable: " + codeTypeList_disable);
        mOnScannedListener = listener;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_SCAN_START);
            msg.arg1 = timeOut;
            msg.obj = codeTypeList_disable;
            mHandler.sendMessage(msg);
        }
    }



    /**
     * 开启预览及解码
     *
     * @param timeout 超时时间，单位：秒
     */
    public void startScanning(final int timeout, String[] disablecodeTypes) {
        initializeAndStartBarcodeScanning(disablecodeTypes);
        if (mDecodeLibrary != null) {
            mDecodeLibrary.startCameraPreview();
            mDecodeLibrary.startDecoding();
        }
        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        if (timeout > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeout * 1000);
        }
    }

    /**
     * Posts a cancel instead of closing directly, so teardown runs on the main looper after any
     * queued messages.
     */
    public void stopScan() {
        logfile.printLog(TAG + "===stopScan");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SCAN_CANCEL);
        }
    }

    /**
     * Halts decoding and preview but keeps the camera open and the library reference; closeCamera
     * does the full release.
     */
    public void stopScanning() {
        if (mDecodeLibrary != null) {
            mDecodeLibrary.stopDecoding();
            mDecodeLibrary.stopCameraPreview();
        }
    }

    /**
     * Acts only on the back camera (mCameraId 1) and only while a library is held, so a call
     * before scanning starts does nothing; repeated requests for the current state are ignored.
     */
    public void switchFlash(boolean enable) {
        logfile.printLog(TAG + "===switchFlash: " + enable);
        if (mDecodeLibrary != null) {
            if (mCameraId == 1) {//1:BackFacing  0:FrontFacing
                if (enable && !IS_OpenFlash) {
                    mDecodeLibrary.switchTorch(true);
                    IS_OpenFlash = true;
                } else if (!enable && IS_OpenFlash) {
                    mDecodeLibrary.switchTorch(false);
                    IS_OpenFlash = false;
                }
            }
        }
    }
}
