/*
 * Connects a native contactless EMV kernel to the POS app. exchange receives a one-byte command
 * tag with hex-text TLV input and returns hex-text TLV. Some commands are answered at once: random
 * bytes, APDUs sent to the contactless reader, card detection, UI status and kernel type. Others
 * block on one of the static queues until app code fed by an EventDispatcher notification supplies
 * an answer through the offer methods. Transaction reports are turned into EmvTransData2 intents,
 * with field 55 built from the card's tags. A shared ResultState keeps the kernel type and the
 * ready, done and enabled flags across calls, including loadKeys, which starts the kernel.
 */
package app.emv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.bw.jni.BwKernel;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosPiccCardReader;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

import app.emv2.KernelType;
import app.emv2.RuPayPrMacqParam;
import app.emv2.RuPayServicesParam;
import app.emv2.StartKernelParam;

import app.emv3.EmvCardData;
import app.emv3.OutcomeParameters;
import app.emv3.UserInterfaceRequest;

import app.payment.ApduResponse2;
import app.payment.AuthResult;
import app.payment.CapabilityConfig;
import app.payment.EmvTransData2;
import app.payment.LogUtil;

import app.pboc.EventDispatcher;
import app.pboc.QpbocTransactor;

import app.trace.TaggedLog;

import app.pos.device.CardNumberUtil;
import app.pos.device.CryptoUtil;
import app.pos.device.DeviceUtil;
import app.pos.device.DumpUtil;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pos.device.StringUtil;
import app.pos.device.TlvUtil;

import barcode.LogHelper;

import app.util.ByteUtil;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

import logging.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each instance keeps its own last field 55. Everything else is static, so all instances share the
 * same queues, abort flag and ResultState.
 */
public class KernelProcessor implements KernelBridge {
    /**
     * Answer channels for the blocking callbacks: timeoutQueue feeds waitForTimeout, gpoQueue
     * feeds waitBeforeGpo (buildRupayPayload also fills it), gacQueue feeds waitBeforeGac, and
     * afterReadQueue feeds waitAfterReadRecord.
     */
    public static BlockingQueue<String> timeoutQueue, gpoQueue, gacQueue, afterReadQueue;
    /**
     * Host authorisation answers for handleRupayOnline, each one wrapped from an Intent by
     * offerOnlineData.
     */
    public static BlockingQueue<AuthResult> onlineDataQueue;
    /**
     * Shared kernel state: the selected KernelType and the ready, done and enabled flags.
     * transmitApduKernel raises done when a card exchange fails, and loadKeys and
     * displayTransReport both check it.
     */
    public static volatile ResultState kernelManager = new ResultState();
    /**
     * Result of the latest setField55 call. data holds the TLV bytes and status holds their
     * length, which callers pass as the length to hex-encode.
     */
    public ApduResponse2 lastField55 = null;
    public static final String kernelTag = "KernelFun";
    /**
     * Set by markOnlineAbort to end the wait in handleRupayOnline with a DF0B 3035 answer. The
     * waiting thread reads it once a second while another thread sets it, hence volatile.
     */
    public static volatile boolean onlineAbort = false;

    static {
        // Each queue holds at most 10 items. The offer* methods use add, which throws
        // IllegalStateException when a queue is full instead of blocking. Within this class, only
        // the wait* methods and handleRupayOnline take items out, so an answer offered while
        // nobody waits is consumed by the next wait; handleRupayOnline first drops such an answer.
        onlineDataQueue = new LinkedBlockingQueue<>(10);
        timeoutQueue = new LinkedBlockingQueue<>(10);
        gpoQueue = new LinkedBlockingQueue<>(10);
        gacQueue = new LinkedBlockingQueue<>(10);
        afterReadQueue = new LinkedBlockingQueue<>(10);
    }



    /**
     * Wraps the host answer Intent in an AuthResult with 0 as the second argument.
     * handleRupayOnline later reads its response code, auth code and IC data.
     */
    public static void offerOnlineData(Intent intent) {
        onlineDataQueue.add(new AuthResult(intent, 0));
    }

    /**
     * data must be a decimal number of seconds, because waitForTimeout passes it to
     * Integer.parseInt before handing it to detectPicc.
     */
    public static void offerTimeout(String data) {
        timeoutQueue.add(data);
    }

    /**
     * The string goes back to the kernel unchanged as the answer to command 0xE8.
     */
    public static void offerAfterReadRecord(String data) {
        afterReadQueue.add(data);
    }

    /**
     * The string goes back to the kernel unchanged as the answer to command 0xE6.
     */
    public static void offerGacData(String data) {
        gacQueue.add(data);
    }

    /**
     * The string goes back to the kernel unchanged as the answer to command 0xE7.
     */
    public static void offerGpoData(String data) {
        gpoQueue.add(data);
    }

