/*
 * Wraps the native EMV kernel (EmvCore) behind the EmvService interface and runs each card
 * transaction on a private handler thread. emvProcess resets per-transaction state, powers the
 * card on, builds an EmvTransData from the TransactionContext and blocks in
 * kernel.startTransaction. While the kernel runs, it calls kernelListener, which turns each
 * question into an EmvRequest and hands it to notifyCallback; the app answers through the matching
 * set...Response method. A -8019 result asks the app to go online, and setOnlineProcResponse then
 * runs the second phase on the same handler. notifyCallback delivers PROCESS_FINISH and then
 * powers the card off, and the aborted flag cuts every stage short.
 */
package app.emv4;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.CryptoParams;
import app.crypto2.StringUtil;
import app.reader.AntennaPosition;
import app.reader.CardUtil;
import app.reader.ReaderSession;
import app.reader.SerialCardReader;
import app.reader.SlotType;
import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.DynamicReaderLimitForExpressPay;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.libpboc.EmvTransData;
import com.dorvovan.libpboc.InnerRupayPRMACQKEY_L;
import com.dorvovan.libpboc.InnerRupayPRMACQKEY_NL;
import com.dorvovan.libpboc.InnerRupayServiceCommParam;
import com.xinguodu.ddiinterface.Ddi;
import model.AppCandidate;
import model.AppSelectRequest;
import model.CardNoInfo;
import model.ActionRequest;
import model.CertRequest;
import model.PinInfo;
import smartcard.CardPowerRegistry;
import app.util.HexUtil;
import util3.Logger;
import util3.TagUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EmvServiceImpl implements EmvService {

    /**
     * Middle directory segment of the default parameter path that the two-argument constructor
     * builds under the app's files directory.
     */
    public static final String EMV_DIR = "emv";

    public final String tag = "EmvService";
    /**
     * Looper of the "EmvThread2" thread. kernel.init, every emvProcess run and every
     * online-response run are posted here, so they execute one after another in posting order.
     */
    public final Handler handler;
    /**
     * App listener for the running transaction. emvProcess sets it on the handler thread, and
     * abortProcessQuietly clears it so notifyCallback drops all later events.
     */
    public EmvCallback callback;
    /**
     * True when the current transaction's entry mode is contactless. It picks the RF or ICC1 slot
     * in activateCard, powerOffCard and buildCardInfo, and gates the contactless-only checks in
     * isCvmSkipped, getTrack2Ex and setPayWaveTransitKernel.
     */
    public boolean contactless;
    /**
     * Set from the TLV database in buildTransData and cleared at the start of each emvProcess run.
     * isCvmSkipped requires it before comparing the amount with unionPayQpsLimit.
     */
    public boolean unionPayQpsSupported = false;
    // 银联闪付免密限额
    public String unionPayQpsLimit = "000000000000";
    /**
     * Amount left-padded to 12 digits by buildTransData, for example "1500" becomes
     * "000000001500". isCvmSkipped compares it as a string against unionPayQpsLimit, which has the
     * same width.
     */
    public String transAmount;
    /**
     * Written by abortProcess, abortProcessQuietly and emvProcess on caller threads, and read on
     * the handler thread by the kernel listener and notifyCallback. That cross-thread use is why
     * the field is volatile.
     */
    public volatile boolean aborted;
    /**
     * Key info copied from the TransactionContext at the start of each emvProcess run.
     */
    public CryptoParams transListener = null;
    /**
     * Reset to false on every emvProcess run. While it is true, getTrack2 and getTrack2Ex return
     * null, and buildCardInfo leaves hwVersion and ats unset.
     */
    public boolean trackDataSkipped = false;
    /**
     * Taken from the context at transaction start. Together with contactless, it decides whether
     * setPayWaveTransitKernel modifies the TTQ before GPO.
     */
    public boolean contactlessTransitKernel = false;

    /**
     * Driver that powerOffCard calls only when readerType is AntennaPosition.OUTER.
     */
    public SerialCardReader readerDriver;
    /**
     * Compared with AntennaPosition.OUTER in powerOffCard to choose between the external reader
     * driver and the Ddi RF calls.
     */
    public AntennaPosition readerType;

    /**
     * Shared EmvCore.instance. Every call in this class goes through this one native kernel
     * object.
     */
    public EmvCore kernel;
    /**
     * Kernel-side questions. Each handler first checks aborted and, if it is set, answers the
     * kernel negatively at once so startTransaction can unwind. Otherwise it packs the question
     * into an EmvRequest for notifyCallback and leaves the answer to the app's matching
     * set...Response call.
     */
    public EmvCore.EmvCallback kernelListener = new EmvCore.EmvCallback() {
        @Override
        public void onCandidateList(AppSelectRequest candidates) {
            Logger.debug("call onSelApp");
            // On abort the selection answer is -1 instead of a candidate index.
            if (aborted) {
                kernel.onSelectAppResponse(-1);
                return;
            }
            // Copies each kernel AppCandidate into the service-level CandidateApp type, keeping
            // the kernel's order, so the index the app returns through setSelAppResponse lines up
            // with the kernel's list.
            List<CandidateApp> candidateList = new ArrayList<>();
            List<AppCandidate> candidatesList = candidates.getCandidates();

            for (AppCandidate appCandidate : candidatesList) {
                final CandidateApp candidateApp = new CandidateApp();
                candidateApp.aid = appCandidate.getAid();
                candidateApp.label = appCandidate.getAppLabel();
                candidateApp.preferredName = appCandidate.getPreferredName();
                candidateApp.issuerCode = appCandidate.getIssuerCodeTableIndex();
                candidateApp.priority = appCandidate.getPriority();
                candidateList.add(candidateApp);
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.SELECT_APP;
            emvRequest.appNames = candidates.getAppNames();
            emvRequest.apps = candidateList;
            // selectFlag carries the kernel's contactless flag for this candidate list to
            // callback.onSelectApp.
            emvRequest.selectFlag = candidates.isContactless();
            notifyCallback(emvRequest, callback);
        }

        // Amount request. notifyCallback handles REQUEST_AMOUNT with a bare break, so no app
        // method and no kernel response are issued from there.
        @Override
        public void onAccountRequest() {
            Logger.debug("call onRequestAmount");
            if (aborted) {
                kernel.onAmountResponse(null);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.REQUEST_AMOUNT;
            notifyCallback(emvRequest, callback);
        }

        // EC-switch confirmation. notifyCallback answers it itself with
        // onConfirmEcSwitchResponse(true), so the app never sees this step.
        @Override
        public void onLanguageRequest() {
            Logger.debug("call onConfirmEcSwitch");
            if (aborted) {
                kernel.onConfirmEcSwitchResponse(false);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.CONFIRM_EC_SWITCH;
            notifyCallback(emvRequest, callback);
        }

        // Routed as AFTER_FINAL_SELECTED_APP. The kernel's yes/no reply, onYesNoResponse, is the
        // same one onTransInitBeforeGpo sends with true after adjusting the TTQ.
        @Override
        public void onCancel() {
            Logger.debug("call onAfterFinalSelectedApp");
            if (aborted) {
                kernel.onYesNoResponse(false);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.AFTER_FINAL_SELECTED_APP;
            notifyCallback(emvRequest, callback);
        }

        // Card number confirmation. The answer comes back through setConfirmCardNoResponse as
        // onAcceptResponse.
        @Override
        public void onCardNumberConfirm(CardNoInfo cardNo) {
            Logger.debug("call onConfirmCardNo");
            if (aborted) {
                kernel.onAcceptResponse(false);
                return;
            }
            // ReaderSession is filled through reflection, one field at a time: name from the
            // kernel's card number, version from getTrack2, uid from getPan, hwVersion and ats
            // parsed from the same track string, and flag set to true. If any field name is
            // missing or not accessible, the stack trace is printed and no CONFIRM_CARD_NO request
            // is sent.
            try {
                ReaderSession card = new ReaderSession();
                Field f = card.getClass().getDeclaredField("name");
                f.setAccessible(true);
                f.set(card, cardNo.getCardNo());
                f.setAccessible(false);

                // Track data is read once and reused for version, hwVersion and ats, so all three
                // come from the same tag lookup. getTrack2 tries tag 57 and then 9F6B.
                String track2 = EmvServiceImpl.this.getTrack2();
                f = card.getClass().getDeclaredField("version");
                f.setAccessible(true);
                f.set(card, track2);
                f.setAccessible(false);

                f = card.getClass().getDeclaredField("uid");
                f.setAccessible(true);
                f.set(card, EmvServiceImpl.this.getPan());
                f.setAccessible(false);

                f = card.getClass().getDeclaredField("hwVersion");
                f.setAccessible(true);
                f.set(card, CardUtil.parseHwVersion(track2));
                f.setAccessible(false);

                f = card.getClass().getDeclaredField("ats");
                f.setAccessible(true);
                f.set(card, CardUtil.parseAts(track2));
                f.setAccessible(false);

                f = card.getClass().getDeclaredField("flag");
                f.setAccessible(true);
                f.set(card, true);
                f.setAccessible(false);

                EmvRequest emvRequest = new EmvRequest();
                emvRequest.type = EmvStep.CONFIRM_CARD_NO;
                emvRequest.cardInfo = card;
                notifyCallback(emvRequest, callback);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // Asks for the card to be presented again. notifyCallback powers the card off before
        // calling readCardAgain, and setContactlessTapCardResponse re-activates it before
        // answering with onKeepResponse.
        @Override
        public void onCardAction(ActionRequest actionRequest) {
            Logger.debug("call onReadCardAgain");
            if (aborted) {
                kernel.onKeepResponse(false);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.READ_CARD_AGAIN;
            emvRequest.prompt = actionRequest.getAction();
            notifyCallback(emvRequest, callback);
        }

        // PIN request. The answer returns through setPinInputResponse as
        // onCardholderResponse(isPinOk, isNoPinInput).
        @Override
        public void onPinEntry(PinInfo pinInfo) {
            Logger.debug("call onCardHolderInputPin");
            if (aborted) {
                kernel.onCardholderResponse(false, false);
                return;
            }
            // When isCvmSkipped finds an offline approval or a QPS amount within the limit, the
            // kernel is answered with (true, true) directly and the app is never asked for a PIN.
            if (isCvmSkipped()) {
                kernel.onCardholderResponse(true, true);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.REQUEST_INPUT_PIN;
            // A bypass flag of 0 is reported as pinBypassed true; any other value is reported as
            // false.
            emvRequest.pinBypassed = pinInfo.getBypassFlag() == 0;
            emvRequest.pinTryCount = pinInfo.getTryCount();
            notifyCallback(emvRequest, callback);
        }

        // Certificate check. notifyCallback auto-confirms it with onCardConfirmResponse(true) and
        // passes only the certificate type and number through the request, not to the app.
        @Override
        public void onCertificateRequest(CertRequest certRequest) {
            Logger.debug("call onCertVerify");
            if (aborted) {
                kernel.onCardConfirmResponse(false);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.CONFIRM_CERT;
            emvRequest.certType = certRequest.getCertType();
            emvRequest.certNumber = certRequest.getCertNumber();
            notifyCallback(emvRequest, callback);
        }

        // Kernel prompt code. notifyCallback maps 0 to 3 onto EmvPrompt values and passes null for
        // any other code. The app's answer comes back through setPromptResponse as
        // onRetryResponse.
        @Override
        public void onSelectApp(int type) {
            Logger.debug("call onPrompt");
            if (aborted) {
                kernel.onRetryResponse(false);
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.PROMPT;
            emvRequest.promptCode = type;
            notifyCallback(emvRequest, callback);
        }

        // Routed as REMOVE_CARD. setRemoveCardResponse answers with onApproveResponse, the same
        // reply sent here on abort.
        @Override
        public void onPinRequest() {
            Logger.debug("call onRemoveCard");
            if (aborted) {
                kernel.onApproveResponse();
                return;
            }
            EmvRequest emvRequest = new EmvRequest();
            emvRequest.type = EmvStep.REMOVE_CARD;
            notifyCallback(emvRequest, callback);
        }
    };

    /**
     * Starts a dedicated HandlerThread at priority -10 and posts kernel.init as its first task.
     * Because the looper is serial, init finishes before any later emvProcess or online-response
     * runnable starts.
     */
    public EmvServiceImpl() {
        kernel = EmvCore.instance;
        HandlerThread handlerThread = new HandlerThread("EmvThread2", -10);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.info("====EmvHandler2Impl start====");
                kernel.init();
                Logger.info("====EmvHandler2Impl end ====");
            }
        });
    }

    /**
     * @param emvDir emv的本地路径，含路径分隔符时直接使用该路径，否则使用内部目录
     *               files/emv/emvDir/EmvCore/
     */
    public EmvServiceImpl(Context context, String emvDir) {
        this();
        // An empty directory throws IllegalArgumentException, so the else branch below, which uses
        // the "common" directory, cannot be reached from this check.
        if (TextUtils.isEmpty(emvDir))
            throw new IllegalArgumentException("appId can not be empty");
        if (!TextUtils.isEmpty(emvDir)) {
            // Any value containing the platform separator is passed to setAppId unchanged. A bare
            // name such as "bank1" becomes <filesDir>/emv/bank1/EmvCore/, with a trailing
            // separator.
            if (emvDir.contains(File.separator)) {
                kernel.setAppId(emvDir);
                Logger.info("emv param path {}", emvDir);
            } else {
                String path = context.getFilesDir().getAbsolutePath() + File.separator + EMV_DIR + File.separator + emvDir + File.separator + "EmvCore" + File.separator;
                Logger.info("emv param path start {}", path);
                kernel.setAppId(path);
                Logger.info("emv param path end {}", path);
            }
        } else {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + EMV_DIR + File.separator + "common" + File.separator;
            kernel.setAppId(path);
            Logger.info("emv param path {}", path);
        }
    }

    /**
     * Hands the raw terminal-attribute bytes to the kernel. Returns -2 for null and 0 otherwise,
     * without checking the kernel's own result.
     */
    @Override
    public int setTerminalConfig(byte[] termConfig) {
        Logger.debug("call initTermConfig");
        if (termConfig == null) {
            return -2;
        }
        kernel.setTerminalAttribute(termConfig, termConfig.length);
        return 0;
    }

    /**
     * Loads AIDs one by one. Each element may be an AidConfig, which is encoded through
     * buildAidTlv, a raw TLV byte array, or a hex string. Any other type returns -2 at that
     * element. A kernel result other than 1 returns -1 at once, and entries loaded before the
     * failing one stay in the kernel. The method is synchronized with the other AID/CAPK list
     * methods on this instance.
     */
    @Override
    public synchronized <T> int setAidList(List<T> aidList) {
        Logger.debug("call setAidParaList");
        if (aidList == null || aidList.size() == 0)
            return -2;

        for (T aid : aidList) {
            byte[] tlvData;
            if (aid instanceof AidConfig) {
                AidConfig aidTemp = (AidConfig) aid;
                tlvData = HexUtil.hexToBytes(buildAidTlv(aidTemp));
            } else if (aid instanceof byte[]) {
                tlvData = (byte[]) aid;
            } else if (aid instanceof String) {
                tlvData = HexUtil.hexToBytes((String) aid);
            } else {
                return -2;
            }
            if (kernel.setAid(tlvData, tlvData.length) != 1)
                return -1;
        }
        return 0;
    }

    /**
     * CAPK counterpart of setAidList, with the same three accepted element types, early -2 or -1
     * returns and no rollback of entries already loaded. CardData elements are encoded through
     * buildCapkTlv.
     */
    @Override
    public synchronized <T> int setCapkList(List<T> pkLists) {
        Logger.debug("call setCAPKList");
        if (pkLists == null || pkLists.size() == 0) {
            return -2;
        }
        for (T capk : pkLists) {
            byte[] tlvData;
            if (capk instanceof CardData) {
                CardData capkTemp = (CardData) capk;
                tlvData = HexUtil.hexToBytes(buildCapkTlv(capkTemp));
            } else if (capk instanceof byte[]) {
                tlvData = (byte[]) capk;
            } else if (capk instanceof String) {
                tlvData = HexUtil.hexToBytes((String) capk);
            } else {
                return -2;
            }
            if (kernel.setCapk(tlvData, tlvData.length) != 1)
                return -1;
        }
        return 0;
    }

    @Override
    public void setEmvDebugLog(boolean enable) {
        kernel.emvDebugLog(enable);
    }

    @Override
    public void setSelAppResponse(int index) {
        Logger.debug("call onSetSelAppResponse");
        kernel.onSelectAppResponse(index);
    }

    /**
     * Re-powers the card first, because notifyCallback powered it off when it delivered
     * READ_CARD_AGAIN. activateCard's result is not checked before onKeepResponse is sent.
     */
    @Override
    public void setContactlessTapCardResponse(boolean value) {
        Logger.debug("call onSetContactlessTapCardResponse");
        activateCard();
        kernel.onKeepResponse(value);
    }

    @Override
    public void setConfirmCardNoResponse(boolean value) {
        Logger.debug("call onSetConfirmCardNoResponse");
        kernel.onAcceptResponse(value);
    }

    @Override
    public void setPinInputResponse(boolean isPinOk, boolean isNoPinInput) {
        Logger.debug("call onSetPinInputResponse");
        kernel.onCardholderResponse(isPinOk, isNoPinInput);
    }

    @Override
    public void setPromptResponse(boolean ok) {
        Logger.debug("call onSetPromptResponse");
        kernel.onRetryResponse(ok);
    }

    /**
     * Second phase after the app's host exchange. Posting to the handler makes this run after
     * emvProcess's runnable has returned from REQUEST_ONLINE, on the same thread the kernel used.
     * The method itself returns at once and only logs whether posting succeeded.
     */
    @Override
    public void setOnlineProcResponse(final int approve, final OnlineResponse response) {
        Logger.debug("call onSetOnlineProcResponse");
        Logger.info("mHandler:{}", handler);
        boolean result = handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.info("call onSetOnlineProcResponse handler");
                // An approve of 0 is sent to emvProcessFlow2 as 1, and any other value as 0. Empty
                // reject or auth codes are passed as null rather than as empty arrays. The codes
                // are encoded with the platform default charset.
                byte[] rejCode = null;
                byte[] authCode = null;
                byte[] recvF55 = null;
                if (response != null) {
                    Logger.info("rejCode {}", response.getRejCode());
                    Logger.info("authCode {}", response.getAuthCode());
                    Logger.info("recvF55 {}", HexUtil.bytesToHex(response.getF55()));
                    if (!TextUtils.isEmpty(response.getRejCode())) {
                        rejCode = response.getRejCode().getBytes();
                    }
                    if (!TextUtils.isEmpty(response.getAuthCode())) {
                        authCode = response.getAuthCode().getBytes();
                    }
                    recvF55 = response.getF55();
                }

                // 二次授权
                int ret = kernel.emvProcessFlow2((byte) (approve == 0 ? 1 : 0), rejCode, authCode, recvF55);
                Logger.info("二次授权结果 {}", ret);
                // The result is mapped without the quick-chip or QPS variants, so a kernel 201,
                // 211 or 301 here always becomes -8007.
                ret = mapResultCode(ret, false, false);

                // 获取脚本的信息
                final byte[] scriptResult = kernel.getIccReadTLV(new byte[]{(byte) 0xDF, 0x31}, false);
                Logger.info("scriptResult {}", HexUtil.bytesToHex(scriptResult));
                // Tag DF31 is read from the kernel, not the card. When it is present and
                // non-empty, it travels in the aid field of the EmvDataSet passed to
                // processFinish.
                final EmvDataSet emvDataSet = new EmvDataSet();
                if (scriptResult != null && scriptResult.length > 0) {
                    emvDataSet.aid = scriptResult;
                }

                // Four outcomes: success with a failed script gives -8026 with the script data,
                // success gives 0 with the data, failure with a failed script gives -8022 without
                // data, and any other failure passes the mapped code without data. isScriptFailed
                // decides the script part from TVR and TSI bits.
                if (ret == 0) {
                    if (EmvServiceImpl.this.isScriptFailed()) {
                        EmvRequest emvRequest = new EmvRequest();
                        emvRequest.type = EmvStep.PROCESS_FINISH;
                        emvRequest.resultCode = -8026;
                        emvRequest.scriptResult = emvDataSet;
                        notifyCallback(emvRequest, callback);
                    } else {
                        EmvRequest emvRequest = new EmvRequest();
                        emvRequest.type = EmvStep.PROCESS_FINISH;
                        emvRequest.resultCode = 0;
                        emvRequest.scriptResult = emvDataSet;
                        notifyCallback(emvRequest, callback);
                    }
                } else {
                    if (EmvServiceImpl.this.isScriptFailed()) {
                        EmvRequest emvRequest = new EmvRequest();
                        emvRequest.type = EmvStep.PROCESS_FINISH;
                        emvRequest.resultCode = -8022;
                        emvRequest.scriptResult = null;
                        notifyCallback(emvRequest, callback);
                    } else {
                        EmvRequest emvRequest = new EmvRequest();
                        emvRequest.type = EmvStep.PROCESS_FINISH;
                        emvRequest.resultCode = ret;
                        emvRequest.scriptResult = null;
                        notifyCallback(emvRequest, callback);
                    }
                }
            }
        });
        Logger.info("onSetOnlineProcResponse mHandler return:{}", result);
    }

    /**
     * Sets the TTQ bit for transit-kernel contactless cards, then unconditionally answers the
     * kernel's pending yes/no question with true. paySwitch is not used.
     */
    @Override
    public void onTransInitBeforeGpo(boolean paySwitch) {
        Logger.debug("call onSetTransInitBeforeGPOResponse");
        setPayWaveTransitKernel();
        kernel.onYesNoResponse(true);
    }

    /**
     * 交易终止
     */
    @Override
    public void abortProcess() {
        Logger.debug("call emvProcessCancel");
        // The flag is raised before cancelTransaction so that any kernel callback still in flight
        // answers negatively, and notifyCallback reports -8020 and powers the card off.
        aborted = true;
        kernel.cancelTransaction();
    }

    /**
     * 交易终止，并解除回调
     */
    @Override
    public void abortProcessQuietly() {
        Logger.debug("call emvProcessAbort");
        aborted = true;
        // With callback cleared, notifyCallback returns at its first check. No processFinish is
        // delivered and notifyCallback does not power the card off.
        callback = null;
        kernel.cancelTransaction();
    }

    /**
     * Reply to REMOVE_CARD.
     */
    @Override
    public void setRemoveCardResponse() {
        Logger.debug("call onSetRemoveCardResponse");
        kernel.onApproveResponse();
    }

    @Override
    public void setReaderType(AntennaPosition antennaPosition) {
    }

    /**
     * Returns -2 if either argument is null, otherwise 0 immediately. The transaction itself runs
     * asynchronously on the handler thread, and its result arrives only through emvCallback.
     */
    @Override
    public int emvProcess(final TransactionContext context, final EmvCallback emvCallback) {
        Logger.debug("call emvProcess");
        if (emvCallback == null || context == null) {
            return -2;
        }
        // Cleared on the caller's thread before posting, so an abort made after this call but
        // before the runnable starts still applies to the new transaction.
        aborted = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("emvProcess thread ：{}", Thread.currentThread());
                // Per-transaction state is reset here, on the handler thread, before the kernel
                // runs. Values from a previous card, such as QPS flag and limit, or the
                // skipped-track flag, do not carry over.
                callback = emvCallback;
                unionPayQpsSupported = false;
                unionPayQpsLimit = "000000000000";
                contactlessTransitKernel = context.isContactlessTransitKernel();
                transListener = context.getKeyInfo();
                trackDataSkipped = false;
                Logger.debug("before initEmvConfiguration");
                if (kernel != null) {
                    kernel.initEmvConfiguration();
                }
                Logger.debug("after initEmvConfiguration");
                // The slot must be known before activateCard, which chooses RF or ICC1 from this
                // field. A local copy is kept for the mapResultCode call after the kernel returns.
                contactless = context.getCardInfo() == EmvEntryMode.EMV_ENTRY_MODE_CONTACTLESS;
                boolean isContactless = contactless;
                Logger.debug("before powerOn");
                // If power-on fails, the transaction ends with -8014 before the kernel is started.
                if (!activateCard()) {
                    EmvRequest emvRequest = new EmvRequest();
                    emvRequest.type = EmvStep.PROCESS_FINISH;
                    emvRequest.resultCode = -8014;
                    emvRequest.scriptResult = null;
                    notifyCallback(emvRequest, callback);
                    return;
                }
                Logger.debug("after powerOn");
                // For contact cards, the Ddi system timeout is raised to 120000 while the kernel
                // runs and set to 30000 once it returns.
                if (EmvEntryMode.EMV_ENTRY_MODE_CONTACT.equals(context.getCardInfo())) {
                    Ddi.ddi_sys_set_timeout(120000);
                }
                Logger.debug("emvProcessFlow1 start");
                // Blocks until the kernel finishes its first phase. During that time,
                // kernelListener callbacks and the app's replies drive the flow.
                int ret = kernel.startTransaction(buildTransData(context), kernelListener);
                if (EmvEntryMode.EMV_ENTRY_MODE_CONTACT.equals(context.getCardInfo())) {
                    Ddi.ddi_sys_set_timeout(30000);
                }
                // isContactless is passed as the third flag, so for a contactless card a kernel
                // 201, 211 or 301 maps to -8002 instead of -8007.
                ret = mapResultCode(ret, false, isContactless);
                // -8019, from kernel 203 or 303, means the card wants online authorisation. The
                // card stays powered, and the flow continues in setOnlineProcResponse instead of
                // finishing here.
                if (ret == -8019) {
                    EmvRequest emvRequest = new EmvRequest();
                    emvRequest.type = EmvStep.REQUEST_ONLINE;
                    notifyCallback(emvRequest, callback);
                    return;
                }
                EmvRequest emvRequest = new EmvRequest();
                emvRequest.type = EmvStep.PROCESS_FINISH;
                emvRequest.resultCode = ret;
                emvRequest.scriptResult = null;
                notifyCallback(emvRequest, callback);
            }
        });
        return 0;
    }

    /**
     * Both the declared length and the array must be at least 5 bytes. The kernel type is passed
     * as its enum ordinal, so the order of ContactlessKernelType constants is part of the kernel
     * contract.
     */
    @Override
    public int appendAidIntoKernel(ContactlessKernelType kernelType, byte aidLen, byte[] aid) {
        if (aidLen < 5 || aid == null || aid.length < 5 || kernelType == null) {
            return -2;
        }
        return kernel.contactlessAppendAidIntoKernel(kernelType.ordinal(), aidLen, aid);
    }

    @Override
    public int selectAidFirst(byte aidLen, byte[] aid) {
        if (aidLen < 5 || aid == null || aid.length < 5) {
            return -2;
        }
        return kernel.selectAidFirst(aidLen, aid);
    }

    @Override
    public synchronized int getAidCount() {
        return kernel.getAidNum();
    }

    @Override
    public synchronized int getCapkCount() {
        return kernel.getCapkNum();
    }

    @Override
    public synchronized void deleteAllAid() {
        Logger.debug("call delAllAid");
        kernel.delAllAid();
    }

    @Override
    public synchronized void deleteAllCapk() {
        Logger.debug("call delAllCapk");
        kernel.delAllCapk();
    }

    /**
     * Returns false for null data, and otherwise true only when the kernel reports 1.
     */
    @Override
    public synchronized boolean deleteAid(final byte[] aidData) {
        Logger.debug("call delOneAid");
        return aidData != null && kernel.delOneAid(aidData, aidData.length) == 1;
    }

    /**
     * Unlike deleteAid, the length comes from the caller and is not checked against
     * capkData.length.
     */
    @Override
    public synchronized boolean deleteCapk(final byte[] capkData, int capkDataLen) {
        Logger.debug("call delOneCapk");
        return capkData != null && kernel.delOneCapk(capkData, capkDataLen) == 1;
    }

    /**
     * A null or empty tag returns null without calling the kernel. FROM_CARD passes true to
     * getIccReadTLV; every other source, including null, reads the kernel's copy.
     */
    @Override
    public byte[] getTlv(byte[] rid, TagSource source) {
        Logger.debug("call getTlv");
        if (rid == null || rid.length == 0)
            return null;
        String ridStr = HexUtil.bytesToHex(rid);
        String sourceStr = source == TagSource.FROM_CARD ? "card" : "kernel";
        Logger.info("tag {} form {}", ridStr, sourceStr);
        byte[] tlvTag = kernel.getIccReadTLV(rid, source == TagSource.FROM_CARD);
        if (tlvTag != null) {
            Logger.info("tag {},data {}", HexUtil.bytesToHex(rid), HexUtil.bytesToHex(tlvTag));
            return tlvTag;
        }
        Logger.info("data null");
        return null;
    }

    /**
     * Returns null if the kernel list is null, but an empty list for an empty kernel list.
     * listCapk returns null in both cases.
     */
    @Override
    public synchronized List<AidConfig> listAid() {
        List<byte[]> aidList = kernel.getAidList();
        if (aidList == null)
            return null;
        List<AidConfig> aidConfigList = new ArrayList<>();
        for (byte[] item : aidList) {
            AidConfig aidConfig = parseAid(HexUtil.bytesToHex(item));
            aidConfigList.add(aidConfig);
        }
        return aidConfigList;
    }

    @Override
    public synchronized List<CardData> listCapk() {
        List<CardData> cardDataList = new ArrayList<>();
        List<byte[]> capkList = kernel.getCapkList();
        if (capkList != null && capkList.size() != 0) {
            for (byte[] item : capkList) {
                CardData cardData = parseCapk(HexUtil.bytesToHex(item));
                cardDataList.add(cardData);
            }
            return cardDataList;
        }
        return null;
    }

    /**
     * Assembles card details directly after a transaction. The slot is RF or ICC1 from
     * contactless, uid comes from getPan, and version and name come from getTrack2Ex. When
     * trackDataSkipped is set, the track is null and hwVersion and ats are left unset.
     */
    @Override
    public ReaderSession buildCardInfo() {
        ReaderSession card = new ReaderSession();
        if (contactless) {
            card.slot = SlotType.RF;
        } else {
            card.slot = SlotType.ICC1;
        }
        card.uid = getPan();
        String track2Ex = getTrack2Ex();
        card.version = track2Ex;
        if (!trackDataSkipped) {
            card.hwVersion = CardUtil.parseHwVersion(track2Ex);
            card.ats = CardUtil.parseAts(track2Ex);
        }
        card.flag = true;
        card.name = CardUtil.parseName(track2Ex);
        return card;
    }

    /**
     * Concatenates the kernel TLVs for the given hex tags in order, skipping tags the kernel
     * lacks. The fixed 512-byte buffer makes ByteBuffer throw BufferOverflowException if the
     * combined TLVs exceed 512 bytes. For example, {"9F26","95"} yields the 9F26 TLV followed by
     * the 95 TLV as one hex string.
     */
    @Override
    public String buildTlvString(String[] tags) {
        ByteBuffer container = ByteBuffer.allocate(512);
        for (String tag : tags) {
            byte[] tlvData = getTlv(HexUtil.hexToBytes(tag), TagSource.FROM_KERNEL);
            if (tlvData == null || tlvData.length <= 0) {
                continue;
            }
            container.put(TagUtil.buildTlv(tag, tlvData));
        }
        // Only the bytes written so far, up to position, are returned, not the whole 512-byte
        // backing array.
        byte[] tags2 = Arrays.copyOfRange(container.array(), 0, container.position());
        return HexUtil.bytesToHex(tags2);
    }

    /**
     * Expects exactly 7 bytes from the kernel and returns null for any other length. Bytes 0 to 4
     * become tvr and bytes 5 to 6 become tsi.
     */
    @Override
    public PayWaveResult getPayWaveResult() {
        byte[] result = kernel.getPayWaveResult();
        byte[] tvr = new byte[5];
        byte[] tsi = new byte[2];
        if (result == null || result.length != 7) {
            return null;
        } else {
            Logger.info("getPayWaveResult result {}", HexUtil.bytesToHex(result));
            PayWaveResult attach2 = new PayWaveResult();
            System.arraycopy(result, 0, tvr, 0, 5);
            System.arraycopy(result, 5, tsi, 0, 2);
            attach2.tvr = tvr;
            attach2.tsi = tsi;
            Logger.info("getPayWaveResult tvr {}", HexUtil.bytesToHex(tvr));
            Logger.info("getPayWaveResult tsi {}", HexUtil.bytesToHex(attach2.tsi));
            return attach2;
        }
    }

    @Override
    public byte[] getContactlessKernelId() {
        return kernel.getEmvContactlessKernelId();
    }

    /**
     * Kernel codes 0 to 3 map to UNDEF, EMV, MSD and LEGACY. Any other code falls back to EMV, not
     * UNDEF.
     */
    @Override
    public ContactlessMode getContactlessMode() {
        int mode = kernel.getEmvContectLessMode();
        switch (mode) {
            case 0:
                return ContactlessMode.UNDEF;
            case 1:
                return ContactlessMode.EMV;
            case 2:
                return ContactlessMode.MSD;
            case 3:
                return ContactlessMode.LEGACY;
            default:
                return ContactlessMode.EMV;
        }
    }

    /**
     * Online PIN or signature is downgraded to EMV_CVMR_NA when isCvmSkipped holds, such as an
     * offline approval or a QPS amount within the limit. Other results are returned as the kernel
     * reports them.
     */
    @Override
    public CvmResult getCvmResult() {
        CvmResult retType = getContactlessCvmResult();
        if ((retType == CvmResult.EMV_CVMR_ONLINEPIN || retType == CvmResult.EMV_CVMR_SIGNATURE) && this.isCvmSkipped()) {
            return CvmResult.EMV_CVMR_NA;
        } else
            return getContactlessCvmResult();
    }

    /**
     * Packs each entry into one DynamicReaderLimit for setPaywaveDrl. Each byte array is truncated
     * to its destination's size. Returns -2 for null or empty input and -1 when the kernel does
     * not return 1.
     */
    @Override
    public int setContactlessLimits(List<CapkEntry> capkEntries) {
        if (capkEntries == null || capkEntries.size() == 0) {
            return -2;
        }
        DynamicReaderLimit[] limits = new DynamicReaderLimit[capkEntries.size()];
        for (int i = 0; i < capkEntries.size(); i++) {
            CapkEntry capkEntry = capkEntries.get(i);
            limits[i] = new DynamicReaderLimit();
            // The length byte records the full certificate length, even when the copy below
            // truncates it to the size of b. A length above 127 wraps negative in the byte cast.
            limits[i].a = (byte) capkEntry.getCertificate().length;
            System.arraycopy(capkEntry.getCertificate(), 0, limits[i].b, 0, Math.min(capkEntry.getCertificate().length, limits[i].b.length));
            // Flags are OR-ed into c[0] from bit 7 downward, and the low nibble is always forced
            // to 0x0F. For example, a valid, offline entry with index 0 gives 0x80 | 0x40 | 0x0F =
            // 0xCF.
            limits[i].c[0] |= capkEntry.isValid() ? 1 << 7 : 0;
            limits[i].c[0] |= capkEntry.isOffline() ? 1 << 6 : 0;
            limits[i].c[0] |= capkEntry.getIndex() > 0 ? 1 << 5 : 0;
            limits[i].c[0] |= capkEntry.isTested() ? 1 << 4 : 0;
            limits[i].c[0] |= capkEntry.isDdaSupported() ? 1 << 3 : 0;
            limits[i].c[0] |= capkEntry.isSdaSupported() ? 1 << 2 : 0;
            limits[i].c[0] |= 0x0F;
            System.arraycopy(capkEntry.getChecksum(), 0, limits[i].d, 0, Math.min(capkEntry.getChecksum().length, limits[i].d.length));
            System.arraycopy(capkEntry.getExponent(), 0, limits[i].e, 0, Math.min(capkEntry.getExponent().length, limits[i].e.length));
            System.arraycopy(capkEntry.getModulus(), 0, limits[i].f, 0, Math.min(capkEntry.getModulus().length, limits[i].f.length));
        }
        if (kernel.setPaywaveDrl(limits) != 1) {
            return -1;
        }
        return 0;
    }

    /**
     * Express-pay counterpart of setContactlessLimits, passing null as the second kernel argument.
     * Each boolean becomes 1 or 0, and each byte array is copied up to its destination's size.
     */
    @Override
    public int setExpressPayLimits(List<CapkEntry> capkEntries) {
        if (capkEntries == null || capkEntries.size() == 0)
            return -2;
        DynamicReaderLimitForExpressPay[] limits = new DynamicReaderLimitForExpressPay[capkEntries.size()];
        for (int i = 0; i < capkEntries.size(); i++) {
            CapkEntry capkEntry = capkEntries.get(i);
            limits[i] = new DynamicReaderLimitForExpressPay();
            if (capkEntry.isValid())
                limits[i].limitType = (byte) 1;
            else
                limits[i].limitType = (byte) 0;
            if (capkEntry.isTested())
                limits[i].statusCheck = (byte) 1;
            else
                limits[i].statusCheck = 0;
            if (capkEntry.isDdaSupported())
                limits[i].onDeviceCvm = (byte) 1;
            else
                limits[i].onDeviceCvm = (byte) 0;
            if (capkEntry.isSdaSupported())
                limits[i].cvmFlags = (byte) 1;
            else
                limits[i].cvmFlags = 0;

            System.arraycopy(capkEntry.getCertificate(), 0, limits[i].aidPrefix, 0, Math.min(capkEntry.getCertificate().length, limits[i].aidPrefix.length));
            // Each copy length is stored in its own byte before the copy. For example, an 8-byte
            // source into a 6-byte destination copies 6 bytes and stores 6.
            limits[i].statusFlags = (byte) Math.min(capkEntry.getChecksum().length, limits[i].floorLimit.length);
            System.arraycopy(capkEntry.getChecksum(), 0, limits[i].floorLimit, 0, limits[i].statusFlags);
            limits[i].cvmLimit = (byte) Math.min(capkEntry.getExponent().length, limits[i].transactionLimit.length);
            System.arraycopy(capkEntry.getExponent(), 0, limits[i].transactionLimit, 0, limits[i].cvmLimit);
            limits[i].readerMode = (byte) Math.min(capkEntry.getModulus().length, limits[i].offlineLimit.length);
            System.arraycopy(capkEntry.getModulus(), 0, limits[i].offlineLimit, 0, limits[i].readerMode);
        }
        if (kernel.setExpresspayDrl(limits, null) != 1) {
            return -1;
        }
        return 0;
    }

    /**
     * Same per-entry packing as setExpressPayLimits, plus one extra entry built the same way from
     * mainExpressPay and passed to the kernel as the second array. Returns -2 if the list or the
     * main entry is missing.
     */
    @Override
    public int setExpressPayLimitsWithMain(CapkEntry mainExpressPay, List<CapkEntry> capkEntries) {
        if (capkEntries == null || capkEntries.size() == 0 || mainExpressPay == null) {
            return -2;
        }
        DynamicReaderLimitForExpressPay[] drlDatas = new DynamicReaderLimitForExpressPay[capkEntries.size()];
        for (int i = 0; i < capkEntries.size(); i++) {
            CapkEntry capkEntry = capkEntries.get(i);
            drlDatas[i] = new DynamicReaderLimitForExpressPay();
            if (capkEntry.isValid())
                drlDatas[i].limitType = 1;
            else
                drlDatas[i].limitType = 0;
            if (capkEntry.isTested())
                drlDatas[i].statusCheck = 1;
            else
                drlDatas[i].statusCheck = 0;
            if (capkEntry.isDdaSupported())
                drlDatas[i].onDeviceCvm = 1;
            else
                drlDatas[i].onDeviceCvm = 0;
            if (capkEntry.isSdaSupported())
                drlDatas[i].cvmFlags = 1;
            else
                drlDatas[i].cvmFlags = 0;
            System.arraycopy(capkEntry.getCertificate(), 0, drlDatas[i].aidPrefix, 0, Math.min(capkEntry.getCertificate().length, drlDatas[i].aidPrefix.length));
            drlDatas[i].statusFlags = (byte) Math.min(capkEntry.getChecksum().length, drlDatas[i].floorLimit.length);
            System.arraycopy(capkEntry.getChecksum(), 0, drlDatas[i].floorLimit, 0, drlDatas[i].statusFlags);
            drlDatas[i].cvmLimit = (byte) Math.min(capkEntry.getExponent().length, drlDatas[i].transactionLimit.length);
            System.arraycopy(capkEntry.getExponent(), 0, drlDatas[i].transactionLimit, 0, drlDatas[i].cvmLimit);
            drlDatas[i].readerMode = (byte) Math.min(capkEntry.getModulus().length, drlDatas[i].offlineLimit.length);
            System.arraycopy(capkEntry.getModulus(), 0, drlDatas[i].offlineLimit, 0, drlDatas[i].readerMode);
        }
        // 1 << 0 is 1, so this array always holds exactly the single main entry.
        DynamicReaderLimitForExpressPay[] mainExpressPays = new DynamicReaderLimitForExpressPay[1 << 0];
        mainExpressPays[0] = new DynamicReaderLimitForExpressPay();
        if (mainExpressPay.isValid())
            mainExpressPays[0].limitType = 1;
        else
            mainExpressPays[0].limitType = 0;
        if (mainExpressPay.isTested())
            mainExpressPays[0].statusCheck = 1;
        else
            mainExpressPays[0].statusCheck = 0;
        if (mainExpressPay.isDdaSupported())
            mainExpressPays[0].onDeviceCvm = 1;
        else
            mainExpressPays[0].onDeviceCvm = 0;
        if (mainExpressPay.isSdaSupported())
            mainExpressPays[0].cvmFlags = 1;
        else
            mainExpressPays[0].cvmFlags = 0;

        System.arraycopy(mainExpressPay.getCertificate(), 0, mainExpressPays[0].aidPrefix, 0, Math.min(mainExpressPay.getCertificate().length, mainExpressPays[0].aidPrefix.length));
        mainExpressPays[0].statusFlags = (byte) Math.min(mainExpressPay.getChecksum().length, mainExpressPays[0].floorLimit.length);
        System.arraycopy(mainExpressPay.getChecksum(), 0, mainExpressPays[0].floorLimit, 0, mainExpressPays[0].statusFlags);
        mainExpressPays[0].cvmLimit = (byte) Math.min(mainExpressPay.getExponent().length, mainExpressPays[0].transactionLimit.length);
        System.arraycopy(mainExpressPay.getExponent(), 0, mainExpressPays[0].transactionLimit, 0, mainExpressPays[0].cvmLimit);
        mainExpressPays[0].readerMode = (byte) Math.min(mainExpressPay.getModulus().length, mainExpressPays[0].offlineLimit.length);
        System.arraycopy(mainExpressPay.getModulus(), 0, mainExpressPays[0].offlineLimit, 0, mainExpressPays[0].readerMode);

        if (kernel.setExpresspayDrl(drlDatas, mainExpressPays) != 1) {
            return -1;
        }
        return 0;
    }

    /**
     * Copies the card fields into InnerRupayServiceCommParam, truncating each array to its
     * destination. The optional crypto block becomes one InnerRupayPRMACQKEY_L, and up to 10
     * scripts become InnerRupayPRMACQKEY_NL entries. Returns -2 for null input and -1 when the
     * kernel does not return 1.
     */
    @Override
    public int setRupayServiceParam(CardAuthData cardAuthData) {
        if (cardAuthData == null) {
            return -2;
        }
        InnerRupayServiceCommParam commParam = new InnerRupayServiceCommParam();
        System.arraycopy(cardAuthData.getAtc(), 0, commParam.lengthBytes, 0, Math.min(cardAuthData.getAtc().length, commParam.lengthBytes.length));
        System.arraycopy(cardAuthData.getIad(), 0, commParam.keyBytes, 0, Math.min(cardAuthData.getIad().length, commParam.keyBytes.length));
        System.arraycopy(cardAuthData.getCvr(), 0, commParam.payloadBuffer, 0, Math.min(cardAuthData.getCvr().length, commParam.payloadBuffer.length));
        // The stored type byte equals the number of CVR bytes actually copied into payloadBuffer.
        commParam.type = (byte) Math.min(cardAuthData.getCvr().length, commParam.payloadBuffer.length);
        System.arraycopy(cardAuthData.getArqc(), 0, commParam.macBuffer, 0, Math.min(cardAuthData.getArqc().length, commParam.macBuffer.length));

        // Without a crypto block, null is passed for this argument to the kernel.
        InnerRupayPRMACQKEY_L prmacqkey_l = null;
        if (cardAuthData.getCryptoBlock() != null) {
            prmacqkey_l = new InnerRupayPRMACQKEY_L();
            prmacqkey_l.a = cardAuthData.getCryptoBlock().getCiphertext().clone();
            prmacqkey_l.b = cardAuthData.getCryptoBlock().getPlaintext().clone();
            prmacqkey_l.c = cardAuthData.getCryptoBlock().getNonce().clone();
            System.arraycopy(cardAuthData.getCryptoBlock().getCiphertext(), 0, prmacqkey_l.a, 0, Math.min(cardAuthData.getCryptoBlock().getCiphertext().length, prmacqkey_l.a.length));
            System.arraycopy(cardAuthData.getCryptoBlock().getPlaintext(), 0, prmacqkey_l.b, 0, Math.min(cardAuthData.getCryptoBlock().getPlaintext().length, prmacqkey_l.b.length));
            System.arraycopy(cardAuthData.getCryptoBlock().getNonce(), 0, prmacqkey_l.c, 0, Math.min(cardAuthData.getCryptoBlock().getNonce().length, prmacqkey_l.c.length));
        }

        int nl_size = 0;
        if (cardAuthData.getScripts() != null && cardAuthData.getScripts().size() > 0) {
            nl_size = cardAuthData.getScripts().size();
            Logger.info("nl_size: {}", nl_size);
        }

        InnerRupayPRMACQKEY_NL[] prmacqkey_nls = null;
        // Scripts beyond the first 10 are ignored. With no scripts, null is passed instead of an
        // empty array.
        if (nl_size > 0) {
            if (nl_size > 10) {
                nl_size = 10;
            }
            prmacqkey_nls = new InnerRupayPRMACQKEY_NL[nl_size];

            for (int i = 0; i < nl_size; i++) {
                IssuerScript script = cardAuthData.getScripts().get(i);
                prmacqkey_nls[i] = new InnerRupayPRMACQKEY_NL();
                prmacqkey_nls[i].a = script.getStatus();
                System.arraycopy(script.getIssuerData(), 0, prmacqkey_nls[i].b, 0, Math.min(script.getIssuerData().length, prmacqkey_nls[i].b.length));
                System.arraycopy(script.getScriptData(), 0, prmacqkey_nls[i].c, 0, Math.min(script.getScriptData().length, prmacqkey_nls[i].c.length));
                Logger.info("prmacqkey_nls keyIndex: {}", prmacqkey_nls[i].a);
                Logger.info("prmacqkey_nls PRMacqKey: {}", HexUtil.bytesToHex(prmacqkey_nls[i].b));
                Logger.info("prmacqkey_nls PRMacqKCV: {}", HexUtil.bytesToHex(prmacqkey_nls[i].c));
            }
        }

        Logger.info("commParam serviceId: {}", HexUtil.bytesToHex(commParam.lengthBytes));
        Logger.info("commParam serviceQualifier: {}", HexUtil.bytesToHex(commParam.keyBytes));
        Logger.info("commParam serviceDataLen: {}", commParam.type);
        Logger.info("commParam serviceData: {}", HexUtil.bytesToHex(commParam.payloadBuffer));
        Logger.info("commParam PRMissKey: {}", HexUtil.bytesToHex(commParam.macBuffer));

        if (prmacqkey_l != null) {
            Logger.info("prmacqkey_l PRMacqKey: {}", HexUtil.bytesToHex(prmacqkey_l.a));
            Logger.info("prmacqkey_l PRMacqKCVPermanent: {}", HexUtil.bytesToHex(prmacqkey_l.b));
            Logger.info("prmacqkey_l PRMacqKCVTemporary: {}", HexUtil.bytesToHex(prmacqkey_l.c));
        }

        if (kernel.setRupayServiceParam(commParam, prmacqkey_l, prmacqkey_nls) != 1) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns track data as uppercase hex, or null. For contactless cards in MSD mode, the AID
     * (tag 4F) chooses the source: A000000004 reads binary tag 9F6B, and A000000025 reads DF812B
     * as ASCII. Everything else, and any miss, falls back to tag 57.
     */
    public final String getTrack2Ex() {
        Logger.debug("call getTk2Ex");
        if (trackDataSkipped)
            return null;
        if (contactless && ContactlessMode.MSD == getContactlessMode()) {
            byte[] aidData = getTlv(new byte[]{(byte) 0x4F}, TagSource.FROM_KERNEL);
            if (aidData != null) {
                if (HexUtil.bytesToHex(aidData).toUpperCase().contains("A000000004")) {
                    byte[] tlvTag = getTlv(HexUtil.hexToBytes("9f6b"), TagSource.FROM_KERNEL);
                    if (tlvTag != null) {
                        Logger.debug("call getTk2Ex PAYPASS MSD");
                        String track = HexUtil.bytesToHex(tlvTag).toUpperCase();
                        // A track ending in the pad nibble F goes through
                        // StringUtil.trimRange(track, 1, 0), as in every track branch of this
                        // class.
                        if (track.endsWith("F")) {
                            return StringUtil.trimRange(track, 1, 0);
                        }
                        return track;
                    }
                } else if (HexUtil.bytesToHex(aidData).toUpperCase().contains("A000000025")) {
                    byte[] tlvTag = getTlv(HexUtil.hexToBytes("df812b"), TagSource.FROM_KERNEL);
                    if (tlvTag != null) {
                        Logger.debug("call getTk2Ex EXPRESSPAY MSD");
                        // The ASCII track has its ';' and '?' delimiters removed and '=' replaced
                        // by 'D' to match the binary form. For example, ";1234=5678?" becomes
                        // "1234D5678".
                        String track = new String(tlvTag).toUpperCase().replace(";", "").replace("?", "").replace("=", "D");
                        if (track.endsWith("F")) {
                            return StringUtil.trimRange(track, 1, 0);
                        }
                        return track;
                    }
                }
            }
        }

        byte[] tlvTag = getTlv(new byte[]{(byte) 0x57}, TagSource.FROM_KERNEL);
        if (tlvTag != null) {
            String track = HexUtil.bytesToHex(tlvTag).toUpperCase();
            if (track.endsWith("F")) {
                return StringUtil.trimRange(track, 1, 0);
            }
            return track;
        }
        return null;
    }

    /**
     * Kernel code 1 maps to ENUM_GPO and 2 to ENUM_TERMINAL. Every other value stays ENUM_UNKNOW.
     */
    @Override
    public BancomatSwitchInterface getBancomatSwitchInterface() {
        int result = kernel.getBancomatSwitchInterface();
        Logger.info("getBancomatSwitchInterface type{}", result);
        BancomatSwitchInterface bancomatSwitchInterfaceEnum = BancomatSwitchInterface.ENUM_UNKNOW;
        switch (result) {
            case 1: {
                bancomatSwitchInterfaceEnum = BancomatSwitchInterface.ENUM_GPO;
                break;
            }
            case 2: {
                bancomatSwitchInterfaceEnum = BancomatSwitchInterface.ENUM_TERMINAL;
                break;
            }
            default:
                break;
        }
        Logger.info("getBancomatSwitchInterface bancomatSwitchInterfaceEnum{}", bancomatSwitchInterfaceEnum);
        return bancomatSwitchInterfaceEnum;
    }

    /**
     * Requires an AID of at least 5 bytes and a non-empty kernel ID. The kernel's return value is
     * passed through unchanged.
     */
    @Override
    public int setBancomatKernelId(byte[] aid, byte[] kernelId) {
        if (aid == null || aid.length < 5 || kernelId == null || kernelId.length <= 0)
            return -2;
        return kernel.setDigitBANCOMATKernelId(aid, aid.length, kernelId, kernelId.length);
    }

    /**
     * A kernel request for a signature is suppressed when isCvmSkipped holds. Otherwise the
     * kernel's answer is returned as is.
     */
    @Override
    public boolean isSignatureRequired() {
        boolean ret = kernel.getSignNeed();
        return ret && isCvmSkipped() ? false : ret;
    }

    /**
     * Decides whether cardholder verification can be skipped, for contactless cards only, using
     * kernel copies of tags 4F and 9F27. Both onPinEntry, which auto-answers the PIN request, and
     * the CVM and signature getters depend on it.
     */
    public final boolean isCvmSkipped() {
        if (!contactless)
            return false;
        byte[] aidData = kernel.getIccReadTLV(new byte[]{(byte) 0x4F}, false);
        if (aidData == null)
            return false;
        Logger.info("4f {}", HexUtil.bytesToHex(aidData));
        Logger.info("mTransAmount {}", transAmount);
        Logger.info("mUnionPayConactlessQpsLimit {}", unionPayQpsLimit);
        Logger.info("mIsSupportUnionPayConactlessQps {}", unionPayQpsSupported);

        // Only AIDs containing A000000333 are considered. A 9F27 first byte of exactly 0x40 skips
        // CVM outright. Otherwise, the two listed AIDs qualify when QPS is supported and
        // transAmount does not exceed the limit. Both strings are 12-digit zero-padded, so string
        // order equals numeric order: "000000005000" against "000000030000" compares below, and
        // CVM is skipped.
        if (HexUtil.bytesToHex(aidData).toUpperCase().contains("A000000333")) {
            // 脱机批准,无需cvm
            byte[] cvmData = kernel.getIccReadTLV(new byte[]{(byte) 0x9F, 0x27}, false);
            if (cvmData != null && cvmData[0] == 0x40) {
                Logger.info("offline approve, do not need cvm ");
                return true;
            }

            // 银联qps开启并且金额在限制值内,免密免签
            if ((HexUtil.bytesToHex(aidData).toUpperCase().contains("A000000333010102") || HexUtil.bytesToHex(aidData).toUpperCase().contains("A000000333010103")) && unionPayQpsSupported && !(transAmount.compareToIgnoreCase(unionPayQpsLimit) > 0)) {
                Logger.info("UPI Qps free pwd");
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPureImplOptions(byte options) {
        kernel.setPureImplOptions(options);
    }

    @Override
    public int setPureTransType(byte value) {
        kernel.setPureTransTypeValueForAAT(value);
        return 0;
    }

    /**
     * Requires at least 5 capability bytes and returns the kernel's result code unchanged.
     */
    @Override
    public int setPureKernelCapab(byte[] kernelCap) {
        if (kernelCap == null || kernelCap.length < 5) {
            return -2;
        } else {
            int iRet = kernel.setPureKernelCapab(kernelCap);
            Logger.debug("EmvService setPureKernelCapab {}", iRet);
            return iRet;
        }
    }

    /**
     * Rejects null or anything over 128 bytes. An empty array is passed through to the kernel.
     */
    @Override
    public int setPureMtol(byte[] mtol) {
        if (mtol == null || mtol.length > 128) {
            return -2;
        }
        return kernel.setPureMTOL(mtol, mtol.length);
    }

    @Override
    public boolean isPagoBancomatBts() {
        return kernel.isPagoBancomatBTS();
    }

    /**
     * Writes tag values into the kernel, for example the modified TTQ from
     * setPayWaveTransitKernel. A kernel result of 1 becomes 0, and anything else becomes -1.
     */
    @Override
    public int setIccConfigTlv(byte[] iccConfigTlv_tagList, byte[] iccConfigTlv_tagValue) {
        Logger.debug("call setTlv");
        if (iccConfigTlv_tagList == null || iccConfigTlv_tagList.length == 0 || iccConfigTlv_tagValue == null)
            return -2;

        int ret = kernel.setIccConfigTLV(iccConfigTlv_tagList, iccConfigTlv_tagValue, iccConfigTlv_tagValue.length);
        return ret == 1 ? 0 : -1;
    }

    /**
     * The kernel result is mapped with both variant flags false, so it shares the code table used
     * for transactions.
     */
    @Override
    public int setContactAac() {
        int result = kernel.setContactAAC();
        Logger.debug("EmvService setContactAAC {}", result);
        return mapResultCode(result, false, false);
    }

    /**
     * Same static kernel call as setMbcardCertEnabled, differing only in returning 0.
     */
    @Override
    public int setMbcardCertSupport(boolean support) {
        EmvCore.setMbcardCertSupport(support);
        return 0;
    }

    @Override
    public void setMbcardCertEnabled(boolean support) {
        EmvCore.setMbcardCertSupport(support);
    }

    @Override
    public int clearLog() {
        kernel.clearLog();
        return 0;
    }

    @Override
    public void setRupayTransType(RupayTransactionType type) {
        kernel.setRupayTransType(type.code);
    }

    @Override
    public void setRupayForceOnline(boolean isForced) {
        EmvCore.setRupayForceOnline(isForced);
    }

    /**
     * A null config is ignored; otherwise its mode and priority go to the kernel.
     */
    @Override
    public void setRupayParameter(PollingConfig term) {
        if (term != null) {
            kernel.setRupayParameter(term.getMode(), term.getPriority());
        }
    }

    @Override
    public void setJcbTip(byte[] jcbTip) {
        kernel.setJcbTIP(jcbTip);
    }

    @Override
    public byte[] getJcbTip() {
        return kernel.getJcbTIP();
    }

    /**
     * Rejects a null first array or a non-positive second value, and otherwise returns the
     * kernel's result.
     */
    @Override
    public int setOfflinePinKey(byte[] modlen, int explen) {
        if (modlen == null || explen <= 0) {
            return -2;
        }
        return kernel.setOfflineEncipherPinPkData(modlen, explen);
    }

    /**
     * Carrier from kernelListener and the transaction runnables to notifyCallback. Only the fields
     * relevant to its type are filled; the rest keep Java defaults.
     */
    public class EmvRequest {
        public EmvStep type;
        public byte prompt;
        public List<String> appNames;
        public List<CandidateApp> apps;
        public ReaderSession cardInfo;
        public String certType;
        public String certNumber;
        public boolean pinBypassed;
        public int pinTryCount;
        public boolean selectFlag;
        public EmvDataSet scriptResult;
        public int resultCode;
        public int promptCode;
    }

    /**
     * Steps notifyCallback dispatches on. Each kernelListener handler produces exactly one of
     * them, and the emvProcess and online runnables produce REQUEST_ONLINE and PROCESS_FINISH.
     */
    public enum EmvStep {
        REQUEST_AMOUNT, SELECT_APP, CONFIRM_EC_SWITCH, CONFIRM_CARD_NO, REQUEST_INPUT_PIN,
        CONFIRM_CERT, REQUEST_ONLINE, READ_CARD_AGAIN, AFTER_FINAL_SELECTED_APP, PROCESS_FINISH, PROMPT, REMOVE_CARD;
    }

    /**
     * Single exit point from the kernel flow to the app. With no callback it does nothing. After
     * an abort, whatever the request, it clears user-set tags, reports -8020 and powers the card
     * off. Otherwise it dispatches on the step, answering the kernel itself for EC switch and
     * certificate checks.
     */
    public final void notifyCallback(EmvRequest request, EmvCallback callback) {
        if (callback == null) {
            return;
        }
        if (aborted) {
            kernel.initUserSetTag();
            callback.processFinish(-8020, null);
            powerOffCard();
            return;
        }
        switch (request.type) {
            // No app method exists for an amount request, so this step ends here.
            case REQUEST_AMOUNT:
                break;
            case SELECT_APP:
                callback.onSelectApp(request.appNames, request.apps, request.selectFlag);
                break;
            case CONFIRM_EC_SWITCH:
                Logger.debug("call onSetConfirmEcSwitchResponse");
                kernel.onConfirmEcSwitchResponse(true);
                break;
            case CONFIRM_CARD_NO:
                callback.onCardNumberRequest(request.cardInfo);
                break;
            case REQUEST_INPUT_PIN:
                callback.requestPinInput(request.pinBypassed, request.pinTryCount);
                break;
            case CONFIRM_CERT:
                Logger.debug("call onSetCertVerifyResponse");
                kernel.onCardConfirmResponse(true);
                break;
            case REQUEST_ONLINE:
                callback.requestOnline();
                break;
            // The card is powered off before readCardAgain, so the reader is idle while the user
            // re-presents the card. setContactlessTapCardResponse powers it back on.
            case READ_CARD_AGAIN:
                powerOffCard();
                callback.readCardAgain();
                break;
            case AFTER_FINAL_SELECTED_APP:
                callback.afterFinalSelectedApp();
                break;
            // User-set tags are cleared before the app sees the result, and the card is powered
            // off only after processFinish returns. Any kernel reads the app makes inside
            // processFinish therefore still happen with the card powered.
            case PROCESS_FINISH:
                kernel.initUserSetTag();
                callback.processFinish(request.resultCode, request.scriptResult);
                powerOffCard();
                break;
            // Prompt codes 0 to 3 map to the four EmvPrompt values. Any other code reaches
            // callback.prompt as null.
            case PROMPT:
                EmvPrompt prompt = null;
                switch (request.promptCode) {
                    case 0:
                        prompt = EmvPrompt.APP_SELECTION_IS_NOT_ACCEPTED;
                        break;
                    case 1:
                        prompt = EmvPrompt.OFFLINE_PIN_INCORRECT;
                        break;
                    case 2:
                        prompt = EmvPrompt.OFFLINE_PIN_CORRECT;
                        break;
                    case 3:
                        prompt = EmvPrompt.OFFLINE_PIN_INCORRECT_TRY_AGAIN;
                        break;
                    default:
                        break;
                }
                callback.prompt(prompt);
                break;
            case REMOVE_CARD:
                callback.removeCard();
                break;
        }
    }

    // TVR 第5字节 0x40 且 TSI 第1字节 0x10 时视为脚本处理失败
    public final boolean isScriptFailed() {
        // Reads TVR (tag 95) from the kernel and checks bit 0x40 of its fifth byte. Only if that
        // bit is set is TSI (tag 9B) read and checked for bit 0x10 of its first byte. A missing
        // tag at either step gives false.
        byte[] dataTvr = kernel.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        boolean isScriptFailed;
        isScriptFailed = (dataTvr != null && (0x40 == (0x40 & dataTvr[4])));
        if (isScriptFailed) {
            byte[] dataTsi = kernel.getIccReadTLV(new byte[]{(byte) 0x9B}, false);
            isScriptFailed = (dataTsi != null && (0x10 == (0x10 & dataTsi[0])));
        }
        return isScriptFailed;
    }

    /**
     * Powers down the slot that contactless selects and marks it inactive in CardPowerRegistry, so
     * the next activateCard powers it up again. For RF, an OUTER antenna uses readerDriver; any
     * other reader type removes, powers off and closes the RF field through Ddi.
     */
    public final void powerOffCard() {
        Logger.info("准备下电");
        if (contactless) {
            Logger.info("非接卡槽关闭");
            if (readerType == AntennaPosition.OUTER) {
                readerDriver.powerOff();
            } else {
                Ddi.ddi_rf_remove();
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }
            CardPowerRegistry.Holder.INSTANCE.setState(SlotType.RF, false);
        } else {
            Logger.info("接触卡槽关闭");
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            CardPowerRegistry.Holder.INSTANCE.setState(SlotType.ICC1, false);
        }
    }

    /**
     * Powers up the current slot only if CardPowerRegistry says it is inactive, and records
     * success in the registry. result starts at 0, so an already-active slot also returns true
     * without touching the hardware.
     */
    public final boolean activateCard() {
        Logger.info("准备激活卡片");
        int result = 0;
        if (contactless) {
            if (!CardPowerRegistry.Holder.INSTANCE.isActive(SlotType.RF)) {
                Logger.info("RF卡片未激活，自动激活");
                result = Ddi.ddi_rf_activate();
                Logger.info("激活{}", result == 0 ? "成功" : "失败");
                if (result == 0) {
                    CardPowerRegistry.Holder.INSTANCE.setState(SlotType.RF, true);
                }
            } else {
                Logger.info("RF卡片已激活");
            }
        } else {
            if (!CardPowerRegistry.Holder.INSTANCE.isActive(SlotType.ICC1)) {
                Logger.info("ICC卡片未上电，自动上电");
                byte[] atr = new byte[64];
                // Power-on writes the ATR into a 64-byte buffer, which is only logged here.
                result = Ddi.ddi_iccpsam_poweron(0, atr);
                Logger.info("上电{}", result == 0 ? "成功" : "失败");
                Logger.info("ddi_iccpsam_poweron{}", result);
                Logger.info("ddi_iccpsam_poweron atr{}", HexUtil.bytesToHex(atr));
                if (result == 0) {
                    CardPowerRegistry.Holder.INSTANCE.setState(SlotType.ICC1, true);
                }
            } else {
                Logger.info("ICC卡片已上电");
            }
        }
        return result == 0;
    }

    // 内核返回码转换为接口返回码
    public final int mapResultCode(int resultCode, boolean isQuickChip, boolean isUnionQpsChip) {
        // Translates kernel return codes into this interface's codes. Codes not listed map to -1.
        // Only the 201, 211 and 301 branch depends on the flags.
        int ret;
        switch (resultCode) {
            case 1:
            case -326:
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
            case 302:
            case 304:
                ret = 0;
                break;
            // With neither flag the result is -8007, and isQuickChip gives -8006. isUnionQpsChip
            // is tested last, so it overrides both with -8002. emvProcess passes the contactless
            // state as this third flag.
            case 201:
            case 211:
            case 301:
                if (isQuickChip) {
                    ret = -8006;
                } else {
                    ret = -8007;
                }
                if (isUnionQpsChip) {
                    ret = -8002;
                }
                break;
            // -8019 is the value emvProcess treats as a request to go online.
            case 203:
            case 303:
                ret = -8019;
                break;
            case -109:
            case -242:
            case -325:
                ret = -8027;
                break;
            case -401:
                ret = -8031;
                break;
            case -202:
            case -220:
            case -229:
            case -301:
            case -321:
                ret = -8025;
                break;
            case -223:
            case -319:
                ret = -8001;
                break;
            case -231:
                ret = -8015;
                break;
            case -207:
            case -308:
                ret = -8012;
                break;
            case -204:
            case -205:
            case -206:
            case -305:
            case -306:
            case -307:
                ret = -8009;
                break;
            case -203:
            case -209:
            case -219:
            case -222:
            case -302:
            case -304:
            case -310:
                ret = -8021;
                break;
            case -221:
            case -303:
                ret = -8028;
                break;
            case -210:
            case -311:
                ret = -8020;
                break;
            case -211:
            case -312:
                ret = -8010;
                break;
            case -212:
            case -313:
                ret = -8029;
                break;
            case -213:
            case -314:
                ret = -8014;
                break;
            case -214:
            case -315:
                ret = -8013;
                break;
            case -215:
            case -316:
                ret = -8024;
                break;
            case -224:
                ret = -8016;
                break;
            case -225:
                ret = -8017;
                break;
            case -329:
                ret = -8033;
                break;
            case -330:
                ret = -8032;
                break;
            case -331:
                ret = -8030;
                break;
            default:
                ret = -1;
                break;
        }
        Logger.info("resultFliter in {} out {}", resultCode, ret);
        return ret;
    }

    /**
     * Copies the TransactionContext into a fresh EmvTransData. Empty optional strings leave their
     * field unset. As side effects it sets transAmount and the QPS support flag and limit, which
     * emvProcess reset just before this call and which isCvmSkipped reads later.
     */
    public final EmvTransData buildTransData(final TransactionContext tp) {
        EmvTransData transData = new EmvTransData();

        // 流程类型
        if (tp.getProcessResult() != null) {
            switch (tp.getProcessResult()) {
                case EMV_PROCESS_FLOW_STANDARD:
                    transData.b = 0x00;
                    break;
                case EMV_PROCESS_FLOW_READ_APPDATA:
                    transData.b = 0x01;
                    break;
                default:
                    transData.b = 0x00;
                    break;
            }
        }

        // 商户号
        if (!TextUtils.isEmpty(tp.getMerchantId())) {
            // The merchant ID is padded to 8 hex digits and sent as 4 raw bytes. The terminal ID
            // below is padded to 12 characters and sent as ASCII.
            transData.c = HexUtil.hexToBytes(padLeft(tp.getMerchantId(), 8, '0'));
        }

        // 终端号
        if (!TextUtils.isEmpty(tp.getTerminalId())) {
            transData.d = padLeft(tp.getTerminalId(), 12, '0').getBytes();
        }

        // transAmount is set even when the amount is empty: padLeft of null or "" gives
        // "000000000000". Only the transData field depends on the amount being present.
        transAmount = padLeft(tp.getAmount(), 12, '0');

        // 交易金额
        if (!TextUtils.isEmpty(tp.getAmount())) {
            transData.e = transAmount.getBytes();
        }

        // 货币
        if (!TextUtils.isEmpty(tp.getCurrency())) {
            // Currency and date are each padded to 6 hex digits and converted to 3 raw bytes. For
            // example, "156" becomes "000156", which is sent as 00 01 56.
            transData.f = HexUtil.hexToBytes(padLeft(tp.getCurrency(), 6, '0'));
        }

        // 交易日期
        if (!TextUtils.isEmpty(tp.getDate())) {
            transData.g = HexUtil.hexToBytes(padLeft(tp.getDate(), 6, '0'));
        }

        if (tp.getChallenge() != null) {
            // At most the first 40 bytes of the challenge are kept.
            int length = Math.min(tp.getChallenge().length, 40);
            transData.h = Arrays.copyOfRange(tp.getChallenge(), 0, length);
        }

        if (!TextUtils.isEmpty(tp.getTime())) {
            transData.i = padLeft(tp.getTime(), 15, '0').getBytes();
        }

        if (!TextUtils.isEmpty(tp.getType())) {
            transData.j = padLeft(tp.getType(), 8, '0').getBytes();
        }

        // 交易类型
        transData.k = tp.getTransType();

        transData.l = (byte) 0x00;

        transData.m = (byte) tp.getCardInfo().ordinal();

        // 是否在线交易
        transData.n = (byte) (tp.isOnline() ? 1 : 0);

        transData.o = 0x00;

        // q stays 0x00 here, and is overwritten with 0xff below only when a TLV database is
        // supplied.
        transData.q = 0x00;

        // 流水号
        if (!TextUtils.isEmpty(tp.getStan())) {
            transData.y = padLeft(tp.getStan(), 3, '0').getBytes();
        }

        // 授权码
        if (!TextUtils.isEmpty(tp.getAuthCode())) {
            transData.z = padLeft(tp.getAuthCode(), 3, '0').getBytes();
        }

        // tlv参数
        TlvDatabase tlvdb = tp.getTlvDb();
        // When a TLV database is present, its flags become 1 or 0 bytes and it also supplies the
        // QPS support flag. A non-empty amount string replaces the default all-zero limit after
        // padding to 12 digits.
        if (tlvdb != null) {
            // DDA认证
            transData.A = (byte) (tlvdb.isDdaFlag() ? 1 : 0);
            // CDA认证
            transData.p = (byte) (tlvdb.isCdaFlag() ? 1 : 0);
            transData.r = (byte) 0x00;
            transData.q = (byte) 0xff;
            transData.s = (byte) (tlvdb.isMsdFlag() ? 1 : 0);
            unionPayQpsSupported = tlvdb.isUnionPayQpsSupported();
            if (!TextUtils.isEmpty(tlvdb.getAmountStr())) {
                unionPayQpsLimit = padLeft(tlvdb.getAmountStr(), 12, '0');
            }
        }

        TerminalConfig terminalConfig = tp.getTerminalConfig();
        if (terminalConfig != null) {
            transData.t = (byte) (terminalConfig.isSupported() ? 1 : 0);
            if (!TextUtils.isEmpty(terminalConfig.getTerminalValue())) {
                transData.v = padLeft(terminalConfig.getTerminalValue(), 12, '0').getBytes();
            }
        }

        PinConfig pinConfig = tp.getPinConfig();
        if (pinConfig != null) {
            transData.u = (byte) (pinConfig.isEnabled() ? 1 : 0);
            if (!TextUtils.isEmpty(pinConfig.getPinValue())) {
                transData.w = padLeft(pinConfig.getPinValue(), 12, '0').getBytes();
            }
        }

        transData.B = (byte) (tp.isFinished() ? 1 : 0);
        transData.C = (byte) (tp.isContactlessTransitKernel() ? 1 : 0);

        Outcome outcome = tp.getOutcome();
        if (outcome != null) {
            transData.x = (byte) (outcome.isApproved() ? 1 : 0);
        }

        return transData;
    }

    /**
     * Left-pads to len with padChar and never truncates longer input. For example, padLeft("123",
     * 6, '0') gives "000123", padLeft("1234567", 6, '0') stays "1234567", and null gives a string
     * made only of padChar.
     */
    public final String padLeft(String source, int len, char padChar) {
        if (source != null && source.length() >= len) {
            return source;
        } else {
            StringBuilder builder = new StringBuilder(source == null ? "" : source);
            while (builder.length() < len) {
                builder.insert(0, padChar);
            }
            return builder.toString();
        }
    }

    /**
     * Encodes an AidConfig as a concatenated uppercase hex TLV string in a fixed tag order, which
     * setAidList converts to bytes for the kernel. The two DF22 and DF23 tags are appended only
     * when their values are non-null.
     */
    public final String buildAidTlv(AidConfig config) {
        StringBuilder result = new StringBuilder();
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("9f06", HexUtil.hexToBytes(config.getAid()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df01", new byte[]{(byte) config.getKeyIndex()})));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("9f09", HexUtil.hexToBytes(config.getAppVersion()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df11", HexUtil.hexToBytes(config.getTacDenial()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df12", HexUtil.hexToBytes(config.getTacOnline()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df13", HexUtil.hexToBytes(config.getTacDefault()))));
        // Floor limit and threshold are sent as 4-byte binary: 5000 becomes hex 1388, padded to
        // "00001388". Percent and flag values are single bytes, so values above 255 wrap in the
        // cast.
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("9f1b", HexUtil.hexToBytes(
                padLeft(Integer.toHexString((int) config.getFloorLimit()), 8, '0')))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df15", HexUtil.hexToBytes(padLeft(
                Integer.toHexString((int) config.getThreshold()), 8, '0')))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df16", new byte[]{
                (byte) config.getMaxTargetPercent()})));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df17", new byte[]{
                (byte) config.getTargetPercent()})));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df14", HexUtil.hexToBytes(config.getDefaultDdol()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df18", new byte[]{(byte) config.getCvmFlag()})));
        // The four contactless limits are written as 12 decimal digits packed two per byte. For
        // example, 100000 becomes "000000100000", sent as 00 00 00 10 00 00. parseAid reads these
        // digits back with Long.valueOf.
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("9f7b", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "%012d",
                config.getContactlessLimit())))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df21", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "%012d",
                config.getCvmLimit())))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df20", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "%012d",
                config.getOfflineLimit())))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df19", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "%012d",
                config.getTransactionLimit())))));
        if (config.getExtraData() != null) {
            result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df22", HexUtil.hexToBytes(config.getExtraData()))));
        }
        if (config.getEntryMode() != null) {
            result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df23", new byte[]{(byte) config.getEntryMode().ordinal()})));
        }
        return result.toString().toUpperCase();
    }

    /**
     * Encodes a CardData as an uppercase hex TLV string in a fixed tag order, for setCapkList. The
     * two single-byte values wrap above 255 in the cast.
     */
    public final String buildCapkTlv(CardData cardData) {
        StringBuilder result = new StringBuilder();
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("9f06", HexUtil.hexToBytes(cardData.getHolderName()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("9f22", new byte[]{(byte) cardData.getReadCount()})));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df05", HexUtil.hexToBytes(cardData.getTrack3()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df06", new byte[]{(byte) cardData.getStatus()})));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df07", new byte[]{(byte) cardData.getFlags()})));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df02", HexUtil.hexToBytes(cardData.getTrack2()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df04", HexUtil.hexToBytes(cardData.getTrack1()))));
        result.append(HexUtil.bytesToHex(TagUtil.buildTlv("df03", HexUtil.hexToBytes(cardData.getPan()))));
        return result.toString().toUpperCase();
    }

    /**
     * Reverses buildAidTlv using the first occurrence of each tag and leaving absent tags at their
     * defaults. Hex-encoded numbers are parsed base 16, while the four 12-digit limits are read as
     * decimal digits. Input that is not valid hex or decimal throws NumberFormatException.
     */
    public final AidConfig parseAid(String tlvData) {
        AidConfig config = new AidConfig();
        List<String> tagAid = TagUtil.findAll(tlvData, "9f06");
        if (!tagAid.isEmpty()) {
            config.aid = tagAid.get(0);
        }

        List<String> tagKeyIndex = TagUtil.findAll(tlvData, "df01");
        if (!tagKeyIndex.isEmpty()) {
            config.keyIndex = Integer.parseInt(tagKeyIndex.get(0), 16);
        }

        List<String> appVersion = TagUtil.findAll(tlvData, "9f09");
        if (!appVersion.isEmpty()) {
            config.appVersion = appVersion.get(0);
        }

        List<String> tacDenial = TagUtil.findAll(tlvData, "df11");
        if (!tacDenial.isEmpty()) {
            config.tacDenial = tacDenial.get(0);
        }

        List<String> tacOnline = TagUtil.findAll(tlvData, "df12");
        if (!tacOnline.isEmpty()) {
            config.tacOnline = tacOnline.get(0);
        }

        List<String> tacDefault = TagUtil.findAll(tlvData, "df13");
        if (!tacDefault.isEmpty()) {
            config.tacDefault = tacDefault.get(0);
        }

        List<String> floorLimit = TagUtil.findAll(tlvData, "9f1b");
        if (!floorLimit.isEmpty()) {
            config.floorLimit = Integer.parseInt(floorLimit.get(0), 16);
        }

        List<String> threshold = TagUtil.findAll(tlvData, "df15");
        if (!threshold.isEmpty()) {
            config.threshold = Integer.parseInt(threshold.get(0), 16);
        }

        List<String> maxTargetPercent = TagUtil.findAll(tlvData, "df16");
        if (!maxTargetPercent.isEmpty()) {
            config.maxTargetPercent = Integer.parseInt(maxTargetPercent.get(0), 16);
        }

        List<String> targetPercent = TagUtil.findAll(tlvData, "df17");
        if (!targetPercent.isEmpty()) {
            config.targetPercent = Integer.parseInt(targetPercent.get(0), 16);
        }

        List<String> defaultDdol = TagUtil.findAll(tlvData, "df14");
        if (!defaultDdol.isEmpty()) {
            config.defaultDdol = defaultDdol.get(0);
        }

        List<String> cvmFlag = TagUtil.findAll(tlvData, "df18");
        if (!cvmFlag.isEmpty()) {
            config.cvmFlag = Integer.parseInt(cvmFlag.get(0), 16);
        }

        List<String> contactlessLimit = TagUtil.findAll(tlvData, "9f7b");
        if (!contactlessLimit.isEmpty()) {
            config.contactlessLimit = Long.valueOf(contactlessLimit.get(0));
        }

        List<String> cvmLimit = TagUtil.findAll(tlvData, "df21");
        if (!cvmLimit.isEmpty()) {
            config.cvmLimit = Long.valueOf(cvmLimit.get(0));
        }

        List<String> offlineLimit = TagUtil.findAll(tlvData, "df20");
        if (!offlineLimit.isEmpty()) {
            config.offlineLimit = Long.valueOf(offlineLimit.get(0));
        }

        List<String> transactionLimit = TagUtil.findAll(tlvData, "df19");
        if (!transactionLimit.isEmpty()) {
            config.transactionLimit = Long.valueOf(transactionLimit.get(0));
        }

        List<String> extraData = TagUtil.findAll(tlvData, "df22");
        if (!extraData.isEmpty()) {
            config.extraData = extraData.get(0);
        }

        List<String> entryMode = TagUtil.findAll(tlvData, "df23");
        if (!entryMode.isEmpty()) {
            int mode = Integer.parseInt(entryMode.get(0), 16);
            // An entry-mode byte of 1 maps to contact, 2 to contactless, and any other value to
            // both.
            config.entryMode = mode == 1 ? ResultListener.AID_ENTRY_CONTACT :
                    mode == 2 ? ResultListener.AID_ENTRY_CONTACTLESS :
                            ResultListener.AID_ENTRY_CONTACT_CONTACTLESS;
        }
        return config;
    }

    /**
     * Reverses buildCapkTlv using the first occurrence of each tag. The two single-byte tags are
     * parsed base 16, and the remaining values are kept as hex strings.
     */
    public final CardData parseCapk(String tlvData) {
        CardData card = new CardData();

        List<String> tagHolderName = TagUtil.findAll(tlvData, "9f06");
        if (!tagHolderName.isEmpty()) {
            card.holderName = tagHolderName.get(0);
        }

        List<String> tagReadCount = TagUtil.findAll(tlvData, "9f22");
        if (!tagReadCount.isEmpty()) {
            card.readCount = Integer.parseInt(tagReadCount.get(0), 16);
        }

        List<String> tagTrack3 = TagUtil.findAll(tlvData, "df05");
        if (!tagTrack3.isEmpty()) {
            card.track3 = tagTrack3.get(0);
        }

        List<String> tagStatus = TagUtil.findAll(tlvData, "df06");
        if (!tagStatus.isEmpty()) {
            card.status = Integer.parseInt(tagStatus.get(0), 16);
        }

        List<String> tagFlags = TagUtil.findAll(tlvData, "df07");
        if (!tagFlags.isEmpty()) {
            card.flags = Integer.parseInt(tagFlags.get(0), 16);
        }

        List<String> tagTrack2 = TagUtil.findAll(tlvData, "df02");
        if (!tagTrack2.isEmpty()) {
            card.track2 = tagTrack2.get(0);
        }

        List<String> tagTrack1 = TagUtil.findAll(tlvData, "df04");
        if (!tagTrack1.isEmpty()) {
            card.track1 = tagTrack1.get(0);
        }

        List<String> tagPan = TagUtil.findAll(tlvData, "df03");
        if (!tagPan.isEmpty()) {
            card.pan = tagPan.get(0);
        }

        return card;
    }

    // 非接过境内核时，在 TTQ 第1字节置位
    public final void setPayWaveTransitKernel() {
        // Acts only for a contactless transaction on the transit kernel whose kernel AID contains
        // one of the four listed prefixes. It sets bit 0 of the first TTQ (9F66) byte and writes
        // the tag back through setIccConfigTlv. For example, a first byte of 0x36 becomes 0x37.
        Log.d("emvdev", "isContactlessTransitKernel:" + contactlessTransitKernel);
        if (contactless && contactlessTransitKernel) {
            final byte[] aidValue = getTlv(new byte[]{(byte) 0x4F}, TagSource.FROM_KERNEL);
            if (aidValue != null && (HexUtil.bytesToHex(aidValue).toUpperCase().contains("A000000003") || HexUtil.bytesToHex(aidValue).toUpperCase().contains("A000000099") || HexUtil.bytesToHex(aidValue).toUpperCase().contains("A000000098") || HexUtil.bytesToHex(aidValue).toUpperCase().contains("A0000001211010"))) {
                final byte[] ttq = getTlv(HexUtil.hexToBytes("9F66"), TagSource.FROM_KERNEL);
                if (ttq != null) {
                    Log.d("emvdev", "SetPayWaveTransitKernel, TTQ" + HexUtil.bytesToHex(ttq));
                    ttq[0] |= (1 << 0x00);
                    Log.d("emvdev", "SetPayWaveTransitKernel, TTQ" + HexUtil.bytesToHex(ttq));
                    setIccConfigTlv(HexUtil.hexToBytes("9F66"), ttq);
                }
            }
        }
    }

    /**
     * Maps kernel codes 1 to 10 onto CvmResult values. 0 and any unknown code give EMV_CVMR_NA.
     * getCvmResult may then further downgrade online PIN or signature.
     */
    public final CvmResult getContactlessCvmResult() {
        CvmResult retType;
        int type = kernel.getEmvContactlessCvmResult();
        switch (type) {
            case 0:
            default:
                retType = CvmResult.EMV_CVMR_NA;
                break;
            case 1:
                retType = CvmResult.EMV_CVMR_NOCVM;
                break;
            case 2:
                retType = CvmResult.EMV_CVMR_SIGNATURE;
                break;
            case 3:
                retType = CvmResult.EMV_CVMR_ONLINEPIN;
                break;
            case 4:
                retType = CvmResult.EMV_CVMR_CONFVERIFIED;
                break;
            case 5:
                retType = CvmResult.EMV_CVMR_CDCVM;
                break;
            case 6:
                retType = CvmResult.EMV_CVMR_OFFLINEPIN_PLAINTEXT;
                break;
            case 7:
                retType = CvmResult.EMV_CVMR_OFFLINEPIN_ENCIPHER;
                break;
            case 8:
                retType = CvmResult.EMV_CVMR_OFFLINEPIN_PLAINTEXT_SIGNATURE;
                break;
            case 9:
                retType = CvmResult.EMV_CVMR_OFFLINEPIN_ENCIPHER_SIGNATURE;
                break;
            case 10:
                retType = CvmResult.EMV_CVMR_SKIP_CVM;
                break;
        }
        Logger.info("getEmvContactlessCvmResultEnum {}", retType);
        return retType;
    }

    /**
     * Returns kernel tag 5F34 as uppercase hex, or null when the kernel has no value for it.
     */
    public final String getPan() {
        byte[] panData = getTlv(new byte[]{(byte) 0x5f, (byte) 0x34}, TagSource.FROM_KERNEL);
        if (panData == null) {
            return null;
        }
        return HexUtil.bytesToHex(panData).toUpperCase();
    }

    // 优先读取 57 标签，没有时读取 9F6B
    public final String getTrack2() {
        // Tag 57 takes priority. 9F6B is tried only when 57 is absent, and unlike getTrack2Ex that
        // fallback applies regardless of AID or contactless mode. Null is returned when neither
        // tag exists or trackDataSkipped is set.
        if (trackDataSkipped)
            return null;
        byte[] tlvTag = getTlv(new byte[]{(byte) 0x57}, TagSource.FROM_KERNEL);
        if (tlvTag != null) {
            String track = HexUtil.bytesToHex(tlvTag).toUpperCase();
            if (track.endsWith("F")) {
                return StringUtil.trimRange(track, 1, 0);
            }
            return track;
        }
        String track = null;
        byte[] msdTag = getTlv(HexUtil.hexToBytes("9f6b"), TagSource.FROM_KERNEL);
        if (msdTag != null) {
            Logger.debug("call getTk2Ex PAYPASS MSD");
            track = HexUtil.bytesToHex(msdTag).toUpperCase();
            if (track.endsWith("F")) {
                return StringUtil.trimRange(track, 1, 0);
            }
        }
        return track;
    }
}
