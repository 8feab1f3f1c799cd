/*
 * Drives barcode scanning along two separate paths. The camera path works in three steps: init
 * binds a remote decode service, the options are pushed to it as a Bundle once it connects, and
 * process starts a decode whose results come back through a listener. reset tears that path down.
 * The local path decodes raw frames in decodeWithFormats through a reader from DecoderFactory.
 * That reader is cached in ScanState and rebuilt only when the frame size changes, and release
 * frees it. The two paths share only config, which init must set before decodeWithFormats can
 * honour the resultBytes extra.
 */
package barcode2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import camera.decode.aidl.ICameraDecode;
import camera.decode.aidl.OnDecodeListener;
import app.util.HexUtil;
import util3.Logger;

import java.util.HashSet;
import java.util.Set;

public class CameraScanner2 implements Decoder2 {
    /**
     * Keys of the Bundle sent to the remote service through setConfig. Both init and
     * onServiceConnected fill all five keys from the ScanOptions.
     */
    public static final String BULK_MODE_KEY = "is_bluk_mode";
    public static final String USE_FRONT_CCD_KEY = "is_use_front_ccd";
    public static final String INTERVAL_KEY = "interval";
    public static final String AUTO_FOCUS_KEY = "is_auto_focus";
    public static final String NO_DISPLAY_KEY = "isNoDsp";


    public Context context;
    public ScanOptions config;
    public ScanCallback resultCallback;
    public final ScanState state;
    public ICameraDecode remoteDecoder;
    /**
     * Local return codes. convertErrorCode passes RET_OK, RET_NOT_SUPPORTED and RET_BUSY through
     * unchanged.
     */
    public static final int RET_OK = 0;
    public static final int RET_FAIL = -1;
    public static final int RET_NOT_SUPPORTED = -2;
    public static final int RET_BUSY = -3;
    public static final int RET_TIMEOUT = -4;
    public static final int RET_NO_PERMISSION = -5;

    public CameraScanner2(Context context) {
        Logger.info("ScannerImpl");
        // The application context is kept rather than the caller's context, so bindService and
        // unbindService act on the same long-lived context.
        this.context = context.getApplicationContext();
        this.state = new ScanState();
    }

    // 将解码服务返回码转换为本地返回码
    public final int convertErrorCode(int code) {
        // Service codes 0, -2 and -3 keep their value and -5 becomes -2001. Every other code
        // collapses to -1, for example -4 maps to -1.
        switch(code) {
            case -5 -> {
                return -2001;
            }
            case -3 -> {
                return -3;
            }
            case -2 -> {
                return -2;
            }
            case 0 -> {
                return 0;
            }
            default -> {
                return -1;
            }
        }
    }

    @Override
    public void init(ScanOptions options, ScanCallback callback) {
        // A null options or callback makes init return with no callback and no binding.
        if (null == options || callback == null) return;
        try {
            Logger.info("initScanner");
            this.config = options;
            this.resultCallback = callback;
            // With no connected service the call only starts binding, and the ready report comes
            // later from serviceConnection. With a connected service the config is pushed at once
            // and onError(0) is reported synchronously.
            if (this.remoteDecoder == null) {
                Logger.debug("mCameraDecode == null");
                if (this.context == null) {
                    Logger.debug("mContext == null");
                    this.resultCallback = null;
                    callback.onError(-1);
                    return;
                }

                Logger.debug("bindService");
                Intent intent = new Intent();
                intent.setAction("com.dorvovan.cameradecode.service");
                intent.setPackage("com.dorvovan.cameradecode.service");
                // BIND_AUTO_CREATE starts the service if needed. The binder is delivered later to
                // onServiceConnected, not to this call.
                this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // When the options carry extras, the five keys are written into the bundle
                // returned by getExtras, on top of any custom entries already in it.
                Bundle bundle = options.getExtras() == null ? new Bundle() : options.getExtras();
                bundle.putBoolean(USE_FRONT_CCD_KEY, options.isFrontCamera());
                bundle.putBoolean(BULK_MODE_KEY, options.isFlash());
                bundle.putInt(INTERVAL_KEY, options.getDelay());
                bundle.putBoolean(AUTO_FOCUS_KEY, options.isAutoFocus());
                bundle.putBoolean(NO_DISPLAY_KEY, !options.isEnabled());
                this.remoteDecoder.setConfig(bundle);
                // onError(0) serves as the ready signal, not as an error.
                callback.onError(0);
            }
        } catch (RemoteException e) {
            // A remote failure is only printed, and the callback hears nothing.
            e.printStackTrace();
        }

    }

