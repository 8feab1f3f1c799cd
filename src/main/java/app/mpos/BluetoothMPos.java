/*
 * Implements the YLMPOS listener interface for a card terminal over Bluetooth by calling
 * DeviceApi. Each method calls DeviceApi on the calling thread, checks the returned header or flag
 * and then calls the listener's onSuccess or onError with a fixed numeric code and message. The
 * constructor initializes DeviceApi for Bluetooth, and getInstance keeps one shared object.
 * getCardInfo converts the caller's card-mode bits and trade type into a ReadCardParam and maps
 * the read result onto a CardInfo.
 */
package app.mpos;

import android.content.Context;

import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.Des3EncryptListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosDateTimeListener;
import com.lk.qf.pay.callback.GetMPosElectricityListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.callback.LoadAidListener;
import com.lk.qf.pay.callback.LoadCapkListener;
import com.lk.qf.pay.callback.LoadMainKeyListener;
import com.lk.qf.pay.callback.LoadWorkKeyListener;
import com.lk.qf.pay.callback.MPosStatusListener;
import com.lk.qf.pay.mpos.YLMPOS;
import com.lk.qf.pay.standard.CardInfo;
import com.lk.qf.pay.standard.MPosInfo;

import app.qrcode.PosConstants.ConnectionType;
import app.qrcode.PosConstants.ErrorCode;
import app.qrcode.PosConstants.WaitResult;
import app.qrcode.PosConstants.KeyIndex;
import app.qrcode.PosConstants.SwipeMode;
import app.qrcode.PosConstants.TransactionType;
import app.qrcode.DeviceApi;

import app.card.ReadCardParam;

import app.card.result.CardReadResult;
import app.card.result.CardInfo2;
import app.card.result.ApduInfo;
import app.card.result.NameItem;

import longtask.LongTaskRunner;

import app.codec3.ByteUtil;

public class BluetoothMPos implements YLMPOS {
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    public static BluetoothMPos instance = null;
    public Context context;
    public LongTaskRunner runner;
    /**
     * Set only when getCardInfo succeeds, so after a failed read it still holds the previous
     * card's result.
     */
    public CardReadResult lastCardResponse = null;

    public BluetoothMPos(Context context) {
        this.context = context.getApplicationContext();
        DeviceApi.init(this.context, ConnectionType.BLUETOOTH, 20);
    }

    public void loadAid(String[] aids, LoadAidListener loadAidListener) {

    }

    public void loadCapk(String[] capks, LoadCapkListener loadCapkListener) {

    }

