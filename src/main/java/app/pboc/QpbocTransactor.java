/*
 * Drives a contactless qPBOC card transaction through the static EMV kernel emvCore. The flow runs
 * preprocessing, application selection, terminal processing, the qPBOC transaction, CVM, record
 * reading, an exception-file check and fDDA. It then packs kernel tags into a Field 55 TLV buffer
 * and into result intents. preProcess loads terminal parameters and the amount, and every run*
 * method starts with prepareTransaction to build and select the application. runQpbocFlow and the
 * main-looper handler report through EventDispatcher, while runQpbocTrans, runSimpleFlow and
 * runTransFlow mostly record outcomes in app.deviceHelper or return a code. The handler is a
 * message-driven state machine that reads the last result, updates deviceHelper and posts the next
 * message id. It shares static fields and field55Data, which buildField55 must fill before the
 * ARQC, online-preparation and success paths read it.
 */
package app.pboc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import app.payment.ApduResponse2;
import app.payment.AuthResult;
import app.payment.BalanceInfo;
import app.payment.CapabilityConfig;
import app.payment.CardData;
import app.payment.EmvTransData2;
import app.payment.IcCardData;
import app.payment.LogUtil;
import app.payment.ProcessResult;
import app.payment.RecordData;
import app.payment.TransConstants;
import app.pos.device.AsciiHexCodec;
import app.pos.device.CardNumberUtil;
import app.pos.device.DumpUtil;
import app.util.HexUtil;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pos.device.TlvUtil;
import app.trace.TaggedLog;
import barcode.LogHelper;
import logging.Logger;
import language.LanguageUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton obtained through getInstance. The kernel, config, result objects, logMode and
 * transactionMode are static, so every user of this class shares one transaction context at a
 * time.
 */
public class QpbocTransactor {