    /**
     * The same instance is passed to bindService in init and to unbindService in reset, so both
     * calls must use this field.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.info("onServiceConnected");

            try {
                // If the service process dies, the proxy is dropped, so process then fails fast
                // with -1 instead of calling a dead binder.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    public void binderDied() {
                        Logger.info("set mCameraDecode = null");
                        CameraScanner2.this.remoteDecoder = null;
                    }
                }, 0);
                CameraScanner2.this.remoteDecoder = ICameraDecode.Stub.asInterface(binder);

                Bundle bundle;
                // Relies on init having stored config before it started binding.
                if (CameraScanner2.this.config.getExtras() == null) {
                    bundle = new Bundle();
                    Logger.info("Scanner not custom");
                } else {
                    bundle = CameraScanner2.this.config.getExtras();
                    Logger.info("Scanner custom");
                }
                bundle.putBoolean(USE_FRONT_CCD_KEY, CameraScanner2.this.config.isFrontCamera());
                bundle.putBoolean(BULK_MODE_KEY, CameraScanner2.this.config.isFlash());
                bundle.putInt(INTERVAL_KEY, CameraScanner2.this.config.getDelay());
                bundle.putBoolean(AUTO_FOCUS_KEY, CameraScanner2.this.config.isAutoFocus());
                bundle.putBoolean(NO_DISPLAY_KEY, !CameraScanner2.this.config.isEnabled());
                CameraScanner2.this.remoteDecoder.setConfig(bundle);
                // The callback is read into a local so that a callback already cleared is skipped
                // rather than invoked.
                ScanCallback cb = CameraScanner2.this.resultCallback;
                if (cb != null) {
                    cb.onError(0);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            Logger.info("onServiceDisconnected");
            // The stored callback gets -1 and is then forgotten, so a later init must supply a new
            // one.
            CameraScanner2.this.remoteDecoder = null;
            CameraScanner2.this.resultCallback.onError(-1);
            CameraScanner2.this.resultCallback = null;
        }
    };


    @Override
    public void reset() {
        Logger.info("stopScan");

        try {
            // The field is copied to a local so that clearing it concurrently between the null
            // check and stop cannot cause a null dereference.
            ICameraDecode temp = remoteDecoder;
            if (temp != null) {
                Logger.info("mCameraDecode");
                temp.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The proxy is dropped and the service unbound even when stop throws.
            remoteDecoder = null;
            if (context != null) {
                Logger.info("unbindService");

                try {
                    context.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void release() {
        // Frees only the local reader state. The remote binding is left as is and needs reset.
        Logger.debug("关闭解码器");
        if (state.formats != null) {
            state.formats.clear();
            state.formats = null;
        }

        if (state.decoder != null) {
            state.decoder.close();
            state.decoder = null;
        }

        // Together with the null decoder, zeroing the size forces the next decodeWithFormats to
        // build a fresh reader.
        state.width = state.height = 0;
    }

    @Override
    public String decodeFrame(byte[] data, int width, int height) {
        // This is the default set of fourteen symbologies. ZbarScanner, for one, has no case for
        // DATAMATRIX or COMPOSITE, so those two enable nothing there.
        Set<BarcodeType> formats = new HashSet<>(64);
        formats.add(BarcodeType.CODABAR);
        formats.add(BarcodeType.CODE39);
        formats.add(BarcodeType.CODE93);
        formats.add(BarcodeType.CODE128);
        formats.add(BarcodeType.PDF417);
        formats.add(BarcodeType.QR);
        formats.add(BarcodeType.DATAMATRIX);
        formats.add(BarcodeType.RSS);
        formats.add(BarcodeType.EAN8);
        formats.add(BarcodeType.UPCE0);
        formats.add(BarcodeType.UPCE1);
        formats.add(BarcodeType.UPCA);
        formats.add(BarcodeType.EAN13);
        formats.add(BarcodeType.COMPOSITE);
        return this.decodeWithFormats(formats, data, width, height);
    }

    @Override
    public String decodeWithFormats(Set<BarcodeType> formats, byte[] data, int width, int height) {
        // Null data or a negative size returns null without touching the cache. A zero size passes
        // this check.
        if (data != null && width >= 0 && height >= 0) {
            // The reader and its formats are rebuilt only on a size change or when no reader
            // exists. While frames stay at 640x480, a different formats set passed on a later call
            // is ignored.
            if (width != this.state.width || height != this.state.height || this.state.decoder == null) {
                this.state.width = width;
                this.state.height = height;
                if (this.state.decoder != null) {
                    this.state.decoder.close();
                }
                this.state.decoder = DecoderFactory.create(width, height);
                // A null formats keeps the previously stored set, which may itself be null and is
                // then handed to setFormats.
                if (formats != null) {
                    if (this.state.formats == null) {
                        this.state.formats = formats;
                    }

                    // The two containsAll checks together test set equality, and the stored set is
                    // replaced only when the contents differ.
                    if (!this.state.formats.containsAll(formats) || !formats.containsAll(this.state.formats)) {
                        this.state.formats = formats;
                    }
                }

                this.state.decoder.setFormats(this.state.formats);
            }

            // The reader returns the symbol data as a hex string, or null or empty when nothing
            // was found.
            String result = this.state.decoder.decode(data, width, height);
            Logger.debug("解码结果 {}", result);
            if (!TextUtils.isEmpty(result)) {
                boolean resultBytes = false;
                if (config != null && config.getExtras() != null) {
                    resultBytes = config.getExtras().getBoolean("resultBytes", false);
                }

                Logger.debug("isResultBytes:{}", resultBytes);
                // By default the hex is turned back into bytes and read as text in the platform
                // default charset, for example "414243" becomes "ABC". With the resultBytes extra
                // set, the hex string is returned as it is.
                if (!resultBytes) {
                    result = new String(HexUtil.hexToBytes(result));
                }

                return result;
            }
        }

        return null;
    }


    @Override
    public int process(int timeout, ScanCallback callback) {
        try {
            Logger.debug("startScan");
            // A negative timeout or a null callback returns -2 without notifying the callback.
            if (timeout < 0 || callback == null) {
                return -2;
            }

            ICameraDecode temp = this.remoteDecoder;
            // With no bound service, the failure is reported both through the callback and as the
            // return value.
            if (temp == null) {
                callback.onResult(-1, null);
                return -1;
            }

            // The return value is only the converted start status of the remote call. Decode
            // results arrive later through the listener.
            return convertErrorCode(temp.startDecode(timeout, new OnDecodeListener.Stub() {
                // Only logged; results reach the caller through onDecodeBytes.
                public void onDecodeResult(int retCode, String type, String value) throws RemoteException {
                    Logger.debug("startScan callback02 retCode:{} type:{} value:{}", retCode, type, value);
                }

                public void onDecodeBytes(int retCode, String code, byte[] value) throws RemoteException {
                    Logger.debug("startScan callback03 retCode:{} type:{} value:{}", retCode, code, HexUtil.bytesToHex(value));
                    // Raw bytes are handed on as a hex string, unlike the local path, which by
                    // default turns the hex back into text.
                    callback.onResult(convertErrorCode(retCode), HexUtil.bytesToHex(value));
                }

                public void onDecodeError(int retCode, String message) {
                    Logger.debug("startScan callback retCode:{}", retCode, message);
                    // The service message is passed as the result text together with the converted
                    // code.
                    callback.onResult(convertErrorCode(retCode), message);
                }
            }));
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Cache for the local path: the current reader, the formats it was set up with, and the frame
     * size it was built for.
     */
    public class ScanState {
        public BarcodeReader decoder;
        public Set<BarcodeType> formats;
        public int width;
        public int height;
    }
}
