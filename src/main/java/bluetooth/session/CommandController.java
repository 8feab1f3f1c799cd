/*
 * Drives card reads, PIN entry, MAC calculation and device queries through the static DeviceApi.
 * Each outcome goes to a BluetoothCallback and also comes back in a CommandReturn. getCardNumber
 * and readCardWithPin check isMp60nDevice, which looks at deviceInfo, and hand off to
 * getMf60nCardNo or readCardMp60n; those open a contactless reader and run startEmv instead of
 * making a single readCard call. Read paths share state through fields: ksnInfo must be set before
 * a full card read because it feeds psamNo and getKsn, and reads leave lastPan and pinRandom
 * behind for getDeviceIdentifyInfo and the PIN block. Errors go to onError, timeouts to onTimeout
 * and dropped links to onDisconnected, usually with res returned holding only its constructed
 * values.
 */
package bluetooth.session;

import android.content.Context;
import android.util.Log;

import app.qrcode.DeviceApi;
import app.qrcode.EncodedTables;
import app.qrcode.PosConstants.AccessPolicy;
import app.qrcode.PosConstants.CardMedium;
import app.qrcode.PosConstants.CardReadType;
import app.qrcode.PosConstants.ErrorCode;
import app.qrcode.PosConstants.MacAlgorithm;
import app.qrcode.PosConstants.PartialMode;
import app.qrcode.PosConstants.TransactionResult;
import app.qrcode.PosConstants.TransactionType;
import app.qrcode.PosConstants.WaitResult;
import app.qrcode.PosConstants.YesNo;

import app.card.ReadCardParam;

import app.card.result.ApduInfo;
import app.card.result.CardDataResult;
import app.card.result.CardInfo2;
import app.card.result.CardReadResult;
import app.card.result.EmvDataResult;
import app.card.result.ErrorInfo;
import app.card.result.MacResult;
import app.card.result.PairText;
import app.card.result.ReaderInfo;
import app.card.result.SaleResult;

