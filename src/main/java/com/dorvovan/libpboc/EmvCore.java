/*
 * Wraps a native kernel in a shared singleton and bridges its prompts to an app-supplied
 * EmvCallback. Each request method clears mResponse, arms a one-count CountDownLatch in
 * mController, fires a callback and blocks until a response method or cancelTransaction counts the
 * latch down; the text left in mResponse, or "-1" if it is null, becomes the answer.
 * startTransaction sets mEmvCallback, and setCardReader supplies the reader used by transformData
 * and processReader. All coordination state is static, so only one prompt can be pending at a
 * time.
 */
package com.dorvovan.libpboc;

import android.util.Log;

import app.util.HexUtil;
import util.TlvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import model.ActionRequest;
import model.AppCandidate;
import model.AppSelectRequest;
import model.CardNoInfo;
import model.CertRequest;
import model.PinInfo;

public class EmvCore {

    public interface EmvCardDataHandler  {
        byte[] processCardData(byte data[]);
        byte[] getCardData();
    }

    /**
     * Implemented by the app to carry data to an external reader. It is installed with
     * setCardReader and called by transformData and processReader.
     */
    public interface EmvExternalReader {
        int writeData(byte[] data, int len);
        int exchange(byte[] req, int reqLen, byte[] rsp, int[] rspLen);
    }

    /**
     * UI hooks raised by the request methods. Each one must eventually be answered through a
     * response method or cancelTransaction; otherwise the requesting thread stays in await, which
     * has no timeout. An answer given synchronously inside the callback also works, because await
     * then returns at once.
     */
    public interface EmvCallback {
        void onLanguageRequest();
        void onCandidateList(AppSelectRequest appSelectRequest);
        void onCardNumberConfirm(CardNoInfo cardNoInfo);
        void onPinRequest();
        void onCancel();
        void onPinEntry(PinInfo pinInfo);
        void onAccountRequest();
        void onCardAction(ActionRequest actionRequest);
        void onCertificateRequest(CertRequest certRequest);
        void onSelectApp(int appIndex);
    }

    /**
     * Latch for the single outstanding prompt. It is null when nothing waits, which is how every
     * response method knows to drop a stray answer.
     */
    public static CountDownLatch mController = null;
    /**
     * Answer text for the pending prompt. It is reset to null before each prompt, so a cancel or
     * an unset answer maps to "-1".
     */
    public static String mResponse = "";
    public static EmvExternalReader mEmvExternalReader = null;
    public static EmvCallback mEmvCallback = null;
    /**
     * Eager singleton returned by getInstance; the field is public and can be reassigned.
     */
    public static EmvCore instance = new EmvCore(0);

    public EmvCore() {}

    public EmvCore(int i) {}

    public native void init();
    public native void setAppId(String appId);
    public native void emvDebugLog(boolean value);

    public native List<byte[]> getCapkList();
    public native List<byte[]> getAidList();
    public native int getAidNum();
    public native int getCapkNum();
    public native void clearLog();
    public native void setPureTransTypeValueForAAT(byte transType);
    public native int getQPBOCErrCode();
    public native byte[] getIccReadTLV(byte[] tag, boolean blackListflag);
    public native int getEmvContectLessMode();
    public native void initEmvConfiguration();
    public native int setPureMTOL(byte data[], int len);
    public native void setRupayParameter(byte doD8, byte doD9);
    public native int  setExpresspayDrl(DynamicReaderLimitForExpressPay[] DynamicReaderLimitForExpressPay_cl_value,DynamicReaderLimitForExpressPay[] DynamicReaderLimitForExpressPay_ct_value);

    public native void setRupayTransType(byte value);

    public native int setPaywaveDrl(DynamicReaderLimit[] paywave_value);
    public native void initUserSetTag();
    public native int setDigitBANCOMATKernelId(byte[] digitBANCOMAT_value, int digitBANCOMAT_len,
                                               byte[] digitBANCOMATID_value, int digitBANCOMATID_len);

    public native int setPureKernelCapab(byte[] capab);
    public native boolean getSignNeed();
    public native int setOfflineEncipherPinPkData(byte[] plainPinData , int pinDataLen);
    public native int emvProcessFlow1(EmvTransData emvTransData);
    public native int emvProcessFlow2(byte setTag,byte[] script1, byte[] script2, byte[] scriptID);

