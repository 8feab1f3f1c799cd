/*
 * Bridges an app-facing EMV API to the EmvL2 kernel. Configuration calls for AIDs, CAPKs, terminal
 * TLVs and reader limits go straight through, converting between hex strings, TLV bytes and model
 * objects. Transactions run on a dedicated handler thread: the card is powered up, the kernel is
 * started with emvListener, and each kernel request is wrapped in a TransContext and routed by
 * notifyCallback to the app's EmvCallback2. The app's set...Response call then releases the
 * waiting kernel through the matching signal method. The kernel's final code goes through
 * mapErrorCode and becomes either an online request or a finish report, after which the reader is
 * powered down. The flags cancelled, rfCard, callback, transAmount and offlineMode are shared by
 * the handler thread, the kernel callbacks and the app's response calls.
 */
package app.emv4;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.crypto.CryptoParams;
import app.reader.AntennaPosition;
import app.reader.CardUtil;
import app.reader.ReaderSession;
import app.reader.SerialCardReader;
import app.reader.SlotType;

import com.dorvovan.libpboc.DynamicReaderLimit;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvTransData;
import model.ActionRequest;
import model.AppSelectRequest;
import model.CardNoInfo;
import model.CertRequest;
import model.PinInfo;
import com.xinguodu.ddiinterface.Ddi;

import format.LogFormatter;
import params.ParameterFormatter;
import smartcard.CardPowerRegistry;
import app.crypto2.StringUtil;
import util3.FileUtil;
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

public class EmvServiceImpl2 implements EmvApi
{

    /**
     * Looper of the "EmvThread" HandlerThread. Kernel init, every transaction run and every
     * online-response run are posted here, so they execute one at a time in the order they were
     * posted.
     */
    public final Handler handler;
    public final String logTag;
    public static final String EMPTY = "";
    public Context context;
    /**
     * Set by cancelProcess, cleared at the start of each posted transaction run. While it is set,
     * each listener callback answers the kernel at once with a negative or false value, and
     * notifyCallback turns any step into a -8020 finish.
     */
    public boolean cancelled;
    /**
     * True when the card source is FROM_PICC. It picks the RF or the contact slot in activateCard
     * and stopReader, and it gates needCvm and the MSD branch of getTrackData, so it must be set
     * before activateCard runs.
     */
    public boolean rfCard;
    /**
     * Copied from config.isContactless() in emvProcess. mapErrorCode reads it to choose between
     * -8006 and -8007.
     */
    public boolean ecSwitch;
    /**
     * Stays null until setTerminalMode is called. Only OUTER changes behaviour: APDUs are routed
     * through outerReader, and stopReader powers that reader off.
     */
    public AntennaPosition terminalMode;
    public SerialCardReader outerReader;
    /**
     * Zero-padded to 12 characters so that needCvm can compare it with unionPayQpsLimit as a
     * string. With equal-length digit strings, string order matches numeric order. It is written
     * by setRequestAmountResponse and by buildEmvTransDataInst.
     */
    public String transAmount;
    /**
     * Target of notifyCallback. When cancelProcessAndClear sets it to null, every later
     * notification is dropped entirely, including its stopReader call.
     */
    public EmvCallback2 callback;

    public EmvL2 emvL2;
    /**
     * Reset to false and to the twelve-zero limit at the start of each emvProcess run, then
     * refilled from the config by buildEmvTransDataInst. needCvm reads both fields.
     */
    public boolean unionPayQpsSupported=false;
    public String unionPayQpsLimit="000000000000";
    public CryptoParams transInfo=null;
    /**
     * Reset to false by emvProcess. While it is true, getTrackData and getTrack2 return null and
     * buildCardInfo leaves hwVersion and ats unset.
     */
    public boolean offlineMode=false;

    /**
     * Each value selects one branch of notifyCallback. REQUEST_ONLINE and PROCESS_FINISH are
     * created by this class after the kernel returns; the kernel listener creates the others.
     */
    public enum EmvStep
    {
        REQUEST_AMOUNT,
        SELECT_APP,
        CONFIRM_EC_SWITCH,
        CONFIRM_CARD_NO,
        REQUEST_INPUT_PIN,
        CONFIRM_CERT,
        REQUEST_ONLINE,
        READ_CARD_AGAIN,
        AFTER_FINAL_SELECTED_APP,
        PROCESS_FINISH,
        PROMPT,
        REMOVE_CARD
    }

    /**
     * Carrier for a single notification. Only the fields that belong to the chosen step are
     * filled; the rest keep Java defaults (null, 0 or false).
     */
    public class TransContext
    {
        public EmvStep step;
        public List<String> aids;
        public List<CandidateApp> candidates;
        public boolean partialMatch;
        public ReaderSession session;
        public boolean offline;
        public int tryCount;
        public String certType;
        public String certNo;
        public int resultCode;
        public byte action;
        public int promptCode;
        public EmvDataSet dataSet;
    }

    /**
     * Kernel-side request handlers. Each one either answers at once with its signal method when
     * cancelled is set, or forwards the request to the app. The app later answers through the
     * set...Response method that calls the same signal method.
     */
    public EmvL2.TransactionCallback emvListener = new EmvL2.TransactionCallback()
    {

        // Answered by setSelAppResponse through signalIntResult; -1 is sent when cancelled. The
        // kernel's candidates are copied field by field into CandidateApp objects, so the app
        // never holds the kernel's model objects.
        @Override
        public void requestTagList(AppSelectRequest appSelectRequest) {
            Logger.info("");
            if (cancelled) {
                emvL2.signalIntResult(-1);
                return;
            }
            List<CandidateApp> cans = new ArrayList<>();
            for (model.AppCandidate can : appSelectRequest.getCandidates()){
                CandidateApp ca = new CandidateApp();
                ca.aid=can.getAid();
                ca.label=can.getAppLabel();
                ca.preferredName=can.getPreferredName();
                ca.priority=can.getPriority();
                ca.issuerCode=can.getIssuerCodeTableIndex();

                cans.add(ca);
            }

            TransContext transContext = new TransContext();
            transContext.step = EmvStep.SELECT_APP;
            transContext.aids = appSelectRequest.getAppNames();
            transContext.candidates = cans;
            // The contactless flag of the selection request travels in partialMatch and reaches
            // onSelectApp as its third argument.
            transContext.partialMatch = appSelectRequest.isContactless();
            notifyCallback(transContext, callback);
        }

        // Answered by setRequestAmountResponse through signalStringResult; a null string is sent
        // when cancelled.
        @Override
        public void requestTransactionInfo() {
            Logger.info("call onRequestAmount");
            if (cancelled) {
                emvL2.signalStringResult(null);
                return;
            }
            TransContext transContext = new TransContext();
            transContext.step = EmvStep.REQUEST_AMOUNT;
            notifyCallback(transContext, callback);
        }

        // Answered by setConfirmEcSwitchResponse through signalCardResult.
        @Override
        public void requestCardStatus() {
            Logger.info("call onConfirmEcSwitch");
            if (cancelled) {
                emvL2.signalCardResult(false);
                return;
            }
            TransContext transContext = new TransContext();
            transContext.step = EmvStep.CONFIRM_EC_SWITCH;
            notifyCallback(transContext, callback);
        }

        // Answered by setAfterFinalSelectedAppResponse through signalBoolResult.
        @Override
        public void requestAppData() {
            Logger.info("call onAfterFinalSelectedApp");
            if (cancelled) {
                emvL2.signalBoolResult(false);
                return;
            }
            TransContext transContext = new TransContext();
            transContext.step = EmvStep.AFTER_FINAL_SELECTED_APP;
            notifyCallback(transContext, callback);
        }

        // Answered by setConfirmCardNoResponse through signalOnlineResult. A ReaderSession is
        // filled through reflection with the card number, track 2 from getTrack2, the getCardInfo
        // value, two values parsed from track 2 by CardUtil, and a true flag. Accessibility is
        // switched back off after each field is set.
        @Override
        public void requestByString(CardNoInfo cardNoInfo) {
            Logger.info("call onConfirmCardNo");
            if (cancelled) {
                emvL2.signalOnlineResult(false);
                return;
            }
            try {
                ReaderSession card = new ReaderSession();
                Field cardNo = ReaderSession.class.getDeclaredField("");
                cardNo.setAccessible(true);
                cardNo.set(card, cardNoInfo.getCardNo());
                cardNo.setAccessible(false);
                String track2 = getTrack2();
                Field gapk = ReaderSession.class.getDeclaredField("");
                gapk.setAccessible(true);
                gapk.set(card, track2);
                gapk.setAccessible(false);
                Field uid = ReaderSession.class.getDeclaredField("");
                uid.setAccessible(true);
                uid.set(card, getCardInfo());
                uid.setAccessible(false);
                Field version = ReaderSession.class.getDeclaredField("");
                version.setAccessible(true);
                version.set(card, CardUtil.parseHwVersion(track2));
                version.setAccessible(false);
                Field hwVersion = ReaderSession.class.getDeclaredField("");
                hwVersion.setAccessible(true);
                hwVersion.set(card, CardUtil.parseAts(track2));
                hwVersion.setAccessible(false);
                Field flag = ReaderSession.class.getDeclaredField("");
                flag.setAccessible(true);
                flag.set(card, true);
                flag.setAccessible(false);
                TransContext transContext = new TransContext();
                transContext.step = EmvStep.CONFIRM_CARD_NO;
                transContext.session = card;
                notifyCallback(transContext, callback);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                // A missing field or a refused access is only printed; in that case no
                // CONFIRM_CARD_NO notification reaches the app.
                e.printStackTrace();
            }
        }

        // Answered by setReadCardAgainResponse through signalStatusResult. notifyCallback powers
        // the reader down before onReadCardAgain, and the response method powers it up again
        // before it signals.
        @Override
        public void requestByteValue(ActionRequest actionRequest) {
            Logger.info("call onReadCardAgain");
            if (cancelled) {
                emvL2.signalStatusResult(false);
                return;
            }
            TransContext transContext = new TransContext();
            transContext.step = EmvStep.READ_CARD_AGAIN;
            transContext.action = actionRequest.getAction();
            notifyCallback(transContext, callback);
        }

        // When needCvm is true, the kernel is answered with (true, true) at once and the app sees
        // no PIN request. Otherwise the app gets REQUEST_INPUT_PIN and answers through
        // setPinInputResponse.
        @Override
        public void requestRange(PinInfo pinInfo) {
            Logger.info("call onCardHolderInputPin");
            if (cancelled) {
                emvL2.signalDualResult(false, false);
                return;
            }
            if (needCvm()) {
                emvL2.signalDualResult(true, true);
            } else {
                TransContext transContext = new TransContext();
                transContext.step = EmvStep.REQUEST_INPUT_PIN;
                // offline is true only when the kernel's bypass flag is exactly 0.
                transContext.offline = pinInfo.getBypassFlag() == 0;
                transContext.tryCount = pinInfo.getTryCount();
                notifyCallback(transContext, callback);
            }
        }

        // Answered by setCertVerifyResponse through signalFlagResult, with the certificate type
        // and number passed along.
        @Override
        public void requestIdDocument(CertRequest certRequest) {
            Logger.info("call onCertVerify");
            if (cancelled) {
                emvL2.signalFlagResult(false);
                return;
            }
            TransContext transContext = new TransContext();
            transContext.step = EmvStep.CONFIRM_CERT;
            transContext.certType = certRequest.getCertType();
            transContext.certNo = certRequest.getCertNumber();
            notifyCallback(transContext, callback);
        }

        // Answered by setPromptResponse through signalTermResult. notifyCallback translates the
        // raw prompt code into an EmvPrompt.
        @Override
        public void requestByIndex(int promptCode) {
            Logger.info("call onPrompt");
            if (cancelled) {
                emvL2.signalTermResult(false);
                return;
            }
            TransContext  transContext = new TransContext();
            transContext.step = EmvStep.PROMPT;
            transContext.promptCode = promptCode;
            notifyCallback(transContext, callback);
        }

        // Answered by removeCardResponse through notifySuccess. A cancelled run sends the same
        // signal straight away, so the kernel is released either way.
        @Override
        public void requestKernelInfo() {
            Logger.info("call onRemoveCard");
            if (cancelled) {
                emvL2.notifySuccess();
                return;
            }
            TransContext transContext = new TransContext();
            transContext.step = EmvStep.REMOVE_CARD;
            notifyCallback(transContext, callback);
        }

    };