    /**
     * Shared EMV kernel manager. getInstance and the query branches of the run* methods create it
     * with PosEmvCoreManager.getDefault() followed by EmvEnvInit() when it is null. Every later
     * step reads its tags and results from this one object.
     */
    public static PosEmvCoreManager emvCore; /*内核指针*/
    /**
     * Set once by getInstance; isInstantiated only reports whether it exists.
     */
    public static QpbocTransactor instance;
    /**
     * Configuration singleton. Its deviceHelper carries the transaction type, amount, messages,
     * result and error codes, flow type and last result between the methods and the handler. Its
     * keyManager supplies the merchant name used in preProcess.
     */
    public static PosConfig app;
    /**
     * Filled by the ARQC branch of msgTransSend from tags 57, 5F34 and the Field 55 buffer, then
     * dispatched as event 8 with value 64257.
     */
    public static EmvTransData2 cardResult;
    /**
     * Recreated at the start of every runSimpleFlow call. It receives PAN, masked PAN, track 2,
     * card sequence number and expiry read after QPbocReadPanByReadRecord.
     */
    public static CardData inquiryResult;
    /*0: normal application selection, 1: application selection for reading the card log*/
    public static int logMode = 0;
    /*true: select the application with GPO, false: without GPO (balance or detail query)*/
    public static boolean transactionMode = true;
    /**
     * Message ids for handler.handleMessage. A posted id with no case in the switch falls into
     * default and returns without any action or dispatch.
     */
    public final int msgOnlinePrompt = 2;
    public final int msgCvmFlow = 7;
    public final int msgFddaCheck = 5;
    public final int msgRetryStart = 14;
    public final int msgSwipeFallback = 15;
    public final int msgTransSend = 9;
    public final int msgCardPrep = 10;
    public final int msgTerminalProcess = 4;
    public final int msgQueryBalance = 20;
    public final int msgReadDetails = 22;
    public final int msgPiccRead = 13;
    public final int msgOnlinePrep = 21;
    public final int msgCardLog = 3;
    public final int msgTransFailed = 11;
    public final int msgTradeSuccess = 6;
    public final int msgFinalRequest = 8;
    public final int msgRelease = 1;
    /**
     * Set true where the flow prepares to go online: case 0 with -5 on a non-matching AID,
     * msgRetryLater on -70010, and the ARQC branch. msgCvmFlow posts msgOnlinePrep only while it
     * is still false.
     */
    public boolean resultReady = false;
    /**
     * Zeroed when a type 281 transaction starts and logged by msgReadDetails. readDetailLog starts
     * at record 1 without reading it.
     */
    public int logIndex = 0;
    public final int msgExtended = 23;
    /**
     * Main-looper handler used only to post ledOff 750 ms (250 * 3) after a balance query or an
     * fDDA result.
     */
    public android.os.Handler mainHandler = new Handler(PosConfig.getInstance().context.getMainLooper());
    /**
     * msgCancel has the same value 10 as msgCardPrep, so a message with what == 10 always runs the
     * msgCancel branch of the switch.
     */
    public final int msgCancel = 10;
    public final int msgRetryLater = 12;
    /**
     * PbocFlow instance taken lazily on the first retry, fallback or cancel message and reused
     * afterwards. Each use first hands it the current emvCore.
     */
    public PbocFlow worker = null;
    /**
     * Guards the debit/credit re-flow in runQpbocFlow, and preProcess resets it to 0. Trace with
     * PosConfig.enabled true and a selection result of -70001: the check sees 0 and passes,
     * enabled is cleared, preProcess resets the count, and the recursive call, now with enabled
     * false, reports the error. So one re-flow happens per time enabled is true.
     */
    public int retryCount = 0;
    /**
     * Field 55 bytes from the last successful buildField55, with status holding the byte count.
     * When buildField55 returns -1 for an unlisted transaction type, it keeps its earlier value,
     * or null.
     */
    public ApduResponse2 field55Data = null;
    /**
     * Runs on the main looper. Case 0 interprets the prepareTransaction-style code stored as
     * deviceHelper's last result. The other cases are keyed by the message constants above and
     * chain by posting further ids, many of them ending in msgRelease.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(PosConfig.getInstance().context.getMainLooper()) {
        // Each case ends with return. The code-170 dispatch after the try runs only when an
        // exception escapes a case, or when msgFinalRequest breaks out of its catch. So a runtime
        // failure such as a NullPointerException on a missing tag reports state PBOC with code
        // 170.
        @Override
        public void handleMessage(Message msg) {

            // Accessory manager used by the branches below for LEDs and the beeper.
            PosAccessoryManager mAcc = PosAccessoryManager.getDefault();

            try {
                PbocFlow flow = null;

                switch (msg.what) {
                    case 0: {
                        // The codes tested here are the ones prepareTransaction returns. -2
                        // (kernel 80) restarts through PbocFlow, -3 (kernel 81) falls back to the
                        // magnetic stripe, -5 (kernel -70022) checks the AID, and -6 (kernel
                        // -70004) is reported as blacklisted. Any other nonzero value asks for
                        // another interface, and 0 does nothing.
                        int iRet = app.deviceHelper.getLastResult();

                        if (iRet == -2) {
                            handler.sendEmptyMessage(msgRetryStart);
                        } else if (iRet == -3) {
                            handler.sendEmptyMessage(msgSwipeFallback);
                        } else if (iRet == -5) {
                            // Takes the first 8 bytes of tag 4F as 16 hex characters. Only an
                            // exact match with this one AID ends as "underbalance" with result -1.
                            // Every other AID continues to msgTransSend with error code 2 and
                            // resultReady set.
                            String rid = HexUtil.toHexString(emvCore.EmvGetTlvData(0x4F), 0, 8);
                            if ("A000000333010106".equals(rid)) {
                                app.deviceHelper.setMessage("underbalance");
                                app.deviceHelper.setResultCode(-1);
                                handler.sendEmptyMessage(msgRelease);
                            } else {
                                handler.sendEmptyMessage(msgTransSend);
                                app.deviceHelper.setErrorCode(2);
                                resultReady = true;
                            }
                        } else if (iRet == -6) {
                            app.deviceHelper.setMessage("The card was blacklisted");
                            app.deviceHelper.setResultCode(-1);
                            handler.sendEmptyMessage(msgRelease);
                        } else if (iRet != 0) {
                            app.deviceHelper.setMessage("Please select other interfaces");
                            app.deviceHelper.setResultCode(-1);
                            handler.sendEmptyMessage(msgRelease);
                        }
                        return;
                    }

                    // Terminal step for most paths. It frees the kernel device and calls
                    // setLed(240, false). When the result code recorded in deviceHelper is
                    // negative, it beeps twice with a 200 ms sleep between the beeps.
                    case msgRelease: {
                        emvCore.EmvDevRelease();
                        mAcc.setLed(240, false);

                        if (app.deviceHelper.getResultCode() < 0) {
                            mAcc.setBeep(true, 1500, 500);
                            try {
                                Thread.currentThread();
                                Thread.sleep(200);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mAcc.setBeep(true, 1500, 500);
                        }

                        return;
                    }

                    case msgRetryLater: {
                        // Asks the kernel whether a declined offline attempt can move online.
                        // -70010 switches the transaction to type 258 and copies card data into
                        // deviceHelper, and -70001 posts msgTransFailed. Any other value is
                        // treated as a rejection and released after 10 ms.
                        int ret = emvCore.QPbocIfOffToOnline();

                        if (ret == -70010) {
                            Logger.info(getClass(), "脱机交易失败,转联机");
                            Logger.info(getClass(), "Offline transaction failed, go online");
                            // Type 258 is in buildField55's accepted list, so the later online
                            // steps can build Field 55 for this transaction.
                            app.deviceHelper.setTransType(258);
                            app.deviceHelper.setExceptionFlag(false);
                            // Tag 5A is unpacked into track 2 first, but the tag 57 block below
                            // always overwrites it. Track 2 therefore ends as the tag 57 digits
                            // before "D", or null when 57 is absent even if 5A was read.
                            byte[] byTrack = emvCore.EmvGetTlvData(0x5A);
                            if (byTrack != null) {
                                byte[] btTrack = byTrack;
                                String strTrack = HexUtil.toHexString(btTrack, 0, btTrack.length);
                                String strTrackUnpack = TlvUtil.unpackTrack2(strTrack);
                                app.deviceHelper.setTrack2(strTrackUnpack);
                            }
                            byTrack = emvCore.EmvGetTlvData(0x57);
                            if (byTrack != null) {
                                byte[] btTrack = byTrack;
                                String temp = HexUtil.toHexString(btTrack, 0, btTrack.length);
                                // Keeps the hex digits before the first "D" separator, e.g.
                                // "1234D5678" gives "1234". With no "D", indexOf returns -1,
                                // substring throws, and the outer catch reports code 170.
                                temp = temp.substring(0, temp.indexOf("D"));
                                app.deviceHelper.setTrack2(temp);
                            } else {
                                app.deviceHelper.setTrack2(null);
                            }


                            // The card sequence number (5F34) is stored as hex, or cleared to null
                            // when absent, so no value from an earlier card survives.
                            byTrack = emvCore.EmvGetTlvData(0x5F34);
                            if (byTrack != null) {

                                Logger.info(getClass(), " " + HexUtil.toHexString(byTrack, 0, byTrack.length));
                                app.deviceHelper.setCardSeqNum(HexUtil.toHexString(byTrack, 0, byTrack.length));
                            } else {
                                app.deviceHelper.setCardSeqNum(null);
                            }

                            // The brand defaults to CUP only when nothing set it earlier, for
                            // example msgOnlinePrep's AID prefix check.
                            if (app.deviceHelper.getCardBrand() == null) {
                                app.deviceHelper.setCardBrand("CUP");
                            }
                            // Tag 5F24 is only logged on this path.
                            byTrack = emvCore.EmvGetTlvData(0x5F24);
                            if (byTrack != null) {

                                Logger.info(getClass(), " " + HexUtil.toHexString(byTrack, 0, byTrack.length));
                            }
                            // Makes a later msgCvmFlow skip msgOnlinePrep and report its CVM
                            // result directly.
                            resultReady = true;
                        } else if (ret == -70001) {
                            handler.sendEmptyMessage(msgTransFailed);
                        } else {
                            Logger.warn(getClass(), "交易拒绝");
                            Logger.warn(getClass(), "Transaction rejection");
                            Logger.warn(getClass(), "trans denil");
                            // Rejection path. It releases the kernel, queries the offline amount
                            // and records the message with result -1. msgRelease then double-beeps
                            // because of that -1.
                            emvCore.EmvDevRelease();
                            emvCore.QPbocGetAvailableOffSpdAmt();
                            app.deviceHelper.setMessage("Transaction rejection");
                            app.deviceHelper.setResultCode(-1);
                            handler.sendEmptyMessageDelayed(msgRelease, 10);
                        }
                        return;
                    }

                    case msgRetryStart: {

                        // Creates the shared PbocFlow if needed, switches the kernel to
                        // transaction channel 1 (preProcess uses 4), sets status STATUS_CARD_PREP
                        // and restarts the flow with msgBegin.
                        flow = worker != null ? worker : (worker = PbocFlow.getInstance());
                        emvCore.EmvSetTransChannel(1);
                        flow.setEmvCore(emvCore);
                        app.deviceHelper.setStatus(TransConstants.STATUS_CARD_PREP);
                        flow.getHandler().sendEmptyMessage(flow.msgBegin);
                        return;
                    }

                    case msgSwipeFallback: {

                        flow = worker != null ? worker : (worker = PbocFlow.getInstance());

                        app.deviceHelper.setMessage("Please use a magnetic stripe for trading if you are interrupted by a magnetic stripe");
                        flow.setEmvCore(emvCore);
                        // Hands the transaction to PbocFlow's msgNoPboc branch after storing the
                        // magnetic-stripe prompt in deviceHelper.
                        flow.getHandler().sendEmptyMessage(flow.msgNoPboc);
                        return;
                    }

                    case msgTerminalProcess: { // 走流程
                        Logger.info(getClass(), "TODOTERMPROCES");
                        // The last result is also stored as the result code. -70009 goes to
                        // msgCancel, and -70008, the value runQpbocFlow treats as "continue" after
                        // QPbocTerminalProcess, goes to msgTransSend. Every other value ends as
                        // "Transaction failure", with msgRelease 10 ms later.
                        int ret2 = app.deviceHelper.getLastResult();

                        app.deviceHelper.setResultCode(ret2);
                        switch (ret2) {
                            case -70009:
                                handler.sendEmptyMessage(msgCancel);
                                break;
                            case -70008:
                                handler.sendEmptyMessage(msgTransSend);
                                break;
                            default:
                                app.deviceHelper.setMessage("Transaction failure");
                                emvCore.EmvDevRelease();
                                handler.sendEmptyMessageDelayed(msgRelease, 10);
                                break;
                        }

                        return;
                    }

                    case msgFddaCheck: {

                        Logger.info(getClass(), "TODOFDDA");
                        // An fDDA result of 0 completes offline. The exception flag mirrors
                        // whether tag 9F74 is present, the result is set to success, and
                        // msgRelease follows at once. Any nonzero result tries the
                        // offline-to-online switch through msgRetryLater.
                        int iRetfdda = app.deviceHelper.getLastResult();
                        Logger.info(getClass(), "QPbocFdda return: " + iRetfdda);
                        if (iRetfdda == 0) {
                            emvCore.QPbocGetAvailableOffSpdAmt();
                            byte[] exception = emvCore.EmvGetTlvData((short) 0x9F74);
                            if (exception != null) {
                                app.deviceHelper.setExceptionFlag(true);
                            } else {
                                app.deviceHelper.setExceptionFlag(false);
                            }
                            app.deviceHelper.setMessage("Trade success");
                            app.deviceHelper.setResultCode(0);
                            handler.sendEmptyMessageDelayed(msgRelease, 0);
                        } else {
                            handler.sendEmptyMessageDelayed(msgRetryLater, 0);
                        }


                        return;
                    }

                    case msgTradeSuccess: {
                        // Success without further checks. Result code 0 makes msgRelease skip the
                        // failure beeps.
                        emvCore.EmvDevRelease();
                        app.deviceHelper.setMessage("Trade success");
                        app.deviceHelper.setResultCode(0);
                        emvCore.QPbocGetAvailableOffSpdAmt();
                        handler.sendEmptyMessageDelayed(msgRelease, 10);
                        return;
                    }

                    case msgCvmFlow: {
                        // cvmRet -70005, or resultReady true, skips online preparation. After
                        // that, a negative cvmRet dispatches state PBOC with that code, and a
                        // non-negative one dispatches value 6 with TRUE and 3. For example, cvmRet
                        // 0 with resultReady false posts msgOnlinePrep, and cvmRet -70005
                        // dispatches code -70005.
                        int cvmRet = emvCore.QPbocDoCvm();
                        Logger.info(getClass(), "TODOCVM");
                        Logger.info(getClass(), "ret = " + cvmRet);
                        try {
                            // The CVM code is reported to the PBOC service before branching. A
                            // failure to reach that service is only printed and does not stop the
                            // flow.
                            ServiceManager.getInstence().getPboc().setLastErrCode(cvmRet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cvmRet != -70005 && !resultReady) {
                            handler.sendEmptyMessage(msgOnlinePrep);
                            return;
                        }
                        if (cvmRet < 0) {
                            Logger.warn(getClass(), "输入联机pin失败");
                            Logger.warn(getClass(), "Enter the online pin failed");
                            Intent intent = new Intent();
                            intent.putExtra("state", "PBOC");
                            intent.putExtra("code", cvmRet);
                            EventDispatcher.getInstance().dispatchIntent(0, intent);
                            return;
                        }
                        EventDispatcher.getInstance().dispatchValue(6, Boolean.TRUE, 3);
                        return;
                    }

                    case msgFinalRequest: { // 联机后处理
                        Logger.info(getClass(), "TOSENDFINALREQ");
                        // Built from pendingIntent, so setPendingIntent must be called before
                        // msgFinalRequest is posted.
                        AuthResult responseMsg = new AuthResult(pendingIntent);

                        String posRspCode = responseMsg.getRespCode();

                        Logger.info(getClass(), "PosRspCode = " + posRspCode);
                        Logger.info(getClass(), "联机后处理---1");
                        Logger.info(getClass(), "Online post-processing---1");
                        // The approval-class codes in the list below are rewritten to the literal
                        // "00", which the success test further down compares against. "01" and
                        // every other code keep their value and take the event 516 branch.
                        if ("01".equals(posRspCode)) {
                            byte[] tempDataByte = emvCore.EmvGetTlvData(0x5A);
                            new String(tempDataByte, 0, tempDataByte.length);
                        } else if ("00".equals(posRspCode) || "10".equals(posRspCode) || "11".equals(posRspCode) || "A2".equals(posRspCode) || "A4".equals(posRspCode) || "A5".equals(posRspCode) || "A6".equals(posRspCode)) {
                            posRspCode = "00";   //为了走下面流程

                        }
                        try {
                            // The kernel returns -1 on failure. Otherwise the value is divided by
                            // 100.00 for the message, so 1250 is shown as 12.5 yuan. A -1 records
                            // a failure message with result -1, which makes msgRelease
                            // double-beep.
                            long remainingBalance = emvCore.QPbocGetAvailableOffSpdAmt();
                            if (remainingBalance != -1) {
                                app.deviceHelper.setMessage("Online post-processing:" + remainingBalance / 100.00 + "yuan");
                                app.deviceHelper.setResultCode(0);
                            } else {
                                app.deviceHelper.setMessage("Obtain the available offline cancellation balance failed");
                                app.deviceHelper.setResultCode(-1);

                            }

                            // Success branch. It gathers TVR, TSI, cryptogram, AID, ATC, label,
                            // FF21, IAD, AIP, CSN, unpredictable number, CVM results and terminal
                            // capabilities under fixed intent keys. Missing tags become null
                            // extras.
                            if (posRspCode == "00") {

                                byte[] tempDataByte = emvCore.EmvGetTlvData(0x95);
                                String tvrStr = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData(0x9B);
                                String tsiStr = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData((short) 0x9F26);
                                String tcStr = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData(0x84);
                                String aidStr = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData((short) 0x9F36);
                                String atcStr = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData(0x50);
                                String appLab = null;
                                if (tempDataByte != null) {
                                    try {
                                        // The application label (50) and tag FF21 are decoded as
                                        // GBK text rather than hex. If the charset is unsupported,
                                        // they stay null.
                                        appLab = new String(tempDataByte, "GBK");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                tempDataByte = emvCore.EmvGetTlvData((short) 0xFF21);
                                String APN = null;
                                if (tempDataByte != null) {
                                    try {
                                        APN = new String(tempDataByte, "GBK");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                tempDataByte = emvCore.EmvGetTlvData((short) 0x9F10);
                                String IAD = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData(0x82);
                                String AIP = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData(0x5F34);
                                String CSN = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData((short) 0x9F37);
                                String IntegratedDataStore = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData((short) 0x9F34);
                                String CVMR = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;

                                tempDataByte = emvCore.EmvGetTlvData((short) 0x9F33);
                                String PEM_CAP = tempDataByte != null ? HexUtil.toHexString(tempDataByte, 0, tempDataByte.length) : null;


                                Intent ltty = new Intent();
                                ltty.putExtra("TC", tcStr);
                                ltty.putExtra("TVR", tvrStr);
                                ltty.putExtra("AID", aidStr);
                                ltty.putExtra("ATC", atcStr);
                                ltty.putExtra("TSI", tsiStr);

                                ltty.putExtra("APP_LABEL", appLab);
                                ltty.putExtra("APN", APN);
                                ltty.putExtra("IAD", IAD);
                                ltty.putExtra("AIP", AIP);
                                ltty.putExtra("CSN", CSN);
                                ltty.putExtra("Unpr Num", IntegratedDataStore);
                                ltty.putExtra("CVMR", CVMR);
                                ltty.putExtra("Term Cap", PEM_CAP);

                                // The ProcessResult wraps the collected intent. Result 0 marks
                                // approval before TC, script and reversal data are added.
                                ProcessResult result = new ProcessResult(ltty);
                                result.setResult(0);


                                // Only the first 8 bytes of 9F26 are hex-encoded, giving 16
                                // characters.
                                byte[] tcByte = emvCore.EmvGetTlvData((short) 0x9F26);
                                if (tcByte != null) {
                                    Logger.info(getClass(), "0x9F26[outdata]:" + tcByte);
                                    result.setTcData(HexUtil.toHexString(tcByte, 0, 8));
                                }
                                Logger.info(getClass(), "[getIssuerScript]:" + app.deviceHelper.getIssuerScript());
                                // Issuer script bytes held in deviceHelper are attached as hex
                                // only when present.
                                if (app.deviceHelper.getIssuerScript() != null) {
                                    result.setScriptData(HexUtil.toHexString(app.deviceHelper.getIssuerScript(), 0, app.deviceHelper.getIssuerScript().length));
                                }
                                Logger.info(getClass(), "onTransactionResult----11");

                                Logger.info(getClass(), "onTransactionResult----22");

                                // The reversal data holds TVR plus 9F1E and IAD when available,
                                // hex-encoded below.
                                byte[] bfield55 = buildReversalField55();

                                Logger.info(getClass(), "onTransactionResult----33");
                                result.setReversalData(HexUtil.toHexString(bfield55, 0, bfield55.length));
                                Logger.info(getClass(), "onTransactionResult----44");

                                // Event 8 with 513 carries the completed result. The 516 branch
                                // below reports any other response code with no data. Both then
                                // release after 10 ms.
                                EventDispatcher.getInstance().dispatchValue(8, 513, result.getIntent());

                                handler.sendEmptyMessageDelayed(msgRelease, 10);

                            } else {
                                EventDispatcher.getInstance().dispatchValue(8, 516, null);

                                handler.sendEmptyMessageDelayed(msgRelease, 10);

                            }
                        } catch (Exception e) {
                            // An exception anywhere in post-processing breaks out of the switch,
                            // so the code-170 dispatch after the try runs.
                            break;
                        }
                        return;
                    }

                    case msgTransSend: {

                        Logger.info(getClass(), "TODOQPBOCTRANS");
                        // Query transactions are diverted before the kernel result is examined:
                        // type 280 goes to msgQueryBalance and 281 to msgReadDetails. For other
                        // types, 0 rejects, 1 continues offline, 2 prepares online data, and 80
                        // and 81 release and then restart or fall back.
                        int iTransRet = app.deviceHelper.getLastResult();
                        if (app.deviceHelper.getTransType() == 280) {
                            handler.sendEmptyMessage(msgQueryBalance);
                            return;
                        }
                        if (app.deviceHelper.getTransType() == 281) {
                            handler.sendEmptyMessage(msgReadDetails);
                            return;
                        }
                        switch (iTransRet) {
                            case 0: { // 拒绝
                                emvCore.EmvDevRelease();
                                Logger.info(getClass(), "trans denil");
                                // Rejection: the offline amount is only logged, and result -1
                                // makes msgRelease double-beep.
                                long remainingBala = emvCore.QPbocGetAvailableOffSpdAmt();
                                if (remainingBala != -1) {
                                    Logger.info(QpbocTransactor.class, "可用脱机消余额: " + remainingBala);
                                }
                                Logger.info(QpbocTransactor.class, "The unbalance can be used offline: " + remainingBala);
                                app.deviceHelper.setMessage("Transaction rejection");
                                app.deviceHelper.setResultCode(-1);
                                handler.sendEmptyMessageDelayed(msgRelease, 10);

                                break;
                            }
                            case 1: { // AC_TC
                                Logger.info(getClass(), "AC_TC");
                                // CVM and record reading run before the device is released. On the
                                // read result, 80 restarts via PbocFlow, 81 falls back to the
                                // magnetic stripe, and 0 beeps and moves to msgFddaCheck. Any
                                // other value fails the transaction with result -1.
                                emvCore.QPbocDoCvm();
                                int iReadRet = emvCore.QPbocReadRecordData();
                                emvCore.EmvDevRelease();

                                Logger.info(getClass(), "QPbocReadRecordData return :" + iReadRet);
                                try {
                                    ServiceManager.getInstence().getPboc().setLastErrCode(iReadRet);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (iReadRet == 80) {
                                    handler.sendEmptyMessageDelayed(msgRetryStart, 10);

                                } else if (iReadRet == 81) {
                                    handler.sendEmptyMessageDelayed(msgSwipeFallback, 10);
                                } else if (iReadRet == 0) {
                                    mAcc.setBeep(true, 1500, 500);
                                    Logger.info(getClass(), "请移卡 TC");
                                    Logger.info(getClass(), "Please move the card TC");
                                    handler.sendEmptyMessageDelayed(msgFddaCheck, 10);
                                } else {
                                    app.deviceHelper.setMessage("Transaction failure");
                                    // The second setMessage replaces the first with localized
                                    // text.
                                    app.deviceHelper.setMessage(LanguageUtils.getInstance().localize("交易失败", "Transaction failure"));
                                    app.deviceHelper.setResultCode(-1);
                                    handler.sendEmptyMessageDelayed(msgRelease, 10);

                                }
                                break;
                            }
                            case 2: { //ARQC
                                Logger.info(getClass(), "请移卡 ARQC");
                                Logger.info(getClass(), "Please move the card ARQC");
                                // Must run before field55Data is read below. If the transaction
                                // type is not in buildField55's list, field55Data keeps an earlier
                                // value or null. A null makes the handler report code 170.
                                buildField55();

                                byte[] tempData = emvCore.EmvGetTlvData(0x95);
                                String tvr = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x9B);
                                String tsi = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x9F26);
                                String tc = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x84);
                                String aid = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x9F36);
                                String atc = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;

                                tempData = emvCore.EmvGetTlvData(0x50);
                                String appLab = null;
                                if (tempData != null) {
                                    try {
                                        appLab = new String(tempData, "GBK");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                tempData = emvCore.EmvGetTlvData(0xFF21);
                                String APN = null;
                                if (tempData != null) {
                                    try {
                                        APN = new String(tempData, "GBK");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                tempData = emvCore.EmvGetTlvData(0x9F10);
                                String IAD = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x82);
                                String AIP = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x5F34);
                                String CSN = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x9F37);
                                String UnNum = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x9F34);
                                String CVMR = tempData != null ? HexUtil.toHexString(tempData, 0, tempData.length) : null;
                                tempData = emvCore.EmvGetTlvData(0x9F33);
                                String pemCap = null;
                                if (tempData != null) {
                                    pemCap = HexUtil.toHexString(tempData, 0, tempData.length);
                                }
                                Intent ltty = new Intent();
                                ltty.putExtra("TC", tc);
                                ltty.putExtra("TVR", tvr);
                                ltty.putExtra("AID", aid);
                                ltty.putExtra("ATC", atc);
                                ltty.putExtra("TSI", tsi);

                                Logger.info(getClass(), "APP_LABEL = " + appLab);
                                ltty.putExtra("APP_LABEL", appLab);
                                ltty.putExtra("APN", APN);
                                ltty.putExtra("IAD", IAD);
                                ltty.putExtra("AIP", AIP);
                                ltty.putExtra("CSN", CSN);
                                ltty.putExtra("Unpr Num", UnNum);
                                ltty.putExtra("CVMR", CVMR);
                                ltty.putExtra("Term Cap", pemCap);

                                // Wraps an intent with the same keys as the success intents.
                                cardResult = new EmvTransData2(ltty);
                                // The ec-balance field receives the Field 55 bytes as hex, status
                                // bytes long.
                                cardResult.setEcBalance(HexUtil.toHexString(field55Data.data, 0, field55Data.status));
                                // The exception flag is cleared and resultReady set, so a later
                                // msgCvmFlow skips online preparation.
                                app.deviceHelper.setExceptionFlag(false);
                                resultReady = true;

                                byte[] tk2 = emvCore.EmvGetTlvData(0x57);

                                // Track 2 (57) is expanded to ASCII hex, two characters per byte,
                                // so 19 bytes become 38 characters. The PAN, masked PAN and expiry
                                // are extracted from that text. If tag 57 is missing, tk2.length
                                // throws and the handler reports code 170.
                                byte[] buff = AsciiHexCodec.encodeAsciiHex(tk2, 0, (tk2.length) * 2, false);
                                Logger.info(getClass(), "0x57[strac2] length = " + buff.length);
                                cardResult.setPan(CardNumberUtil.extractPan(buff, buff.length));
                                app.deviceHelper.setTrack2(CardNumberUtil.extractPan(buff, buff.length));
                                cardResult.setMaskedPan(CardNumberUtil.maskPan(CardNumberUtil.extractPan(buff, buff.length), true));

                                // The normalized track text, not the raw hex, becomes cardResult's
                                // track 2.
                                String temp = DumpUtil.normalizeTrack(new String(buff));
                                cardResult.setTrack2(temp);
                                cardResult.setExpiredDate(CardNumberUtil.extractExpiry(buff));
                                String maskpan = cardResult.getMaskedPan();
                                Logger.info(QpbocTransactor.class, "maskedpan = " + maskpan);
                                String expireddate = cardResult.getExpiredDate();
                                Logger.info(QpbocTransactor.class, "expireddate = " + expireddate);


                                byte[] seq = emvCore.EmvGetTlvData(0x5F34);
                                if (seq != null) {
                                    Logger.info(getClass(), "0x5F34[cardseqno]:" + HexUtil.toHexString(seq, 0, seq.length));
                                    cardResult.setCardSeqNum(HexUtil.toHexString(seq, 0, seq.length));
                                }
                                // This path stores the fixed CVM code 0x20.
                                cardResult.setCvmCode((byte) 0x20);

                                PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);


                                // Event 8 with 64257 hands cardResult to the listener.
                                EventDispatcher.getInstance().dispatchValue(8, 64257, cardResult.getIntent());


                                break;
                            }

                            // Kernel 80 and 81 release the device first, then restart or fall back
                            // after 10 ms.
                            case 80:
                                emvCore.EmvDevRelease();
                                handler.sendEmptyMessageDelayed(msgRetryStart, 10);
                                break;

                            case 81:
                                emvCore.EmvDevRelease();
                                handler.sendEmptyMessageDelayed(msgSwipeFallback, 10);
                                break;
                            // Any other kernel code posts msgTransFailed.
                            default:
                                handler.sendEmptyMessage(msgTransFailed);
                                break;
                        }
                        return;
                    }

                    case msgCancel: {
                        flow = worker != null ? worker : (worker = PbocFlow.getInstance());
                        flow.setEmvCore(emvCore);
                        // Cancellation is handed to PbocFlow as its message 51.
                        flow.getHandler().sendEmptyMessage(51);

                        return;
                    }

                    case msgQueryBalance: { // 查询余额
                        byte[] balance;
                        // When a card reader exists, balance tag 9F79 comes from the static
                        // PiccReader.piccEmv after getInstance() has run. Otherwise it comes from
                        // readTag.
                        if (CapabilityConfig.getInstance().isCardReaderExist()) {
                            PiccReader.getInstance();
                            balance = PiccReader.piccEmv.EmvGetDataPicc(0x9F79);//余额
                        } else {
                            balance = PiccReader.getInstance().readTag(0x9F79);

                        }
                        Logger.info(getClass(), "9F79为:" + HexUtil.toSpacedHex(balance, balance.length));


                        // The hex text is parsed as a decimal number: bytes 00 00 00 01 23 45 give
                        // "000000012345" and money 12345. A hex digit A–F, or a value above
                        // Integer.MAX_VALUE, throws NumberFormatException. A null balance already
                        // throws at the log line above. Both end in code 170.
                        long money = Integer.parseInt(HexUtil.toHexString(balance, 0, balance.length));

                        Logger.info(getClass(), "查询余额为:" + money);
                        Logger.info(getClass(), "Query the balance for:" + money);
                        if (money < 0) { // 查询余额失败
                            Intent intent = new Intent();
                            intent.putExtra("state", "PBOC");
                            intent.putExtra("code", balance);
                            EventDispatcher.getInstance().dispatchIntent(0, intent);
                            return;
                        }
                        // ledOff calls setLed(112, false) 750 ms later.
                        mainHandler.postDelayed(ledOff, 250 * 3);

                        BalanceInfo balanceInfo = new BalanceInfo(new Intent());
                        // Currency tag 9F51 is paired with the balance, which is narrowed to int.
                        // When the tag is missing, the literal "0156" is used.
                        if (CapabilityConfig.getInstance().isCardReaderExist()) {
                            PiccReader.getInstance();
                            balance = PiccReader.piccEmv.EmvGetDataPicc(0x9F51);
                        } else {
                            balance = PiccReader.getInstance().readTag(0x9F51);
                        }
                        if (balance != null) {
                            Logger.info(getClass(), "9F51tagbytes:" + HexUtil.toSpacedHex(balance, balance.length));
                            balanceInfo.setCurrencyAndBalance(HexUtil.toHexString(balance, 0, balance.length), (int) money);
                        } else {
                            Logger.info(getClass(), "9F51获取为null");
                            Logger.info(getClass(), "9F51 gets null");
                            balanceInfo.setCurrencyAndBalance("0156", (int) money);
                        }

                        // Dispatch id 10 carries the balance information.
                        EventDispatcher.getInstance().dispatchIntent(10, balanceInfo.getIntent());

                        return;
                    }

                    case msgOnlinePrep: { // 准备联机
                        IcCardData icData = new IcCardData(new Intent());
                        byte[] tempData2 = null;

                        // The brand is inferred from the AID prefix in tag 4F. The five prefixes
                        // are distinct and of equal length, so at most one matches. A missing 4F
                        // leaves tseStr empty and the brand unchanged.
                        tempData2 = emvCore.EmvGetTlvData(0x4F);
                        String tseStr = "";
                        if (tempData2 != null) {
                            tseStr = HexUtil.toHexString(tempData2, 0, tempData2.length);
                        }
                        String s = "A000000003";
                        if (tseStr.startsWith(s)) {
                            app.deviceHelper.setCardBrand("VIS");

                        }
                        s = "A000000004";
                        if (tseStr.startsWith(s)) {
                            app.deviceHelper.setCardBrand("MCC");

                        }
                        s = "A000000005";
                        if (tseStr.startsWith(s)) {
                            app.deviceHelper.setCardBrand("MAE");

                        }
                        s = "A000000065";//JCB
                        if (tseStr.startsWith(s)) {
                            app.deviceHelper.setCardBrand("JCB");

                        }
                        s = "A000000333";
                        if (tseStr.startsWith(s)) {
                            app.deviceHelper.setCardBrand("CUP");
                        }

                        Logger.info(getClass(), "准备联机!");
                        Logger.info(getClass(), "Get ready for online!");
                        mAcc.setLedFlash(32, 500, 500);

                        // buildField55 fills field55Data first. The IC data then receives the
                        // cryptogram, the first byte of DF31, the card sequence number, the
                        // reversal data and the Field 55 hex.
                        buildField55();
                        Logger.info(getClass(), "准备数据1");
                        Logger.info(getClass(), "Preparing data1");
                        tempData2 = emvCore.EmvGetTlvData((short) 0x9F26);
                        if (tempData2 != null) {
                            icData.setTcData(HexUtil.toHexString(tempData2, 0, tempData2.length));
                        }
                        Logger.info(getClass(), "准备数据2");
                        Logger.info(getClass(), "Preparing data2");
                        tempData2 = emvCore.EmvGetTlvData((short) 0xDF31);
                        if (tempData2 != null) {
                            icData.setAaResult(tempData2[0]);
                        }
                        Logger.info(getClass(), "准备数据3");
                        Logger.info(getClass(), "Preparing data3");
                        tempData2 = emvCore.EmvGetTlvData(0x5F34);
                        if (tempData2 != null) {
                            icData.setCardSeqNum(HexUtil.toHexString(tempData2, 0, tempData2.length));
                        }
                        Logger.info(getClass(), "准备数据4");
                        Logger.info(getClass(), "Preparing data4");
                        tempData2 = buildReversalField55();
                        if (tempData2 != null) {
                            icData.setReversalData(HexUtil.toHexString(tempData2, 0, tempData2.length));
                        }
                        Logger.info(getClass(), "准备数据5");
                        Logger.info(getClass(), "Preparing data5");

                        ApduResponse2 field55 = field55Data;
                        icData.setIcDataAlias(HexUtil.toHexString(field55.data, 0, field55.status));
                        Logger.info(getClass(), "准备数据6");
                        Logger.info(getClass(), "Preparing data6");

                        // When the kernel has a script result, it is appended to the Field 55 hex,
                        // and the concatenation is stored through setPan.
                        tempData2 = emvCore.EmvGetScriptResult();
                        if (tempData2 != null) {
                            String sused = HexUtil.toHexString(field55Data.data, 0, field55Data.status);
                            String sScriptRes = HexUtil.toHexString(tempData2, 0, tempData2.length);
                            sused += sScriptRes;
                            icData.setPan(sused);
                        }

                        // Dispatch id 7 hands the IC data on.
                        EventDispatcher.getInstance().dispatchIntent(7, icData.getIntent());

                        return;
                    }

                    case msgReadDetails: { // 读取交易明细数据
                        RecordData ltty22 = new RecordData(new Intent());
                        Logger.info(getClass(), "开始读取交易明细数据");
                        Logger.info(getClass(), "Start reading the trading details");
                        Logger.info(getClass(), "iLogIndex :" + logIndex);
                        // Records are stored at their 0-based list positions, and the record count
                        // is the list size. An empty card log dispatches a count of 0 with id 11.
                        List detailList2 = readDetailLog();
                        for (int i = 0; i < ((ArrayList) detailList2).size(); i++) {
                            ltty22.putRecord(i, (String) ((ArrayList) detailList2).get(i));
                        }
                        ltty22.setRecordNum(((ArrayList) detailList2).size());

                        EventDispatcher.getInstance().dispatchIntent(11, ltty22.getIntent());

                        return;
                    }

                    default:
                        return;
                }
            } catch (Exception e) {
                // any failure while handling a message ends the transaction with the error below
            }
            // Reached only through an exception or the break in msgFinalRequest. It reports state
            // PBOC with code 170.
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", 170);
            EventDispatcher.getInstance().dispatchIntent(0, intent);
        }
    };
    public Intent pendingIntent = null;
    /**
     * Posted on mainHandler 750 ms after a balance query or fDDA to switch the LED off with
     * setLed(112, false).
     */
    public Runnable ledOff = new Runnable() {
        @Override
        public void run() {
            PosAccessoryManager.getDefault().setLed(112, false);
        }
    };

