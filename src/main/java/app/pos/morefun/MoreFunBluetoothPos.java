/*
 * Adapts a Bluetooth card reader to the YLBasePos interface. It searches with platform Bluetooth
 * discovery and forwards found devices to a DeviceSearchListener on the main thread, and it routes
 * device commands through a LongTaskRunner. Each command method submits its argument, if it has
 * one, together with a ResultListener; SdkAdapter holds the matching device work under the same
 * method name. That work talks to DeviceApi and turns its result codes into a value or null, and
 * the ResultListener maps the value to the caller's success or error callback. Method a must run
 * first, because it initialises DeviceApi and creates the runner, handler, context and receiver
 * that the other methods use.
 */
package app.pos.morefun;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.elink.sdk.YLBasePos;
import com.elink.sdk.callback.AddAidListener;
import com.elink.sdk.callback.AddPubKeyListener;
import com.elink.sdk.callback.CalcMacListener;
import com.elink.sdk.callback.CancelCMDListener;
import com.elink.sdk.callback.ClearAidsListener;
import com.elink.sdk.callback.ClearPubKeysListener;
import com.elink.sdk.callback.DeviceSearchListener;
import com.elink.sdk.callback.DownloadCallback;
import com.elink.sdk.callback.EnterFirmwareUpdateModeListener;
import com.elink.sdk.callback.GetBatchSerialSnListener;
import com.elink.sdk.callback.GetDateTimeListener;
import com.elink.sdk.callback.GetDeviceElectricityListener;
import com.elink.sdk.callback.GetDeviceInfoListener;
import com.elink.sdk.callback.InputPinListener;
import com.elink.sdk.callback.LoadMainKeyListener;
import com.elink.sdk.callback.LoadWorkKeyListener;
import com.elink.sdk.callback.OpenDeviceListener;
import com.elink.sdk.callback.QueryMKeyListener;
import com.elink.sdk.callback.SetBatchSerialSnListener;
import com.elink.sdk.callback.StopPBOCListener;
import com.elink.sdk.callback.WaitingCardListener;
import com.elink.sdk.entity.YLBackCardData;
import com.elink.sdk.entity.YLBatchSerialSn;
import com.elink.sdk.entity.YLDeviceBaseInfo;
import com.elink.sdk.entity.YLDeviceInfo;
import com.elink.sdk.entity.YLEMVProgress;
import com.elink.sdk.entity.YLInputPin;
import com.elink.sdk.entity.YLKeyData;
import com.elink.sdk.entity.YLMasterKey;
import com.elink.sdk.entity.YLSwipCardInfo;
import com.elink.sdk.entity.YLTrackDataInfo;
import com.elink.sdk.enums.YLCardType;
import com.elink.sdk.enums.YLChannel;
import com.elink.sdk.enums.YLLogState;

import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;

import app.card.ReadCardParam;

import app.card.result.ApduInfo;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.MainKeyResult;
import app.card.result.MacResult;
import app.card.result.NameItem;
import app.card.result.WorkKeyResult;

import app.codec3.ByteUtil;

import mpos.DeviceParamHelper;

import config3.DeviceParam;