    public native void setPureImplOptions(byte transType);

    public native boolean isPagoBancomatBTS();

    public native int setEmvOfflineCipher(byte[] emvOfflineCipher_value, byte[] emvOfflineCipherRand_value);

    public native int setTerminalAttribute(byte[] tagAndLength_value, int tagAndLength_len);

    public native int setIccConfigTLV(byte[] iccConfigTLV_value, byte[] iccBinaryConfig_value, int iccBinaryConfig_len);

    public native int setCapk(byte[] capk_value, int capk_len);

    public native int setAid(byte[] aidChar, int aidLen);

    public native void  delAllCapk();

    public native void  delAllAid();

    public native int  delOneCapk(byte[] rid, int index);

    public native int  delOneAid(byte[] aidChar, int aidLen);

    public native int contactlessAppendAidIntoKernel(int bKernal, byte selectFlag, byte[] aidChar);

    public native int selectAidFirst(byte priority, byte[] aidChar);

    public native byte[] getJcbTIP();

    public native int setJcbTIP(byte[] TIP_value);


    public native int setContactAAC();

    public native void setContactlessSupportSPI(boolean ContactlessSupportSPI_value);

    public native static void setMbcardCertSupport(boolean MbcardCertSupport_value);

    public native int getBancomatSwitchInterface();

    public native int getEmvContactlessCvmResult();

    public native byte[] getPayWaveResult();

    public native byte[] getEmvContactlessKernelId();

    public native static void setRupayForceOnline(boolean bforce);

    public native int setRupayServiceParam(InnerRupayServiceCommParam commParam, InnerRupayPRMACQKEY_L keyL, InnerRupayPRMACQKEY_NL[] keysNl);

    public native static void setExternalReader(int ReaderType);

    /**
     * A non-null reader switches the native side to external reader type 1 before being stored.
     * Passing null only clears the field and makes no native call.
     */
    public static void setCardReader(EmvExternalReader reader) {
        if (reader != null) {
            setExternalReader(1);
        }
        mEmvExternalReader = reader;
    }

    public static EmvCore getInstance() {
        return instance;
    }

    /**
     * The callback is stored before the native flow starts, so prompts raised during
     * emvProcessFlow1 can reach it. The flow's result is returned unchanged.
     */
    public int startTransaction(EmvTransData emvTransData, EmvCallback emvCallback){
        mEmvCallback = emvCallback;
        return emvProcessFlow1(emvTransData);
    }

    /**
     * Requires a reader stored by setCardReader beforehand.
     */
    public int transformData(byte[] data, int len){
        return mEmvExternalReader.writeData(data,len);
    }

    /**
     * Returns -1 without calling anything when no reader is installed. Otherwise the reader's own
     * status is returned, and rsp and rspLen hold whatever the reader put there.
     */
    public int processReader(byte[] req, int reqLen, byte[] rsp, int[] rspLen){
        if (mEmvExternalReader == null){
            return -1;
        }
        return mEmvExternalReader.exchange(req,reqLen,rsp,rspLen);
    }

