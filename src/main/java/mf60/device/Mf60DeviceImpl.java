/*
 * Adapts the MF60 reader to the IMposDevice interface. Most calls are handed to a LongTaskRunner
 * built over an Mf60Operations instance. Each ResultListener casts the result to the type the
 * same-named Mf60Operations method returns, then routes null or an error code to the caller's
 * error callback. A few calls go straight to the static DeviceApi instead: init, stop, close,
 * debug and part of release. Plug events reach the app through DeviceApi.msgHolderVerify, which
 * holds one of two listeners. connectDevice records the MAC and name that fetchDevInfo later
 * reports.
 */
package mf60.device;

import android.content.Context;
import android.util.Log;

import com.cnepay.cnepayinterfacelib.CalculateMacListener;
import com.cnepay.cnepayinterfacelib.CallbackPBOCData;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.CloseDeviceListener;
import com.cnepay.cnepayinterfacelib.ConnectDeviceListener;
import com.cnepay.cnepayinterfacelib.DeviceLoseListener;
import com.cnepay.cnepayinterfacelib.DisplayLineBean;
import com.cnepay.cnepayinterfacelib.DisplayLinesListener;
import com.cnepay.cnepayinterfacelib.FetchDevInfo;
import com.cnepay.cnepayinterfacelib.FetchDevInfoListener;
import com.cnepay.cnepayinterfacelib.IMposDevice;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.InputPinListener;
import com.cnepay.cnepayinterfacelib.NotifyPBOCData;
import com.cnepay.cnepayinterfacelib.OnLineICProcessListener;
import com.cnepay.cnepayinterfacelib.PbocStopListener;
import com.cnepay.cnepayinterfacelib.ReadCipherListener;
import com.cnepay.cnepayinterfacelib.ReadICListener;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.UpdateICPublicKeyListener;
import com.cnepay.cnepayinterfacelib.UpdateWorkingKeyListener;
import com.cnepay.cnepayinterfacelib.WaitCardListener;
import com.cnepay.cnepayinterfacelib.WorkKeyData;

import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;

import app.card.result.CardInfo2;
import app.card.result.StatusEntry;
import app.card.result.WorkKeyResult;

import longtask.LongTaskRunner;
import longtask.ResultListener;

public class Mf60DeviceImpl implements IMposDevice {

    public static final String TAG = "MF60DeviceImpl";

    /**
     * Shared object created lazily by getInstance; later getInstance calls return it unchanged and
     * ignore their context argument.
     */
    public static Mf60DeviceImpl instance;

    /**
     * MAC and name from the most recent connectDevice call; empty until then, and fetchDevInfo
     * copies them into its result.
     */
    public String deviceName = "";
    public String deviceMac = "";
    public Context context;

