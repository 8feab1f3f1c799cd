/*
 * Runs the MF60 reader operations that Mf60DeviceImpl submits to its LongTaskRunner. Each is a
 * blocking sequence of static DeviceApi calls whose outcome becomes a value the caller can test: a
 * card-type code, a CardInfo, a byte array, a boolean, or null on failure. Two pieces of state
 * link calls together. waitCard stores the SwipeCardBean whose amount readIc later uses.
 * updateWorkingKey collects three key parts across three calls before loading them together.
 */
package mf60.device;

import android.content.Context;

import com.cnepay.cnepayinterfacelib.CallbackPBOCData;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.DisplayLineBean;
import com.cnepay.cnepayinterfacelib.DisplayLinesListener;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.NotifyPBOCData;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.WorkKeyData;

import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;

import app.card.result.ApduInfo;
import app.card.result.CardDataResult;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult2;
import app.card.result.EmvDataResult;
import app.card.result.ErrorInfo;
import app.card.result.MacResult;
import app.card.result.SaleResult;
import app.card.result.StatusEntry;
import app.card.result.WorkKeyResult;

import app.codec3.ByteUtil;

public class Mf60Operations {
    public static final String TAG = "MF60DeviceImpl";

    /**
     * Parts of the working key received by updateWorkingKey with types 1, 2 and 3; each such call
     * replaces its slot with a new array sized to the data received.
     */
    public byte[] key1 = new byte[20];
    public byte[] key2 = new byte[20];
    public byte[] key3 = new byte[20];
    public SwipeCardBean swipeCardBean = null;

    public Mf60Operations(Context context) {
    }

    /**
     * 等待刷卡
     */
    public int waitCard(final SwipeCardBean swipeCardBean) {
        // Stored so that readIc can read the amount later. readIc depends on this method having run
        // first.
        this.swipeCardBean = swipeCardBean;
        // supportPayType 1 selects COMBINED, 2 RFID only and 3 MAG_IC_RFID; any other value keeps
        // the COMBINED default.
        PosConstants.CardMedium cardMedium;
        cardMedium = PosConstants.CardMedium.COMBINED;
        if (swipeCardBean.supportPayType == 1) {
            cardMedium = PosConstants.CardMedium.COMBINED;
        } else if (swipeCardBean.supportPayType == 2) {
            cardMedium = PosConstants.CardMedium.RFID;
        } else if (swipeCardBean.supportPayType == 3) {
            cardMedium = PosConstants.CardMedium.MAG_IC_RFID;
        }

        // The amount must parse as a decimal long, for example "100" gives 100L, or Long.parseLong
        // throws; the timeout is narrowed to int.
        ErrorInfo info = DeviceApi.startSwipeCard(" ", Long.parseLong(swipeCardBean.amount), (int)swipeCardBean.timeout, cardMedium, "");
        // A non-NOERROR swipe returns -999; on NOERROR, a read type other than magnetic, IC or
        // contactless returns -998.
        if (info.header.equals(PosConstants.ErrorCode.NOERROR)) {
            if (!(info.type == PosConstants.CardReadType.MAGCARD || info.type == PosConstants.CardReadType.ICCARD || info.type == PosConstants.CardReadType.RFID)) {
                return  -998;//刷卡错误
            }
            if (info.type == PosConstants.CardReadType.MAGCARD) {
                return  1;//刷卡
            }
            if (info.type == PosConstants.CardReadType.ICCARD) {
                return  0;//IC卡
            }
            return  -2;//非接卡
        } else {
            return -999;
        }
    }

