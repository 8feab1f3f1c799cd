package com.selderix.i9000s.api.emv;

import android.app.Activity;
import android.content.Context;
import android.device.MagManager;
import android.device.SEManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jniexport.UROPElibJni;
import com.selderix.mirApi.MirApiJni;
import com.selderix.paypassApi.PayPassApiJni;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the state of one transaction: amounts, the current CVM code, PIN mode and listener. The
 * flow methods never block waiting for the host. They end by calling a listener method, and the
 * next step starts only when the host calls back, so those calls must come in flow order.
 */
public class EmvApi
{
    /**
     * Log tag used by the PED listener and by StartCardAuth.
     */
    private static final String ACTIVITY_TAG = "";
    /**
     * Set by startEmv from its contactless option. When true, selectApplication runs the QPbocFDDA
     * branch instead of the contact CVM path, and getValByTag and SetTLV use UROPElibJni even if
     * g_CardInterfaceType is not 0.
     */
    public static volatile boolean isQpboc = false;
    /**
     * True while a card-polling loop runs (checkCard, checkMaginEMVfallBack, UPI_SeePhoneFlow).
     * checkCard answers DEVICE_BUSY while it is set, and cancelCheckCard only acts while it is
     * set.
     */
    public static volatile boolean isRuningCheckCard = false;
    public static final int BUILD_INDIA = 0;
    public static final int BUILD_NORMAL = 1;
    public static final int BUILD_TYPE = 1;
    /**
     * A counter shared by checkCard and process_selectAppRet that decides when NEED_FALLBACK is
     * reported. checkCard sets it to -1 at the start and counts failed chip resets.
     * process_selectAppRet keeps counting from whatever value checkCard left.
     */
    static int icoutMG = 0;
    /**
     * When true, startEmv zeroes both amounts, selectApplication stops after ReadApp to call
     * onRequestSetAmount, and only then will setAmountEx accept amounts.
     */
    public static volatile boolean isEnterAmtAfterReadRecord = false;
    /**
     * True only when the supportBypass option was given with value 1. An empty PIN entry in the
     * built-in PED then counts as bypass.
     */
    public static volatile boolean isSupportByPass = false;
    /**
     * True whenever the supportBypass option was present at all, whatever its value. A PED result
     * of 1 bypasses when either this or isSupportByPass is set.
     */
    public static volatile boolean isContainSupportByPass = false;
    /**
     * Shared signal word. Code sets it to 1 before handing control to the host and on cancel, and
     * sets it to 0 when the host confirms. The polling loops stop as soon as they see 1.
     */
    public static volatile int g_iret = 0;
    /**
     * Reset to 0 by checkCard; set to 1 only after an inserted chip card passes the ATR check.
     */
    public static int g_checkCardRun = 0;
    /**
     * 0 means contact; checkCard sets 1 when a contactless card is detected; getCardSlot and
     * getValByTag also accept 2. The value selects the native module used for tag reads and for
     * getNfcField55.
     */
    public static int g_CardInterfaceType = 0;
    /**
     * CheckCardIsOutDuringTrans clears this flag and then polls. CloseCheckCardIsOutDuringTrans
     * sets it from another thread to end that poll early.
     */
    private static volatile boolean CloseFlag = true;
    /**
     * Transaction type byte, parsed from the first two hex digits of the transactionType text and
     * passed to initTrans.
     */
    public byte T9C = 0;
    /**
     * Amount in minor units. Text values pass through Funs.StrAmtToLong; the *Ex variants take the
     * number as given.
     */
    public long TransAmount = 0;
    /**
     * Currency code packed by Funs.AscToBcd from four ASCII digits, then handed to
     * UROPElibJni.setCurrencyCode.
     */
    public byte[] TransCurrCode = new byte[6];
    public long backamt;
    /**
     * The last nonzero code from CVMStart or CVMContinue. Later steps compare it with _NEED_SIGNED
     * to decide whether to show APPROVED_PLEASE_SIGN after approval.
     */
    public int g_CVMTYPE = 0;
    /**
     * Offline PIN handling mode. 1 means the host collects the digits (onRequestOfflinePinEntry,
     * then sendPinEntryResult). 2 means StartCardAuth and sendOfflinePINVerifyResult ask the host
     * to verify (onRequestOfflinePINVerify). Any other value opens the built-in SEManager PED
     * dialog. The constructors set only 0 or 2.
     */
    public int PIN_PROCESS_ON_APP = 0;
    /**
     * Records how the last PIN step ended (ENTERED, BYPASS or CANCEL); no code here reads it back.
     */
    public ContantPara.PinEntryResult g_PinEntryPro;
    /**
     * Codes that CVMStart, CVMContinue and QPbocFDDA return to name the next verification step.
     * They are compared with the int results, so 0x30 to 0x34 equal 48 to 52.
     */
    public byte _NEED_SIGNED = 0x30;
    public byte _NEED_SHOW_CERT = 0x31;
    public byte _NEED_INPUT_ONLINE_PIN = 0x32;
    public byte _NEED_INPUT_OFFPLAIN_PIN = 0x33;
    public byte _NEED_INPUT_OFFENCRY_PIN = 0x34;
    public Context mContext;
    /**
     * Options table set only through setTransParams. process_selectAppRet calls containsKey on it,
     * so it must be set before a card with no supported AID can reach that method.
     */
    private volatile Hashtable<String, Object> mTransParams;
    /**
     * Replaced by a new SEManager on each call to emv_proc_offencryp and pciDes.
     */
    SEManager mSEManager;
    /**
     * PED options built by emv_proc_offencryp or emv_proc_offplain. The UI-thread runnable reads
     * this field when it runs, not a copy taken when it was posted.
     */
    Bundle param;
    /**
     * Which PIN is being collected: 0 online, 1 offline plaintext, 2 offline enciphered.
     * sendPinEntryResult and the PED listener branch on it.
     */
    int pinType = 0;
    /**
     * May stay null when the no-argument constructor is used. Every on* forwarder checks for null,
     * so events are dropped until SetListener is called.
     */
    private EmvListener mEmvListener;
    /**
     * Receives the outcome of getPinBlockEx from the built-in PED dialog. Result 0 carries the
     * entered PIN bytes, 1 leads to bypass or cancel, 2 is ignored, and any other value ends the
     * transaction as cancelled or timed out.
     */
    private SEManager.PedInputListener mPedInputListenerOFP = new SEManager.PedInputListener()
    {
        @Override public void onChanged(int result, int paralen, byte[] para)
        {
            int iret = 0;
            LOG.i(ACTIVITY_TAG, "pinType = " + pinType + ", result：" + result);
            if (result == 0)
            {
                // Offline plaintext PIN: a non-empty entry is checked by the kernel through
                // ProcOfflinePlantPin.
                if (pinType == 1)
                {
                    if (paralen > 0)
                    {
                        iret = UROPElibJni.ProcOfflinePlantPin(para, paralen);
                    }
                    else if (isSupportByPass)
                    {
                        LOG.i("ContentValues", "onChanged: do bypass");
                        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
                        UROPElibJni.SetPinCVR(2);
                        procCVMcontinue();
                        return;
                    }

                    // A kernel result from 2 to 15 reopens the PED with that number as offpinNum,
                    // so 2 shows the last-try text and 3 to 15 show the incorrect-PIN text. Any
                    // other result, including the 0 left by an empty entry without bypass, moves
                    // on to the next CVM.
                    if (iret > 1 && iret <= 0xF)
                    {
                        emv_proc_offplain(iret);
                    }
                    else
                    {
                        procCVMcontinue();
                    }
                }
                else if (pinType == 2)
                {
                    if (paralen > 0)
                    {
                        iret = UROPElibJni.ProcEncryptPin(para, paralen);
                    }
                    else if (isSupportByPass)
                    {
                        LOG.i("ContentValues", "onChanged: do bypass");
                        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
                        UROPElibJni.SetPinCVR(2);
                        procCVMcontinue();
                        return;
                    }

                    if (iret > 1 && iret <= 0xF)
                    {
                        emv_proc_offencryp(iret);
                    }
                    else
                    {
                        procCVMcontinue();
                    }
                }
            }
            else if (result == 1)
            {
                // Bypass here depends only on the option being present (isContainSupportByPass) or
                // being 1; without the option, this result cancels the transaction.
                if (isSupportByPass || isContainSupportByPass)
                {
                    LOG.i("ContentValues", "onChanged: do bypass");
                    g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
                    UROPElibJni.SetPinCVR(2);
                    procCVMcontinue();
                }
                else
                    onReturnTransactionResult(ContantPara.TransactionResult.CANCELED_OR_TIMEOUT);
            }
            else if (result == 2)
            {

            }
            else
            {
                onReturnTransactionResult(ContantPara.TransactionResult.CANCELED_OR_TIMEOUT);
            }
        }
    };

    /**
     * Loads the native library from the fixed directory, then picks the PIN mode: devices below
     * Android API 26 use the built-in PED (mode 0), newer ones use host verification (mode 2).
     */
    public EmvApi(EmvListener changer)
    {
        mEmvListener = changer;
        initEmv("/sdcard/UROPE/");
        isRuningCheckCard = false;
        if (Build.VERSION.SDK_INT < 26)
        {
            PIN_PROCESS_ON_APP = 0;
        }
        else
        {
            PIN_PROCESS_ON_APP = 2;
        }
        LOG.d("", "PIN_PROCESS_ON_APP=" + PIN_PROCESS_ON_APP);
    }

    /**
     * Same as the first constructor, but the native library path comes from the caller. initEmv
     * creates that directory when it is missing.
     */
    public EmvApi(EmvListener eventHandlerHandler, String jniLibPath)
    {
        mEmvListener = eventHandlerHandler;
        initEmv(jniLibPath);
        isRuningCheckCard = false;
        if (Build.VERSION.SDK_INT < 26)
        {
            PIN_PROCESS_ON_APP = 0;
        }
        else
        {
            PIN_PROCESS_ON_APP = 2;
        }
        LOG.d("", "PIN_PROCESS_ON_APP=" + PIN_PROCESS_ON_APP);
    }

    /**
     * No listener is set, so every event is dropped until SetListener is called.
     */
    public EmvApi()
    {
        initEmv("/sdcard/UROPE/");
        isRuningCheckCard = false;
        if (Build.VERSION.SDK_INT < 26)
        {
            PIN_PROCESS_ON_APP = 0;
        }
        else
        {
            PIN_PROCESS_ON_APP = 2;
        }
        LOG.d("", "PIN_PROCESS_ON_APP=" + PIN_PROCESS_ON_APP);
    }

    /**
     * Maps g_CardInterfaceType to a slot: 1 or 2 gives PICC, 0 gives ICC, and anything else gives
     * UNKNOWN.
     */
    public ContantPara.CardSlot getCardSlot()
    {
        if (g_CardInterfaceType == 2 || g_CardInterfaceType == 1)
        {
            return ContantPara.CardSlot.PICC;
        }
        else if (g_CardInterfaceType == 0)
        {
            return ContantPara.CardSlot.ICC;
        }
        else
        {
            return ContantPara.CardSlot.UNKNOWN;
        }
    }

    /**
     * Writes a tag only for contact or qpboc transactions. For other contactless types it writes
     * nothing and returns 0, so a 0 result does not prove the tag was stored.
     */
    public int SetTLV(int tag, byte[] tlvBuf, int tlvLen)
    {
        int ret = 0;
        if (g_CardInterfaceType == 0 || isQpboc == true)
        {
            ret = UROPElibJni.SetTlv(tag, tlvBuf, tlvLen);
        }
        return ret;
    }

    /**
     * For contact or qpboc cards, the kernel fills up to 1024 bytes and puts the length in
     * nFieldLen[0]; the result is that data as upper-case hex, or an empty string when the call
     * fails. Other contactless cards use getNfcField55 instead.
     */
    public String GetField55ForSAMA()
    {
        byte[] buf = new byte[1024];
        int[] nFieldLen = new int[2];
        int ret = 0;
        String field55 = "";

        if (g_CardInterfaceType == 0 || isQpboc == true)
        {
            ret = UROPElibJni.GetF55ForOnlineTxForSAMA(buf, nFieldLen);

            if (ret == 0)
            {
                field55 = Funs.bytes2HexString(buf, nFieldLen[0]);
                field55 = field55.toUpperCase();
            }
        }
        else
        {
            field55 = getNfcField55();
        }
        return field55;
    }

    public void getEmvReport(String action)
    {
    }

    public void getEmvReportList()
    {
    }

    /**
     * Joins tag, length and value hex for each listed tag that has a value, and skips tags with no
     * value. Example: tag "9F02" with value "000000001000" (12 hex chars) gives length 6, written
     * "06", so the output is "9F0206000000001000". The tag text is used as given.
     */
    public String getTlvByTagLists(List<String> list)
    {
        String tlvStr = "";
        for (int i = 0; i < list.size(); i++)
        {
            String tag = list.get(i);
            // Each list entry is parsed as hex, so a non-hex entry throws NumberFormatException.
            String tlvValue = getValByTag(Integer.parseInt(tag, 16));
            if (!tlvValue.isEmpty())
            {
                tlvStr = tlvStr + tag;
                // The length is the number of value bytes in plain hex. It is padded to two digits
                // only when shorter, and no BER long form is written for values over 127 bytes.
                String lenStr = Integer.toHexString(tlvValue.length() / 2);
                if (lenStr.length() < 2)
                    tlvStr = tlvStr + "0";
                tlvStr = tlvStr + lenStr + tlvValue;
            }
        }
        return tlvStr;
    }

    public void SetListener(EmvListener mListener)
    {
        mEmvListener = mListener;
    }

    /**
     * Must be set to an Activity before any offline PIN reaches the built-in PED, because
     * emv_proc_offencryp and emv_proc_offplain cast it to Activity to post to the UI thread.
     */
    public void emv_setContext(Context context)
    {
        mContext = context;
    }

    /**
     * Points the native library at its data directory and opens the device every time. Only when
     * the directory did not exist yet does it clear and reload the default AID and CAPK lists and
     * the terminal configuration. The return is the result of the last native call it made.
     */
    private int initEmv(String jniLibPath)
    {
        String[] defaultCapks = {""};
        String[] defaultAids =
                {"", "", ""};

        int ipedRet = 0;
        boolean bexist = false;

        // Whether the directory already existed decides below whether the stored configuration is
        // kept or rebuilt.
        File file = new File(jniLibPath);
        if (!file.exists())
        {
            bexist = false;
            file.mkdirs();
        }
        else
        {
            bexist = true;
        }
        // Each native step overwrites ipedRet and none is checked, so a failure in an early step
        // is not reported.
        ipedRet = UROPElibJni.SETPath(jniLibPath.getBytes(), jniLibPath.getBytes().length);
        byte[] version = new byte[100];
        ipedRet = UROPElibJni.GetVers(version);
        ipedRet = UROPElibJni.GMax3250Open();
        ipedRet = UROPElibJni.PEDatasInit();
        // An existing directory returns 0 here, so AIDs, CAPKs and terminal settings loaded
        // earlier are not reset.
        if (bexist)
        {
            return 0;
        }
        ipedRet = UROPElibJni.ClearAID();
        ipedRet = UROPElibJni.ClearCAPK();

        // Each default entry is hex text; AscToBcd packs it into a buffer of half its length
        // before it is passed to the kernel.
        byte[] bCpak = defaultCapks[0].getBytes();
        byte[] mCapkBuf = new byte[bCpak.length / 2];
        Funs.AscToBcd(mCapkBuf, bCpak, bCpak.length);
        ipedRet = UROPElibJni.updateCAPK(mCapkBuf, mCapkBuf.length);

        for (int i = 0; i < 3; i++)
        {
            byte[] strAid = defaultAids[i].getBytes();
            byte[] newAid = new byte[strAid.length / 2];
            Funs.AscToBcd(newAid, strAid, strAid.length);
            ipedRet = UROPElibJni.updateAID(newAid, newAid.length);
        }
        // Fixed terminal and merchant identifier bytes, passed to initTermConfig with their
        // lengths along with fixed option bytes.
        byte[] terminalID = {(byte) 0x31, (byte) 0x32, (byte) 0x33, (byte) 0x34, (byte) 0x35, (byte) 0x36, (byte) 0x37, (byte) 0x38};
        byte[] MID = {(byte) 0x38, (byte) 0x38, (byte) 0x38, (byte) 0x38, (byte) 0x38, (byte) 0x38, (byte) 0x38, (byte) 0x38};
        UROPElibJni.initTermConfig(new byte[]{}, new byte[]{}, terminalID, terminalID.length, new byte[]{}, MID, (byte) 0x22, new byte[]{}, (byte) 0x02, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x00);
        return ipedRet;
    }