import longtask.LongTaskRunner;
import longtask.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreFunBluetoothPos implements YLBasePos {
    public String tag = "MoreFunPos";

    /**
     * Set by a on its first call and returned by later calls. Several result callbacks below reset
     * it to null, and the next call to a then initialises everything again.
     */
    public static MoreFunBluetoothPos instance;
    /**
     * Bound to the main looper; discovered devices and the search timeout are both delivered
     * through it.
     */
    public Handler handler;
    public LongTaskRunner sdk;
    /**
     * Non-null only while a search is running. While it is null, ScanReceiver neither forwards
     * found devices nor restarts discovery on adapter power-up.
     */
    public DeviceSearchListener searchListener;
    public Context context;
    /**
     * Static, so a receiver left over from an earlier registration can still be found and
     * unregistered before a new one replaces it.
     */
    private static ScanReceiver scanReceiver;
    /**
     * Holds the timeout of the current search, so that a new search can remove it before
     * scheduling its own.
     */
    private Runnable searchTimeout;

    public String getSdkVersion() {
        return DeviceApi.getVersion();
    }

    public boolean isReady() {
        return DeviceApi.isReady();
    }

    /**
     * Initialises only while no instance exists. Otherwise it returns the existing instance
     * untouched, and the context passed to later calls is ignored.
     */
    public YLBasePos a(Context context) {
        if (instance == null) {
            DeviceApi.init(context, PosConstants.ConnectionType.BLUETOOTH);
            sdk = new LongTaskRunner(new SdkAdapter(), context);
            this.context = context.getApplicationContext();
            instance = this;
            handler = new Handler(context.getMainLooper());
            // registerScanReceiver reads this.context, so the assignment above must come before
            // this call.
            registerScanReceiver();
        }
        return instance;
    }

    /**
     * Swaps any earlier scan receiver for a new one that listens for found-device, ACL-disconnect
     * and adapter-state broadcasts. Failures are only printed.
     */
    public void registerScanReceiver() {
        try {
            if (scanReceiver != null) {
                try {
                    context.getApplicationContext().unregisterReceiver(scanReceiver);
                } catch (IllegalArgumentException e) {
                    // registered on an earlier application context, not on this one
                }
                // Clearing the field after the unregister attempt means a stale receiver is
                // dropped even when the unregister throws because that receiver belonged to
                // another context.
                scanReceiver = null;
            }
            ScanReceiver receiver = new ScanReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.getApplicationContext().registerReceiver(receiver, intentFilter);
            // Assigned only after registerReceiver returns, so scanReceiver never refers to a
            // receiver whose registration failed.
            scanReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice devicescan = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (devicescan != null) {
                        Log.v(tag, "Name : " + devicescan.getName() + " Address: " + devicescan.getAddress());
                        // Devices found while no search is active are only logged.
                        if (searchListener != null) {
                            final YLDeviceBaseInfo info = new YLDeviceBaseInfo();
                            info.setDeviceChannel(YLChannel.BLUETOOTH);
                            info.setDeviceName(devicescan.getName());
                            info.setDeviceIndentifier(devicescan.getAddress());

                            // Posting moves discoverOneDevice onto the main thread. searchListener
                            // is read again inside the Runnable because stopSearchDevice may clear
                            // it between the post and the run.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceSearchListener listener = searchListener;
                                    if (listener != null) {
                                        listener.discoverOneDevice(info);
                                    }
                                }
                            });

                        }
                    }

                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // When the adapter reports STATE_ON during a search, discovery starts here.
                    // This covers the case where g enabled Bluetooth and its own startDiscovery
                    // failed because the adapter was still off.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                            && searchListener != null) {
                        BluetoothAdapter.getDefaultAdapter().startDiscovery();
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    // disconnection events are ignored
                }
            } catch (Exception e) {
                // Any exception is caught and logged so that it cannot escape onReceive.
                Log.e(tag, "onReceive failed", e);
            }
        }
    }

    public void stopSearchDevice() {

        Log.w(tag, "stopSearchDevice: ");

        // Clearing the listener first stops forwarding. Any pending timeout stays queued; when it
        // runs it finds searchListener null, so discoverComplete is not called.
        searchListener = null;
        BluetoothAdapter instance = BluetoothAdapter.getDefaultAdapter();
        instance.cancelDiscovery();
    }

    /**
     * Starts a search that ends after timeout milliseconds, the unit postDelayed uses. For
     * example, g(listener, 10000) stops discovery after 10 s and calls listener.discoverComplete
     * once, unless stopSearchDevice or another g call comes first.
     */
    public void g(final DeviceSearchListener listener, long timeout) {

        Log.w(tag, "startSearchDevice: " + Long.toString(timeout));
        searchListener = listener;
        BluetoothAdapter instance = BluetoothAdapter.getDefaultAdapter();
        if (!instance.isEnabled()) {
            // enable returns before the adapter is on. ScanReceiver's STATE_ON branch restarts
            // discovery once it is.
            instance.enable();
        }

        DeviceApi.resetConnection();

        // Cancelling before starting restarts a discovery that is already running, instead of
        // letting it finish on its old schedule.
        instance.cancelDiscovery();
        instance.startDiscovery();

        // Only one timeout is pending at a time. Removing the previous one stops an earlier
        // search's timer from ending this search early.
        if (searchTimeout != null) {
            handler.removeCallbacks(searchTimeout);
        }
        searchTimeout = new Runnable() {
            @Override
            public void run() {
                // The listener is read before stopSearchDevice clears the field, so
                // discoverComplete still reaches the listener of the search that timed out.
                DeviceSearchListener listener1 = searchListener;
                stopSearchDevice();
                if (listener1 != null)
                    listener1.discoverComplete();
            }
        };
        handler.postDelayed(searchTimeout, timeout);

    }

    /**
     * Connects to the reader whose Bluetooth address is in info. SdkAdapter.p returns the connect
     * outcome as a Boolean, which is unboxed here into openDeviceSucc or onError(-1).
     */
    public void p(final YLDeviceBaseInfo info, final OpenDeviceListener listener) {
        Log.w(tag, "openDevice: " + info.getDeviceIndentifier());
        sdk.submit(info, new ResultListener() {
            @Override
            public void onResult(Object result) {
                boolean flg = (boolean) result;
                if (flg) {
                    listener.openDeviceSucc();
                } else {
                    listener.onError(-1, "Connection failed");
                }
            }
        });
    }

    public void c() {
        Log.w(tag, "closeDevice ");
        // No argument is submitted and the result is discarded, so a close never reaches any
        // caller callback.
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {

            }
        });
    }

    public void x(String s, DownloadCallback downloadCallback) {

    }

    /**
     * Reads device information. A null from SdkAdapter.l, meaning DeviceApi returned an error
     * code, becomes onError(1).
     */
    public void l(final GetDeviceInfoListener listener) {
        Log.w(tag, "getDateTime ");
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                YLDeviceInfo info = (YLDeviceInfo) result;
                if (info != null) {
                    listener.onGetDeviceInfoSucc(info);
                } else {
                    listener.onError(1, "Reading information failed");
                }
            }
        });
    }

    public void j(final GetDateTimeListener listener) {
        Log.w(tag, "getDateTime ");
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                // The string reaches onGetDateTimeSucc as it is, including null when the reader's
                // clock could not be read.
                String time = (String) result;
                listener.onGetDateTimeSucc(time);
            }
        });
    }

    /**
     * Waits for a card. Every failure arrives here as null and is reported as onError(1): an error
     * code, a read that completes without success, or no card data.
     */
    public void s(final YLSwipCardInfo info, final WaitingCardListener listener) {
        sdk.submit(info, new ResultListener() {
            @Override
            public void onResult(Object result) {
                YLBackCardData backdata = (YLBackCardData) result;
                if (backdata != null) {
                    listener.onWaitingCardSucc(backdata);
                } else {
                    listener.onError(1, "Card reading failed");
                }
            }
        });
    }

    /**
     * The listener gets no callback; the result is dropped and the shared instance is cleared. The
     * same shape repeats in the methods below that set instance to null.
     */
    public void n(final StopPBOCListener listener) {
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    public void i(final GetBatchSerialSnListener listener) {
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    /**
     * Loads the master key from the string s. SdkAdapter.y decides the outcome, and a false result
     * becomes onError(-1).
     */
    public void y(String s, final LoadMainKeyListener listener) {

        sdk.submit(s, new ResultListener() {
            @Override
            public void onResult(Object result) {
                boolean res = (boolean) result;
                if (res) {
                    listener.onLoadMasterKeySucc();
                } else {
                    listener.onError(-1, "loadMainKey error");
                }
            }
        });
    }

    /**
     * Loads the PIN, MAC and track work keys in one command; a false result becomes onError(-1).
     */
    public void r(final YLKeyData keyData, final LoadWorkKeyListener listener) {
        sdk.submit(keyData, new ResultListener() {
            @Override
            public void onResult(Object result) {
                boolean res = (boolean) result;
                if (res) {
                    listener.onLoadWorkKeySucc();
                } else {
                    listener.onError(-1, "loadWorkKeyMacKey error");
                }
            }
        });
    }

    public void t(YLLogState status) {
        // Logging is on only for OPEN_COM_TRADE_LOG; every other state turns it off.
        DeviceApi.setLogEnabled(status == YLLogState.OPEN_COM_TRADE_LOG);
    }

    public void k(final GetDeviceElectricityListener listener) {
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    public void m(QueryMKeyListener listener) {
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    public void e(ClearAidsListener clearAidsListener) {
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    public void u(String s, final AddAidListener listener) {
        sdk.submit(s, new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    public void f(ClearPubKeysListener clearPubKeysListener) {
        sdk.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    public void v(String s, final AddPubKeyListener listener) {
        sdk.submit(s, new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });
    }

    /**
     * Computes a MAC over the bytes of s; a null result, meaning DeviceApi returned an error code,
     * becomes onError(1).
     */
    public void w(String s, final CalcMacListener listener) {
        sdk.submit(s, new ResultListener() {
            @Override
            public void onResult(Object result) {
                byte[] macdata = (byte[]) result;
                if (macdata != null) {
                    listener.onCalcMacSucc(macdata);
                } else {
                    listener.onError(1, "Failed to calculate MAC");
                }
            }
        });
    }

    public void d(CancelCMDListener listener) {
        // Calls DeviceApi directly on the caller's thread instead of submitting to the runner, and
        // never calls the listener.
        DeviceApi.cancelCommand();
        DeviceApi.resetState();
    }

    public void h(EnterFirmwareUpdateModeListener listener) {
    }

    public void o(YLBatchSerialSn info, SetBatchSerialSnListener listener) {
        sdk.submit(info, new ResultListener() {
            @Override
            public void onResult(Object result) {
                instance = null;
            }
        });

    }

    /**
     * Asks the reader for PIN entry. The returned byte array goes to onInputPinSucc, and null
     * becomes onError(1).
     */
    public void q(YLInputPin info, final InputPinListener listener) {
        sdk.submit(info, new ResultListener() {
            @Override
            public void onResult(Object result) {
                byte[] pinData = (byte[]) result;
                if (pinData != null) {
                    listener.onInputPinSucc(pinData);
                } else {
                    listener.onError(1, "PIN entry failed");
                }
            }
        });
    }

    /**
     * The work behind each YLBasePos call. LongTaskRunner finds the method by the name of the call
     * that submits it, so each one carries the name of its YLBasePos call.
     */
    public class SdkAdapter {
        /**
         * Used only by i, to read the batch and flow numbers.
         */
        public DeviceParamHelper sdk;

        public SdkAdapter() {
            sdk = new DeviceParamHelper();
        }

        public Boolean c() {
            DeviceApi.resetConnection();
            return false;
        }

        public Boolean p(YLDeviceBaseInfo info) {
            // Only the ok flag of the connect result is kept and boxed as the Boolean that p's
            // listener unboxes.
            return DeviceApi.connect(info.getDeviceIndentifier()).ok;

        }

        public Boolean o(YLBatchSerialSn info) {
            return false;
        }

        /**
         * Maps CardInfo2 fields onto device information: pan becomes the software version, name
         * the hardware serial and holder the customer serial. Model and type are fixed strings.
         * Any error code yields null.
         */
        public YLDeviceInfo l() {
            CardInfo2 ret = DeviceApi.readDeviceInfo();
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                YLDeviceInfo deviceInfo = new YLDeviceInfo();
                deviceInfo.setDeviceModel("MF60");
                deviceInfo.setUserSoftVer(ret.pan);
                deviceInfo.setHardwareSN(ret.name);
                deviceInfo.setCustormerSN(ret.holder);
                deviceInfo.setDeviceType("MF60");
                return deviceInfo;
            }
            return null;
        }

        public void enterFirmwareUpdateMode(EnterFirmwareUpdateModeListener listener) {

        }

        public void download(String platformPacket, DownloadCallback downloadCallback) {

        }

        /**
         * Batch and serial numbers come from the parameter helper, and the customer serial comes
         * from device info. Null is returned when the device-info read fails, even if the
         * parameters were read.
         */
        public YLBatchSerialSn i() {

            YLBatchSerialSn serialSn = new YLBatchSerialSn();
            ArrayList<DeviceParam> id = new ArrayList<DeviceParam>();
            // The cast requires getParameters to return a HashMap keyed by DeviceParam; a missing
            // key leaves that field null.
            HashMap<DeviceParam, String> map = (HashMap<DeviceParam, String>) sdk.getParameters(id);
            serialSn.setBatchNo(map.get(DeviceParam.DeviceParamBatchNo));
            serialSn.setSerialNo(map.get(DeviceParam.DeviceParamFlowNo));

            CardInfo2 ret = DeviceApi.readDeviceInfo();
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                serialSn.setCustormerSN(ret.holder);
                return serialSn;
            }
            return null;
        }


        public YLMasterKey readMasterKeyInfo() {

            return null;
        }

        /**
         * The reader's date and time (yyyyMMddHHmmss), or null when it cannot be read.
         */
        public String j() {
            NameItem ret = DeviceApi.getDateTime();
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                return ret.text;
            }
            return null;
        }

        public String readVersion() {

            NameItem ret = DeviceApi.readVersion();
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                return ret.text;
            }
            return null;
        }

        public void stopPboc(StopPBOCListener listener) {
        }

        public void clearAids(ClearAidsListener listener) {
        }

        public void clearPubKeys(ClearPubKeysListener listener) {
        }

        public void addAid(String platformPacket, AddAidListener listener) {
        }

        public void addPubKey(String platformPacket, AddPubKeyListener listener) {
        }

        public byte[] w(String s) {

            // getBytes uses the platform default charset, and the length passed is the byte count.
            // For non-ASCII text that count exceeds s.length().
            byte[] sourceData = s.getBytes();
            MacResult ret = DeviceApi.calcMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, sourceData, sourceData.length);
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                return ret.mac;
            }
            return null;
        }

        public YLBackCardData s(YLSwipCardInfo info) {

            ReadCardParam param = new ReadCardParam();

            // A timeout of 0 keeps the default already in ReadCardParam. Other values are cast to
            // byte, which keeps only the low 8 bits: 200 becomes -56.
            if (info.getTimeout() != 0) {
                param.timeout = (byte) info.getTimeout();
            }
            param.function = PosConstants.TransactionType.FUNC_SALE;
            // getMoneyNum must be a whole decimal number such as "1500", which gives 1500. Text
            // like "15.00" throws NumberFormatException.
            param.amount = Long.parseLong(info.getMoneyNum());
            param.cardType = 0;

            CardReadResult ret = DeviceApi.readCard(param);

            // Data is built only when the header reports no error and the read itself succeeded.
            // Every other outcome falls through to null.
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                if (ret.isSuccess()) {
                    YLBackCardData backcard = new YLBackCardData();
                    // Codes 1, 2 and 3 select magnetic, ICC and RF. Code 0 and unknown codes leave
                    // the card type unset.
                    switch (ret.cardType) {
                        case 0:
                            break;
                        case 1:
                            backcard.setYlCardType(YLCardType.MAGNETIC);
                            break;
                        case 2:
                            backcard.setYlCardType(YLCardType.ICC);
                            break;
                        case 3:
                            backcard.setYlCardType(YLCardType.RF);
                            break;
                        default:
                            break;
                    }
                    // Track 2 goes into both the EMV data and the track data, so a caller can read
                    // it from either.
                    YLEMVProgress emvProgress = new YLEMVProgress();
                    emvProgress.setPanSerialNO(ret.panSeq);
                    emvProgress.setCardExpired(ret.expiry);
                    emvProgress.setTlv(ret.icData);
                    emvProgress.setTrack2data(ret.track2);
                    emvProgress.setYlPan(ret.pan);
                    backcard.setEmvProgressData(emvProgress);

                    YLTrackDataInfo trackDataInfo = new YLTrackDataInfo();
                    trackDataInfo.setSecondTrack(ret.track2);
                    trackDataInfo.setThirdTrack(ret.track3);
                    backcard.setTrackDataInfo(trackDataInfo);
                    return backcard;
                }

            }
            return null;
        }

        public byte[] q(YLInputPin info) {

            // The timeout is cast to byte in the same way as in s. The PIN data from header2 is
            // returned only when both the header and the wait result report success.
            ApduInfo ret = DeviceApi.inputPin((byte) 6, (byte) info.getTimeout(), info.getPan());
            if (ret.header == PosConstants.ErrorCode.NOERROR) {
                if (ret.value == PosConstants.WaitResult.OK) {
                    return ret.header2;
                }

            }
            return null;
        }

        public Boolean r(YLKeyData info) {

            // The three hex strings are decoded and joined in the order PIN, MAC, track. For
            // example, three 32-character strings give 16 bytes each, a 48-byte buffer with the
            // MAC key at offset 16 and the track key at offset 32.
            byte pinkey[], mackey[], trackkey[];
            pinkey = ByteUtil.hexToBytes(info.getPinKeyData());
            mackey = ByteUtil.hexToBytes(info.getMacKeyData());
            trackkey = ByteUtil.hexToBytes(info.getTrack2KeyData());

            int len = pinkey.length + mackey.length + trackkey.length;
            byte[] combin = new byte[len];
            System.arraycopy(pinkey, 0, combin, 0, pinkey.length);
            System.arraycopy(mackey, 0, combin, pinkey.length, mackey.length);
            System.arraycopy(trackkey, 0, combin, pinkey.length
                    + mackey.length, trackkey.length);

            // All three keys go in one load at key index 0, with len giving the total byte count.
            WorkKeyResult ret = DeviceApi.loadWorkKey(PosConstants.KeyIndex.INDEX0, PosConstants.SwipeMode.DOUBLEMAG, combin, len);
            if (ret.header.equals(PosConstants.ErrorCode.NOERROR)) {
                if (ret.success) {
                    return true;
                }
                return false;
            }

            return false;
        }

        public Boolean y(String s) {

            // Three slices are cut from s at offsets 0, 32 and 16, with lengths 16, 8 and 16 in
            // the helper's units. They are passed as key-encryption key, encrypted key and check
            // value, so the slice at 16 comes second in the call.
            byte[] keyEncryptKey = ByteUtil.hexSubstringToBytes(s, 0, 16, 0);
            byte[] keyCheck = ByteUtil.hexSubstringToBytes(s, 32, 8, 0);
            byte[] hasEncryptKey = ByteUtil.hexSubstringToBytes(s, 16, 16,
                    0);
            MainKeyResult result = DeviceApi.loadMainKey(PosConstants.KeyKind.KEK,
                    PosConstants.KeyIndex.INDEX0,
                    PosConstants.SwipeCount.DOUBLE, keyEncryptKey,
                    hasEncryptKey, keyCheck);
            // True only when the header reports no error and the load succeeded; every other
            // outcome returns false.
            if (result.header.equals(PosConstants.ErrorCode.NOERROR)) {
                if (result.success) {
                    return true;
                }
            }

            return Boolean.FALSE;
        }
    }

}