    public void loadWorkKey(int index, int type, int mode, String key, LoadWorkKeyListener loadWorkKeyListener) {

    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static BluetoothMPos getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothMPos(context);
        }
        return instance;
    }

    /**
     * 0 means connected and 1 not connected.
     */
    public int getConnectionState() {
        if (DeviceApi.isConnected())
            return 0;
        else
            return 1;
    }

    public void getCardInfo(int type, byte minLength, int cardModes, int tradeType, int amount, int timeout, GetCardInfoListener getCardInfoListener) {
        ReadCardParam cardParam = new ReadCardParam();
        cardParam.amount = amount;
        // Remap the requested card-mode bits (4, 2, 1) to the reader's flags (1, 2, 4)
        byte x = (byte) cardModes;
        // Casting to byte keeps the low eight bits, and only bits 0x04, 0x02 and 0x01 are tested.
        // For cardModes 6 the result is 1 + 2 = 3; for 5 it is 1 + 4 = 5.
        int msgType = (byte)((x & 0x04) != 0? 1 : 0);
        if ((x & 0x02) != 0) {
            msgType = (byte)(msgType + 2);
        }

        if ((x & 0x01) != 0) {
            msgType = (byte)(msgType + 4);
        }
        cardParam.msgType = (byte) msgType;
        cardParam.cardType = 0;

        // A tradeType other than 1 or 2 leaves function and displayName as ReadCardParam sets
        // them.
        if( tradeType == 1 ){
            cardParam.function = TransactionType.FUNC_SALE;
            cardParam.displayName = "Consume";
        }else if( tradeType == 2 ){
            cardParam.function = TransactionType.FUNC_BALANCE;
            cardParam.displayName = "Balance";
        }

        // Narrowing to byte wraps values above 127, so a timeout of 200 becomes -56.
        cardParam.timeout = (byte) timeout;
        CardReadResult info = DeviceApi.readCard(cardParam);
        if (info.isSuccess() == true) {
            CardInfo cardInfo = new CardInfo();
            cardInfo.setCardNo(info.pan);
            cardInfo.setTrack2(info.track2);
            cardInfo.setTrack3(info.track3);
            cardInfo.setIcData(info.icData);
            cardInfo.setCardExp(info.expiry);
            // The sequence number gets a leading zero, so a panSeq of 1 becomes "01".
            cardInfo.setPanSerial("0" + info.panSeq);
            // Reader card types 1, 2 and 3 become 0, 1 and 2; any other value leaves the card type
            // as the new CardInfo holds it.
            if (info.cardType == 1) {
                cardInfo.setCardType(0);
            } else if (info.cardType == 2) {
                cardInfo.setCardType(1);
            } else if (info.cardType == 3) {
                cardInfo.setCardType(2);
            }

            lastCardResponse = info;

            getCardInfoListener.onSuccess(cardInfo);
        } else {
            // A NOERROR header with card type 0 is reported as a cancel, code 1; NOERROR with
            // another card type reports 2005; CANCEL reports code 1; every other header reports
            // 2005.
            if (info.header == ErrorCode.NOERROR) {
                if (info.cardType == 0) {
                    getCardInfoListener.onError(1, "User Cancel");
                } else {
                    getCardInfoListener.onError(2005, "Swipe error");
                }
            } else if (info.header == ErrorCode.CANCEL) {
                getCardInfoListener.onError(1, "User Cancel");
            } else {
                getCardInfoListener.onError(2005, "Swipe error");
            }
        }
    }

    public void getPinblock(int type, int timeout, int minLength, int keyIndex, int maxLength, String cardNo, GetPinblockListener getPinblockListener) {
        // keyIndex and timeout are narrowed to byte before the call; cardNo is passed as given.
        ApduInfo checkCard = DeviceApi.inputPin((byte) keyIndex, (byte) timeout, cardNo);
        if (checkCard.header == ErrorCode.NOERROR) {
            // Only NOERROR together with WaitResult.OK yields a PIN block, hex-encoded from
            // header2; any other input result is reported as a cancel.
            if (checkCard.value == WaitResult.OK) {
                getPinblockListener.onSuccess(ByteUtil.toHexString(checkCard.header2));
                return;
            }
            getPinblockListener.onError(1, "User Cancel");
        } else if (checkCard.header == ErrorCode.CANCEL) {
            getPinblockListener.onError(1, "User Cancel");
        } else {
            getPinblockListener.onError(2006, "Input error");
        }
    }

    public void loadMainKey(int index, int type, int mode, String key, LoadMainKeyListener loadMainKeyListener) {

    }

    public void des3Encrypt(int index, int mode, String data, Des3EncryptListener des3EncryptListener) {

    }

    public void loadAWorkKey(int index, int type, String key, LoadAWorkKeyListener loadAWorkKeyListener) {
        // The hex key is decoded and always loaded at KeyIndex.INDEX0 with SwipeMode.DOUBLEMAG,
        // with the decoded byte count as its length; only a NOERROR header counts as success.
        byte[] src = ByteUtil.hexStringToBytes(key, key.length(), 0);
        if (DeviceApi.loadWorkKey(KeyIndex.INDEX0, SwipeMode.DOUBLEMAG, src, src.length).header == ErrorCode.NOERROR) {
            loadAWorkKeyListener.onSuccess();
        } else {
            loadAWorkKeyListener.onError(2011, "Incorrect work key");
        }
    }

    public void cancelOperate(CancelOperateListener cancelOperateListener) {
        // abort comes before reset, and onSuccess is called whatever either returns.
        DeviceApi.abort();
        DeviceApi.reset();
        cancelOperateListener.onSuccess();
    }

    public void disconnect(DisconnectMPosListener disconnectMPosListener) {
        // onSuccess is called without checking the outcome of disconnect.
        DeviceApi.disconnect();
        disconnectMPosListener.onSuccess();
    }

    public void getDateTime(GetMPosDateTimeListener getMPosDateTimeListener) {
        NameItem time = DeviceApi.getDateTime();
        if (time.header == ErrorCode.NOERROR) {
            getMPosDateTimeListener.onSuccess(time.text);
        } else {
            getMPosDateTimeListener.onError(2010, "Time error");
        }
    }

    public void getElectricity(GetMPosElectricityListener getMPosElectricityListener) {
        // The battery level is taken from the flag field of the same device-info query that
        // getDeviceInfo uses.
        CardInfo2 electricity = DeviceApi.getDeviceInfo();
        if (electricity.header == ErrorCode.NOERROR) {
            getMPosElectricityListener.onSuccess(electricity.flag);
        } else {
            getMPosElectricityListener.onError(2009, "Battery error");
        }
    }

    public void getDeviceInfo(GetMPosInfoListener getMPosInfoListener) {
        CardInfo2 devInfo = DeviceApi.getDeviceInfo();
        if (devInfo.header == ErrorCode.NOERROR) {
            MPosInfo mPosInfo = new MPosInfo();
            // Software version comes from pan, both serial numbers from name, and the model is the
            // fixed string "M60".
            mPosInfo.setSoftVer(devInfo.pan);
            mPosInfo.setHardSN(devInfo.name);
            mPosInfo.setClientSN(devInfo.name);
            mPosInfo.setProductModel("M60");
            getMPosInfoListener.onSuccess(mPosInfo);
            return;
        }
        getMPosInfoListener.onError(2001, "Device information error");
    }

    public void getStatus(MPosStatusListener mPosStatusListener) {

    }

    public void connect(String address, ConnectListener connectListener) {
        // Only an ok flag of true counts as connected; anything else reports 1001.
        if( DeviceApi.connect(address).ok == true )
            connectListener.onSuccess();
        else
            connectListener.onError(1001, "Bluetooth connection error");
    }
}
