/*
 * Adapts a card-terminal device reached through the static DeviceApi to the DeviceManager2
 * interface. Constructing a driver installs a status listener on DeviceApi; init and connect then
 * configure the link type, store the caller's callback and, when the connection succeeds, wrap the
 * device in an MposDevice and report it through onDeviceReady. The stored callback is shared
 * state: the constructor's disconnect handler later calls onSuccess on it. startTestDevice builds
 * a logging callback and connects to a fixed Bluetooth address.
 */
package mpos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import app.codec3.ByteUtil;
import config3.DeviceInitCallback;
import config3.DeviceManager2;
import config3.DeviceParam;
import config3.PosDevice;
import config3.StateListener;
import config3.TransactionInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * One instance holds one device and one callback; both are replaced by each successful init or
 * connect.
 */
public class MposDriver implements DeviceManager2 {

    public static String TAG = "MposDrivermf";
    /**
     * Stays null until a connect succeeds, and is kept unchanged when a later attempt fails.
     */
    public PosDevice device = null;
    public Handler handler = null;
    /**
     * Set by init and connect and read by the DeviceApi disconnect handler installed in the
     * constructor.
     */
    public DeviceInitCallback listener;

    public Context context;

    public MposDriver(Context context) {
        this.context = context;
        // DeviceApi.statusListener is static, so the most recently constructed driver receives
        // disconnect events for all drivers.
        DeviceApi.statusListener = new DeviceApi.StatusListener() {
            @Override
            public void onConnected(String s) {
            }

            @Override
            public void onDisconnected(String s) {
                // A disconnect is reported as onSuccess, a connect as onDeviceReady. onFailure is
                // never called from this class.
                listener.onSuccess();
            }
        };
    }

    /**
     * Uses the BLE link and an empty device name; onDeviceReady fires only when DeviceApi.connect
     * reports ok, and on failure no callback is made.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void init(DeviceInitCallback listener) {
        DeviceApi.init(context, PosConstants.ConnectionType.BLE, 0);
        // Stored before connecting so a disconnect reported during or after the attempt reaches
        // this callback.
        this.listener = listener;
        if (DeviceApi.connect("").ok) {
            device = new MposDevice("");
            listener.onDeviceReady(device);
        }
    }

    /**
     * Returns true regardless of whether init or connect has run.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * Uses the classic Bluetooth link; name is passed both to DeviceApi.connect and to
     * getRemoteDevice, so it must be a Bluetooth hardware address, and the device is labeled with
     * that device's Bluetooth name.
     */
    @Override
    public void connect(String name, DeviceInitCallback listener) {
        DeviceApi.init(context, PosConstants.ConnectionType.BLUETOOTH, 0);
        this.listener = listener;
        if (DeviceApi.connect(name).ok) {
            // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(name);
            device = new MposDevice(dev.getName());
            listener.onDeviceReady(device);
        }

    }

    /**
     * Returns null until a successful init or connect.
     */
    @Override
    public PosDevice getDevice() {
        return device;
    }

