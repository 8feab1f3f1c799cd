/*
 * Connects a native EMV/PBOC kernel, reached through the native methods, to an
 * application-supplied TransactionCallback. Each query method follows the same steps: it reads the
 * static callback, resets the static result to null, arms a fresh one-count latch, calls one
 * request method, and then blocks until a signal method, notifySuccess or cancelWait counts the
 * latch down. The answer travels back through result, and a null result becomes "-1".
 * startTransaction and startEmvSession install the callback before any native flow runs. APDUs go
 * out through transmitApdu to the static ApduProcessor set by setCardHandler.
 */
package com.dorvovan.libpboc;

import util.HexUtil;
import util.TlvUtil;
import model.ActionRequest;
import model.AppCandidate;
import model.AppSelectRequest;
import model.CardNoInfo;
import model.CertRequest;
import model.PinInfo;
import card.CardIoHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EmvL2
{

    /**
     * Shared instance returned by getInstance; the int constructor does nothing more than the
     * no-arg one.
     */
    public static EmvL2 instance = new EmvL2(0);
    /**
     * Call back interface for emv process.
     */
    public static TransactionCallback callback;
    /**
     * Processor used by transmitApdu; while it is null, transmitApdu returns -1.
     */
    public static ApduProcessor cardHandler;

    /**
     * Non-null only while a query is waiting: each query creates it just before calling the
     * callback and clears it after the wait ends. Signal methods return without effect while it is
     * null, so an answer given when no query is pending is dropped.
     */
    public static CountDownLatch latch;
    /**
     * Answer slot shared by every query; each query resets it to null before waiting, so a release
     * that sets nothing reads as "-1".
     */
    public static String result = "";


    public EmvL2() {
    }

    public EmvL2(int i) {
    }


    /**
     * A non-null processor first switches the native side to external reader mode 1; passing null
     * only clears the field and leaves the native mode as it was.
     */
    public static void setCardHandler(ApduProcessor instance) {
        if (instance != null) {
            setExternalReader(1);
        }
        cardHandler = instance;
    }

    public static EmvL2 getInstance() {
        return instance;
    }

    /**
     * Answers the pending query with "1", and does nothing when no query is waiting.
     */
    public void notifySuccess() {
        if(latch == null) return;
        result = "1";
        latch.countDown();
    }

    /**
     * The callback is stored before the native flow starts so that later query methods reach this
     * callback and not an earlier one.
     */
    public int startTransaction(EmvTransData transData, TransactionCallback callback1) {
        callback = callback1;
        return emvProcessFlow1(transData);
    }

    public int sendCardCode(byte[] cmd, int i) {
        return 0;
    }

    /**
     * Forwards cmd with its length i, the response buffer and the one-element length array
     * unchanged; the processor's return code is passed back as is.
     */
    public int transmitApdu(byte[] cmd, int i, byte[] res, int[] res1) {
        if(cardHandler == null) return -1;
        return cardHandler.exchangeApdu(cmd, i, res, res1);
    }

    public String queryByte(byte tag) {
        if(callback == null) return "-1";
        ActionRequest action = new ActionRequest(0);
        action.action = tag;

        result = null;
        // The latch must exist before the callback runs: if the callback answers synchronously,
        // its countDown lands first and await returns at once, whereas a later latch would make
        // the signal a no-op and the wait endless.
        latch = new CountDownLatch(1);
        callback.requestByteValue(action);
        try {
            // Waits with no timeout; on interruption the interrupt flag is restored and the method
            // returns whatever result holds, usually null, which gives "-1".
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        // Appending "" leaves the string unchanged.
        return result!= null ? result + "" : "-1";
    }

    public String queryByIndex(int index) {
        if(callback == null) return "-1";
        result = null;
        latch = new CountDownLatch(1);
        callback.requestByIndex(index);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    public String queryIdDocument(int type, String no) {
        // type indexes this six-entry table, so it must be 0 to 5; any other value throws
        // ArrayIndexOutOfBoundsException before the callback is checked.
        String[] certType = new String[]{"身份证", "军官证", "护照", "入境证", "临时身份证", "其它"};
        if(callback == null) return "-1";
        CertRequest cert = new CertRequest(0);
        cert.certType = certType[type];
        cert.certNumber = no;
        result = null;
        latch = new CountDownLatch(1);
        callback.requestIdDocument(cert);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    /**
     * para is passed to the callback as the card number.
     */
    public String queryByString(String para) {
        if(callback == null) return "-1";
        CardNoInfo noInfo = new CardNoInfo(0);
        noInfo.cardNo = para;

        result = null;
        latch = new CountDownLatch(1);
        callback.requestByString(noInfo);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    /**
     * text goes out as the PAN, and the length bounds are forwarded without checks.
     */
    public String queryRange(String text, int minLength, int maxLength) {
        if(callback == null) return "-1";
        PinInfo pinInfo = new PinInfo(0);
        pinInfo.pan = text;
        pinInfo.minLength = minLength;
        pinInfo.maxLength = maxLength;

        result = null;
        latch = new CountDownLatch(1);
        callback.requestRange(pinInfo);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    /**
     * Each list entry holds TLV bytes for one application candidate; a null list or a missing
     * callback returns "-1" before anything is parsed.
     */
    public String processTagList(boolean flag, byte[][] list) {
        if(list == null) return "-1";
        if(callback == null) return "-1";
        ArrayList<AppCandidate> raw = new ArrayList<AppCandidate>();
        ArrayList<String> names = new ArrayList<String>();

        AppSelectRequest select = new AppSelectRequest(0);
        select.contactless = flag;
        for (byte[] input : list)
        {
            AppCandidate candidate = new AppCandidate(0);
            // Each tag is looked up by re-encoding the entry as hex; only the first occurrence is
            // used, and an absent tag leaves the field at its default.
            List<String> values = TlvUtil.getTagValues(HexUtil.toTlvHex(input), "9f06");
            if (!values.isEmpty())
            {
                candidate.aid = HexUtil.fromHexString(values.get(0));
            }
            values = TlvUtil.getTagValues(HexUtil.toTlvHex(input), "50");
            if (!values.isEmpty())
            {
                candidate.appLabel = HexUtil.fromHexString(values.get(0));
            }
            values = TlvUtil.getTagValues(HexUtil.toTlvHex(input), "9f12");
            if (!values.isEmpty())
            {
                candidate.preferredName = HexUtil.fromHexString(values.get(0));
            }
            values = TlvUtil.getTagValues(HexUtil.toTlvHex(input), "87");
            if (!values.isEmpty())
            {
                // Only the first byte of the tag 87 value becomes the priority.
                candidate.priority = HexUtil.fromHexString(values.get(0))[0];
            }
            values = TlvUtil.getTagValues(HexUtil.toTlvHex(input), "5f2d");
            if (!values.isEmpty())
            {
                candidate.languagePreference = HexUtil.fromHexString(values.get(0));
            }
            values = TlvUtil.getTagValues(HexUtil.toTlvHex(input), "9f11");
            if (!values.isEmpty())
            {
                // Only the first byte of the 9F11 value is kept; it decides below whether the
                // preferred name is shown.
                candidate.issuerCodeTableIndex = HexUtil.fromHexString(values.get(0))[0];
            }

            raw.add(candidate);
            // Chooses the display name: an entry with 9F12 and 9F11 equal to 01 shows 9F12 as hex;
            // with 9F11 equal to 02 or absent, it falls back to label 50, and without a label it
            // falls back to AID 9F06.
            if(candidate.preferredName != null && candidate.issuerCodeTableIndex == 1) {
                names.add(HexUtil.toHexString(candidate.preferredName));
            } else if(candidate.appLabel != null) {
                names.add(HexUtil.toHexString(candidate.appLabel));
            } else {
                names.add(HexUtil.toHexString(candidate.aid));
            }
        }




        // names and candidates are filled in the same loop, so entry i of each describes the same
        // application.
        select.appNames = names;
        select.candidates = raw;

        result = null;
        latch = new CountDownLatch(1);
        callback.requestTagList(select);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    /**
     * Releases a waiting query with a null result, so the query returns "-1"; a latch that has
     * already been counted down is left alone, so an answer that was already delivered is not
     * overwritten.
     */
    public void cancelWait() {
        if(latch == null) return;
        if(latch.getCount() < 1) return;
        result = null;
        latch.countDown();
    }

    /**
     * Maps true to "1" and false to "-1", so a false answer reads the same as cancelWait.
     */
    public void signalBoolResult(boolean flag) {
        if(latch == null) return;
        result = flag ? "1" : "-1";
        latch.countDown();
    }

    /**
     * Sets result only when flag is true, giving "0" for flag2 true and "1" for flag2 false; with
     * flag false the null from the query reset stays, so the query returns "-1".
     */
    public void signalDualResult(boolean flag, boolean flag2) {
        if(latch == null) return;
        if(flag) {
            result = flag2 ? "0" : "1";
        }
        latch.countDown();
    }

    /**
     * Steps run in order: store the callback, place io in CardIoHolder, call native init, then run
     * the native startEmv; the byte array it returns is handed back unchanged.
     */
    public byte[] startEmvSession(byte[] cardType, int timeout, boolean forceOnline,
                                  byte[] random, CardIo io, TransactionCallback transactionCallback) {
        callback = transactionCallback;
        CardIoHolder.instance.set(io);
        init();

        return startEmv(cardType, timeout, forceOnline, random);
    }

    /**
     * For example, 3 becomes "3".
     */
    public void signalIntResult(int i) {
        if(latch == null) return;
        result = String.valueOf(i);
        latch.countDown();
    }

    /**
     * A null str makes the waiting query return "-1".
     */
    public void signalStringResult(String str) {
        if(latch == null) return;
        result = str;
        latch.countDown();
    }

    public void signalFlagResult(boolean flag) {
        if(latch == null) return;
        result = flag ? "1" : "-1";
        latch.countDown();
    }

    public String queryTransactionInfo() {
        if(callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.requestTransactionInfo();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    public void signalOnlineResult(boolean flag) {
        if(latch == null) return;
        result = flag ? "1" : "-1";
        latch.countDown();
    }

    public String queryCardStatus() {
        if(callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.requestCardStatus();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    public void signalCardResult(boolean flag) {
        if(latch == null) return;
        result = flag ? "1" : "-1";
        latch.countDown();
    }

    public String queryAppData() {
        if(callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.requestAppData();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    public void signalTermResult(boolean flag) {
        if(latch == null) return;
        result = flag ? "1" : "-1";
        latch.countDown();
    }

    public String queryKernelInfo() {
        if(callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.requestKernelInfo();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        latch = null;
        return result!= null ? result + "" : "-1";
    }

    public void signalStatusResult(boolean flag) {
        if(latch == null) return;
        result = flag ? "1" : "-1";
        latch.countDown();
    }


    /**
     * Native kernel entry points; a call fails with UnsatisfiedLinkError unless a library
     * supplying them has been loaded.
     */
    public native void init();

    public native int setIccConfigTLV(byte[] bytes, byte[] bytes2, int i);

    public native int setTerminalAttribute(byte[] data, int size);

    public native int setContactAAC();

    public native int setCapk(byte[] capkData, int size);

    public native int delOneCapk(byte[] data, int size);

    public native void delAllCapk();

    public native List<byte[]> getCapkList();

    public native int getCapkNum();

    public native int setAid(byte[] aid, int aidSize);

    public native int delOneAid(byte[] aid, int aidLen);

    public native void delAllAid();

    public native List<byte[]> getAidList();

    public native int getAidNum();

    public native int emvProcessFlow1(EmvTransData trans);

    public native int newSetCapk(byte[] capkData, int size);

    public native int newDelOneCapk(byte[] data, int size);

    public native void newDelAllCapk();

    public native List<byte[]> newGetCapkList();

    public native int newGetCapkNum();

    public native int newSetAid(byte[] aid, int aidSize);

    public native int newDelOneAid(byte[] aid, int aidLen);

    public native void newDelAllAid();

    public native List<byte[]> newGetAidList();

    public native int newGetAidNum();

    public native int setDrl(DynamicReaderLimit[] limits, int count);

    public native void setPureImplOptions(byte options);

    public native int setPureKernelCapab(byte[] data);

    public native int emvProcessFlow2(byte value, byte[] data1, byte[] data2, byte[] data3);

    public native int selectAidFirst(boolean flag, byte value, byte[] data);

    public native int getQPBOCErrCode();

    public native byte[] getPayWaveResult();

    public native byte[] secondAuthorize(byte[] data, int size);

    public native int contactlessAppendPureAidIntoKernel(byte value, byte[] aid);

    public native List<byte[]> readEcLog(boolean flag, byte[] data);

    public native List<byte[]> readEcLoadLog(boolean flag, byte[] data);

    public native byte[] getIccReadTLV(byte[] tags, boolean flag);

    public native void clearLog();

    /**
     * Static, so that the static setCardHandler can switch reader mode without an instance.
     */
    public native static void setExternalReader(int mode);

    public native int setEmvOfflineCipher(byte[] data1, byte[] data2);

    public native void emvDebugLog(boolean enable);

    public native void setAppId(String appId);

    public native void setRupayParameter(byte value1, byte value2);

    public native static void setMbcardCertSupport(boolean support);

    public native void setRupayTransType(byte transType);

    public native void initUserSetTag();

    public native boolean getSignNeed();

    /**
     * Private, so within this class it is reached only through startEmvSession, after the callback
     * and CardIo are installed.
     */
    private native byte[] startEmv(byte[] cardType, int timeout, boolean forceOnline, byte[] random);

    public native int getEmvContectLessMode();

    /**
     * Each request is answered through a signal method, notifySuccess or cancelWait; since the
     * latch and result are static, any EmvL2 instance can answer, and an unanswered request leaves
     * the query blocked.
     */
    public interface TransactionCallback {
        void requestByteValue(ActionRequest action);


        void requestByIndex(int index);


        void requestIdDocument(CertRequest certification);


        void requestByString(CardNoInfo param);

        void requestRange(PinInfo param);

        void requestTagList(AppSelectRequest request);

        void requestTransactionInfo();

        void requestCardStatus();

        void requestAppData();

        void requestKernelInfo();
    }

    /**
     * Stored in CardIoHolder by startEmvSession.
     */
    public interface CardIo {
        byte[] readCardData();

        byte[] transmitCommand(byte[] apdu);
    }

    /**
     * transmitApdu calls exchangeApdu; this class never calls processCardData.
     */
    public interface ApduProcessor {
        int exchangeApdu(byte[] apdu, int sz, byte[] resp, int[] resp_len);

        int processCardData(byte[] apdu, int sz);
    }
}