    /**
     * Shares the EmvL2.instance singleton. On Android a negative thread priority is higher than
     * the default of 0. kernel init is posted first, so it runs before any transaction posted
     * later.
     */
    public EmvServiceImpl2(){
        logTag="EmvService";

        emvL2=EmvL2.instance;
        HandlerThread ht = new HandlerThread("EmvThread", -10);
        ht.start();
        handler = new Handler(ht.getLooper());
        this.handler.post(new Runnable()
                           {
                               @Override
                               public void run()
                               {
                                   emvL2.init();
                               }
                           }
        );
    }

    /**
     * An empty appId throws before anything other than kernel init has been posted. The posted
     * work then tells the kernel where its parameter files are.
     */
    public EmvServiceImpl2(final Context context, final String appId){
        this();

        if(TextUtils.isEmpty(appId)){
            throw new IllegalArgumentException("appId can not be empty");
        }

        this.context=context;
        this.handler.post(new Runnable()
                          {
                              @Override
                              public void run()
                              {
                                  if(TextUtils.isEmpty(appId)){
                                      StringBuilder sb=new StringBuilder();
                                      sb.append(context.getFilesDir().getAbsolutePath());
                                      LogFormatter.appendAll(sb, File.separator, "", File.separator, "common");
                                      String internalPath=sb.append(File.separator).toString();

                                      emvL2.setAppId(internalPath);
                                      Logger.debug("emv param path {}", internalPath);
                                  }else if(appId.contains(File.separator)){
                                      emvL2.setAppId(appId);
                                      Logger.debug("emv param path {}", appId);
                                  }else{
                                      StringBuilder sb=new StringBuilder(context.getFilesDir().getAbsolutePath())
                                              .append(File.separator).append("").append(File.separator);
                                      String internalPath=ParameterFormatter.format(sb, appId, File.separator);

                                      StringBuilder sb2=new StringBuilder(Environment.getExternalStorageDirectory().getPath())
                                              .append(File.separator).append("").append(File.separator);
                                      String externalPath=ParameterFormatter.format(sb2, appId, File.separator);

                                      if(FileUtil.exists(externalPath)){
                                          FileUtil.copy(externalPath, internalPath);
                                      }

                                      emvL2.setAppId(internalPath);
                                      Logger.debug("emv param path {}", internalPath);
                                  }
                              }
                          }
        );
    }

    /**
     * cancelWait releases a kernel that is waiting for an app answer. The cancelled flag then
     * makes later listener calls answer negatively, and the next notification becomes a -8020
     * finish.
     */
    @Override
    public void cancelProcess()
    {
        Logger.info("call emvProcessCancel");
        this.cancelled=true;
        emvL2.cancelWait();
    }

    /**
     * Also drops the callback. After this call notifyCallback does nothing, so the app gets no
     * -8020 finish and notifyCallback does not power the reader down.
     */
    @Override
    public void cancelProcessAndClear()
    {
        Logger.info("call emvProcessCancel");
        this.cancelled=true;
        this.callback=null;
        emvL2.cancelWait();
    }

    /**
     * Returns -2 for a null buffer and 0 otherwise. The kernel's own result from
     * setTerminalAttribute is not checked.
     */
    @Override
    public int initTermConfig(byte[] buf)
    {
        Logger.info("call initTermConfig");
        if (null == buf) {
            return -2;
        }

        emvL2.setTerminalAttribute(buf, buf.length);

        return 0;
    }

    /**
     * Reads a hex TLV record back into an AidConfig by taking the first match for each field;
     * absent fields keep their defaults. Most numeric fields are parsed as hex, for example
     * "00002710" gives 10000, while the four limit fields go through Long.valueOf as decimal, for
     * example "000000010000" gives 10000. A hex field above 7FFFFFFF, such as "80000000", makes
     * Integer.parseInt throw NumberFormatException.
     */
    public final AidConfig parseAid(String str){
        AidConfig config  = new AidConfig();
        ArrayList<String> appId = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!appId.isEmpty()){
            config.aid = appId.get(0);
        }