    public CardInfo inputPin(final InputPinBean inputPinBean) {
        // Only cardNum and timeout come from the bean; the timeout is narrowed to a byte, so
        // values above 127 wrap negative, for example 200 becomes -56.
        ApduInfo apduResult = DeviceApi.inputPin((byte)6, (byte)inputPinBean.timeout, inputPinBean.cardNum);
        if (apduResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
            CardInfo cardInfo = new CardInfo();
            // Null is returned unless the header is NOERROR and the wait result is OK; a zero
            // length yields the 16-character all-F value, otherwise the returned block is
            // hex-encoded.
            if (apduResult.value == PosConstants.WaitResult.OK) {
                if (apduResult.length == 0) {
                    cardInfo.setPass("FFFFFFFFFFFFFFFF");
                    return cardInfo;
                } else {
                    cardInfo.setPass(ByteUtil.toHexString(apduResult.header2));
                    return cardInfo;
                }
            }
        }
        return null;
    }

    //PBOC 卡交易的后台交互输入信息
    public NotifyPBOCData onLineICProcess(final CallbackPBOCData callbackPBOCData) {
        // Auth code "00" is passed as true and anything else, including null, as false, with the
        // full PBOC data array and its length; the returned object is empty and only signals
        // NOERROR.
        if (DeviceApi.processOnline("00".equals(callbackPBOCData.getAuthCode()) ? true:false,
                callbackPBOCData.getPbocData(), callbackPBOCData.getPbocData().length).header.equals(PosConstants.ErrorCode.NOERROR)) {
            return new NotifyPBOCData();
        }
        return null;
    }

    public StatusEntry connectDevice(final String macAddr, final String deviceName) {

        // Only the device name is passed to DeviceApi; the status comes back unchanged and
        // Mf60DeviceImpl reads its ok flag.
        StatusEntry status = DeviceApi.connectDevice(deviceName);
        return status;
    }

    public WorkKeyResult updateWorkingKey(final WorkKeyData workKeyData) {

        // Types 1 and 2 only store their part and return null, which the caller treats as success;
        // type 3 stores the last part, joins all three and loads them at key index 0. Any other
        // type also returns null.
        if (workKeyData.type == 1) {//密钥下载流程
            key1 = new byte[workKeyData.data.length];
            ByteUtil.safeArrayCopy(key1, 0 , workKeyData.data, 0, workKeyData.data.length);
            return null;
        } else if (workKeyData.type == 2) {
            key2 = new byte[workKeyData.data.length];
            ByteUtil.safeArrayCopy(key2, 0, workKeyData.data, 0, workKeyData.data.length);
            return null;
        } else if (workKeyData.type == 3) {
            key3 = new byte[workKeyData.data.length];
            ByteUtil.safeArrayCopy(key3, 0, workKeyData.data, 0, workKeyData.data.length);

            // Parts are joined in order 1, 2, 3; with three 16-byte parts, all is 48 bytes, with
            // key2 at offset 16 and key3 at offset 32.
            byte[] all = new byte[key1.length + key2.length + key3.length];
            System.arraycopy(key1, 0, all, 0, key1.length);
            System.arraycopy(key2, 0, all, key1.length, key2.length);
            System.arraycopy(key3, 0, all, key1.length + key2.length, key3.length);

            WorkKeyResult workKeyResult = null;
            workKeyResult = DeviceApi.loadWorkKey(PosConstants.KeyIndex.INDEX0, PosConstants.SwipeMode.DOUBLEMAG, all, all.length);
            return workKeyResult;

        }

        return null;
    }

    public CardInfo2 fetchDevInfo() {
        // The reader's CardInfo2 is returned as is; Mf60DeviceImpl checks its header.
        return DeviceApi.readCardInfo();
    }

    public void displayLines(final DisplayLineBean text, final DisplayLinesListener listener) {
        // Reports success without talking to the device.
        listener.success();
    }