    /**
     * Asks the host again for an online PIN without changing pinType; the answer comes back
     * through sendPinEntryResult.
     */
    public void ProcOnlinePinAgain()
    {
        onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
        return;
    }

    /**
     * Stores the amounts, the type byte and the currency, and pushes only the currency to the
     * kernel here. Always returns true.
     */
    public boolean setAmount(String amount, String cashBackAmount, String transactionCurrencyCode, String transactionType)
    {
        if (amount != null)
        {
            TransAmount = Funs.StrAmtToLong(amount);
        }
        else
        {
            TransAmount = 0;
        }
        if (cashBackAmount != null)
        {
            backamt = Funs.StrAmtToLong(cashBackAmount);
        }
        else
        {
            backamt = 0;
        }
        if (transactionType != null)
        {
            // Only the first two characters are read, as hex: "09" gives 9. A string shorter than
            // two characters throws.
            T9C = (byte) Integer.parseInt(transactionType.substring(0, 2), 16);
        }
        else
        {
            T9C = 0;
        }
        if (transactionCurrencyCode != null)
        {
            // The first three characters get a leading '0', for example "840" becomes "0840",
            // before being packed into TransCurrCode. A code shorter than three characters throws.
            byte[] currencyCodeBcd = transactionCurrencyCode.getBytes();
            byte[] currencyCodeAsc = new byte[6];
            currencyCodeAsc[0] = '0';
            for (int i = 0; i < 3; i++)
            {
                currencyCodeAsc[i + 1] = currencyCodeBcd[i];
            }
            Funs.AscToBcd(TransCurrCode, currencyCodeAsc, 4);
            UROPElibJni.setCurrencyCode(TransCurrCode);
        }
        return true;
    }