    /**
     * True once getInstance has created the singleton.
     */
    public static boolean isInstantiated() {
        return (instance != null);
    }

    /**
     * Fills the config reference, the singleton and the kernel in that order, each only when null.
     * EmvEnvInit runs only on the call that creates the kernel, so repeated calls reuse the
     * initialized kernel.
     */
    public static QpbocTransactor getInstance() {
        if (app == null) {
            app = PosConfig.getInstance();
        }
        if (instance == null) {
            Logger.info(QpbocTransactor.class, "实例化QPbocActivity");
            Logger.info(QpbocTransactor.class, "Instantiation QPbocActivity");
            instance = new QpbocTransactor();
        }
        if (emvCore == null) { /*内核指针为空，则新建一个内核提供服务*/

            Logger.info(QpbocTransactor.class, "初始化emv内核");
            Logger.info(QpbocTransactor.class, "Initialize the emv kernel");

            emvCore = PosEmvCoreManager.getDefault();
            emvCore.EmvEnvInit();
        }
        return instance;
    }

    /**
     * Loads kernel settings and the amount before application selection. Returns 0, or -1 when
     * EmvPreProc fails. Terminal function 4 applies while PosConfig.enabled is true and 6
     * otherwise, and type 258 switches it to 5 when online is not forced.
     */
    public int preProcess(String strAmt) {
        TaggedLog.logWithTag("DoPreProc>>>>>>  strAmt :", strAmt, getClass());
        emvCore.EmvSetTransChannel(4);
        // Resets the re-flow counter, including inside runQpbocFlow's own retry.
        retryCount = 0;
        if (PosConfig.getInstance().enabled) {/*支持借贷记*/
            emvCore.EmvSetTermFunc(4);
        } else {
            emvCore.EmvSetTermFunc(6);
        }

        Logger.info(getClass(), "mApp.mCurrTran.getType() = " + app.deviceHelper.getTransType());
        if (app.deviceHelper.getTransType() == 258) {
            if (app.deviceHelper.isUnforcedOnline()) { /*不强制联机*/
                Logger.info(getClass(), "不强制联机");
                Logger.info(getClass(), "Unforced online");

                byte[] Qg_TermTransAttr = emvCore.QPbocGetTerminalTransAttr();
                // Clears bit 7 of byte 1 (0xC0 becomes 0x40) and writes the attributes back before
                // the terminal function becomes 5.
                Qg_TermTransAttr[1] &= 0x7F;
                emvCore.QPbocSetTerminalTransAttr(Qg_TermTransAttr);
                emvCore.EmvSetTermFunc(5);

            } else { /*强制联机*/
                Logger.info(getClass(), "强制联机");
                Logger.info(getClass(), "Mandatory online");
                HexLogger.appendHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length, new StringBuilder("mPosEmv.QPbocGetTerminalTransAttr() "), getClass());
                app.deviceHelper.setTransType(258);
                byte[] Qg_TermTransAttr = emvCore.QPbocGetTerminalTransAttr();
                // Forced online ORs 0x36 into byte 0 and 0x80 into byte 1, so 0x00, 0x00 becomes
                // 0x36, 0x80. The type is reasserted as 258.
                Qg_TermTransAttr[0] |= (0x36);
                Qg_TermTransAttr[1] |= (0x80);
                emvCore.QPbocSetTerminalTransAttr(Qg_TermTransAttr);
            }
        }
        PosTermInfo termInfo = emvCore.EmvGetTermInfo();
        // The transaction type field is set to 2 on the copy. The copy reaches the kernel only
        // when CapabilityConfig.emvParamSetBySdk is true, and the same holds for termPara below.
        termInfo.bTransType = 2;
        if (CapabilityConfig.getInstance().emvParamSetBySdk)
            emvCore.EmvSetTermInfo(termInfo); /*设置交易的终端信息*/