    // Connects to a fixed test device and logs the card and parameter data it reports.
    public static void startTestDevice(Context context) {
        MposDriver driver = new MposDriver(context);
        // Only onSuccess logs; the other callbacks, including onDeviceReady, do nothing, so
        // fillParams and readParams run only if something else invokes them.
        DeviceInitCallback listener = new DeviceInitCallback() {
            // Holds logging handlers for transaction updates; only onUpdate has a body.
            public StateListener stateListener = new StateListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onIdle() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onRecordAdded(TransactionInfo arg0) {

                }

                // Logs each TransactionInfo field under a fixed label, hex-encoding byte arrays
                // with ByteUtil.toHexString and decoding others as GBK text with bytesToGbkString.
                @Override
                public void onUpdate(TransactionInfo transactionInfo) {
                    Log.v(TAG, "readCardSuccess");
                    Log.v(TAG, "isICCard:" + transactionInfo.isFinished());
                    Log.v(TAG, "getAccount:" + transactionInfo.getTerminalNo());
                    Log.v(TAG, "getIcTag55Data:" + ByteUtil.toHexString(transactionInfo.getTlv()));
                    Log.v(TAG, "getTrack1Data:" + ByteUtil.bytesToGbkString(transactionInfo.getSessionKey()));
                    Log.v(TAG, "getTrack2Data:" + ByteUtil.bytesToGbkString(transactionInfo.getRandomData()));
                    Log.v(TAG, "getTrack3Data:" + ByteUtil.bytesToGbkString(transactionInfo.getMac()));
                    Log.v(TAG, "getIcAID:" + ByteUtil.toHexString(transactionInfo.getTrack()));
                    Log.v(TAG, "getIcAPPNM:" + transactionInfo.getMerchantName());

                    Log.v(TAG, "getAccount:" + transactionInfo.getTerminalNo());
                    Log.v(TAG, "getIcAID:" + ByteUtil.toHexString(transactionInfo.getTrack()));
                    Log.v(TAG, "getIcAPPLAB:" + transactionInfo.getErrorMessage());
                    Log.v(TAG, "getIcAPPNM:" + transactionInfo.getMerchantName());
                    Log.v(TAG, "getIcATC:" + ByteUtil.toHexString(transactionInfo.getIv()));
                    Log.v(TAG, "getIcCardExpDate:" + transactionInfo.getDisplayText());
                    Log.v(TAG, "getIcCardSeqNumber:" + transactionInfo.getStatusText());
                    Log.v(TAG, "getIcTVR:" + ByteUtil.toHexString(transactionInfo.getCardData()));
                    Log.v(TAG, "getIcTSI:" + ByteUtil.toHexString(transactionInfo.getRecordData()));
                    Log.v(TAG, "getIcTC:" + ByteUtil.toHexString(transactionInfo.getResponse()));

                }

                @Override
                public void onRecordRemoved(TransactionInfo arg0) {

                }
            };

            @Override
            public void onFailure(String string) {
            }

            @Override
            public void onSuccess() {
                Log.v(TAG, "MposDeviceEventListener closed");
            }

            @Override
            public void onDeviceReady(PosDevice device) {

            }


            // Writes 24 fixed terminal, merchant, batch and date parameters into the caller's map,
            // then pushes the whole map to the device in one setParams call.
            public void fillParams(PosDevice device, Map<DeviceParam, String> deviceParams) {
                deviceParams.put(DeviceParam.DeviceParamTrmnlNo, "12345678");
                deviceParams.put(DeviceParam.DeviceParamMerchNo, "12345中文678");
                deviceParams.put(DeviceParam.DeviceParamBatchNo, "654321");
                deviceParams.put(DeviceParam.DeviceParamFlowNo, "1234567");
                deviceParams.put(DeviceParam.DeviceParamSignFlag, "1");
                deviceParams.put(DeviceParam.DeviceParamSettleFlag, "2");
                deviceParams.put(DeviceParam.DeviceParamParamterVersion, "ParamterVersion");
                deviceParams.put(DeviceParam.DeviceParamParamterTaskId, "6666");
                deviceParams.put(DeviceParam.DeviceParamSoftVersion, "111");
                deviceParams.put(DeviceParam.DeviceParamSoftTaskId, "2222");
                deviceParams.put(DeviceParam.DeviceParamMerchNm, "60的方式的发送到发送到发送到分手费");
                deviceParams.put(DeviceParam.DeviceParamDebitTotalAmount, "11111");
                deviceParams.put(DeviceParam.DeviceParamDebitTotalCount, "22222");
                deviceParams.put(DeviceParam.DeviceParamCreditTotalAmount, "33333");
                deviceParams.put(DeviceParam.DeviceParamCreditTotalCount, "44444");
                deviceParams.put(DeviceParam.DeviceParamSignedDate, "20150302012014");
                deviceParams.put(DeviceParam.DeviceParamLastOrderPrintStatus, "3");
                deviceParams.put(DeviceParam.DeviceParamMerchCode, "01234567890");
                deviceParams.put(DeviceParam.DeviceParamUpadteUrl, "DeviceParamUpadteUrl");
                deviceParams.put(DeviceParam.DeviceParamUnconfirmRecord, "55555");
                deviceParams.put(DeviceParam.DeviceParamTmsFlag, "4");
                deviceParams.put(DeviceParam.DeviceParamPosYear, "2015");
                deviceParams.put(DeviceParam.DeviceParamPosDate, "20151126093121");
                deviceParams.put(DeviceParam.DeviceParamPosSN, "DeviceParamPosSN");
                device.setParams(deviceParams);
            }


            // Requests the same 24 parameters that fillParams writes, in the same order, so a fill
            // followed by a read shows what the device stored.
            public Map<DeviceParam, String> readParams(PosDevice device) {
                ArrayList<DeviceParam> paramsTobeRead = new ArrayList<DeviceParam>();
                paramsTobeRead.add(DeviceParam.DeviceParamTrmnlNo);
                paramsTobeRead.add(DeviceParam.DeviceParamMerchNo);
                paramsTobeRead.add(DeviceParam.DeviceParamBatchNo);
                paramsTobeRead.add(DeviceParam.DeviceParamFlowNo);
                paramsTobeRead.add(DeviceParam.DeviceParamSignFlag);
                paramsTobeRead.add(DeviceParam.DeviceParamSettleFlag);
                paramsTobeRead.add(DeviceParam.DeviceParamParamterVersion);
                paramsTobeRead.add(DeviceParam.DeviceParamParamterTaskId);
                paramsTobeRead.add(DeviceParam.DeviceParamSoftVersion);
                paramsTobeRead.add(DeviceParam.DeviceParamSoftTaskId);
                paramsTobeRead.add(DeviceParam.DeviceParamMerchNm);
                paramsTobeRead.add(DeviceParam.DeviceParamDebitTotalAmount);
                paramsTobeRead.add(DeviceParam.DeviceParamDebitTotalCount);
                paramsTobeRead.add(DeviceParam.DeviceParamCreditTotalAmount);
                paramsTobeRead.add(DeviceParam.DeviceParamCreditTotalCount);
                paramsTobeRead.add(DeviceParam.DeviceParamSignedDate);
                paramsTobeRead.add(DeviceParam.DeviceParamLastOrderPrintStatus);
                paramsTobeRead.add(DeviceParam.DeviceParamMerchCode);
                paramsTobeRead.add(DeviceParam.DeviceParamUpadteUrl);
                paramsTobeRead.add(DeviceParam.DeviceParamUnconfirmRecord);
                paramsTobeRead.add(DeviceParam.DeviceParamTmsFlag);
                paramsTobeRead.add(DeviceParam.DeviceParamPosYear);
                paramsTobeRead.add(DeviceParam.DeviceParamPosDate);
                paramsTobeRead.add(DeviceParam.DeviceParamPosSN);
                Map<DeviceParam, String> params = device.getParams(paramsTobeRead);
                // Logs whatever the device returned, so parameters it omitted simply don't appear.
                for (Map.Entry<DeviceParam, String> entry : params.entrySet()) {
                    Log.d(TAG, entry.getKey().name() + " : " + entry.getValue());
                }
                return params;
            }
        };
        // connect() calls onDeviceReady on success, which does nothing here; a later disconnect
        // logs through onSuccess.
        driver.connect("88:1B:99:03:1C:BF", listener);
    }

    /**
     * Returns the callback from the last init or connect on that driver, or null if neither has
     * run.
     */
    public static DeviceInitCallback getListener(MposDriver driver) {
        return driver.listener;
    }

    /**
     * TAG is a public static non-final field, so the value returned is whatever it was last set
     * to.
     */
    public static String getTag() {
        return TAG;
    }
}