        ArrayList<String> asi = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!asi.isEmpty()){
            config.asi = Integer.parseInt(asi.get(0), 16);
        }

        ArrayList<String> acquirerId = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!acquirerId.isEmpty()){
            config.acquirerId = acquirerId.get(0);
        }

        ArrayList<String> tacDenial = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!tacDenial.isEmpty()){
            config.tacDenial = tacDenial.get(0);
        }

        ArrayList<String> tacOnline = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!tacOnline.isEmpty()){
            config.tacOnline = tacOnline.get(0);
        }

        ArrayList<String> tacDefault = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!tacDefault.isEmpty()){
            config.tacDefault = tacDefault.get(0);
        }

        ArrayList<String> floorLimit = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!floorLimit.isEmpty()){
            config.floorLimit = Integer.parseInt(floorLimit.get(0), 16);
        }

        ArrayList<String> threshold = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!threshold.isEmpty()){
            config.threshold = Integer.parseInt(threshold.get(0), 16);
        }

        ArrayList<String> maxTargetPercent = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!maxTargetPercent.isEmpty()){
            config.maxTargetPercent = Integer.parseInt(maxTargetPercent.get(0), 16);
        }

        ArrayList<String> targetPercent = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!targetPercent.isEmpty()){
            config.targetPercent = Integer.parseInt(targetPercent.get(0), 16);
        }

        ArrayList<String> tdol = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!tdol.isEmpty()){
            config.tdol = tdol.get(0);
        }

        ArrayList<String> version = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!version.isEmpty()){
            config.version = Integer.parseInt(version.get(0), 16);
        }

        ArrayList<String> txnLimit = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!txnLimit.isEmpty()){
            config.txnLimit = Long.valueOf(txnLimit.get(0));
        }

        ArrayList<String> cvmLimit = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!cvmLimit.isEmpty()){
            config.cvmLimit = Long.valueOf(cvmLimit.get(0));
        }

        ArrayList<String> statusCheckLimit = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!statusCheckLimit.isEmpty()){
            config.statusCheckLimit = Long.valueOf(statusCheckLimit.get(0));
        }

        ArrayList<String> offlineLimit = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!offlineLimit.isEmpty()){
            config.offlineLimit = Long.valueOf(offlineLimit.get(0));
        }

        return config;
    }


    /**
     * Inverse of parseAid: each field is TLV-encoded in turn and the hex is concatenated. The
     * floor limit and threshold become 4 bytes, for example 10000 gives "2710", is padded to
     * "00002710" and encodes as 00 00 27 10. The single-byte fields keep only their low 8 bits, so
     * 300 is stored as 0x2C.
     */
    public final String buildAidString(AidConfig aidParams){
        StringBuilder sb=new StringBuilder();
        sb.append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(aidParams.getAid())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) aidParams.getAsi()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(aidParams.getAcquirerId())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(aidParams.getTacDenial())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(aidParams.getTacOnline())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(aidParams.getTacDefault())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(padLeft(Integer.toHexString((int) aidParams.getFloorLimit()), 8, '0'))))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(padLeft(Integer.toHexString((int) aidParams.getThreshold()), 8, '0'))))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) aidParams.getMaxTargetPercent()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) aidParams.getTargetPercent()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(aidParams.getTdol())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) aidParams.getVersion()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "", aidParams.getTxnLimit()))))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "", aidParams.getCvmLimit()))))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "", aidParams.getStatusCheckLimit()))))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(String.format(Locale.ENGLISH, "", aidParams.getOfflineLimit())))));

        // The result is upper-cased, so it matches the case that parseAid and the kernel receive
        // whether HexUtil emits upper or lower case.
        return sb.toString().toUpperCase();
    }

    /**
     * Same pattern as parseAid for key records: the first match for each field is taken,
     * readCount, status and flags are parsed as hex ints, and the rest stay hex strings.
     */
    public final CardData parseCapk(String str){
        CardData capk=new CardData();

        ArrayList<String> holderName = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!holderName.isEmpty()){
            capk.holderName = holderName.get(0);
        }

        ArrayList<String> readCount = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!readCount.isEmpty()){
            capk.readCount = Integer.parseInt(readCount.get(0), 16);
        }

        ArrayList<String> track3 = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!track3.isEmpty()){
            capk.track3 = track3.get(0);
        }

        ArrayList<String> status = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!status.isEmpty()){
            capk.status = Integer.parseInt(status.get(0), 16);
        }

        ArrayList<String> flags = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!flags.isEmpty()){
            capk.flags = Integer.parseInt(flags.get(0), 16);
        }

        ArrayList<String> track2 = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!track2.isEmpty()){
            capk.track2 = track2.get(0);
        }

        ArrayList<String> track1 = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!track1.isEmpty()){
            capk.track1 = track1.get(0);
        }

        ArrayList<String> pan = (ArrayList<String>) TagUtil.findValues(str, "");
        if(!pan.isEmpty()){
            capk.pan = pan.get(0);
        }

        return capk;
    }

    /**
     * Inverse of parseCapk; readCount, status and flags are each cast to one byte, so only their
     * low 8 bits survive.
     */
    public final String buildCapkString(CardData capk){
        StringBuilder sb=new StringBuilder();
        sb.append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(capk.getHolderName())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) capk.getReadCount()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(capk.getTrack3())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) capk.getStatus()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", new byte[]{(byte) capk.getFlags()}))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(capk.getTrack2())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(capk.getTrack1())))).
                append(HexUtil.bytesToHex(TagUtil.encodeTlv("", HexUtil.hexToBytes(capk.getPan()))));

        return sb.toString().toUpperCase();
    }

    /**
     * The list operations are synchronized on this service so that concurrent app threads
     * serialize. The posted transaction runs do not take this lock.
     */
    @Override
    public synchronized void delAllAid()
    {
        Logger.info("call delAllAid");
        emvL2.delAllAid();
    }

    @Override
    public synchronized void delAllCapk()
    {
        Logger.info("call delAllCapk");
        emvL2.delAllCapk();
    }

    @Override
    public synchronized int getAidNum()
    {
        return emvL2.getAidNum();
    }

    @Override
    public synchronized int getCapkNum()
    {
        return emvL2.getCapkNum();
    }

    /**
     * A null list from the kernel gives null, while an empty list gives an empty result;
     * getCapkList differs and returns null in both cases.
     */
    @Override
    public synchronized List<AidConfig> getAidList()
    {
        List<byte[]> aidParaList = emvL2.getAidList();

        if (null == aidParaList) {
            return null;
        }

        String aid = null;
        List<AidConfig> list = new ArrayList<AidConfig>();

        for (byte[] data : aidParaList) {
            aid = HexUtil.bytesToHex(data);
            list.add(parseAid(aid));
        }

        return list;
    }

    /**
     * Returns null when the kernel list is null or empty, otherwise one parsed CardData per raw
     * record.
     */
    @Override
    public synchronized List<CardData> getCapkList()
    {
        List<CardData> list = new ArrayList<CardData>();
        List<byte[]> capkList = emvL2.getCapkList();

        if (null == capkList || 0 == capkList.size()) {
            return null;
        }

        String capk = null;

        for(byte[] tem : capkList){
            capk = HexUtil.bytesToHex(tem);
            list.add(parseCapk(capk));
        }

        return list;
    }

    /**
     * Each entry may be raw TLV bytes, an AidConfig encoded by buildAidString, or a hex String.
     * The first unsupported type returns -2 and the first kernel result other than 1 returns -1.
     * Entries loaded before the failing one stay in the kernel.
     */
    @Override
    public synchronized <T> int setAidParaList(List<T> aidParaList)
    {
        Logger.info("call setAidParaList");

        if (null == aidParaList || aidParaList.size()==0) {
            return -2;
        }

        byte[] data = null;

        for (T obj : aidParaList) {
            if (obj instanceof byte[]) {
                data = (byte[]) obj;
            } else if (obj instanceof AidConfig) {
                data = HexUtil.hexToBytes(buildAidString((AidConfig) obj));
            } else if (obj instanceof String) {
                data = HexUtil.hexToBytes((String) obj);
            } else {
                return -2;
            }

            if (1 != emvL2.setAid(data, data.length))
            {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Same contract as setAidParaList, but each entry goes through the kernel's newSetAid.
     */
    @Override
    public synchronized <T> int newSetAidList(List<T> aidParaList)
    {
        Logger.info("call newSetAidParaList");

        if (null == aidParaList || aidParaList.size()==0) {
            return -2;
        }

        byte[] data = null;

        for (T obj : aidParaList) {
            if (obj instanceof byte[]) {
                data = (byte[]) obj;
            } else if (obj instanceof AidConfig) {
                data = HexUtil.hexToBytes(buildAidString((AidConfig) obj));
            } else if (obj instanceof String) {
                data = HexUtil.hexToBytes((String) obj);
            } else {
                return -2;
            }

            if (1 != emvL2.newSetAid(data, data.length))
            {
                return -1;
            }
        }

        return 0;
    }

    /**
     * A null aid returns false without calling the kernel; true requires the kernel to return
     * exactly 1.
     */
    @Override
    public synchronized boolean delOneAid(byte[] aid)
    {
        Logger.info("call delOneAid");
        return null != aid && 1 == emvL2.delOneAid(aid, aid.length);
    }

    @Override
    public synchronized boolean newDelOneAid(byte[] aid)
    {
        Logger.info("call newDelOneAid");
        return null != aid && 1 == emvL2.newDelOneAid(aid, aid.length);
    }

    /**
     * Same input types and return codes as setAidParaList, with CardData encoded by
     * buildCapkString. Stops at the first failure and keeps the keys already loaded.
     */
    @Override
    public synchronized <T> int setCapkList(List<T> capkList)
    {
        Logger.info("call setCAPKList");

        if (null == capkList || capkList.size()==0) {
            return -2;
        }

        byte[] data = null;

        for (T obj : capkList) {
            if (obj instanceof byte[]) {
                data = (byte[]) obj;
            } else if (obj instanceof CardData) {
                data = HexUtil.hexToBytes(buildCapkString((CardData) obj));
            } else if (obj instanceof String) {
                data = HexUtil.hexToBytes((String) obj);
            } else {
                return -2;
            }
            if (emvL2.setCapk(data, data.length) != 1)
            {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Mirrors setCapkList through the kernel's newSetCapk.
     */
    @Override
    public synchronized <T> int newSetCapkList(List<T> capkList)
    {
        Logger.info("call newSetCAPKList");

        if (null == capkList || capkList.size()==0) {
            return -2;
        }

        byte[] data = null;

        for (T obj : capkList) {
            if (obj instanceof byte[]) {
                data = (byte[]) obj;
            } else if (obj instanceof CardData) {
                data = HexUtil.hexToBytes(buildCapkString((CardData) obj));
            } else if (obj instanceof String) {
                data = HexUtil.hexToBytes((String) obj);
            } else {
                return -2;
            }
            if (emvL2.newSetCapk(data, data.length) != 1)
            {
                return -1;
            }
        }

        return 0;
    }

    /**
     * A null key returns false without calling the kernel. The index is passed through unchecked.
     */
    @Override
    public synchronized boolean delOneCapk(byte[] data, int index)
    {
        Logger.info("call delOneCapk");
        return null != data && 1 == emvL2.delOneCapk(data, index);
    }

    @Override
    public synchronized boolean newDelOneCapk(byte[] data, int index)
    {
        Logger.info("call newDelOneCapk");
        return null != data && 1 == emvL2.newDelOneCapk(data, index);
    }

    @Override
    public synchronized void newDelAllAid()
    {
        Logger.info("call newDelAllAid");
        emvL2.newDelAllAid();
    }

    @Override
    public synchronized void newDelAllCapk()
    {
        Logger.info("call newDelAllCapk");
        emvL2.newDelAllCapk();
    }

    @Override
    public synchronized int newGetAidNum()
    {
        return emvL2.newGetAidNum();
    }

    @Override
    public synchronized int newGetCapkNum()
    {
        return emvL2.newGetCapkNum();
    }

    /**
     * Same null and empty rules as getAidList, reading from newGetAidList.
     */
    @Override
    public synchronized List<AidConfig> newGetAidList()
    {
        List<byte[]> aidParaList = emvL2.newGetAidList();

        if (null == aidParaList) {
            return null;
        }

        String aid = null;
        List<AidConfig> list = new ArrayList<AidConfig>();

        for (byte[] data : aidParaList) {
            aid = HexUtil.bytesToHex(data);
            list.add(parseAid(aid));
        }

        return list;
    }

    /**
     * Same null-on-empty rule as getCapkList, reading from newGetCapkList.
     */
    @Override
    public synchronized List<CardData> newGetCapkList()
    {
        List<CardData> list = new ArrayList<CardData>();
        List<byte[]> capkList = emvL2.newGetCapkList();

        if (null == capkList || 0 == capkList.size()) {
            return null;
        }

        String capk = null;
        for(byte[] tem : capkList){
            capk = HexUtil.bytesToHex(tem);
            list.add(parseCapk(capk));
        }

        return list;
    }

    /**
     * -2 for a missing or empty tag or a null value; a zero-length value is still sent. Kernel
     * result 1 gives 0, anything else gives -1.
     */
    @Override
    public int setTerminalTlv(byte[] tag, byte[] value)
    {
        Logger.info("call setTlv");

        if (null == tag || 0 == tag.length || null == value) {
            return -2;
        }

        if (1 == emvL2.setIccConfigTLV(tag, value, value.length)) {
            return 0;
        }

        return -1;
    }

    @Override
    public ErrorCode getQpbocError()
    {
        // The kernel code is used directly as an ordinal into ErrorCode. A negative code, or one
        // at or beyond ErrorCode.values().length, throws ArrayIndexOutOfBoundsException.
        int errCode = emvL2.getQPBOCErrCode();
        return ErrorCode.values()[errCode];
    }

    @Override
    public PayWaveResult getPayWaveResult()
    {
        byte[] payWaveResult = emvL2.getPayWaveResult();
        byte[] tvr = new byte[5];
        byte[] tsi = new byte[2];

        // Only a 7-byte result is accepted: bytes 0 to 4 become the 5-byte TVR and bytes 5 to 6
        // the 2-byte TSI. Null or any other length returns null.
        if (null != payWaveResult && payWaveResult.length == 7) {
            Logger.debug("getPayWaveResult result {}", HexUtil.bytesToHex(payWaveResult));
            PayWaveResult result = new PayWaveResult();
            System.arraycopy(payWaveResult, 0, tvr, 0, 5);
            System.arraycopy(payWaveResult, 5, tsi, 0, 2);
            result.tvr = tvr;
            result.tsi = tsi;
            Logger.debug("getPayWaveResult tvr {}", HexUtil.bytesToHex(tvr));
            Logger.debug("getPayWaveResult tsi {}", HexUtil.bytesToHex(result.tsi));
            return result;
        }

        return null;
    }

    /**
     * Powers down whichever slot rfCard selects: the outer serial reader, or the built-in RF
     * remove, power-off and close sequence, or contact slot 0. The registry entry is then marked
     * inactive, so the next activateCard powers the card up again.
     */
    public final void stopReader(){
        if(rfCard){
            Logger.debug("");
            if (terminalMode == AntennaPosition.OUTER) {
                outerReader.powerOff();
            } else {
                Ddi.ddi_rf_remove();
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            }

            CardPowerRegistry.Holder.INSTANCE.setState(SlotType.RF, false);
        }else{
            Ddi.ddi_iccpsam_poweroff(0);
            Ddi.ddi_iccpsam_close(0);
            CardPowerRegistry.Holder.INSTANCE.setState(SlotType.ICC1, false);
        }
    }

    /**
     * The registry avoids powering up a card that is already active. In that case code stays 0 and
     * the method returns true. A slot is marked active only when the power-up call returns 0, and
     * any non-zero driver code is returned as false.
     */
    public final boolean activateCard() {
        int code = 0;
        byte[] atr;

        if (rfCard) {
            CardPowerRegistry ps = CardPowerRegistry.Holder.INSTANCE;
            if(!ps.isActive(SlotType.RF)){
                Logger.debug("卡片未激活，自动激活");
                code = Ddi.ddi_rf_activate();
                Logger.debug("", code==0?"":"");
                Logger.debug("ddi_rf_activate{}", code);

                if(code==0){
                    ps.setState(SlotType.RF, true);
                }
            }else{
                Logger.debug("");
            }

        } else {
            CardPowerRegistry ps = CardPowerRegistry.Holder.INSTANCE;
            if(!ps.isActive(SlotType.ICC1)) {
                Logger.debug("卡片未上电，自动上电");
                // 64-byte buffer that receives the ATR from the contact power-on; it is only
                // logged.
                atr = new byte[64];

                code = Ddi.ddi_iccpsam_poweron(0, atr);
                Logger.debug("", code==0?"":"");
                Logger.debug("", code);
                Logger.debug("", HexUtil.bytesToHex(atr));

                if(code==0){
                    ps.setState(SlotType.ICC1, true);
                }
            }
        }

        return code==0;
    }

    /**
     * With a null callback nothing happens at all, not even the power-down. A cancelled run
     * overrides whatever step was requested: user-set tags are reset, a -8020 finish is reported,
     * and the reader is powered down.
     */
    public final void notifyCallback(TransContext tc, EmvCallback2 callback){
        if(null!=callback){
            if(cancelled){
                emvL2.initUserSetTag();
                callback.onProcessFinish(-8020, null);
                stopReader();
                return;
            }

            switch (tc.step){
                case REQUEST_AMOUNT:
                    callback.onRequestAmount();
                    break;
                case SELECT_APP:
                    callback.onSelectApp(tc.aids, tc.candidates, tc.partialMatch);
                    break;
                case CONFIRM_EC_SWITCH:
                    callback.onConfirmEcSwitch();
                    break;
                case CONFIRM_CARD_NO:
                    callback.onConfirmCardNo(tc.session);
                    break;
                case REQUEST_INPUT_PIN:
                    callback.onRequestInputPin(tc.offline, tc.tryCount);
                    break;
                case CONFIRM_CERT:
                    callback.onConfirmCert(tc.certType, tc.certNo);
                    break;
                case REQUEST_ONLINE:
                    callback.onRequestOnline();
                    break;
                // The reader is powered down before the app is told, so the card can be presented
                // again; setReadCardAgainResponse powers it back up.
                case READ_CARD_AGAIN:
                    stopReader();
                    callback.onReadCardAgain();
                    break;
                case AFTER_FINAL_SELECTED_APP:
                    callback.onAfterFinalSelectedApp();
                    break;
                case REMOVE_CARD:
                    callback.onRemoveCard();
                    break;
                // The reader stays powered while onProcessFinish runs and is turned off only after
                // it returns.
                case PROCESS_FINISH:
                    emvL2.initUserSetTag();
                    callback.onProcessFinish(tc.resultCode, tc.dataSet);
                    stopReader();
                    break;
                // Prompt codes 0 to 3 map to the four EmvPrompt values; any other code reaches
                // onPrompt as null.
                case PROMPT:
                    EmvPrompt ep=null;
                    switch (tc.promptCode){
                        case 0:
                            ep=EmvPrompt.APP_SELECTION_IS_NOT_ACCEPTED;
                            break;
                        case 1:
                            ep=EmvPrompt.OFFLINE_PIN_INCORRECT;
                            break;
                        case 2:
                            ep=EmvPrompt.OFFLINE_PIN_CORRECT;
                            break;
                        case 3:
                            ep=EmvPrompt.OFFLINE_PIN_INCORRECT_TRY_AGAIN;
                            break;
                    }

                    callback.onPrompt(ep);
                    break;
            }
        }
    }

    /**
     * Returns -2 for a null callback or config, otherwise 0 at once; the outcome arrives later
     * through the callback on the handler thread. Every per-run flag is reset inside the posted
     * work, so a run queued behind another does not see stale state.
     */
    @Override
    public int emvProcess(final KernelConfig config, final EmvCallback2 cb)
    {
        Logger.info("call emvProcess");

        if (null == cb||null==config) {
            return -2;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                callback=cb;
                cancelled=false;
                unionPayQpsSupported=false;
                unionPayQpsLimit="000000000000";

                rfCard=config.getSource()==CardSource.FROM_PICC;
                ecSwitch=config.isContactless();
                boolean qpass=config.getHashType()==EmvMode.QPASS;
                transInfo=config.getKeyInfo();
                offlineMode=false;

                // When power-up fails the kernel is never started, and the app gets a -8014 finish
                // with no data.
                if(!activateCard()){
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = -8014;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                    return;
                }

                // For contact cards the system timeout is raised to 120000 for the length of
                // startTransaction and set to 30000 once it returns.
                if (CardSource.FROM_ICC.equals(config.getSource())) {
                    Ddi.ddi_sys_set_timeout(120000);
                }

                // buildEmvTransDataInst also refreshes transAmount and the QPS fields before the
                // kernel starts, so needCvm sees this run's values during the PIN request.
                int res = emvL2.startTransaction(buildEmvTransDataInst(config), emvListener);

                if (CardSource.FROM_ICC.equals(config.getSource())) {
                    Ddi.ddi_sys_set_timeout(30000);
                }

                // A mapped -8019 becomes REQUEST_ONLINE, and the app is then expected to call
                // setOnlineProcResponse; every other code is reported as a finish. Example: a
                // kernel result of 303 without qpass maps to -8019 and leads to onRequestOnline.
                res=mapErrorCode(res, ecSwitch, qpass);
                TransContext tc = new TransContext();
                if(res==-8019){
                    tc.step = EmvStep.REQUEST_ONLINE;
                }else{
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = res;
                    tc.dataSet = null;
                }
                notifyCallback(tc, callback);
            }

        });

        return 0;
    }


    // maps kernel return codes to the service result codes
    public final int mapErrorCode(int emvref, boolean ecSwitch, boolean qpass){
        // Kernel codes come in pairs (one from -3xx and one from -2xx) that map to the same
        // result, and any unlisted code gives -1. For 203 or 303, qpass combined with a true
        // checkFlag turns -8019 into -8003. For 201, 211 or 301 the result is -8006 when ecSwitch
        // is set and -8007 otherwise, and qpass overrides both with -8002.
        int paypassRes;
        switch (emvref) {
            case 1:
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
            case 302:
            case 305:
                paypassRes = 0;
                break;
            case 203:
            case 303:
                paypassRes = -8019;
                if (qpass && checkFlag()) {
                    paypassRes = -8003;
                }
                break;
            case 201:
            case 211:
            case 301:
                if(ecSwitch){
                    paypassRes = -8006;
                }else{
                    paypassRes = -8007;
                }
                if (qpass) {
                    paypassRes = -8002;
                }
                break;
            case -109:
            case -242:
            case 306:
                paypassRes = -8027;
                break;
            case -321:
            case -301:
            case -229:
            case -220:
            case -202:
                paypassRes = -8025;
                break;
            case -231:
                paypassRes = -8015;
                break;
            case -319:
            case -223:
                paypassRes = -8001;
                break;
            case -316:
            case -215:
                paypassRes = -8024;
                break;
            case -315:
            case -214:
                paypassRes = -8013;
                break;
            case -314:
            case -213:
                paypassRes = -8014;
                break;
            case -313:
            case -212:
                paypassRes = -8029;
                break;
            case -312:
            case -211:
                paypassRes = -8010;
                break;
            case -311:
            case -210:
                paypassRes = -8020;
                break;
            case -310:
            case -304:
            case -302:
            case -222:
            case -219:
            case -209:
            case -203:
                paypassRes = -8021;
                break;
            case -308:
            case -207:
                paypassRes = -8012;
                break;
            case -307:
            case -306:
            case -305:
            case -206:
            case -205:
            case -204:
                paypassRes = -8009;
                break;
            case -303:
            case -221:
                paypassRes = -8028;
                break;
            case -225:
                paypassRes = -8017;
                break;
            case -224:
                paypassRes = -8016;
                break;
            default:
                paypassRes = -1;
                break;
        }

        Logger.debug("resultFliter in {} out {}", emvref, paypassRes);
        return paypassRes;
    }

    /**
     * A null or empty tag returns null without calling the kernel. FROM_CARD reads the card's
     * value; every other TagSource reads the kernel's value.
     */
    @Override
    public byte[] getTlv(byte[] tag, TagSource from)
    {
        Logger.info("call getTlv");

        if (null != tag && 0 != tag.length) {
            Logger.debug("tag {} form {}", HexUtil.bytesToHex(tag),
                    from==TagSource.FROM_CARD?"card":"kernel");

            byte[] data = emvL2.getIccReadTLV(tag, from==TagSource.FROM_CARD);
            if (null != data) {
                Logger.debug("tag {},data length {}", HexUtil.bytesToHex(tag), data.length);
                return data;
            } else {
                Logger.debug("data null");
            }
        }

        return null;
    }

    /**
     * Concatenates the kernel value of each tag as TLV and returns the hex. Tags with no or empty
     * data are skipped. The buffer holds 512 bytes, and a larger total makes ByteBuffer.put throw
     * BufferOverflowException.
     */
    @Override
    public String getTlvStrings(String[] tags)
    {
        ByteBuffer bb = ByteBuffer.allocate(512);
        byte[] tag = null;
        byte[] data = null;

        for (String str : tags) {
            tag = HexUtil.hexToBytes(str);
            data = getTlv(tag, TagSource.FROM_KERNEL);
            if (null != data && data.length > 0) {
                bb.put(TagUtil.encodeTlv(str, data));
            }
        }

        return HexUtil.bytesToHex(Arrays.copyOfRange(bb.array(), 0, bb.position()));
    }

    @Override
    public void setPureImplOptions(byte pureImplOptions)
    {
        emvL2.setPureImplOptions(pureImplOptions);
    }

    /**
     * Calls the kernel only when isContact is at least 5 and appSelIdx has at least 5 bytes,
     * otherwise returns -2. Because byte is signed, a value above 127 is negative and also gives
     * -2.
     */
    @Override
    public int selectFirstAid(boolean isFirstCand, byte isContact, byte[] appSelIdx)
    {
        if (isContact >= 5 && null != appSelIdx && appSelIdx.length >= 5) {
            return emvL2.selectAidFirst(isFirstCand, isContact, appSelIdx);
        }

        return -2;
    }

    /**
     * Same guard as selectFirstAid: ppseNum of at least 5 and at least 5 record bytes, otherwise
     * -2.
     */
    @Override
    public int appendAidToKernel(byte ppseNum, byte[] ppseRecAid)
    {
        if (ppseNum >= 5 && null != ppseRecAid && ppseRecAid.length >= 5) {
            return emvL2.contactlessAppendPureAidIntoKernel(ppseNum, ppseRecAid);
        }

        return -2;
    }

    /**
     * Runs on the handler thread after the mapped -8019 from emvProcess. Only result 0 counts as
     * approved, and blank response or auth codes are passed as null. The second kernel pass is
     * mapped, and the outcome is then decided together with isScriptFailed.
     */
    @Override
    public void setOnlineProcResponse(final int result, final OnlineResponse onlineResponse)
    {
        Logger.info("call onSetOnlineProcResponse");
        handler.post(new Runnable() {

            @Override
            public void run() {
                int res;
                byte approved = (byte) (result == 0 ? 0x01 : 0x00);

                byte[] respData = null;
                byte[] authCode = null;
                byte[] recvField55 = null;
                if (null != onlineResponse) {
                    Logger.debug("", onlineResponse.getRespCode());
                    Logger.debug("authCode {}", onlineResponse.getAuthCode());
                    Logger.debug("recvF55 {}", HexUtil.bytesToHex(onlineResponse.getRecvF55()));
                    if (!TextUtils.isEmpty(onlineResponse.getRespCode()))
                    {
                        // getBytes() uses the platform default charset.
                        respData = onlineResponse.getRespCode().getBytes();
                    }

                    if (!TextUtils.isEmpty(onlineResponse.getAuthCode()))
                    {
                        authCode = onlineResponse.getAuthCode().getBytes();
                    }

                    recvField55 = onlineResponse.getRecvF55();
                }

                res = emvL2.emvProcessFlow2(approved, respData, authCode, recvField55);
                Logger.debug("", res);
                int code=mapErrorCode(res, false,false);

                // respData is reused here for tag DF31, which is read from the kernel and handed
                // to the app in data.aid when it is non-empty.
                respData = emvL2.getIccReadTLV(new byte[]{(byte) 0xDF, 0x31}, false);
                Logger.debug("scriptResult {}", HexUtil.bytesToHex(respData));
                EmvDataSet data = new EmvDataSet();
                if (null != respData && respData.length > 0) {
                    data.aid = respData;
                }

                TransContext tc = new TransContext();
                tc.step = EmvStep.PROCESS_FINISH;
                // The four outcomes are: 0 with script failure gives -8026, 0 without it gives 0,
                // a non-zero code with failure gives -8022, and any other code is passed on. Data
                // is attached only in the two zero cases.
                if(code==0){
                    if(isScriptFailed()){
                        tc.resultCode = -8026;
                    }else{
                        tc.resultCode = 0;
                    }
                    tc.dataSet = data;
                }else{
                    if(isScriptFailed()){
                        tc.resultCode = -8022;
                    }else{
                        tc.resultCode = code;
                    }
                    tc.dataSet = null;
                }
                notifyCallback(tc, callback);
            }
        });
    }

    /**
     * The response methods run on the caller's thread and signal the kernel directly, without
     * going through the handler. They must match the request that is pending.
     */
    @Override
    public void setConfirmEcSwitchResponse(final boolean res)
    {
        Logger.info("call onSetConfirmEcSwitchResponse");
        emvL2.signalCardResult(res);
    }

    @Override
    public void setRequestAmountResponse(final String amount)
    {
        Logger.info("call onSetRequestAmountResponse");
        // Keeps a padded copy for needCvm, for example "100" becomes "000000000100", but the
        // kernel receives the unpadded amount.
        transAmount=padLeft(amount, 12, '0');
        emvL2.signalStringResult(amount);
    }

    @Override
    public void setSelAppResponse(final int index)
    {
        Logger.info("call onSetSelAppResponse");
        emvL2.signalIntResult(index);
    }

    @Override
    public void setConfirmCardNoResponse(final boolean res)
    {
        Logger.info("call onSetConfirmCardNoResponse");
        emvL2.signalOnlineResult(res);
    }

    @Override
    public void setPinInputResponse(final boolean offlinePin, final boolean bypass)
    {
        Logger.info("call onSetPinInputResponse");
        emvL2.signalDualResult(offlinePin, bypass);
    }

    @Override
    public void setCertVerifyResponse(final boolean res)
    {
        Logger.info("call onSetCertVerifyResponse");
        emvL2.signalFlagResult(res);
    }

    @Override
    public void setReadCardAgainResponse(final boolean res)
    {
        Logger.info("call onSetReadCardAgainResponse");
        // Repowers the card that notifyCallback turned off before onReadCardAgain. The activation
        // result is not checked before the kernel is signalled.
        activateCard();
        emvL2.signalStatusResult(res);
    }

    @Override
    public void setAfterFinalSelectedAppResponse(final boolean res)
    {
        Logger.info("call onSetAfterFinalSelectedAppResponse");
        emvL2.signalBoolResult(res);
    }

    @Override
    public void setPromptResponse(final boolean res)
    {
        Logger.info("call onSetPromptResponse");
        emvL2.signalTermResult(res);
    }

    @Override
    public void removeCardResponse()
    {
        Logger.info("call onSetRemoveCardResponse");
        emvL2.notifySuccess();
    }

    /**
     * A new SerialCardReader is created on every call, whatever the mode. Only OUTER installs the
     * kernel card handler, which forwards the first i bytes of each command to the serial reader
     * with a timeout argument of 10000. processCardData reports 0 without doing anything.
     */
    @Override
    public void setTerminalMode(AntennaPosition mode)
    {
        this.terminalMode = mode;

        this.outerReader=new SerialCardReader();

        if (mode == AntennaPosition.OUTER)
        {
            EmvL2.setCardHandler(new EmvL2.ApduProcessor() {
                @Override
                public int exchangeApdu(byte[] bytes, int i, byte[] bytes2, int[] ints) {

                    return outerReader.exchangeApdu(Arrays.copyOf(bytes, i), bytes2, ints, 10000);
                }

                @Override
                public int processCardData(byte[] bytes, int i) {
                    return 0;
                }
            });
        }

    }

    /**
     * The kernel code is mapped with ecSwitch and qpass both off.
     */
    @Override
    public int setContactAac()
    {
        int ref = emvL2.setContactAAC();
        Logger.info("EmvService setContactAAC {}", ref);
        ref = mapErrorCode(ref, false, false);
        return ref;
    }

    /**
     * Needs at least 5 bytes, otherwise returns -2; the kernel result is returned unmapped.
     */
    @Override
    public int setPureKernelCapab(byte[] capab)
    {
        if (null == capab || capab.length < 5)
        {
            return -2;
        }
        int ref = emvL2.setPureKernelCapab(capab);
        Logger.info("EmvService setPureKernelCapab {}", ref);
        return ref;
    }

    @Override
    public void setMbcardCertSupport(boolean mbcardCertSupported)
    {
        EmvL2.setMbcardCertSupport(mbcardCertSupported);
    }

    @Override
    public void setRupayTransType(RupayTransactionType type)
    {
        emvL2.setRupayTransType(type.code);
    }

    @Override
    public void setEmvDebugLog(boolean debuggable)
    {
        emvL2.emvDebugLog(debuggable);
    }

    /**
     * Converts each entry into a DynamicReaderLimit and loads the whole array in one setDrl call
     * with set 1; a kernel result other than 1 gives -1. Byte arrays are copied up to the shorter
     * length, so longer inputs are cut off, and a key length of 256 or more wraps in the byte
     * cast.
     */
    @Override
    public int setReaderLimitsA(List<CapkEntry> entryList)
    {
        if (null == entryList || entryList.size() ==0) {
            return -2;
        }

        int size = entryList.size();
        DynamicReaderLimit[] ctlsCapkItems = new DynamicReaderLimit[size];
        CapkEntry entry = null;

        for (int i = 0; i < size; i++)
        {
            entry = entryList.get(i);
            ctlsCapkItems[i] = new DynamicReaderLimit();
            ctlsCapkItems[i].a = (byte) entry.getCertificate().length;
            System.arraycopy(entry.getCertificate(), 0, ctlsCapkItems[i].b, 0,
                    Math.min(entry.getCertificate().length, ctlsCapkItems[i].b.length));
            // Flag byte: 0x80 valid, 0x40 offline, 0x20 index above 0, 0x10 tested, 0x08 DDA, 0x04
            // SDA, then 0x0F ORed in. Example: valid, index 3, DDA and SDA give
            // 0x80|0x20|0x08|0x04|0x0F = 0xAF.
            ctlsCapkItems[i].c[0] |= entry.isValid() ? (1 << 7) : 0;
            ctlsCapkItems[i].c[0] |= entry.isOffline() ? (1 << 6) : 0;
            ctlsCapkItems[i].c[0] |= entry.getIndex() > 0 ? (1 << 5) : 0;
            ctlsCapkItems[i].c[0] |= entry.isTested() ? (1 << 4) : 0;
            ctlsCapkItems[i].c[0] |= entry.isDdaSupported() ? (1 << 3) : 0;
            ctlsCapkItems[i].c[0] |= entry.isSdaSupported() ? (1 << 2) : 0;
            ctlsCapkItems[i].c[0] |= 0x0F;
            System.arraycopy(entry.getChecksum(), 0, ctlsCapkItems[i].d, 0,
                    Math.min(entry.getChecksum().length, ctlsCapkItems[i].d.length));
            System.arraycopy(entry.getExponent(), 0, ctlsCapkItems[i].e, 0,
                    Math.min(entry.getExponent().length, ctlsCapkItems[i].e.length));
            System.arraycopy(entry.getModulus(), 0, ctlsCapkItems[i].f, 0,
                    Math.min(entry.getModulus().length, ctlsCapkItems[i].f.length));
        }
        if (1 != emvL2.setDrl(ctlsCapkItems, 1)) {
            return -1;
        }
        return 0;
    }

    /**
     * Identical conversion to setReaderLimitsA, loaded into set 2.
     */
    @Override
    public int setReaderLimitsB(List<CapkEntry> entryList)
    {
        if (null == entryList || entryList.size() ==0) {
            return -2;
        }

        int size = entryList.size();
        DynamicReaderLimit[] ctlsCapkItems = new DynamicReaderLimit[size];
        CapkEntry entry = null;

        for (int i = 0; i < size; i++)
        {
            entry = entryList.get(i);
            ctlsCapkItems[i] = new DynamicReaderLimit();
            ctlsCapkItems[i].a = (byte) entry.getCertificate().length;
            System.arraycopy(entry.getCertificate(), 0, ctlsCapkItems[i].b, 0,
                    Math.min(entry.getCertificate().length, ctlsCapkItems[i].b.length));
            ctlsCapkItems[i].c[0] |= entry.isValid() ? (1 << 7) : 0;
            ctlsCapkItems[i].c[0] |= entry.isOffline() ? (1 << 6) : 0;
            ctlsCapkItems[i].c[0] |= entry.getIndex() > 0 ? (1 << 5) : 0;
            ctlsCapkItems[i].c[0] |= entry.isTested() ? (1 << 4) : 0;
            ctlsCapkItems[i].c[0] |= entry.isDdaSupported() ? (1 << 3) : 0;
            ctlsCapkItems[i].c[0] |= entry.isSdaSupported() ? (1 << 2) : 0;
            ctlsCapkItems[i].c[0] |= 0x0F;
            System.arraycopy(entry.getChecksum(), 0, ctlsCapkItems[i].d, 0,
                    Math.min(entry.getChecksum().length, ctlsCapkItems[i].d.length));
            System.arraycopy(entry.getExponent(), 0, ctlsCapkItems[i].e, 0,
                    Math.min(entry.getExponent().length, ctlsCapkItems[i].e.length));
            System.arraycopy(entry.getModulus(), 0, ctlsCapkItems[i].f, 0,
                    Math.min(entry.getModulus().length, ctlsCapkItems[i].f.length));
        }
        if (1 != emvL2.setDrl(ctlsCapkItems, 2)) {
            return -1;
        }
        return 0;
    }

    @Override
    public void setRupayParameter(PollingConfig loopParam)
    {
        // A null config is ignored without calling the kernel.
        if (null != loopParam)
        {
            emvL2.setRupayParameter(loopParam.getMode(), loopParam.getPriority());
        }
    }

    @Override
    public boolean getSignNeed()
    {
        return emvL2.getSignNeed();
    }

    /**
     * Builds the kernel's input from the config. Empty or null values leave the matching field at
     * its EmvTransData default. Strings are left-padded to fixed widths but never truncated. As a
     * side effect it updates transAmount and the UnionPay QPS fields.
     */
    public final EmvTransData buildEmvTransDataInst(KernelConfig config)
    {
        EmvTransData data = new EmvTransData();

        if (null != config.getAlgorithm())
        {
            // Any algorithm other than RSA becomes 1.
            data.a = (byte) (CryptoAlgorithm.RSA.equals(config.getAlgorithm()) ? 0 : 1);
        }

        if (null != config.getHashType())
        {
            switch (config.getHashType())
            {
                case FULL:
                    data.b = 0x00;
                    break;

                case SIMPLE:
                    data.b = 0x01;
                    break;

                case QPASS:
                    data.b = 0x02;
                    break;

                default:
                    data.b = 0x00;
                    break;
            }
        }

        if (!TextUtils.isEmpty(config.getCountryCode()))
        {
            // Padded to 8 hex digits and packed into 4 bytes, for example "156" becomes
            // "00000156", which packs as 00 00 01 56.
            data.c = HexUtil.hexToBytes(padLeft(config.getCountryCode(), 8, '0'));
        }

        if (!TextUtils.isEmpty(config.getCurrencyCode()))
        {
            // Stored as 12 ASCII digit bytes, unlike the packed hex fields. The same padded text
            // becomes transAmount.
            data.d = padLeft(config.getCurrencyCode(), 12, '0').getBytes();
            transAmount=padLeft(config.getCurrencyCode(), 12, '0');
        }

        if (!TextUtils.isEmpty(config.getMerchantName()))
        {
            data.e = padLeft(config.getMerchantName(), 12, '0').getBytes();
        }

        if (!TextUtils.isEmpty(config.getMerchantCategory()))
        {
            data.f = HexUtil.hexToBytes(padLeft(config.getMerchantCategory(), 6, '0'));
        }

        if (!TextUtils.isEmpty(config.getTerminalId()))
        {
            data.g = HexUtil.hexToBytes(padLeft(config.getTerminalId(), 6, '0'));
        }

        if (null != config.getCapabilities())
        {
            // Capabilities are capped at 40 bytes.
            int len = Math.min(config.getCapabilities().length, 40);
            data.h = Arrays.copyOfRange(config.getCapabilities(), 0, len);
        }

        if (!TextUtils.isEmpty(config.getReference()))
        {
            data.i = padLeft(config.getReference(), 15, '0').getBytes();
        }

        if (!TextUtils.isEmpty(config.getTag()))
        {
            data.j = padLeft(config.getTag(), 8, '0').getBytes();
        }

        data.k = config.getKernelId();
        data.l = (byte) (config.isContactless() ? 0x01 : 0x00);
        // Uses the enum ordinal, so the kernel value depends on the declaration order of
        // CardSource.
        data.m = (byte) config.getSource().ordinal();
        data.n = (byte) (config.isSupportsOnline() ? 0x01 : 0x00);
        data.o = (byte) (config.isForceOnline() ? 0x01 : 0x00);
        data.p = (byte) (config.isCheckExpiry() ? 0x01 : 0x00);
        data.r = (byte) (config.isCheckCrl() ? 0x01 : 0x00);

        // 0xFF enables every kernel type when no list is given. With a list, only the listed bits
        // are set, for example QPBOC and PAYPASS give 0x01|0x04 = 0x05.
        data.q = (byte) 0xFF;
        data.s = (byte) (config.checkTags ? 0x01 : 0x00);
        KernelType[] types = config.getKernelTypes();

        if (null != types)
        {
            data.q = 0;
            for (KernelType t : types)
            {
                switch (t)
                {
                    case QPBOC:
                        data.q |= (1 << 0);
                        break;

                    case PAYWAVE:
                        data.q |= (1 << 1);
                        break;

                    case PAYPASS:
                        data.q |= (1 << 2);
                        break;

                    case AMEX:
                        data.q |= (1 << 3);
                        break;

                    case DISCOVER:
                        data.q |= (1 << 4);
                        break;

                    case JCB:
                        data.q |= (1 << 5);
                        break;
                }
            }
        }

        data.t = (byte) (config.fallback ? 0x01 : 0x00);
        data.u = (byte) (config.reversal ? 0x01 : 0x00);

        if (!TextUtils.isEmpty(config.getVersion()))
        {
            data.v = padLeft(config.getVersion(), 12, '0').getBytes();
        }
        if (!TextUtils.isEmpty(config.getAppLabel()))
        {
            data.w = padLeft(config.getAppLabel(), 12, '0').getBytes();
        }

        // The QPS switch is taken from config.isDebugMode(). The limit keeps its reset value
        // unless the config supplies one.
        unionPayQpsSupported = config.isDebugMode();
        if (!TextUtils.isEmpty(config.getUnionPayQpsLimit())) {
            unionPayQpsLimit = padLeft(config.getUnionPayQpsLimit(), 12, '0');
        }

        return data;
    }

    /**
     * Prepends the pad character until len is reached: ("7", 3, '0') gives "007", and null with
     * length 4 gives "0000". A string already at len or longer is returned unchanged.
     */
    public final String padLeft(String s, int len, char c)
    {

        if (null != s && s.length() >= len)
        {
            return s;
        }

        StringBuilder sb = new StringBuilder(null == s ? "" : s);

        while (sb.length() < len)
        {
            sb.insert(0, c);
        }

        return sb.toString();
    }


    /**
     * A true result makes requestRange accept the PIN step for the kernel without asking the app.
     * Contact cards, a missing AID (tag 4F) or a non-matching AID give false.
     */
    public final boolean needCvm(){
        if(!rfCard){
            return false;
        }

        byte[] ret = emvL2.getIccReadTLV(new byte[]{0x4F}, false);
        if (ret == null) {
            return false;
        }
        Logger.debug("", HexUtil.bytesToHex(ret));

        Logger.debug("mTransAmount {}", transAmount);
        Logger.debug("mUnionPayConactlessQpsLimit {}", unionPayQpsLimit);
        Logger.debug("mIsSupportUnionPayConactlessQps {}", unionPayQpsSupported);

        String sAID = HexUtil.bytesToHex(ret);
        sAID = sAID.toUpperCase();
        if (!sAID.contains("")) {
            return false;
        }

        byte[] cid = emvL2.getIccReadTLV(new byte[]{(byte) 0x9F, (byte) 0x27}, false);
        // A CID (9F27) whose first byte is exactly 0x40 returns true at once, before the amount
        // check.
        if (cid != null && cid[0] == (byte) 0x40) {
            Logger.debug("offline approve, do not need cvm ");
            return true;
        }

        if (sAID.contains("") || sAID.contains("")) {
            if (unionPayQpsSupported) {
                // Both sides are 12-digit strings, so "000000005000" against "000000010000"
                // compares negative and returns true; an amount equal to the limit also passes.
                if (transAmount.compareToIgnoreCase(unionPayQpsLimit) <= 0) {
                    Logger.debug("");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Both conditions must hold: bit 0x40 in the fifth TVR byte (tag 95), then bit 0x10 in the
     * first TSI byte (tag 9B). A missing tag gives false.
     */
    public final boolean isScriptFailed(){
        byte[] ret = emvL2.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        boolean needSetResult = (null != ret) && (0x40 == (0x40 & ret[4]));

        if (needSetResult) {
            ret = emvL2.getIccReadTLV(new byte[]{(byte) 0x9B}, false);
            needSetResult = (null != ret) && (0x10 == (0x10 & ret[0]));
        }

        return needSetResult;
    }

    /**
     * Looks up the AID from tag 84, falls back to 9F06, and searches its upper-case hex.
     * mapErrorCode consults it only when qpass is set.
     */
    public final boolean checkFlag(){
        byte[] buff_84 = getTlv(new byte[]{(byte) 0x84}, TagSource.FROM_KERNEL);
        if (null == buff_84) {
            buff_84 = getTlv(new byte[]{(byte) 0x9F, 0x06}, TagSource.FROM_KERNEL);
        }
        String str84 = HexUtil.bytesToHex(buff_84);
        str84 = str84.toUpperCase();
        boolean bRet = str84.contains("");

        return  bRet;
    }

    /**
     * Requires the TVR bit 0x10 of byte 5 to be clear and the TSI bit 0x04 to be set. The result
     * is then read in 5-byte groups, and every group's first byte must have 0x2 in its high
     * nibble. For example 10 bytes led by 0x20 and 0x21 pass, while a 0x10 lead fails at once.
     * Fewer than 5 bytes gives false, and trailing bytes beyond the last full group are ignored.
     */
    public final boolean checkScriptResult(byte[] result) {

        Logger.debug("scriptResult {}", HexUtil.bytesToHex(result));

        boolean ret = false;
        byte[] data = emvL2.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        Logger.debug("95 {}", HexUtil.bytesToHex(data));

        if (null != data && 0X10 != (0X10 & data[4])) {//判断TVR 脚本处理是否成功
            ret = true;
        }

        if (ret) {
            data = emvL2.getIccReadTLV(new byte[]{(byte) 0x9B}, false);
            Logger.debug("", HexUtil.bytesToHex(data));
            ret = null != data && (4 == (4 & data[0]));//判断TSI
        }

        if (ret) {
            ret = false;
            for (int i = 0; i < result.length / 5; i++) {
                if ((result[i * 5] & 0XF0) != 0X20) {
                    return false;
                }
                ret = true;
            }
        }

        return ret;

    }

    /**
     * Runs a balance query: only the mode byte (0x03) and the source byte (0 for contact, 1
     * otherwise) are set. It does not touch the ICC timeout or the QPS fields. Unlike emvProcess
     * there is no online branch, so any non-zero mapped code is reported as a finish.
     */
    @Override
    public int getEcBalance(final CardSource cs, final EmvCallback2 cb)
    {
        Logger.info("call emvGetEcBalance");
        if (null == cb) {
            return -2;
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                EmvTransData data = null;
                int res = 0;

                callback=cb;
                cancelled=false;
                rfCard=cs==CardSource.FROM_PICC;

                if(!activateCard()){
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = -8014;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                    return;
                }

                data = new EmvTransData();
                data.b = 0x03;
                data.m = (byte) (CardSource.FROM_ICC.equals(cs) ? 0x00 : 0x01);

                res = emvL2.startTransaction(data, emvListener);

                res = mapErrorCode(res, false, false);
                if (res == 0) {
                    EmvDataSet audt = new EmvDataSet();

                    // On success 9F51 and 9F79 go into pdol and cdol, and DF71 and DF79 into
                    // iccData and rawTlv. Tags the card lacks leave their fields unset.
                    byte[] print = emvL2.getIccReadTLV(new byte[]{(byte) 0x9F, 0x51}, false);
                    byte[] balance = emvL2.getIccReadTLV(new byte[]{(byte) 0x9F, 0x79}, false);

                    Logger.debug("balance {}", HexUtil.bytesToHex(balance));
                    if (null != print) {
                        audt.pdol = print;
                    }
                    if (null != balance) {
                        audt.cdol = balance;
                    }

                    print = emvL2.getIccReadTLV(new byte[]{(byte) 0xDF, (byte) 0x71}, false);
                    balance = emvL2.getIccReadTLV(new byte[]{(byte) 0xDF, (byte) 0x79}, false);
                    if (null != print) {
                        audt.iccData = print;
                    }
                    if (null != balance) {
                        audt.rawTlv = balance;
                    }

                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = 0;
                    tc.dataSet = audt;
                    notifyCallback(tc, callback);

                } else {
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = res;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                }

            }
        });

        return 0;
    }

    /**
     * Same start-up as getEcBalance but with mode 0x04. The kernel fills a 100-byte format buffer
     * that parseEcLoadLog uses to decode each record. A null log list is reported as -1.
     */
    @Override
    public int getEcLoadLog(final CardSource cs, final EmvCallback2 cb)
    {
        Logger.info("call getEmvCardLoadLog");
        if (null == cb || null == cs)
        {
            return -2;
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback=cb;
                cancelled=false;
                rfCard=cs==CardSource.FROM_PICC;

                if(!activateCard()){
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = -8014;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                    return;
                }

                EmvTransData data = new EmvTransData();
                data.b = 0x04;
                data.m = (byte) (CardSource.FROM_ICC.equals(cs) ? 0x00 : 0x01);

                int res = emvL2.startTransaction(data, emvListener);
                res = mapErrorCode(res, false, false);
                if (res == 0)
                {
                    byte[] formatBuffer = new byte[100];
                    List<byte[]> logList = emvL2.readEcLoadLog(rfCard, formatBuffer);

                    if (null != logList)
                    {
                        Logger.debug("logFormat {}", HexUtil.bytesToHex(formatBuffer));
                        ArrayList<CardRecord> list = new ArrayList<CardRecord>();

                        for (byte[] tem : logList)
                        {
                            Logger.debug("log {}", HexUtil.bytesToHex(tem));

                            CardRecord record = parseEcLoadLog(formatBuffer, tem);
                            list.add(record);

                            Logger.debug("TransDate {}", record.expiry);
                            Logger.debug("TransTime {}", record.serviceCode);
                            Logger.debug("CntCode {}", record.aid);
                            Logger.debug("", new Object[]{record.data});
                            Logger.debug("", record.cardholderName);
                            Logger.debug("", record.pan);
                            Logger.debug("before {}", record.track1);
                            Logger.debug("after {}", record.track2);
                        }

                        EmvDataSet audt = new EmvDataSet();
                        audt.records = list;
                        TransContext tc = new TransContext();
                        tc.step = EmvStep.PROCESS_FINISH;
                        tc.resultCode = 0;
                        tc.dataSet = audt;
                        notifyCallback(tc, callback);
                    }
                    else
                    {
                        TransContext tc = new TransContext();
                        tc.step = EmvStep.PROCESS_FINISH;
                        tc.resultCode = -1;
                        tc.dataSet = null;
                        notifyCallback(tc, callback);
                    }
                }
                else
                {
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = res;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                }
            }
        });

        return 0;
    }

    /**
     * Same kernel start as getEcLoadLog. The log is read with readEcLog and each record is decoded
     * by parseEcLog into cardApps.
     */
    @Override
    public int getEcLog(final CardSource cs, final EmvCallback2 cb)
    {
        Logger.info("call getEmvCardLog");
        if (null == cb || null == cs)
        {
            return -2;
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback=cb;
                cancelled=false;
                rfCard=cs==CardSource.FROM_PICC;

                if(!activateCard()){
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = -8014;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                    return;
                }

                EmvTransData data = new EmvTransData();
                data.b = 0x04;
                data.m = (byte) (CardSource.FROM_ICC.equals(cs) ? 0x00 : 0x01);

                int res = emvL2.startTransaction(data, emvListener);
                res = mapErrorCode(res, false, false);
                if (res == 0)
                {
                    byte[] formatBuffer = new byte[100];
                    List<byte[]> logList = emvL2.readEcLog(rfCard, formatBuffer);

                    if (null != logList)
                    {
                        Logger.debug("logFormat {}", HexUtil.bytesToHex(formatBuffer));
                        ArrayList<AppCandidate> list = new ArrayList<AppCandidate>();

                        for (byte[] tem : logList)
                        {
                            Logger.debug("log {}", HexUtil.bytesToHex(tem));

                            list.add(parseEcLog(formatBuffer, tem));
                        }

                        EmvDataSet audt = new EmvDataSet();
                        audt.cardApps = list;
                        TransContext tc = new TransContext();
                        tc.step = EmvStep.PROCESS_FINISH;
                        tc.resultCode = 0;
                        tc.dataSet = audt;
                        notifyCallback(tc, callback);
                    }
                    else
                    {
                        TransContext tc = new TransContext();
                        tc.step = EmvStep.PROCESS_FINISH;
                        tc.resultCode = -1;
                        tc.dataSet = null;
                        notifyCallback(tc, callback);
                    }
                }
                else
                {
                    TransContext tc = new TransContext();
                    tc.step = EmvStep.PROCESS_FINISH;
                    tc.resultCode = res;
                    tc.dataSet = null;
                    notifyCallback(tc, callback);
                }
            }
        });

        return 0;
    }

    /**
     * log1 lists tag and one-byte length pairs, and log2 holds the matching values back to back.
     * The loop stops at a NUL, at the end of either buffer, or when a tag has no length byte after
     * it. Example: format 9F 02 06 00 over a 6-byte record: 0x9F has all five low bits set, so the
     * tag is two bytes, the length is 6, and label receives the 12 hex digits.
     */
    public final AppCandidate parseEcLog(byte[] log1, byte[] log2)
    {
        if (null == log1 || null == log2)
        {
            return null;
        }
        AppCandidate candidate = new AppCandidate();
        int m = 0;
        int n = 0;

        // log1 holds the tag/length format, log2 the matching values
        for (int i = 0; i < log2.length && n < log1.length && '\0' != log1[n]; )
        {
            // BER-TLV rule: when the low five bits of the first tag byte are all set, a second tag
            // byte follows. Longer tags are not handled.
            int tagLen = (log1[n] & 0x1F) == 0x1F ? 2 : 1;
            if (n + tagLen >= log1.length)
            {
                break;
            }
            byte[] tag = Arrays.copyOfRange(log1, n, n + tagLen);
            n += tag.length;
            int len = log1[n++] & 0xFF;
            // A length that runs past the record is clipped to the record's end.
            m = Math.min(i + len, log2.length);
            byte[] value = Arrays.copyOfRange(log2, i, m);
            i = m;

            if (Arrays.equals(tag, new byte[]{(byte) 0x9A}))
            {
                // Prefixed with "20" to widen the year to four digits.
                candidate.preferredName = "20".concat(HexUtil.bytesToHex(value));
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x21}))
            {
                candidate.language = HexUtil.bytesToHex(value);
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x02}))
            {
                candidate.label = HexUtil.bytesToHex(value);
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x03}))
            {
                candidate.aid = HexUtil.bytesToHex(value);
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x1A}))
            {
                candidate.issuerCode = HexUtil.bytesToHex(value);
            }
            else if (Arrays.equals(tag, new byte[]{}))
            {
                candidate.appVersion = HexUtil.bytesToHex(value);
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x4E}))
            {
                candidate.rawData = value;
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9C}))
            {
                candidate.endDate = HexUtil.bytesToHex(value);
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x36}))
            {
                candidate.startDate = HexUtil.bytesToHex(value);
            }
        }

        return candidate;
    }

    /**
     * The first 14 bytes form a fixed header: bytes 0 and 1 as unpadded hex (0x05 gives "5"), then
     * two 6-byte hex fields. The variable part that follows is decoded like parseEcLog.
     */
    public final CardRecord parseEcLoadLog(byte[] log1, byte[] log2)
    {
        if (null == log1 || null == log2)
        {
            return null;
        }
        CardRecord record = new CardRecord();
        int m = 0;
        int n = 0;

        // For a record shorter than 14 bytes, copyOfRange pads with zeros, and the loop then does
        // not run.
        byte[] data = Arrays.copyOfRange(log2, 0, 14);
        record.cardholderName = Integer.toHexString(data[0] & 0XFF);
        record.pan = Integer.toHexString(data[1] & 0XFF);
        record.track1 = HexUtil.bytesToHex(Arrays.copyOfRange(data, 2, 8));
        record.track2 = HexUtil.bytesToHex(Arrays.copyOfRange(data, 8, 14));

        for (int i = 14; i < log2.length; )
        {
            if (n >= log1.length || '\0' == log1[n])
            {
                break;
            }
            int tagLen = (log1[n] & 0x1F) == 0x1F ? 2 : 1;
            if (n + tagLen >= log1.length)
            {
                break;
            }
            byte[] tag = Arrays.copyOfRange(log1, n, n + tagLen);
            n += tag.length;
            int len = log1[n++] & 0xFF;
            m = Math.min(i + len, log2.length);
            byte[] value = Arrays.copyOfRange(log2, i, m);
            i = m;

            if (Arrays.equals(tag, new byte[]{(byte) 0x9A}))
            {
                record.expiry = "20".concat(HexUtil.bytesToHex(value));//交易日期
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x21}))
            {
                record.serviceCode = HexUtil.bytesToHex(value);//交易时间
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x1A}))
            {
                record.aid = HexUtil.bytesToHex(value);//地域代码
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x4E}))
            {
                record.data = value;//商户名称
            }
            else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, (byte) 0x36}))
            {
                record.appLabel = HexUtil.bytesToHex(value);
            }
        }

        return record;
    }

    @Override
    public int clearLog()
    {
        emvL2.clearLog();
        return 0;
    }


    /**
     * Builds the card summary from kernel data. The slot follows rfCard, and hwVersion and ats are
     * filled only when not in offline mode. The name is parsed from the track text even when it is
     * null.
     */
    @Override
    public ReaderSession buildCardInfo() {
        ReaderSession cd=new ReaderSession();

        if(rfCard){
            cd.slot = SlotType.RF;
        }else{
            cd.slot = SlotType.ICC1;
        }
        cd.uid = getCardInfo();

        String track2=getTrackData();
        cd.version = track2;
        if(!offlineMode){
            cd.hwVersion = CardUtil.parseHwVersion(track2);
            cd.ats = CardUtil.parseAts(track2);
        }

        cd.flag = true;
        cd.name = CardUtil.parseName(track2);

        return cd;
    }

    /**
     * Returns the tag value as upper-case hex, or null when getTlv gives null.
     */
    public final String getCardInfo(){
        byte[] result=getTlv(new byte[]{}, TagSource.FROM_KERNEL);

        if(null==result){
            return null;
        }

        return HexUtil.bytesToHex(result).toUpperCase();
    }

    /**
     * Returns null in offline mode. For contactless MSD the AID (tag 0x4F, decimal 79) picks one
     * of two tags: one returned as hex, the other read as text with the ';', '?' and '=' track
     * characters removed. Every other case, or a missing value, falls back to Track 2 Equivalent
     * Data (tag 0x57, decimal 87).
     */
    public final String getTrackData(){
        Logger.info("");

        if(offlineMode){
            return null;
        }

        byte[] result;
        if(rfCard&&getContactlessMode()==ContactlessMode.MSD){
            byte[] aid = getTlv(new byte[]{(byte) 79}, TagSource.FROM_KERNEL);
            if(null!=aid){
                if(HexUtil.bytesToHex(aid).toUpperCase().contains("")){
                    byte[] trackData = getTlv(HexUtil.hexToBytes(""), TagSource.FROM_KERNEL);
                    if(null!=trackData) {
                        Logger.info("");

                        String sTrack2 = HexUtil.bytesToHex(trackData).toUpperCase();
                        if (sTrack2.endsWith("")) {
                            return StringUtil.trimRange(sTrack2, 1, 0);
                        }
                        return sTrack2;
                    }
                }else if(HexUtil.bytesToHex(aid).toUpperCase().contains("")){
                    byte[] trackData = getTlv(HexUtil.hexToBytes(""), TagSource.FROM_KERNEL);
                    if (trackData != null) {
                        Logger.info("");
                        String temtrack = new String(trackData);
                        temtrack = temtrack.toUpperCase();
                        temtrack = temtrack.replace(";", "");
                        temtrack = temtrack.replace("?", "");
                        temtrack = temtrack.replace("=", "");

                        if (temtrack.endsWith("")) {
                            return StringUtil.trimRange(temtrack, 1, 0);
                        }
                        return temtrack;
                    }
                }
            }
        }

        result= getTlv(new byte[]{(byte) 87}, TagSource.FROM_KERNEL);

        if(null==result){
            return null;
        }

        String sTrack2 = HexUtil.bytesToHex(result).toUpperCase();
        if (sTrack2.endsWith("")) {
            return StringUtil.trimRange(sTrack2, 1, 0);
        }

        return sTrack2;
    }



    /**
     * Reads only tag 0x57 and has no MSD branch, which is why the card-number request gets the
     * kernel's track 2 even for MSD cards.
     */
    public final String getTrack2(){
        if(offlineMode){
            return null;
        }

        byte[] result= getTlv(new byte[]{(byte) 87}, TagSource.FROM_KERNEL);

        if(null==result){
            return null;
        }

        String sTrack2 = HexUtil.bytesToHex(result).toUpperCase();
        if (sTrack2.endsWith("")) {
            return StringUtil.trimRange(sTrack2, 1, 0);
        }

        return sTrack2;
    }

    @Override
    public ContactlessMode getContactlessMode()
    {
        // Kernel mode 0 means EMV; any other value is treated as MSD.
        return emvL2.getEmvContectLessMode() == 0x00
                ? ContactlessMode.EMV
                : ContactlessMode.MSD;
    }
}