        /*获取内核参数*/
        PosEmvParam termPara = emvCore.EmvGetTermPara();

        // Applies to every transaction type unless online is unforced: bit 0x40 of extended
        // capability byte 3 is set, and capability byte 1 becomes 0xE9.
        if (!app.deviceHelper.isUnforcedOnline()) {
            termPara.ExCapability[3] |= 0x40;
            termPara.Capability[1] = (byte) 0xE9;
        }
        // The merchant name is encoded in GB2312. The field is zero-filled and the bytes copied up
        // to its length, so a 30-byte name in a 20-byte field keeps its first 20 bytes. A null
        // name throws NullPointerException out of preProcess, since only the encoding exception is
        // caught.
        String strName = app.keyManager.getMerchantName(); /*商户名*/
        try {
            byte[] temp = strName.getBytes("gb2312");  /*指定读取GB2312字符集*/
            Arrays.fill(termPara.MerchName, (byte) 0);
            System.arraycopy(temp, 0, termPara.MerchName, 0, Math.min(temp.length, termPara.MerchName.length));
            Logger.info(getClass(), "设置商户信息  name:" + strName);
            Logger.info(getClass(), "Setting up merchant information  name:" + strName);
            if (CapabilityConfig.getInstance().emvParamSetBySdk)
                emvCore.EmvSetTermPara(termPara);

            Logger.info(getClass(), "emv内核参数:" + emvCore.EmvGetTermPara().toString());
            Logger.info(getClass(), "Emv kernel parameters:" + emvCore.EmvGetTermPara().toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The amount string goes to both EmvInputAmt and EmvPreProc. Only EmvPreProc's result
        // decides the return value.
        emvCore.EmvInputAmt(strAmt, null);
        int iRet = emvCore.EmvPreProc(strAmt);
        if (iRet != 0) {
            Logger.info(getClass(), "mPosEmv.EmvPreProc(strAmt) 失败");
            Logger.info(getClass(), "mPosEmv.EmvPreProc(strAmt) fail");
            return -1;
        }
        HexLogger.appendHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length, new StringBuilder("mPosEmv.QPbocGetTerminalTransAttr() "), getClass());
        return 0;
    }

