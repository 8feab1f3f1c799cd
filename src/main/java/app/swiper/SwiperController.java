/*
 * Drives a Bluetooth card reader for payment: it finds readers by Bluetooth discovery, connects to
 * one, runs card reads and reports outcomes to one SwiperListener, mostly by posting to the main
 * thread. Public calls such as connectDevice and startTransaction hand work to a LongTaskRunner
 * built around the inner PosTransactor, whose methods call DeviceApi and then post results through
 * a main-looper Handler. A successful connectDevice must come before buildRecord, because it fills
 * terminalInfo and deviceConfig. A broadcast receiver registered at construction collects found
 * devices into a list shared with the listener, and setListener must be called before callbacks
 * can be delivered.
 */
package app.swiper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import app.card.ReadCardParam;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.MacResult;
import app.card.result.PairText;
import app.codec3.ByteUtil;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import longtask.LongTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class SwiperController {
    public static final String TAG = "SwiperController";
    public static SwiperController instance;

    /**
     * The first call enables DeviceApi and builds the controller on the application context. Later
     * calls return the same object and ignore their context argument.
     */
    public static SwiperController getInstance(Context context) {
        if (instance == null) {
            DeviceApi.setEnabled(true);
            instance = new SwiperController(context.getApplicationContext());
        }
        return instance;
    }

    public Context context;
    public SwiperListener listener;
    /**
     * Bound to the main looper in the constructor, so every listener callback posted through it
     * runs on the main thread.
     */
    public Handler handler = null;
    public final LongTaskRunner connectionManager;
    public DeviceFoundReceiver receiver;
    public PairText terminalInfo = null;
    public CardInfo2 deviceConfig = null;
    /**
     * Holds one entry per address. Nothing here clears it, so it keeps growing across searches.
     */
    public List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();//remote devices found

    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public SwiperController(Context context) {

        // Turns Bluetooth on if it is off. enable only starts the change and does not wait for it
        // to finish.
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        this.context = context;
        handler = new Handler(this.context.getMainLooper());

        // The receiver is registered before any search starts, so ACTION_FOUND results from
        // startSearch are caught.
        registerReceiver4();

        connectionManager = new LongTaskRunner(new PosTransactor(), context);


        DeviceApi.init(context, PosConstants.ConnectionType.BLUETOOTH, 18);
    }

    public class PosTransactor {

        /**
         * Runs one blocking card read, builds the MAC payload and an encrypted serial, then posts
         * the outcome to the listener. password becomes remark and pin becomes operatorPassword.
         * cardType is stored as the byte timeout, so 200 would wrap to -56. The method always
         * returns 0, and the result travels only through the callbacks.
         */
        public int startTransaction(String password, String pin, long cash, PosConstants.TransactionType function, int cardType) {

            ReadCardParam param = new ReadCardParam();
            param.amount = cash;
            param.function = function;
            param.timeout = (byte) cardType;
            param.remark = password;
            param.operatorPassword = pin;
            param.pinAlgo = 12;
            final CardReadResult result = DeviceApi.readCard(param);


            // For a failed read buildMacPayload returns an empty string. On success it also fills
            // result.mac and result.macSuffix.
            final String macPayload = buildMacPayload(result, password);
            String encSn = null;
            if (result.isSuccess()) {
                encSn = DeviceApi.getEncSn(result.pan);
            }
            final String finalEncSn = encSn;

            handler.post(new Runnable() {
                public void run() {
                    // The checks run in order. A disconnect error goes to onDisconnected, a
                    // failure with cardType 0 goes to onSuccess, and any other failure is reported
                    // as onFailed with code -1.
                    if (result.isSuccess()) {
                        logInfo("startPOS: encSN:" + finalEncSn);
                        listener.onTransactionResult(result.pan, finalEncSn, macPayload);
                    } else {
                        //如果状态不对
                        if (result.errorCode == PosConstants.ErrorCode.CONNDISCONNECT) {
                            listener.onDisconnected();
                            return;
                        }
                        if (result.cardType == 0) {
                            listener.onSuccess();
                            return;
                        }
                        listener.onFailed(-1, result.getErrorMessage());
                    }
                }
            });
            return 0;
        }

        /**
         * Returns "" unless result succeeded. Otherwise it returns a tag, then the body length in
         * bytes as four hex digits, then the body: FB00 for cardType 2 (chip), FA00 for 1
         * (magnetic stripe), DA00 for any other (the reader's card types, PosConstants.CardReadType).
         * The body is hex text. data goes only into the MAC input, never into the body.
         */
        public String buildMacPayload(CardReadResult result, String data) {
            StringBuilder builderr = new StringBuilder();
            if (result.isSuccess()) {
                String terminal = result.terminalId;
                if (null == terminal) {
                    // Fallback terminal value, used in both the payload and the MAC input when the
                    // reader reports none.
                    terminal = "A41A9E21909EA04C82C8D8FEFF000015";
                }
                if (result.cardType == 2) {
                    //IC卡
                    String strData = result.icData;
                    if (null != result.icDataExt) {
                        // Extended chip data, when present, is appended, so it is counted in the
                        // length and covered by the MAC.
                        strData += result.icDataExt;
                    }
                    int fallBackFlag = 0;
                    if (result.fallback > 0) {
                        fallBackFlag = 24;
                    }
                    // Half of the hex length minus 48 characters: 112 hex characters of chip data
                    // give (112 - 48) / 2 = 32, written as 20.
                    int icDataLen = (strData.length() - 48) / 2;
                    //交易类型  次数
                    builderr.append(String.format("%02X", 0));
                    //发卡行确认/拒绝 是否降级标志
                    builderr.append(String.format("%02X", fallBackFlag));
                    //IC卡数据长度
                    builderr.append(String.format("%02X", icDataLen));
                    //卡类型
                    builderr.append(String.format("%02X", 4));
                    //KSN长度
                    builderr.append(String.format("%02X", result.ksn.length() / 2));
                    //卡号长度
                    builderr.append(String.format("%02X", result.pan.length()));
                    //icdata
                    builderr.append(strData);
                    //空格
                    builderr.append(result.separator);
                    //KSN
                    builderr.append(result.ksn);
                    //卡号
                    builderr.append(ByteUtil.toHexString(result.pan.getBytes()));
                    //pin长度
                    String pinLength = "0C";
                    // Fixed length byte, written before the terminal value.
                    builderr.append(pinLength);
                    //终端号
                    builderr.append(terminal);
                    //空格
                    builderr.append(result.separator);
                    //订单号
                    builderr.append(ByteUtil.toHexString(result.orderNo.getBytes()));
                    //计算mac 只是订单号转16进制
                    String strmac = strData + result.separator + terminal + result.separator + result.ksn + ByteUtil.toHexString(data.getBytes());
                    // The MAC covers the chip data, separators, terminal, KSN and the hex of data,
                    // not the whole body. The hex string is turned into bytes before the reader is
                    // called.
                    byte[] macBuffer = ByteUtil.hexStringToBytes(strmac, strmac.length(), 0);
                    MacResult macresult = DeviceApi.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_X99, macBuffer, macBuffer.length);

                    // The MAC and its suffix are stored back on result as well as appended, so the
                    // caller's object is changed.
                    result.mac = new String(macresult.mac);

                    result.macSuffix = new String(macresult.macSuffix);

                    builderr.append(result.mac);
                    builderr.append(result.macSuffix);
                    String desctext = builderr.toString();
                    // The length is taken before the tag is inserted, so it counts only the body:
                    // a body of 200 hex characters gives the prefix FB000064.
                    builderr.insert(0, String.format("FB00%04X", desctext.length() / 2));
                } else {
                    // Leading two-byte track length: 96 hex characters of track data give 0030.
                    String des = String.format("%04X", result.trackData.length() / 2);
                    des += String.format("%02X", 4);
                    des += String.format("%02X", 4);
                    des += String.format("%02X", result.ksn.length() / 2);
                    // Unlike the chip branch, the PAN length here is half the hex length of
                    // panData, not the character count of pan.
                    des += String.format("%02X", result.panData.length() / 2);
                    des += result.trackData;
                    //空格
                    des += result.separator;
                    //KSN
                    des += result.ksn;
                    //卡号
                    des += result.panData;
                    //空格
                    des += result.separator;
                    //pin长度
                    des += ("30" + ByteUtil.toHexString(result.pinData.getBytes()));
                    //终端长度
                    des += "0C";
                    //终端号
                    des += terminal;
                    //空格
                    des += result.separator;
                    //订单号
                    des += ByteUtil.toHexString(result.orderNo.getBytes());

                    //计算mac
                    String strmac = result.trackData + result.separator + terminal + result.separator + result.ksn + ByteUtil.toHexString(data.getBytes());

                    // Same MAC input shape as the chip branch, with trackData in place of the chip
                    // data.
                    byte[] macBuffer = ByteUtil.hexStringToBytes(strmac, strmac.length(), 0);
                    MacResult macresult = DeviceApi.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_X99, macBuffer, macBuffer.length);

                    result.mac = new String(macresult.mac);

                    result.macSuffix = new String(macresult.macSuffix);

                    des += result.mac;
                    des += result.macSuffix;

                    if (result.cardType == 1) {
                        builderr.append(des);
                        // At this point builderr holds only des, so the inserted length equals
                        // des.length() / 2. The two branches differ only in the tag.
                        builderr.insert(0, String.format("FA00%04X", builderr.toString().length() / 2));
                    } else {
                        builderr.append(des);
                        builderr.insert(0, String.format("DA00%04X", builderr.toString().length() / 2));
                    }
                }
            }
            String resultStr = builderr.toString();
            return resultStr;
        }

        /**
         * Unlike startTransaction, there is no disconnect branch. A failed read goes to onSuccess
         * when cardType is 0, otherwise to onFailed. A successful read reports only the PAN.
         */
        public void startSale() {
            // Reads with fixed settings: a sale with amount 0, timeout 60 and cardType 0.
            ReadCardParam param = new ReadCardParam();
            param.function = PosConstants.TransactionType.FUNC_SALE;
            param.timeout = 60;
            param.amount = 0;
            param.cardType = 0;
            param.operatorPassword = "111111";

            // Blocks until the reader returns. The listener is notified afterwards, on the main
            // thread.
            final CardReadResult result = DeviceApi.readCard(param);


            handler.post(new Runnable() {
                public void run() {
                    if (result.isSuccess()) {
                        listener.onCardRead(result.pan);
                    } else {
                        if (result.cardType == 0) {
                            listener.onSuccess();
                            return;
                        }
                        listener.onFailed(-1, result.getErrorMessage());
                    }
                }
            });
        }

        public void connectDevice(BluetoothDevice device) {
            // A failed connect posts onDeviceDenied and returns before any terminal data is
            // fetched.
            if (!DeviceApi.connect(device.getAddress()).ok) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceDenied();
                    }
                });

                return;
            }
            // Cached for buildRecord, which reads both fields without checking them.
            terminalInfo = DeviceApi.getTerminalInfo();
            deviceConfig = DeviceApi.getDeviceConfig();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
    }


    //初始化
    public int checkStatus(String card) {
        return 0;
    }

    //开始事务
    public int startTransaction(String remark, String pin, long cash, PosConstants.TransactionType function, int cardType) {
        // Passed to connectionManager, which was built around a PosTransactor. This returns 0
        // without waiting for the read.
        connectionManager.submit(remark, pin, cash, function, cardType);
        return 0;
    }


    public int processResponse(String result, String error, String cvm) {
        return 0;
    }

    public void release() {
        DeviceApi.release();
    }

    public void setListener(SwiperListener listener) {
        this.listener = listener;
        // Replaces any earlier status listener. Plug-out is forwarded as onDisconnected and reads
        // the listener field at event time, so a later setListener is honoured. Plug-in is
        // ignored.
        DeviceApi.statusListener = new DeviceApi.StatusListener() {
            @Override
            public void onDevicePlugIn(String s) {
            }

            @Override
            public void onDevicePlugOut(String s) {
                Log.i(TAG, "listener device_Plugout " + s);
                SwiperController.this.listener.onDisconnected();
            }
        };
    }

    public void stopTransaction() {
        connectionManager.submit();
    }

    public void startSearch(int timeout) {


        DeviceApi.disconnect();

        logInfo("Searching for devices.");

        // Cancelling first restarts discovery if a scan is already running.
        adapter.cancelDiscovery();

        adapter.startDiscovery();

        // timeout is in seconds: 15 posts onSearchTimeout after 15000 ms. Nothing here removes
        // this callback, so it fires even if devices were found.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSearchTimeout();
            }
        }, timeout * 1000);
    }

    public void connectDevice(BluetoothDevice device) {
        // Discovery is stopped first because an ongoing Bluetooth scan slows down connection
        // setup.
        cancelDiscovery3();
        connectionManager.submit(device);
    }

    public String getVersion() {
        String pVersion = DeviceApi.getVersion();
        return pVersion;
    }

    public final void logInfo(String msg) {
        Log.v(TAG, msg);
    }

    public void onData(boolean status, String message, byte[] data) {

    }

    public void onError(int code, int extra, String message) {

    }

    public class DeviceFoundReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {

                // All exceptions from handling a broadcast are logged and dropped here.
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        logInfo("Find Bluetooth device " + device.getName() + " " + device.getAddress());
                        // Looks for an entry with the same address, and a match is replaced by the
                        // newer object. Only when the loop runs off the end (i equals size) is the
                        // device added.
                        int i = 0;
                        for (; i < devices.size(); ++i) {
                            BluetoothDevice oldDev = devices.get(i);
                            if (oldDev.getAddress().equals(device.getAddress())) {
                                devices.set(i, device);
                                break;
                            }
                        }
                        if (i >= devices.size()) {
                            devices.add(device);
                        }
                        // The listener gets the live list, not a copy, and is called again on
                        // every found broadcast.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDevicesFound(devices);
                            }
                        });
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to handle broadcast " + intent.getAction(), e);

            }
        }
    }

    public final void registerReceiver4() {
        try {
            receiver = new DeviceFoundReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // ACL disconnects are registered for, but onReceive does nothing with them.
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered on the application context so it is not tied to an activity's lifetime. A
            // failure is only printed.
            context.getApplicationContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        DeviceApi.disconnect();
        DeviceApi.resetDevice();
    }

    /**
     * 生成交易记录
     *
     * @return
     */
    public TransactionRecord buildRecord() {
        TransactionRecord record = new TransactionRecord(0);
        // Needs a successful connectDevice first, or deviceConfig and terminalInfo are null. A flag
        // of 4 gives "100".
        record.amount = Integer.toString(deviceConfig.flag * 25);
        // The first and second values come straight from the terminal info fetched at connect.
        record.first = terminalInfo.first;
        record.second = terminalInfo.second;
        record.pan = deviceConfig.pan;
        return record;
    }

    /**
     * 取消蓝牙设备搜索
     */
    public void cancelDiscovery3() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    public final void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