import app.codec3.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandController {
    public static final String TAG = "CommandController";
    public Context context;
    public BluetoothCallback listener;
    /**
     * Set from the reader's random in readCardWithPin and copied into the last 4 bytes of the PIN
     * block; it keeps the value of the last read that returned one.
     */
    public byte[] pinRandom;  //IC卡输PIN时用
    /**
     * Must be assigned before any read that reaches card data, and before any call to getKsn. Its
     * second part alone becomes psamNo, and getKsn joins both parts.
     */
    public PairText ksnInfo = null;
    /**
     * When non-null, its pan string identifies the device: isMp60nDevice checks its prefix and
     * getDeviceKsnInfo reports parts of it. Left null, every read takes the generic readCard path.
     */
    public CardInfo2 deviceInfo = null;
    /**
     * PAN of the last read that produced card data; getDeviceIdentifyInfo asks the reader for
     * identity data only once this is set.
     */
    public String lastPan;
    /**
     * Expiry from the last generic full read; readCardMp60n does not set it.
     */
    public String secondaryData;

    /**
     * Only stores the context and callback; ksnInfo and deviceInfo stay null until assigned
     * through their public fields.
     */
    public CommandController(Context AppContext, BluetoothCallback transCallbak) {
        this.context = AppContext;
        this.listener = transCallbak;
    }

    /**
     * Reads one card only to report its number and expiry, with no amount and a 60-second timeout.
     * On a reader error the listener gets the negated ordinal of the error code, so an error at
     * ordinal 4 reports -4, and res comes back with no card data.
     */
    public CommandReturn getCardNumber(){
        if (isMp60nDevice()){       //如果是MP60N设备，使用MP60N独有的方法获取卡号
            return getMf60nCardNo();
        }else{
            CommandReturn res =new CommandReturn(0);
            ReadCardParam param = new ReadCardParam();
            param.function = TransactionType.FUNC_BALANCE;
            param.displayName = "Get card number";
            param.timeout=60;
            param.amount= 0;
            param.cardType=0;
            param.operatorPassword = ByteUtil.toHexString(new byte[3]);
            CardReadResult result = DeviceApi.readCard(param);
            //出现错误
            if(result.errorCode!= ErrorCode.NOERROR) {
                listener.onError(-result.errorCode.ordinal(),result.errorCode.getMessage());
                return res;
            }else{
                // Cases 5 and 6 report a timeout or an error but leave res.cardType as
                // constructed. They return before onGetCardNo below.
                switch (result.cardType)
                {
                    // Reader codes 1, 2 and 3 map to returned types 0, 1 and 3, so type 2 is never
                    // produced here. Any unlisted code yields -1 but still reaches onGetCardNo.
                    case 1://刷卡
                        res.cardType=0;
                        break;
                    case 2://插卡
                        res.cardType=1;
                        break;
                    case 3://挥卡
                        res.cardType=3;
                        break;
                    case 5:
                        listener.onTimeout();
                        return res;
                    case 6:
                        listener.onError(0,"Card reading error");
                        return res;
                    default:
                        res.cardType=-1;
                }
                // These copies happen only after the switch, so the timeout and error codes never
                // fill them.
                res.expiryDate=result.getBytes(CardReadResult.CardReadField.EXPIRY.code);
                res.cardNo = result.getBytes(CardReadResult.CardReadField.PAN.code);

                // The callback takes pan and the expiry, as its secondary data, from the result
                // fields, while res gets the tagged pan and expiry data.
                listener.onGetCardNo(result.pan,result.expiry);
            }
            return res;
        }
    }
    public CommandReturn getCardStatus(int swipercardtype){
        return null;
    }

    public CommandReturn doTransaction(int type,int keyslot, String amount){
        return null;
    }

    /**
     * Full payment read: reads the card with a tag list, optionally takes a PIN, fills res with
     * card data, PIN block and KSN, and passes it to onReadCard. cardmode, DESkeyindex,
     * MACkeyindex, ctrlmode and orderinfo are only logged. PINkeyindex matters only as the value
     * 1, which skips PIN entry for a tapped card. entrystatus is taken in milliseconds.
     */
    public CommandReturn readCardWithPin(int cardmode, int PINkeyindex, int DESkeyindex, int MACkeyindex,
                                         int ctrlmode, byte[] psampin, String money, byte[] orderinfo,
                                         int entrystatus, TransactionInfo transactioninfo) {

        Log.d(TAG, "Mode:" + cardmode);
        Log.d(TAG, "Pinkeyindex:" + PINkeyindex);
        Log.d(TAG, "DesKeyindex:" + DESkeyindex);
        Log.d(TAG, "MacKeyindexint:" + MACkeyindex);
        Log.d(TAG, "Ctrlmode:" + ctrlmode);
        Log.d(TAG, "Money:" + money);
        Log.d(TAG, "Appenddata:" + ByteUtil.toHexString(orderinfo));
        Log.d(TAG, "Time:" + entrystatus);
        Log.d(TAG, "Transactioninfo" + transactioninfo);

        if (isMp60nDevice()){       //如果是MP60N设备，使用MP60N独有的方法读卡
            return readCardMp60n(cardmode, PINkeyindex, DESkeyindex, MACkeyindex,
                    ctrlmode, psampin, money, orderinfo,
                    entrystatus, transactioninfo);
        }else{
            CommandReturn res =new CommandReturn(0);

            ReadCardParam param = new ReadCardParam();

            // readCard blocks while the reader reports progress here. Status 1 and 2 map to the
            // two listener prompts; other values and countdown ticks are ignored. The listener
            // field is read when each status arrives.
            param.callback = new ReadCardParam.Callback() {
                @Override
                public void onStatus(byte i) {  //等待刷卡、插卡、挥卡的状态回调，显示让用户操作
                    switch (i) {
                        case 1:
                            listener.onWaitingForCard();
                            break;
                        case 2:
                            listener.onShowCardPrompt();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCount(int i) {

                }
            };

            // Long.parseLong throws NumberFormatException on empty or non-numeric text before the
            // reader is touched, so amounts must be whole numbers such as "1250".
            long amount = Long.parseLong(money);
            // A TransactionInfo whose type is unset falls back to a sale, the same as passing
            // null.
            if (transactioninfo != null && transactioninfo.getTransType() != null) {
                Log.d(TAG, "GetTransType:" + transactioninfo.getTransType());
                param.function = transactioninfo.getTransType();
            } else
                param.function = TransactionType.FUNC_SALE;

            // Milliseconds become whole seconds narrowed to a byte: 60000 gives 60 and 1500 gives
            // 1, while values of 128000 or more wrap.
            param.timeout = (byte) (entrystatus / 1000);
            param.amount = amount;
            param.operatorPassword = ByteUtil.toHexString(psampin);
            Log.w(TAG, "statEmvSwiper: PINkeyindex=" + PINkeyindex);
            param.cardType = 0;
            // Asks the reader to return these 21 tags with the read. readCardMp60n builds the same
            // list again, so a change here usually belongs there too.
            ArrayList<byte[]> gettags = new ArrayList<>();
            gettags.add(EncodedTables.TAG_9F26);
            gettags.add(EncodedTables.TAG_9F27);
            gettags.add(EncodedTables.TAG_9F10);
            gettags.add(EncodedTables.TAG_9F37);
            gettags.add(EncodedTables.TAG_9F36);
            gettags.add(EncodedTables.TAG_95);
            gettags.add(EncodedTables.TAG_9A);
            gettags.add(EncodedTables.TAG_9C);
            gettags.add(EncodedTables.TAG_9F02);
            gettags.add(EncodedTables.TAG_5F2A);
            gettags.add(EncodedTables.TAG_82);
            gettags.add(EncodedTables.TAG_9F1A);
            gettags.add(EncodedTables.TAG_9F03);
            gettags.add(EncodedTables.TAG_9F33);
            gettags.add(EncodedTables.TAG_9F34);
            gettags.add(EncodedTables.TAG_9F35);
            gettags.add(EncodedTables.TAG_9F1E);
            gettags.add(EncodedTables.TAG_84);
            gettags.add(EncodedTables.TAG_9F09);
            gettags.add(EncodedTables.TAG_9F63_ALIAS);
            gettags.add(EncodedTables.TAG_9F41);
            param.tlvList = gettags;


            CardReadResult result = DeviceApi.readCard(param);

            Log.d(TAG, "ReadCardResult:" + result.errorCode);

            //出现错误
            if (result.errorCode != ErrorCode.NOERROR) {
                listener.onError(-result.errorCode.ordinal(), result.errorCode.getMessage());
                return res;
            } else {
                // Unlike getCardNumber, codes 0, 5 and 6 and unlisted codes only notify the
                // listener and fall through. Any card data present in the result is still filled
                // in and sent to onReadCard.
                switch (result.cardType) {
                    case 0:
                        listener.onCancel();
                        break;
                    case 1://刷卡
                        res.cardType = 0;
                        break;
                    case 2://插卡
                        res.cardType = 1;
                        break;
                    case 3://挥卡
                        res.cardType = 3;
                        break;
                    case 5:
                        listener.onTimeout();
                        break;
                    case 6:
                        listener.onError(0, "Card reading error");
                        break;
                    default:
                        res.cardType = -1;
                        listener.onError(1,"Card reading error 2");
                }
                // hasCardData decides whether anything beyond the type callbacks happens; without
                // data, res keeps only the card type set above.
                if (result.hasCardData()) {

                    res.icData = result.getBytes(CardReadResult.CardReadField.IC_DATA.code);
                    res.expiryDate = result.getBytes(CardReadResult.CardReadField.EXPIRY.code);
                    res.cardSerial = result.getBytes(CardReadResult.CardReadField.PAN_SEQ.code);
                    res.cardNo = result.getBytes(CardReadResult.CardReadField.PAN.code);
                    res.track2 = result.getBytes(CardReadResult.CardReadField.TRACK2.code);
                    res.track3 = result.getBytes(CardReadResult.CardReadField.TRACK3.code);
                    // pinRandom is shared with the PIN block built below. When the reader returns
                    // no random, it keeps the value from an earlier read, or null if there was
                    // none.
                    if (result.random != null) {
                        pinRandom = res.psamRandom = ByteUtil.hexStringToBytes(result.random, result.random.length(), 0);
                    }

                    res.mac = result.getBytes(CardReadResult.CardReadField.MAC.code);
                    // Requires ksnInfo to be set; only its second part is used here.
                    res.psamNo = ksnInfo.second.getBytes();

                    if (result.cardType == 3 && PINkeyindex == 1) {  //非接并且不输入PIN则不返回PINBLOCK
                        res.psamPin = null;
                    } else {
                        // Starts as 12 bytes of 0xFF from 24 hex F characters, so any byte not
                        // overwritten below stays 0xFF.
                        res.psamPin = ByteUtil.hexStringToBytes("FFFFFFFFFFFFFFFFFFFFFFFF", 24, 0);  //初始PIN BLOCK

                        // Maximum PIN length is 12 unless a TransactionInfo supplies a non-zero
                        // value. Because TransactionInfo defaults to 6, passing one without
                        // changing it limits the PIN to 6.
                        int maxpin = 12;
                        if (transactioninfo != null && transactioninfo.getPinMaxLength() != 0) {
                            maxpin = transactioninfo.getPinMaxLength();
                            Log.d(TAG, "getPinMaxLen:" + maxpin);
                        }
                        //注意这个60是一个超时时间
                        ApduInfo apduinfo = DeviceApi.inputPin((byte) maxpin, (byte) 60, result.pan, (byte) 0);

                        // A cancelled PIN entry ends the call without onReadCard; res is returned
                        // with card data filled but psamPin still all 0xFF.
                        if (apduinfo.value == WaitResult.CANCEL) {
                            listener.onCancel();
                            return res;
                        }

                        //PIN BLOCK: 前8字节为密码密文，后4字节为读卡时返回的随机数pinRandom
                        if (apduinfo.length > 0) {

                            // For example, header2 starting 11 22 33 44 55 66 77 88 and pinRandom
                            // AA BB CC DD give the block 11 22 33 44 55 66 77 88 AA BB CC DD.
                            ByteUtil.safeArrayCopy(res.psamPin, 0, apduinfo.header2, 0, 8);
                            ByteUtil.safeArrayCopy(res.psamPin, 8, pinRandom, 0, 4);
                        } else {
                            // An empty PIN result sends no PIN block rather than the 0xFF filler.
                            res.psamPin = null;
                            Log.w(TAG, "Return_PSAMPIN  = null");
                        }

                    }

                    res.ksn = getKsn();
                    // lastPan and secondaryData change only on this path, after a card with data;
                    // getDeviceIdentifyInfo later sends lastPan to the reader.
                    lastPan = result.pan;
                    secondaryData=result.expiry;
                    listener.onReadCard(res);
                }
            }
            return res;
        }
    }

    // MP60N设备读卡
    public final CommandReturn readCardMp60n(int cardmode, int PINkeyindex, int DESkeyindex, int MACkeyindex,
                                       int ctrlmode, byte[] psampin, String money, byte[] orderinfo,
                                       int entrystatus, TransactionInfo transactioninfo) {

        // Contactless-only read: opens the reader for RFID, runs startEmv, then collects the tag
        // list and card data and reports them through onReadCard. No PIN is taken, so psamPin
        // stays unset, and cardmode, the key indexes, ctrlmode, orderinfo and transactioninfo are
        // ignored. entrystatus goes to openCardReader unchanged, not divided by 1000.
        ErrorInfo errorInfo;
        Log.d(TAG, "readCardMP60N");

        CommandReturn res = new CommandReturn(0);
        long amount = 0;

        // Non-numeric money throws here, before the reader is prepared.
        amount = Long.parseLong(money);

        DeviceApi.prepareCardReader();
        // openCardReader repeats, with a fresh prompt each time, while it succeeds but reports
        // CHECKERR. The loop ends only when an error comes back or the type is something other
        // than CHECKERR.
        while (true) {
            listener.onWaitingForCard();  //Display tap card interface

            errorInfo = DeviceApi.openCardReader("", amount, entrystatus, CardMedium.RFID, "", ByteUtil.toHexString(psampin));

            if (!errorInfo.header.equals(ErrorCode.NOERROR) || !errorInfo.type.equals(CardReadType.CHECKERR))
                break;

        }
        Log.d(TAG, "OpenCardReader result:" + errorInfo.header);
        Log.d(TAG, "OpenCardReader cardType:" + errorInfo.type);
        if (errorInfo.header.equals(ErrorCode.NOERROR)) {



            // A successful open with a type other than RFID skips everything below and returns res
            // with no callback.
            if (errorInfo.type.equals(CardReadType.RFID)) {

                res.cardType = 3;
                Log.d(TAG, "OpenCardReader StartEmv");
                // The EMV run uses the parsed amount and a fixed sale type, whatever
                // transactioninfo holds.
                SaleResult commResult = DeviceApi.startEmv(amount, 0, TransactionType.FUNC_SALE,
                        AccessPolicy.FORBIT, PartialMode.FULL, YesNo.YES);

                Log.d(TAG, "OpenCardReader StartEmv commResult:" + commResult.header);
                Log.d(TAG, "OpenCardReader StartEmv execResult:" + commResult.result);

                if (commResult.header.equals(ErrorCode.NOERROR)) {

                    // Only these three outcomes lead to data collection. If getCardData then
                    // fails, nothing is reported: none of the checks below match, and res is
                    // returned.
                    if (commResult.result.equals(TransactionResult.SUCC)
                            || commResult.result.equals(TransactionResult.ONLINE)
                            || commResult.result.equals(TransactionResult.ACCEPT)) {
                        ArrayList<byte[]> gettags = new ArrayList<byte[]>();
                        gettags.add(EncodedTables.TAG_9F26);
                        gettags.add(EncodedTables.TAG_9F27);
                        gettags.add(EncodedTables.TAG_9F10);
                        gettags.add(EncodedTables.TAG_9F37);
                        gettags.add(EncodedTables.TAG_9F36);
                        gettags.add(EncodedTables.TAG_95);
                        gettags.add(EncodedTables.TAG_9A);
                        gettags.add(EncodedTables.TAG_9C);
                        gettags.add(EncodedTables.TAG_9F02);
                        gettags.add(EncodedTables.TAG_5F2A);
                        gettags.add(EncodedTables.TAG_82);
                        gettags.add(EncodedTables.TAG_9F1A);
                        gettags.add(EncodedTables.TAG_9F03);
                        gettags.add(EncodedTables.TAG_9F33);
                        gettags.add(EncodedTables.TAG_9F34);
                        gettags.add(EncodedTables.TAG_9F35);
                        gettags.add(EncodedTables.TAG_9F1E);
                        gettags.add(EncodedTables.TAG_84);
                        gettags.add(EncodedTables.TAG_9F09);
                        gettags.add(EncodedTables.TAG_9F63_ALIAS);
                        gettags.add(EncodedTables.TAG_9F41);
                        Log.d(TAG, "OpenCardReader GetEmvData");
                        EmvDataResult result = DeviceApi.getEmvData(gettags, false);

                        Log.d(TAG, "OpenCardReader getdata result:" + result.header);


                        // A failed tag fetch is reported with code -1, and the read ends before
                        // card data is requested.
                        if (!result.header.equals(ErrorCode.NOERROR)) {
                            Log.d(TAG, "onError" + result.header.getMessage());
                            listener.onError(-1, result.header.getMessage());
                            return res;
                        }

                        CardDataResult cards = DeviceApi.getCardData();
                        if (cards.header == ErrorCode.NOERROR) {

                            res.icData = result.icData;
                            // validity and account arrive as bytes and become hex text. Every F is
                            // removed from the account, so "1234567890123F" becomes
                            // "1234567890123".
                            res.expiryDate = ByteUtil.toHexString(cards.validity).getBytes();
                            res.cardSerial = cards.cardSn;
                            res.cardNo = ByteUtil.toHexString(cards.account).replace("F", "").getBytes();
                            res.track2 = cards.track2;
                            // The random arrives as bytes of hex text, so it is turned into a
                            // String and parsed back as hex; the text "A1B2" gives the two bytes
                            // A1 B2.
                            String track = new String(cards.random);
                            res.psamRandom = ByteUtil.hexStringToBytes(track, track.length(), 0);
                            res.psamNo = ksnInfo.second.getBytes();
                            res.ksn = getKsn();
                            Log.d(TAG, "OnReadCard commandReturn.Return_PSAMNo:" + ByteUtil.toHexString(res.psamNo));
                            Log.d(TAG, "OnReadCard commandReturn.Return_Ksn:" + res.ksn);
                            // lastPan here is the hex of the ASCII card number, so "12" becomes
                            // "3132", unlike the plain pan stored by readCardWithPin.
                            lastPan = ByteUtil.toHexString(res.cardNo);
                            listener.onReadCard(res);

                        }

                    }

                    // REJECT and FAIL are both reported as one generic failure with code -1.
                    if (commResult.result.equals(TransactionResult.REJECT)
                            || commResult.result.equals(TransactionResult.FAIL)) {


                        Log.d(TAG, "CommEnum.STARTEMVRESULT.REJECT");
                        listener.onError(-1, "Card reading failed");
                        return res;

                    }

                    if (commResult.result.equals(TransactionResult.FALLBACK)) {


                        Log.d(TAG, "CommEnum.STARTEMVRESULT.FALLBACK");
                        listener.onError(-1, "IC card downgrade operation");
                        return res;


                    }


                } else {

                    // A non-success header from startEmv is split into timeout, disconnect, and
                    // any other error reported by its message.
                    if (commResult.header.equals(ErrorCode.TIMEOUT)) {
                        Log.d(TAG, "CommEnum.COMMRET.TIMEOUT");
                        listener.onTimeout();
                        return res;

                    }
                    if (commResult.header.equals(ErrorCode.CONNDISCONNECT)) {
                        Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                        listener.onDisconnected();
                        return res;

                    }
                    Log.d(TAG, "onError" + commResult.header.getMessage());
                    listener.onError(-1, commResult.header.getMessage());

                }


            }
            return res;


        } else {
            // Open failures get the same three-way split as startEmv failures above.
            if (errorInfo.header.equals(ErrorCode.TIMEOUT)) {
                listener.onTimeout();
                return res;

            }
            if (errorInfo.header.equals(ErrorCode.CONNDISCONNECT)) {
                Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                listener.onDisconnected();
                return res;

            }

            Log.d(TAG, "onError" + errorInfo.header.getMessage());
            listener.onError(-1, errorInfo.header.getMessage());

        }


        return res;
    }


    /**
     * Computes a MAC over all of data with the fixed X99 algorithm; calculatemode, keyIndex and
     * the random are only logged, and data must not be null because its length is read. The
     * 16-byte result joins the 8-byte mac and the 8-byte suffix. res.mac holds its hex text as 32
     * ASCII bytes, and res.psamRandom holds the suffix alone.
     */
    public CommandReturn calculateMac(int calculatemode, int keyIndex, byte[] nouse, byte[] data) {

        Log.d(TAG, "macMode:" + calculatemode);
        Log.d(TAG, "keyindex:" + keyIndex);
        Log.d(TAG, "Random:" + ByteUtil.toHexString(nouse));
        Log.d(TAG, "data:" + ByteUtil.toHexString(data));

        CommandReturn res = new CommandReturn(0);
        MacResult macresult = DeviceApi.calculateMac(MacAlgorithm.ENCRYPTION_MAC_X99, data, data.length);

        byte[] mac = new byte[16];
        ByteUtil.safeArrayCopy(mac, 0, macresult.mac, 0, 8);
        ByteUtil.safeArrayCopy(mac, 8, macresult.macSuffix, 0, 8);
        String mac_string = ByteUtil.toHexString(mac);
        res.psamRandom = macresult.macSuffix;
        res.mac = mac_string.getBytes();
        return res;
    }

    /**
     * Parses messagedata as hex, asks the reader to check it and stores the ordinal of the
     * returned header as verifyResult. The flag sent is true only when cardno is exactly "00"; a
     * null cardno throws.
     */
    public CommandReturn verifyData(String cardno, String messagedata){
        CommandReturn res =new CommandReturn(0);
        byte[] data= ByteUtil.hexStringToBytes(messagedata,messagedata.length(),0);
        res.verifyResult=(byte)DeviceApi.checkData(cardno.equals("00"),data,data.length).header.ordinal();

        return res;
    }
    /**
     * Same value as getKsn, also pushed to onGetKsn; needs ksnInfo set.
     */
    public String reportKsn(){
        String ksn=getKsn();
        listener.onGetKsn(ksn);
        return ksn;
    }

    /**
     * Replaces the callback for all later calls. The status callback in readCardWithPin reads this
     * field as each status arrives, so a swap during a read takes effect at once.
     */
    public void setListener(BluetoothCallback listener) {
        this.listener = listener;
    }


    /**
     * Contactless-only number read: opens the reader with amount 1 and a fixed password, runs
     * startEmv and, on success, reports the account and validity through onGetCardNo. Unlike
     * readCardMp60n, it fetches no tags, changes no fields and sets res.cardType only once card
     * data is read.
     */
    public CommandReturn getMf60nCardNo() {

        ErrorInfo errorInfo;
        Log.d(TAG, "MF60NGetCardNo");

        CommandReturn res = new CommandReturn(0);

        DeviceApi.prepareCardReader();
        while (true) {
            listener.onWaitingForCard();  //Display tap card interface

            // The 30 here is passed as is, whereas readCardMp60n passes the caller's entrystatus.
            errorInfo = DeviceApi.openCardReader("", 1, 30, CardMedium.RFID, "", "000000");

            if (!errorInfo.header.equals(ErrorCode.NOERROR) || !errorInfo.type.equals(CardReadType.CHECKERR))
                break;

        }
        Log.d(TAG, "MF60NGetCardNo result:" + errorInfo.header);
        Log.d(TAG, "MF60NGetCardNo cardType:" + errorInfo.type);
        if (errorInfo.header.equals(ErrorCode.NOERROR)) {



            if (errorInfo.type.equals(CardReadType.RFID)) {


                Log.d(TAG, "MF60NGetCardNo StartEmv");
                SaleResult commResult = DeviceApi.startEmv(1, 0, TransactionType.FUNC_SALE,
                        AccessPolicy.FORBIT, PartialMode.FULL, YesNo.YES);

                Log.d(TAG, "MF60NGetCardNo StartEmv commResult:" + commResult.header);
                Log.d(TAG, "MF60NGetCardNo StartEmv execResult:" + commResult.result);

                if (commResult.header.equals(ErrorCode.NOERROR)) {

                    if (commResult.result.equals(TransactionResult.SUCC)
                            || commResult.result.equals(TransactionResult.ONLINE)
                            || commResult.result.equals(TransactionResult.ACCEPT)) {



                        // If getCardData fails, execution passes the checks below without a match
                        // and returns res at the end with no callback.
                        CardDataResult cards = DeviceApi.getCardData();
                        if (cards.header == ErrorCode.NOERROR) {

                            res.cardType = 3;
                            res.expiryDate = ByteUtil.toHexString(cards.validity).getBytes();

                            res.cardNo = ByteUtil.toHexString(cards.account).replace("F", "").getBytes();


                            listener.onGetCardNo(new String (res.cardNo),new String(res.expiryDate));

                            return res;

                        }

                    }

                    if (commResult.result.equals(TransactionResult.REJECT)
                            || commResult.result.equals(TransactionResult.FAIL)) {


                        Log.d(TAG, "CommEnum.STARTEMVRESULT.REJECT");
                        listener.onError(-1, "Card reading failed");
                        return res;

                    }

                    if (commResult.result.equals(TransactionResult.FALLBACK)) {


                        Log.d(TAG, "CommEnum.STARTEMVRESULT.FALLBACK");
                        listener.onError(-1, "IC card downgrade operation");
                        return res;


                    }
                } else {

                    if (commResult.header.equals(ErrorCode.TIMEOUT)) {
                        Log.d(TAG, "CommEnum.COMMRET.TIMEOUT");
                        listener.onTimeout();
                        return res;

                    }
                    if (commResult.header.equals(ErrorCode.CONNDISCONNECT)) {
                        Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                        listener.onDisconnected();
                        return res;

                    }
                    Log.d(TAG, "onError" + commResult.header.getMessage());
                    listener.onError(-1, commResult.header.getMessage());

                }


            }
        } else {
            if (errorInfo.header.equals(ErrorCode.TIMEOUT)) {
                listener.onTimeout();
                return res;

            }
            if (errorInfo.header.equals(ErrorCode.CONNDISCONNECT)) {
                Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                listener.onDisconnected();
                return res;

            }

            Log.d(TAG, "onError" + errorInfo.header.getMessage());
            listener.onError(-1, errorInfo.header.getMessage());

        }


        return res;
    }

    public void cancelOperation() {
        DeviceApi.cancel();
    }
    /**
     * Always puts ksn, which needs ksnInfo. factor and cipher come from the reader only after a
     * read has set lastPan; before that the map holds one key and the log shows null for the other
     * two.
     */
    public HashMap<String,String>  getDeviceIdentifyInfo() {
        Log.d(TAG, "getDeviceIdentifyInfo");
        StringBuilder  builder = new StringBuilder();
        HashMap<String,String> devicemesg = new HashMap();
        devicemesg.put("ksn", getKsn());
        if (lastPan != null) {
            ReaderInfo result = DeviceApi.getIdentifyInfo(lastPan);

            devicemesg.put("factor", result.randomValue);
            devicemesg.put("cipher", result.sndataValue);

        }
        Log.d(TAG, "getDeviceIdentifyInfo:" + builder
                .append("ksn:" + devicemesg.get("ksn"))
                .append("factor:" + devicemesg.get("factor"))
                .append("cipher:" + devicemesg.get("cipher"))

                .toString());

        return devicemesg;
    }

    /**
     * Built only from the stored deviceInfo, with no device call; an unset deviceInfo gives an
     * empty map. deviceType and deviceModel both hold the first four characters of deviceInfo.pan
     * and softversion holds the whole string, so pan needs at least four characters or substring
     * throws.
     */
    public HashMap<String,String>  getDeviceKsnInfo() {
        HashMap<String,String> devicemesg = new HashMap();
        CardInfo2 cardResult = deviceInfo;
        StringBuilder  builder = new StringBuilder();
        if (deviceInfo != null) {

            devicemesg.put("ksn", getKsn());
            devicemesg.put("deviceType", deviceInfo.pan.substring(0,4));
            devicemesg.put("deviceModel", deviceInfo.pan.substring(0,4));
            devicemesg.put("company", "Morefun");
            devicemesg.put("softversion",cardResult.pan);
        }

        Log.d(TAG, "getDeviceKSNInfo:" + builder
                .append("ksn:" + devicemesg.get("ksn"))
                .append("deviceType:" + devicemesg.get("deviceType"))
                .append("deviceModel:" + devicemesg.get("deviceModel"))
                .append("company:" + devicemesg.get("company"))
                .append("softversion:" + devicemesg.get("softversion"))
                .toString());
        return devicemesg;
    }

    /**
     * Joins the two parts of ksnInfo with no separator, so "AB" and "12" give "AB12"; throws if
     * ksnInfo is null.
     */
    public final String getKsn(){
        return ksnInfo.first+ksnInfo.second;
    }

    /**
     * Reports the link state to the listener on every call, as well as returning it.
     */
    public boolean checkConnection() {
        if(DeviceApi.isConnected())
        {
             listener.onConnected();
            return true;
        } else {
            listener.onDisconnected();
            return false;
        }
    }

    /**
     * True only when deviceInfo is set and its pan starts with "M60F"; logs the decision on each
     * call. getCardNumber and readCardWithPin both branch on it.
     */
    public final boolean isMp60nDevice(){
        if (deviceInfo != null && deviceInfo.pan.startsWith("M60F")){
            Log.d(TAG,"isMP60NDevice:true");
            return true;
        }
        Log.d(TAG,"isMP60NDevice:false");
        return false;
    }
}