    public static Mf60DeviceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new Mf60DeviceImpl(context);
        }
        return instance;
    }

    /**
     * Every asynchronous method below goes through this runner, which wraps the Mf60Operations
     * created in the constructor.
     */
    public final LongTaskRunner apiAdapter;
    public SwipeCardBean swipeCardBean = null;

    public Mf60DeviceImpl(Context context) {
        this.context = context;
        this.apiAdapter = new LongTaskRunner(new Mf60Operations(context), context);
    }

    /**
     * Logs plug events without notifying anyone; closeDevice installs it only while
     * DeviceApi.closeDevice runs.
     */
    public DeviceApi.StatusListener pluginListener = new DeviceApi.StatusListener() {
        @Override
        public void onPlugin(String device) {
            Log.i(TAG, "listener device_Plugin " + device);
        }

        @Override
        public void onPlugout(String device) {
            Log.i(TAG, "listener device_Plugout " + device);
        }
    };


    /**
     * Set by setDeviceLoseListener; while null, a plug-out is only logged.
     */
    public DeviceLoseListener deviceLoseListener = null;

    /**
     * The listener normally held in DeviceApi.msgHolderVerify: a plug-out is forwarded as
     * deviceLose, while a plug-in is only logged.
     */
    public DeviceApi.StatusListener statusListener = new DeviceApi.StatusListener() {
        @Override
        public void onPlugin(String device) {
            Log.i(TAG, "deviceStatusObserverlistener device_Plugin " + device);
        }

        @Override
        public void onPlugout(String device) {
            Log.i(TAG, "deviceStatusObserverlistener device_Plugout " + device);
            if (deviceLoseListener != null) {
                deviceLoseListener.deviceLose();
            }
        }
    };

    @Override
    public void stopDevice() {
        DeviceApi.stopDevice();
    }

    @Override
    public void onLineICProcess(CallbackPBOCData callbackPBOCData, OnLineICProcessListener listener) {
        apiAdapter.submit(callbackPBOCData, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Null means the online processing step did not end with NOERROR; any non-null
                // object counts as success.
                NotifyPBOCData pbocData = (NotifyPBOCData) result;
                if (pbocData != null) {
                    listener.onSuccess(pbocData);
                } else {
                    listener.onEorror(-1, "onLineICProcess error");
                }
            }
        });
    }

    @Override
    public void closeDevice(CloseDeviceListener listener) {
        //关闭设备时临时使用只打日志的监听，关闭后恢复掉线监听
        DeviceApi.msgHolderVerify = pluginListener;
        DeviceApi.closeDevice();
        // onSuccess fires as soon as DeviceApi.closeDevice returns, with no status checked, and
        // before the lose listener is put back.
        listener.onSuccess();

        DeviceApi.msgHolderVerify = statusListener;
    }

    @Override
    public void setDeviceLoseListener(DeviceLoseListener listener) {
        deviceLoseListener = listener;
        // Installing statusListener here is what connects plug-out events to the new listener;
        // with a null listener, plug-outs are only logged.
        DeviceApi.msgHolderVerify = statusListener;
    }

    @Override
    public void displayLines(DisplayLineBean bean, DisplayLinesListener listener) {
        // Reports success at once; nothing is sent to the device.
        listener.success();
    }


    @Override
    public void fetchDevInfo(FetchDevInfoListener listener) {

        apiAdapter.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                CardInfo2 cardInfo2 = (CardInfo2) result;
                // On NOERROR the KSN is taken from the name field and the hardware version from
                // pan; any other code is reported with its enum ordinal as the error number.
                PosConstants.ErrorCode code = cardInfo2.header;
                if (code == PosConstants.ErrorCode.NOERROR) {
                    FetchDevInfo fetchDevInfo = new FetchDevInfo();
                    fetchDevInfo.ksn = cardInfo2.name;
                    fetchDevInfo.hardwareVer = cardInfo2.pan;
                    fetchDevInfo.mac = deviceMac;
                    fetchDevInfo.name = deviceName;
                    fetchDevInfo.deviceType = "MF60";
                    fetchDevInfo.deviceModel = "MF60";
                    listener.onSuccess(fetchDevInfo);
                } else {
                    listener.onFailed(code.ordinal(), "getDeviceInfo error");
                }
            }
        });
    }

    @Override
    public void inputPin(final InputPinBean bean, final InputPinListener listener) {
        apiAdapter.submit(bean, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Null stands for a failed or unconfirmed PIN entry; a non-null result holds the
                // PIN block as hex.
                com.cnepay.cnepayinterfacelib.CardInfo cardInfo = (com.cnepay.cnepayinterfacelib.CardInfo) result;
                if (cardInfo != null) {
                    listener.onSuccess(cardInfo);
                } else {
                    listener.onError(-1, "inputPin error");
                }
            }
        });
    }

    @Override
    public void stopPboc(final PbocStopListener listener) {
        apiAdapter.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Success is reported whatever the runner returns.
                listener.success();
            }
        });
    }

    @Override
    public void readCipher(ReadCipherListener listener) {
        apiAdapter.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Null means the track read did not return NOERROR.
                CardInfo cardInfo = (CardInfo) result;
                if (cardInfo != null) {
                    listener.onSuccess(cardInfo);
                } else {
                    listener.onError(-1, "startPBOCReadICData error");
                }
            }
        });
    }

    @Override
    public void readIc(ReadICListener listener) {
        apiAdapter.submit(new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Null means the sale did not return NOERROR or ended in a result other than SUCC,
                // ONLINE or ACCEPT.
                CardInfo cardInfo = (CardInfo) result;
                if (cardInfo != null) {
                    listener.onSuccess(cardInfo);
                } else {
                    listener.onError(-1, "startPBOCReadICData error");
                }
            }
        });
    }

    @Override
    public void waitCard(SwipeCardBean bean, final WaitCardListener listener) {
        // Kept here as well; Mf60Operations stores its own copy in its waitCard for readIc.
        this.swipeCardBean = bean;
        apiAdapter.submit(bean, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Codes come from Mf60Operations.waitCard. -999 becomes error -1 and -998 becomes error
                // -2. Anything else is a card type passed to onSuccess, where -2 means
                // contactless, unlike error -2.
                int cardType = (int) result;
                if (cardType == -999) {
                    listener.onError(-1, "startWaitingCard error");
                } else if (cardType == -998) {
                    listener.onError(-2, "cardType error");
                } else {
                    listener.onSuccess(cardType);
                }
            }
        });
    }

    @Override
    public void updateWorkingKey(WorkKeyData workKeyData, final UpdateWorkingKeyListener listener) {

        apiAdapter.submit(workKeyData, new ResultListener() {
            @Override
            public void onResult(Object result) {
                WorkKeyResult workKeyResult = (WorkKeyResult) result;
                if (workKeyResult == null) {
                    //用于三组密钥分三次下发时，前2组密钥处理
                    listener.onSuccess();
                    return;
                }

                workKeyResult.header.getMessage();
                // Both a NOERROR header and the success flag are needed; when the header is
                // NOERROR but success is false, the reported code is NOERROR's own ordinal.
                if(workKeyResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
                    if(workKeyResult.success) {
                        listener.onSuccess();
                    } else {
                        listener.onError(workKeyResult.header.ordinal(), "updateWorkingKey error");
                    }
                } else {
                    listener.onError(workKeyResult.header.ordinal(), "updateWorkingKey error");
                }
            }
        });
    }


    @Override
    public void calculateMac(String data, final CalculateMacListener listener) {
        apiAdapter.submit(data, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // Null means the device did not return NOERROR for the MAC request.
                byte[] mac = (byte[]) result;
                if (mac != null) {
                    listener.onSuccess(mac);
                } else {
                    listener.onError(-1, "calculateMac error");
                }
            }
        });
    }

    @Override
    public void connectDevice(String macAddr, String deviceName, final ConnectDeviceListener listener) {
        // Stored before the connection is tried, so fetchDevInfo reports these values even after a
        // failed connect.
        this.deviceMac = macAddr;
        this.deviceName = deviceName;
        apiAdapter.submit(macAddr, deviceName, new ResultListener() {
            @Override
            public void onResult(Object result) {
                StatusEntry statusEntry = (StatusEntry) result;
                if (statusEntry.ok) {
                    listener.openSucc();
                } else {
                    // Failures always report code 0.
                    listener.openFail(0, "connect error");
                }
            }
        });
    }

    @Override
    public void setDebug(boolean bol) {
        DeviceApi.setDebug(bol);
    }

    @Override
    public void initDevice(Context context) {
        // The context argument is not used; the one given to the constructor is, and the
        // connection type is fixed to Bluetooth.
        DeviceApi.initDevice(this.context, PosConstants.ConnectionType.BLUETOOTH, 28);
    }

    @Override
    public void updateAids(String[] aids, final UpdateICPublicKeyListener listener) {

        apiAdapter.submit(aids, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // The result is unboxed as a boolean; false covers both a failed clear and a
                // failed add.
                if ((boolean) result) {
                    listener.onSuccess();
                } else {
                    listener.onError(-1, "updateAid");
                }
            }
        });
    }

    @Override
    public void updateRids(String[] rids, final UpdateICPublicKeyListener listener) {

        apiAdapter.submit(rids, new ResultListener() {
            @Override
            public void onResult(Object result) {
                // As in updateAids, false from either the clear step or an add step ends in
                // onError with -1.
                if ((boolean) result) {
                    listener.onSuccess();
                } else {
                    listener.onError(-1, "updateRid");
                }
            }
        });
    }

    @Override
    public void release() {
        // The static DeviceApi is released directly, then submit is called with no arguments and
        // no listener.
        DeviceApi.release();
        apiAdapter.submit();
    }

}