    /**
     * Builds the RuPay answer for the GPO callback and queues it for waitBeforeGpo. The queued
     * string is data followed by the hex of DF77, which wraps an optional 9F06 holding the key
     * bytes at RUPAY_PRMISSKEY_INDEX and a 9F08 holding RuPayServicesParam.toTlv(). With no key
     * index and a service TLV S, for example, the result is data + "DF77" + length + "9F08" +
     * length + S, all as hex text.
     */
    public static void buildRupayPayload(String data,Bundle extras) throws Exception {
        String gpoTlv;


        String gpoLengthAndData;

        RuPayServicesParam rupayservices = new RuPayServicesParam();
        // Slot i matches position i of RUPAY_SERVICE_PRMACQ_INDEX_ARRAY. A slot stays null when
        // its key entry is missing, and an index array longer than ten overruns this array.
        RuPayPrMacqParam[] prMacqServices = new RuPayPrMacqParam[10];

        byte[] prMac;

        // A missing key entry leaves gpoTlv empty, which drops the 9F06 element further down.
        if(extras.containsKey("RUPAY_PRMISSKEY_INDEX")){
            prMac=getCustomKey(extras.getInt("RUPAY_PRMISSKEY_INDEX"));
            gpoTlv=prMac != null ? ByteUtil.toHexString(prMac, 0, prMac.length) : "" ;
        }else{
            gpoTlv="";
        }
        if(extras.containsKey("RUPAY_SERVICE_PRMACQ_INDEX_ARRAY")){
            byte[] riskManagementData = null;

            int[] indexArray = extras.getIntArray("RUPAY_SERVICE_PRMACQ_INDEX_ARRAY");

            // macqIndex is the 1-based position in the array, not the key index. An array {5, 7}
            // gives macqIndex 1 for key 5CUSTOMIZE_KEY.key and macqIndex 2 for key
            // 7CUSTOMIZE_KEY.key.
            for(int i=0;i<indexArray.length;i++){
                riskManagementData = getCustomKey(indexArray[i]);
                if(riskManagementData!=null){
                    RuPayPrMacqParam devSetRupayPRMACQ = new RuPayPrMacqParam(0);
                    devSetRupayPRMACQ.macqIndex = (byte) (1 + i);
                    devSetRupayPRMACQ.macqKey = riskManagementData;

                    devSetRupayPRMACQ.macqKcv = computeKeyCheck(devSetRupayPRMACQ.macqKey);

                    prMacqServices[i] = devSetRupayPRMACQ;
                }

            }
        }

        // Absent extras leave empty strings. Empty strings skip the byte conversion below, so
        // serviceData and serviceQualifier keep whatever RuPayServicesParam starts with.
        String RUPAY_SERVICE_DATA = "",RUPAY_SERVICE_ID="",RUPAY_SERVICE_QUALIFIER="";


        if (extras.containsKey("RUPAY_SERVICE_DATA")) {
            RUPAY_SERVICE_DATA = extras.getString("RUPAY_SERVICE_DATA");
        }


        if (extras.containsKey("RUPAY_SERVICE_ID")) {
            RUPAY_SERVICE_ID = extras.getString("RUPAY_SERVICE_ID");
        }


        if (extras.containsKey("RUPAY_SERVICE_QUALIFIER")) {
            RUPAY_SERVICE_QUALIFIER = extras.getString("RUPAY_SERVICE_QUALIFIER");
        }

        // The services block is marked active whether or not any service extras were supplied.
        rupayservices.active = true;


        rupayservices.serviceId = RUPAY_SERVICE_ID;
        rupayservices.services = prMacqServices;

        if (!StringUtil.isEmpty(RUPAY_SERVICE_DATA)) {
            byte[] devSetRupayServDt = ByteUtil.toBytes(RUPAY_SERVICE_DATA);
            rupayservices.serviceData = devSetRupayServDt;
        }

        if (!StringUtil.isEmpty(RUPAY_SERVICE_QUALIFIER)) {
            byte[] devSetRupayServQlfier = ByteUtil.toBytes(RUPAY_SERVICE_QUALIFIER);
            rupayservices.serviceQualifier = devSetRupayServQlfier;
        }


        // toTlv encodes the whole service block, and that encoding becomes the value of 9F08.
        byte[] DF08 = rupayservices.toTlv();


        // A builder given a null tag only concatenates the elements added to it, so DF77Buf is the
        // bare inner content that gets wrapped in DF77 next.
        BerTlvBuilder DF77 = new BerTlvBuilder((BerTag) null);
        //9F06 is optional
        if (!StringUtil.isEmpty(gpoTlv))
            DF77.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("9F06")), ByteUtil.toBytes(gpoTlv)));
        DF77.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("9F08")), DF08));
        byte[] DF77Buf = DF77.buildArray();

        BerTlvBuilder payloadBuilder = new BerTlvBuilder((BerTag) null);
        payloadBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("DF77")), DF77Buf));
        byte[] allcatedBytes = payloadBuilder.buildArray();
        // The caller's string comes first and the DF77 hex follows directly after it.
        gpoLengthAndData = data;
        gpoLengthAndData += ByteUtil.toHexString(allcatedBytes, 0, allcatedBytes.length);
        gpoQueue.add(gpoLengthAndData);
    }

    /**
     * Takes effect at the next one-second poll in handleRupayOnline. That method clears the flag
     * before it starts waiting, so an abort raised before the online request goes out is
     * discarded.
     */
    public static void markOnlineAbort() {
        onlineAbort = true;
    }

    /**
     * Reads a key entry whose name is the index followed by CUSTOMIZE_KEY.key; index 3 reads
     * "3CUSTOMIZE_KEY.key". The SDK-version and opened checks run first and may throw. A non-zero
     * PedGetKeyEntry result returns null, which buildRupayPayload treats as no key.
     */
    public static byte[] getCustomKey(int index) throws Exception {
        DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
        DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
        PosSecurityManager security = PosSecurityManager.getDefault();
        String key_name = index + "CUSTOMIZE_KEY.key";
        PosByteArray key = new PosByteArray();
        if (security.PedGetKeyEntry(key_name, key) == 0) {
            return key.buffer;
        }
        return null;

    }

    /**
     * Derives a three-byte check value by encrypting eight zero bytes with the key and keeping the
     * first three output bytes. An 8-byte key is doubled into 16 bytes as K|K before use, and a
     * 16-byte key is used as it is.
     */
    public static byte[] computeKeyCheck(byte[] key) throws Exception {

        byte[] clearText = new byte[8];
        byte[] keyLength = new byte[16];


        if (null != key) {

            if (key.length == 8) {
                System.arraycopy(key, 0, keyLength, 0, 8);
                System.arraycopy(key, 0, keyLength, 8, 8);
            } else if (key.length == 16) {
                System.arraycopy(key, 0, keyLength, 0, 16);

            }

        }


        byte[] dataOut = CryptoUtil.encrypt(keyLength, clearText);


        byte[] kcv = new byte[3];

        System.arraycopy(dataOut, 0, kcv, 0, 3);


        return kcv;
    }


    public int setField55(EmvCardData cardData) {
        Logger.info(getClass(), "setF55_BILL..." );
        // The buffer is sized by field55Capacity from the tags actually present, then trimmed to
        // len at the end.
        byte[] f55Bill_txt = new byte[field55Capacity(cardData)];
        int len = 0;

        byte[] appCryp = cardData.getTagValue("9F26");
        if (appCryp != null) {
            Logger.info(getClass(), "0x9F26[appCryp]:" + ByteUtil.toHex(appCryp, appCryp.length));
            // Each append writes at offset len and returns the new end, so every call must pass
            // len forward. The order of these blocks is the order of the tags in field 55.
            len = TlvUtil.appendTlv((short) 0x9F26, appCryp, 0, f55Bill_txt, len, 8);
        }

        byte[] cardSerialNum1 = cardData.getTagValue("5F34");
        if (cardSerialNum1 != null) {
            Logger.debug(getClass(), "0x5F34[csn1]:" + ByteUtil.toHex(cardSerialNum1, cardSerialNum1.length));
            // Variable-length tags pass their own length. Fixed-format tags such as 9F26 (8), 9F37
            // (4), 95 (5) and 9A (3) pass a fixed length instead.
            len = TlvUtil.appendTlv((short) 0x5F34, cardSerialNum1, 0, f55Bill_txt, len, cardSerialNum1.length);
        }

        byte[] IAD = cardData.getTagValue("9F10");
        if (IAD != null) {
            HexLogger.logHex(IAD, 0, IAD.length, new StringBuilder("0x9F10[IAD]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F10, IAD, 0, f55Bill_txt, len, IAD.length);
        }
        byte[] CID = cardData.getTagValue("9F27");
        if (CID != null) {
            HexLogger.logHex(CID, 0, CID.length, new StringBuilder("1>>>>0x9F27[CID]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F27, CID, 0, f55Bill_txt, len, 1);
        } else if (IAD != null) {
            byte[] CID_ = new byte[]{getCidType(IAD[4])};
            HexLogger.logHex(CID_, 0, CID_.length, new StringBuilder("2>>>>0x9F27[CID]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F27, CID_, 0, f55Bill_txt, len, 1);
        }
        byte[] unPredNum = cardData.getTagValue("9F37");
        if (unPredNum != null) {
            HexLogger.logHex(unPredNum, 0, unPredNum.length, new StringBuilder("0x9F37[unpredNum]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F37, unPredNum, 0, f55Bill_txt, len, 4);
        }
        byte[] appTxCoun = cardData.getTagValue("9F36");
        if (appTxCoun != null) {
            HexLogger.logHex(appTxCoun, 0, appTxCoun.length, new StringBuilder("0x9F36[ATC]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F36, appTxCoun, 0, f55Bill_txt, len, 2);
        }
        byte[] tvr = cardData.getTagValue("95");
        if (tvr != null) {
            HexLogger.logHex(tvr, 0, tvr.length, new StringBuilder("0x95[TVR]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x95, tvr, 0, f55Bill_txt, len, 5);
        }
        byte[] transDate = cardData.getTagValue("9A");
        if (transDate != null) {
            Logger.info(getClass(), "0x9A[transDate]: " + ByteUtil.toHex(transDate, transDate.length));
            len = TlvUtil.appendTlv((short) 0x9A, transDate, 0, f55Bill_txt, len, 3);
        }
        byte[] transType = cardData.getTagValue("9C");
        if (transType != null) {
            HexLogger.logHex(transType, 0, transType.length, new StringBuilder("0x9C[transType]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9C, transType, 0, f55Bill_txt, len, 1);
        }
        byte[] transAmount = cardData.getTagValue("9F02");
        if (transAmount == null) {
            Logger.info(getClass(), "0x9F02 is null");
            transAmount = "000000".getBytes();
        } else {
            HexLogger.logHex(transAmount, 0, transAmount.length, new StringBuilder("0x9F02[transAmount]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F02, transAmount, 0, f55Bill_txt, len, 6);
        }
        byte[] transCurrcyCode = cardData.getTagValue("5F2A");
        if (transCurrcyCode != null) {
            HexLogger.logHex(transCurrcyCode, 0, transCurrcyCode.length, new StringBuilder("0x5F2A[currencyCode]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x5F2A, transCurrcyCode, 0, f55Bill_txt, len, 2);
        }
        byte[] setApplInteChar = cardData.getTagValue("82");
        if (setApplInteChar != null) {
            HexLogger.logHex(setApplInteChar, 0, setApplInteChar.length, new StringBuilder("0x82[appInter]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x82, setApplInteChar, 0, f55Bill_txt, len, 2);
        }
        byte[] terminCountryCode = cardData.getTagValue("9F1A");
        if (terminCountryCode != null) {
            HexLogger.logHex(terminCountryCode, 0, terminCountryCode.length, new StringBuilder("0x9F1A[terCounCode]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F1A, terminCountryCode, 0, f55Bill_txt, len, 2);
        }
        // 9F03 is written even when absent, as six zero bytes, so field 55 carries it on every
        // path.
        byte[] tbbb = cardData.getTagValue("9F03");
        if (tbbb == null) {
            tbbb = new byte[6];
        }
        HexLogger.logHex(tbbb, 0, tbbb.length, new StringBuilder("0x9F03[amountOther]:"), getClass());
        len = TlvUtil.appendTlv((short) 0x9F03, tbbb, 0, f55Bill_txt, len, 6);

        byte[] byteItem = cardData.getTagValue("9F33");
        if (byteItem != null) {
            HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F33[terCapab]:"), getClass());
            len = TlvUtil.appendTlv((short) 0x9F33, byteItem, 0, f55Bill_txt, len, 3);
        }


        // The ecash setting picks one of two tag sets. Both include 9F1E, 84, 9F09, 9F41, 9F34,
        // 9F35 and 9F63, in different orders. This branch also adds 9F74 and 8A, and the other
        // branch adds 91, 71, 72 and DF31.
        if (PosConfig.getInstance().deviceHelper.isEcashEnabled()) {
            //private ecash
            Logger.info(getClass(), "获取电子现金快速支付TAG");//Get the electronic cash to quickly pay the TAG
            Logger.info(getClass(),"Get the electronic cash to quickly pay the TAG");
            byteItem = cardData.getTagValue("9F1E");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F1E[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F1E, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("84");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x84[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x84, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("9F09");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F09[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F09, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("9F41");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F41[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F41, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("9F34");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F34[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F34, byteItem, 0, f55Bill_txt, len, byteItem.length);

            }
            byteItem = cardData.getTagValue("9F35");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F35[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F35, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }

            byteItem = cardData.getTagValue("9F74");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F74[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F74, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }

            byteItem = cardData.getTagValue("9F63");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F63[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F63, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }

            // 8A is written on both arms here; when the card data lacks it, the value is the two
            // ASCII bytes of "Y1".
            byteItem = cardData.getTagValue("8A");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x8A[authResCode]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x8A, byteItem, 0, f55Bill_txt, len, 2);
            } else {
                byteItem = "Y1".getBytes();
                len = TlvUtil.appendTlv((short) 0x8A, byteItem, 0, f55Bill_txt, len, 2);
            }
        } else {
            // Outside ecash mode, 9F34 is always written, filled with three zero bytes when the
            // card data lacks it.
            byteItem = cardData.getTagValue("9F34");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F34[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F34, byteItem, 0, f55Bill_txt, len, byteItem.length);
            } else {
                len = TlvUtil.appendTlv((short) 0x9F34, new byte[3], 0, f55Bill_txt, len, 3);
            }
            byteItem = cardData.getTagValue("9F35");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F35[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F35, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("9F1E");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F1E[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F1E, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("84");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x84[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x84, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("9F09");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F09[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F09, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("9F41");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F41[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F41, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("91");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x91[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x91, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }


            byteItem = cardData.getTagValue("71");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x71[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x71, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }
            byteItem = cardData.getTagValue("72");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x72[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x72, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }

            byteItem = cardData.getTagValue("DF31");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0xDF31[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0xDF31, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }

            byteItem = cardData.getTagValue("9F63");
            if (byteItem != null) {
                HexLogger.logHex(byteItem, 0, byteItem.length, new StringBuilder("0x9F63[DataOut]:"), getClass());
                len = TlvUtil.appendTlv((short) 0x9F63, byteItem, 0, f55Bill_txt, len, byteItem.length);
            }

        }

        // Copies only the bytes actually written and drops the spare capacity.
        byte field55Data[] = new byte[len];
        System.arraycopy(f55Bill_txt, 0, field55Data, 0, len);
        Logger.info(getClass(), "Field55: " + ByteUtil.toHex(field55Data, len));

        // parseField55 only logs each element; field55Data is left as built.
        parseField55(field55Data);

        // Replaced on every call. outcomeParameterFun and handleRupayOnline read it right after
        // calling this method.
        lastField55 = new ApduResponse2();
        lastField55.valid = true;
        lastField55.data = field55Data;
        lastField55.status = len;

        // Returns 0 on every path, so callers get the result through lastField55.
        return 0;
    }

    /**
     * Reserves 256 bytes, plus the value length and 8 header bytes for each listed tag that is
     * present. With only an 8-byte 9F26 and a 2-byte 9F36, the size is 256 + 16 + 10 = 282. The
     * 256 covers the values setField55 writes for absent tags (9F03, 9F34, 8A and a derived 9F27).
     * Any tag appended in setField55 must also be listed here.
     */
    private static int field55Capacity(EmvCardData cardData) {
        String[] tags = {"9F26", "5F34", "9F10", "9F27", "9F37", "9F36", "95", "9A", "9C", "9F02",
                "5F2A", "82", "9F1A", "9F03", "9F33", "9F1E", "84", "9F09", "9F41", "9F34", "9F35",
                "9F74", "9F63", "8A", "91", "71", "72", "DF31"};
        int size = 256;
        for (String tag : tags) {
            byte[] value = cardData.getTagValue(tag);
            if (value != null) {
                size += value.length + 8;
            }
        }
        return size;
    }

    /**
     * Derives a CID value from the cryptogram type bits of an IAD byte.
     */
    public byte getCidType(byte data){
        // Only the two bits under mask 0x30 matter: 0 gives 0x00, 1 gives 0x40, 2 gives 0x80 and 3
        // gives 0x20. For example, 0x1F & 0x30 = 0x10, which shifts to 1 and returns 0x40.
        switch(((data&0x30)>>4)){
            case 0:
                return 0x00;
            case 1:
                return 0x40;
            case 2:
                return (byte)0x80;
            default :
                return 0x20;
        }
    }

    /**
     * The listener is ignored; results leave this class through EventDispatcher.
     */
    @Override
    public void setListener(KernelListener listener) {

    }

    /**
     * Dispatches one kernel callback. indata is hex text, turned back into bytes and parsed as
     * BER-TLV before use. The return value is hex-text TLV, or null for commands that give no
     * answer or match no case. Commands 0xD6, 0xD7, 0xE6, 0xE7 and 0xE8 can block the calling
     * thread until their answer arrives.
     */
    @SuppressLint("UseValueOf")
    @Override
    public String exchange(int tag, byte[] indata, int start) {
        String back = null;
        BerTlvParser parser;
        parser = new BerTlvParser();
        // Only the low byte of tag selects a case. Tag 226 (0xE2) gives byteValue -30, which
        // equals (byte) 0xE2, and tag 0x1E2 would match the same case.
        Integer iTag = new Integer(tag);
        Logger.info(getClass(), "CallbackProcessKernel:"+iTag.byteValue());
        // indata is logged here only when start is positive.
        if (indata!=null&&start>0) {
            Logger.info(getClass(), "CallbackProcessKernel outData: " +new String(indata));
        }
        switch (iTag.byteValue()) {
            case (byte) 0xD1:
            { // random data request
                Logger.info(getClass(), new String(indata));
                String data = new String(indata);
                byte[] outData = ByteUtil.toBytes(data, data.length());
                BerTlvs dfdb = parser.parse(outData, 0, outData.length);
                // Answers with as many random bytes as the integer in DF03 asks for.
                back = getPiccDataString(dfdb.find(new BerTag(HexUtil.fromHex("DF03"))).getIntValue());
            }
            break;
            case (byte) 0xD2:
            {
                // Fixed answer: DF04 holding the single byte 0x82, which is "DF040182" as hex
                // text.
                BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
                BerTag df04 = new BerTag(HexUtil.fromHex("DF04"));
                byte[] value = HexUtil.fromHex("82");
                builder.addBytes(df04, value, 0, value.length);
                byte[] bs = builder.buildArray();
                back = ByteUtil.toHexString(bs, 0, bs.length);
            }
            break;
            case (byte) 0xD3:
                // Stores the second byte of DF01 as the UI status; parseUiStatus returns 0 for any
                // other shape of input.
                KernelManager.getInstance().setUiStatus(parseUiStatus(indata));
                break;
            case (byte) 0xD4:
            { //transReport
                Logger.info(getClass(), "CMD_DISPLAY_TRANS_REPORT: " + new String(indata));
                String data = new String(indata);
                byte[] outData = ByteUtil.toBytes(data, data.length());
                displayTransReport(outData);
            }
            break;
            case (byte) 0xD6:
            {
                String data = new String(indata);
                Logger.info(getClass(), "CMD_TRANSACTION_FINACIAL_REQUEST " + new String(ByteUtil.toBytes(data, data.length())));
                byte[] outData = ByteUtil.toBytes(data, data.length());
                // When the RuPay kernel is selected, this blocks until a host answer arrives or
                // the wait is aborted.
                back = handleRupayOnline(outData);
            }
            break;
            case (byte) 0xD7:
                // Blocks until a timeout string arrives, then polls the reader for a card.
                back = waitForTimeout();
                break;
            case (byte) 0xD8:
            {
                String data = new String(indata);
                byte[] outData = ByteUtil.toBytes(data, data.length());
                BerTlvs dfdb = parser.parse(outData, 0, outData.length);
                // The DF09 text is only logged; the answer is the same whatever it holds.
                back = getCardData(dfdb.find(new BerTag(HexUtil.fromHex("DF09"))).getTextValue());
            }
            break;
            case (byte) 0xE2:
            { // contactless APDU exchange
                String data = new String(indata);
                byte[] outData = ByteUtil.toBytes(data, data.length());
                BerTlvs df01 = parser.parse(outData, 0, outData.length);
                BerTlv df01Tag = df01.find(new BerTag(HexUtil.fromHex("DF01")));

                // DF01 carries the command APDU for the contactless reader.
                back = transmitApduKernel(df01Tag.getBytesValue());
            }
            break;
            case (byte) 0xE3:
            { // kernel mode selection
                String data = new String(indata);
                byte[] outData = ByteUtil.toBytes(data, data.length());
                BerTlvs dfdb = parser.parse(outData, 0, outData.length);
                int byval = dfdb.find(new BerTag(HexUtil.fromHex("DF0F"))).getIntValue();
                // QuicsKernel is kept for DF0F values not listed below, such as 0x01 or 0x09.
                KernelType kernelType = KernelType.QuicsKernel;
                Logger.logTagged(getClass(), Logger.TAG, "kernelmode"+byval);
                switch (byval) {
                    case 0x02:
                        kernelType = KernelType.QvsdcKernel;
                        break;
                    case 0x03:
                        kernelType = KernelType.MastrtKernel;
                        break;
                    case 0x04:
                        kernelType = KernelType.DiscoveKernel;
                        break;
                    case 0x05:
                        kernelType = KernelType.AmexKernel;
                        break;
                    case 0x06:
                        kernelType = KernelType.JCBKernel;
                        break;
                    case 0x07:
                        kernelType = KernelType.MirKernel;
                        break;
                    case 0x08:
                        kernelType = KernelType.RupayKernel;
                        break;

                }
                // The mode is reported as EventDispatcher status 13 before it is stored. The
                // stored type later steers outcomeParameterFun, handleRupayOnline and getTrack2.
                EventDispatcher.getInstance().notifyStatus(13, byval);
                kernelManager.setConfig(kernelType);
            }
            break;
            case (byte) 0xE6:
                // Each of these three returns null at once unless isPinBypassed is set. Otherwise
                // it waits on gacQueue, gpoQueue or afterReadQueue respectively.
                back = waitBeforeGac(indata, start);

                break;
            case (byte) 0xE7:
                back = waitBeforeGpo(indata, start);

                break;
            case (byte) 0xE8:
                back = waitAfterReadRecord(indata, start);
                break;
            default:
                break;

        }
        return back;
    }


    /**
     * Logs the card data, then answers DF0A holding eight zero bytes whatever the input is.
     */
    public String getCardData(String cardData) {
        TaggedLog.logWithTag("Card", cardData, getClass());


        byte[] dfda=new byte[8];
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);


        builder.addBytes(new BerTag(HexUtil.fromHex("DF0A")), dfda,0,dfda.length);

        byte[] bs = builder.buildArray();
        return ByteUtil.toHexString(bs, 0, bs.length);
    }


    /**
     * Clears ready, then starts the kernel with params and clkparams. If done is set once
     * startKernel returns, done is cleared and ready is raised after a 100 ms pause. enabled is
     * cleared at the end either way.
     */
    @Override
    public void loadKeys(byte[] params, byte[] clkparams) {
        kernelManager.setReady(false);
        BwKernel.startKernel(params.length, params, clkparams);

        if (kernelManager.isDone()) {
            kernelManager.setDone(false);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            kernelManager.setReady(true);

        }

        kernelManager.setEnabled(false);
    }


    /**
     * Clears enabled and ready; done and the stored kernel type are left as they were.
     */
    @Override
    public void reset() {
        kernelManager.setEnabled(false);
        kernelManager.setReady( false);
    }

    @Override
    public void setRequest(StartKernelParam request) {
    }

    public void onStatusChanged(byte statusCode) {

    }

    /**
     * Turns the kernel's transaction report into an app message. 9F72 supplies the outcome and
     * 9F73 the UI request, and messageIdentifier picks the handler. 26 and 27 go to
     * outcomeParameterFun when the outcome status is 0x30 and to outcomeParameterOffline
     * otherwise; 3 goes offline, 4 online, and 5 to 7 go to outcomeParameterWithUi. Other values
     * reach the generic message at the end. Each handled case needs 9F71 and sends message 516
     * when it is missing.
     */
    public void displayTransReport(byte[] outData) {
        Logger.info(getClass(), "DisplayTransReport>>>>1");



         // A failed card exchange, flagged as done by transmitApduKernel, ends the report early
         // with code -4 and nothing decoded.
         if(kernelManager.isDone()){
            Intent intent=new Intent();
            intent.putExtra("state","PBOC");
            intent.putExtra( "code",-4);
            EventDispatcher.getInstance().sendIntent(0,intent);
            return;
        }
        EmvCardData decoder = null;
        OutcomeParameters outcomeParameters = null;
        UserInterfaceRequest interfaceRequest = null;

        BerTlvs tlvTree = new BerTlvParser().parse(outData, 0, outData.length);

        EmvCardData data = new EmvCardData();


        BerTlv dealTlv = tlvTree.find(new BerTag(HexUtil.fromHex("9F72")));
        if (null != dealTlv) {
            outcomeParameters = new OutcomeParameters(dealTlv.getBytesValue());
        } else {
            //使用默认设置
            outcomeParameters = new OutcomeParameters(new byte[8]);
        }
        data.outcome = outcomeParameters;

        dealTlv = tlvTree.find(new BerTag(HexUtil.fromHex("9F73")));
        if (null != dealTlv) {
            interfaceRequest = new UserInterfaceRequest(dealTlv.getBytesValue());
            Logger.info(getClass(), "mInterfaceRequestData.MessageIdentifier : " + interfaceRequest.messageIdentifier);
            LogHelper.logAppended(new StringBuilder("mInterfaceRequestData.Status : "), interfaceRequest.status, getClass());
        } else {
            //使用默认设置
            Logger.info(getClass(), "mInterfaceRequestData -- default");
            // The default request uses identifier 0x1D, which matches no case below. A report
            // without 9F73 therefore takes the generic path at the end.
            interfaceRequest = new UserInterfaceRequest(new byte[22]);
            interfaceRequest.messageIdentifier = (byte) 0x1D;
            interfaceRequest.status = 5;
        }

        switch (interfaceRequest.messageIdentifier) {
            case 27:
            {
                if (outcomeParameters.status == 0x30) {
                    Logger.info(getClass(), "DisplayTransReport>>>>4");
                    BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                    if (null == el) {
                        EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                        return;
                    }

                    data.loadPair(el.getBytesValue(), outData);
                    Logger.info(getClass(), "DisplayTransReport>>>>5");
                    outcomeParameterFun(outcomeParameters, el.getBytesValue());
                } else {
                    Logger.info(getClass(), "DisplayTransReport>>>>6");

                    BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                    if (null == el) {
                        EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                        return;
                    }

                    data.loadPair(el.getBytesValue(), outData);
                    Logger.info(getClass(), "DisplayTransReport>>>>7");
                    outcomeParameterOffline(outcomeParameters, el.getBytesValue());

                }
            }
            return;
            case 26:
            {
                if (outcomeParameters.status == 0x30) {
                    Logger.info(getClass(), "DisplayTransReport>>>>4");
                    BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                    if (null == el) {
                        EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                        return;
                    }

                    data.loadPair(el.getBytesValue(), outData);
                    Logger.info(getClass(), "DisplayTransReport>>>>5");
                    outcomeParameterFun(outcomeParameters, el.getBytesValue());
                } else {
                    Logger.info(getClass(), "DisplayTransReport>>>>6");

                    BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                    if (null == el) {
                        EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                        return;
                    }

                    data.loadPair(el.getBytesValue(), outData);
                    Logger.info(getClass(), "DisplayTransReport>>>>7");
                    outcomeParameterOffline(outcomeParameters, el.getBytesValue());

                }
            }
            return;
            case 0x05:
            case 0x06:
            case 0x07:
            {
                BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                // Only this branch also closes TransferControl when 9F71 is missing.
                if (null == el) {
                    EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                    TransferControl.close();
                    return;
                }

                data.loadPair(el.getBytesValue(), outData);
                Logger.info(getClass(), "DisplayTransReport>>>>9");
                outcomeParameterWithUi(outcomeParameters, el.getBytesValue(),interfaceRequest.messageIdentifier);
                return;
            }

            case 0x03:
                Logger.info(getClass(), "DisplayTransReport>>>>8");
                BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                if (null == el) {
                    EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                    return;
                }

                data.loadPair(el.getBytesValue(), outData);
                Logger.info(getClass(), "DisplayTransReport>>>>9");
                outcomeParameterOffline(outcomeParameters, el.getBytesValue());

                return;
            case 0x04:
                Logger.info(getClass(), "DisplayTransReport>>>>2");
                el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
                if (null == el) {
                    EventDispatcher.getInstance().sendMessage(8, 516, new Intent());
                    return;
                }

                data.loadPair(el.getBytesValue(), outData);
                Logger.info(getClass(), "DisplayTransReport>>>>3");
                outcomeParameterFun(outcomeParameters, el.getBytesValue());
                return;

        }


        // Generic path: stores the decoded 9F71 as the decoder, closes TransferControl, and sends
        // 516 with ui_code and errCode.
        BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F71")));
        decoder = new EmvCardData();
        decoder.loadPair(el.getBytesValue(), null);
        KernelManager.getInstance().setDecoder(decoder);
        Intent intent=new Intent();
        intent.putExtra("state","PBOC");
        intent.putExtra("ui_code",interfaceRequest.messageIdentifier);
        intent.putExtra("errCode",KernelManager.instance.getMode());
        TransferControl.close();
        EventDispatcher.getInstance().sendMessage(8, 516, intent);


    }
    
    public void checkBeforeGac(BerTlvs tlvTree) {
        BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F73")));
        if (null != el) {
            new UserInterfaceRequest(el.getBytesValue());
        }
    }
    
    
    /**
     * Online outcome. Decodes the 9F71 card data and fills EmvTransData2 with PAN, masked PAN,
     * track 2, expiry, card sequence number, raw kernel data, CVM and field 55. It then sends
     * message 518 for the RuPay kernel or 64257 for any other, and releases TransferControl.
     */
    public final int outcomeParameterFun(OutcomeParameters outcomeParameters, byte[] param) {
        Logger.info(getClass(), "OutcomeParameterFun:" + ByteUtil.toHexString(param,0,param.length));
        EmvCardData emvCardData = new EmvCardData();
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvCardData.loadPair(param, null);
        KernelManager.getInstance().setDecoder(emvCardData);

        String track2_ = getTrack2(emvCardData);
        TaggedLog.logWithTag("tr2_ = ", track2_,getClass());
        if (track2_ != null) {
            String pan;
            // The PAN is the track 2 text before the D separator: "1234567890123456D2512..." gives
            // "1234567890123456". The text must contain a D for substring to succeed.
            pan = track2_.substring(0, track2_.indexOf("D"));
            emvTransData.setPan(pan);
            emvTransData.setMaskedPan(CardNumberUtil.maskPan(pan, true));
            emvTransData.setTrack2(track2_);
            emvTransData.setExpiredDate(CardNumberUtil.extractExpiry(track2_.getBytes()));
        }
        emvTransData.setCardSeqNum(emvCardData.getTagText("5F34"));

        emvTransData.setKernelData(param);

        emvTransData.setTcData(ByteUtil.toHexString(param,0,param.length));
        LogHelper.logAppended(new StringBuilder("OutcomeParameterFun>>>>"), outcomeParameters.cvm, getClass());
        emvTransData.setCvmCode(outcomeParameters.cvm);

        // Must run before the IC data is read, because it replaces lastField55.
        setField55(emvCardData);
        emvTransData.setIcData(ByteUtil.toHexString(lastField55.data,0,lastField55.status));
        emvTransData.setIcData(ByteUtil.toHexString(lastField55.data,0,lastField55.status));
        if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {

            PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
        }
        if(kernelManager.getConfig().equals(KernelType.RupayKernel)){
            EventDispatcher.getInstance().sendMessage(8, 518, emvTransData.intent);
        }else {
            EventDispatcher.getInstance().sendMessage(8, 64257, emvTransData.intent);
        }



        TransferControl.release();
        LogHelper.logAppended(new StringBuilder("Status>>>>"), outcomeParameters.status, getClass());
        return 0;
    }


    /**
     * Same card-data extraction as outcomeParameterFun, without field 55 or the beep. Sends
     * message 514, then closes TransferControl instead of releasing it.
     */
    public final int outcomeParameterConfirm(OutcomeParameters outcomeParameters, byte[] param) {
        EmvCardData emvCardData = new EmvCardData();
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvCardData.loadPair(param, null);
        KernelManager.getInstance().setDecoder(emvCardData);
        String track2_ = getTrack2(emvCardData);
        TaggedLog.logWithTag("tr2_ = ", track2_,getClass());
        if (track2_ != null) {
            String pan;
            pan = track2_.substring(0, track2_.indexOf("D"));
            emvTransData.setPan(pan);
            emvTransData.setMaskedPan(CardNumberUtil.maskPan(pan, true));
            emvTransData.setTrack2(track2_);
            emvTransData.setExpiredDate(CardNumberUtil.extractExpiry(track2_.getBytes()));
        }
        emvTransData.setCardSeqNum(emvCardData.getTagText("5F34"));

        emvTransData.setKernelData(param);
        LogHelper.logAppended(new StringBuilder("OutcomeParameterFun>>>>"), outcomeParameters.cvm, getClass());
        emvTransData.setCvmCode(outcomeParameters.cvm);
        EventDispatcher.getInstance().sendMessage(8, 514, emvTransData.intent);
        Logger.info(getClass(), "Status>>>>" + outcomeParameters.status);
        TransferControl.close();
        return 0;
    }

    /**
     * Like outcomeParameterConfirm, but also puts the UI identifier and the current KernelManager
     * mode on the intent as ui_code and errCode.
     */
    public final int outcomeParameterWithUi(OutcomeParameters outcomeParameters, byte[] param,byte uiCode) {
        EmvCardData emvCardData = new EmvCardData();
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvCardData.loadPair(param, null);
        KernelManager.getInstance().setDecoder(emvCardData);
        String track2_ = getTrack2(emvCardData);
        TaggedLog.logWithTag("tr2_ = ", track2_,getClass());
        if (track2_ != null) {
            String pan;
            pan = track2_.substring(0, track2_.indexOf("D"));
            emvTransData.setPan(pan);
            emvTransData.setMaskedPan(CardNumberUtil.maskPan(pan, true));
            emvTransData.setTrack2(track2_);
            emvTransData.setExpiredDate(CardNumberUtil.extractExpiry(track2_.getBytes()));
        }
        emvTransData.setCardSeqNum(emvCardData.getTagText("5F34"));
        emvTransData.setKernelData(param);
        Logger.info(getClass(), "OutcomeParameterFun>>>>" + outcomeParameters.cvm);
        LogUtil.log("ui_code>>>>",uiCode,getClass());
        emvTransData.setCvmCode(outcomeParameters.cvm);
        Intent intent=emvTransData.intent;
        intent.putExtra("ui_code",uiCode);
        intent.putExtra("errCode",KernelManager.instance.getMode());
        EventDispatcher.getInstance().sendMessage(8, 514, intent);
        Logger.info(getClass(), "Status>>>>" + outcomeParameters.status);
        TransferControl.close();
        return 0;
    }

    /**
     * Offline outcome. Same extraction as outcomeParameterFun without field 55, an optional beep,
     * then message 513 and TransferControl.release.
     */
    public final int outcomeParameterOffline(OutcomeParameters outcomeParameters, byte[] param) {
        Logger.info(getClass(), "OutcomeParameterFunOffline:"+ByteUtil.toHexString(param,0,param.length));
        EmvCardData emvCardData = new EmvCardData();
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvCardData.loadPair(param, null);
        KernelManager.getInstance().setDecoder(emvCardData);
        String track2_ = getTrack2(emvCardData);
        TaggedLog.logWithTag("tr2_ = ", track2_,getClass());
        if (track2_ != null) {
            String pan;
            pan = track2_.substring(0, track2_.indexOf("D"));
            emvTransData.setPan(pan);
            emvTransData.setMaskedPan(CardNumberUtil.maskPan(pan, true));
            emvTransData.setTrack2(track2_);
            emvTransData.setExpiredDate(CardNumberUtil.extractExpiry(track2_.getBytes()));
        }
        emvTransData.setCardSeqNum(emvCardData.getTagText("5F34"));
        Logger.info(getClass(),"Card SN:"+ emvTransData.getCardSeqNum());

        emvTransData.setKernelData(param);
        LogHelper.logAppended(new StringBuilder("OutcomeParameterFun>>>>"), outcomeParameters.cvm, getClass());
        emvTransData.setCvmCode(outcomeParameters.cvm);

        if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {
            PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
        }

        EventDispatcher.getInstance().sendMessage(8, 513, emvTransData.intent);
        Logger.info(getClass(), "Status>>>>" + outcomeParameters.status);


        TransferControl.release();
        return 0;
    }



    /**
     * size is the byte count from DF03, so the answer is twice that many hex characters. poll.len
     * limits encoding to the bytes actually returned.
     */
    public String getPiccDataString(int size) {
        PosSecurityFacade securityFacade = new PosSecurityFacade();

        PosByteArray poll = securityFacade.getRandomArray(size);
        return ByteUtil.toHexString(poll.buffer, 0, poll.len);
    }




    /**
     * Sends signal 15 to the app, then waits for offerTimeout with no overall limit. The string is
     * parsed as seconds for detectPicc. A non-numeric string throws NumberFormatException to the
     * caller, and an interrupt returns null.
     */
    public String waitForTimeout() {
        String timeoutValue;
        int timeout;
        EventDispatcher.getInstance().sendSignal(15);
        try {


            do {
                // Polls in one-second slices so each empty slot is logged. The loop ends only on a
                // value or an interrupt.
                timeoutValue = timeoutQueue.poll(1, TimeUnit.SECONDS);

                Logger.info(getClass(), "str_timeout = " + timeoutValue);
            } while (timeoutValue == null);


            timeout = Integer.parseInt(timeoutValue);
            Logger.info(getClass(), "timeout = " + timeout);
            return detectPicc(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Answers the kernel's online request. For the RuPay kernel it builds the transaction intent
     * with field 55, sends it as intent 7, and waits for offerOnlineData or markOnlineAbort. For
     * any other kernel it returns "DF0B023030" at once without contacting the host.
     */
    public String handleRupayOnline(byte[] data) {

        // The kernel type is the one stored by the latest 0xE3 command.
        if(kernelManager.getConfig().equals(KernelType.RupayKernel)) {

            EmvCardData emvCardData = new EmvCardData();
            EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
            emvCardData.loadPair(data, null);

            BerTlvParser parser = new BerTlvParser();
            BerTlvs tlvTree = parser.parse(data, 0, data.length);
            Logger.verbose(getClass(),"data length:"+data.length);
            Logger.verbose(getClass(),"data:"+ByteUtil.toHexString(data,0,data.length));
            OutcomeParameters outcomeParameters;
            BerTlv el = tlvTree.find(new BerTag(HexUtil.fromHex("9F72")));
            outcomeParameters = new OutcomeParameters(el.getBytesValue());
            Logger.info(getClass(), "OutcomeParameterSet:" + outcomeParameters.toString());
            KernelManager.getInstance().setDecoder(emvCardData);
            String data57 = emvCardData.getTagText("57");
            // Track 2 here comes straight from tag 57 rather than through getTrack2, so the DF03
            // choice made there for Amex does not apply.
            String track2_ = TlvUtil.normalizeTrack2(data57);
            TaggedLog.logWithTag("tr2_ = ", track2_,getClass());
            if (track2_ != null) {
                String pan;
                pan = track2_.substring(0, track2_.indexOf("D"));
                emvTransData.setPan(pan);
                emvTransData.setMaskedPan(CardNumberUtil.maskPan(pan, true));
                emvTransData.setTrack2(track2_);
                emvTransData.setExpiredDate(CardNumberUtil.extractExpiry(track2_.getBytes()));
            }


            LogHelper.logAppended(new StringBuilder("OutcomeParameterFun>>>>"), outcomeParameters.cvm, getClass());
            emvTransData.setCvmCode(outcomeParameters.cvm);
            emvTransData.setCardSeqNum( emvCardData.getTagText("5F34"));
            emvTransData.setKernelData(data);
            setField55(emvCardData);
            emvTransData.setIcData(ByteUtil.toHexString(lastField55.data,0,lastField55.status));

            // Clears any abort or host answer left from an earlier transaction so neither ends
            // or answers this wait.
            onlineAbort = false;
            onlineDataQueue.clear();
            // The intent carries PAN, track 2, CVM, kernel data and field 55 for the host request.
            EventDispatcher.getInstance().sendIntent(7, emvTransData.intent);
            try {
                do {
                    AuthResult mGuest = onlineDataQueue.poll(1, TimeUnit.SECONDS);
                    if (mGuest != null) {
                        Logger.info(getClass(), "Get Rupay contactless Online Data");
                        Logger.info(getClass(), "ResponseCode:" + mGuest.getRespCode());
                        Logger.info(getClass(), "AuthCode:" + mGuest.getAuthCode());
                        Logger.info(getClass(), "ICData:" + mGuest.getIcData());

                        BerTlvBuilder statusBuilder = new BerTlvBuilder((BerTag) null);

                        String responseCode;
                        // Only the exact response code "00" maps to "3030", the ASCII bytes of
                        // "00". Any other code, or none at all, maps to "3035".
                        if (mGuest.getRespCode() != null) {
                            if (mGuest.getRespCode().equals("00")) {
                                responseCode = "3030";
                                statusBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("DF0B")), ByteUtil.toBytes(responseCode,4)));
                            } else {
                                responseCode = "3035";
                                statusBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("DF0B")), ByteUtil.toBytes(responseCode,4)));
                            }
                        }
                        else{
                            responseCode = "3035";
                            statusBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("DF0B")), ByteUtil.toBytes(responseCode,4)));
                        }


                        // DF0C and DF0E are added only when the auth code and the IC data are
                        // present.
                        if (mGuest.getAuthCode() != null) {
                            statusBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("DF0C")), ByteUtil.toBytes(mGuest.getAuthCode())));
                        }

                        if (mGuest.getIcData() != null) {
                            statusBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.fromHex("DF0E")), ByteUtil.toBytes(mGuest.getIcData())));
                        }

                        byte[] allcatedPinByte = statusBuilder.buildArray();
                        Logger.info(getClass(), "TransactionAuthRequset return:"+ ByteUtil.toHexString(allcatedPinByte, 0, allcatedPinByte.length));
                        return ByteUtil.toHexString(allcatedPinByte, 0, allcatedPinByte.length);
                    }
                    // Checked after each empty one-second poll, so an abort ends the wait within
                    // about a second and is cleared here.
                    if (onlineAbort) {
                        onlineAbort = false;
                        String responseCode = "3035";
                        // The literal is the same TLV written as hex: tag DF0B, length 02, value
                        // 3035.
                        return "DF0B" + "02" + responseCode;
                    }
                } while (!onlineAbort);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt answers the same way as an abort.
                return "DF0B" + "02" + "3035";
            }
        }


        // Default answer when no host answer is handled above.
        String respCode = "3030";
        return "DF0B" + "02" + respCode;

    }

    /**
     * Sends one APDU to the contactless reader and wraps the reply as hex TLV, with DF06 for
     * response data and DF07 for the status word. A result of -1 (which stays in place when
     * transmitApdu throws) or 0xF443 sets done in ResultState and answers DF05 with 0x01,
     * "DF050101".
     */
    public String transmitApduKernel(byte[] sendData) {
        int result = -1;
        PosByteArray dataOut = new PosByteArray();
        PosByteArray swOut = new PosByteArray();
        BerTlvBuilder builder = new BerTlvBuilder((BerTag) null);
        // 非接APDU传送
        try {
            result = PosCardReaderManager.getDefault(PosConfig.getInstance().context).getPiccCardReader().transmitApdu(sendData, dataOut, swOut);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == -1 || result == 0xF443) {
            kernelManager.setDone(true);
            byte[] result_val = new byte[1];
            result_val[0] = 0x01;
            builder.addBytes(new BerTag(HexUtil.fromHex("DF05")), result_val, 0, result_val.length);

            byte[] bs = builder.buildArray();
            String resultStatus = ByteUtil.toHexString(bs, 0, bs.length);

            HexLogger.logHex(bs, 0, bs.length, new StringBuilder("TransmitApduKernel:"), getClass());


            return resultStatus;
        } else {

            if (result >= 0 && dataOut.len > 0) {

                // Response data is added only when the call succeeded and returned bytes; a reply
                // with only a status word yields just DF07.
                builder.addBytes(new BerTag(HexUtil.fromHex("DF06")), dataOut.buffer);
            }

            if (swOut.len > 0) {


                builder.addBytes(new BerTag(HexUtil.fromHex("DF07")), swOut.buffer);
                // A status word whose first byte is neither 0x90 nor 0x00 also gets a DF06 of two
                // zero bytes after DF07.
                if (swOut.buffer[0] != (byte) 0x90 && swOut.buffer[0] != 0x00) {

                    byte[] sw = new byte[2];
                    builder.addBytes(new BerTag(HexUtil.fromHex("DF06")), sw,0,sw.length);
                }
            }

            byte[] allcatedByte = builder.buildArray();
            HexLogger.logHex(allcatedByte, 0, allcatedByte.length, new StringBuilder("TransmitApduKernel:"), getClass());

            return ByteUtil.toHexString(allcatedByte, 0, allcatedByte.length);
        }
    }

    /**
     * Reopens the contactless reader and polls for a card every 50 ms until timeoutDetect seconds
     * have passed; 30 gives a 30000 ms window. Returns "DF080101" on the first successful detect.
     * Returns null if there is no reader, if open fails, or if time runs out.
     */
    public final String detectPicc(int timeoutDetect) {

        long starTime = System.currentTimeMillis();
        int timeout = 1000 * timeoutDetect;

        PosCardReaderManager cardReaderManager = PosCardReaderManager.getDefault(PosConfig.getInstance().context);
        PosPiccCardReader ps = cardReaderManager.getPiccCardReader();
        if (ps == null) {
            return null;
        }

        //不管卡槽是否打开，先关闭再打开
        ps.close();
        Logger.info(getClass(), "open() ");





        int ret = ps.open();

        if (ret != 0) {

            return null;
        }
        Logger.info(getClass(), "detect() ");

        // The window counts from method entry, so the time spent closing and reopening the reader
        // is included.
        while (System.currentTimeMillis() - starTime <= timeout) {
            ret = ps.detect();

            if (ret == 0) {

                Logger.info(getClass(), "detect() success");


                Logger.info(getClass(), "return:");
                return "DF080101";// 成功返回
            }

            PosUtils.delayms(50);
        }


        Logger.info(getClass(), "detect() timeout");
        return null;
    }

    /**
     * Picks the tag that holds track 2 text. Tag 57 is used, except for the Amex kernel with a
     * 2-byte AIP (4 hex characters) whose second byte has bit 8 clear; then DF03 is tried first,
     * with 57 as the fallback. For example, AIP "1980" keeps 57 and AIP "1900" tries DF03.
     */
    public final String getTrack2(EmvCardData emvCardData) {

        String track2_ = "";
        String codeAIP = emvCardData.getTagText("82");
        Logger.info(getClass(), "AIP:" + codeAIP);
        Logger.info(getClass(), "KernelType:" + kernelManager.getConfig());
        if (codeAIP ==null||codeAIP.isEmpty() || codeAIP.length() != 4 || kernelManager.getConfig() != KernelType.AmexKernel) {
            track2_ = TlvUtil.normalizeTrack2(emvCardData.getTagText("57"));
        } else {
            byte qpsPakcAIP1 = ByteUtil.toBytes(codeAIP, codeAIP.length())[1];
            // The mask sign-extends to -128, so a set bit yields -128, which equals (byte)(1 << 7)
            // and keeps tag 57. A clear bit yields 0 and selects DF03.
            short bitValue = (short) (qpsPakcAIP1 & ((byte) (1 << 7)));
            if (bitValue != (byte) (1 << 7)) {
                // AIP byte 2 bit 8 not set: prefer DF03, fall back to tag 57
                track2_ = TlvUtil.normalizeTrack2(emvCardData.getTagText("DF03"));
                if (track2_ == null ||track2_.isEmpty()) {
                    track2_ = TlvUtil.normalizeTrack2(emvCardData.getTagText("57"));
                }

            } else {
                track2_ = TlvUtil.normalizeTrack2(emvCardData.getTagText("57"));

            }
        }


        return track2_;
    }

    /**
     * Returns the second byte of DF01 when DF01 holds exactly two bytes; DF01 value 0x0103 gives
     * 0x03. Empty input, a missing DF01, or any other length gives 0.
     */
    public final byte parseUiStatus(byte[] data) {
        if(data == null || data.length ==0)
            return 0;

        Logger.info(getClass(), "UiStatus:"+new String(data));
        BerTlvParser tlvParser = new BerTlvParser();

        String hexData = new String(data);
        byte[] df40Buf = ByteUtil.toBytes(hexData, hexData.length());
        BerTlvs transData = tlvParser.parse(df40Buf, 0, df40Buf.length);



        BerTlv elementList = transData.find(new BerTag(HexUtil
                .fromHex("DF01")));
        if(elementList!=null){
            byte[] result = elementList.getBytesValue();

            if(result.length == 2) {
                LogUtil.log("Status:",result[1],getClass());
                return result[1];
            }
        }

        return 0;
    }




    /**
     * Logs every TLV element of field 55.
     */
    public int parseField55(byte[] field) {
        Logger.info(getClass(),"parseF55 ..");

        LogHelper.logAppended(new StringBuilder("F55 len = "), field.length, getClass());

        int offset = 0;
        String tag;

        // 解析 F55
        while (offset < field.length) {
            // parseTlvHeader returns the tag, the value offset and the value length, and the next
            // element starts right after the value.
            short[] fieldparse = TlvUtil.parseTlvHeader(field, offset);
            if (fieldparse == null || fieldparse.length != 3)
                break;
            // Stops on a header it cannot read or a value that runs past the end, leaving the rest
            // unlogged.
            if (field.length < (fieldparse[1] + fieldparse[2]))
                break;
            byte[] value = new byte[fieldparse[2]];
            System.arraycopy(field, fieldparse[1], value, 0, fieldparse[2]);

            tag = DumpUtil.formatTag(TlvUtil.tagToHex(fieldparse[0]), false);

            Logger.info(QpbocTransactor.class,"TLVParse [" + tag + "][" + fieldparse[2]
                    + "][" + DumpUtil.dumpHex(value) + "]");

            offset = fieldparse[1] + fieldparse[2];
        }
        return 0;
    }

    /**
     * Hands the record data to the app as intent 23 and waits for offerAfterReadRecord, returning
     * that string to the kernel unchanged. Returns null at once unless isPinBypassed is set, and
     * on interrupt; otherwise the wait has no time limit.
     */
    public final String waitAfterReadRecord(byte[] indata, int start) {
        String tlvData;
        Logger.info(getClass(), "isIfSupportContactLessBeforCallBack:"+CapabilityConfig.getInstance().isPinBypassed());
        if (!CapabilityConfig.getInstance().isPinBypassed())
            return null;
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvTransData.setKernelData(indata);

        EventDispatcher.getInstance().sendIntent(23,emvTransData.intent);

        try {
            do {
                tlvData = afterReadQueue.poll(1, TimeUnit.SECONDS);
                Logger.info(getClass(), "setAfterReadRecord tlvData = " + tlvData);
            } while (tlvData == null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        return tlvData;
    }



    /**
     * Same pattern as waitAfterReadRecord, announced as intent 21, with the answer taken from
     * gacQueue.
     */
    public final String waitBeforeGac(byte[] data, int start) {
        String tlvData;
        Logger.info(getClass(), "isIfSupportContactLessBeforCallBack:"+CapabilityConfig.getInstance().isPinBypassed());
        if (!CapabilityConfig.getInstance().isPinBypassed())
            return null;
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvTransData.setKernelData(data);

        EventDispatcher.getInstance().sendIntent(21,emvTransData.intent);

        try {
            do {
                tlvData = gacQueue.poll(1, TimeUnit.SECONDS);
                Logger.info(getClass(), "setBeforGAC tlvData = " + tlvData);
            } while (tlvData == null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        return tlvData;
    }

    /**
     * Same pattern, announced as intent 20, with the answer taken from gpoQueue. buildRupayPayload
     * may fill that queue, and an answer queued before this call is returned by the first poll.
     */
    public final String waitBeforeGpo(byte[] data, int start) {
        String tlvData;
        Logger.info(getClass(), "isIfSupportContactLessBeforCallBack:"+CapabilityConfig.getInstance().isPinBypassed());
        if (!CapabilityConfig.getInstance().isPinBypassed())
            return null;
        EmvTransData2 emvTransData = new EmvTransData2(new Intent(),0);
        emvTransData.setKernelData(data);

        EventDispatcher.getInstance().sendIntent(20,emvTransData.intent);

        try {
            do {
                tlvData = gpoQueue.poll(1, TimeUnit.SECONDS);
                Logger.info(getClass(), "setBeforGPO tlvData = " + tlvData);
            } while (tlvData == null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        return tlvData;
    }
}
