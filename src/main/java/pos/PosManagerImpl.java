/*
 * Bridges a Bluetooth card reader, reached through the static DeviceApi, to the PosManager
 * interface and its single PosManagerListener. Most public operations check the connection (and
 * often the battery), call the device, store the outcome in a field, then post a notifier Runnable
 * on the shared Handler, which reads that field and forwards it to the listener. startSwiper and
 * getPinBlock block the caller's thread, while most other operations spawn a worker thread. The
 * pan field links the steps: startSwiper or setPan must fill it before getPinBlock or
 * getEncryptionData can run. errorCode is one shared slot that every errorNotifier post reads when
 * it runs.
 */
package pos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.yeepay.mpos.money.manager.PosManager;
import com.yeepay.mpos.money.manager.PosManagerListener;

import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import app.qrcode.QrCodec;

import app.card.ReadCardParam;

import app.card.result.ApduInfo;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.MacResult;
import app.card.result.MainKeyResult;
import app.card.result.ReaderInfo;
import app.card.result.WorkKeyResult;

import app.codec3.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-operation results in plain fields that the notifier Runnables read later on the
 * Handler's thread, so a field can be overwritten by a newer operation before an earlier post is
 * delivered.
 */
public class PosManagerImpl implements PosManager {
    private PosManagerListener listener;

    private static final String TAG = "YeepayPosManager";
    private static PosManagerImpl instance;