    /**
     * Wraps act in an ActionRequest and blocks until it is answered. A yes/no answer yields "1" or
     * "-1", and a cancel leaves mResponse null, so the result is "-1".
     */
    public String requestCardAction(byte act){

        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";
        ActionRequest r = new ActionRequest(0);
        r.action = act;

        // mResponse is cleared before the latch is armed so that an answer left over from the
        // previous prompt cannot leak into this one.
        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onCardAction(r);
        try {
            // Waits with no timeout. If interrupted, the stack trace is printed and the method
            // falls through to read whatever mResponse holds.
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Once this is null, any later response-method calls return without effect.
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret ;
    }

    /**
     * The result is whatever onSelectAppResponse posted, e.g. a response of 2 gives "2"; a cancel
     * gives "-1".
     */
    public String selectApplication(int idx){

        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onSelectApp(idx);
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    /**
     * idx selects the certificate type label: 0 gives the first entry and 5 the last. When a
     * callback is set, any other value throws ArrayIndexOutOfBoundsException before any prompt is
     * raised.
     */
    public String requestCertificate(int idx, String certCodeKey){
        final String[] certTypes  = {"身份证", "军官证", "护照", "入境证", "临时身份证", "其它"};
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";

        CertRequest certRequest = new CertRequest(0);
        certRequest.certType = certTypes[idx];
        certRequest.certNumber = certCodeKey;

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onCertificateRequest(certRequest);
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    /**
     * Whichever response method the app calls decides the text. Through onCardholderResponse, a
     * confirm with the save flag gives "0", a confirm without it gives "1", and a refusal gives
     * "-1".
     */
    public String confirmCardNumber(String key){
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";
        CardNoInfo cardNoInfo = new CardNoInfo(0);
        cardNoInfo.cardNo = key;

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onCardNumberConfirm(cardNoInfo);
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("jniConfirmCardNo", "mController1=" + mController);
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    /**
     * min and max go to the app unchanged as the allowed PIN length range. The result is the raw
     * string the app posted, or "-1" on cancel.
     */
    public String requestPin(String pan, int min, int max){
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";
        PinInfo pinInfo = new PinInfo(0);
        pinInfo.pan = pan;
        pinInfo.minLength = min;
        pinInfo.maxLength = max;

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onPinEntry(pinInfo);
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    /**
     * Returns "-1" without prompting when the list is null or no callback is set.
     */
    public String selectFinalApp(boolean isContactless, byte[][] atLst){
        String ret = "-1";
        if (atLst == null)
            return ret;

        if (mEmvCallback != null) {
            ArrayList<AppCandidate> appCandidates = new ArrayList<>();
            ArrayList<String> appNames = new ArrayList<>();
            AppSelectRequest appSelectRequest = new AppSelectRequest(0);
            appSelectRequest.contactless = isContactless;
            // Each entry is treated as TLV data. It is hex-encoded once per tag and searched
            // separately, and only the first value found for a tag is kept; a missing tag leaves
            // that field unset.
            for (int i = 0; i < atLst.length; i++) {
                AppCandidate appCandidate = new AppCandidate(0);
                ArrayList<String> value = null;
                value = (ArrayList<String>) TlvUtil.getTagValues(HexUtil.bytesToHex(atLst[i]), "9f06");
                if (!value.isEmpty())
                    appCandidate.aid = HexUtil.hexToBytes(value.get(0));
                value = (ArrayList<String>) TlvUtil.getTagValues(HexUtil.bytesToHex(atLst[i]), "50");
                if (!value.isEmpty())
                    appCandidate.appLabel = HexUtil.hexToBytes(value.get(0));
                value = (ArrayList<String>) TlvUtil.getTagValues(HexUtil.bytesToHex(atLst[i]), "9f12");
                if (!value.isEmpty())
                    appCandidate.preferredName = HexUtil.hexToBytes(value.get(0));
                value = (ArrayList<String>) TlvUtil.getTagValues(HexUtil.bytesToHex(atLst[i]), "87");
                // Only the first byte of tag 87 becomes the priority.
                if (!value.isEmpty())
                    appCandidate.priority = HexUtil.hexToBytes(value.get(0))[0];
                value = (ArrayList<String>) TlvUtil.getTagValues(HexUtil.bytesToHex(atLst[i]), "5f2d");
                if (!value.isEmpty())
                    appCandidate.languagePreference = HexUtil.hexToBytes(value.get(0));
                value = (ArrayList<String>) TlvUtil.getTagValues(HexUtil.bytesToHex(atLst[i]), "9f11");
                // Only the first byte is kept; below, it decides whether the preferred name is
                // shown.
                if (!value.isEmpty())
                    appCandidate.issuerCodeTableIndex = HexUtil.hexToBytes(value.get(0))[0];
                appCandidates.add(appCandidate);

                // The display name is the preferred name (tag 9f12) only when the code-table index
                // is exactly 1; otherwise it is the label (tag 50), and failing that the AID
                // bytes. For example, an entry with 9f12 present but 9f11 = 02 and a label present
                // shows the label.
                if (appCandidate.preferredName != null && appCandidate.issuerCodeTableIndex == 1) {
                    appNames.add(HexUtil.bytesToString(appCandidate.preferredName));
                } else if (appCandidate.appLabel != null) {
                    appNames.add(HexUtil.bytesToString(appCandidate.appLabel));
                } else {
                    appNames.add(HexUtil.bytesToString(appCandidate.aid));
                }
            }
            // appNames and candidates are filled in the same loop, so index i in one matches index
            // i in the other. The returned string is what the app posts, such as "0" from
            // onSelectAppResponse(0).
            appSelectRequest.appNames = appNames;
            appSelectRequest.candidates = appCandidates;

            mResponse = null;
            mController = new CountDownLatch(1);
            mEmvCallback.onCandidateList(appSelectRequest);
            try {
                mController.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mController = null;
            if (mResponse != null)
                ret = mResponse + "";

        }
        return ret;
    }

    /**
     * Wakes a pending request with mResponse cleared, so that request returns "-1". It does
     * nothing when no prompt is pending.
     */
    public void cancelTransaction(){
        Log.d("cancelTransaction", "cancelTransaction mController=" + mController);
        if (mController == null){
            return ;
        }
        mResponse = null;
        Log.d("cancelTransaction", "cancelTransaction getCount=" + mController.getCount());
        // The count is 1 only until the first countDown. After an answer has already arrived, this
        // skips the extra call.
        if(mController.getCount() >= 1)
            mController.countDown();
    }

    /**
     * Every boolean response method follows one rule: true posts "1", false posts "-1", and then
     * the waiting request is released. With no pending prompt, the answer is dropped.
     */
    public void onYesNoResponse(boolean v){
        if (mController == null){
            return ;
        }
        mResponse = v ? "1" : "-1";
        mController.countDown();
    }

    /**
     * A refusal leaves mResponse null, so the waiting request returns "-1". A confirm posts "0"
     * when isSavePan is set and "1" otherwise.
     */
    public void onCardholderResponse(boolean confirm, boolean isSavePan){
        if (mController == null){
            return ;
        }
        if (confirm) {
            mResponse = isSavePan ? "0":"1";
        }
        mController.countDown();
    }
    /**
     * Posts the integer as decimal text, e.g. 3 becomes "3".
     */
    public void onSelectAppResponse(int response){
        Log.d("onSetSelAppResponse", "mController0=" + mController);
        if (mController == null){
            return ;
        }
        Log.d("onSetSelAppResponse", "mController1=" + mController);
        mResponse = String.valueOf(response);
        mController.countDown();
    }
    /**
     * Posts the amount text as given. A null string makes the waiting request return "-1".
     */
    public void onAmountResponse(String emvTransAmount){
        Log.d("AmountResponse", "mController0=" + mController);
        if (mController == null)
            return;

        mResponse = emvTransAmount;
        mController.countDown();
        Log.d("onSetSelAppResponse", "mController1=" + mController);

    }
    public void onCardConfirmResponse(boolean confirm){
        if (mController == null){
            return ;
        }
        mResponse = confirm ? "1" : "-1";
        mController.countDown();
    }
    public void onAcceptResponse(boolean confirm){
        if (mController == null){
            return ;
        }
        mResponse = confirm ? "1" : "-1";
        mController.countDown();
    }

    public void onConfirmEcSwitchResponse(boolean confirm){
        Log.d("ConfirmEcSwitchResponse", "mController0=" + mController);
        if (mController == null){
            return ;
        }
        mResponse = confirm ? "1" : "-1";
        mController.countDown();
    }

    public void onRetryResponse(boolean retry){
        if (mController == null){
            return ;
        }
        mResponse = retry ? "1" : "-1";
        mController.countDown();
    }

    public void onKeepResponse(boolean keep){
        if (mController == null){
            return ;
        }
        mResponse = keep ? "1" : "-1";
        mController.countDown();
    }

    public String requestLanguageSelection(){
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onPinRequest();
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    /**
     * Always posts "1", whichever prompt is pending.
     */
    public void onApproveResponse(){
        if (mController == null){
            return ;
        }
        mResponse = "1";
        mController.countDown();
    }

    public String requestCardholderInput(){
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onAccountRequest();
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    public String requestOnlinePinEntry(){
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onLanguageRequest();
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }

    /**
     * Uses the same blocking handshake as the other request methods. Any response method can
     * complete it, because all of them share mController.
     */
    public String requestAccountType(){
        if (mEmvCallback == null)
            return "-1";

        String ret = "-1";

        mResponse = null;
        mController = new CountDownLatch(1);
        mEmvCallback.onCancel();
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponse != null)
            ret = mResponse + "";

        return ret;
    }
}