    /**
     * Accepts amounts only when the flow has paused for them (isEnterAmtAfterReadRecord);
     * otherwise it returns false and changes nothing. The amounts go to the kernel through SetAmt,
     * then the flow resumes on a new thread, so this method returns before onRequestConfirmCardno
     * reaches the listener.
     */
    public boolean setAmountEx(String amount, String cashBackAmount)
    {
        if (isEnterAmtAfterReadRecord)
        {
            if (amount != null)
            {
                TransAmount = Funs.StrAmtToLong(amount);
            }
            else
            {
                TransAmount = 0;
            }
            if (cashBackAmount != null)
            {
                backamt = Funs.StrAmtToLong(cashBackAmount);
            }
            else
            {
                backamt = 0;
            }
            UROPElibJni.SetAmt(TransAmount, backamt);

            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    // g_iret is 1 while the flow waits for the host to answer the card-number
                    // prompt through sendConfirmCardnoResult.
                    g_iret = 1;
                    onRequestConfirmCardno();
                }
            }).start();
            return true;
        }

        return false;
    }

    /**
     * Same as the String overload, but the amounts are used as given, with no text parsing.
     */
    public boolean setAmountEx(Long amount, Long cashBackAmount)
    {
        if (isEnterAmtAfterReadRecord)
        {
            if (amount != null)
            {
                TransAmount = amount;
            }
            else
            {
                TransAmount = 0;
            }
            if (cashBackAmount != null)
            {
                backamt = cashBackAmount;
            }
            else
            {
                backamt = 0;
            }
            UROPElibJni.SetAmt(TransAmount, backamt);

            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    g_iret = 1;
                    onRequestConfirmCardno();
                }
            }).start();
            return true;
        }

        return false;
    }

    public void disableInputAmount()
    {
    }

    public void enableInputAmount(Hashtable<String, Object> data)
    {

    }

    public void findCAPKLocation(Hashtable<String, String> data)
    {
    }

    public void readAID(String aid)
    {
    }

    /**
     * Ends the transaction as CANCELED; it is the host's answer to onRequestSelectApplication.
     */
    public void cancelSelectApplication()
    {
        onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
    }

    /**
     * Selects the candidate at the given index, then reads its records. Select and read errors map
     * to removal, retry or failure results. A qpboc card is decided here by QPbocFDDA. A contact
     * card pauses for the amount or for card-number confirmation.
     */
    public void selectApplication(int index)
    {
        int iret = -9999;
        int selInex = index;
        String valBuf = null;
        iret = UROPElibJni.AppSel(selInex);
        LOG.d("", "" + iret);
        g_iret = iret;
        // Nonzero from AppSel: -201 and -202 are reported as card removal, -240 goes to
        // UPI_SeePhoneFlow (which waits for the card again and reruns selection), and all other
        // codes go to process_selectAppRet.
        if (g_iret != 0)
        {
            if ((g_iret == -201 || g_iret == -202))
            {
                if (!isQpboc)
                {
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                }
                else
                {
                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                }
            }
            else if (g_iret == -240)
            {
                UPI_SeePhoneFlow();
            }
            else
            {
                process_selectAppRet(g_iret);
            }
            return;
        }
        else
        {
            iret = UROPElibJni.ReadApp();
            LOG.d("", "UROPElibJni.ReadApp ret=" + iret);
            if (iret == 0)
            {
                if (isQpboc)
                {
                    // Reads tag 0x84, the limit tag 0xDF21 (the one updateAID writes from
                    // contactlessCVMRequiredLimit) and the amount tag 0x9F02, all as hex text,
                    // before running QPbocFDDA.
                    valBuf = getValByTag(0x84);
                    String cvmlimit = "";
                    String amount = "";
                    cvmlimit = getValByTag(0xDF21);
                    amount = getValByTag(0x9F02);
                    LOG.d("", "" + valBuf);
                    LOG.d("", "getCVMLimit:" + cvmlimit);
                    LOG.d("", "" + amount);
                    iret = UROPElibJni.QPbocFDDA();
                    LOG.d("", "" + iret);
                    // With tag 0x84 present and a limit set, an amount below the limit changes the
                    // result: 45 becomes 203 (offline approval with no signature tip), and 46, 47,
                    // signature or online PIN become 223 (plain online). Example: amount
                    // "000000000500" and limit "000000001000" parse as 500 and 1000, so a 46
                    // becomes 223.
                    if ((valBuf.equals("")) == false)
                    {
                        LOG.d("", "is no debit");
                        // Both hex strings are parsed with Long.parseLong in base 10; only an
                        // empty limit is checked before parsing.
                        if (!cvmlimit.equals("") && Long.parseLong(amount) < Long.parseLong(cvmlimit))
                        {
                            LOG.d("", "<CVMLimit");
                            if (iret == 45)
                            {
                                iret = 203;
                            }
                            else if (iret == 46 || iret == 47 || iret == _NEED_SIGNED || iret == _NEED_INPUT_ONLINE_PIN)
                            {
                                iret = 223;
                            }
                        }
                    }
                    // Sends the final qpboc outcome. Most branches first send card data through
                    // returnUPINfcCardData, which also shows the remove-card tip, and then report
                    // the result.
                    if (iret != 0)
                    {
                        if (iret == 45)
                        {
                            onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.NEED_SIGNATURE, "NEED_SIGNATURE");
                            returnUPINfcCardData("offline approve and signature");
                            onNFCTransResult(ContantPara.NfcTransResult.OFFLINE_APPROVAL);
                        }
                        else if (iret == 46)
                        {
                            onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.NEED_SIGNATURE, "NEED_SIGNATURE");
                            onUPINFCrequestOnline("online and signature");
                        }
                        else if (iret == _NEED_INPUT_ONLINE_PIN)
                        {
                            // Online PIN for qpboc goes through onNFCrequestImportPin with type 1
                            // and count 0, not through onRequestPinEntry.
                            onNFCrequestImportPin(1, 0, "Please input online Pin!");
                        }
                        else if (iret == 203)
                        {
                            returnUPINfcCardData("offline approve");
                            onNFCTransResult(ContantPara.NfcTransResult.OFFLINE_APPROVAL);
                        }
                        if (iret == 223)
                        {
                            onUPINFCrequestOnline("online");
                        }
                        else if (iret == -225)
                        {
                            returnUPINfcCardData("decline");
                            onNFCTransResult(ContantPara.NfcTransResult.DECLINE_OFFLINE);
                        }
                        if (iret == -186)
                        {
                            onNFCErrorInfor(ContantPara.NfcErrMessageID.QPBOC_FDDA_FAILED, "");
                            onNFCTransResult(ContantPara.NfcTransResult.TERMINATE);
                        }

                        if (iret == -239)
                        {
                            onNFCErrorInfor(ContantPara.NfcErrMessageID.PURE_ELE_CASH_CARD_NOT_ALLOW_ONLINE_TRANS, "PURE_ELE_CASH_CARD_NOT_ALLOW_ONLINE_TRANS");
                            returnUPINfcCardData("decline");
                            onNFCTransResult(ContantPara.NfcTransResult.DECLINE_OFFLINE);
                        }

                        if (iret == -201 || iret == -202)
                        {
                            onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                        }
                    }
                    return;
                }
                // Contact flow with the amount to come: g_iret is set to 1 and the host is asked
                // for it; setAmountEx then resumes with the card-number prompt.
                if (isEnterAmtAfterReadRecord) // need enter amount first
                {
                    g_iret = 1;
                    onRequestSetAmount();
                    return;
                }
                // Contact flow with the amount known: the host confirms the card number and
                // sendConfirmCardnoResult continues with StartCardAuth.
                g_iret = 1;
                onRequestConfirmCardno();
                return;
            }
            else if (iret == -201 || iret == -202)
            {
                if (!isQpboc)
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                else
                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
            }
            else
            {
                // Any other ReadApp failure ends the transaction as INVALID_ICC_DATA, also for
                // qpboc.
                onReturnTransactionResult(ContantPara.TransactionResult.INVALID_ICC_DATA);
            }
        }
    }

    /**
     * Turns a failed selection code into a result. -216 (no supported AID) may lead to fallback.
     * -214 and -217 are the blocked cases. Every other code, -230 included, gives SELECT_APP_FAIL.
     */
    private void process_selectAppRet(int iret)
    {
        if (iret == -216)
        {
            //Not supported AID
            PayPassApi.G_POSEntryMode = "80";
            Hashtable<String, String> uploadRet = new Hashtable<String, String>();
            uploadRet.put("POSEntryMode", PayPassApi.G_POSEntryMode);
            uploadRet.put("FallbackType", "NOT_SUPPORT_AID");

            // With the global fallback switch at 1, fallback is requested at once without
            // counting.
            if (PayPassApi.G_FallbackSwitch == 1)
            {
                LOG.d("", "Empty Candidate List Need Fallback!!!!");
                onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, uploadRet);
            }
            else
            {
                // Otherwise the code counts failures. Fallback is used only when mTransParams has
                // a NeedFallBackTryTimes key, and the limit itself is read from
                // PayPassApi.NeedFallBackTryTimes. Example: with a limit of 2 and the count
                // starting at 0, the first two failures give NO_EMV_APPS and the third gives
                // NEED_FALLBACK and resets the count to 0.
                icoutMG++;
                if (mTransParams.containsKey("NeedFallBackTryTimes"))
                {
                    if (icoutMG <= PayPassApi.NeedFallBackTryTimes)
                    {
                        onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                    }
                    else
                    {
                        icoutMG = 0;
                        onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, uploadRet);
                    }
                }
                else
                {
                    onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                }
            }
        }
        else if (iret == -214)
        {
            //Card Block
            onReturnTransactionResult(ContantPara.TransactionResult.CARD_BLOCKED_APP_FAIL);
        }
        else if (iret == -217)
        {
            //APP Block
            onReturnTransactionResult(ContantPara.TransactionResult.APPLICATION_BLOCKED_APP_FAIL);
        }
        else if (iret == -230)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.SELECT_APP_FAIL);
        }
        else
        {
            onReturnTransactionResult(ContantPara.TransactionResult.SELECT_APP_FAIL);
        }
    }

    /**
     * Only sets g_iret to 1; no callback is sent and the flow stays paused.
     */
    public void cancelSetAmount()
    {
        g_iret = 1;
    }

    /**
     * True runs card authentication and CVM on the caller's thread; false ends the transaction as
     * CANCELED.
     */
    public void sendConfirmCardnoResult(boolean isConfirm)
    {
        if (isConfirm == true)
        {
            g_iret = 0;
            StartCardAuth();
        }
        else if (!isConfirm)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
        }
    }

    /**
     * The host's answer to onRequestFinalConfirm. True runs risk management and the action
     * analysis that follows; false ends the transaction as CANCELED.
     */
    public void sendFinalConfirmResult(boolean isConfirm)
    {
        if (isConfirm == true)
        {
            g_iret = 0;
            emv_proc_afterEnterPin();
        }
        else if (!isConfirm)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
        }
    }

    /**
     * Same as the one-argument form; AmountEx is not read.
     */
    public void sendFinalConfirmResult(boolean isConfirm, String AmountEx)
    {
        if (isConfirm == true)
        {
            g_iret = 0;
            emv_proc_afterEnterPin();
        }
        else if (!isConfirm)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
        }
    }

    /**
     * Runs offline data authentication, then processing restrictions, then the first CVM. A PIN
     * CVM is sent to the handler for the current mode; removal ends the transaction. Any other CVM
     * code, signature included, is only kept in g_CVMTYPE before the final confirmation.
     */
    private void StartCardAuth()
    {
        int iret = -9999;
        LOG.i(ACTIVITY_TAG, "StartCardAuth ");
        iret = UROPElibJni.CardAuth();
        LOG.d(ACTIVITY_TAG, "UROPElibJni.CardAuth ret=" + iret);
        if (iret == 0)
        {
            int cvType = 0;
            // The result of the restrictions step is not checked; it runs only to fit between
            // CardAuth and CVMStart.
            UROPElibJni.ProcRestric();
            g_CVMTYPE = 0;
            cvType = UROPElibJni.CVMStart();
            LOG.d("", "" + cvType);
            if (cvType != 0)
            {
                g_CVMTYPE = cvType;
                if (cvType == _NEED_INPUT_ONLINE_PIN)
                {
                    pinType = 0;
                    onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
                    return;
                }
                else if (cvType == _NEED_INPUT_OFFPLAIN_PIN)
                {
                    // Offline plaintext PIN. Mode 1 asks the host to collect the digits with try
                    // count 0. Mode 2 asks the host to verify, with pin_type 0 and an empty
                    // bundle. Any other mode opens the built-in PED.
                    if (PIN_PROCESS_ON_APP == 1)
                    {
                        pinType = 1;
                        onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                    }
                    else if (PIN_PROCESS_ON_APP == 2)
                    {
                        Bundle Params = new Bundle();
                        onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 0, Params);
                    }
                    else
                    {
                        emv_proc_offplain(0);
                    }
                    return;
                }
                else if (cvType == _NEED_INPUT_OFFENCRY_PIN)
                {
                    // Offline enciphered PIN. Mode 2 first fetches the card's public key so the
                    // host can encipher the PIN block itself.
                    if (PIN_PROCESS_ON_APP == 1)
                    {
                        pinType = 2;
                        onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                    }
                    else if (PIN_PROCESS_ON_APP == 2)
                    {
                        LOG.i("", "Encryp Offline PIN:");
                        // The key buffer holds 256 bytes and the exponent buffer 8, with the real
                        // lengths in index 0 of the int arrays. The GetPublicKey result is only
                        // logged, and the bundle is sent either way.
                        byte[] Publickey = new byte[256];
                        int[] Publickey_len = new int[2];
                        byte[] pubKeyExponent = new byte[8];
                        int[] pubKeyExponent_len = new int[2];
                        Bundle Params = new Bundle();
                        iret = UROPElibJni.GetPublicKey(Publickey, Publickey_len, pubKeyExponent, pubKeyExponent_len);
                        LOG.i("", "UROPElibJni.GetPublicKey = " + iret);
                        Params.putByteArray("", Publickey);
                        Params.putIntArray("publen", Publickey_len);
                        Params.putByteArray("exp", pubKeyExponent);
                        Params.putIntArray("explen", pubKeyExponent_len);
                        LOG.i("", "put array end!!!");

                        onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 1, Params);
                    }
                    else
                    {
                        emv_proc_offencryp(0);
                    }
                    return;
                }
                else if (cvType == -201 || cvType == -202)
                {
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                    return;
                }
            }
            // No PIN is needed (for example a signature CVM or none), so g_iret is set to 1 and
            // the host's final confirmation is requested.
            g_iret = 1;
            onRequestFinalConfirm();
            return;
        }

        // A CardAuth failure other than card removal ends the transaction as TERMINATED.
        if (iret == -201 || iret == -202)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
        }
        else
        {
            onReturnTransactionResult(ContantPara.TransactionResult.TERMINATED);
        }
    }

    /**
     * The data table is ignored; the contact card is only opened.
     */
    public void powerOnIcc(Hashtable<String, Object> data)
    {
        UROPElibJni.ICCOpen();
    }

    public void powerOffIcc()
    {
        UROPElibJni.ICCClose();
    }

    /**
     * Sends one command APDU taken from hex text in data and returns the reply as hex. Returns
     * null when sending fails.
     */
    public Hashtable<String, Object> sendApdu(Hashtable<String, Object> data)
    {
        byte[] apduSend = new byte[300];
        byte[] apduResp = new byte[300];
        int[] len_Resp = new int[5];
        String str;
        int len = 0;
        Hashtable<String, Object> ret = new Hashtable<String, Object>();
        String datain = "";

        if (data.containsKey(""))
        {
            datain = data.get("").toString();
            // The command hex is converted to bytes and copied into a 300-byte buffer; a command
            // longer than that buffer throws.
            Funs.memcpy(apduSend, Funs.StrToHexByte(datain), datain.length() / 2);
        }
        if (data.containsKey("apduLength"))
        {
            len = (Integer) data.get("apduLength");
        }

        // The native call receives apduLength / 2 bytes, so apduLength counts hex characters: 10
        // sends 5 bytes.
        if (UROPElibJni.sendApdu(apduSend, len / 2) != 0)
        {
            ret = null;
            return ret;
        }

        UROPElibJni.responseApdu(apduResp, len_Resp);
        str = Funs.bytes2HexString(apduResp, len_Resp[0]);
        ret.put("", str);
        // In the reply, apduLength is the byte count (hex length / 2), unlike the input, where it
        // counts hex characters.
        ret.put("apduLength", str.length() / 2);
        return ret;
    }

    /**
     * The host's way to skip a PIN: set the PIN CVR to 2 and continue with the next CVM.
     */
    public void bypassPinEntry()
    {
        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
        UROPElibJni.SetPinCVR(2);
        procCVMcontinue();
    }

    /**
     * The host's answer to a PIN request. An online PIN (pinType 0) is not read here: the PIN CVR
     * is set to 1 and the CVM continues. In mode 1 an offline PIN is checked by the kernel, and a
     * result from 2 to 15 asks the host again with that count. In any other mode an offline PIN is
     * ignored.
     */
    public void sendPinEntryResult(String PIN)
    {
        int len = 0;
        byte[] pinBuffer = null;
        int iret = 0;
        if (pinType == 0)
        {
            g_PinEntryPro = ContantPara.PinEntryResult.ENTERED;
            UROPElibJni.SetPinCVR(1);
            procCVMcontinue();
        }
        else if (PIN_PROCESS_ON_APP == 1)
        {
            len = PIN.length();
            // The digits are passed as their character bytes, with the string length as the count.
            pinBuffer = PIN.getBytes();
            if (pinType == 1)
            {
                iret = UROPElibJni.ProcOfflinePlantPin(pinBuffer, len);
                if (iret > 1 && iret <= 0xF)
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, iret);
                else
                {
                    procCVMcontinue();
                }
            }
            else if (pinType == 2)
            {
                iret = UROPElibJni.ProcEncryptPin(pinBuffer, len);
                if (iret > 1 && iret <= 0xF)
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, iret);
                else
                {
                    procCVMcontinue();
                }
            }
        }
    }


    /**
     * Asks the kernel for the next CVM after a PIN step. A further PIN request goes to the host
     * for online PIN or mode 1; any other mode, 2 included, opens the built-in PED here. Otherwise
     * the final confirmation is requested. Always returns 0.
     */
    public int procCVMcontinue()
    {
        int iret = 0;
        iret = UROPElibJni.CVMContinue();
        LOG.i("", "procCVMcontinue:" + iret);
        if (iret != 0)
        {
            g_CVMTYPE = iret;
            if (iret == _NEED_INPUT_ONLINE_PIN)
            {
                pinType = 0;
                onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
                return 0;
            }
            else if (iret == _NEED_INPUT_OFFPLAIN_PIN)
            {
                if (PIN_PROCESS_ON_APP == 1)
                {
                    pinType = 1;
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                }
                else
                {
                    emv_proc_offplain(0);
                }
                return 0;
            }
            else if (iret == _NEED_INPUT_OFFENCRY_PIN)
            {
                if (PIN_PROCESS_ON_APP == 1)
                {
                    pinType = 2;
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                }
                else
                {
                    emv_proc_offencryp(0);
                }
                return 0;
            }
        }
        g_iret = 1;
        onRequestFinalConfirm();
        return 0;
    }

    /**
     * The host's answer to onRequestOfflinePINVerify. 1 means bypass, -202 card removed, -199
     * cancel or timeout. Any other value is passed to CVMContinueOfflinePIN. The next CVM code is
     * then routed like in StartCardAuth. Always returns 0.
     */
    public int sendOfflinePINVerifyResult(int result)
    {
        int iret = 0;
        LOG.i("", "sendOfflinePINVerifyResult iResult=" + result);
        // Bypass first sets the PIN CVR to 2 so that the later CVMContinue knows the PIN was
        // skipped.
        if (result == 1)
        {
            LOG.i("", "sendOfflinePINVerifyResult bypass");
            UROPElibJni.SetPinCVR(2);
        }
        if (result == -202)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
            return 0;
        }
        else if (result == -199)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED_OR_TIMEOUT);
            return 0;
        }
        // For bypass the kernel is not told a PIN result; it only moves to the next CVM method.
        if (result == 1)
        {
            iret = UROPElibJni.CVMContinue();
        }
        else
        {
            iret = UROPElibJni.CVMContinueOfflinePIN(result);
        }
        LOG.i("", "procCVMcontinue:" + iret);

        if (iret != 0)
        {
            g_CVMTYPE = iret;
            if (iret == _NEED_INPUT_ONLINE_PIN)
            {
                onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
                return 0;
            }
            else if (iret == _NEED_INPUT_OFFPLAIN_PIN)
            {
                if (PIN_PROCESS_ON_APP == 1)
                {
                    pinType = 1;
                    // In mode 1 the host is told the card's current PIN try count from
                    // CheckPinCnt, not 0 as in the first request.
                    int pintryCount = UROPElibJni.CheckPinCnt();
                    LOG.d("", "PinTryCount:" + pintryCount);
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, pintryCount);
                }
                else if (PIN_PROCESS_ON_APP == 2)
                {
                    Bundle Params = new Bundle();
                    onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 0, Params);
                }
                else
                {
                    emv_proc_offplain(0);
                }
                return 0;
            }
            else if (iret == _NEED_INPUT_OFFENCRY_PIN)
            {
                if (PIN_PROCESS_ON_APP == 1)
                {
                    pinType = 2;
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                }
                else if (PIN_PROCESS_ON_APP == 2)
                {
                    LOG.i("", "Encryp Offline PIN:");
                    byte[] Publickey = new byte[256];
                    int[] Publickey_len = new int[2];
                    byte[] pubKeyExponent = new byte[8];
                    int[] pubKeyExponent_len = new int[2];
                    Bundle Params = new Bundle();
                    iret = UROPElibJni.GetPublicKey(Publickey, Publickey_len, pubKeyExponent, pubKeyExponent_len);
                    LOG.i("", "UROPElibJni.GetPublicKey = " + iret);
                    Params.putByteArray("", Publickey);
                    Params.putIntArray("publen", Publickey_len);
                    Params.putByteArray("exp", pubKeyExponent);
                    Params.putIntArray("explen", pubKeyExponent_len);
                    LOG.i("", "put array end!!!");

                    onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 1, Params);
                }
                else
                {
                    emv_proc_offencryp(0);
                }
                return 0;
            }
            else if (iret != _NEED_SIGNED && (iret == -201 || iret == -202))
            {
                onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                return 0;
            }
        }
        g_iret = 1;
        onRequestFinalConfirm();
        return 0;
    }

    /**
     * Opens the built-in PED for an offline enciphered PIN: 60-second timeout, full screen, key
     * usage 3, offline mode. The result arrives in mPedInputListenerOFP.
     */
    public void emv_proc_offencryp(int offpinNum)
    {
        mSEManager = new SEManager();
        param = new Bundle();
        param.putInt("KeyUsage", 3);
        param.putInt("", 1);
        param.putInt("pinAlgMode", 1);
        param.putString("cardNo", "");
        param.putBoolean("sound", true);
        param.putBoolean("onlinePin", false);
        param.putBoolean("FullScreen", true);
        param.putLong("timeOutMS", 60000);

        if (isContainSupportByPass)
        {
            if (isSupportByPass)
            {
                param.putString("supportPinLen", "");
            }
            else if (!isSupportByPass)
            {
                param.putString("supportPinLen", "");
            }
        }
        else
        {
            param.putString("supportPinLen", "");
        }

        param.putString("title", "Security Keyboard");
        param.putString("message", "Please Enter PIN \n (offline encrypt)");
        pinType = 2;
        // offpinNum picks the prompt: 0 gives the plain prompt, 2 the last-try text, and above 2
        // the incorrect-PIN text. A value of 1 or below 0 keeps the offline-encrypt prompt set
        // just above.
        if (offpinNum == 0)
        {
            param.putString("message", "Please Enter PIN ");
        }
        else if (2 == offpinNum)
        {
            param.putString("message", "INCORRECT PIN(Last PIN Try)\n Please Enter PIN ");
        }
        else if (offpinNum > 2)
        {
            param.putString("message", "INCORRECT PIN\n Please Enter PIN ");
        }

        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mSEManager.getPinBlockEx(param, mPedInputListenerOFP);
            }
        });
    }

    /**
     * Same PED setup for an offline plaintext PIN, with the same offpinNum choice of prompt. Here
     * no prompt is set before the checks, so a value of 1 or below 0 leaves the message unset.
     */
    public void emv_proc_offplain(int offpinNum)
    {
        mSEManager = new SEManager();
        param = new Bundle();
        param.putInt("KeyUsage", 3);
        param.putInt("", 1);
        param.putInt("pinAlgMode", 1);
        param.putString("cardNo", "");
        param.putBoolean("sound", true);
        param.putBoolean("onlinePin", false);
        param.putBoolean("FullScreen", true);
        param.putLong("timeOutMS", 60000);
        if (isContainSupportByPass)
        {
            if (isSupportByPass)
            {
                param.putString("supportPinLen", "");
            }
            else if (!isSupportByPass)
            {
                param.putString("supportPinLen", "");
            }
        }
        else
        {
            param.putString("supportPinLen", "");
        }
        param.putString("title", "Security Keyboard");

        if (offpinNum == 0)
        {
            param.putString("message", "Please Enter PIN ");
        }
        else if (2 == offpinNum)
        {
            param.putString("message", "INCORRECT PIN(Last PIN Try)\n Please Enter PIN ");
        }
        else if (offpinNum > 2)
        {
            param.putString("message", "INCORRECT PIN\n Please Enter PIN ");
        }
        pinType = 1;
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                // Creates a fresh SEManager inside the runnable rather than using mSEManager.
                SEManager tmpManager = new SEManager();
                tmpManager.getPinBlockEx(param, mPedInputListenerOFP);
            }
        });
    }

    /**
     * Marks the PIN as cancelled, sets g_iret to 1 for the polling loops, and ends the transaction
     * as CANCELED.
     */
    public void cancelPinEntry()
    {
        g_PinEntryPro = ContantPara.PinEntryResult.CANCEL;
        LOG.d("", "PinEntryResult.CANCEL");
        g_iret = 1;
        onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
    }

    /**
     * The native list holds the AIDs one after another, each followed by the two-byte separator in
     * sAidSegment. For each of the count entries the code finds the next separator, copies the
     * bytes before it, and turns them into hex. It stops early if a separator is missing.
     */
    public List<String> getAIDList()
    {
        List<String> AIDList = new ArrayList<String>();
        byte[] ucAidBufList = new byte[1024];
        byte[] sAidSegment =
                new byte[5];
        byte[] sTemp = new byte[50];
        int start = 0, end = 0, gag = 0;
        sAidSegment[0] = 0x0D;
        sAidSegment[1] = 0x0A;
        byte[] sAid = null;
        int count = 0;
        count = UROPElibJni.getAIDList(ucAidBufList);

        for (int i = 0; i < count; i++)
        {
            end = Funs.findSub(ucAidBufList, start, 1024, sAidSegment, 2);
            if (end == -1)
            {
                break;
            }

            gag = end - start;

            Arrays.fill(sTemp, (byte) 0);
            // An entry is staged through the 50-byte sTemp, so entries longer than 50 bytes throw.
            System.arraycopy(ucAidBufList, start, sTemp, 0, gag);
            sAid = new byte[gag];
            System.arraycopy(sTemp, 0, sAid, 0, gag);
            // The next search starts just after the two separator bytes.
            start = end + 2;
            String aid = Funs.bytesToHexString(sAid);
            AIDList.add(aid);
        }

        return AIDList;
    }

    /**
     * Uses the same separator scan as getAIDList. In each entry the first five bytes are stored as
     * hex under the first key and the sixth byte as hex under Index; any further bytes are
     * skipped.
     */
    public List<Hashtable<String, String>> getCAPKList()
    {
        List<Hashtable<String, String>> CAPKList = new ArrayList<Hashtable<String, String>>();
        byte[] ucCapkIndexList = new byte[1024];
        byte[] sCapkSegment =
                new byte[5];
        byte[] sTemp = new byte[50];
        int start = 0, end = 0, gag = 0;
        sCapkSegment[0] = 0x0D;
        sCapkSegment[1] = 0x0A;

        int count = 0;
        count = UROPElibJni.getCAPKList(ucCapkIndexList);

        for (int i = 0; i < count; i++)
        {
            end = Funs.findSub(ucCapkIndexList, start, 1024, sCapkSegment, 2);
            if (end == -1)
            {
                break;
            }
            gag = end - start;
            Arrays.fill(sTemp, (byte) 0);
            System.arraycopy(ucCapkIndexList, start, sTemp, 0, 5);
            byte[] sRID = new byte[5];
            System.arraycopy(sTemp, 0, sRID, 0, 5);
            Hashtable<String, String> CAPKItems = new Hashtable<String, String>();
            CAPKItems.put("", Funs.bytesToHexString(sRID));
            Arrays.fill(sTemp, (byte) 0);
            System.arraycopy(ucCapkIndexList, start + 5, sTemp, 0, 1);
            byte[] sIndex = new byte[1];
            System.arraycopy(sTemp, 0, sIndex, 0, 1);
            CAPKItems.put("Index", Funs.bytesToHexString(sIndex));
            // Moves past the whole entry and its two separator bytes, however long the entry is.
            start = start + gag + 2;

            CAPKList.add(CAPKItems);
        }
        return CAPKList;

    }

    /**
     * Never returns null: a null from the native call becomes an empty list.
     */
    public List<CAPK> getCAPKDetail()
    {
        List<CAPK> list = UROPElibJni.getCAPKDetail();
        if (list == null)
        {
            list = new ArrayList<CAPK>();
        }

        return list;
    }

    /**
     * Never returns null, the same as getCAPKDetail.
     */
    public List<EmvAidData> getAIDDetail()
    {
        List<EmvAidData> list = UROPElibJni.getAIDDetail();
        if (list == null)
        {
            list = new ArrayList<EmvAidData>();
        }

        return list;
    }

    public int CheckKeyStatus()
    {
        return -1;
    }

    /**
     * Opens the contact reader and checks every 200 ms until ICCCheck is nonzero, then closes the
     * reader. Returns true when that happens and false when the Funs timer runs out. It blocks the
     * caller for up to timeout ms.
     */
    public boolean CheckCardIsOut(long timeout)
    {
        byte[] bATR = new byte[100];
        int ret;
        LOG.i("", "CheckCardIsOut ICCOpen() ret:" + UROPElibJni.ICCOpen());
        Funs.startTimer(timeout);
        while (true)
        {
            ret = UROPElibJni.ICCCheck(bATR);
            LOG.i("", "CheckCardIsOut ret:" + ret);
            if (ret != 0)
            {
                UROPElibJni.ICCClose();
                return true;
            }
            if (Funs.checkTimer() == 0)
            {
                UROPElibJni.ICCClose();
                return false;
            }
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls every 500 ms until ICCCheck is nonzero (true), until the Funs timer runs out (false),
     * or until another thread calls CloseCheckCardIsOutDuringTrans (false). The reader is neither
     * opened nor closed here. CloseCheckCardIsOutDuringTrans is not synchronized, so it can set
     * the flag while this method holds the lock.
     */
    public synchronized boolean CheckCardIsOutDuringTrans(long timeout)
    {
        byte[] bATR = new byte[100];
        int ret;
        CloseFlag = false;
        Funs.startTimer(timeout);
        while (true)
        {
            ret = UROPElibJni.ICCCheck(bATR);
            LOG.i("", "CheckCardIsOutDuringTrans ret:" + ret);
            if (ret != 0)
            {
                return true;
            }
            if (Funs.checkTimer() == 0)
            {
                LOG.i("", "CheckCardIsOutDuringTrans Timeout!!!");
                return false;
            }
            if (CloseFlag)
            {
                LOG.i("", "CheckCardIsOutDuringTrans User cancel!!!");
                return false;
            }
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a poll was running (flag cleared) and has now been told to stop.
     */
    public boolean CloseCheckCardIsOutDuringTrans()
    {
        if (!CloseFlag)
        {
            CloseFlag = true;
            return true;
        }
        return false;
    }

    public int DukptEcryptData(int keyIndex, int mode, byte[] data, int dataLen, byte[] encData, int[] encDataLen, byte[] ksn)
    {
        return PayPassApiJni.NativeDukptEcryptData(keyIndex, mode, data, dataLen, encData, encDataLen, ksn);
    }

    public int DukptInitial(int keyIndex, byte[] key, int keyLen, byte[] ksn, int ksnLen, byte[] checkValue, int checkValueLen)
    {
        return PayPassApiJni.NativeDukptInitial(keyIndex, key, keyLen, ksn, ksnLen, checkValue, checkValueLen);
    }

    /**
     * Encrypts (mode 1) or decrypts (any other mode) dataLen bytes with the SEManager key at
     * keyType and keyIndex, using a fixed 8-byte IV parsed from hex. Returns the SEManager result
     * code.
     */
    private int pciDes(int keyType, int keyIndex, int dataLen, byte[] input, byte[] output, int mode)
    {
        mSEManager = new SEManager();
        byte[] outLen = new byte[1];
        byte[] iv = Funs.StrToHexByte("0000000000000000");
        if (mode == 1)
        {
            return mSEManager.encryptData(keyType, keyIndex, 1, iv, 8, 0, input, dataLen, output, outLen);
        }
        return mSEManager.decryptData(keyType, keyIndex, 1, iv, 8, 0, input, dataLen, output, outLen);
    }

    /**
     * Computes an 8-byte MAC over data with the keys held in SEManager. Mode 0 XORs all blocks and
     * encrypts once. Modes 1 and 4 chain each block through encryption. Mode 2 chains with
     * keyIndex, then decrypts with spareKeyIndex and encrypts again with keyIndex. Mode 3 XORs the
     * blocks, expands them to hex text and encrypts in two halves. Any other mode returns -2.
     */
    public int calcMac(int keyIndex, int spareKeyIndex, int dataLen, byte[] data, byte[] mac, int macMode)
    {
        byte[] xorBuf = new byte[17];
        byte[] ascBuf = new byte[17];
        // The copy has 8 spare zero bytes, so a last partial block is padded with zeros. Example:
        // dataLen 13 gives 2 blocks, with bytes 13 to 15 zero.
        byte[] dataBuf = new byte[dataLen + 8];
        byte[] desBuf = new byte[9];
        int blockCount = 0;
        int ret = 0;

        System.arraycopy(data, 0, dataBuf, 0, dataLen);
        if (dataLen % 8 != 0)
        {
            blockCount = dataLen / 8 + 1;
        }
        else
        {
            blockCount = dataLen / 8;
        }

        if (macMode == 0)
        {
            Arrays.fill(xorBuf, (byte) 0);
            // Mode 0 XORs every block into xorBuf, so 16 bytes become one 8-byte block before the
            // single encryption.
            for (int i = 0; i < blockCount; i++)
            {
                for (int j = 0; j < 8; j++)
                {
                    xorBuf[j] ^= dataBuf[i * 8 + j];
                }
                xorBuf[8] = 0;
            }
            /* the spare key is tried when the first key fails */
            if (pciDes(3, keyIndex, 8, xorBuf, ascBuf, 1) != 0)
            {
                ret = pciDes(3, spareKeyIndex, 8, xorBuf, ascBuf, 1);
                if (ret != 0)
                {
                    return ret;
                }
            }
            System.arraycopy(ascBuf, 0, mac, 0, 8);
            return 0;
        }
        if (macMode == 1)
        {
            byte[] chainBuf = new byte[8];
            byte[] blockBuf = new byte[8];
            Arrays.fill(chainBuf, (byte) 0);
            Arrays.fill(blockBuf, (byte) 0);
            for (int i = 0; i < blockCount; i++)
            {
                System.arraycopy(dataBuf, 0, blockBuf, 0, 8);
                // Modes 1, 4 and 0 try spareKeyIndex when keyIndex fails, and return the spare
                // key's error only when both fail.
                if (i == 0)
                {
                    if (pciDes(3, keyIndex, 8, blockBuf, chainBuf, 1) != 0)
                    {
                        ret = pciDes(3, spareKeyIndex, 8, blockBuf, chainBuf, 1);
                        if (ret != 0)
                        {
                            return ret;
                        }
                    }
                }
                else
                {
                    // Later blocks are XORed into the previous ciphertext, then encrypted and
                    // copied back into chainBuf for the next round.
                    for (int j = 0; j < 8; j++)
                    {
                        chainBuf[j] ^= dataBuf[i * 8 + j];
                    }
                    if (pciDes(3, keyIndex, 8, chainBuf, blockBuf, 1) != 0)
                    {
                        ret = pciDes(3, spareKeyIndex, 8, chainBuf, blockBuf, 1);
                        if (ret != 0)
                        {
                            return ret;
                        }
                    }
                    System.arraycopy(blockBuf, 0, chainBuf, 0, 8);
                }
            }
            System.arraycopy(chainBuf, 0, mac, 0, 8);
            return 0;
        }
        if (macMode == 4)
        {
            byte[] chainBuf = new byte[8];
            byte[] blockBuf = new byte[8];
            Arrays.fill(chainBuf, (byte) 0);
            Arrays.fill(blockBuf, (byte) 0);
            // Mode 4 starts from a zero chain, so it treats the first block the same as the
            // others. The result is the last ciphertext in blockBuf.
            for (int i = 0; i < blockCount; i++)
            {
                System.arraycopy(dataBuf, 0, blockBuf, 0, 8);
                for (int j = 0; j < 8; j++)
                {
                    chainBuf[j] ^= dataBuf[i * 8 + j];
                }
                if (pciDes(3, keyIndex, 8, chainBuf, blockBuf, 1) != 0)
                {
                    ret = pciDes(3, spareKeyIndex, 8, chainBuf, blockBuf, 1);
                    if (ret != 0)
                    {
                        return ret;
                    }
                }
                System.arraycopy(blockBuf, 0, chainBuf, 0, 8);
            }
            System.arraycopy(blockBuf, 0, mac, 0, 8);
            return 0;
        }
        // Mode 2 does not fall back to the spare key during chaining, because spareKeyIndex is
        // needed as the second key in the final decrypt-and-encrypt step.
        if (macMode == 2)
        {
            byte[] chainBuf = new byte[8];
            byte[] blockBuf = new byte[8];
            Arrays.fill(chainBuf, (byte) 0);
            Arrays.fill(blockBuf, (byte) 0);
            for (int i = 0; i < blockCount; i++)
            {
                System.arraycopy(dataBuf, 0, blockBuf, 0, 8);
                if (i == 0)
                {
                    ret = pciDes(3, keyIndex, 8, blockBuf, chainBuf, 1);
                    if (ret != 0)
                    {
                        return ret;
                    }
                }
                else
                {
                    for (int j = 0; j < 8; j++)
                    {
                        chainBuf[j] ^= dataBuf[i * 8 + j];
                    }
                    ret = pciDes(3, keyIndex, 8, chainBuf, blockBuf, 1);
                    if (ret != 0)
                    {
                        return ret;
                    }
                    System.arraycopy(blockBuf, 0, chainBuf, 0, 8);
                }
            }
            /* decrypt with the second key, then encrypt again with the first one */
            ret = pciDes(3, spareKeyIndex, 8, chainBuf, blockBuf, 0);
            if (ret != 0)
            {
                return ret;
            }
            ret = pciDes(3, keyIndex, 8, blockBuf, mac, 1);
            if (ret != 0)
            {
                return ret;
            }
            return 0;
        }
        if (macMode == 3)
        {
            Arrays.fill(xorBuf, (byte) 0);
            byte[] blockBuf = new byte[8];
            // Mode 3 XORs all blocks into blockBuf, then expands those 8 bytes into 16 hex
            // characters in ascBuf.
            for (int i = 0; i < blockCount; i++)
            {
                for (int j = 0; j < 8; j++)
                {
                    blockBuf[j] ^= dataBuf[i * 8 + j];
                }
            }
            LOG.d("", "calcMac " + Funs.bytes2HexString(blockBuf, 8));
            Funs.BcdToAsc(ascBuf, blockBuf, 16);
            LOG.d("", "" + Funs.bytes2HexString(ascBuf, 16));
            ascBuf[16] = 0;
            // The first 8 hex characters are encrypted, the result is XORed with the last 8
            // characters, and that is encrypted again.
            System.arraycopy(ascBuf, 0, blockBuf, 0, 8);
            if (pciDes(3, keyIndex, 8, blockBuf, desBuf, 1) != 0)
            {
                ret = pciDes(3, spareKeyIndex, 8, blockBuf, desBuf, 1);
                if (ret != 0)
                {
                    return ret;
                }
            }
            LOG.d("", "calcMac BcdToAsc des Macbuf" + Funs.bytes2HexString(desBuf, 8));
            Arrays.fill(blockBuf, (byte) 0);
            System.arraycopy(desBuf, 0, blockBuf, 0, 8);
            for (int j = 0; j < 8; j++)
            {
                blockBuf[j] ^= ascBuf[j + 8];
            }
            LOG.d("", "calcMac^= buf" + Funs.bytes2HexString(blockBuf, 8));
            Arrays.fill(desBuf, (byte) 0);
            ret = pciDes(3, keyIndex, 8, blockBuf, desBuf, 1);
            LOG.d("", " calcMac BcdToAsc des 2 Macbuf" + Funs.bytes2HexString(desBuf, 8));
            if (ret != 0)
            {
                int spareRet = pciDes(3, spareKeyIndex, 8, blockBuf, desBuf, 1);
                if (spareRet != 0)
                {
                    return spareRet;
                }
            }
            Arrays.fill(blockBuf, (byte) 0);
            System.arraycopy(desBuf, 0, blockBuf, 0, 8);
            Arrays.fill(ascBuf, (byte) 0);
            // The second ciphertext is expanded to 16 hex characters, and the first 8 characters
            // become the MAC.
            Funs.BcdToAsc(ascBuf, blockBuf, 16);
            LOG.d("", "calcMac BcdToAsc des result Macbuf" + Funs.bytes2HexString(ascBuf, 16));
            System.arraycopy(ascBuf, 0, mac, 0, 8);
            return 0;
        }
        return -2;
    }

    /**
     * Starts a contact or qpboc transaction. It resets the per-transaction flags, reads the
     * options from data, starts the kernel with initTrans and builds the candidate list. It then
     * selects the only candidate, selects index 0 for qpboc, or asks the host to pick from up to
     * seven names.
     */
    public void startEmv(Hashtable<String, Object> data)
    {
        g_iret = 0;
        isQpboc = false;
        isRuningCheckCard = false;
        boolean qpbocFlag = false;
        byte[] currencyCodeBcd;
        byte[] currencyCodeAsc;
        int iret = 0;

        isSupportByPass = false;
        isContainSupportByPass = false;
        isEnterAmtAfterReadRecord = false;
        ContantPara.EmvOption type = ContantPara.EmvOption.START;
        byte[] appBuf = new byte[256];
        byte[] sAidSegment =
                new byte[5];
        byte[] sTemp = new byte[50];
        ArrayList<String> aid_list = new ArrayList<String>();
        int start = 0, end = 0, gag = 0;
        sAidSegment[0] = 0x0D;
        sAidSegment[1] = 0x0A;
        byte[] sAid = null;
        int valLen = 0;

        // A missing emvOption gives null here, which matches no option, so the transaction is not
        // forced online.
        type = (ContantPara.EmvOption) data.get("emvOption");

        int isForceOnline = 0;
        if (type == ContantPara.EmvOption.START_WITH_FORCE_ONLINE)
        {
            isForceOnline = 1;
        }

        if (data.containsKey("isEnterAmtAfterReadRecord"))
        {
            isEnterAmtAfterReadRecord = (Boolean) data.get("isEnterAmtAfterReadRecord");
        }

        // The value is parsed as an int: "1" allows bypass, any other number forbids it, and the
        // presence of the key alone sets isContainSupportByPass.
        if (data.containsKey("supportBypass"))
        {
            isContainSupportByPass = true;
            valLen = Integer.parseInt(data.get("supportBypass").toString());
            if (valLen == 1)
            {
                isSupportByPass = true;
            }
            else
            {
                isSupportByPass = false;
            }
        }
        else
        {
            isContainSupportByPass = false;
        }

        // Cashback comes from cashbackAmount as text, or from cashbackAmountEx as a plain number,
        // and becomes 0 when the amounts are to be entered after the records are read.
        if (data.containsKey("cashbackAmount"))
        {
            backamt = Funs.StrAmtToLong(data.get("cashbackAmount").toString());
            if (isEnterAmtAfterReadRecord)
            {
                backamt = 0;
            }
        }
        else if (data.containsKey("cashbackAmountEx"))
        {
            backamt = Long.parseLong(data.get("cashbackAmountEx").toString());
            if (isEnterAmtAfterReadRecord)
            {
                backamt = 0;
            }
        }
        else
        {
            backamt = 0;
        }
        if (data.containsKey("transactionType"))
        {
            T9C = (byte) Integer.parseInt((data.get("transactionType").toString()).substring(0, 2), 16);
        }
        else
        {
            T9C = 0;
        }

        if (data.containsKey("checkCardTimeout"))
        {
            Double.parseDouble(data.get("checkCardTimeout").toString());
        }

        // Converted the same way as in setAmount: for example "840" becomes "0840", is packed, and
        // is pushed to the kernel.
        if (data.containsKey("currencyCode"))
        {
            currencyCodeBcd = ((String) data.get("currencyCode")).getBytes();
            currencyCodeAsc = new byte[6];
            currencyCodeAsc[0] = '0';
            for (int i = 0; i < 3; i++)
            {
                currencyCodeAsc[i + 1] = currencyCodeBcd[i];
            }
            Funs.AscToBcd(TransCurrCode, currencyCodeAsc, 4);
            UROPElibJni.setCurrencyCode(TransCurrCode);
        }
        LOG.d("", "isEnterAmtAfterReadRecord=" + isEnterAmtAfterReadRecord);
        if (data.containsKey("amount"))
        {
            TransAmount = Funs.StrAmtToLong(data.get("amount").toString());
            if (isEnterAmtAfterReadRecord)
            {
                TransAmount = 0;
            }
        }
        else if (data.containsKey("amountEx"))
        {
            TransAmount = Long.parseLong(data.get("amountEx").toString());
            if (isEnterAmtAfterReadRecord)
            {
                TransAmount = 0;
            }
        }
        else
        {
            TransAmount = 0;
        }

        LOG.d("", "g_checkCardRun=" + g_checkCardRun);
        // The Boolean read here alone sets isQpboc for this transaction.
        if (data.containsKey(""))
        {
            qpbocFlag = (Boolean) data.get("");
        }
        isQpboc = qpbocFlag;
        LOG.d("", "" + qpbocFlag);
        // The first initTrans byte is 1 for qpboc and 0 for contact; the other fixed bytes are the
        // same on both paths.
        if (qpbocFlag == true)
        {
            LOG.d("", "");
            UROPElibJni.initTrans((byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x01, T9C, (byte) isForceOnline, TransAmount, backamt);
        }
        else
        {
            UROPElibJni.initTrans((byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x01, T9C, (byte) isForceOnline, TransAmount, backamt);
        }

        iret = UROPElibJni.CreateAppLists();
        LOG.d("", "UROPElibJni.CreateAppLists ret=" + iret);
        if (iret == 0)
        {
            int count = 0;
            // GetManyApps returns the candidate count and fills appBuf with names, each ended by
            // the separator in sAidSegment.
            iret = UROPElibJni.GetManyApps(appBuf);
            LOG.d("", "UROPElibJni.GetManyApps ret=" + iret);
            if (iret == -201 || iret == -202)
            {
                if (!isQpboc)
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                else
                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                return;
            }
            // Only contact sets the interface type here; for qpboc the value from checkCard stays,
            // and isQpboc alone routes tag reads to UROPElibJni.
            if (!isQpboc) {
                g_CardInterfaceType = 0;
            }
            // Zero candidates: POS entry mode "80" is set, then fallback is requested if the
            // global switch is 1, otherwise NO_EMV_APPS.
            if (iret == 0)
            {
                PayPassApi.G_POSEntryMode = "80";
                if (PayPassApi.G_FallbackSwitch == 1)
                {
                    Hashtable<String, String> uploadRet = new Hashtable<String, String>();
                    uploadRet.put("POSEntryMode", PayPassApi.G_POSEntryMode);
                    uploadRet.put("FallbackType", "NOT_SUPPORT_AID");
                    LOG.d("", "Empty Candidate List Need Fallback!!!!");
                    onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, uploadRet);
                }
                else
                {
                    onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                }
            }
            else if (iret == 1)
            {
                // A single candidate is selected without asking the host.
                selectApplication(0);
            }
            else
            {
                if (iret > 1 && isQpboc)
                {
                    selectApplication(0);
                    return;
                }
                // Collects at most seven names. Each is kept as text (new String), not as hex, and
                // the list is sent to the host for choice.
                for (int i = 0; i < 7; i++)
                {
                    end = Funs.findSub(appBuf, start, 256, sAidSegment, 2);
                    if (end == -1)
                    {
                        break;
                    }

                    gag = end - start;

                    Arrays.fill(sTemp, (byte) 0);
                    System.arraycopy(appBuf, start, sTemp, 0, gag);
                    sAid = new byte[gag];
                    System.arraycopy(sTemp, 0, sAid, 0, gag);
                    String appName = new String(sAid);
                    start = end + 2;

                    aid_list.add(appName);
                    count++;
                    if (isQpboc)
                    {
                        break;
                    }
                }
                if (count == 0)
                {
                    PayPassApi.G_POSEntryMode = "80";
                    if (PayPassApi.G_FallbackSwitch == 1)
                    {
                        Hashtable<String, String> uploadRet = new Hashtable<String, String>();
                        uploadRet.put("POSEntryMode", PayPassApi.G_POSEntryMode);
                        uploadRet.put("FallbackType", "NOT_SUPPORT_AID");
                        LOG.d("", "Empty Candidate List Need Fallback!!!!");
                        onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, uploadRet);
                    }
                    else
                    {
                        onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                    }

                }
                else
                {
                    // g_iret is set to 1 while the host picks; it answers with
                    // selectApplication(index) or cancelSelectApplication.
                    g_iret = 1;
                    onRequestSelectApplication(aid_list);
                }
            }
        }
        else
        {
            // When the list cannot be built because the card is gone, the code shows the
            // use-magnetic-stripe message before the removal result, on both paths.
            if (iret == -201 || iret == -202)
            {
                if (!isQpboc)
                {
                    onRequestDisplayText(ContantPara.DisplayText.USE_MAG_STRIPE);
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                }
                else
                {
                    onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.USE_MAG_STRIPE, "USE_MAG_STRIPE");
                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                }
            }
            else
                process_selectAppRet(iret);
        }
    }

    /**
     * Runs terminal risk management and action analysis after the CVM step. 223 asks the host to
     * go online with field 55. 203 approves offline and sends batch data. -229 and -225 decline
     * offline. Removal codes give ICC_CARD_REMOVED, and anything else gives TERMINATED.
     */
    private void emv_proc_afterEnterPin()
    {
        int field_len = 0;
        LOG.i("", "emv_proc_afterEnterPin---");

        int iret = 0;
        iret = UROPElibJni.ProcRiskActAnalyse();

        // For 204, if tag 0x9F79 holds a value the method returns at once; otherwise its only
        // callback is the sign prompt when the CVM was signature.
        if (iret == 204)
        {
            byte[] is_smallamt = new byte[12];
            field_len = UROPElibJni.GetTlv(0x9f79, is_smallamt);
            if (field_len > 0)
            {
                LOG.i("", "");
                return;
            }
            if (g_CVMTYPE == _NEED_SIGNED)
            {
                onRequestDisplayText(ContantPara.DisplayText.APPROVED_PLEASE_SIGN);
            }
        }
        else if (iret == 223)
        {
            byte[] field55 = new byte[1024];
            int[] nFieldLen = new int[2];

            // The online request carries field 55 as upper-case hex and a null encrypted PIN; the
            // host answers through sendOnlineProcessResult.
            iret = UROPElibJni.GetF55ForOnlineTx(field55, nFieldLen);
            if (iret == 0)
                onRequestOnlineProcess(Funs.bytes2HexString(field55, nFieldLen[0]).toUpperCase(), null);
            else
                onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);
        }
        else if (iret == -229)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);
        }
        else if (iret == -225)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);
        }
        else if (iret == 203)
        {
            byte[] batchData = new byte[520];
            int[] batchDataLen = new int[2];

            // Batch data is sent only if field 55 can be read, but the offline approval is
            // reported either way.
            iret = UROPElibJni.GetF55ForOnlineTx(batchData, batchDataLen);

            if (iret == 0)
                onReturnBatchData(Funs.bytes2HexString(batchData, batchDataLen[0]).toUpperCase());

            if (g_CVMTYPE == _NEED_SIGNED)
            {
                onRequestDisplayText(ContantPara.DisplayText.APPROVED_PLEASE_SIGN);
            }

            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_APPROVAL);

        }
        else
        {
            if (iret == -201 || iret == -202)
            {
                onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
            }
            else
            {
                onReturnTransactionResult(ContantPara.TransactionResult.TERMINATED);
            }
        }
    }

    /**
     * Polls the magnetic reader for 30 seconds. A swipe whose card number is longer than 11 digits
     * and whose data is at least 16 bytes long is reported as MSR. Any other swipe gives BAD_SWIPE
     * and polling continues. g_iret becoming 1 ends it with no callback, and running out of time
     * gives TIMEOUT.
     */
    private void checkMaginEMVfallBack()
    {
        MagManager mMagManager = new MagManager();
        Hashtable<String, String> uploadRet = new Hashtable<String, String>();
        icoutMG = 0;
        g_iret = 0;
        g_checkCardRun = 0;
        mMagManager.open();
        Funs.startTimer(30000);
        int checkflag = 0;
        do
        {
            isRuningCheckCard = true;
            byte[] uncStripinfo = new byte[1024];
            byte[] uncCardinfo = new byte[25];
            if (g_iret == 1)
            {
                isRuningCheckCard = false;
                return;
            }
            if (mMagManager.checkCard() == 0)
            {
                int allstripLen = mMagManager.getAllStripInfo(uncStripinfo);
                // Byte 1 of the strip data is the offset of the card number, which starts 4 bytes
                // further on. The loop counts digits up to the '=' separator, 23 at most.
                if (allstripLen > 8 && uncStripinfo[1] >= 0)
                {
                    int offset = uncStripinfo[1];
                    int i;
                    for (i = 1; i < 24; i++)
                    {
                        if (uncStripinfo[offset + 4 + i] == '=')
                        {
                            // Example: an '=' at i = 16 sets checkflag, and the 16 bytes before it
                            // become CardNo. Without an '=', the loop ends with i = 24 and 24
                            // bytes are copied.
                            if (i > 11)
                            {
                                checkflag = 1;
                            }
                            break;
                        }
                    }
                    offset += 4;
                    System.arraycopy(uncStripinfo, offset, uncCardinfo, 0, i);
                }
                if (allstripLen >= 16 && checkflag != 0)
                {
                    Hashtable<String, String> magData = new Hashtable<String, String>();
                    magData.put("StripInfo", Funs.bytes2HexString(uncStripinfo, allstripLen));
                    magData.put("CardNo", new String(uncCardinfo).trim());
                    onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, magData);
                    isRuningCheckCard = false;
                    return;
                }
                uploadRet = new Hashtable<String, String>();
                onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, uploadRet);
            }
        } while (Funs.checkTimer() != 0);
        LOG.d("", "time out");
        onReturnCheckCardResult(ContantPara.CheckCardResult.TIMEOUT, uploadRet);
        isRuningCheckCard = false;
    }

    /**
     * Polls the readers allowed by checkCardMode until a card is found, the host cancels, or the
     * timeout runs out. An inserted card that resets and passes the ATR check gives INSERTED_CARD.
     * A swipe gives MSR, BAD_SWIPE or USE_ICC_CARD. A tap gives TAP_CARD_DETECTED. Each outcome is
     * reported through onReturnCheckCardResult. The caller's thread is blocked for the whole poll.
     */
    public void checkCard(Hashtable<String, Object> data)
    {
        Hashtable<String, String> uploadRet = new Hashtable<String, String>();
        g_checkCardRun = 0;
        int iret = 0;
        MagManager mMagManager = new MagManager();
        icoutMG = -1;
        boolean bCardMode_ICC = true;
        boolean bCardMode_PICC = true;
        boolean bCardMode_MAG = true;
        boolean MSR_Injected = false;
        int MAXFallBackTimes = 3;
        boolean FallBackSwitch = false;
        g_iret = 0;
        long checktimeout = 30000;
        byte[] atr = new byte[100];
        boolean istimeoutFlag = false;
        // Only one poll may run at a time; a second call reports DEVICE_BUSY and returns.
        if (isRuningCheckCard == true)
        {
            uploadRet = new Hashtable<String, String>();
            onReturnCheckCardResult(ContantPara.CheckCardResult.DEVICE_BUSY, uploadRet);
            return;
        }
        // When supportYSL is true, most failure results return at once instead of waiting for the
        // card to be removed and polling again.
        if (data.containsKey("supportYSL"))
        {
            MSR_Injected = (Boolean) data.get("supportYSL");
        }

        if (data.containsKey("NeedFallBackTryTimes"))
        {
            MAXFallBackTimes = Integer.valueOf(data.get("NeedFallBackTryTimes").toString());
        }
        LOG.d("", "NeedFallBackTryTimes:" + MAXFallBackTimes);

        if (data.containsKey("checkCardTimeout"))
        {
            checktimeout = Long.valueOf(data.get("checkCardTimeout").toString());
            istimeoutFlag = true;
        }

        if (data.containsKey("FallbackSwitch"))
        {
            FallBackSwitch = (data.get("FallbackSwitch").toString().equals("1"));
        }

        // Timeouts outside 1000 to 60000 ms are replaced by 30000; for example, 90000 becomes
        // 30000. Without the checkCardTimeout key the timer still starts, but istimeoutFlag stays
        // false and the loop never stops on time.
        if (checktimeout > (long) (1000 * 60) || checktimeout < 1000)
        {
            checktimeout = 1000 * 30;
        }

        Funs.startTimer(checktimeout);

        // With no mode, or an unlisted one, all three readers stay enabled.
        if (data.containsKey("checkCardMode"))
        {
            ContantPara.CheckCardMode checkCardMode = (ContantPara.CheckCardMode) data.get("checkCardMode");
            if (checkCardMode == ContantPara.CheckCardMode.SWIPE)
            {
                bCardMode_ICC = false;
                bCardMode_MAG = true;
                bCardMode_PICC = false;
            }
            else if (checkCardMode == ContantPara.CheckCardMode.INSERT)
            {
                bCardMode_ICC = true;
                bCardMode_MAG = false;
                bCardMode_PICC = false;
            }
            else if (checkCardMode == ContantPara.CheckCardMode.TAP)
            {
                bCardMode_ICC = false;
                bCardMode_MAG = false;
                bCardMode_PICC = true;
            }
            else if (checkCardMode == ContantPara.CheckCardMode.SWIPE_OR_TAP)
            {
                bCardMode_ICC = false;
                bCardMode_MAG = true;
                bCardMode_PICC = true;
            }
            else if (checkCardMode == ContantPara.CheckCardMode.INSERT_OR_TAP)
            {
                bCardMode_ICC = true;
                bCardMode_MAG = false;
                bCardMode_PICC = true;
            }
            else if (checkCardMode == ContantPara.CheckCardMode.SWIPE_OR_INSERT)
            {
                bCardMode_ICC = true;
                bCardMode_MAG = true;
                bCardMode_PICC = false;
            }
        }

        if (bCardMode_MAG)
        {
            mMagManager.open();
        }
        if (bCardMode_PICC)
        {
            UROPElibJni.PIccOpen();
        }

        LOG.d("", "bCardMode_ICC = " + bCardMode_ICC);
        LOG.d("", "bCardMode_MAG = " + bCardMode_MAG);
        LOG.d("", "bCardMode_PICC = " + bCardMode_PICC);

        /* kept across loop iterations once a valid track has been seen */
        int checkflag = 0;
        while (true)
        {
            isRuningCheckCard = true;

            // A disabled chip reader counts as no card (iret = 1), so the loop skips to the
            // magnetic and contactless checks.
            if (bCardMode_ICC)
            {
                iret = UROPElibJni.ICCCheck(atr);
            }
            else
            {
                iret = 1;
            }
            LOG.d("", "" + iret);

            if (iret != 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    isRuningCheckCard = false;
                }
            }
            else
            {
                byte[] resetAtr = new byte[100];
                int[] atrLen = new int[10];
                iret = UROPElibJni.IccReset(resetAtr, atrLen);
                LOG.i("", "" + Funs.bytes2HexString(resetAtr, atrLen[0]));
                if (iret == 0)
                {
                    ATR atrinfo = new ATR();
                    iret = atrinfo.checkATR(resetAtr, atrLen[0]);
                    LOG.i("", "checkATR iret:" + iret);
                    // The ATR was rejected. The counter is set to its limit so that a later swipe
                    // of a chip card is taken as MSR. The code reports NEED_FALLBACK and waits for
                    // the card to be removed before polling again.
                    if (iret != 0)
                    {
                        icoutMG = MAXFallBackTimes;
                        onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, uploadRet);
                        if (MSR_Injected)
                        {
                            isRuningCheckCard = false;
                            return;
                        }
                        onCheckCardisOut();
                        continue;
                    }

                    // The card is accepted: the counter is reset, the contact interface is
                    // recorded, and the other readers are closed.
                    icoutMG = -1;
                    g_checkCardRun = 1;
                    g_CardInterfaceType = 0;
                    Hashtable<String, String> insertedRet = new Hashtable<String, String>();
                    onReturnCheckCardResult(ContantPara.CheckCardResult.INSERTED_CARD, insertedRet);
                    isRuningCheckCard = false;
                    if (bCardMode_PICC)
                    {
                        UROPElibJni.PIccClose();
                    }
                    if (bCardMode_MAG)
                    {
                        mMagManager.close();
                    }
                    return;
                }

                // The reset failed. NOT_ICC is reported, the code waits for removal and counts the
                // failure. The count starts at -1, so with a limit of 3 the fourth failure also
                // reports NEED_FALLBACK.
                uploadRet = new Hashtable<String, String>();
                onReturnCheckCardResult(ContantPara.CheckCardResult.NOT_ICC, uploadRet);
                if (MSR_Injected)
                {
                    isRuningCheckCard = false;
                    return;
                }
                onCheckCardisOut();
                icoutMG++;
                if (icoutMG >= MAXFallBackTimes)
                {
                    uploadRet = new Hashtable<String, String>();
                    onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, uploadRet);
                    if (MSR_Injected)
                    {
                        isRuningCheckCard = false;
                        return;
                    }
                }
            }

            final int MAX_CARD_STRIP_LEN = 1024 * 1;
            byte[] uncStripinfo = new byte[MAX_CARD_STRIP_LEN];
            byte[] uncCardinfo = new byte[24];
            byte[] chipTagBuf = new byte[2];
            int allstripLen = 0;
            int offset = 0;

            // A cancel from cancelCheckCard is seen here once each round; it reports CANCEL and
            // closes the readers.
            if (g_iret == 1)
            {
                uploadRet = new Hashtable<String, String>();
                onReturnCheckCardResult(ContantPara.CheckCardResult.CANCEL, new Hashtable<String, String>());
                if (bCardMode_PICC)
                {
                    UROPElibJni.PIccClose();
                }
                if (bCardMode_MAG)
                {
                    mMagManager.close();
                }
                isRuningCheckCard = false;
                return;
            }

            int magRet = 1;
            if (bCardMode_MAG)
            {
                magRet = mMagManager.checkCard();
            }
            if (magRet == 0)
            {
                allstripLen = mMagManager.getAllStripInfo(uncStripinfo);
                LOG.d("", "mMagManager.checkCard allLen:" + allstripLen);

                if (allstripLen > 8 && uncStripinfo[1] >= 0)
                {
                    offset = uncStripinfo[1];
                    int i;
                    for (i = 1; i < 24; i++)
                    {
                        // Finds the card number as in checkMaginEMVfallBack. checkflag is set
                        // outside the loop, so once set it stays set for later swipes.
                        if (uncStripinfo[offset + 4 + i] == '=')
                        {
                            if (i > 11)
                            {
                                checkflag = 1;
                            }
                            break;
                        }
                    }
                    offset += 4;
                    // Picks the byte five places after the '='. The fallback check below compares
                    // it with '2' and '6'.
                    chipTagBuf[0] = uncStripinfo[offset + i + 1 + 4];
                    System.arraycopy(uncStripinfo, offset, uncCardinfo, 0, i);
                }

                // A short or unreadable swipe reports BAD_SWIPE and ends the poll, closing only
                // the contactless reader.
                if (allstripLen < 16 || checkflag == 0)
                {
                    uploadRet = new Hashtable<String, String>();
                    onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, new Hashtable<String, String>());
                    isRuningCheckCard = false;
                    if (bCardMode_PICC)
                    {
                        UROPElibJni.PIccClose();
                    }
                    return;
                }

                // With fallback off and that byte '2' or '6', the swipe is taken as MSR only after
                // the counter has reached its limit; otherwise USE_ICC_CARD is reported and
                // polling goes on.
                if ((FallBackSwitch == false) && (chipTagBuf[0] == '2' || chipTagBuf[0] == '6'))
                {
                    LOG.i("", "(FallbackSwitch==0)&&(chipTag[0] == '2' || chipTag[0] == '6') icoutMG:" + icoutMG);
                    if (icoutMG >= MAXFallBackTimes)
                    {
                        icoutMG = 0;
                        Hashtable<String, String> magRetData = new Hashtable<String, String>();
                        magRetData.put("StripInfo", Funs.bytes2HexString(uncStripinfo, allstripLen));
                        magRetData.put("CardNo", new String(uncCardinfo).trim());
                        onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, magRetData);
                        isRuningCheckCard = false;
                        if (bCardMode_PICC)
                        {
                            UROPElibJni.PIccClose();
                        }
                        return;
                    }
                    else
                    {
                        uploadRet = new Hashtable<String, String>();
                        onReturnCheckCardResult(ContantPara.CheckCardResult.USE_ICC_CARD, uploadRet);
                        if (MSR_Injected)
                        {
                            isRuningCheckCard = false;
                            return;
                        }
                    }
                }
                else
                {
                    Hashtable<String, String> magRetData = new Hashtable<String, String>();
                    magRetData.put("StripInfo", Funs.bytes2HexString(uncStripinfo, allstripLen));
                    magRetData.put("CardNo", new String(uncCardinfo).trim());
                    onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, magRetData);
                    isRuningCheckCard = false;
                    if (bCardMode_PICC)
                    {
                        UROPElibJni.PIccClose();
                    }
                    return;
                }
            }

            int piccRet = 1;
            if (bCardMode_PICC)
            {
                piccRet = UROPElibJni.PIccCheck();
            }
            // A tap records interface type 1 and returns without closing either reader.
            if (piccRet == 0)
            {
                Hashtable<String, String> tapRet = new Hashtable<String, String>();
                g_CardInterfaceType = 1;
                LOG.i("", "card is ContantPara.CheckCardResult.TAP_CARD_DETECTED---");

                onReturnCheckCardResult(ContantPara.CheckCardResult.TAP_CARD_DETECTED, tapRet);
                isRuningCheckCard = false;
                return;
            }
            // A PICC result of -2 reports MULT_CARD and closes the readers.
            if (piccRet == -2)
            {
                onReturnCheckCardResult(ContantPara.CheckCardResult.MULT_CARD, uploadRet);
                isRuningCheckCard = false;
                if (bCardMode_PICC)
                {
                    UROPElibJni.PIccClose();
                }
                if (bCardMode_MAG)
                {
                    mMagManager.close();
                }
                return;
            }
            if (Funs.checkTimer() == 0 && istimeoutFlag)
            {
                break;
            }
        }
        LOG.i("", "time out");
        onReturnCheckCardResult(ContantPara.CheckCardResult.TIMEOUT, uploadRet);
        isRuningCheckCard = false;
        if (bCardMode_PICC)
        {
            UROPElibJni.PIccClose();
        }
        if (bCardMode_MAG)
        {
            mMagManager.close();
        }
    }

    /**
     * Waits, checking every 100 ms, until ICCCheck turns nonzero, then returns with no callback.
     * If g_iret becomes 1 first, it reports CANCEL instead.
     */
    public void onCheckCardisOut()
    {
        byte[] bATR = new byte[100];
        int ret;
        do
        {
            ret = UROPElibJni.ICCCheck(bATR);
            LOG.i("", "ICCCheck onCheckCardisOut ret:" + ret);
            if (ret != 0)
            {
                return;
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        } while (g_iret != 1);
        Hashtable<String, String> uploadRet = new Hashtable<String, String>();
        onReturnCheckCardResult(ContantPara.CheckCardResult.CANCEL, uploadRet);
    }

    /**
     * Only acts while a poll is running. The loop sees g_iret at its next check and reports the
     * cancel itself; the busy flag is cleared at once.
     */
    public void cancelCheckCard()
    {
        if (isRuningCheckCard)
        {
            g_iret = 1;
            isRuningCheckCard = false;
        }
    }

    /**
     * Passes the host's reply hex to the kernel, with flag 0 when the host was reached and 1 when
     * it was not. -223 gives OFFLINE_DECLINED, any other failure gives ONLINE_DECLINED, and
     * success gives an approval. online must not be null, since it is unboxed. Returns the kernel
     * code.
     */
    public int sendOnlineProcessResult(Boolean online, String data)
    {
        int ret = 0;
        byte[] bredata = new byte[100];
        if (data == null || data.equals(""))
        {
            ret = UROPElibJni.SetProcF55(null, 0, online ? 0 : 1);
        }
        else
        {
            bredata = Funs.StrToHexByte(data);
            // The byte count passed is the hex length / 2, so an odd-length string drops its last
            // digit.
            ret = UROPElibJni.SetProcF55(bredata, data.length() / 2, online ? 0 : 1);
        }
        if (ret == -223)
        {
            Log.d("", "unable go online, offline decline(Z3)");
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);

        }
        else if (ret != 0)
        {
            onReturnTransactionResult(ContantPara.TransactionResult.ONLINE_DECLINED);
        }
        else if (ret == 0)
        {
            if (g_CVMTYPE == _NEED_SIGNED)
            {
                onRequestDisplayText(ContantPara.DisplayText.APPROVED_PLEASE_SIGN);
            }
            String strbuf = "";
            // Only when the host was not reached is tag 0x8A read. A match with the fixed value
            // turns the result into OFFLINE_APPROVAL instead of ONLINE_APPROVAL.
            if (online == false)
                strbuf = (getValByTag(0x008a)).toUpperCase();

            if (online == false && strbuf.equals("5933"))
            {
                //unable go online, but offline approved(Y3)
                Log.d("", "Unable to go online, offline approved (Y3)");
                onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_APPROVAL);
            }
            else
            {
                onReturnTransactionResult(ContantPara.TransactionResult.ONLINE_APPROVAL);
            }
        }
        return ret;
    }

    /**
     * Reads a tag value as hex from the module that ran the transaction. Contact or qpboc uses
     * UROPElibJni, interface 2 uses MirApiJni, and any other value uses PayPassApiJni, except that
     * tag 0x9F1E comes from CCgetIFD. A missing tag gives an empty string.
     */
    public String getValByTag(int itag)
    {
        byte[] value = new byte[256];
        int valLen = 0;
        if (g_CardInterfaceType == 0 || isQpboc)
        {
            valLen = UROPElibJni.GetTlv(itag, value);
            if (valLen == -1)
            {
                return "";
            }
            return Funs.bytes2HexString(value, valLen);
        }
        else if (g_CardInterfaceType == 2)
        {
            valLen = MirApiJni.NativeGetTagValue(itag, value);
            if (valLen == -1)
            {
                return "";
            }
            return Funs.bytes2HexString(value, valLen);
        }

        if (itag == 0x9f1e)
        {
            valLen = UROPElibJni.CCgetIFD(value);
        }
        else
        {
            valLen = PayPassApiJni.NativeGetTagValue(itag, value);
        }

        // On this last path only lengths from 1 to 255 count as a value; the other paths only
        // check for -1.
        if (valLen > 0 && valLen < 256)
        {
            return Funs.bytes2HexString(value, valLen);
        }
        else
        {
            return "";
        }
    }

    /**
     * Hands the hex selection data to the kernel (byte count is hex length / 2), then runs
     * startEmv with the same options.
     */
    public void startQpboc(String paypassParam, Hashtable<String, Object> data)
    {
        UROPElibJni.CCsetQpbocPPSE(Funs.StrToHexByte(paypassParam), paypassParam.length() / 2);
        startEmv(data);
    }

    public void sendTerminalTime(String terminalTime)
    {

    }

    /**
     * Builds online data for JIO. Field 55 is read as text (not re-encoded), the EMV track is
     * formatted and then encrypted with PinPadProviderImpl under key usage 3 and pubKeyNo. The map
     * holds the joined text, a 10-byte KSN in hex and the encrypted track. It is empty when field
     * 55 or the encryption fails.
     */
    public Hashtable<String, String> getField55ForJIO(int pubKeyNo)
    {
        byte[] field55 = new byte[1024];
        int ret;
        byte[] track = new byte[200];
        int[] trackLen = new int[2];
        byte[] Encrytrack = new byte[200];
        int[] EncrytrackLen = new int[2];
        byte[] ksn = new byte[20];
        int[] ksnLen = new int[2];
        int[] nFieldLen = new int[2];
        Hashtable<String, String> mResult = new Hashtable<String, String>();

        ret = UROPElibJni.GetF55ForOnlineTxForJio(field55, nFieldLen);
        LOG.i("", "" + ret);
        if (ret != 0)
        {
            return mResult;
        }

        // The result of the track call is not checked; a failure is caught only if the encryption
        // that follows fails.
        ret = UROPElibJni.GetFormatEmvTrack(track, trackLen);
        LOG.d("", "GetFormatEmvTrack len:" + trackLen[0]);
        // The field 55 buffer is turned into a String and cut to nFieldLen[0] characters, so its
        // bytes must already be printable text.
        String ascField55Result = new String(field55).substring(0, nFieldLen[0]);
        LOG.d("", "" + ascField55Result);

        ret = PinPadProviderImpl.getInstance().encryptWithPEK(3, pubKeyNo, track, trackLen[0], Encrytrack, EncrytrackLen, ksn, ksnLen);
        LOG.i("", "encryptWithPEK ret:" + ret);
        if (ret == 0)
        {
            String PANsnDatabuf = "";

            PANsnDatabuf += ascField55Result;
            PANsnDatabuf += "";
            PANsnDatabuf += Funs.bytes2HexString(ksn, 10);
            PANsnDatabuf += "";
            PANsnDatabuf += Funs.bytes2HexString(Encrytrack, EncrytrackLen[0]);
            LOG.d("", "" + Funs.bytes2HexString(ksn, 10));
            LOG.d("", "TRACKDATA:" + Funs.bytes2HexString(Encrytrack, EncrytrackLen[0]));
            mResult.put("", PANsnDatabuf.toUpperCase());
            mResult.put("", Funs.bytes2HexString(ksn, 10));
            mResult.put("TRACKDATA", Funs.bytes2HexString(Encrytrack, EncrytrackLen[0]).toUpperCase());
        }
        return mResult;
    }

    /**
     * Each on* forwarder below passes its event to mEmvListener on the calling thread when a
     * listener is set, and drops it otherwise.
     */
    public void onReturnTransactionResult(ContantPara.TransactionResult result)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onReturnTransactionResult(result);
        }
    }

    public void onRequestSetAmount()
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestSetAmount();
        }
    }

    public void onRequestSelectApplication(ArrayList<String> aidList)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestSelectApplication(aidList);
        }
    }

    public void onRequestDisplayText(ContantPara.DisplayText msg)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestDisplayText(msg);
        }
    }

    public void onRequestConfirmCardno()
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestConfirmCardno();
        }
    }

    public void onRequestFinalConfirm()
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestFinalConfirm();
        }
    }

    public void onRequestPinEntry(ContantPara.PinEntrySource source)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestPinEntry(source);
        }
    }

    public void onRequestOnlineProcess(String tlv, String encPin)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestOnlineProcess(tlv, encPin);
        }
    }

    public void onRequestOfflinePinEntry(ContantPara.PinEntrySource source, int tryTimes)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestOfflinePinEntry(source, tryTimes);
        }
    }

    public void onRequestOfflinePINVerify(ContantPara.PinEntrySource source, int pin_type, Bundle param1)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onRequestOfflinePINVerify(source, pin_type, param1);
        }
    }

    public void onReturnBatchData(String tlv)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onReturnBatchData(tlv);
        }
    }

    public void onReturnCheckCardResult(ContantPara.CheckCardResult checkCardResult, Hashtable<String, String> data)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onReturnCheckCardResult(checkCardResult, data);
        }
    }

    public void onReturnIssuerScriptResult(ContantPara.IssuerScriptResult result, String tags)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onReturnIssuerScriptResult(result, tags);
        }
    }

    /**
     * A non-qpboc offline approval first sends the card data through returnNfcCardData, before the
     * result is forwarded.
     */
    public void onNFCTransResult(ContantPara.NfcTransResult result)
    {
        if (result == ContantPara.NfcTransResult.OFFLINE_APPROVAL && !isQpboc)
            returnNfcCardData();
        if (mEmvListener != null)
        {
            LOG.d("", "onTransResult result=" + result);
            mEmvListener.onNFCTransResult(result);
        }
    }

    public void onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID messageID, String message)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onNFCrequestTipsConfirm(messageID, message);
        }
    }

    public void onNFCErrorInfor(ContantPara.NfcErrMessageID errMessageID, String message)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onNFCErrorInfor(errMessageID, message);
        }
    }

    /**
     * Sends only card data: the qpboc form labelled "online pin", or the other contactless form.
     * It does not call the listener's online request.
     */
    public void onNFCrequestOnline()
    {
        if (isQpboc)
        {
            returnUPINfcCardData("online pin");
        }
        else
        {
            returnNfcCardData();
        }
    }

    /**
     * Sends the qpboc card data with the given label, which also shows the remove-card tip, and
     * then forwards the online request.
     */
    public void onUPINFCrequestOnline(String msg)
    {
        returnUPINfcCardData(msg);
        if (mEmvListener != null)
        {
            mEmvListener.onNFCrequestOnline();
        }
    }

    public void onNFCrequestImportPin(int type, int lastNum, String amount)
    {
        LOG.i("", "requestImportPin");
        if (mEmvListener != null)
        {
            mEmvListener.onNFCrequestImportPin(type, lastNum, amount);
        }
    }

    public void onReturnNfcCardData(Hashtable<String, String> NFCdata)
    {
        if (mEmvListener != null)
        {
            mEmvListener.onReturnNfcCardData(NFCdata);
        }
    }

    /**
     * The table is kept by reference, so changes the caller makes later are seen by
     * process_selectAppRet.
     */
    public void setTransParams(Hashtable<String, Object> params)
    {
        mTransParams = params;
    }

    /**
     * Builds one AID record as two-byte-tag TLV in a 300-byte buffer, in the order written, and
     * stores it in the kernel. appVersion, the three contact TAC keys and defaultDDOL must be
     * present, since a null value throws in tag_str_toTLV. Optional keys are left out when
     * missing. Returns true only when the native result is 0.
     */
    public boolean updateAID(Hashtable<String, String> aid)
    {
        int iret = -1;
        int offset = 0;
        byte[] AID_TLV = new byte[300];
        offset = tag_str_toTLV(AID_TLV, offset, 0x9F06, aid.get(""));
        offset = tag_str_toTLV(AID_TLV, offset, 0x9F09, aid.get("appVersion"));

        String AppSelIndicator = aid.get("AppSelIndicator");
        if (AppSelIndicator == null)
        {
            // Defaults for missing keys: selection indicator "00", priority "00", floor limit
            // "00000000", floor limit check "01".
            AppSelIndicator = "00";
        }
        offset = tag_str_toTLV(AID_TLV, offset, 0xDF01, AppSelIndicator);

        String terminalAppPriority = aid.get("TerminalAppPriority");
        if (terminalAppPriority == null)
        {
            terminalAppPriority = "00";
        }
        offset = tag_str_toTLV(AID_TLV, offset, 0xDF02, terminalAppPriority);
        offset = tag_str_toTLV(AID_TLV, offset, 0xDF11, aid.get("contactTACDefault"));
        offset = tag_str_toTLV(AID_TLV, offset, 0xDF13, aid.get("contactTACDenial"));
        offset = tag_str_toTLV(AID_TLV, offset, 0xDF12, aid.get("contactTACOnline"));

        String tdol = aid.get("defaultTDOL");
        if (!(tdol == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF22, tdol);
        }

        offset = tag_str_toTLV(AID_TLV, offset, 0xDF14, aid.get("defaultDDOL"));

        String thresholdValue = aid.get("ThresholdValue");
        if (!(thresholdValue == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF15, thresholdValue);
        }

        String TargetPercentage = aid.get("TargetPercentage");
        if (!(TargetPercentage == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF17, TargetPercentage);
        }

        String MaxTargetPercentage = aid.get("MaxTargetPercentage");
        if (!(MaxTargetPercentage == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF16, MaxTargetPercentage);
        }

        String contactlessCVMRequiredLimit = aid.get("contactlessCVMRequiredLimit");
        if (!(contactlessCVMRequiredLimit == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF21, contactlessCVMRequiredLimit);
        }

        String contactlessFloorLimit = aid.get("contactlessFloorLimit");
        if (!(contactlessFloorLimit == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF19, contactlessFloorLimit);
        }

        String contactlessTransactionLimit = aid.get("contactlessTransactionLimit");
        if (!(contactlessTransactionLimit == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0xDF20, contactlessTransactionLimit);
        }

        String terminalFloorLimit = aid.get("terminalFloorLimit");
        if (terminalFloorLimit == null)
        {
            terminalFloorLimit = "00000000";
        }
        offset = tag_str_toTLV(AID_TLV, offset, 0x9F1B, terminalFloorLimit);

        String AcquirerIdentifier = aid.get("AcquirerIdentifier");
        if (!(AcquirerIdentifier == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0x9F01, AcquirerIdentifier);
        }

        String TerminalCapabilities = aid.get("TerminalCapabilities");
        if (!(TerminalCapabilities == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0x9F33, TerminalCapabilities);
        }

        String terminalCountryCode = aid.get("terminalCountryCode");
        if (!(terminalCountryCode == null))
        {
            offset = tag_str_toTLV(AID_TLV, offset, 0x9F1A, terminalCountryCode);
        }

        String terminalFloorLimitCheck = aid.get("terminalFloorLimitCheck");
        if (terminalFloorLimitCheck == null)
        {
            terminalFloorLimitCheck = "01";
        }
        offset = tag_str_toTLV(AID_TLV, offset, 0xDF23, terminalFloorLimitCheck);

        iret = UROPElibJni.updateAID(AID_TLV, offset);
        return iret == 0 ? true : false;
    }

    /**
     * Writes the tag as two bytes, high then low, followed by a BER length and the value bytes
     * parsed from hex, and returns the next free offset. Example: tag 0xDF01 with "00" writes DF
     * 01 01 00 and returns offset + 4. Lengths of 128 to 255 use 0x81 plus one byte, and 256 and
     * over use 0x82 plus two bytes. An odd hex length drops the last digit, and the caller's
     * buffer must fit the result.
     */
    public static int tag_str_toTLV(byte[] tlvBuff, int offset, int itag, String value)
    {
        int cur = 0;
        byte[] byBuf = null;

        int len = value.length() / 2;
        byBuf = Funs.StrToHexByte(value);
        cur = offset;
        // One-byte tags are written with a zero first byte too, since both bytes are always
        // written.
        tlvBuff[cur] = (byte) (0xFF & (itag >> 8));
        cur = cur + 1;
        tlvBuff[cur] = (byte) (0xFF & itag);
        cur = cur + 1;

        if (256 <= len)
        {
            tlvBuff[cur] = (byte) 0x82;
            cur = cur + 1;
            tlvBuff[cur] = (byte) (len / 256);
            cur = cur + 1;
            tlvBuff[cur] = (byte) (len % 256);
            cur = cur + 1;
        }
        else if (128 <= len)
        {
            tlvBuff[cur] = (byte) 0x81;
            cur = cur + 1;
            tlvBuff[cur] = (byte) len;
            cur = cur + 1;
        }
        else
        {
            tlvBuff[cur] = (byte) len;
            cur = cur + 1;
        }

        System.arraycopy(byBuf, 0, tlvBuff, cur, len);
        cur += len;

        return cur;
    }

    /**
     * The same as above for a raw byte value, but without the 0x82 form, so only lengths up to 255
     * are written correctly.
     */
    private static int tag_str_toTLV(byte[] tlvBuff, int offset, int itag, byte[] value, int len)
    {
        int cur = 0;
        cur = offset;
        tlvBuff[cur] = (byte) (0xFF & (itag >> 8));
        cur = cur + 1;
        tlvBuff[cur] = (byte) (0xFF & itag);
        cur = cur + 1;

        if (128 <= len)
        {
            tlvBuff[cur] = (byte) 0x81;
            cur = cur + 1;
            tlvBuff[cur] = (byte) len;
            cur = cur + 1;
        }
        else
        {
            tlvBuff[cur] = (byte) len;
            cur = cur + 1;
        }

        System.arraycopy(value, 0, tlvBuff, cur, len);
        cur += len;

        return cur;

    }

    /**
     * Stores one CAPK as TLV: RID, index, exponent, a fixed DF05 value, modulus and checksum. An
     * empty checksum is replaced by a fixed hex string. Everything must fit in 500 bytes. Returns
     * true when the native result is 0.
     */
    public boolean updateCAPK(CAPK capk)
    {
        int iret = -1;
        byte[] CAPKData = new byte[500];
        int offset = 0;
        offset = tag_str_toTLV(CAPKData, offset, 0x9F06, capk.rid);
        offset = tag_str_toTLV(CAPKData, offset, 0x9F22, capk.index);
        offset = tag_str_toTLV(CAPKData, offset, 0xDF04, capk.exponent);
        offset = tag_str_toTLV(CAPKData, offset, 0xDF05, "");
        offset = tag_str_toTLV(CAPKData, offset, 0xDF02, capk.modulus);

        if (!TextUtils.isEmpty(capk.checksum))
        {
            offset = tag_str_toTLV(CAPKData, offset, 0xDF03, capk.checksum);
        }
        else
        {
            offset = tag_str_toTLV(CAPKData, offset, 0xDF03, "00000000000000000000000000000000000000");
        }
        iret = UROPElibJni.updateCAPK(CAPKData, offset);
        return iret == 0 ? true : false;
    }

    /**
     * The same record as updateCAPK, but the exponent tag is replaced by fixed DF06 and DF07
     * values.
     */
    public boolean updateCAPK_SM(CAPK capk)
    {

        int iret = -1;
        byte[] CAPKData = new byte[500];
        int offset = 0;

        offset = tag_str_toTLV(CAPKData, offset, 0x9F06, capk.rid);
        offset = tag_str_toTLV(CAPKData, offset, 0x9F22, capk.index);
        offset = tag_str_toTLV(CAPKData, offset, 0xDF06, "01");
        offset = tag_str_toTLV(CAPKData, offset, 0xDF05, "");
        offset = tag_str_toTLV(CAPKData, offset, 0xDF02, capk.modulus);
        offset = tag_str_toTLV(CAPKData, offset, 0xDF07, "04");
        if (!TextUtils.isEmpty(capk.checksum))
        {
            offset = tag_str_toTLV(CAPKData, offset, 0xDF03, capk.checksum);
        }
        else
        {
            offset = tag_str_toTLV(CAPKData, offset, 0xDF03, "00000000000000000000000000000000000000");
        }
        iret = UROPElibJni.updateCAPK(CAPKData, offset);

        return iret == 0 ? true : false;
    }

    /**
     * Type 3 calls the native update with no data. Any other type needs non-empty hex and returns
     * false, without calling native code, when it is empty.
     */
    public boolean updateExceptFile(int type, String exceptFile)
    {
        int iret = -1;
        if (type == 3)
        {
            iret = UROPElibJni.updateExceptFile(type, null, 0);
        }
        else
        {
            if (TextUtils.isEmpty(exceptFile))
            {
                return false;
            }

            byte[] except = Funs.StrToHexByte(exceptFile);
            iret = UROPElibJni.updateExceptFile(type, except, except.length);
        }
        return iret == 0 ? true : false;
    }

    public Boolean clearAID()
    {
        int iret = -1;
        iret = UROPElibJni.ClearAID();
        return iret == 0 ? true : false;
    }

    public Boolean clearCAPK()
    {
        int iret = -1;
        iret = UROPElibJni.ClearCAPK();
        return iret == 0 ? true : false;
    }

    public String getEMVjarVers()
    {
        String version = "EMV2-nfc-jar V2.4";
        return version;
    }

    /**
     * Builds field 55 as ASCII hex from the tag list decoded out of sPANSeqNum. Each tag with a 1
     * to 255 byte value adds its tag (2 or 4 hex chars), a one-byte length (2 chars) and its
     * value. The text is sent with the encrypted track and KSN. Returns -1 when no tag was added.
     */
    private int returnNfcCardData()
    {
        int ret = -1;
        byte[] sPANSeqNum = {};
        LOG.i("", "getNfcCardData---");
        byte[] field55 = new byte[1024];
        byte[] TmpData = new byte[10];
        byte[] tmpbuf = new byte[10];
        byte[] tmp = new byte[10];
        byte[] val = new byte[256];
        byte[] valasc = new byte[256 * 2];
        int i = 0;

        int[] iTagBuf = new int[52]; /* 标签 */
        int iTagCount = 0;
        int lenLen = 0;
        int fieldLen = 0;
        // Uses Funs.byteToInt here, while getNfcField55 uses the private byteToInt below.
        iTagCount = Funs.byteToInt(sPANSeqNum, iTagBuf);
        for (i = 0; i < iTagCount; i++)
        {
            byte[] byResult = new byte[256];
            ret = PayPassApiJni.NativeGetTagValue(iTagBuf[i], byResult);
            if (ret > 0 && ret < 256)
            {
                // Tags above 0xFF are written as two bytes: 0x9F02 gives "9F02". A 6-byte value
                // then adds "06" and 12 hex chars, 18 characters in all.
                if (iTagBuf[i] > 0xFF)
                {
                    TmpData[0] = (byte) (0xFF & (iTagBuf[i] >> 8));
                    TmpData[1] = (byte) (0xFF & iTagBuf[i]);
                    Funs.BcdToAsc(tmp, TmpData, 4);
                    System.arraycopy(tmp, 0, field55, fieldLen, 4);
                    fieldLen += 4;
                }
                else
                {
                    TmpData[0] = (byte) (0xFF & iTagBuf[i]);
                    Funs.BcdToAsc(tmp, TmpData, 2);
                    System.arraycopy(tmp, 0, field55, fieldLen, 2);
                    fieldLen += 2;
                }

                lenLen = ret & 0xFF;
                tmpbuf[0] = (byte) lenLen;
                Funs.BcdToAsc(tmp, tmpbuf, 2);
                System.arraycopy(tmp, 0, field55, fieldLen, 2);
                fieldLen += 2;

                System.arraycopy(byResult, 0, val, 0, lenLen);
                Funs.BcdToAsc(valasc, val, lenLen * 2);
                System.arraycopy(valasc, 0, field55, fieldLen, lenLen * 2);
                fieldLen += lenLen * 2;
            }
        }

        if (fieldLen == 0)
        {
            return -1;
        }

        // Track and KSN come from PayPassApiJni; the KSN is shown as hex of its first 10 bytes.
        byte[] EncryTrack = new byte[200];
        int[] EncryTrackLen = new int[2];
        byte[] ksn = new byte[20];
        PayPassApiJni.NativeGetEncryptEmvTrack(EncryTrack, EncryTrackLen, ksn);

        String Field55buf = new String(field55).substring(0, fieldLen);
        Hashtable<String, String> NFCdata = new Hashtable<String, String>();
        NFCdata.put("", Field55buf.toUpperCase());
        NFCdata.put("", Funs.bytes2HexString(ksn, 10));
        NFCdata.put("TRACKDATA", Funs.bytes2HexString(EncryTrack, EncryTrackLen[0]));
        onReturnNfcCardData(NFCdata);
        return 0;
    }

    /**
     * Sends qpboc card data: field 55 as upper-case hex (empty if unreadable), the tag 0x57 value
     * as TRACKDATA, the ksn buffer as hex, and Type under QPBOCTYPE. Then it shows the remove-card
     * tip. Always returns 0.
     */
    private int returnUPINfcCardData(String Type)
    {
        byte[] TmpData = new byte[200];
        int TmpLen = 0;
        byte[] field55 = new byte[520];
        int[] nFieldLen = new int[2];
        int ret = -1;
        byte[] ksn = new byte[20];
        String strbuf = "";
        Hashtable<String, String> NFCdata = new Hashtable<String, String>();

        ret = UROPElibJni.GetF55ForOnlineTx(field55, nFieldLen);
        if (ret == 0)
            strbuf = Funs.bytes2HexString(field55, nFieldLen[0]);

        // nFieldLen is reused to hold the tag 0x57 length, which becomes 0 when the tag is
        // missing.
        TmpLen = UROPElibJni.GetTlv(0x57, TmpData);
        if (TmpLen > 0)
        {
            nFieldLen[0] = TmpLen;
        }
        else
        {
            nFieldLen[0] = 0;
        }

        NFCdata.put("", strbuf.toUpperCase());
        NFCdata.put("", Funs.bytes2HexString(ksn, 10));
        NFCdata.put("TRACKDATA", Funs.bytes2HexString(TmpData, nFieldLen[0]));
        NFCdata.put("QPBOCTYPE", Type);
        onReturnNfcCardData(NFCdata);
        onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.PLS_REMOVE_CARD, "PLS_REMOVE_CARD");

        return 0;
    }

    /**
     * Handles selection result -240. It closes the contactless reader, shows the see-phone tip,
     * waits 2 s and reopens the reader. It then polls every 200 ms for up to 30 s. Running out of
     * time gives CARD_REMOVED, a cancel gives TERMINATE, and a card restarts the list.
     * selectApplication(0) can come back here on another -240.
     */
    private void UPI_SeePhoneFlow()
    {
        int ret = -9999;

        g_iret = 0;
        // Setting the busy flag lets cancelCheckCard set g_iret, which the loop checks after each
        // sleep.
        isRuningCheckCard = true;

        UROPElibJni.PIccClose();
        onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.SEE_PHONE_REMOVE_AND_PRESENT_CARD, "SEE_PHONE_REMOVE_AND_PRESENT_CARD");

        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        UROPElibJni.PIccOpen();
        int timeOut = 30000;
        Funs.startTimer((long) timeOut);
        while (true)
        {
            if (Funs.checkTimer() == 0)
            {
                onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                UROPElibJni.PIccClose();
                isRuningCheckCard = false;
                return;
            }

            ret = UROPElibJni.PIccCheck();
            if (ret == 0)
            {
                break;
            }
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if (g_iret == 1)
            {
                onNFCTransResult(ContantPara.NfcTransResult.TERMINATE);
                UROPElibJni.PIccClose();
                isRuningCheckCard = false;
                return;
            }
        }
        isRuningCheckCard = false;
        ret = UROPElibJni.CreateAppLists();
        LOG.d("", "UROPElibJni.CreateAppLists ret=" + ret);
        if (ret != 0)
        {
            if ((ret == -201 || ret == -202))
            {
                if (!isQpboc)
                {
                    onRequestDisplayText(ContantPara.DisplayText.USE_MAG_STRIPE);
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                }
                else
                {
                    onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.USE_MAG_STRIPE, "USE_MAG_STRIPE");
                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                }
            }
            else
            {
                process_selectAppRet(ret);
            }
            return;
        }
        selectApplication(0);
    }

    /**
     * Decodes a run of BER tags into ints and returns how many it found. A first byte whose low
     * five bits are all set starts a multi-byte tag, which goes on while the following bytes have
     * bit 8 set. Example: 9F 02 gives 0x9F02. Reaching four bytes returns -1, so callers' loops
     * then run zero times.
     */
    private static int byteToInt(byte[] sByBuff, int[] piRetBuff)
    {
        int iCnt = 0;
        int iLen = sByBuff.length;
        int iIndex = 0;

        while (iLen > iIndex)
        {
            int wd = 0;
            if ((sByBuff[iIndex] & 0x1f) == 0x1f)
            {
                /* multi-byte tag: continue while the next byte has bit 8 set */
                int iByteCount = 0;
                while (true)
                {
                    wd = wd | ((sByBuff[iIndex] & 0xff) << 8);
                    iIndex++;
                    if (++iByteCount == 4)
                    {
                        return -1;
                    }
                    if ((sByBuff[iIndex] & 0x80) != 0x80)
                    {
                        break;
                    }
                }
            }

            piRetBuff[iCnt++] = (sByBuff[iIndex] & 0xff) | wd;
            iIndex++;
        }
        return iCnt;
    }

    /**
     * Builds contactless field 55 as upper-case ASCII hex, like returnNfcCardData. Values come
     * from PayPassApiJni for interface 1 or MirApiJni for 2, with 9F1E from CCgetIFD added last.
     * Returns an empty string when nothing was added.
     */
    private String getNfcField55()
    {
        byte[] usePackage_msg = {};
        Log.i("", "getNfcField55----");
        byte[] field55 = new byte[1024];
        byte[] TmpData = new byte[10];
        byte[] tmp = new byte[10];
        byte[] tmpbuf = new byte[10];
        byte[] val = new byte[256];
        byte[] valasc = new byte[256 * 2];

        int[] iTagBuf = new int[47]; /* 标签 */
        int iTagCount = 0;
        int fieldLen = 0;
        int ret = 0;
        int i = 0;

        iTagCount = byteToInt(usePackage_msg, iTagBuf);
        for (i = 0; i < iTagCount; i++)
        {
            byte[] byResult = new byte[256];
            if (g_CardInterfaceType == 1)
            {
                ret = PayPassApiJni.NativeGetTagValue(iTagBuf[i], byResult);
            }
            else if (g_CardInterfaceType == 2)
            {
                ret = MirApiJni.NativeGetTagValue(iTagBuf[i], byResult);
            }
            if (ret > 0 && ret < 256)
            {
                int lenLen = 0;

                if (iTagBuf[i] > 0xFF)
                {
                    TmpData[0] = (byte) (0xFF & (iTagBuf[i] >> 8));
                    TmpData[1] = (byte) (0xFF & iTagBuf[i]);
                    Funs.BcdToAsc(tmp, TmpData, 4);
                    System.arraycopy(tmp, 0, field55, fieldLen, 4);
                    fieldLen += 4;
                }
                else
                {
                    TmpData[0] = (byte) (0xFF & iTagBuf[i]);
                    Funs.BcdToAsc(tmp, TmpData, 2);
                    System.arraycopy(tmp, 0, field55, fieldLen, 2);
                    fieldLen += 2;
                }

                lenLen = ret & 0xFF;
                tmpbuf[0] = (byte) lenLen;
                Funs.BcdToAsc(tmp, tmpbuf, 2);
                System.arraycopy(tmp, 0, field55, fieldLen, 2);
                fieldLen += 2;

                System.arraycopy(byResult, 0, val, 0, lenLen);
                Funs.BcdToAsc(valasc, val, lenLen * 2);
                System.arraycopy(valasc, 0, field55, fieldLen, lenLen * 2);
                fieldLen += lenLen * 2;
            }
        }
        byte[] ifdReader = new byte[256];
        int ifdReaderLen = UROPElibJni.CCgetIFD(ifdReader);
        // 9F1E is written as tag and length together (6 hex chars): an 8-byte value gives "9F1E08"
        // followed by 16 hex chars.
        if (ifdReaderLen > 0 && ifdReaderLen < 256)
        {
            TmpData[0] = (byte) 0x9f;
            TmpData[1] = (byte) 0x1e;
            TmpData[2] = (byte) ifdReaderLen;
            Funs.BcdToAsc(tmp, TmpData, 6);
            System.arraycopy(tmp, 0, field55, fieldLen, 6);
            fieldLen += 6;

            int lenLen = ifdReaderLen & 0xFF;
            System.arraycopy(ifdReader, 0, val, 0, lenLen);
            Funs.BcdToAsc(valasc, val, lenLen * 2);
            System.arraycopy(valasc, 0, field55, fieldLen, lenLen * 2);
            fieldLen += lenLen * 2;
        }

        if (fieldLen == 0)
        {
            return "";
        }
        return new String(field55).substring(0, fieldLen).toUpperCase();
    }

    /**
     * Reports SUCCESS with the script result TLV in hex, or NO_OR_FAIL with null. Returns the
     * native code either way.
     */
    public int getIssuerScriptResult()
    {
        byte[] TlvBuff = new byte[256];
        int[] TlvBuffLen = new int[2];
        int ret = 0;

        ret = UROPElibJni.GetF55ForScript(TlvBuff, TlvBuffLen);
        if (ret == 0)
        {
            onReturnIssuerScriptResult(ContantPara.IssuerScriptResult.SUCCESS, Funs.bytes2HexString(TlvBuff, TlvBuffLen[0]));
            return ret;
        }
        onReturnIssuerScriptResult(ContantPara.IssuerScriptResult.NO_OR_FAIL, null);
        return ret;

    }

    /**
     * Turns hex tag text into a tag number and returns the kernel's setting as trimmed text from a
     * 100-byte buffer. A nonzero second byte makes a two-byte tag ("9F1A" gives 0x9F1A); a zero
     * second byte keeps only the first ("9C00" gives 0x9C).
     */
    public String readTerminalSetting(String tag)
    {
        byte[] itagBcd;
        int itag = 0;
        byte[] valBuf = new byte[100];
        String strVal = "";

        itagBcd = Funs.StrToHexByte(tag);
        if (itagBcd[1] != 0)
        { /* 2 byte */
            itag = (itagBcd[0] & 0x000000ff) << 8 | (itagBcd[1] & 0x000000ff);
        }
        else
        {
            itag = (itagBcd[0] & 0x000000ff);
        }
        LOG.i("", String.format("readTerminalSetting itag:%02x", itag));
        UROPElibJni.EmvGetTerminalSeting(itag, valBuf);
        strVal = new String(valBuf).trim();
        LOG.d("", "EmvGetTerminalSeting:" + strVal);
        return strVal;
    }

    public boolean updateTerminalSetting(String strTerm)
    {
        int iret;
        // The length passed is the character count, which equals the byte count only for
        // single-byte text.
        iret = UROPElibJni.EmvUpdateTerminalSetting(strTerm.getBytes(), strTerm.length());
        return iret == 0 ? true : false;
    }

    public String getEMVLibVers()
    {
        byte[] version = new byte[100];
        int vLen = 0;
        // The GetVers return value is the length of the version text.
        vLen = UROPElibJni.GetVers(version);
        String s = new String(version, 0, vLen);
        LOG.d("", "" + s);
        return s;

    }

    public int getOfflinePinTryTimes()
    {
        int pinTryCnt = 0;
        // One less than the kernel's count: 3 gives 2.
        pinTryCnt = UROPElibJni.CheckPinCnt() - 1;
        return pinTryCnt;
    }


    /**
     * Chooses the version selector 0, 1 or 2 from checks on Build.MODEL. If no check matches, vLen
     * stays 0 and the result is an empty string.
     */
    public String getNewEMVLibVers()
    {
        byte[] version = new byte[100];
        int vLen = 0;
        String strModel = android.os.Build.MODEL;
        if (TextUtils.isEmpty(strModel))
        {
            vLen = UROPElibJni.GetEMVLibVers(0, version);
        }
        else if (strModel.contains(""))
        {
            vLen = UROPElibJni.GetEMVLibVers(0, version);
        }
        else if (strModel.toUpperCase().contains(""))
        {
            vLen = UROPElibJni.GetEMVLibVers(1, version);
        }
        else if (strModel.contains(""))
        {
            vLen = UROPElibJni.GetEMVLibVers(2, version);
        }
        String sVer = new String(version, 0, vLen);

        LOG.d("", "" + sVer);
        return sVer;

    }

    /**
     * Switches PayPassApiJni into I9100 mode when the model check passes.
     */
    public void SetModelName()
    {
        String strModelName = android.os.Build.MODEL;
        if (TextUtils.isEmpty(strModelName))
        {
            strModelName = "";
        }
        if (strModelName.contains(""))
        {
            PayPassApiJni.IsI9100Mode(1);
        }
        /* disable refund CVM for Visa */
        PayPassApiJni.EnableRefundCVMForVisa(0);
    }

    /**
     * 1 enables both the Java LOG output and native logging; any other value disables both.
     */
    public void LogOutEnable(int enable)
    {
        if (enable == 1)
        {
            LOG.isLogEnable = true;
        }
        else
        {
            LOG.isLogEnable = false;
        }
        UROPElibJni.LogOutEnable(enable);
    }
}