    /**
     * Creates the instance lazily with the first caller's context. Later calls return the same
     * object and ignore their context argument.
     */
    public static PosManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PosManagerImpl(context);
        }
        return instance;
    }

    private Context context;

    /**
     * new Handler() binds to the constructing thread's Looper, so construction must happen on a
     * thread that has one, and every listener callback is delivered on that thread. initDevice
     * runs on each construction, including direct use of this public constructor.
     */
    public PosManagerImpl(Context context) {
        this.context = context;
        handler = new Handler();
        initDevice();
    }

    private Handler handler;
    /**
     * Set just before each errorNotifier post. In the shown code it is 111 when not connected or
     * on a reported disconnect, 100 on low battery, 102 on a card read failure, 106 or 108 when no
     * pan is available, 107 on bad key input and 999 otherwise.
     */
    private int errorCode;
    /**
     * Card type code delivered by onDetectedCard, filled from the read callback's status (5 gives
     * 2, 6 gives 0, 7 gives 1).
     */
    private int cardType;
    private String pinBlock;
    private String mac;
    private String macRandom;

    private String terminalType;

    private String snNumber;

    private String randomFactor;

    private String encryptionResult;

    private String appVersion;

    private String pan;

    private String batteryState;

    private boolean qrcodeShown;

    private String pbocResult;

    private boolean masterKeyUpdated;

    private boolean workingKeyUpdated;

    /**
     * Prepended to the device name reported by getDeviceInfo to build the KSN and TERMINALSN
     * values.
     */
    final String terminalSnPrefix="00003103";

    /**
     * Rebuilt by setCardInfo on each successful card read and handed to the listener as is.
     */
    private Map<String, String> cardInfo;

    private Map<String, String> deviceInfo;

    /**
     * Selects Bluetooth as the DeviceApi connection type. It must run before any other DeviceApi
     * call, so the constructor calls it.
     */
    private void initDevice() {
        DeviceApi.init(context, PosConstants.ConnectionType.BLUETOOTH, 41);
    }

    /**
     * Passed to onDeviceListRefresh when the scan timeout in startScan elapses.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * 开始扫描设备 时间为毫秒
     */
    public void startScan(String[] filters, long timeout) {

        Log.d(TAG, "startScan");

        // A fresh Handler binds to the calling thread's Looper, not the shared one, so startScan
        // must be called from a thread with a Looper. After timeout milliseconds it stops the scan
        // and calls the listener directly, without a null check, so the listener must be set by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceApi.stopScan();
                listener.onDeviceListRefresh(deviceList);
                Log.d(TAG, "onDeviceListRefresh");
            }
        }, timeout);
    }

    /**
     * 停止扫描设备
     */
    public void stopScan() {
        Log.d(TAG, "stopScan");
        DeviceApi.stopScan();
    }

    /**
     * 连接设备
     *
     * @param devAddress 设备地址
     */
    public void connectDevice(final String devAddress, long timeout) {

        // Connecting blocks, so it runs on a new thread and reports back through the Handler. Any
        // existing connection is dropped first, so only the newest address stays connected.
        Log.d(TAG, "connectDevice devAddress:" + devAddress + "timeout:" + timeout);

        new Thread(new Runnable() {
            public void run() {
               if (DeviceApi.isConnected()) {
                   DeviceApi.disconnect();
               }
                // The result's ok flag alone decides between the connected and connect-failed
                // callbacks.
                if (DeviceApi.connect(devAddress).ok) {
                    Log.d(TAG, "onDeviceConnected 1");
                    handler.post(connectedNotifier);
                } else {
                    handler.post(connectFailedNotifier);
                }
            }

        }).start();
    }

    /**
     * 断开当前的设备
     */
    public void disconnectDevice() {
        // The disconnected callback is posted whatever disconnect does, even if nothing was
        // connected.
        Log.d(TAG, "disconnectDevice");
        DeviceApi.disconnect();
        handler.post(disconnectedNotifier);
    }

    public boolean isConnected() {
        Log.d(TAG, "isConnected");
        return DeviceApi.isConnected();
    }

    public void setListener(PosManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Lets a caller supply the card number for getPinBlock or getEncryptionData without a card
     * read. The next startSwiper clears it.
     */
    public final void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * 开始读卡
     */
    public synchronized void startSwiper(int transType, String amt, int time, String traceNo) {

        // Runs on the caller's thread and blocks in DeviceApi.readCard until the device answers.
        // If called on the Handler's own thread, every posted callback, including the waiting and
        // detected-card ones, is delivered only after the read returns. Being synchronized, it
        // also holds the instance lock during the read, so worker threads that reach
        // checkBatteryLow wait until it finishes.
        if (!isConnected()) {

            errorCode = 111;
            handler.post(errorNotifier);
            return;
        }

        // checkBatteryLow has already posted error 100, so the method only returns.
        if (checkBatteryLow()) {

            return;
        }


        DeviceApi.backToHome();
        Log.d(TAG, "startSwiper transType:" + transType);
        Log.d(TAG, "startSwiper amt:" + amt);
        Log.d(TAG, "startSwiper time:" + time);
        Log.d(TAG, "startSwiper tranLogNo:" + traceNo);

        // Cleared before the read so a failed or cancelled read cannot leave an earlier card's
        // number for getPinBlock or getEncryptionData.
        pan = "";
        handler.post(waitingSwipeNotifier);

        ReadCardParam params = new ReadCardParam();
        params.printReceipt = true;
        // Long.parseLong runs outside the try block, so a null or non-numeric amount throws
        // NumberFormatException to the caller after the waiting callback has already been posted.
        // For example, "1200" becomes 1200.
        params.amount = Long.parseLong(amt);
        params.cardType = 0x00;
        params.pinAlgo = 6;
        // Narrowed to a byte, so values above 127 wrap; for example, 200 becomes -56.
        params.timeout = (byte) time;


        // 0, 1 and 2 select sale, balance and void-sale. Type 3 and any other value leave function
        // at the ReadCardParam default and only blank the display name.
        switch (transType) {
            case 0:

                params.function = PosConstants.TransactionType.FUNC_SALE;
                break;
            case 1:

                params.function = PosConstants.TransactionType.FUNC_BALANCE;
                break;
            case 2:

                params.function = PosConstants.TransactionType.FUNC_VOID_SALE;
                break;
            case 3:

                params.displayName = "";
                break;
            default:

                params.displayName = "";
                break;
        }


        // Called by the device layer during the read. Statuses 5, 6 and 7 become card types 2, 0
        // and 1 and raise onDetectedCard; other statuses and the count callback are ignored.
        params.callback = new ReadCardParam.Callback() {
            @Override
            public void onStatus(byte status) {

                // 设备上报的检卡状态转换为卡类型
                switch (status) {
                    case 5:
                        cardType = Integer.parseInt("2");
                        handler.post(detectedCardNotifier);
                        break;
                    case 6:
                        cardType = Integer.parseInt("0");
                        handler.post(detectedCardNotifier);
                        break;
                    case 7:
                        cardType = Integer.parseInt("1");
                        handler.post(detectedCardNotifier);
                        break;
                }
            }

            @Override
            public void onCount(int i) {
            }
        };


        // The trace number travels to the device in the operatorPassword field.
        params.operatorPassword = traceNo;

        try {
            CardReadResult cardResult = DeviceApi.readCard(params);
            Log.d(TAG, "ReadCard result:" + cardResult.header);
            // Only a NOERROR header carries a cardType. Other headers map to timeout, a disconnect
            // error (111), cancel, or a read error (102).
            if (cardResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
                Log.d(TAG, "StartEmv cardType:" + cardResult.cardType);

                // Result types 1, 2 and 3 map to the string codes "2", "0" and "1", matching the
                // onStatus mapping; for example, result type 2 reports "0" in CARDTYPE. Type 4
                // asks for an IC insert, 5 is a timeout, 6 is error 102, 0 is a cancel, and
                // anything else is 999.
                switch (cardResult.cardType) {
                    case 1:
                    case 2:
                    case 3:
                        // This local shadows the cardType field, so a completed read updates only
                        // the map and leaves the field as onStatus last set it.
                        String cardType = "";

                        if (cardResult.cardType == 1) {
                            cardType = "2";
                        } else if (cardResult.cardType == 2) {
                            cardType = "0";
                        } else {
                            cardType = "1";
                        }
                        // Kept in the field so a later getPinBlock or getEncryptionData can use
                        // this card's number.
                        pan = cardResult.pan;
                        setCardInfo(cardType, pan, cardResult.expiry, cardResult.panSeq, cardResult.track2, cardResult.track3, cardResult.icData);
                        handler.post(cardInfoNotifier);
                        break;
                    case 4:
                        handler.post(insertIcNotifier);
                        break;
                    case 5:
                        Log.d(TAG, "startSwiper timeOUt");
                        handler.post(timeoutNotifier);
                        break;
                    case 6:
                        errorCode = 102;
                        handler.post(errorNotifier);
                        break;
                    case 0:
                        Log.d(TAG, "startSwiper onPressCancelKey");
                        handler.post(cancelNotifier);
                        break;
                    default:
                        errorCode = 999;
                        handler.post(errorNotifier);
                        break;
                }
            } else if (cardResult.header == PosConstants.ErrorCode.TIMEOUT) {
                Log.d(TAG, "ReadCard timeOUt 2");
                handler.post(timeoutNotifier);
            } else if (cardResult.header == PosConstants.ErrorCode.CONNDISCONNECT) {
                errorCode = 111;
                handler.post(errorNotifier);
            } else if (cardResult.header == PosConstants.ErrorCode.CANCEL) {
                handler.post(cancelNotifier);
            } else {
                Log.d(TAG, "Constants.ERROR_READ_ERROR");
                errorCode = 102;
                handler.post(errorNotifier);
            }
        } catch (ArrayIndexOutOfBoundsException arrE) {
            arrE.printStackTrace();
            errorCode = 102;
            handler.post(errorNotifier);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 102;
            handler.post(errorNotifier);
        }
    }


    /**
     * Builds a new map on each call, so a map already given to the listener is never changed
     * afterward. Any argument may be null and is stored as given.
     */
    private void setCardInfo(String cardType, String pan, String expir, String cardSeq, String track2, String track3, String icData) {
        cardInfo = new HashMap<>();
        cardInfo.put("CARDTYPE", cardType);
        cardInfo.put("CARDNUMBER", pan);
        cardInfo.put("EXPIRED", expir);
        cardInfo.put("CRDSQN", cardSeq);
        cardInfo.put("TRACK2", track2);
        cardInfo.put("TRACK3", track3);
        cardInfo.put("ICDATA", icData);
    }

    /**
     * 停止读卡
     */
    public void cancelSwiper() {

        // Not synchronized, so it can run from another thread while startSwiper holds the lock and
        // waits in readCard. It posts nothing itself, and no battery check is done.
        if (!isConnected()) {

            errorCode = 111;
            handler.post(errorNotifier);
            return;
        }

        Log.d(TAG, "cancelSwiper");
        DeviceApi.cancelReadCard();
    }

    /**
     * Blocks the caller's thread during PIN entry, with the same Handler-thread and lock caveats
     * as startSwiper. A cardno of 0 returns an empty PIN block without touching the device.
     * Otherwise pan must come from a prior startSwiper or setPan, or error 106 is raised.
     */
    public synchronized void getPinBlock(int cardno, int time) {

        if (!isConnected()) {

            errorCode = 111;
            handler.post(errorNotifier);
            return;
        }

        if (!checkBatteryLow()) {

            Log.d(TAG, "getPinBlock type:" + cardno);

            if (cardno == 0) {
                pinBlock = "";
                handler.post(encryptPinNotifier);
                return;
            }
            if (pan == null || pan.isEmpty()) {
                errorCode = 106;
                handler.post(errorNotifier);
                return;
            }

            // Uses algorithm 6, the same value startSwiper sets as pinAlgo, together with the
            // timeout narrowed to a byte and the stored card number.
            ApduInfo info = DeviceApi.inputPin((byte) 0x06, (byte) time, pan);
            Log.d(TAG, "InputPin result:" + info.header);
            // With a NOERROR header, value carries the outcome. OK yields the PIN block as hex
            // from header2, or an empty string when length is 0. CANCEL and TIMEOUT raise the
            // matching callbacks.
            if (info.header == PosConstants.ErrorCode.NOERROR) {

                if (info.value.equals(PosConstants.WaitResult.OK)) {

                    Log.d(TAG, "getPinBlock ok");

                    if (info.length == 0) {
                        pinBlock = "";
                    } else {
                        pinBlock = ByteUtil.toHexString(info.header2);
                    }

                    handler.post(encryptPinNotifier);

                } else if (info.value.equals(PosConstants.WaitResult.CANCEL)) {

                    handler.post(cancelNotifier);
                } else if (info.value.equals(PosConstants.WaitResult.TIMEOUT)) {
                    Log.d(TAG, "Inputpin timeOUt 1");
                    handler.post(timeoutNotifier);
                }
            } else if (info.header == PosConstants.ErrorCode.TIMEOUT) {
                Log.d(TAG, "Inputpin timeOUt 2");
                handler.post(timeoutNotifier);
            } else if (info.header == PosConstants.ErrorCode.CONNDISCONNECT) {
                errorCode = 111;
                handler.post(errorNotifier);
            } else if (info.header == PosConstants.ErrorCode.CANCEL) {
                handler.post(cancelNotifier);
            } else {

                errorCode = 999;
                handler.post(errorNotifier);
            }
        }
    }

    /**
     * The lock covers only starting the thread; the MAC work runs afterward on the worker, so two
     * calls can overlap on the device. The input must be a hex string and is converted using its
     * character length.
     */
    public synchronized void calcMac(String string) {

        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                if (checkBatteryLow()) {

                    return;
                }

                Log.d(TAG, "calcMac data:" + string);
                Log.d(TAG, "calcMac data len:" + string.length());

                byte[] data = ByteUtil.hexStringToBytes(string, string.length(), 0);

                MacResult result = DeviceApi.calcMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, data, data.length);
                if (result.header.equals(PosConstants.ErrorCode.NOERROR)) {

                    // The two outputs use different encodings: the MAC bytes are decoded as text
                    // with the platform default charset, while the suffix is rendered as hex. Both
                    // go to onPinMac.
                    mac = new String(result.mac);
                    macRandom = ByteUtil.toHexString(result.macSuffix);
                    Log.d(TAG, "calcMac mac:" + ByteUtil.bytesToGbkString(result.mac));
                    Log.d(TAG, "calcMac mMacRandom:" + ByteUtil.bytesToGbkString(result.macSuffix));
                    Log.d(TAG, "calcMac mac1:" + ByteUtil.toHexString(result.mac));
                    Log.d(TAG, "calcMac mMacRandom1:" + ByteUtil.toHexString(result.macSuffix));

                    handler.post(pinMacNotifier);
                } else {

                    errorCode = 999;
                    handler.post(errorNotifier);
                }
            }
        }).start();


    }

    /**
     * 显示二维码
     */
    public synchronized void showQrCode(String bill, int length) {

        // Encodes the bill into a QR matrix on the phone, then sends its width, the caller's
        // length and the data to the device.
        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                if (checkBatteryLow()) {

                    return;
                }

                Log.d(TAG, "getShowQRCode:" + bill);

                QrCodec.QrResult qr = QrCodec.encode(bill);

                // A positive width marks a successful encode. The same callback fires either way,
                // with qrcodeShown telling the listener which case occurred.
                if (qr.width > 0) {
                    DeviceApi.showQrCode(qr.width, length, qr.data);
                    qrcodeShown = true;
                    handler.post(qrcodeNotifier);
                } else {
                    qrcodeShown = false;
                    handler.post(qrcodeNotifier);
                }


            }
        }).start();


    }

    /**
     * 主密钥下载
     */
    public synchronized void updateMainKey(final int keyIndex, final String key) {
        // keyIndex chooses only how the hex key string is sliced. Every case loads into KEK slot
        // INDEX0 with SwipeCount DOUBLE. Invalid index, empty key or wrong length raises error
        // 107.
        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                if (checkBatteryLow()) {

                    return;
                }

                if (keyIndex < 0 || keyIndex > 2) {
                    errorCode = 107;
                    handler.post(errorNotifier);
                    return;
                }

                if (key == null || key.isEmpty()) {
                    errorCode = 107;
                    handler.post(errorNotifier);
                    return;
                }

                byte kekD1[] = null;
                byte kekD2[] = null;
                byte kvc[] = null;

                // For index 0 the key must be exactly 24 characters. Characters 0 to 15 feed both
                // halves and characters 16 to 23 form the check value.
                if (keyIndex == 0) {
                    if (key.length() != 24) {
                        errorCode = 107;
                        handler.post(errorNotifier);
                        return;
                    }
                    kekD1 = ByteUtil.hexSubstringToBytes(key, 0, 16, 0);
                    kekD2 = ByteUtil.hexSubstringToBytes(key, 0, 16, 0);
                    kvc = ByteUtil.hexSubstringToBytes(key, 16, 8, 0);
                } else if (keyIndex == 1) {
                    if (key.length() != 40) {
                        errorCode = 107;
                        handler.post(errorNotifier);
                        return;
                    }
                    kekD1 = ByteUtil.hexSubstringToBytes(key, 0, 16, 0);
                    kekD2 = ByteUtil.hexSubstringToBytes(key, 16, 16, 0);
                    kvc = ByteUtil.hexSubstringToBytes(key, 32, 8, 0);
                } else {
                    if (key.length() < 40) {
                        errorCode = 107;
                        handler.post(errorNotifier);
                        return;
                    }
                    kekD1 = ByteUtil.hexSubstringToBytes(key, 0, 16, 0);
                    kekD2 = ByteUtil.hexSubstringToBytes(key, 16, 16, 0);
                    kvc = ByteUtil.hexSubstringToBytes(key, 32, 8, 0);
                }

                Log.d(TAG, "updateMainKey type:" + keyIndex);
                ByteUtil.logHexSpaced(TAG, "updateMainKey kvc", kvc, kvc.length);

                MainKeyResult masterKeyUpdateResult = DeviceApi.loadMainKey(PosConstants.KeyKind.KEK,
                        PosConstants.KeyIndex.INDEX0,
                        PosConstants.SwipeCount.DOUBLE, kekD1, kekD2, kvc);
                // Failure is reported only through this flag in onUpdateMasterKey; no error code
                // is set.
                masterKeyUpdated = masterKeyUpdateResult.success;
                handler.post(masterKeyNotifier);
            }
        }).start();
    }

    /**
     * 工作密钥下载
     */
    public synchronized void updateWorkingKey(final String mackey, final String desKey, final String pinKey) {

        // Builds one hex string from the PIN key followed by the MAC key twice and loads it into
        // slot INDEX0 in DOUBLEMAG mode. Both keys must be non-null and of equal length, or error
        // 107 is raised.
        new Thread(new Runnable() {


            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                if (checkBatteryLow()) {

                    return;
                }


                PosConstants.KeyIndex index = PosConstants.KeyIndex.INDEX0;
                PosConstants.SwipeMode mode = PosConstants.SwipeMode.DOUBLEMAG;


                String pinStr=null;

                if (pinKey == null || mackey == null) {
                    errorCode = 107;
                    handler.post(errorNotifier);
                    return;
                }

                if(mackey.length()!=pinKey.length()){

                    errorCode = 107;
                    handler.post(errorNotifier);
                    return;
                }

                // A 24-character key is read as 16 key characters K followed by an 8-character
                // check value C. It is widened to 40 characters by repeating the key part, giving
                // K+K+C. Three such blocks make 120 hex characters. Keys of other lengths are
                // simply concatenated as given.
                if (pinKey.length()== 24) {
                    pinStr = pinKey.substring(0, pinKey.length() - 8) + pinKey + mackey.substring(0, mackey.length() - 8) + mackey + mackey.substring(0, mackey.length() - 8) + mackey;

                } else {
                    pinStr = pinKey + mackey + mackey;

                }

                byte[] keyArrays = ByteUtil.hexToBytes(pinStr);

                WorkKeyResult workingKeyResult = DeviceApi.loadWorkKey(index, mode, keyArrays, keyArrays.length);
                // As with the master key, failure reaches the listener only as a false flag.
                workingKeyUpdated = workingKeyResult.success;
                handler.post(workingKeyNotifier);
            }
        }).start();
    }

    /**
     * 返回电池的状态
     */
    public synchronized void getBatteryState() {

        // Skips the low-battery check, since it is the battery query itself. The flag is turned
        // into text by BatteryLevel.toText and sent with onBatteryElectricity.
        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                CardInfo2 cinfo = DeviceApi.getDeviceInfo();
                Log.d(TAG, "getBatteryState:" + BatteryLevel.toText(cinfo.flag));
                batteryState = BatteryLevel.toText(cinfo.flag);
                handler.post(batteryNotifier);
            }
        }).start();
    }


    /**
     * Needs a card number from startSwiper or setPan, or error 108 is raised. It reads device info
     * and reader info for that number, then delivers all five values in one callback.
     */
    public synchronized void getEncryptionData() {

        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                if (checkBatteryLow()) {

                    return;
                }

                if (pan == null || pan.isEmpty()) {
                    errorCode = 108;
                    handler.post(errorNotifier);
                    return;
                }

                CardInfo2 cinfo = DeviceApi.getDeviceInfo();
                ReaderInfo readerInfo = DeviceApi.getReaderInfo(pan);

                // The terminal type is always "03". The version comes from the device info's pan
                // field, the same field getDeviceInfo uses for its version entries.
                terminalType = "03";

                snNumber = readerInfo.tusnValue;

                randomFactor = readerInfo.randomValue;

                encryptionResult = readerInfo.sndataValue;

                appVersion = cinfo.pan;

                Log.d(TAG, "getEncryptionData terminalType:" + terminalType);
                Log.d(TAG, "getEncryptionData SnNumber:" + snNumber);
                Log.d(TAG, "getEncryptionData randomFactor:" + randomFactor);
                Log.d(TAG, "getEncryptionData result:" + encryptionResult);
                Log.d(TAG, "getEncryptionData appVersion:" + appVersion);

                handler.post(encryptionDataNotifier);
            }
        }).start();
    }

    /**
     * The map is replaced before the query, so a failed call leaves a fresh, empty map behind
     * without posting it. A flag at or below 0x01 raises error 100, the same threshold
     * checkBatteryLow uses.
     */
    public synchronized void getDeviceInfo() {

        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {

                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                deviceInfo = new HashMap<>();
                CardInfo2 cinfo = DeviceApi.getDeviceInfo();
                if (cinfo.header == PosConstants.ErrorCode.NOERROR) {
                    Log.d(TAG, "getBatteryState:" + BatteryLevel.toText(cinfo.flag));
                    if (cinfo.flag <= 0x01) {
                        errorCode = 100;
                        handler.post(errorNotifier);
                        return;
                    }

                    // KSN and TERMINALSN carry the same value, the fixed prefix plus the serial
                    // number. The three version keys all take cinfo.pan.
                    deviceInfo.put("KSN", terminalSnPrefix+cinfo.name);

                    deviceInfo.put("APPVERSION", cinfo.pan);

                    deviceInfo.put("FWVERSION", cinfo.pan);

                    deviceInfo.put("TERMINALSN", terminalSnPrefix+cinfo.name);

                    deviceInfo.put("HARDWAREVERSION", cinfo.pan);

                    // The key-load state becomes two flags: WORKKEYLOAD gives "01"/"01",
                    // MAINKEYLOAD gives "01"/"00", and every other state gives "00"/"00".
                    if (cinfo.type == PosConstants.KeyLoadType.WORKKEYLOAD) {
                        deviceInfo.put("ISTMK", "01");
                        deviceInfo.put("ISTWK", "01");
                    } else if (cinfo.type == PosConstants.KeyLoadType.MAINKEYLOAD) {
                        deviceInfo.put("ISTMK", "01");
                        deviceInfo.put("ISTWK", "00");
                    } else if (cinfo.type == PosConstants.KeyLoadType.DEFAULT) {
                        deviceInfo.put("ISTMK", "00");
                        deviceInfo.put("ISTWK", "00");
                    } else {
                        deviceInfo.put("ISTMK", "00");
                        deviceInfo.put("ISTWK", "00");
                    }

                    Log.d(TAG, "getDeviceInfo:" + ByteUtil.mapToString(deviceInfo));


                    handler.post(deviceInfoNotifier);
                } else if (cinfo.header == PosConstants.ErrorCode.CONNDISCONNECT) {
                    errorCode = 111;
                    handler.post(errorNotifier);
                } else {
                    errorCode = 999;
                    handler.post(errorNotifier);
                }
            }
        }).start();
    }

    /**
     * 退出mpos 到待机页面
     */
    public void backToMposHome() {

        // Runs on a worker thread. When the connection and battery checks pass, onBackMposHome
        // always receives true.
        new Thread(new Runnable() {
            public void run() {

                if (!isConnected()) {
                    errorCode = 111;
                    handler.post(errorNotifier);
                    return;
                }

                if (checkBatteryLow()) {
                    return;
                }

                DeviceApi.backToHome();
                handler.post(homeNotifier);
            }

        }).start();
    }

    /**
     * Returns true only when connected, the device info read succeeds, and the flag is at or below
     * 0x01. For example, 0x01 blocks the call and 0x02 lets it proceed. It posts error 100 itself,
     * so callers just return. When disconnected or on a failed read it returns false and lets the
     * caller continue. Being synchronized, it waits while startSwiper or getPinBlock holds the
     * lock.
     */
    private synchronized boolean checkBatteryLow() {
        if (isConnected()) {
            CardInfo2 cinfo = DeviceApi.getDeviceInfo();
            if (cinfo.header == PosConstants.ErrorCode.NOERROR) {

                Log.d(TAG, "getBatteryState:" + BatteryLevel.toText(cinfo.flag));
                if (cinfo.flag <= 0x01) {
                    errorCode = 100;
                    handler.post(errorNotifier);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each notifier reads its field when the Handler runs it, not when it was posted. Each one
     * skips silently when no listener is set.
     */
    private Runnable connectedNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onDeviceConnected>>>");
                listener.onDeviceConnected();
            }
        }
    };

    private Runnable connectFailedNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onDeviceConnectedFailed>>>");
                listener.onDeviceConnectedFailed();
            }
        }
    };

    private Runnable disconnectedNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onDeviceDisconnected>>>");
                listener.onDeviceDisconnected();
            }
        }
    };

    private Runnable cardInfoNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onReturnCardInfo>>>");
                listener.onReturnCardInfo(cardInfo);
            }
        }
    };

    private Runnable detectedCardNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onDetectedCard>>>");
                listener.onDetectedCard(cardType);
            }
        }
    };

    private Runnable deviceInfoNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onReturnDeviceInfo>>>");
                listener.onReturnDeviceInfo(deviceInfo);
            }
        }
    };

    private Runnable waitingSwipeNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onWaitingForCardSwipe>>>");
                listener.onWaitingForCardSwipe();
            }
        }
    };

    private Runnable timeoutNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onTimeout>>>");
                listener.onTimeout();
            }
        }
    };

    /**
     * Reports whatever errorCode holds at run time, so two errors posted close together can both
     * report the later code.
     */
    private Runnable errorNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onError>>>" + errorCode);
                listener.onError(errorCode);
            }
        }
    };

    private Runnable insertIcNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onNeedInsertICCard>>>");
                listener.onNeedInsertICCard();
            }
        }
    };

    private Runnable encryptPinNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onEncryptPin>>>");
                listener.onEncryptPin(pinBlock);
            }
        }
    };

    private Runnable pinMacNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onPinMac>>>");
                listener.onPinMac(mac, macRandom);
            }
        }
    };

    private Runnable cancelNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onPressCancelKey>>>");
                listener.onPressCancelKey();
            }
        }
    };

    private Runnable encryptionDataNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onEncryptionData>>>");
                listener.onEncryptionData(terminalType, snNumber, randomFactor, encryptionResult, appVersion);
            }
        }
    };

    private Runnable batteryNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onBatteryElectricity>>>");
                listener.onBatteryElectricity(batteryState);
            }
        }
    };

    private Runnable qrcodeNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onDevQrcode>>>");
                listener.onDevQrcode(qrcodeShown);
            }
        }
    };

    /**
     * Always reports true; the posting method does not check backToHome's result.
     */
    private Runnable homeNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onBackMposHome>>>");
                listener.onBackMposHome(true);
            }
        }
    };

    private Runnable pbocNotifier = new Runnable() {
        public void run() {

            if (listener != null) {

                Log.d(TAG, ">>>onPBOCSecondResult>>>");
                listener.onPBOCSecondResult(pbocResult);
            }
        }
    };

    /**
     * Carries the success flag from the last updateMainKey that reached loadMainKey.
     */
    private Runnable masterKeyNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onUpdateMasterKey>>>");
                listener.onUpdateMasterKey(masterKeyUpdated);
            }
        }
    };

    private Runnable workingKeyNotifier = new Runnable() {
        public void run() {

            if (listener != null) {
                Log.d(TAG, ">>>onUpdateWorkingKey>>>");
                listener.onUpdateWorkingKey(workingKeyUpdated);
            }
        }
    };
}