    /**
     * Event-driven payment flow. It selects the application, then runs terminal processing,
     * QPbocTrans, CVM, record reading, the exception-file check and fDDA, and dispatches the
     * success result as event 8 with 513. Query types 280/281 are preprocessed here with amount
     * "0" and, after selection, handed to the handler. Other types are not preprocessed here.
     * Failures dispatch state PBOC intents or post deviceHelper.getNextMsgId().
     */
    public void runQpbocFlow() {
        Logger.info(getClass(), "DoQPbocFlowWithoutHandler");
        PosAccessoryManager mAcc = PosAccessoryManager.getDefault();
        // logMode returns to normal selection on every call. It becomes 1 below only for type 281.
        logMode = 0;
        if (app.deviceHelper.getTransType() == 280 || app.deviceHelper.getTransType() == 281) {
            Logger.info(getClass(), "查询余额或者明细");
            Logger.info(getClass(), "Check the balance or details");
            // transactionMode false makes prepareTransaction select without GPO for balance
            // queries.
            transactionMode = false;
            if (emvCore == null) { /*内核指针为空，则新建一个内核提供服务*/

                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            preProcess("0");
            if (app.deviceHelper.getTransType() == 281) {
                logMode = 1;
                logIndex = 0;
            }
        } else {
            transactionMode = true;
        }


        // Any nonzero code from prepareTransaction takes the error branch below.
        int retry = prepareTransaction();
        Logger.info(getClass(), "DoQpbocTrans() >>>>>  iret : " + retry);
        HexLogger.appendHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length, new StringBuilder("DoQpbocTrans   QPbocGetTerminalTransAttr() "), getClass());

        if (retry != 0) {
            if (retry == -70001) {
                if (PosConfig.getInstance().enabled) {
                    // With enabled true, a -70001 selection result clears enabled, preprocesses
                    // again with the transaction amount and restarts this method. Because enabled
                    // stays false afterwards, the restart happens once.
                    if (retryCount++ <= 3) {
                        Logger.info(getClass(), "支持借贷记，重新走流程");
                        Logger.info(getClass(), "Support debit and credit, re-flow");
                        PosConfig.getInstance().enabled = false;
                        preProcess(app.deviceHelper.getAmount());
                        runQpbocFlow();
                        return;
                    }
                }
            }
            Intent intent = new Intent();


            // -5 and -7 report their own code, and -9 (no A000000333 AID in checkAppList) is
            // reported as 1001. Other values are reported as returned. Every error case then
            // removes the card and closes the reader.
            if (retry == -5) {
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", retry);
                EventDispatcher.getInstance().dispatchIntent(0, intent);
            } else if (retry == -7) {
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", retry);
                EventDispatcher.getInstance().dispatchIntent(0, intent);
            } else if (retry == -9) {
                Logger.info(getClass(), "外卡，请刷卡支付");
                Logger.info(getClass(), "External card,please pay by credit card");

                intent = new Intent();
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", 1001);
                EventDispatcher.getInstance().dispatchIntent(0, intent);
            } else {
                intent.putExtra("state", "PBOC");
                intent.putExtra("code", retry);
                EventDispatcher.getInstance().dispatchIntent(0, intent);
            }


            PosSecurityFacade icd = new PosSecurityFacade();
            icd.removeCard();
            icd.closeCardReader();
            return;
        } else {
            if (app.deviceHelper.getTransType() != 280
                    && app.deviceHelper.getTransType() != 281) {
                // Continuing requires QPbocTerminalProcess to return -70008. Any other value sets
                // flow type 4 with that error code and posts the message id from
                // deviceHelper.getNextMsgId().
                int ret = emvCore.QPbocTerminalProcess();
                Logger.info(getClass(), "DoQpbocTrans   QPbocGetTerminalTransAttr() " + HexUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
                LogUtil.log("QPbocTerminalProcess() >>>>>  iret : ", ret, getClass());

                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret != -70008) {
                    app.deviceHelper.setFlowType(4);
                    app.deviceHelper.setErrorCode(ret);
                    int nextMessageId = app.deviceHelper.getNextMsgId();
                    handler.sendEmptyMessage(nextMessageId);
                    return;
                }
                // QPbocTrans must return 1, the value msgTransSend labels AC_TC, to continue here.
                // Other values set flow type 9 and go through the handler.
                ret = emvCore.QPbocTrans();
                Logger.info(getClass(), "QPbocTrans   QPbocGetTerminalTransAttr() " + HexUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
                LogUtil.log("QPbocTrans() >>>>>  iret : ", ret, getClass());
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret != 1) {
                    Logger.info(getClass(), "QPbocTrans() >>>>>  Msg.AC_TC");
                    app.deviceHelper.setFlowType(9);
                    app.deviceHelper.setErrorCode(ret);

                    int nextMessageId = app.deviceHelper.getNextMsgId();
                    handler.sendEmptyMessage(nextMessageId);
                    return;
                }

                Logger.info(getClass(), "准备终端认证QPbocDoCvm");
                Logger.info(getClass(), "Prepare the terminal to certify QPbocDoCvm");

                // A kernel exception during CVM ends the transaction with message, result -9 and
                // state PBOC code 170.
                try {
                    emvCore.QPbocDoCvm();
                } catch (Exception e) {
                    Logger.info(getClass(), "QPbocDoCvm() >>>>>  出错");
                    Logger.info(getClass(), "QPbocDoCvm() >>>>>  error");

                    app.deviceHelper.setMessage("Go wrong,Trading terminates");
                    app.deviceHelper.setResultCode(-9);

                    Intent intent = new Intent();
                    intent.putExtra("state", "PBOC");
                    intent.putExtra("code", 170);
                    EventDispatcher.getInstance().dispatchIntent(0, intent);
                    return;
                }

                // Record reading: 80 and 81 become -2 and -3 and are stored with flow type 0.
                // -70004 double-beeps and reports a blacklisted card. -33 dispatches its code and
                // then also falls through to be stored with flow type 0. Other nonzero values fail
                // the transaction. Every error branch removes the card.
                int iRet = emvCore.QPbocReadRecordData();
                LogUtil.log("QPbocReadRecordData() >>>>>  iret : ", iRet, getClass());
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iRet != 0) {
                    if (iRet == 80) {
                        iRet = -2;
                    } else if (iRet == 81) {
                        iRet = -3;
                    } else if (iRet == -70004) {
                        mAcc.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAcc.setBeep(true, 1500, 500);

                        app.deviceHelper.setMessage("The card was blacklisted");
                        app.deviceHelper.setResultCode(-1);

                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", iRet);
                        EventDispatcher.getInstance().dispatchIntent(0, intent);

                        PosSecurityFacade icd = new PosSecurityFacade();
                        icd.removeCard();
                        icd.closeCardReader();
                        return;
                    } else if (iRet == -33) {
                        Logger.info(getClass(), "QPbocReadRecordData() >>>>>闪卡错误返回");
                        Logger.info(getClass(), "QPbocReadRecordData() >>>>>Flashcard error returned");
                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", iRet);
                        EventDispatcher.getInstance().dispatchIntent(0, intent);

                    } else {
                        /* 读记录失败，直接结束交易，提示交易失败 */
                        app.deviceHelper.setMessage("Transaction failure");
                        app.deviceHelper.setResultCode(-1);

                        mAcc.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAcc.setBeep(true, 1500, 500);

                        PosSecurityFacade icd = new PosSecurityFacade();
                        icd.removeCard();
                        icd.closeCardReader();
                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", iRet);
                        EventDispatcher.getInstance().dispatchIntent(0, intent);
                        return;
                    }


                    app.deviceHelper.setErrorCode(iRet);
                    app.deviceHelper.setFlowType(0);

                    PosSecurityFacade icd = new PosSecurityFacade();
                    icd.removeCard();
                    icd.closeCardReader();


                    return;
                }

                // When tag 9F74 is present, the exception-file check is switched on in the
                // terminal info before EmvCheckException. A -70004 from that check ends as
                // blacklisted.
                if (emvCore.EmvGetTlvData((short) 0x9F74) != null) {
                    PosTermInfo termInfo = emvCore.EmvGetTermInfo();
                    termInfo.bExceptionFile = 1;
                    emvCore.EmvSetTermInfo(termInfo);

                    int ret_check = emvCore.EmvCheckException();
                    if (ret_check == -70004) {
                        mAcc.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAcc.setBeep(true, 1500, 500);
                        app.deviceHelper.setMessage("The card was blacklisted");
                        app.deviceHelper.setResultCode(-1);
                        PosSecurityFacade icd = new PosSecurityFacade();
                        icd.removeCard();
                        icd.closeCardReader();
                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", ret_check);
                        EventDispatcher.getInstance().dispatchIntent(0, intent);
                        return;
                    }
                }
                // Beeps before fDDA. A nonzero fDDA result dispatches event 8 with 64261 and
                // returns without removing the card.
                mAcc.setBeep(true, 1500, 500);
                iRet = emvCore.QPbocFdda();
                LogUtil.log("QPbocFdda() >>>>>  iret : ", iRet, getClass());

                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iRet != 0) {
                    EventDispatcher.getInstance().dispatchValue(8, 64261, null);
                    return;
                }
                mainHandler.postDelayed(ledOff, 250 * 3);

                // The offline amount is only logged.
                long iAvailAmt = emvCore.QPbocGetAvailableOffSpdAmt();
                Logger.info(getClass(), "QPbocGetAvailableOffSpdAmt() >>>>>  " + iAvailAmt);

                if (emvCore.EmvGetTlvData((short) 0x9F74) != null) {
                    app.deviceHelper.setExceptionFlag(true);
                } else {
                    app.deviceHelper.setExceptionFlag(false);
                }

                // Unlike msgRetryLater, track 2 here comes from the unpacked tag 5A alone, and is
                // null when 5A is missing.
                byte[] byTrack = emvCore.EmvGetTlvData(0x5A);
                if (byTrack != null) {
                    String strTrackUnpack = TlvUtil.unpackTrack2(HexUtil.toHexString(byTrack, 0, byTrack.length));
                    app.deviceHelper.setTrack2(strTrackUnpack);
                } else {
                    app.deviceHelper.setTrack2(null);
                }
                byTrack = emvCore.EmvGetTlvData(0x5F34);
                if (byTrack != null) {
                    DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
                    app.deviceHelper.setCardSeqNum(HexUtil.toHexString(byTrack, 0, byTrack.length));
                } else {
                    app.deviceHelper.setCardSeqNum(null);
                }
                byTrack = emvCore.EmvGetTlvData(0x5F24);
                if (byTrack != null) {
                    DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
                }
                if (app.deviceHelper.getCardBrand() == null) {
                    app.deviceHelper.setCardBrand("CUP");
                }
                // Success state is recorded in deviceHelper before the result intent is assembled.
                app.deviceHelper.setErrorCode(0);
                app.deviceHelper.setMessage("Trade success");
                app.deviceHelper.setResultCode(0);

                /*接受返回结果*/
                byte[] temp = emvCore.EmvGetTlvData(0x95);
                String tvrStr = null;
                if (temp != null) {
                    tvrStr = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData(0x9B);
                String tsiStr = null;
                if (temp != null) {
                    tsiStr = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData((short) 0x9F26);
                String tcStr = null;
                if (temp != null) {
                    tcStr = HexUtil.toHexString(temp, 0, temp.length);
                }
                temp = emvCore.EmvGetTlvData(0x84);
                String aidStr = null;
                if (temp != null) {
                    aidStr = HexUtil.toHexString(temp, 0, temp.length);
                }
                temp = emvCore.EmvGetTlvData((short) 0x9F36);
                String atcStr = null;
                if (temp != null) {
                    atcStr = HexUtil.toHexString(temp, 0, temp.length);
                }

                // Same tag set, with the same GBK decoding for 50 and FF21, as the handler's
                // online success path.
                temp = emvCore.EmvGetTlvData(0x50);
                String appLab = null;
                if (temp != null) {
                    try {
                        appLab = new String(temp, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                temp = emvCore.EmvGetTlvData((short) 0xFF21);
                String APN = null;
                if (temp != null) {
                    try {
                        APN = new String(temp, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                temp = emvCore.EmvGetTlvData((short) 0x9F10);
                String IAD = null;
                if (temp != null) {
                    IAD = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData(0x82);
                String AIP = null;
                if (temp != null) {
                    AIP = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData(0x5F34);
                String CSN = null;
                if (temp != null) {
                    CSN = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData((short) 0x9F37);
                String IntegratedDataStore = null;
                if (temp != null) {
                    IntegratedDataStore = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData((short) 0x9F34);
                String CVMR = null;
                if (temp != null) {
                    CVMR = HexUtil.toHexString(temp, 0, temp.length);
                }

                temp = emvCore.EmvGetTlvData((short) 0x9F33);
                String PEM_CAP = null;
                if (temp != null) {
                    PEM_CAP = HexUtil.toHexString(temp, 0, temp.length);
                }

                Intent ltty = new Intent();
                ltty.putExtra("TC", tcStr);
                ltty.putExtra("TVR", tvrStr);
                ltty.putExtra("AID", aidStr);
                ltty.putExtra("ATC", atcStr);
                ltty.putExtra("TSI", tsiStr);

                ltty.putExtra("APP_LABEL", appLab);
                ltty.putExtra("APN", APN);
                ltty.putExtra("IAD", IAD);
                ltty.putExtra("AIP", AIP);
                ltty.putExtra("CSN", CSN);
                ltty.putExtra("Unpr Num", IntegratedDataStore);
                ltty.putExtra("CVMR", CVMR);
                ltty.putExtra("Term Cap", PEM_CAP);
                Logger.info(getClass(), "TC" + tcStr);
                Logger.info(getClass(), "TVR" + tvrStr);
                Logger.info(getClass(), "AID" + aidStr);
                Logger.info(getClass(), "ATC" + atcStr);
                Logger.info(getClass(), "TSI" + tsiStr);

                Logger.info(getClass(), "APP_LABEL" + appLab);
                Logger.info(getClass(), "APN" + APN);
                Logger.info(getClass(), "IAD" + IAD);
                Logger.info(getClass(), "AIP" + AIP);
                Logger.info(getClass(), "CSN" + CSN);
                Logger.info(getClass(), "Unpr Num" + IntegratedDataStore);
                Logger.info(getClass(), "CVMR" + CVMR);
                Logger.info(getClass(), "Term Cap" + PEM_CAP);

                // Rebuilds Field 55 for this result. Its hex goes into the script-data field, the
                // first 8 bytes of 9F26 into TC data, and the reversal TLVs are written as ASCII
                // hex at twice their byte length.
                buildField55();
                ProcessResult result = new ProcessResult(ltty, 0);
                Logger.info(getClass(), "电子现金交易成功");
                Logger.info(getClass(), "Electronic cash transactions are successful");
                result.setScriptData(HexUtil.toHexString(field55Data.data, 0, field55Data.status));
                result.setResult(0);
                Logger.info(getClass(), "setResult(0)");
                result.setTcData(HexUtil.toHexString(emvCore.EmvGetTlvData((short) 0x9F26), 0, 8));
                byte[] temp2 = buildReversalField55();
                byte[] temp3 = new byte[temp2.length * 2];
                AsciiHexCodec.writeAsciiHex(temp2, 0, temp3, 0, temp3.length, true);
                result.setReversalData(new String(temp3, 0, temp3.length));
                Logger.info(getClass(), "setReversalData");

                // Same event id and value as the handler's online success path.
                EventDispatcher.getInstance().dispatchValue(8, 513, result.intent);//发送交易成功

            } else {
                // Query types skip the kernel transaction steps and reach the handler with flow
                // type 9 and error code 0, since retry is 0 here.
                app.deviceHelper.setFlowType(9);
                app.deviceHelper.setErrorCode(retry);
                int nextMessageId = app.deviceHelper.getNextMsgId();
                handler.sendEmptyMessage(nextMessageId);
                return;
            }
        }
    }

    /**
     * Blocking variant of runQpbocFlow. It runs the same kernel steps but records outcomes in
     * deviceHelper (flow type, error code, message, result code) and removes the card. It
     * dispatches an intent only when CVM throws. A successful type 283 stops with flow type 21.
     */
    public void runQpbocTrans(Activity activity) {
        PosAccessoryManager mAcc = PosAccessoryManager.getDefault();
        logMode = 0;
        if (app.deviceHelper.getTransType() == 280 || app.deviceHelper.getTransType() == 281) {
            transactionMode = false;
            if (emvCore == null) { /*内核指针为空，则新建一个内核提供服务*/

                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            preProcess("0");

            if (app.deviceHelper.getTransType() == 281) {
                logMode = 1;
                logIndex = 0;
            }
        } else {
            transactionMode = true;
        }

        int retry = prepareTransaction();
        LogUtil.log("DoQpbocTrans() >>>>>  iret : ", retry, getClass());

        if (retry != 0) {
            // -4 (app list or selection failure) only stores the code, and the card is not removed
            // on this path.
            if (retry == -4) {
                app.deviceHelper.setErrorCode(-4);
                return;
            }
            app.deviceHelper.setErrorCode(retry);
            app.deviceHelper.setFlowType(0);
            PosSecurityFacade icd = new PosSecurityFacade();
            icd.removeCard();
            icd.closeCardReader();
            return;
        } else {
            if (app.deviceHelper.getTransType() != 280 && app.deviceHelper.getTransType() != 281) {
                // Terminal processing and QPbocTrans failures are stored with flow types 4 and 9,
                // and the method returns without removing the card.
                int ret = emvCore.QPbocTerminalProcess();
                LogUtil.log("QPbocTerminalProcess() >>>>>  iret : ", ret, getClass());

                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret != -70008) {
                    app.deviceHelper.setFlowType(4);
                    app.deviceHelper.setErrorCode(ret);
                    return;
                }
                ret = emvCore.QPbocTrans();
                LogUtil.log("QPbocTrans() >>>>>  iret : ", ret, getClass());
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ret != 1) {
                    app.deviceHelper.setFlowType(9);
                    app.deviceHelper.setErrorCode(ret);
                    return;
                }
                try {
                    emvCore.QPbocDoCvm();
                } catch (Exception e) {
                    app.deviceHelper.setMessage("Go wrong,Trading terminates");
                    app.deviceHelper.setResultCode(-9);

                    Intent intent = new Intent();
                    intent.putExtra("state", "PBOC");
                    intent.putExtra("code", 170);
                    EventDispatcher.getInstance().dispatchIntent(0, intent);


                    return;
                }
                int iRet = emvCore.QPbocReadRecordData();
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iRet != 0) {
                    int iLastErr;
                    // Kernel 80/81 become -2/-3 and are stored with flow type 0. -70004 and other
                    // failures set a message and result -1 with a double beep.
                    if (iRet == 80) {
                        iLastErr = -2;
                    } else if (iRet == 81) {
                        iLastErr = -3;
                    } else if (iRet == -70004) {
                        mAcc.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAcc.setBeep(true, 1500, 500);


                        app.deviceHelper.setMessage("The card was blacklisted");
                        app.deviceHelper.setResultCode(-1);

                        PosSecurityFacade icd = new PosSecurityFacade();
                        icd.removeCard();
                        icd.closeCardReader();
                        return;
                    } else {

                        app.deviceHelper.setMessage("Transaction failure");
                        app.deviceHelper.setResultCode(-1);

                        mAcc.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAcc.setBeep(true, 1500, 500);


                        PosSecurityFacade icd = new PosSecurityFacade();
                        icd.removeCard();
                        icd.closeCardReader();
                        return;
                    }


                    app.deviceHelper.setErrorCode(iLastErr);
                    app.deviceHelper.setFlowType(0);

                    PosSecurityFacade icd = new PosSecurityFacade();
                    icd.removeCard();
                    icd.closeCardReader();


                    return;
                }


                if (emvCore.EmvGetTlvData((short) 0x9F74) != null) {
                    PosTermInfo termInfo = emvCore.EmvGetTermInfo();
                    termInfo.bExceptionFile = 1;
                    emvCore.EmvSetTermInfo(termInfo);
                    if (emvCore.EmvCheckException() == -70004) {
                        mAcc.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAcc.setBeep(true, 1500, 500);

                        app.deviceHelper.setMessage("The card was blacklisted");
                        app.deviceHelper.setResultCode(-1);
                        PosSecurityFacade icd = new PosSecurityFacade();
                        icd.removeCard();
                        icd.closeCardReader();
                        return;
                    }

                }

                mAcc.setBeep(true, 1500, 500);
                iRet = emvCore.QPbocFdda();
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // fDDA failure schedules the LED off, stores flow type 5 with the fDDA code and
                // removes the card.
                if (iRet != 0) {
                    mainHandler.postDelayed(ledOff, 250 * 3);
                    app.deviceHelper.setFlowType(5);
                    app.deviceHelper.setErrorCode(iRet);

                    PosSecurityFacade icd = new PosSecurityFacade();
                    icd.removeCard();
                    icd.closeCardReader();

                    return;
                }

                mainHandler.postDelayed(ledOff, 250 * 3);
                emvCore.QPbocGetAvailableOffSpdAmt();

                if (emvCore.EmvGetTlvData((short) 0x9F74) != null) {
                    app.deviceHelper.setExceptionFlag(true);
                } else {
                    app.deviceHelper.setExceptionFlag(false);
                }

                byte[] byTrack = emvCore.EmvGetTlvData(0x5A);

                if (byTrack != null) {
                    byte[] btTrack = byTrack;

                    String strTrack = HexUtil.toHexString(btTrack, 0, btTrack.length);
                    String strTrackUnpack = TlvUtil.unpackTrack2(strTrack);

                    app.deviceHelper.setTrack2(strTrackUnpack);
                } else {
                    app.deviceHelper.setTrack2(null);
                }
                byTrack = emvCore.EmvGetTlvData(0x5F34);
                if (byTrack != null) {

                    DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
                    app.deviceHelper.setCardSeqNum(HexUtil.toHexString(byTrack, 0, byTrack.length));


                } else {
                    app.deviceHelper.setCardSeqNum(null);
                }
                byTrack = emvCore.EmvGetTlvData(0x5F24);
                if (byTrack != null) {

                    DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
                }
                if (app.deviceHelper.getCardBrand() == null) {
                    app.deviceHelper.setCardBrand("CUP");
                }

                // Type 283 returns with flow type 21 and error code 0, without setting the success
                // message or result code.
                if (app.deviceHelper.getTransType() == 283) {
                    app.deviceHelper.setFlowType(21);
                    app.deviceHelper.setErrorCode(0);
                    PosSecurityFacade icd = new PosSecurityFacade();
                    icd.removeCard();
                    icd.closeCardReader();
                    return;
                }

                app.deviceHelper.setErrorCode(0);
                app.deviceHelper.setMessage("Trade success");
                app.deviceHelper.setResultCode(0);
                PosSecurityFacade icd = new PosSecurityFacade();
                icd.removeCard();
                icd.closeCardReader();


            } else {
                // Query types record flow type 9 and error code 0.
                app.deviceHelper.setFlowType(9);
                app.deviceHelper.setErrorCode(retry);
            }
        }

    }

    /**
     * Reads card data without completing a payment. For non-query types it runs terminal
     * processing, QPbocTrans and QPbocReadPanByReadRecord, then copies PAN, track 2, sequence
     * number and expiry into inquiryResult and deviceHelper. It returns the prepareTransaction
     * code, or -1 when terminal processing is not -70008 or QPbocTrans returns -70001 or -9, and 0
     * otherwise.
     */
    public int runSimpleFlow() {

        inquiryResult = new CardData(new Intent(), 0);
        logMode = 0;
        // preProcess("0") runs unconditionally, so query types 280/281 are preprocessed twice.
        preProcess("0");
        if (app.deviceHelper.getTransType() == 280 || app.deviceHelper.getTransType() == 281) {
            Logger.info(getClass(), "简易流程查询余额或者明细");
            Logger.info(getClass(), "Simple process query balance or detail");
            transactionMode = false;
            if (emvCore == null) { /*内核指针为空，则新建一个内核提供服务*/

                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            preProcess("0");

            if (app.deviceHelper.getTransType() == 281) { /*走明细*/
                logMode = 1;
                logIndex = 0;
            }
        } else {
            transactionMode = true;
        }

        int iRet = prepareTransaction();
        if (iRet != 0) {
            return iRet;
        }
        if (app.deviceHelper.getTransType() != 280 && app.deviceHelper.getTransType() != 281) {
            int ret = emvCore.QPbocTerminalProcess();
            try {
                ServiceManager.getInstence().getPboc().setLastErrCode(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ret != -70008) {
                return -1;
            }
            ret = emvCore.QPbocTrans();
            try {
                ServiceManager.getInstence().getPboc().setLastErrCode(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike runQpbocFlow, any QPbocTrans result other than -70001 and -9 continues to the
            // PAN read.
            if (ret == -70001 || ret == -9) {
                return -1;
            }
            // The PAN read result is only reported to the PBOC service. Card data is taken from
            // the kernel whatever it returned.
            int iRet2 = emvCore.QPbocReadPanByReadRecord();
            try {
                ServiceManager.getInstence().getPboc().setLastErrCode(iRet2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte[] byTrack = emvCore.EmvGetTlvData(0x5A);
            if (byTrack != null) {
                String strTrackUnpack = TlvUtil.unpackTrack2(HexUtil.toHexString(byTrack, 0, byTrack.length));
                app.deviceHelper.setTrack2(strTrackUnpack);
                inquiryResult.setPan(strTrackUnpack);
                inquiryResult.setMaskedPan(CardNumberUtil.maskPan(strTrackUnpack, true));
            }


            // inquiryResult keeps the full tag 57 hex, while deviceHelper gets the digits before
            // "D", so "1234D5678" gives "1234" there.
            byTrack = emvCore.EmvGetTlvData(0x57);
            if (byTrack != null) {
                String temp = HexUtil.toHexString(byTrack, 0, byTrack.length);
                inquiryResult.setTrack2(HexUtil.toHexString(byTrack, 0, byTrack.length));
                temp = temp.substring(0, temp.indexOf("D"));
                app.deviceHelper.setTrack2(temp);
            } else {
                app.deviceHelper.setTrack2(null);
            }

            byTrack = emvCore.EmvGetTlvData(0x5F34);
            if (byTrack != null) {
                DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());

                app.deviceHelper.setCardSeqNum(HexUtil.toHexString(byTrack, 0, byTrack.length));
                inquiryResult.setCardSequenceNumber(HexUtil.toHexString(byTrack, 0, byTrack.length));
            } else {
                app.deviceHelper.setCardSeqNum(null);
                inquiryResult.setCardSequenceNumber(null);
            }
            if (app.deviceHelper.getCardBrand() == null) {
                app.deviceHelper.setCardBrand("CUP");
            }

            byTrack = emvCore.EmvGetTlvData(0x5F24);
            if (byTrack != null) {
                DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
                inquiryResult.setExpiryDate(HexUtil.toHexString(byTrack, 0, byTrack.length));
            }
        } else {
            // For query types the handler takes over with flow type 9, and the method still
            // returns 0.
            app.deviceHelper.setFlowType(9);
            app.deviceHelper.setErrorCode(iRet);
            int nextMessageId = app.deviceHelper.getNextMsgId();
            handler.sendEmptyMessage(nextMessageId);
            return 0;
        }
        return 0;
    }

    /**
     * Same card-data read as runSimpleFlow, without the query branch or inquiryResult. Results
     * land only in deviceHelper, and the return codes are the same.
     */
    public int runTransFlow(Activity activity) {
        logMode = 0;
        preProcess("0");
        int iRet = prepareTransaction();
        if (iRet != 0) {
            return iRet;
        }
        int ret = emvCore.QPbocTerminalProcess();
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret != -70008) {
            return -1;
        }
        ret = emvCore.QPbocTrans();
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret == -70001 || ret == -9) {
            return -1;
        }
        int iRet2 = emvCore.QPbocReadPanByReadRecord();
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(iRet2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        byte[] byTrack = emvCore.EmvGetTlvData(0x5A);
        if (byTrack != null) {
            String strTrackUnpack = TlvUtil.unpackTrack2(HexUtil.toHexString(byTrack, 0, byTrack.length));
            app.deviceHelper.setTrack2(strTrackUnpack);
        }
        byTrack = emvCore.EmvGetTlvData(0x57);
        if (byTrack != null) {
            String temp = HexUtil.toHexString(byTrack, 0, byTrack.length);
            temp = temp.substring(0, temp.indexOf("D"));
            app.deviceHelper.setTrack2(temp);
        } else {
            app.deviceHelper.setTrack2(null);
        }

        byTrack = emvCore.EmvGetTlvData(0x5F34);
        if (byTrack != null) {
            DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
            app.deviceHelper.setCardSeqNum(HexUtil.toHexString(byTrack, 0, byTrack.length));
        } else {
            app.deviceHelper.setCardSeqNum(null);
        }
        if (app.deviceHelper.getCardBrand() == null) {
            app.deviceHelper.setCardBrand("CUP");

        }
        byTrack = emvCore.EmvGetTlvData(0x5F24);
        if (byTrack != null) {
            DumpLogger.appendDump(byTrack, 0, byTrack.length, new StringBuilder(" "), getClass());
        }
        return 0;
    }

    /**
     * Builds the application list for logMode and selects an application, mapping kernel codes to
     * this class's codes. From list creation, -70001 stays -70001, 80 gives -2, 81 gives -3 and
     * other nonzero values give -4. After selection, 80 gives -2, 81 gives -3, -70022 gives -5,
     * -70004 gives -6, -70001 gives -7, 0 stays 0 and others give -4.
     */
    public int prepareTransaction() {

        Logger.info(getClass(), "DoQpbocTrans>>>>>");

        int iRet1 = emvCore.EmvCreateAppList(logMode);
        LogUtil.log("EmvCreateAppList[ret]: ", iRet1, getClass());
        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(iRet1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (iRet1 == -70001) {
            return -70001;
        } else if (iRet1 == 0) {
            /*查询卡中是否存在A000000333AID*/
            int appListResult = checkAppList();
            // -9 from checkAppList (no A000000333 AID) is returned as is. -1 (empty list) becomes
            // -4.
            if (appListResult == -9) {
                Logger.warn(getClass(), "外卡");
                Logger.warn(getClass(), "External card");
                return -9;
            } else if (appListResult == -1) {
                Logger.warn(getClass(), "选择应用出错");
                Logger.warn(getClass(), "Choose application error");
                return -4;
            } else {
                Logger.info(getClass(), "goto EmvSelect App");
                HexLogger.appendHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length, new StringBuilder("EmvCreateAppList   QPbocGetTerminalTransAttr() "), getClass());

                int result = 0;
                try {
                    // logMode 0 with transactionMode false selects without GPO, and logMode 0 with
                    // transactionMode true selects with GPO. logMode 1 uses the log selection
                    // call.
                    if (logMode == 0) {
                        if (!transactionMode) {
                            Logger.info(getClass(), "无读取log无GPO选择应用");
                            Logger.info(getClass(), "No GPO selection application for unread log");
                            result = emvCore.PiccSelectAppNoGPO(0);
                        } else {
                            Logger.info(getClass(), "无读取log有GPO选择应用");
                            Logger.info(getClass(), "No read log has GPO selection application");
                            result = emvCore.EmvSelectApp(0, 0);
                        }
                    } else {
                        Logger.info(getClass(), "有读取log有GPO选择应用");
                        Logger.info(getClass(), "There is read log with GPO selection application");
                        result = emvCore.EmvSelectAppForLog(0, 1, 0);
                    }

                } catch (Exception e) {
                    // A kernel exception during selection dispatches state PBOC code -70013 and
                    // returns -4.
                    Intent intent = new Intent();
                    intent.putExtra("state", "PBOC");
                    intent.putExtra("code", -70013);
                    EventDispatcher.getInstance().dispatchIntent(0, intent);
                    return -4;
                }
                int iRet = result;
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.info(getClass(), "EmvSelectApp   QPbocGetTerminalTransAttr() " + HexUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
                LogUtil.log("EmvSelect App[ret]:", iRet, getClass());

                // Tag 9F68 is read only for logging. Any exception here is printed and ignored.
                try {
                    byte[] piccEnv;
                    if (CapabilityConfig.getInstance().isCardReaderExist()) {
                        PiccReader.getInstance();
                        piccEnv = PiccReader.piccEmv.EmvGetDataPicc(0x9F68);

                    } else {
                        piccEnv = PiccReader.getInstance().readTag(0x9F68);
                    }
                    if (piccEnv != null) {
                        Logger.info(getClass(), "[9f68]:" + HexUtil.toSpacedHex(piccEnv, piccEnv.length));
                    } else {

                        Logger.warn(getClass(), "[9f68]:null");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iRet == 80) {
                    return -2;
                } else if (iRet == 81) {
                    return -3;
                } else if (iRet == -70022) {
                    return -5;
                } else if (iRet == -70004) { //黑名单卡
                    return -6;
                } else if (iRet == -70001) {
                    return -7;
                } else if (iRet == 0) {
                    return 0;
                } else {
                    return -4;
                }
            }
        } else if (iRet1 == 80) {
            return -2;
        } else if (iRet1 == 81) {
            return -3;
        } else {
            return -4;
        }
    }

    /**
     * Post-online completion outside the handler. It builds a ProcessResult from the given intent
     * with result 0, currency "156", the offline amount as a decimal string (1250 gives "1250", a
     * failure gives "-1"), TC data, issuer script and reversal data. It then releases the device
     * and double-beeps when the result code is negative.
     */
    public void sendOnlineResult(Intent pendingIntent) {
        Logger.info(getClass(), "TOSENDFINALREQ");
        long iAvailableAmt = emvCore.QPbocGetAvailableOffSpdAmt();
        if (iAvailableAmt != -1) {
            app.deviceHelper.setMessage("The unbalance can be used offline:" + iAvailableAmt / 100.00 + " yuan");
            app.deviceHelper.setResultCode(0);
        } else {
            app.deviceHelper.setMessage("Obtain the available offline cancellation balance failed");
            app.deviceHelper.setResultCode(-1);
        }
        ProcessResult result = new ProcessResult(pendingIntent, 0);
        result.setResult(0);
        result.setCurrencyAndBalance("156", Long.toString(iAvailableAmt));
        result.setTcData(HexUtil.toHexString(emvCore.EmvGetTlvData((short) 0x9F26), 0, 8));
        if (app.deviceHelper.getIssuerScript() != null) {
            result.setScriptData(HexUtil.toHexString(app.deviceHelper.getIssuerScript(), 0, app.deviceHelper.getIssuerScript().length));
        }
        byte[] temp = buildReversalField55();
        // The reversal bytes become ASCII hex at two characters per byte, so 10 bytes give 20
        // characters.
        byte[] temp2 = new byte[temp.length * 2];
        AsciiHexCodec.writeAsciiHex(temp, 0, temp2, 0, temp2.length, true);
        result.setReversalData(new String(temp2, 0, temp2.length));

        emvCore.EmvDevRelease();
        PosAccessoryManager.getDefault().setLed(240, false);

        if (app.deviceHelper.getResultCode() < 0) {
            PosAccessoryManager mAcc = PosAccessoryManager.getDefault();
            mAcc.setBeep(true, 1500, 500);
            try {
                Thread.currentThread();
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAcc.setBeep(true, 1500, 500);
        }
    }

    /**
     * Returns -1 when the kernel reports an empty list. It returns 0 when the ready list is null
     * or holds an AID whose first 5 bytes are A000000333, and -9 when it holds none. selectedPos
     * only acts as a found flag; with several matches the last index is kept.
     */
    public int checkAppList() {

        int nAppList = emvCore.EmvGetAppListNum();
        LogUtil.log("appnum = ", nAppList, getClass());
        if (nAppList == 0) {
            Logger.info(getClass(), "no app in Applist");
            app.deviceHelper.setMessage("The application list does not exist");
            return -1;
        } else {
            PosEmvAppList[] appList = emvCore.EmvGetReadyAppList();

            if (appList != null) {
                Logger.info(getClass(), "EMV_APPLIST-------1");
                int selectedPos = -1;
                for (int i = 0; i < appList.length; i++) {
                    String strAid = HexUtil.toHexString(appList[i].AID, 0, 5);
                    Logger.info(getClass(), "strAid = " + strAid);
                    if ("A000000333".equals(strAid)) {
                        Logger.info(getClass(), "EMV_APPLIST(i = " + i + ")");
                        selectedPos = i;
                    }
                }
                if (selectedPos == -1) {
                    Logger.info(getClass(), "外卡");
                    Logger.info(getClass(), "External card");
                    return -9;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }

    public Handler getHandler() {
        return handler;
    }


    /**
     * 查询明细
     */
    public final List<String> readDetailLog() {

        // Reads card log records from index 1 up to 99 and stops at the first null or exception.
        // The list therefore holds 0 to 99 entries in index order, and a failing read at index 1
        // gives an empty list.
        Logger.info(getClass(), "getLastTenDetailInquiryInfo() >>>>>");

        String detailLog = null;
        List<String> listDetail = new ArrayList<String>();
        for (int i = 1; i < 100; i++) { /*逐条读取电子现金流水记录*/
            Logger.info(getClass(), "读取第" + i + "条记录");
            Logger.info(getClass(), "Reading the " + i + " records");

            try {
                detailLog = emvCore.EmvReadCardLog(i);
            } catch (Exception e) {
                detailLog = null;
                Logger.info(getClass(), "读取日志出现异常 = " + e.getMessage());
                Logger.info(getClass(), "Reading log exception = " + e.getMessage());
            }

            TaggedLog.logWithTag("detailLog = ", detailLog, getClass());
            if (detailLog == null) {
                Logger.info(getClass(), "log is null ....");
                break;
            }
            listDetail.add(detailLog);
        }

        Logger.info(getClass(), "end getLastTenDetailInquiryInfo()");
        return listDetail;
    }

    /**
     * Logs each TLV in the buffer and always returns 0. The array from parseTlvHeader is used as
     * tag, value offset and value length, so {0x9F26, 3, 8} logs 8 bytes from offset 3 and moves
     * the cursor to 11.
     */
    public int parseField55(byte[] Field55) {
        Logger.info(getClass(), "parseF55 ..");

        int len = 0;
        short[] tlv;

        LogHelper.logAppended(new StringBuilder("F55 len = "), Field55.length, getClass());

        while (len < Field55.length) {
            tlv = TlvUtil.parseTlvHeader(Field55, len);

            if (tlv == null || tlv.length != 3) {
                continue;
            }
            byte[] temp = Field55;
            if (temp.length < (tlv[1] + tlv[2])) {
                continue;
            }
            byte[] content = new byte[tlv[2]];
            System.arraycopy(temp, tlv[1], content, 0, content.length);

            String stringTLV = DumpUtil.formatString(TlvUtil.tagToString(tlv[0]), false);
            String stringContent = DumpUtil.toDumpString(content);
            Logger.info(QpbocTransactor.class, "TLVParse [" + stringTLV + "][" + tlv[2] + "][" + stringContent + "]");

            len = tlv[1] + tlv[2];
        }

        return 0;
    }


    /**
     * Packs kernel tags into a Field 55 TLV buffer for the listed transaction types, returning -1
     * for others and leaving field55Data untouched. Fixed-size tags pass explicit lengths (8 for
     * 9F26, 5 for TVR, 6 for amounts), and variable-size tags first grow the buffer through
     * reserveTlvSpace. The result is trimmed to totalLen and stored in field55Data.
     */
    public int buildField55() {
        Logger.info(getClass(), "setF55_BILL...");

        byte[] tempBuffer = new byte[256];
        /*TLV封装*/
        byte[] tempDataByte = null;
        int totalLen = 0;
        LogUtil.log("funType = ", app.deviceHelper.getTransType(), getClass());
        switch (app.deviceHelper.getTransType()) {
            case 258:
            case 259:
            case 260:
            case 261:
            case 270:
            case 274:
            case 275:
            case 276:
            case 278:
            case 279:
            case 283:
            case 287:
            case 288:
            case 289:
            case 290:
                break;
            default:
                return -1;
        }

        Logger.info(getClass(), " %%%%     mPosEmv : " + emvCore);
        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F26);
        if (tempDataByte != null) {
            HexLogger.appendHex(tempDataByte, tempDataByte.length, new StringBuilder("0x9F26[appCryp]:"), getClass());
            // appendTlv returns the new used length, which is threaded through every call. 9F26 is
            // written at offset 0, so when it is absent the buffer starts with 9F10 or a later
            // tag.
            totalLen = TlvUtil.appendTlv((short) 0x9F26, tempDataByte, 0, tempBuffer, 0, 8);
        }

        byte[] iadData = emvCore.EmvGetTlvData((short) 0x9F10);
        if (iadData != null) {
            DumpLogger.appendDump(iadData, 0, iadData.length, new StringBuilder("0x9F10[IAD]:"), getClass());
            tempBuffer = reserveTlvSpace(tempBuffer, totalLen, iadData.length);
            totalLen = TlvUtil.appendTlv((short) 0x9F10, iadData, 0, tempBuffer, totalLen, iadData.length);
        }

        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F27);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("1>>>>0x9F27[CID]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9F27, tempDataByte, 0, tempBuffer, totalLen, 1);
        } else if (iadData != null && iadData.length > 4) {
            // derive the CID from byte 4 of the IAD when the card returns no 9F27
            byte cidData[] = new byte[1];
            // Without 9F27, bits 5–4 of IAD byte 4 choose the CID through getCryptogramType. An
            // IAD of 4 bytes or fewer leaves the CID out.
            cidData[0] = getCryptogramType(iadData[4]);
            DumpLogger.appendDump(cidData, 0, 1, new StringBuilder("2>>>>0x9F27[CID]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9F27, cidData, 0, tempBuffer, totalLen, 1);
        }

        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F37);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F37[unpredNum]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9F37, tempDataByte, 0, tempBuffer, totalLen, 4);
        }

        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F36);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F36[ATC]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9F36, tempDataByte, 0, tempBuffer, totalLen, 2);
        }

        tempDataByte = emvCore.EmvGetTlvData(0x95);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x95[TVR]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x95, tempDataByte, 0, tempBuffer, totalLen, 5);
        }

        tempDataByte = emvCore.EmvGetTlvData(0x9A);  //交易日期
        if (tempDataByte != null) {
            HexLogger.appendHex(tempDataByte, tempDataByte.length, new StringBuilder("0x9A[transDate]: "), getClass());

            totalLen = TlvUtil.appendTlv((short) 0x9A, tempDataByte, 0, tempBuffer, totalLen, 3);

        }

        tempDataByte = emvCore.EmvGetTlvData(0x9C);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9C[transType]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9C, tempDataByte, 0, tempBuffer, totalLen, 1);
        }

        // 9F02 is appended only when the kernel has it.
        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F02);
        if (tempDataByte == null) {
            Logger.info(getClass(), "0x9F02 is null");
            tempDataByte = "000000".getBytes();
        } else {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F02[transAmount]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9F02, tempDataByte, 0, tempBuffer, totalLen, 6);
        }

        tempDataByte = emvCore.EmvGetTlvData(0x5F2A);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x5F2A[currencyCode]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x5F2A, tempDataByte, 0, tempBuffer, totalLen, 2);
        }

        tempDataByte = emvCore.EmvGetTlvData(0x82);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x82[appInter]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x82, tempDataByte, 0, tempBuffer, totalLen, 2);
        }

        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F1A);
        if (tempDataByte != null) {
            DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F1A[terCounCode]:"), getClass());
            totalLen = TlvUtil.appendTlv((short) 0x9F1A, tempDataByte, 0, tempBuffer, totalLen, 2);
        }

        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F03);// 其他金额
        if (tempDataByte == null) {
            // 9F03 is appended in every case, as six zero bytes when absent.
            tempDataByte = new byte[6]; // 000000000000
        }
        DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F03[amountOther]:"), getClass());
        totalLen = TlvUtil.appendTlv((short) 0x9F03, tempDataByte, 0, tempBuffer, totalLen, 6);

        // Terminal capabilities (9F33) are appended with 3 bytes for every listed type, before the
        // branch.
        tempDataByte = emvCore.EmvGetTlvData((short) 0x9F33);
        DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F33[terCapab]:"), getClass());
        totalLen = TlvUtil.appendTlv((short) 0x9F33, tempDataByte, 0, tempBuffer, totalLen, 3);
        // Quick pay adds 9F1E, 84, 9F09, 9F41, 9F34, 9F35, 9F74, 9F63 and 8A. The other branch
        // adds 9F34 (three zero bytes when absent), 9F35, 9F1E, 84, 9F09, 9F41, 91, 71, 72, DF31
        // and 9F63.
        if (app.deviceHelper.isEcashQuickPay()) { /*电子现金快速支付*/
            Logger.info(getClass(), "获取电子现金快速支付TAG");
            Logger.info(getClass(), "Get the electronic cash to quickly pay the TAG");
            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F1E);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F1E[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F1E, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData(0x84);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x84[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x84, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F09);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F09[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F09, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F41);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F41[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F41, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F34);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F34[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F34, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F35);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F35[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F35, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F74);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F74[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F74, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F63);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F63[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F63, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData(0x8A);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x8A[authResCode]:"), getClass());
                totalLen = TlvUtil.appendTlv((short) 0x8A, tempDataByte, 0, tempBuffer, totalLen, 2);
            } else {
                // When tag 8A is absent, the two ASCII bytes "Y1" are written with the fixed
                // length 2.
                totalLen = TlvUtil.appendTlv((short) 0x8A, "Y1".getBytes(), 0, tempBuffer, totalLen, 2);
            }
        } else {
            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F34);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F34[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F34, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            } else {
                totalLen = TlvUtil.appendTlv((short) 0x9F34, new byte[3], 0, tempBuffer, totalLen, 3);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F35);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F35[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F35, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F1E);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F1E[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F1E, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData(0x84);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x84[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x84, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F09);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F09[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F09, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F41);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F41[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F41, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData(0x91);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x91[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x91, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData(0x71);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x71[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x71, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData(0x72);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x72[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x72, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0xDF31);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0xDF31[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0xDF31, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }

            tempDataByte = emvCore.EmvGetTlvData((short) 0x9F63);
            if (tempDataByte != null) {
                DumpLogger.appendDump(tempDataByte, 0, tempDataByte.length, new StringBuilder("0x9F63[DataOut]:"), getClass());
                tempBuffer = reserveTlvSpace(tempBuffer, totalLen, tempDataByte.length);
                totalLen = TlvUtil.appendTlv((short) 0x9F63, tempDataByte, 0, tempBuffer, totalLen, tempDataByte.length);
            }
        }

        // Copies only the used bytes out of the possibly enlarged buffer.
        byte transData[] = new byte[totalLen];
        System.arraycopy(tempBuffer, 0, transData, 0, totalLen);
        HexLogger.appendHex(transData, totalLen, new StringBuilder("Field55: "), getClass());

        parseField55(transData);
        // status holds the byte length, which readers pass to toHexString as the count.
        field55Data = new ApduResponse2();
        field55Data.valid = true;
        field55Data.data = transData;
        field55Data.status = totalLen;

        return 0;
    }

    /**
     * Writes the static field through this, so the config changes for every user of the class.
     */
    public void setApp(PosConfig app) {
        this.app = app;
    }

    /**
     * Must be set before msgFinalRequest, which builds its AuthResult from this intent.
     */
    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * Reversal TLVs: TVR (95) with 5 bytes at offset 0, then 9F1E and 9F10 when present, trimmed
     * to the used length.
     */
    public byte[] buildReversalField55() {
        Logger.info(getClass(), "setReverseF55 ....");

        byte[] revers55 = new byte[256];
        byte[] tempData = null;

        int iRevers55Len = TlvUtil.appendTlv((short) 0x95, emvCore.EmvGetTlvData(0x95), 0, revers55, 0, 5);

        tempData = emvCore.EmvGetTlvData((short) 0x9F1E);
        if (tempData != null) {
            revers55 = reserveTlvSpace(revers55, iRevers55Len, tempData.length);
            iRevers55Len = TlvUtil.appendTlv((short) 0x9F1E, tempData, 0, revers55, iRevers55Len, tempData.length);
        }

        tempData = emvCore.EmvGetTlvData((short) 0x9F10);
        if (tempData != null) {
            revers55 = reserveTlvSpace(revers55, iRevers55Len, tempData.length);
            iRevers55Len = TlvUtil.appendTlv((short) 0x9F10, tempData, 0, revers55, iRevers55Len, tempData.length);
        }

        byte[] result = new byte[iRevers55Len];
        System.arraycopy(revers55, 0, result, 0, iRevers55Len);
        HexLogger.appendHex(result, iRevers55Len, new StringBuilder("revers55 = "), getClass());
        return result;

    }

    /**
     * Grows the buffer so that at least 256 bytes remain after a value of valueLen. With a
     * 256-byte buffer, used 200 and valueLen 32, needed is 488 and a 488-byte copy is returned.
     * With used 0 and valueLen 0, needed is 256 and the same buffer is returned. Fixed-length
     * appends rely on this slack without calling it.
     */
    private static byte[] reserveTlvSpace(byte[] buffer, int used, int valueLen) {
        int needed = used + valueLen + 256;
        if (needed <= buffer.length) {
            return buffer;
        }
        return Arrays.copyOf(buffer, needed);
    }

    /**
     * Maps bits 5–4 of the byte to a CID value: 3 gives 0x20, 2 gives 0x80, 1 gives 0x40 and 0
     * gives 0x00. For 0xA5, 0xA5 & 0x30 is 0x20, the shift gives 2, and 0x80 is returned. The
     * shifted value is always 0–3, so default is not reached.
     */
    public byte getCryptogramType(byte ciphtype) {

        switch ((ciphtype & 0x30) >> 4) {
            case 0x03:
                return 0x20;
            case 0x02:
                return (byte) 0x80;
            case 0x01:
                return 0x40;
            case 0x00:
                return 0x00;
            default:
                return 0x00;
        }
    }

}