    public boolean updateAids(String[] aids) {
        // The AID list is cleared first and each hex string is then added in order; the first
        // failed add returns false and leaves earlier additions in place. An empty array gives a
        // cleared list and true.
        if (DeviceApi.aidAction(PosConstants.BlackListAction.CLEAR, null).header.equals(PosConstants.ErrorCode.NOERROR)) {
            for (int i =0; i < aids.length; i++) {
                String aid = aids[i];
                byte[] aidBytes = ByteUtil.hexStringToBytes(aid, aid.length(), 0x00);
                if (!(DeviceApi.aidAction(PosConstants.BlackListAction.ADD, aidBytes).header.equals(PosConstants.ErrorCode.NOERROR))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public byte[] calculateMac(String data) {
        // data is a hex string converted to bytes before the MAC request; any non-NOERROR header
        // returns null.
        byte[] dataBytes = ByteUtil.hexStringToBytes(data, data.length(), 0x00);
        MacResult macResult = DeviceApi.calculateMac(PosConstants.MacAlgorithm.ENCRYPTION_MAC_UPAY, dataBytes, dataBytes.length);
        if (macResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
            return macResult.mac;
        }
        return null;
    }

    public void stopPboc() {
        // DeviceApi is released before PBOC processing is stopped; nothing is returned, so the
        // caller sees no outcome.
        DeviceApi.release();
        DeviceApi.stopPboc();
    }

    public boolean updateRids(String[] rids) {
        // Same clear-then-add pattern as updateAids, applied to the RID list.
        if (DeviceApi.ridAction(PosConstants.AppointmentListAction.CLEAR, null).header.equals(PosConstants.ErrorCode.NOERROR)) {
            for (int i =0; i < rids.length; i++) {
                String rid = rids[i];
                byte[] ridBytes = ByteUtil.hexStringToBytes(rid, rid.length(), 0x00);
                if (!(DeviceApi.ridAction(PosConstants.AppointmentListAction.ADD, ridBytes).header.equals(PosConstants.ErrorCode.NOERROR))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void release() {
        DeviceApi.disconnectDevice();
    }

    public CardInfo readCipher() {
        // Tracks are read unmasked; track 1 is always set to an empty string, and a non-NOERROR
        // header returns null.
        CardReadResult2 cardReadResult2 = DeviceApi.readCardTracks(PosConstants.TrackFormat.COMBINED_N, PosConstants.MaskMode.NOMASK);
        if (cardReadResult2.header.equals(PosConstants.ErrorCode.NOERROR)) {
            CardInfo cardInfo = new CardInfo();
            cardInfo.setCardNo(cardReadResult2.account);
            cardInfo.setTrack2(cardReadResult2.track2);
            cardInfo.setTrack3(cardReadResult2.track3);
            cardInfo.setTrack1("");
            return cardInfo;
        }
        return null;
    }

    public CardInfo readIc() {
        SaleResult saleResult;
        // Uses the amount stored by waitCard, with a zero second amount.
        saleResult = DeviceApi.sale(Long.parseLong(swipeCardBean.amount), 0L, PosConstants.TransactionType.FUNC_SALE,
                PosConstants.AccessPolicy.FORBIT, PosConstants.PartialMode.FULL, PosConstants.YesNo.YES);
        if (saleResult.header.equals(PosConstants.ErrorCode.NOERROR)) {
            // Only SUCC, ONLINE and ACCEPT go on to read card data; other outcomes return null.
            if (saleResult.result.equals(PosConstants.TransactionResult.SUCC) || saleResult.result.equals(PosConstants.TransactionResult.ONLINE) || saleResult.result.equals(PosConstants.TransactionResult.ACCEPT)) {
                EmvDataResult emvDataResult;
                CardDataResult cardDataResult;
                CardInfo cardInfo = null;
                // EMV data and card data are read after the sale and hex-encoded into the card
                // number, serial, track 2 and IC data fields.
                emvDataResult = DeviceApi.readEmvData(PosConstants.TransactionType.FUNC_SALE,false);
                cardDataResult = DeviceApi.readCardData();
                cardInfo = new CardInfo();
                cardInfo.setCardNo(ByteUtil.toHexString(cardDataResult.account));
                cardInfo.setCardSerial(ByteUtil.toHexString(cardDataResult.cardSn));
                cardInfo.setTrack2(ByteUtil.toHexString(cardDataResult.track2));
                cardInfo.setIcData(ByteUtil.toHexString(emvDataResult.icData));
                return cardInfo;
            }
        }
        return null;
    }
}
