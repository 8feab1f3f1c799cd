/*
 * Runs one IC card payment or inquiry through the EMV kernel as a chain of steps, each one a
 * message on a Handler bound to the main looper. A step calls the kernel and records its return
 * code, then either posts the next step's id or hands control to the UI through EventDispatcher
 * and stops until a message reaches the handler again. The kernel handle and the PosConfig
 * reference are static and are set by getInstance, which must run before the flow starts because
 * the steps read posConfig.deviceHelper. Instance fields carry state between steps: the chosen
 * application, the CVM cursor, PIN tries, the online result and the built field 55. buildField55
 * and buildReverseField55 pack kernel TLV values for the online request and the reversal, and the
 * msgEnd step gathers kernel tags into the final result event.
 */
package app.pboc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormerix.services.ServiceManager;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.security.PedRsaPinKey;

import barcode.LogHelper;
import logging.Logger;
import app.payment.ApduResponse2;
import app.payment.AuthResult;
import app.payment.BalanceInfo;
import app.payment.CapabilityConfig;
import app.payment.CardData;
import app.payment.LogUtil;
import app.payment.IcCardData;
import app.payment.ProcessResult;
import app.payment.RecordData;
import app.pos.device.AsciiHexCodec;
import app.pos.device.BitDumpUtil;
import app.pos.device.CardNumberUtil;
import app.pos.device.DumpUtil;
import app.util.HexUtil;
import app.pos.device.PosConfig;
import app.pos.device.StringUtil;
import app.pos.device.TlvUtil;
import app.trace.TaggedLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PbocFlow {

    /**
     * Card type that startTransaction passes to the kernel when supportCardType is set. Values 2,
     * 3 and 4 pass through unchanged, and any other value, 0 included, is sent as 1.
     */
    public static int cardType;
    /**
     * Kernel handle shared by every instance. getInstance fills it with the default manager and
     * calls EmvEnvInit once, and setEmvCore can replace it. The handler steps use it without a
     * null check, so it must be set before the first message is posted.
     */
    public static PosEmvCoreManager emvCore = null;
    protected static String termName;
    protected static String holderName;
    protected static int lastResult;
    /**
     * Lazily created singleton. The handler belongs to this object, so messages only reach the
     * same field state when they go through the instance that getInstance returns.
     */
    private static PbocFlow instance = null;
    /**
     * Set only by getInstance. Almost every step and builder reads posConfig.deviceHelper through
     * it, so it stays null for a PbocFlow built with the constructor before getInstance has run.
     */
    private static PosConfig posConfig = null;
    /**
     * Index into the kernel's ready application list, used by the msgSelectApp step both to select
     * and to read the AID it reports. setSelectedAppIndex turns negatives into 0, but nothing
     * limits it from above, so it must stay below the list length.
     */
    private int selectedAppIndex;
    /**
     * Offline PIN tries left, taken from EmvCheckPinCnt in the CVM step. The prompt is given
     * pinRetryLeft - 1, so a count of 3 shows 2.
     */
    protected int pinRetryLeft;
    /**
     * Cursor into cvmList. It is reset to 0 after card authentication and post-incremented each
     * time msgHolderVerifyInit reads an entry, so every rerun of that step moves on to the next
     * method.
     */
    protected int holderCvmIndex = 0;
    /**
     * Holds one byte per cardholder verification method, filled by EmvGetCvmList. A 0x00 byte ends
     * processing, so the list needs a zero before index 32 or the cursor runs past the array into
     * the outer catch.
     */
    protected byte[] cvmList = new byte[32];
    /**
     * Reset to 0 at the start of every CVM step. It is read through getStatus and written from
     * outside through setHolderVerifyStateOf.
     */
    protected int holderVerifyState = 0;
    /**
     * Terminal info fetched from the kernel on the first startTransaction and reused afterwards.
     * msgSetTerminal edits this same object and pushes it to the kernel only when emvParamSetBySdk
     * is set.
     */
    private PosTermInfo termInfo = null;
    /**
     * Holds 0 for the normal flow and 1 when the transaction type is 281. It chooses
     * EmvSelectAppForLog over EmvSelectApp and is passed to EmvCreateAppList.
     */
    private int readLogFlag = 0;
    /**
     * Result of the last successful buildField55. data holds the TLV bytes and status holds their
     * count, and msgTransProc uses status as the hex length.
     */
    private ApduResponse2 f55Response = null;
    /**
     * Host reply set through setIntent. Both post-online steps wrap it in AuthResult to read the
     * response code, the ARPC and the script, so it must be set before msgBeforeGac2 or
     * msgEcOnlineDone is posted.
     */
    private Intent intent = null;
    /**
     * True only after EmvCreateAppList returned exactly 0. With a single application it lets
     * loadAppList select without asking. A failed selection clears it, so the next list step shows
     * names instead of repeating the same automatic choice.
     */
    private boolean appListReady = false;


    /**
     * Holds 0 when the host reply counts as approved and 3 otherwise. It is passed to
     * EmvGetP1OfGac2 or EmvOnlineTrans, and a value of 3 turns the final error code into -99.
     */
    public int onlineResult = 0;
    //消息队列
    protected int msgBegin = 0x01;   //PBOC流程开始
    /**
     * The step ids must all differ. handleMessage tests them in one if-else chain, so a duplicated
     * value would always run the first branch that matches it.
     */
    protected int msgAppList = 0x66;  //列出应用列表
    protected int msgSelectApp = 0x02; //选择应用
    protected int msgCheckAmount = 0x64; //检查是否需要输入金额
    protected int msgSetTerminal = 0x03;
    protected int msgReadRecord = 0x33;

    protected int msgCardAuth = 0x05; //执行应用认证
    protected int msgHolderVerifyInit = 0x06;

    /**
     * 持卡人校验
     */
    protected int msgHolderVerify = 0x0B;

    protected int msgTransProc = 0x0C; //交易处理
    /**
     * 0x2328 is also the value that msgTransProc stores in ecResultCode when EmvTransProc returns
     * 6.
     */
    protected int msgEcOnlineDone = 0x2328;
    /**
     * Posted by startTransaction when EmvCreateAppList fails with -1, -2, -4 or -6. Its step
     * reports code -70001 directly instead of going through msgEnd.
     */
    protected int msgNoPboc = 0x270E;
    protected int msgBalance = 0x07D0;
    protected int msgLogList = 0x0BB8;
    protected int msgEnd = 0x270F;

    /**
     * Set to 0x2328 when EmvTransProc returns 6. That branch posts no further message, so this
     * field is the only trace the step leaves.
     */
    public int ecResultCode = 0;
    /**
     * Reset to 0 for transaction type 281 in startTransaction. Otherwise it is only logged and
     * returned by getLogIndexOf.
     */
    private int iLogIndex = 0;
    /**
     * msgBeforeGpo, msgBeforeReadRecord, msgAfterReadRecord, msgBeforeGac1 and msgBeforeGac2 act
     * as gates. When isPinPadOffline() is false, each posts its follow-on step at once. Otherwise
     * it raises a UI event and the flow waits for a message from outside.
     */
    protected int msgBeforeGpo = 0x15;
    protected int msgBeforeReadRecord = 0x16;
    protected int msgBeforeGac1 = 0x17;
    protected int msgBeforeGac2 = 0x18;
    protected int msgAfterReadRecord = 0x19;
    protected int msgTrackData = 0x1A;

    /**
     * Names offered for manual selection, at most 32. loadAppList nulls every slot before filling,
     * and both readers stop at the first null, so only a contiguous prefix of slots counts.
     */
    protected String[] appNames = new String[32];

    private byte[] recordBuf = new byte[512];
    private byte[] f55Buf = new byte[512];
    private byte[] dataBuf = new byte[512];
    private byte[] appNameBuf = new byte[100];

    /**
     * Every step runs on the main looper, so steps never overlap. A posted id is handled only
     * after the current handleMessage returns. The PosConfig context must exist before this object
     * is built, because the initializer asks it for the looper.
     */
    private Handler handler = new Handler(PosConfig.getInstance().context.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogHelper.logAppended(new StringBuilder("msg.what = "), msg.what, getClass());
            try {
                // This file never posts msgBegin itself. startTransaction already posts the next
                // step, but writeIfdTlv still runs before that step, because the posted message
                // waits until this call returns.
                if (msg.what == msgBegin) {
                    Logger.info(getClass(), "Begin Icc");
                    Logger.info(getClass(), " >>22mApp.mCurrTran.setAmt: " + posConfig.deviceHelper.getAmount());

                    startTransaction();

                    writeIfdTlv();

                } else if (msg.what == msgAppList) {
                    // Reached from startTransaction, after a failed selection, and after an
                    // EmvGetProcOpt result of -5 while applications remain.
                    loadAppList();
                } else if (msg.what == msgSelectApp) {
                    Logger.info(getClass(), "选择的应用为 = " + selectedAppIndex);
                    Logger.info(getClass(), "Select the application is = " + selectedAppIndex);
                    int iRet = 0;
                    //选择应用
                    try {
                        // readLogFlag 1 marks the type-281 log read, which selects in log mode
                        // through EmvSelectAppForLog.
                        if (readLogFlag == 0) {
                            iRet = emvCore.EmvSelectApp(selectedAppIndex, 0);
                        } else {
                            iRet = emvCore.EmvSelectAppForLog(selectedAppIndex, 1, 0);
                        }
                    } catch (Exception e) {
                        // A kernel exception during selection ends the flow here with code -5 and
                        // this message, instead of reaching the outer catch and its code 170.
                        posConfig.deviceHelper.setErrorMessage("IC card interaction exception");
                        posConfig.deviceHelper.setErrorCode(-5);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    }

                    // Recording the code has its own try, so a failing service lookup only prints
                    // a trace and never stops the card flow. The same pattern follows each kernel
                    // call below.
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any nonzero selection result goes back to the list step with appListReady
                    // cleared. loadAppList then shows the names even when only one application is
                    // left.
                    if (iRet != 0) {
                        appListReady = false;
                        handler.sendEmptyMessage(msgAppList);
                    } else {
                        //获取EMV内核支持的应用AID列表
                        PosEmvAppList[] list = emvCore.EmvGetReadyAppList();
                        //设置应用的AID
                        EventDispatcher.getInstance().dispatchText(14,
                                HexUtil.toHexString(list[selectedAppIndex].AID, 0, list[selectedAppIndex].AidLen));

                        // Before this post, the AID sent as event 14 is read from the ready list
                        // at selectedAppIndex, the same index that was just selected.
                        handler.sendEmptyMessage(msgCheckAmount);
                    }

                } else if (msg.what == msgCheckAmount) {
                    Logger.info(getClass(), "mApp.mCurrTran.isbNeedAmt(): " + posConfig.deviceHelper.getNeedAmount());
                    // Type 281 reads the card log and type 280 reads the electronic cash balance.
                    // Both skip the payment steps entirely.
                    if (posConfig.deviceHelper.getTransType() == 281) {
                        handler.sendEmptyMessage(msgLogList);
                    } else if (posConfig.deviceHelper.getTransType() == 280) {
                        handler.sendEmptyMessage(msgBalance);
                    } else if ((posConfig.deviceHelper.getAmount() != null && Long.parseLong(posConfig.deviceHelper.getAmount()) > 0) ||
                            posConfig.deviceHelper.getTransType() == 283 ||
                            posConfig.deviceHelper.getTransType() == 293 ||
                            posConfig.deviceHelper.getTransType() == 296 ||
                            posConfig.deviceHelper.isSpecialCard()) {
                        // Goes on when the amount parses above 0, for types 283, 293 and 296, or
                        // for a special card. For example, amount "100" continues, while "0" with
                        // type 258 on an ordinary card asks the UI for an amount. Non-numeric
                        // amount text makes parseLong throw into the outer catch (code 170).
                        handler.sendEmptyMessage(msgBeforeGpo);
                    } else {
                        //通知UI层输入金额
                        EventDispatcher.getInstance().dispatch(9);
                    }

                } else if (msg.what == msgBeforeGpo) {
                    Logger.info(getClass(), "BEFOREGPO");
                    Logger.info(getClass(), "callBackLevel:" + CapabilityConfig.getInstance().isPinPadOffline());
                    // When isPinPadOffline() is true, event 16 is raised and nothing is posted, so
                    // msgSetTerminal runs only if a message reaches the handler later.
                    if (!CapabilityConfig.getInstance().isPinPadOffline()) {
                        handler.sendEmptyMessage(msgSetTerminal);
                    } else {
                        EventDispatcher.getInstance().dispatch(16);
                    }
                } else if (msg.what == msgSetTerminal) {

                    //tag 4F 为应用的AID，用来判断该卡是否是电子现金卡
                    byte[] value = null;
                    // cardBrand is filled only in the else branch below. When isEcSupported() is
                    // true it stays empty, so neither the brand codes nor the rejection of the
                    // electronic-cash-only AID apply.
                    String cardBrand = "";
                    // Starts from 0 each time, because termInfo is a cached object shared across
                    // transactions and would otherwise keep the previous card's setting.
                    termInfo.bTermEcSpt = (byte) 0x00;
                    if (posConfig.deviceHelper.isEcSupported()) {
                        Logger.info(getClass(), "设置支持电子现金为1");
                        Logger.info(getClass(), "Set the support for electronic cash as 1");
                        termInfo.bTermEcSpt = (byte) 0x01;
                    } else {
                        value = emvCore.EmvGetTlvData(0x4F);
                        if (value != null) {
                            cardBrand = HexUtil.toHexString(value, 0, value.length);
                            // A prefix match turns on EC support, while the rejection below needs
                            // the whole AID to equal that text. A longer AID with the same prefix
                            // therefore gets EC support but is not refused.
                            if (cardBrand.startsWith("A000000333010106")) {
                                Logger.info(getClass(), "Only Ec Business");
                                //该卡为电子现金卡
                                termInfo.bTermEcSpt = (byte) 0x01;
                            }
                        }
                    }


                    // termInfo reaches the kernel only when emvParamSetBySdk is set. Otherwise the
                    // EC flag chosen above stays in the local object.
                    if (CapabilityConfig.getInstance().emvParamSetBySdk) {
                        emvCore.EmvSetTermInfo(termInfo);

                    }
                    Logger.info(getClass(), "终端参数:" + emvCore.EmvGetTermInfo().toString());
                    Logger.info(getClass(), "The terminal parameters:" + emvCore.EmvGetTermInfo().toString());
                    // Refuses the electronic-cash-only AID with code -5 unless the type is 258,
                    // 279 or 278, or deviceHelper allows the card.
                    if ("A000000333010106".equals(cardBrand) &&
                            posConfig.deviceHelper.getTransType() != 258 &&
                            posConfig.deviceHelper.getTransType() != 279 &&
                            posConfig.deviceHelper.getTransType() != 278 &&
                            !posConfig.deviceHelper.isCardAllowed()) {
                        posConfig.deviceHelper.setErrorMessage("The application is not supported");
                        posConfig.deviceHelper.setErrorCode(-5);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    }


                    // The five prefixes do not overlap, so at most one brand code is set. For
                    // other AIDs no brand is written, and deviceHelper keeps whatever brand it
                    // already had.
                    if (cardBrand.startsWith("A000000003")) {
                        posConfig.deviceHelper.setCardBrand("VIS");
                    }
                    if (cardBrand.startsWith("A000000004")) {
                        posConfig.deviceHelper.setCardBrand("MCC");
                    }
                    if (cardBrand.startsWith("A000000005")) {
                        posConfig.deviceHelper.setCardBrand("MAE");
                    }
                    if (cardBrand.startsWith("A000000065")) {
                        posConfig.deviceHelper.setCardBrand("JCB");
                    }
                    if (cardBrand.startsWith("A000000333")) {
                        posConfig.deviceHelper.setCardBrand("CUP");
                    }


                    // The amount and the other amount go through TlvUtil.toAmountBcd before
                    // EmvInputAmt. startTransaction uses the same conversion for EmvPreProc.
                    Logger.info(getClass(), "设置到EMV内核的金额为:" + TlvUtil.toAmountBcd(posConfig.deviceHelper.getAmount()));
                    Logger.info(getClass(), "设置到EMV内核的其他金额为:" + TlvUtil.toAmountBcd(posConfig.deviceHelper.getOtherAmount()));
                    Logger.info(getClass(), "Set the amount to EMV kernel:" + TlvUtil.toAmountBcd(posConfig.deviceHelper.getAmount()));

                    //设置金额
                    emvCore.EmvInputAmt(TlvUtil.toAmountBcd(posConfig.deviceHelper.getAmount()), TlvUtil.toAmountBcd(posConfig.deviceHelper.getOtherAmount()));


                    posConfig.deviceHelper.clearAmountText(null);
                    posConfig.deviceHelper.clearExtraInfo(null);

                    Logger.info(getClass(), "终端参数3:" + emvCore.EmvGetTermInfo().toString());
                    Logger.info(getClass(), "The terminal parameters3:" + emvCore.EmvGetTermInfo().toString());

                    // EmvGetProcOpt picks the card's processing options for the selected
                    // application; its result decides whether the flow falls back to the list.
                    int iRet = emvCore.EmvGetProcOpt();
                    Logger.info(getClass(), "EmvGetProcOpt() >>>>   ret : " + iRet);

                    //仅-5需要处理，其他返回值继续流程
                    if (iRet != 0) {
                        // With -5 and a non-empty ready list, the flow returns to the list step so
                        // another application can be picked. With no list left, it ends with
                        // "Application locked", which getErrorText gives for -5.
                        if (iRet == -5) {
                            PosEmvAppList[] lists = emvCore.EmvGetReadyAppList();
                            if (lists != null && lists.length != 0) {
                                handler.sendEmptyMessage(msgAppList);
                                return;
                            } else {
                                posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                                posConfig.deviceHelper.setErrorCode(iRet);
                                handler.sendEmptyMessage(msgEnd);
                                return;
                            }
                        }
                    }
                    Logger.info(getClass(), "终端参数4:" + emvCore.EmvGetTermInfo().toString());
                    Logger.info(getClass(), "The terminal parameters4:" + emvCore.EmvGetTermInfo().toString());

                    handler.sendEmptyMessage(msgBeforeReadRecord);

                } else if (msg.what == msgBeforeReadRecord) {

                    Logger.info(getClass(), "BEFOREREADRECORD");
                    Logger.info(getClass(), "isIfSupportContactBeforCallBack:" + CapabilityConfig.getInstance().isPinPadOffline());
                    // Gate for reading records. When isPinPadOffline() is true, event 17 is raised
                    // and the flow waits.
                    if (!CapabilityConfig.getInstance().isPinPadOffline()) {
                        handler.sendEmptyMessage(msgReadRecord);
                    } else {
                        EventDispatcher.getInstance().dispatch(17);
                    }
                } else if (msg.what == msgReadRecord) {
                    Logger.info(getClass(), "goto PbocIccReadAppData ");
                    //通过内核流程读取记录
                    int iRet = emvCore.EmvReadRecordData();
                    Logger.info(getClass(), " mPosEmv.EmvReadRecordData()  >>>> ret : " + iRet);

                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only negative results end the flow. Both 0 and positive values move on to
                    // the after-read gate.
                    if (iRet < 0) {
                        Logger.error(getClass(), "readRecordAppData error:" + iRet);

                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    } else {
                        handler.sendEmptyMessage(msgAfterReadRecord);

                    }


                } else if (msg.what == msgAfterReadRecord) {
                    Logger.info(getClass(), "AFTER_READ_RECORD");
                    Logger.info(getClass(), "callBackLevel:" + CapabilityConfig.getInstance().isPinPadOffline());

                    // Gate after reading records. When isPinPadOffline() is true, event 22 is
                    // raised and the track data step waits.
                    if (!CapabilityConfig.getInstance().isPinPadOffline()) {
                        handler.sendEmptyMessage(msgTrackData);
                    } else {
                        EventDispatcher.getInstance().dispatch(22);
                    }
                } else if (msg.what == msgTrackData) {
                    //以IC卡方式进行交易
                    CardData cardData = new CardData(new Intent());


                    // Tag 5A is read without a null check. Its hex goes through trimTrack2 and is
                    // stored as track2Hex and as the PAN, with a masked copy kept for display.
                    byte[] value = emvCore.EmvGetTlvData(0x5A);
                    String s = TlvUtil.trimTrack2(HexUtil.toHexString(value, 0, value.length));
                    posConfig.deviceHelper.setTrack2Hex(s);
                    cardData.setPan(s);
                    cardData.setMaskedPan(CardNumberUtil.maskCardNo(s, true));

                    // Tag 9F74 switches the function type between 258 and 279. With the tag, 258
                    // becomes 279; without it, 279 becomes 258. Other types are left alone.
                    value = emvCore.EmvGetTlvData(0x9F74);
                    if (value != null) {
                        Logger.info(getClass(), "有电子现金发卡行授权码");
                        Logger.info(getClass(), "Electronic cash issuing bank authorization code");
                        posConfig.deviceHelper.setEcIssuerAuth(true);
                        if (posConfig.deviceHelper.getTransType() == 258) {
                            posConfig.deviceHelper.setFunType(279);
                        }
                    } else {
                        Logger.info(getClass(), "没有电子现金发卡行授权码");
                        Logger.info(getClass(), "No electronic cash issuing bank authorization code");
                        posConfig.deviceHelper.setEcIssuerAuth(false);
                        if (posConfig.deviceHelper.getTransType() == 279) {
                            posConfig.deviceHelper.setFunType(258);
                        }
                    }


                    // With an exception file configured, EmvCheckException runs against the card,
                    // and any nonzero result ends the flow with that code.
                    if (posConfig.deviceHelper.hasEcExceptionFile()) {
                        Logger.info(getClass(), "电子现金检查异常文件");
                        Logger.info(getClass(), "Electronic cash check exception file");
                        PosTermInfo pTermInfo = emvCore.EmvGetTermInfo();
                        pTermInfo.bExceptionFile = 0x01;
                        Logger.info(getClass(), "Set to termInfo3 of the EMV kernel:" + pTermInfo.toString());
                        int iRet = emvCore.EmvCheckException();
                        Logger.info(getClass(), "电子现金检查异常文件ret = " + iRet);
                        Logger.info(getClass(), "Electronic cash check exception file ret = " + iRet);
                        try {
                            ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (iRet != 0) {
                            Logger.error(getClass(), "readRecordAppData error:" + iRet);

                            posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                            posConfig.deviceHelper.setErrorCode(iRet);
                            handler.sendEmptyMessage(msgEnd);
                            return;
                        }
                    }

                    // The expiry comes from the first two bytes of 5F24 with their order swapped.
                    // For example, bytes 25 12 31 give val 12 25 and the text "1225". Fewer than
                    // two bytes stores null.
                    value = emvCore.EmvGetTlvData(0x5F24);
                    Logger.info(getClass(), " " + HexUtil.toHexString(value, 0, value.length));

                    if (value.length >= 2) {
                        byte[] val = new byte[2];
                        val[0] = value[1];
                        val[1] = value[0];
                        cardData.setExpiryDate(HexUtil.toHexString(val, 0, 2));
                    } else {
                        cardData.setExpiryDate(null);
                    }

                    // The card sequence number goes to both deviceHelper and CardData. When the
                    // tag is missing, null goes to both, so an earlier card's value does not
                    // linger.
                    value = emvCore.EmvGetTlvData(0x5F34);
                    if (value != null) {
                        Logger.info(getClass(), "  " + HexUtil.toHexString(value, 0, value.length));
                        posConfig.deviceHelper.setCardSeqNum(HexUtil.toHexString(value, 0, value.length));
                        cardData.setCardSequenceNumber(HexUtil.toHexString(value, 0, value.length));
                    } else {
                        posConfig.deviceHelper.setCardSeqNum(null);
                        cardData.setCardSequenceNumber(null);
                    }


                    value = emvCore.EmvGetTlvData(0x57);
                    if (value != null) {
                        String temp = HexUtil.toHexString(value, 0, value.length);
                        //去掉二磁道数据末尾的F
                        int i = temp.length();
                        // Drops trailing 'F' padding. For example, "6212345D2512101F" becomes
                        // "6212345D2512101". An all-'F' value becomes empty, and an 'F' inside the
                        // data stays.
                        while (i > 0) {
                            if (temp.charAt(i - 1) != 'F') {
                                break;
                            }
                            i -= 1;
                        }
                        temp = temp.substring(0, i);
                        Logger.info(getClass(), "获取到二磁道数据，磁道数据长度为:" + temp.length());
                        Logger.info(getClass(), "The magnetic track2 data is obtained, Magnetic track data length is:" + temp.length());
                        // The same trimmed text is stored both as track 2 and as the extended
                        // track 2.
                        cardData.setTrack2(temp);
                        cardData.setTrack2Ex(temp);
                    }
                    // Card data goes to the UI as event 5 and no next step is posted. This file
                    // never posts msgCardAuth, so the flow resumes only when that message arrives
                    // from outside.
                    EventDispatcher.getInstance().dispatchIntent(5, cardData.getIntent());

                } else if (msg.what == msgCardAuth) {
                    //执行应用认证
                    Logger.info(getClass(), "goto PbocIccCardAuth ");

                    int iRet = emvCore.EmvCardAuth();
                    Logger.info(getClass(), " mPosEmv.EmvCardAuth()  >>>> ret : " + iRet);
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any nonzero EmvCardAuth result ends the flow, while EmvProcRestric below
                    // ends it only when negative. A -11 result just adds a rejection log line
                    // before the common ending.
                    if (iRet != 0) {
                        if (iRet == -11) {
                            Logger.error(getClass(), "交易拒绝:" + getErrorText(iRet));
                            Logger.error(getClass(), "Transaction rejection:" + getErrorText(iRet));
                        }
                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    }

                    //处理限制
                    iRet = emvCore.EmvProcRestric();
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (iRet < 0) {
                        if (iRet == -11) {
                            Logger.error(getClass(), "交易拒绝:" + getErrorText(iRet));
                            Logger.error(getClass(), "Transaction rejection:" + getErrorText(iRet));
                        }
                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    }
                    // The cursor resets before the list is refilled, so this card's methods are
                    // always tried from the first entry.
                    holderCvmIndex = 0;
                    emvCore.EmvGetCvmList(cvmList);
                    //转到进行持卡人验证的流程
                    handler.sendEmptyMessage(msgHolderVerifyInit);
                } else if (msg.what == msgHolderVerifyInit) {
                    Logger.info(getClass(), "bigin to PbocHolderVerifyInitial");
                    Logger.info(getClass(), "NowType:" + holderCvmIndex);
                    Logger.info(getClass(), "pCvmType[NowType]:" + cvmList[holderCvmIndex]);
                    // The state is cleared for every entry, so getStatus reports on the method
                    // currently being handled.
                    holderVerifyState = 0;


                    // Debug-only reads of TVR and TSI. They change nothing in the flow.
                    if (Logger.debugEnabled) {
                        byte[] value;
                        value = emvCore.EmvGetTlvData(0x95);
                        if (value != null) {
                            Logger.info(getClass(), "CVM时tvr值为" + HexUtil.toHexString(value, 0, value.length));
                            Logger.info(getClass(), "按位解析为 " + BitDumpUtil.toBitString(value));
                        }

                        value = emvCore.EmvGetTlvData(0x9B);
                        if (value != null) {
                            Logger.info(getClass(), "CVM时tsi值为" + HexUtil.toHexString(value, 0, value.length));
                            Logger.info(getClass(), "按位解析为 " + BitDumpUtil.toBitString(value));
                        }
                    }


                    Logger.verbose("cvmlist:" + HexUtil.toHexString(cvmList, 0, cvmList.length));
                    // Post-increment: this run handles entry holderCvmIndex and leaves the cursor
                    // on the next one. Coming back through -99 or an unknown code therefore tries
                    // the following method.
                    byte data = cvmList[holderCvmIndex++];
                    if (data != 0x00) {
                        // Types 287 and 290, and type 289 when app select mode is 1, report the
                        // plaintext PIN as done with result 0 and skip the prompt. The online PIN
                        // branch below treats the same three cases the same way.
                        if (data == 0x01) {
                            if (posConfig.deviceHelper.getTransType() == 287) {
                                emvCore.EmvSetPlainVerifyResult(0);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            } else if (posConfig.deviceHelper.getTransType() == 290) {
                                emvCore.EmvSetPlainVerifyResult(0);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            } else if (posConfig.deviceHelper.getTransType() == 289 && posConfig.deviceHelper.getAppSelectMode() == 1) {
                                emvCore.EmvSetPlainVerifyResult(0);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            }
                            //需要脱机明文PIN
                            Logger.info(getClass(), "need plainverify!");

                            emvCore.EmvSetPlainVerifyResult(-4);
                            pinRetryLeft = emvCore.EmvCheckPinCnt();
                            // A negative count is treated as 2. With exactly one try left
                            // (pinRetryLeft - 1 == 0), no PIN is asked and result -22 is reported.
                            // For example, a count of 3 prompts showing 2, and a count of -1
                            // becomes 2 and prompts showing 1.
                            if (pinRetryLeft < 0) {
                                pinRetryLeft = 2;
                            }
                            if (pinRetryLeft - 1 == 0) {
                                emvCore.EmvSetPlainVerifyResult(-22);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            }

                            // Records the PIN verify type as 0 for this plaintext case. The online
                            // branch sets 2 and the enciphered branch sets 1.
                            PosConfig.getInstance().setPinVerifyType(0);

                            // The beep sounds only when isDefaultOverseaCards() is true. The same
                            // guard precedes every prompt in this step.
                            if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {
                                PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
                            }

                            // Event 6 carries false and pinRetryLeft - 1. The step ends here and
                            // waits for the PIN outcome to come back from outside.
                            EventDispatcher.getInstance().dispatchEx(6, Boolean.FALSE, pinRetryLeft - 1);
                        } else if (data == 0x02) {
                            if (posConfig.deviceHelper.getTransType() == 287) {
                                emvCore.EmvSetOnlinePinResult(0);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            } else if (posConfig.deviceHelper.getTransType() == 290) {
                                emvCore.EmvSetOnlinePinResult(0);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            } else if (posConfig.deviceHelper.getTransType() == 289 && posConfig.deviceHelper.getAppSelectMode() == 1) {
                                emvCore.EmvSetOnlinePinResult(0);
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            }
                            //需要联机PIN
                            Logger.info(getClass(), "need online pin verify!");
                            // Online PIN reads no retry count from the card. Event 6 below always
                            // carries true and 3.
                            PosConfig.getInstance().setPinVerifyType(2);


                            if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {
                                PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
                            }


                            EventDispatcher.getInstance().dispatchEx(6, Boolean.TRUE, 3);
                        } else if (data == 0x04) {
                            Logger.info(getClass(), "需要脱机密文PIN!");
                            Logger.info(getClass(), "Need to offline cipher PIN!");
                            // Without enciphered PIN support, no result is set for this method and
                            // EmvDoHolderVerify runs directly.
                            if (!CapabilityConfig.getInstance().supportEncPinVerify) {
                                Logger.error(getClass(), "system not support!");
                                handler.sendEmptyMessage(msgHolderVerify);
                                return;
                            } else {
                                Logger.info(getClass(), "system support enc pin!");
                                //发送脱机加密PIN验证命令
                                emvCore.EmvSetEncryPinResult(-4);
                                // The result is set to -4 before the count is read, as in the
                                // plaintext branch.
                                pinRetryLeft = emvCore.EmvCheckPinCnt();
                                // Unlike the plaintext branch, a negative count is not replaced by
                                // 2. Result -9 is set and verification runs without a prompt. A
                                // count of 1 still gives -22.
                                if (pinRetryLeft < 0) {
                                    emvCore.EmvSetEncryPinResult(-9);
                                    handler.sendEmptyMessage(msgHolderVerify);
                                    return;
                                }
                                if (pinRetryLeft - 1 == 0) {
                                    emvCore.EmvSetEncryPinResult(-22);
                                    handler.sendEmptyMessage(msgHolderVerify);
                                    return;
                                }
                                // A fresh RSA PIN key object replaces any earlier one in PosConfig
                                // and is filled by the kernel. If that fails, result -9 is set and
                                // verification runs without a prompt. loadPinKey performs the same
                                // fetch.
                                PosConfig.getInstance().pinKey = new PedRsaPinKey();
                                if (emvCore.EmvGetIccRsaPinKey(PosConfig.getInstance().pinKey) != 0) {
                                    emvCore.EmvSetEncryPinResult(-9);
                                    handler.sendEmptyMessage(msgHolderVerify);
                                    return;
                                }

                                PosConfig.getInstance().setPinVerifyType(1);


                                if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {
                                    PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
                                }

                                EventDispatcher.getInstance().dispatchEx(6, Boolean.FALSE, pinRetryLeft - 1);
                            }
                        } else {
                            switch (data) {

                                case 0x1E:
                                    //签名校验
                                    Logger.info(getClass(), "need sinature verify!");


                                    if (CapabilityConfig.getInstance().isDefaultOverseaCards()) {
                                        PosAccessoryManager.getDefault().setBeep(true, CapabilityConfig.defaultTimeout, CapabilityConfig.maxRetry);
                                    }

                                    // Signature is requested through event 12, and the step waits
                                    // without touching the kernel.
                                    EventDispatcher.getInstance().dispatch(12);
                                    break;

                                // Code 0x1F goes straight to verification without setting any
                                // result.
                                case 0x1F:
                                    handler.sendEmptyMessage(msgHolderVerify);
                                    break;

                                case 0x20: {
                                    //持卡人证件校验
                                    byte[] value = emvCore.EmvGetTlvData(0x9F62);
                                    if (value == null) {
                                        // The certificate check needs both 9F62 and 9F61. If
                                        // either is missing, result -1 is set and verification
                                        // continues.
                                        emvCore.EmvSetCertVerifyResult(-1);
                                        handler.sendEmptyMessage(msgHolderVerify);
                                        return;
                                    }
                                    // The 9F62 bytes are turned into hex text and parsed as a
                                    // decimal number. Byte 02 gives "02", case 2, the passport
                                    // label. Hex with letters, such as 0A, makes parseInt throw
                                    // into the outer catch. Values above 5 keep only the bare
                                    // prompt.
                                    int iTempVal = Integer.parseInt(HexUtil.toHexString(value, 0, value.length));
                                    value = emvCore.EmvGetTlvData(0x9F61);
                                    if (value == null) {
                                        emvCore.EmvSetCertVerifyResult(-1);
                                        handler.sendEmptyMessage(msgHolderVerify);
                                        return;
                                    }

                                    // The certificate number text is decoded with the platform
                                    // default charset.
                                    String credText = new String(value, 0, value.length);
                                    String valText = "Please check the documents, ";
                                    switch (iTempVal) {
                                        case 0:
                                            valText = valText + "Identification card:";
                                            break;
                                        case 1:
                                            valText = valText + "Certificate of officers:";
                                            break;
                                        case 2:
                                            valText = valText + "Passport:";
                                            break;
                                        case 3:
                                            valText = valText + "The entry card:";
                                            break;
                                        case 4:
                                            valText = valText + "Temporary identity card:";
                                            break;
                                        case 5:
                                            valText = valText + "Other documents:";
                                            break;
                                        default:
                                            break;
                                    }

                                    // The prompt and the certificate number go out as event 4, and
                                    // the step waits.
                                    EventDispatcher.getInstance().dispatchEx(4, valText, credText);

                                }
                                break;

                                default:
                                    //无效CVM，继续下一个CVM
                                    handler.sendEmptyMessage(msgHolderVerifyInit);
                                    // Unknown codes move on through the msgHolderVerifyInit post
                                    // just above, so each one costs one extra handler round.
                                    break;
                            }
                        }
                    } else {
                        //NO CVM
                        handler.sendEmptyMessage(msgHolderVerify);
                    }


                } else if (msg.what == msgHolderVerify) {
                    Logger.info(getClass(), "begin to PbocHolderVerify");
                    // EmvDoHolderVerify returns -99 to ask for the next CVM entry and a negative
                    // code to end the flow. Any other value continues to msgBeforeGac1.
                    int iRet = emvCore.EmvDoHolderVerify();
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // -99 is tested before the negative check, so it loops back to the next entry
                    // instead of ending the flow.
                    if (iRet == -99) {
                        handler.sendEmptyMessage(msgHolderVerifyInit);
                        return;
                    }
                    if (iRet < 0) {
                        if (iRet == -11) {
                            Logger.error(getClass(), "交易拒绝:" + getErrorText(iRet));
                        }
                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    }
                    if (Logger.debugEnabled) {
                        byte[] value;
                        value = emvCore.EmvGetTlvData(0x95);
                        if (value != null) {
                            Logger.info(getClass(), "持卡人认证后tvr值为" + HexUtil.toHexString(value, 0, value.length));
                            Logger.info(getClass(), "按位解析为 " + BitDumpUtil.toBitString(value));
                        }

                        value = emvCore.EmvGetTlvData(0x9B);
                        if (value != null) {
                            Logger.info(getClass(), "持卡人认证后tsi值为" + HexUtil.toHexString(value, 0, value.length));
                            Logger.info(getClass(), "按位解析为 " + BitDumpUtil.toBitString(value));
                        }
                    }
                    Logger.info(getClass(), " PbocHolderVerify ok");
                    // Reached only after a non-negative verify result; the debug lines above read
                    // TVR and TSI for logging only.
                    handler.sendEmptyMessage(msgBeforeGac1);
                } else if (msg.what == msgBeforeGac1) {
                    Logger.info(getClass(), "BEFORE_GAC1");
                    Logger.info(getClass(), "isIfSupportContactBeforCallBack:" + CapabilityConfig.getInstance().isPinPadOffline());
                    // Gate before transaction processing. When isPinPadOffline() is true, event 18
                    // is raised and the flow waits.
                    if (!CapabilityConfig.getInstance().isPinPadOffline()) {
                        handler.sendEmptyMessage(msgTransProc);
                    } else {
                        EventDispatcher.getInstance().dispatch(18);
                    }
                } else if (msg.what == msgTransProc) {
                    // Risk management runs before EmvTransProc. Its return value is not used.
                    emvCore.EmvRiskManagement();

                    Logger.info(getClass(), "Emv Trans Proc");
                    int iRet = emvCore.EmvTransProc();
                    Logger.info(getClass(), "Emv Trans Proc:ret = " + iRet);

                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //脱机电子现金处理
                    if (iRet == 6) {
                        // Result 6 stores 0x2328 and returns without posting msgEnd or any other
                        // step.
                        ecResultCode = 0x2328;
                        return;
                    }

                    // Result 0 completes offline: a beep, response code "00" and msgEnd.
                    // getErrorText(0) gives "approval".
                    if (iRet == 0) {
                        Logger.info(getClass(), "交易结束:" + getErrorText(iRet));
                        Logger.info(getClass(), "End of trade:" + getErrorText(iRet));
                        ServiceManager.getInstence().getBeeper().beep(500, 1500, 1);
                        posConfig.deviceHelper.setResponseCode("00");
                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                    } else if (iRet == -31) {
                        //需要联机处理
                        IcCardData ret = new IcCardData(new Intent());
                        // Reached on result -31. buildField55 must run before f55Response is read
                        // below, because it replaces that field with this transaction's data.
                        Logger.info(getClass(), "Get ready for online!");

                        byte[] aid = emvCore.EmvGetTlvData(0x4F);
                        byte[] value = null;
                        buildField55();
                        value = emvCore.EmvGetTlvData(0x9F26);
                        if (value != null) {
                            ret.setTcData(HexUtil.toHexString(value, 0, value.length));
                        }
                        // Only the first byte of DF31 is kept as the aa result.
                        value = emvCore.EmvGetTlvData(0xDF31);
                        if (value != null) {
                            Logger.info(getClass(), "[0xDF31]: " + HexUtil.toHexString(value, 0, value.length));
                            ret.setAaResult(value[0]);
                        }
                        value = emvCore.EmvGetTlvData(0x5F34);
                        if (value != null) {
                            ret.setCardSeqNum(HexUtil.toHexString(value, 0, value.length));
                        }
                        ApduResponse2 field55 = f55Response;

                        // status holds the TLV length, so the hex covers exactly the built bytes;
                        // for example, 120 bytes give 240 characters.
                        ret.setIcDataAlias(HexUtil.toHexString(field55.data, 0, field55.status));
                        // The reversal TLV is built here from the same kernel state and sent with
                        // the online data.
                        value = buildReverseField55();
                        if (value != null) {
                            ret.setReversalData(HexUtil.toHexString(value, 0, value.length));
                        }
                        value = emvCore.EmvGetScriptResult();
                        if (value != null) {
                            String temp = HexUtil.toHexString(f55Response.data, 0, f55Response.status);
                            temp += HexUtil.toHexString(value, 0, value.length);
                            ret.setPan(temp);
                        }

                        // The electronic-cash-only check reads the first 8 bytes of tag 4F, which
                        // is why the length is tested first. Without deviceHelper's permission the
                        // online request is not sent.
                        if (aid != null && aid.length >= 8) {
                            if ("A000000333010106".equals(HexUtil.toHexString(aid, 0, 8))) {
                                if (!posConfig.deviceHelper.isCardAllowed()) {
                                    posConfig.deviceHelper.setErrorMessage("Transaction rejection");
                                    posConfig.deviceHelper.setErrorCode(-1);
                                    handler.sendEmptyMessage(msgEnd);
                                    return;
                                }
                            }
                        }

                        // With an exception file, the online request is marked as function type
                        // 258 without EC issuer authorization.
                        if (posConfig.deviceHelper.hasEcExceptionFile()) {
                            posConfig.deviceHelper.setFunType(258);
                            posConfig.deviceHelper.setEcIssuerAuth(false);
                        }

                        // Debug-only TVR and TSI logging before going online. It changes nothing
                        // in the flow.
                        if (Logger.debugEnabled) {
                            value = emvCore.EmvGetTlvData(0x95);
                            if (value != null) {
                                Logger.info(getClass(), "联机前tvr值为" + HexUtil.toHexString(value, 0, value.length));
                                Logger.info(getClass(), "按位解析为 " + BitDumpUtil.toBitString(value));
                            }

                            value = emvCore.EmvGetTlvData(0x9B);
                            if (value != null) {
                                Logger.info(getClass(), "联机前tsi值为" + HexUtil.toHexString(value, 0, value.length));
                                Logger.info(getClass(), "按位解析为 " + BitDumpUtil.toBitString(value));
                            }
                        }

                        // Online data goes out as event 7 and the step ends. The post-online steps
                        // later read the host reply from the intent set through setIntent.
                        EventDispatcher.getInstance().dispatchIntent(7, ret.getIntent());

                    } else if (iRet == -11) {
                        // -11 ends the flow as a rejection. Every other code takes the generic
                        // branch below with its own text.
                        Logger.error(getClass(), "交易拒绝:" + getErrorText(iRet));
                        Logger.error(getClass(), "Transaction rejection:" + getErrorText(iRet));
                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                        return;
                    } else {
                        Logger.error(getClass(), "交易异常:" + getErrorText(iRet));
                        Logger.error(getClass(), "Trade exception:" + getErrorText(iRet));
                        posConfig.deviceHelper.setErrorMessage(getErrorText(iRet));
                        posConfig.deviceHelper.setErrorCode(iRet);
                        handler.sendEmptyMessage(msgEnd);
                    }
                } else if (msg.what == msgBeforeGac2) {
                    Logger.info(getClass(), "BEFORE_GAC2");
                    Logger.info(getClass(), "isIfSupportContactBeforCallBack:" + CapabilityConfig.getInstance().isPinPadOffline());
                    // When not gated, all response handling happens in msgEcOnlineDone. Otherwise
                    // this step maps the response code itself, tells the kernel through
                    // EmvGetP1OfGac2 and raises event 19.
                    if (!CapabilityConfig.getInstance().isPinPadOffline()) {
                        handler.sendEmptyMessage(msgEcOnlineDone);
                    } else {
                        AuthResult result = new AuthResult(intent);
                        Logger.info(getClass(), "mApp.mCurrTran.getF39RetCode(): " + posConfig.deviceHelper.getF39RetCode());
                        String rspCode = result.getRespCode();
                        Logger.info(getClass(), "RspCode = " + rspCode);

                        // Same mapping as msgEcOnlineDone, except that there is no length check
                        // and no "87" case. A null code matches nothing and gives 3.
                        if ("01".equals(rspCode)) {
                            emvCore.EmvGetTlvData(0x5A);
                            onlineResult = 0;
                        } else if ("00".equals(rspCode) || "10".equals(rspCode) || "11".equals(rspCode)) {
                            onlineResult = 0;
                        } else if ("A2".equals(rspCode) || "A4".equals(rspCode) || "A5".equals(rspCode) || "A6".equals(rspCode)) {
                            onlineResult = 0;
                        } else if ("Y3".equals(rspCode)) {
                            onlineResult = 0;
                        } else {
                            onlineResult = 3;
                        }

                        emvCore.EmvGetP1OfGac2(onlineResult);
                        EventDispatcher.getInstance().dispatch(19);

                    }
                } else if (msg.what == msgEcOnlineDone) {
                    // The host reply is read from the intent given to setIntent; a null intent
                    // reaches AuthResult as is.
                    AuthResult result = new AuthResult(intent);
                    String rspCode = result.getRespCode();

                    Logger.info(getClass(), "RspCode = " + rspCode);
                    Logger.info(getClass(), "联机后处理---1");
                    Logger.info(getClass(), "Online post-processing---1");
                    // A code that is null or not two characters counts as declined and is dropped.
                    // The response code for the kernel can then only come from the ARPC below.
                    if (rspCode == null || rspCode.length() != 2) {
                        onlineResult = 3;
                        rspCode = null;
                    } else if ("01".equals(rspCode)) {
                        emvCore.EmvGetTlvData(0x5A);
                        onlineResult = 0;

                    } else if ("00".equals(rspCode) || "10".equals(rspCode) || "11".equals(rspCode)) {
                        // "10" and "11" are passed on as "00", and so are "A2", "A4", "A5" and
                        // "A6". "01" and "Y3" count as approved but keep their own text.
                        onlineResult = 0;
                        rspCode = "00";

                    } else if ("A2".equals(rspCode) || "A4".equals(rspCode) || "A5".equals(rspCode) || "A6".equals(rspCode)) {
                        onlineResult = 0;
                        rspCode = "00";

                    } else if ("Y3".equals(rspCode)) {
                        onlineResult = 0;
                    } else if ("87".equals(rspCode) && 295 == posConfig.deviceHelper.getTransType()) {
                        // "87" counts as approved only for type 295. For other types it falls to
                        // the declined branch.
                        onlineResult = 0;
                    } else {
                        onlineResult = 3;
                    }
                    Logger.info(getClass(), "联机后处理---2");

                    // Both the ARPC and the script arrive as hex text in the reply and are
                    // converted using their full text length. A missing one stays null with length
                    // 0.
                    byte[] authCode = null;
                    if (result.getAuthCode() != null) {
                        Logger.info(getClass(), "压缩ARPC " + result.getAuthCode());
                        Logger.info(getClass(), "Compression ARPC " + result.getAuthCode());
                        authCode = HexUtil.hexToBytes(result.getAuthCode(), result.getAuthCode().length());
                    }
                    byte[] script = null;
                    if (result.getIcData() != null) {
                        Logger.info(getClass(), "压缩脚本数据 " + result.getIcData());
                        Logger.info(getClass(), "Compressed script data  " + result.getIcData());
                        script = HexUtil.hexToBytes(result.getIcData(), result.getIcData().length());
                    }
                    Logger.info(getClass(), "联机后处理---3");
                    Logger.info(getClass(), "Online post-processing---3");

                    int authCodelen = 0;
                    if (authCode != null) {
                        Logger.info(getClass(), "ARPC:" + HexUtil.toHexString(authCode, 0, authCode.length));
                        authCodelen = authCode.length;
                    }
                    int scriptlen = 0;
                    if (script != null) {
                        Logger.info(getClass(), "Script:" + HexUtil.toHexDump(script, script.length));
                        scriptlen = script.length;

                        // When neither a 0x71 nor a 0x72 byte is found, only a warning is logged.
                        // The script is still handed to the kernel.
                        if (!HexUtil.containsByte(script, (byte) 0x71) && !HexUtil.containsByte(script, (byte) 0x72)) {
                            Logger.info(getClass(), "Script数据不包含脚本数据，请核实！");
                            Logger.info(getClass(), "Script data does not contain Script data, please check!");
                        }
                        Logger.info(getClass(), "Script包含脚本数据，onTransactionResult回调之后，请调用ServiceManager.getInstence().getPboc().getScriptResult()获取脚本执行结果！");
                        Logger.info(getClass(), "Script contains Script data，After the onTransactionResult callback，Please call ServiceManager.getInstence().getPboc().getScriptResult() gets the script execution result！");
                    }

                    byte[] respCode = null;

                    // The two-character text wins as the response code. Without it, a 10-byte ARPC
                    // supplies its bytes 8 and 9; for example, an ARPC ending 30 30 yields ASCII
                    // "00". Otherwise the kernel gets null.
                    if (rspCode != null) {
                        respCode = rspCode.getBytes();
                        Logger.info(getClass(), "rspCode = " + HexUtil.toHexDump(respCode, respCode.length));
                    } else if (authCode != null && authCode.length == 10) {
                        //ARPC的最后两个字节为应答码
                        respCode = new byte[2];
                        System.arraycopy(authCode, 8, respCode, 0, 2);
                        Logger.info(getClass(), "rspCode = " + HexUtil.toHexDump(respCode, 2));
                    } else {
                        Logger.info(getClass(), "rspCode = null");
                    }

                    Logger.info(getClass(), "联机后处理---4");
                    Logger.info(getClass(), "Online post-processing---4");

                    Logger.info(getClass(), "onlineResult = " + onlineResult);
                    if (authCode != null) {
                        Logger.info(getClass(), "authCode = " + HexUtil.toHexString(authCode, 0, authCode.length));
                    } else {
                        Logger.info(getClass(), "authCode = null");
                    }
                    Logger.info(getClass(), "authCodelen = " + authCodelen);
                    if (script != null) {
                        Logger.info(getClass(), "script = " + HexUtil.toHexString(script, 0, script.length));
                    } else {
                        Logger.info(getClass(), "script = null");
                    }

                    Logger.info(getClass(), "scriptlen = " + scriptlen);
                    // EmvOnlineTrans receives the online result, the response code, an empty byte
                    // array with length 0, and the ARPC and script with their lengths. Its return
                    // value drives the checks below.
                    int ret = emvCore.EmvOnlineTrans(onlineResult, respCode, "".getBytes(), 0, authCode, authCodelen, script, scriptlen);
                    Logger.info(getClass(), " mPosEmv.EmvOnlineTrans() >>>>> ret :" + ret);
                    try {
                        ServiceManager.getInstence().getPboc().setLastErrCode(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emvCore.EmvGetTlvData(0x95);
                    // The script result is read after EmvOnlineTrans, so it reflects the scripts
                    // just handed over.
                    byte[] result3 = emvCore.EmvGetScriptResult();
                    if (result3 != null) {
                        Logger.info(getClass(), "scriptresult: " + HexUtil.toHexString(result3, 0, result3.length));
                    } else {
                        Logger.info(getClass(), "criptresult  is null... ");
                    }
                    // The script result is wrapped as a DF31 TLV in a 256-byte buffer. The whole
                    // buffer, trailing zeros included, is stored in deviceHelper.
                    byte[] tempBuf = new byte[256];
                    if (result3 != null) {
                        TlvUtil.appendTlv((short) 0xDF31, result3, 0, tempBuf, 0, result3.length);
                    }
                    if (result3 != null) {
                        posConfig.deviceHelper.setScriptResult(tempBuf);
                    }

                    // When deviceHelper allows the card, bit 0x20 or 0x10 of the fifth TVR byte
                    // ends the flow as "Transaction failure" with code -1, before ret is examined.
                    if (posConfig.deviceHelper.isCardAllowed()) {
                        byte[] value = emvCore.EmvGetTlvData(0x95);

                        if (value != null) {
                            if ((value[4] & 0x20) == 0x20 || (value[4] & 0x10) == 0x10) {
                                emvCore.EmvGetTlvData(0x9F36);
                                posConfig.deviceHelper.setErrorMessage("Transaction failure");
                                posConfig.deviceHelper.setErrorCode(-1);
                                handler.sendEmptyMessage(msgEnd);
                                return;
                            }
                        }
                    }


                    Logger.info(getClass(), "  ret :" + ret);
                    if (ret == 0) {
                        byte[] value = emvCore.EmvGetTlvData(0x9F26);

                        if (value != null) {
                            HexUtil.toHexString(value, 0, value.length);
                        }

                        value = emvCore.EmvGetTlvData(0x9F27);
                        if (value != null) {
                            HexUtil.toHexString(value, 0, value.length);
                        }

                        value = emvCore.EmvGetTlvData(0x95);
                        if (value != null) {
                            byte tvrByte = value[4];
                        }
                    } else if (ret == -11 && onlineResult == 0) {

                        // This branch covers a kernel -11 after a host approval. With no ARPC, or
                        // with bit 0x40 of the fifth TVR byte set, the flow ends with code -1 and
                        // the contact-issuer text.
                        if (authCode == null) {
                            posConfig.deviceHelper.setErrorMessage("If the transaction fails, please contact the issuing bank");
                            posConfig.deviceHelper.setErrorCode(-1);
                            handler.sendEmptyMessage(msgEnd);
                            return;
                        } else {
                            byte[] value = emvCore.EmvGetTlvData(0x95);
                            if (value != null) {
                                if ((value[4] & 0x40) == 0x40) {
                                    posConfig.deviceHelper.setErrorMessage("If the transaction fails, please contact the issuing bank");
                                    posConfig.deviceHelper.setErrorCode(-1);
                                    handler.sendEmptyMessage(msgEnd);
                                    return;
                                }
                            }
                        }
                    }
                    // Otherwise the text comes from ret. The code is -99 for a host decline
                    // (onlineResult 3) and ret itself otherwise; for example, ret 0 with
                    // onlineResult 0 gives "approval" and code 0.
                    posConfig.deviceHelper.setErrorMessage(getErrorText(ret));
                    if (onlineResult == 3) {
                        posConfig.deviceHelper.setErrorCode(-99);
                    } else {
                        posConfig.deviceHelper.setErrorCode(ret);
                    }

                    handler.sendEmptyMessage(msgEnd);
                } else if (msg.what == msgNoPboc) {
                    // Reports -70001 straight to event 0 without going through msgEnd. The text
                    // and code that startTransaction set stay in deviceHelper.
                    Intent err = new Intent();
                    err.putExtra("state", "PBOC");
                    err.putExtra("code", -70001);
                    EventDispatcher.getInstance().dispatchIntent(0, err);
                } else if (msg.what == msgBalance) {
                    // EmvReadEcBalance returns the balance itself, or a negative error that is
                    // reported as event 0 with the state "PBOC".
                    int iRet = emvCore.EmvReadEcBalance();
                    Logger.info(getClass(), "balance:" + iRet);

                    if (iRet < 0) {
                        Intent err = new Intent();
                        err.putExtra("state", "PBOC");
                        err.putExtra("code", iRet);
                        EventDispatcher.getInstance().dispatchIntent(0, err);
                    } else {
                        Logger.info(getClass(), "获取电子现金货币代码及第二货币信息");
                        Logger.info(getClass(), "Obtain electronic cash currency code and second currency information");
                        BalanceInfo info = new BalanceInfo(new Intent());

                        byte[] value;
                        // Tag 9F51 is read through PiccReader, using its static kernel when a card
                        // reader exists. If the tag is missing, "0156" is used as the currency
                        // text.
                        if (CapabilityConfig.getInstance().isCardReaderExist()) {
                            PiccReader.getDefault();
                            value = PiccReader.emvCore.EmvGetDataIcc(0x9F51);
                        } else {
                            value = PiccReader.getDefault().readIccData(0x9F51);
                        }
                        if (value != null) {
                            Logger.info(getClass(), "9F51tagbytes:" + HexUtil.toHexDump(value, value.length));
                            info.setCurrencyAndBalance(HexUtil.toHexString(value, 0, value.length), iRet);
                        } else {
                            Logger.info(getClass(), "9F51获取为null");
                            Logger.info(getClass(), "9F51 gets null");
                            info.setCurrencyAndBalance("0156", iRet);
                        }
                        EventDispatcher.getInstance().dispatchIntent(10, info.getIntent());
                    }
                } else if (msg.what == msgLogList) {
                    // Log reading needs no amount or verification. It runs right after selection
                    // in log mode.
                    RecordData data = new RecordData(new Intent());

                    Logger.info(getClass(), "开始读取交易明细数据");
                    Logger.info(getClass(), "Start reading the trading details");

                    Logger.info(getClass(), "iLogIndex :" + iLogIndex);

                    // At most ten records, stored from index 0 in reading order. The record count
                    // sent equals the list size, so a card with no records sends 0.
                    List<String> logs = getLastLogs();

                    for (int i = 0; i < logs.size(); i++) {
                        data.putRecord(i, logs.get(i));
                    }

                    data.setRecordNum(logs.size());
                    EventDispatcher.getInstance().dispatchIntent(11, data.getIntent());


                } else if (msg.what == msgEnd) {
                    // Each text stays null when its tag is missing. Tags 50 and FF21 are decoded
                    // as GBK text, and every other tag as hex.
                    String tvrText = null;
                    String tsiText = null;
                    String tcText = null;
                    String aidText = null;
                    String atcText = null;
                    String applText = null;
                    String apnText = null;
                    String iadText = null;
                    String aipText = null;
                    String csnText = null;
                    String unpredText = null;
                    String cvmrText = null;
                    String termCapText = null;
                    byte[] data;
                    data = emvCore.EmvGetTlvData(0x95);
                    if (data != null) {
                        tvrText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x9B);
                    if (data != null) {
                        tsiText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x9F26);
                    if (data != null) {
                        tcText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x84);
                    if (data != null) {
                        aidText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x9F36);
                    if (data != null) {
                        atcText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x50);
                    if (data != null) {
                        try {
                            applText = new String(data, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    data = emvCore.EmvGetTlvData(0xFF21);
                    if (data != null) {
                        try {
                            apnText = new String(data, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    data = emvCore.EmvGetTlvData(0x9F10);
                    if (data != null) {
                        iadText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x82);
                    if (data != null) {
                        aipText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x5F34);
                    if (data != null) {
                        csnText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x9F37);
                    if (data != null) {
                        unpredText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x9F34);
                    if (data != null) {
                        cvmrText = HexUtil.toHexString(data, 0, data.length);
                    }
                    data = emvCore.EmvGetTlvData(0x9F33);
                    if (data != null) {
                        termCapText = HexUtil.toHexString(data, 0, data.length);
                    }

                    Logger.info(getClass(), "  ### NOVA ###   mApp.mCurrTran.getIcResult() :" + posConfig.deviceHelper.getIcResult());
                    // The compared texts are exactly those getErrorText returns for 0 or 5, -36
                    // and -11. Any other text gives result 516.
                    if (posConfig.deviceHelper.getIcResult().equals("approval")) {
                        Intent approvalResult = new Intent();
                        approvalResult.putExtra("TC", tcText);
                        approvalResult.putExtra("TVR", tvrText);
                        approvalResult.putExtra("AID", aidText);
                        approvalResult.putExtra("ATC", atcText);
                        approvalResult.putExtra("TSI", tsiText);
                        Logger.info(getClass(), "APP_LABEL = " + applText);
                        approvalResult.putExtra("APP_LABEL", applText);
                        approvalResult.putExtra("APN", apnText);
                        approvalResult.putExtra("IAD", iadText);
                        approvalResult.putExtra("AIP", aipText);
                        approvalResult.putExtra("CSN", csnText);
                        approvalResult.putExtra("Unpr Num", unpredText);
                        approvalResult.putExtra("CVMR", cvmrText);
                        approvalResult.putExtra("Term Cap", termCapText);

                        // The approval intent already carries the tag texts as extras, and
                        // ProcessResult adds the result, TC, script and reversal on top.
                        ProcessResult approved = new ProcessResult(approvalResult);
                        approved.setResult(0);
                        data = emvCore.EmvGetTlvData(0x9F26);
                        if (data != null) {
                            Logger.info(getClass(), "0x9F26[outdata]:" + data);
                            // Only the first 8 bytes of 9F26 become the TC data.
                            approved.setTcData(HexUtil.toHexString(data, 0, 8));
                        }
                        Logger.info(getClass(), "[getIssuerScript]:" + posConfig.deviceHelper.getIssuerScript());
                        if (posConfig.deviceHelper.getIssuerScript() != null) {
                            approved.setScriptData(HexUtil.toHexString(posConfig.deviceHelper.getIssuerScript(), 0, posConfig.deviceHelper.getIssuerScript().length));
                        }
                        Logger.info(getClass(), "onTransactionResult----11");
                        // The reversal data is rebuilt from the kernel at this point rather than
                        // reused from the online step.
                        byte[] reversal = buildReverseField55();
                        approved.setReversalData(HexUtil.toHexString(reversal, 0, reversal.length));

                        // Approval goes out as event 8 with 513. Refund denial uses 519, rejection
                        // 514 and anything else 516, each carrying the last recorded error code.
                        EventDispatcher.getInstance().dispatchEx(8, 513, approved.getIntent());

                    } else if (posConfig.deviceHelper.getIcResult().equals("refund denial")) {
                        Intent err = new Intent();
                        err.putExtra("code", ServiceManager.getInstence().getPboc().getLastErrorCode());
                        EventDispatcher.getInstance().dispatchEx(8, 519, err);
                    } else if (posConfig.deviceHelper.getIcResult().equals("Transaction rejection")) {
                        Intent err = new Intent();
                        err.putExtra("code", ServiceManager.getInstence().getPboc().getLastErrorCode());
                        EventDispatcher.getInstance().dispatchEx(8, 514, err);
                    } else {
                        Intent err = new Intent();
                        err.putExtra("code", ServiceManager.getInstence().getPboc().getLastErrorCode());
                        EventDispatcher.getInstance().dispatchEx(8, 516, err);
                    }
                }
            } catch (Exception ex) {
                // An exception thrown by any step ends that step with event 0, state "PBOC" and
                // code 170. No later step is posted.
                Logger.error(getClass(), "PBOC流程出错" + ex.getMessage());
                Logger.error(getClass(), "PBOC process error" + ex.getMessage());
                Intent err = new Intent();
                err.putExtra("state", "PBOC");
                err.putExtra("code", 170);
                EventDispatcher.getInstance().dispatchIntent(0, err);
            }
        }
    };

    public static PosConfig getPosConfig() {
        return posConfig;
    }

    /**
     * The static helpers below give outside code access to one instance's private and protected
     * fields. They read and write the live fields, so changes affect a flow that is already
     * running.
     */
    public static void writeTermIfd(PbocFlow flow) {
        flow.writeIfdTlv();
    }

    /**
     * Changes the count that the next PIN prompt subtracts 1 from.
     */
    public static void setPinRetryLeft(PbocFlow flow, int i) {
        flow.pinRetryLeft = i;
    }

    public static int getPinRetryLeft(PbocFlow flow) {
        return flow.pinRetryLeft;
    }

    public static Intent getIntentOf(PbocFlow flow) {
        return flow.intent;
    }

    public static void setOnlineResult(PbocFlow flow, int i) {
        flow.onlineResult = i;
    }

    public static int getOnlineResultOf(PbocFlow flow) {
        return flow.onlineResult;
    }

    public static int getLogIndexOf(PbocFlow flow) {
        return flow.iLogIndex;
    }

    /**
     * Reads the card log again on every call, up to ten records; it is not a cached list.
     */
    public static List getDetailListOf(PbocFlow flow) {
        return flow.getLastLogs();
    }

    public static int getSelectedAppIndexOf(PbocFlow flow) {
        return flow.selectedAppIndex;
    }

    public static int getReadLogFlagOf(PbocFlow flow) {
        return flow.readLogFlag;
    }

    public static Handler getHandlerOf(PbocFlow flow) {
        return flow.handler;
    }

    public static void setAppListReadyOf(PbocFlow flow, boolean ready) {
        flow.appListReady = ready;
    }

    /**
     * Moves the cursor that the next msgHolderVerifyInit step reads from.
     */
    public static void setHolderCvmIndexOf(PbocFlow flow, int index) {
        flow.holderCvmIndex = index;
    }

    /**
     * Returns the field itself, so writes to the array change the CVM list the flow walks.
     */
    public static byte[] getCvmListOf(PbocFlow flow) {
        return flow.cvmList;
    }

    public static int getHolderCvmIndexOf(PbocFlow flow) {
        return flow.holderCvmIndex;
    }

    public static void setHolderVerifyStateOf(PbocFlow flow, int state) {
        flow.holderVerifyState = state;
    }

    /**
     * Sets the statics on first use: posConfig first because the steps read it, then the instance,
     * then the kernel, which is initialized with EmvEnvInit only when created here. Later calls
     * return the same instance without reinitializing the kernel.
     */
    public static PbocFlow getInstance() {
        if (posConfig == null) {
            Logger.info(PbocFlow.class, "获取posapplication");
            Logger.info(PbocFlow.class, "Get the posapplication");
            posConfig = PosConfig.getInstance();
        }
        if (instance == null) {
            Logger.info(PbocFlow.class, "实例化PbocAppActivity");
            Logger.info(PbocFlow.class, "Instantiation PbocAppActivity");
            instance = new PbocFlow();
        }
        if (emvCore == null) {
            Logger.info(PbocFlow.class, "初始化emv内核");
            Logger.info(PbocFlow.class, "Initialize the emv kernel");
            emvCore = PosEmvCoreManager.getDefault();
            emvCore.EmvEnvInit();

        }
        return instance;
    }

    /**
     * State of the cardholder verification: 0 while it goes on normally.
     */
    public int getStatus() {
        return holderVerifyState;
    }

    public int getOnlineResult() {
        return onlineResult;
    }

    /**
     * Builds one entry per ready application, with the AID as hex of AidLen bytes and the name
     * bytes decoded with the default charset. A null kernel list gives an empty list.
     */
    public List<AppInfo> getPaymentApplications() {
        PosEmvAppList[] pl = emvCore.EmvGetReadyAppList();
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        if (pl != null) {
            for (int i = 0; i < pl.length; i++) {
                AppInfo app = new AppInfo(0);
                app.aid = HexUtil.toHexString(pl[i].AID, 0, pl[i].AidLen);
                app.label = new String(HexUtil.toByteArray(pl[i].AppName));
                Logger.info(getClass(), "getPaymentApplication-------AID:" + app.aid);
                Logger.info(getClass(), "getPaymentApplication-------label:" + app.label);
                list.add(app);
            }
        }
        return list;
    }

    /**
     * Does no setup. State comes from the field initializers and from the statics that getInstance
     * sets.
     */
    public PbocFlow() {


    }

    /**
     * Pads with two zeros and keeps the last two characters. For example, 7 gives "007" then "07",
     * 123 gives "00123" then "23", and -5 gives "00-5" then "-5".
     */
    public String formatTwoDigits(int value) {
        String val = new StringBuilder("00").append(value).toString();
        return val.substring(val.length() - 2);
    }

    /**
     * Asks the default kernel manager directly, not the emvCore field. Returns true whenever the
     * kernel holds any value for DF07.
     */
    public final boolean hasVendorTlv() {
        return PosEmvCoreManager.getDefault().EmvGetTlvData(0xDF07) != null;
    }

    /**
     * Walks the TLV list only to log it. parseTlvHeader's result is used as tag, value start and
     * value length. Returns 0 whether the walk ends cleanly or stops at an unreadable or overlong
     * header.
     */
    public int parseField55(byte[] bytes) {
        Logger.info(getClass(), "parseF55 ..");
        LogHelper.logAppended(new StringBuilder("F55 len = "), bytes.length, getClass());
        int offset = 0;
        short[] len = null;
        while (offset < bytes.length) {
            len = TlvUtil.parseTlvHeader(bytes, offset);
            // The next header starts right after the value. For example, a value start of 3 and a
            // length of 8 move the offset to 11, and a header that runs past the array ends the
            // walk.
            if (len != null && len.length == 3 && bytes.length >= len[1] + len[2]) {
                byte[] sep = new byte[len[2]];

                System.arraycopy(bytes, len[1], sep, 0, len[2]);
                Logger.info(getClass(),
                        "TLVParse [" + DumpUtil.formatDump(TlvUtil.toTagHex(len[0]), false) + "][" + len[2]
                                + "][" + DumpUtil.formatBytes(sep) + "]");
                offset = len[1] + len[2];
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Fills the caller's intent only when the result text is "approval": the TC from the first 8
     * bytes of 9F26, any issuer script, and the reversal TLV.
     */
    public void fillApprovalIntent(Intent intent) {
        byte[] appCryp;
        HexUtil.toHexString(emvCore.EmvGetTlvData(0x95), 0, 5);
        HexUtil.toHexString(emvCore.EmvGetTlvData(0x9B), 0, 2);

        Logger.info(getClass(), "  ### NOVA ###   mApp.mCurrTran.getIcResult() :" + posConfig.deviceHelper.getIcResult());
        if (posConfig.deviceHelper.getIcResult().equals("approval")) {
            ProcessResult approved = new ProcessResult(intent, 0);
            approved.setResult(0);
            appCryp = emvCore.EmvGetTlvData(0x9F26);
            approved.setTcData(HexUtil.toHexString(appCryp, 0, 8));
            if (posConfig.deviceHelper.getIssuerScript() != null) {
                approved.setScriptData(HexUtil.toHexString(posConfig.deviceHelper.getIssuerScript(), 0, posConfig.deviceHelper.getIssuerScript().length));
            }
            byte[] reverse = buildReverseField55();
            // Each reversal byte becomes two ASCII hex characters; for example, 20 bytes give a
            // 40-character string.
            int hexLen = reverse.length * 2;
            byte[] hexChars = new byte[hexLen];
            AsciiHexCodec.encode(reverse, 0, hexChars, 0, hexLen, true);
            approved.setReversalData(new String(hexChars, 0, hexLen));
        }

    }

    /**
     * If emvCore is null, it takes the argument. If the argument is null, the default manager
     * replaces emvCore and is initialized, even when emvCore was already set. A non-null argument
     * is ignored once emvCore exists.
     */
    public void setEmvCore(PosEmvCoreManager emvCore1) {
        if (emvCore == null) {
            emvCore = emvCore1;
        }
        if (emvCore1 == null) {
            emvCore = PosEmvCoreManager.getDefault();
            emvCore.EmvEnvInit();
        }
    }

    /**
     * 根据内核数据填写55域
     *
     * @return 0，交易类型不支持时返回-1
     */
    public int buildField55() {
        // Only the function types in the switch get a field 55. Any other type returns -1 and
        // leaves f55Response as it was.
        Logger.info(getClass(), "setF55_BILL...");
        byte[] field55Buf = new byte[256];
        LogUtil.log("funType = ", posConfig.deviceHelper.getTransType(), getClass());
        int funtype = posConfig.deviceHelper.getTransType();
        switch (funtype) {
            case 258:
            case 259:
            case 260:
            case 261:
            case 262:
            case 264:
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
            case 291:
            case 292:
            case 293:
            case 294:
            case 295:
            case 296:
            case 297:
            case 301:
                break;
            default:
                return -1;
        }

        Logger.info(getClass(), " %%%%     mPosEmv : " + emvCore);
        int field55len = 0;

        // Each appendTlv call writes at the running offset and returns the new end, so field55len
        // is both the size so far and the next write position. Several tags copy a fixed count: 8
        // bytes of 9F26, 4 of 9F37, 2 of 9F36, 5 of 95, 3 of 9A, 1 of 9C.
        byte[] value = emvCore.EmvGetTlvData(0x9F26);


        if (value != null) {
            Logger.debug(getClass(), "0x9F26[appCryp]:" + HexUtil.toHexDump(value, value.length));
            field55len = TlvUtil.appendTlv((short) 0x9F26, value, 0, field55Buf, 0, 8);
        }
        value = emvCore.EmvGetTlvData(0x5F34);

        if (value != null) {
            Logger.debug(getClass(), "0x5F34[csn1]:" + HexUtil.toHexDump(value, value.length));
            field55len = TlvUtil.appendTlv((short) 0x5F34, value, 0, field55Buf, field55len, value.length);
        }

        byte[] iad = emvCore.EmvGetTlvData(0x9F10);

        if (iad != null) {
            HexLog.logRange(iad, 0, iad.length, new StringBuilder("0x9F10[IAD]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x9F10, iad, 0, field55Buf, field55len, iad.length);
        }
        value = emvCore.EmvGetTlvData(0x9F27);

        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("1>>>>0x9F27[CID]:"), getClass());
            // Without 9F27, the CID is derived from byte 4 of the IAD through toCidByte. When the
            // IAD is missing too, the tag is left out.
            field55len = TlvUtil.appendTlv((short) 0x9F27, value, 0, field55Buf, field55len, 1);
        } else {
            //没有9F27时由9F10推算
            if (iad != null) {
                value = new byte[1];
                value[0] = toCidByte(iad[4]);
                HexLog.logRange(value, 0, 1, new StringBuilder("2>>>>0x9F27[CID]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F27, value, 0, field55Buf, field55len, 1);
            }
        }

        value = emvCore.EmvGetTlvData(0x9F37);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F37[unpredNum]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x9F37, value, 0, field55Buf, field55len, 4);
        }

        value = emvCore.EmvGetTlvData(0x9F36);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F36[ATC]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x9F36, value, 0, field55Buf, field55len, 2);
        }

        value = emvCore.EmvGetTlvData(0x95);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x95[TVR]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x95, value, 0, field55Buf, field55len, 5);
        }

        value = emvCore.EmvGetTlvData(0x9A);
        if (value != null) {
            Logger.debug(getClass(), "0x9A[transDate]: " + HexUtil.toHexDump(value, value.length));
            field55len = TlvUtil.appendTlv((short) 0x9A, value, 0, field55Buf, field55len, 3);
        }
        value = emvCore.EmvGetTlvData(0x9C);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x9C[transType]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x9C, value, 0, field55Buf, field55len, 1);
        }

        /* 金额 TAG 9F02*/
        value = emvCore.EmvGetTlvData(0x9F02);
        // A missing 9F02 is left out of field 55.
        if (value == null) {
            Logger.debug(getClass(), "0x9F02 is null");
            value = "000000".getBytes();
        } else {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F02[transAmount]:"), getClass());

            field55len = TlvUtil.appendTlv((short) 0x9F02, value, 0, field55Buf, field55len, 6);
        }
        value = emvCore.EmvGetTlvData(0x5F2A);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x5F2A[currencyCode]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x5F2A, value, 0, field55Buf, field55len, 2);
        }

        value = emvCore.EmvGetTlvData(0x82);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x82[appInter]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x82, value, 0, field55Buf, field55len, 2);
        }

        value = emvCore.EmvGetTlvData(0x9F1A);
        if (value != null) {
            HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F1A[terCounCode]:"), getClass());
            field55len = TlvUtil.appendTlv((short) 0x9F1A, value, 0, field55Buf, field55len, 2);
        }
        // 9F03 is always present. A missing value becomes six zero bytes.
        value = emvCore.EmvGetTlvData(0x9F03);
        if (value == null) {
            value = new byte[6];
        }

        HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F03[amountOther]:"), getClass());
        field55len = TlvUtil.appendTlv((short) 0x9F03, value, 0, field55Buf, field55len, 6);


        // 9F33 is appended with 3 bytes and no null check.
        value = emvCore.EmvGetTlvData(0x9F33);
        HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F33[terCapab]:"), getClass());
        field55len = TlvUtil.appendTlv((short) 0x9F33, value, 0, field55Buf, field55len, 3);

        // Verbose-only logging of extra tags. Nothing in this block writes to field55Buf.
        if (Logger.verboseEnabled) {
            value = emvCore.EmvGetTlvData(0x57);
            if (value != null) {
                Logger.debug(getClass(), "0x57 len:" + value.length);
            }
            value = emvCore.EmvGetTlvData(0x8A);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x8A:"), getClass());
            }
            String tsi = null;
            value = emvCore.EmvGetTlvData(0x9B);
            if (value != null) {
                tsi = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "tsi:" + tsi);
            value = emvCore.EmvGetTlvData(0x9F26);
            String tc = null;
            if (value != null) {
                tc = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "tc:" + tc);
            value = emvCore.EmvGetTlvData(0x84);
            String aid = null;
            if (value != null) {
                aid = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "aid:" + aid);
            value = emvCore.EmvGetTlvData(0x9F36);
            String atc = null;
            if (value != null) {
                atc = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "atc:" + atc);
            value = emvCore.EmvGetTlvData(0x50);
            String applabel = null;
            if (value != null) {
                try {
                    applabel = new String(value, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(getClass(), "applabel:" + applabel);
            value = emvCore.EmvGetTlvData(0xFF21);
            String apn = null;
            if (value != null) {
                try {
                    apn = new String(value, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(getClass(), "apn:" + apn);
            value = emvCore.EmvGetTlvData(0x9F10);
            String iadText = null;
            if (value != null) {
                iadText = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "iad:" + iadText);
            value = emvCore.EmvGetTlvData(0x82);
            String aip = null;
            if (value != null) {
                aip = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "aip:" + aip);
            value = emvCore.EmvGetTlvData(0x5F34);
            String csn = null;
            if (value != null) {
                csn = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "csn:" + csn);
            value = emvCore.EmvGetTlvData(0x9F37);
            String unprnum = null;
            if (value != null) {
                unprnum = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "unprnum:" + unprnum);
            value = emvCore.EmvGetTlvData(0x9F34);
            String cvmr = null;
            if (value != null) {
                cvmr = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "cvmr:" + cvmr);
            value = emvCore.EmvGetTlvData(0x9F33);
            String termcap = null;
            if (value != null) {
                termcap = HexUtil.toHexString(value, 0, value.length);
            }
            Logger.debug(getClass(), "termcap:" + termcap);
        }
        // The tag set depends on the exception file. With it, 9F1E, 84, 9F09, 9F41, 9F34, 9F35,
        // 9F74, 9F63 and 8A follow. Without it, 9F34 (three zero bytes when missing), 9F35, 9F1E,
        // 84, 9F09, 9F41, 91, 71, 72, DF31 and 9F63 follow.
        if (posConfig.deviceHelper.hasEcExceptionFile()) {

            value = emvCore.EmvGetTlvData(0x9F1E);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F1E[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F1E, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x84);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x84[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x84, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x9F09);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F09[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F09, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x9F41);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F41[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F41, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x9F34);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F34[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F34, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x9F35);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F35[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F35, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x9F74);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F74[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F74, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x9F63);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F63[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F63, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x8A);
            //没有8A时填入"Y1"
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x8A[authResCode]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x8A, value, 0, field55Buf, field55len, 2);
            } else {
                // A missing 8A is sent as the two ASCII characters "Y1".
                value = "Y1".getBytes();
                field55len = TlvUtil.appendTlv((short) 0x8A, value, 0, field55Buf, field55len, 2);
            }


        } else {
            value = emvCore.EmvGetTlvData(0x9F34);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F34[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F34, value, 0, field55Buf, field55len, value.length);
            } else {
                value = new byte[3];
                field55len = TlvUtil.appendTlv((short) 0x9F34, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x9F35);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F35[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F35, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x9F1E);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F1E[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F1E, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x84);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x84[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x84, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x9F09);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F09[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F09, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x9F41);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F41[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F41, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x91);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x91[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x91, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x71);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x71[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x71, value, 0, field55Buf, field55len, value.length);
            }

            value = emvCore.EmvGetTlvData(0x72);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x72[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x72, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0xDF31);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0xDF31[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0xDF31, value, 0, field55Buf, field55len, value.length);
            }
            value = emvCore.EmvGetTlvData(0x9F63);
            if (value != null) {
                HexLog.logRange(value, 0, value.length, new StringBuilder("0x9F63[DataOut]:"), getClass());
                field55len = TlvUtil.appendTlv((short) 0x9F63, value, 0, field55Buf, field55len, value.length);
            }
        }
        // The 256-byte buffer is cut to the used length, so the whole TLV list must fit in 256
        // bytes.
        byte[] f55 = new byte[field55len];
        System.arraycopy(field55Buf, 0, f55, 0, field55len);

        HexDumpLog.log(f55, field55len, new StringBuilder("Field55: "), getClass());
        // Parses the finished bytes back for logging only; its result is not used.
        parseField55(f55);
        // Each successful build replaces f55Response with a new object. valid is true and status
        // carries the length, which the online step uses as the hex length.
        ApduResponse2 f55Response2 = new ApduResponse2();
        f55Response = f55Response2;
        f55Response2.valid = true;
        f55Response2.data = f55;
        f55Response2.status = field55len;
        return 0;

    }

    /**
     * Sets tag 9F1E from the configured text's default-charset bytes only when the text is not
     * blank and TLV setting is supported. Otherwise the kernel keeps its own value.
     */
    private void writeIfdTlv() {
        String ifd = PosConfig.getInstance().getEmvIfd();
        if (!StringUtil.isBlank(ifd) && CapabilityConfig.getInstance().isSupportSetEmvTlv()) {
            emvCore.EmvSetTlvData(0x9F1E, ifd.getBytes(), ifd.getBytes().length);
        }
    }

    /**
     * Negative indexes become 0. Larger values are stored without a check.
     */
    public void setSelectedAppIndex(int index) {
        if (index >= 0) {
            selectedAppIndex = index;
        } else {
            selectedAppIndex = 0;
        }

    }

    public void setOnlineResultValue(int onlineResult) {
        this.onlineResult = onlineResult;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * TVR (95) is always written with 5 bytes, and 9F1E and 9F10 are added with their full length
     * when present. The result is trimmed to the used size.
     */
    public byte[] buildReverseField55() {
        Logger.info(getClass(), "setReverseF55 ....");
        byte[] reverse = new byte[256];
        byte[] value = null;
        int reverse55Len = 0;
        //IC卡数据:95,9F1E,9F10
        value = emvCore.EmvGetTlvData(0x95);
        reverse55Len = TlvUtil.appendTlv((short) 0x95, value, 0, reverse, 0, 5);

        value = emvCore.EmvGetTlvData(0x9f1e);
        if (value != null) {
            reverse55Len = TlvUtil.appendTlv((short) 0x9F1E, value, 0, reverse, reverse55Len, value.length);
        }

        value = emvCore.EmvGetTlvData(0x9F10);
        if (value != null) {
            reverse55Len = TlvUtil.appendTlv((short) 0x9F10, value, 0, reverse, reverse55Len, value.length);
        }

        byte[] revers55 = new byte[reverse55Len];
        System.arraycopy(reverse, 0, revers55, 0, reverse55Len);
        HexDumpLog.log(revers55, reverse55Len, new StringBuilder("revers55 = "), getClass());
        return revers55;
    }

    /**
     * Reads the kernel's current terminal info, changes only bTransType and writes it back. It
     * also replaces the cached termInfo with that object.
     */
    public void setTransType(byte transType) {
        termInfo = emvCore.EmvGetTermInfo();
        LogUtil.log("setTransType:", transType, getClass());
        termInfo.bTransType = transType;
        emvCore.EmvSetTermInfo(termInfo);
    }

    /**
     * Takes bits 0x30 of the IAD byte and maps 0 to 0x00, 1 to 0x40, 2 to 0x80 and 3 to 0x20. For
     * example, 0x1A masks to 0x10, shifts to 1 and gives 0x40. Masking and shifting leave only 0
     * to 3.
     */
    public byte toCidByte(byte currentValue) {
        byte type = 0;
        switch ((byte) ((currentValue & 0x30) >> 4)) {
            case 0:
                type = 0x00;
                break;
            case 1:
                type = (byte) 0x40;
                break;
            case 2:
                type = (byte) 0x80;
                break;
            case 3:
                type = 0x20;
                break;
            default:
                type = 0x00;
                break;

        }
        return type;
    }

    public int loadPinKey() {
        //获取采用RSA算法的脱机PIN公钥
        PosConfig.getInstance().pinKey = new PedRsaPinKey();

        // On failure, the kernel is told -9 for enciphered PIN and -1 is returned. A return of 0
        // means the key now sits in PosConfig.pinKey.
        if (emvCore.EmvGetIccRsaPinKey(PosConfig.getInstance().pinKey) != 0) {
            emvCore.EmvSetEncryPinResult(-9);
            return -1;
        }
        return 0;
    }

    /**
     * Turns a kernel code into text. Unknown codes, such as -99, give "Trading terminates". msgEnd
     * and fillApprovalIntent match "approval", "refund denial" and "Transaction rejection" by
     * exact text, so editing these strings changes which result is sent.
     */
    public String getErrorText(int iError) {
        String pTextErr = "Trading terminates";
        LogUtil.log("in ProcErr,ret=", iError, getClass());
        switch (iError) {
            case 0:
            case 5:
                pTextErr = "approval";
                break;
            case -1:
                pTextErr = "Read card error, please use the magnetic stripe card to operate";
                break;
            case -2:
                pTextErr = "IC card command error, transaction terminated";
                break;
            case -3:
                pTextErr = "The IC card has been locked and the transaction terminated";
                break;
            case -5:
                pTextErr = "Application locked";
                break;
            case -6:
                pTextErr = "No application is found, please use the magnetic stripe card for operation";
                break;
            case -7:
                pTextErr = "The transaction was cancelled and the transaction terminated";
                break;
            case -8:
                pTextErr = "Timeout, trade terminates";
                break;
            case -10:
                pTextErr = "Trading is not acceptable";
                break;
            case -11:
                pTextErr = "Transaction rejection";
                break;
            case -19:
                pTextErr = "No transaction log";
                break;
            case -20:
                pTextErr = "The record file does not exist";
                break;

            case -4:
            case -9:
            case -29:
                Logger.info(getClass(), " %%%% 发生错误，交易终止");
                Logger.info(getClass(), " %%%% An error occurred and the transaction terminated");
                pTextErr = "An error occurred and the transaction terminated";
                break;
            case -36:
                pTextErr = "refund denial";
                break;
            case -70022:
                pTextErr = "The balance was insufficient and the transaction failed";
                break;
            case -70004:
                pTextErr = "The card was blacklisted";
                break;
            default:
                break;
        }
        return pTextErr;
    }

    public void startTransaction() {
        Logger.info(getClass(), "cardType :" + cardType);

        //设置IC卡类型
        if (CapabilityConfig.getInstance().supportCardType) {
            // The card type is set only when supportCardType is on. Otherwise the kernel keeps its
            // own type.
            if (4 == cardType) {
                emvCore.EmvSetCardType(4);
            } else if (3 == cardType) {
                emvCore.EmvSetCardType(3);
            } else if (2 == cardType) {
                emvCore.EmvSetCardType(2);
            } else {
                emvCore.EmvSetCardType(1);
            }
        }
        //指定交易渠道
        emvCore.EmvSetTransChannel(1);
        // termInfo is fetched only on the first call. Later transactions reuse and overwrite the
        // same object.
        if (termInfo == null) {
            termInfo = emvCore.EmvGetTermInfo();

        }

        // Forced online and EC support are set afresh for each transaction from deviceHelper.
        if (posConfig.deviceHelper.isForcedOnline()) {
            termInfo.bForcedOnline = 0x01;
        } else {
            termInfo.bForcedOnline = 0x00;
        }

        if (posConfig.deviceHelper.isEcSupported()) {
            termInfo.bTermEcSpt = 0x01;
        } else {
            termInfo.bTermEcSpt = 0x00;
        }
        termInfo.bSurportPSESel = 0x01;
        //设置是否支持旁路
        termInfo.bBypassPIN = 0x01;

        if (PosConfig.getInstance().isAidInit()) {
            termInfo.bTransType = (byte) 0x93;
        } else if (PosConfig.getInstance().isCapkInit()) {
            termInfo.bTransType = (byte) 0x94;
        }


        termInfo.bHolderConfirm = 0x01;
        // Other amount 0 or less gives 0x02, above 0 gives 0x08; for example, "500" gives 0x08.
        // The function types below then override it, such as 260 to 0x95 and 291 to 0x01. The text
        // must be numeric or parseLong throws.
        if (Long.parseLong(posConfig.deviceHelper.getOtherAmount()) <= 0) {
            Logger.info(getClass(), "交易类型 EMV_GOODS");
            termInfo.bTransType = 0x02;
        } else {
            Logger.info(getClass(), "交易类型 EMV_CASHBACK");
            termInfo.bTransType = 0x08;
        }

        if (260 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0x95;
        } else if (291 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = 0x01;
        } else if (283 == posConfig.deviceHelper.getTransType()
                || 293 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = 0x10;
        } else if (294 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0xB0;
        } else if (295 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = 0x08;
        } else if (296 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0xB1;
        } else if (297 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0xB2;
        } else if (261 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0x92;
        } else if (264 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0x97;
        } else if (262 == posConfig.deviceHelper.getTransType()
                || 259 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0x96;
        } else if (301 == posConfig.deviceHelper.getTransType()) {
            termInfo.bTransType = (byte) 0xB4;
        }

        Logger.info(getClass(), "设置到EMV内核的termInfo1:" + termInfo.toString());
        Logger.info(getClass(), "Set to termInfo1 in the EMV kernel:" + termInfo.toString());

        // With SDK-set parameters, the whole termInfo goes to the kernel. Otherwise only
        // bTransType does, through setTransType, which also replaces the cached termInfo.
        if (CapabilityConfig.getInstance().emvParamSetBySdk) {
            emvCore.EmvSetTermInfo(termInfo);
        } else {
            setTransType(termInfo.bTransType);
        }

        Logger.info(getClass(), "termInfo1.bTransType:" + termInfo.bTransType);
        Logger.info(getClass(), "终端参数1:" + emvCore.EmvGetTermInfo().toString());
        Logger.info(getClass(), "The terminal parameters1:" + emvCore.EmvGetTermInfo().toString());

        PosEmvParam pEmvParam = emvCore.EmvGetTermPara();
        // Works on the kernel's parameter object: bit 0x40 is added to ExCapability[3], and
        // Capability gets E0, then F9 with enciphered PIN support or E9 without, then C8.
        pEmvParam.ExCapability[3] = (byte) (pEmvParam.ExCapability[3] | (byte) 0x40);
        pEmvParam.Capability[0] = (byte) 0xE0;

        if (CapabilityConfig.getInstance().supportEncPinVerify) {
            pEmvParam.Capability[1] = (byte) 0xF9;
        } else {
            pEmvParam.Capability[1] = (byte) 0xE9;
        }
        pEmvParam.Capability[2] = (byte) 0xC8;


        String merchName = posConfig.keyManager.getMerchantName();
        try {
            // The merchant name is encoded as gb2312 into a zero-filled MerchName and cut to its
            // length. An unsupported charset only prints a trace and skips EmvSetTermPara.
            byte[] data = merchName.getBytes("gb2312");
            Arrays.fill(pEmvParam.MerchName, (byte) 0);
            System.arraycopy(data, 0, pEmvParam.MerchName, 0, Math.min(data.length, pEmvParam.MerchName.length));
            if (CapabilityConfig.getInstance().emvParamSetBySdk) {
                emvCore.EmvSetTermPara(pEmvParam);
            }

            Logger.info(getClass(), "emv内核参数:" + emvCore.EmvGetTermPara().toString());
            Logger.info(getClass(), "Emv kernel parameters:" + emvCore.EmvGetTermPara().toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.info(getClass(), " 111 交易金额 mApp.mCurrTran.getAmt() : " + posConfig.deviceHelper.getAmount());
        Logger.info(getClass(), " 111 transaction amount  mApp.mCurrTran.getAmt()  : " + posConfig.deviceHelper.getAmount());

        String amtAfterProc = TlvUtil.toAmountBcd(posConfig.deviceHelper.getAmount());
        TaggedLog.logWithTag("amtAfterProc : ", amtAfterProc, getClass());
        // Pre-processing receives the BCD amount. Its result is only recorded, never checked.
        int iRetVal = emvCore.EmvPreProc(amtAfterProc);
        LogUtil.log("iiret  :", iRetVal, getClass());

        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(iRetVal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        readLogFlag = 0;
        // Only type 281 switches to log mode, and it also resets the log index.
        if (posConfig.deviceHelper.getTransType() == 281) {
            readLogFlag = 1;
            iLogIndex = 0;
        }

        Logger.info(getClass(), "readlog = " + readLogFlag);
        //判断是否存在应用
        Logger.info(getClass(), "EmvGetAppListNum() = " + emvCore.EmvGetAppListNum());
        // readLogFlag is passed on, so the type-281 log read builds its list in log mode.
        iRetVal = emvCore.EmvCreateAppList(readLogFlag);
        LogUtil.log("mPosEmv.EmvCreateAppList() >>>> ret :", iRetVal, getClass());


        try {
            ServiceManager.getInstence().getPboc().setLastErrCode(iRetVal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1, -2, -4 and -6 lead to msgNoPboc, and other negative codes go to msgEnd with their
        // text. Zero marks the list ready for automatic single selection. A positive result goes
        // to the list step with appListReady left as it was.
        if (iRetVal < 0) {
            if (iRetVal == -1 || iRetVal == -2 || iRetVal == -6
                    || iRetVal == -4) {
                Logger.info(getClass(), "pls use the magcard");
                posConfig.deviceHelper.setErrorMessage(getErrorText(iRetVal));
                posConfig.deviceHelper.setErrorCode(iRetVal);
                handler.sendEmptyMessage(msgNoPboc);
            } else {
                posConfig.deviceHelper.setErrorMessage(getErrorText(iRetVal));
                posConfig.deviceHelper.setErrorCode(iRetVal);
                handler.sendEmptyMessage(msgEnd);
            }
        } else {
            if (iRetVal == 0) {
                appListReady = true;
            }
            handler.sendEmptyMessage(msgAppList);
        }
    }

    public void loadAppList() {
        byte[] nameBytes = null;
        try {
            int iAppNum = emvCore.EmvGetAppListNum();
            Logger.info(getClass(), "appnum = " + iAppNum);
            int iRet;
            nameBytes = new byte[100];

            // With no applications, event 0 reports -6. The text is set in deviceHelper, but no
            // error code is.
            if (0 == iAppNum) {
                Logger.error(getClass(), "no app in Applist");
                posConfig.deviceHelper.setErrorMessage("The application list does not exist");
                Intent err = new Intent();
                err.putExtra("state", "PBOC");
                err.putExtra("code", -6);
                EventDispatcher.getInstance().dispatchEx(0, err, null);

            } else if (1 == iAppNum && appListReady) {
                // A single ready application is selected at index 0 without asking. -4, -5 and any
                // other nonzero result are reported as event 0 with that code, and success
                // continues to the amount check.
                if (readLogFlag == 0) {
                    iRet = emvCore.EmvSelectApp(0, 0);
                } else {
                    iRet = emvCore.EmvSelectAppForLog(0, 1, 0);
                }
                try {
                    ServiceManager.getInstence().getPboc().setLastErrCode(iRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iRet == -4) {
                    Intent err = new Intent();
                    err.putExtra("state", "PBOC");
                    err.putExtra("code", -4);
                    EventDispatcher.getInstance().dispatchEx(0, err, null);
                } else if (iRet == -5) {
                    Intent err = new Intent();
                    err.putExtra("state", "PBOC");
                    err.putExtra("code", -5);
                    EventDispatcher.getInstance().dispatchEx(0, err, null);
                } else if (iRet != 0) {
                    Intent err = new Intent();
                    err.putExtra("state", "PBOC");
                    err.putExtra("code", iRet);
                    EventDispatcher.getInstance().dispatchEx(0, err, null);
                } else {
                    //读取应用列表
                    PosEmvAppList[] appList = emvCore.EmvGetReadyAppList();
                    // Success reports the AID of the only list entry as event 14, like
                    // msgSelectApp does for a chosen index.
                    EventDispatcher.getInstance().dispatchText(14, HexUtil.toHexString(appList[0].AID, 0, appList[0].AidLen));
                    handler.sendEmptyMessage(msgCheckAmount);
                }
            } else {
                // Only logs which entries start with A000000333. The choice below does not depend
                // on it.
                PosEmvAppList[] appList = emvCore.EmvGetReadyAppList();
                if (appList != null) {
                    Logger.info(getClass(), "EMV_APPLIST-------1");
                    for (int i = 0; i < appList.length; i++) {
                        if ("A000000333".equals(HexUtil.toHexString(appList[i].AID, 0, 5))) {
                            Logger.info(getClass(), "EMV_APPLIST(i = " + i + ")");
                        }
                    }
                }
                int i;

                // All 32 slots are cleared first, so names from an earlier card do not survive
                // past this card's count.
                for (i = 0; i < 32; i++) {
                    appNames[i] = null;
                }

                for (i = 0; i < iAppNum; i++) {
                    Arrays.fill(nameBytes, (byte) 0);
                    String strName = emvCore.EmvGetAppName(i);
                    Logger.info(getClass(), "EmvGetAppName(i = " + i + ") name:" + strName);
                    if (strName == null) {
                        // A null name becomes "Default setting:application " plus the index; for
                        // example, index 1 gives "Default setting:application 1". No slot below
                        // iAppNum stays null, so the list stays contiguous.
                        appNames[i] = "Default setting:application " + Integer.toString(i);
                    } else {
                        appNames[i] = strName;
                    }
                }
                // The names go to the UI as event 3. msgSelectApp later selects by
                // selectedAppIndex, which setSelectedAppIndex sets.
                EventDispatcher.getInstance().dispatchIntent(3, getAppNameList());
            }
        } catch (Exception e) {
            // Any exception here, such as more names than the 32 slots of appNames, is reported as
            // event 0 with code 170.
            Logger.error(getClass(), "PBOC流程出错" + e.getMessage());
            Intent err = new Intent();
            err.putExtra("state", "PBOC");
            err.putExtra("code", 170);
            EventDispatcher.getInstance().dispatchIntent(0, err);
        }
    }

    /**
     * Copies names up to the first null. With names in slots 0 to 2 and slot 3 null, the result
     * has length 3, and all 32 slots filled give 32.
     */
    public String[] getAppNamesArray() {
        String[] provinces;
        int i = 0;
        int j = 0;
        for (i = 0; i < appNames.length; i++) {
            if (appNames[i] == null) {
                break;
            }
        }
        provinces = new String[i];
        for (j = 0; j < i; j++) {
            provinces[j] = appNames[j];
        }
        return provinces;
    }

    /**
     * Same prefix rule as getAppNamesArray, returned as a list.
     */
    public List<String> getAppNameList() {

        Logger.info(getClass(), "准备传递Applist---21");
        Logger.info(getClass(), "Prepare to pass the Applist---21");
        ArrayList<String> provinces;
        provinces = new ArrayList<String>();

        int i = 0;
        int j = 0;
        for (i = 0; i < appNames.length; i++) {
            if (appNames[i] == null) {
                break;
            }
        }
        Logger.info(getClass(), "准备传递Applist---22 i = " + i);
        LogUtil.log("Prepare to pass the Applist---22  i = ", i, getClass());
        for (j = 0; j < i; j++) {
            Logger.info(getClass(), "provinces[i] = " + appNames[j]);
            provinces.add(appNames[j]);
        }
        Logger.info(getClass(), "准备传递Applist---23");
        Logger.info(getClass(), "Prepare to pass the Applist---23");
        return provinces;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Reads log records 1 to 10 in order and stops at the first null. An exception on a read
     * leaves null and also stops the loop. A card with four records therefore gives four strings.
     */
    private List<String> getLastLogs() {
        Logger.info(getClass(), "getLastTenDetailInquiryInfo() >>>>>");

        String detailInquiryInfoTemp = null;
        ArrayList<String> detailInquiryInfoList = new ArrayList<String>();
        for (int index = 1; index < 11; index++) {
            detailInquiryInfoTemp = null;
            try {
                detailInquiryInfoTemp = emvCore.EmvReadCardLog(index);
            } catch (Exception ex) {
                Logger.info(getClass(), "读取日志出现异常 = " + ex.getMessage());
                Logger.info(getClass(), "The read log appears an exception = " + ex.getMessage());
            }
            Logger.info(getClass(), "%%%5pboc读取数据:" + detailInquiryInfoTemp);
            TaggedLog.logWithTag("%%%5pboc Reading data:", detailInquiryInfoTemp, getClass());
            if (detailInquiryInfoTemp != null) {
                detailInquiryInfoList.add(detailInquiryInfoTemp);
            } else {
                Logger.info(getClass(), "log is null ....");
                break;
            }
        }
        Logger.info(getClass(), "end getLastTenDetailInquiryInfo()");
        return detailInquiryInfoList;
    }
}
