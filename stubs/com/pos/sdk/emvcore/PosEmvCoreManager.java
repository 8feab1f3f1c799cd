// Stand-in for the vendor POS SDK's com.pos.sdk.emvcore.PosEmvCoreManager (the EMV / PBOC / qPBOC
// level 2 kernel of the terminal). It keeps the terminal parameters, the supported AIDs, CAPKs and
// exception files, and runs the transaction steps on the card presented to the card readers
// (com.pos.sdk.cardreader.PosCardReaderManager): application selection by AID, reading the card's
// data objects, expiry / floor-limit checks into the TVR, and the card's decision (9F27) for the
// outcome. Return codes: 0 approved/ok, -31 go online, -11 declined, -6 no application, -1 no card.
package com.pos.sdk.emvcore;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PresentedCard;
import com.pos.sdk.security.PedRsaPinKey;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PosEmvCoreManager {

    public interface EventListener {
        void onInfo(PosEmvCoreManager manager, int state, int extra);

        void onCardDetected(PosEmvCoreManager manager, int cardType);

        void onError(PosEmvCoreManager manager, int what, int extra);
    }

    public static final int EMV_OK = 0;
    public static final int EMV_NO_CARD = -1;
    public static final int EMV_CMD_ERR = -2;
    public static final int EMV_NO_APP = -6;
    public static final int EMV_DECLINED = -11;
    public static final int EMV_ONLINE = -31;
    public static final int QPBOC_CONTINUE = -70008;
    public static final int QPBOC_GO_ONLINE = -70010;
    public static final int EMV_BLACKLIST = -70004;

    private static PosEmvCoreManager instance;

    private PosEmvParam termPara = new PosEmvParam();
    private PosTermInfo termInfo = new PosTermInfo();
    private final List<PosEmvAppList> aids = new ArrayList<>();
    private final List<PosEmvCapk> capks = new ArrayList<>();
    private final List<PosEmvSmCapk> smCapks = new ArrayList<>();
    private final List<byte[]> exceptionFiles = new ArrayList<>();
    private final Map<Integer, byte[]> tlv = new HashMap<>();
    private final List<PosEmvAppList> candidates = new ArrayList<>();
    private PresentedCard card;
    private PosEmvAppList selected;
    private byte[] qpbocTransAttr = {0x26, 0x00, 0x00, (byte) 0x80};

    public int cardType;
    public int transChannel;
    public int termFunc;
    public int onlinePinResult = 1;
    public int plainVerifyResult = 1;
    public int encryPinResult = 1;
    public int certVerifyResult = 0;
    public boolean forceCda;
    public boolean gmSupport;
    public boolean ruPayCreateService;
    public byte[] ruPayServicesParam;

    public static synchronized PosEmvCoreManager getDefault() {
        if (instance == null) {
            instance = new PosEmvCoreManager();
        }
        return instance;
    }

    // ---- parameters ----

    public PosEmvParam EmvGetTermPara() {
        return termPara;
    }

    public int EmvSetTermPara(PosEmvParam p) {
        if (p == null) {
            return -1;
        }
        termPara = p;
        return 0;
    }

    public PosTermInfo EmvGetTermInfo() {
        return termInfo;
    }

    public int EmvSetTermInfo(PosTermInfo info) {
        if (info == null) {
            return -1;
        }
        termInfo = info;
        tlv.put(0x9C, new byte[]{info.bTransType});
        return 0;
    }

    private static boolean sameAid(PosEmvAppList a, byte[] aid, int len) {
        return a.AidLen == len && Arrays.equals(Arrays.copyOf(a.AID, len), Arrays.copyOf(aid, len));
    }

    public synchronized int EmvAddTermSptApp(PosEmvAppList app) {
        if (app == null || app.AidLen < 5 || app.AidLen > 16) {
            return -1;
        }
        aids.removeIf(a -> sameAid(a, app.AID, app.AidLen));
        aids.add(app);
        return 0;
    }

    public synchronized int EmvDelTermSptApp(byte[] aid, int len) {
        return aids.removeIf(a -> sameAid(a, aid, len)) ? 0 : -1;
    }

    public synchronized int EmvDelAllTermSptApp() {
        aids.clear();
        return 0;
    }

    /** Number of supported AIDs (for the run's checks). */
    public synchronized int aidCount() {
        return aids.size();
    }

    public synchronized int capkCount() {
        return capks.size() + smCapks.size();
    }

    /** Adds a CAPK after checking its SHA-1 check sum over RID, index, modulus and exponent (when one is given). */
    public synchronized int EmvAddCapk(PosEmvCapk capk) {
        if (capk == null || capk.ModulLen <= 0 || capk.ModulLen > capk.Modul.length) {
            return -1;
        }
        boolean hasSum = false;
        for (byte b : capk.CheckSum) {
            hasSum |= b != 0;
        }
        if (hasSum && capk.HashInd == 1) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(capk.RID, 0, 5);
                sha.update(capk.KeyID);
                sha.update(capk.Modul, 0, capk.ModulLen);
                sha.update(capk.Exponent, 0, capk.ExponentLen);
                if (!Arrays.equals(sha.digest(), Arrays.copyOf(capk.CheckSum, 20))) {
                    return -2;
                }
            } catch (Exception e) {
                return -2;
            }
        }
        capks.removeIf(c -> c.KeyID == capk.KeyID && Arrays.equals(c.RID, capk.RID));
        capks.add(capk);
        return 0;
    }

    public synchronized int EmvAddSmCapk(PosEmvSmCapk capk) {
        if (capk == null) {
            return -1;
        }
        smCapks.removeIf(c -> c.KeyID == capk.KeyID && Arrays.equals(c.RID, capk.RID));
        smCapks.add(capk);
        return 0;
    }

    public synchronized int EmvDelCapk(byte keyId, byte[] rid) {
        return capks.removeIf(c -> c.KeyID == keyId && Arrays.equals(Arrays.copyOf(c.RID, 5), Arrays.copyOf(rid, 5))) ? 0 : -1;
    }

    public synchronized int EmvDelAllCapk() {
        capks.clear();
        smCapks.clear();
        return 0;
    }

    public synchronized int EmvAddExceptionFile(byte[] entry) {
        if (entry == null) {
            return -1;
        }
        exceptionFiles.add(entry.clone());
        return 0;
    }

    public synchronized int EmvDelAllExceptionFile() {
        exceptionFiles.clear();
        return 0;
    }

    public void EmvSetForceCDA(boolean on) {
        forceCda = on;
    }

    public void EmvSetGmSupport(boolean on) {
        gmSupport = on;
    }

    public void EmvSetRuPaySupportCreateService(boolean on) {
        ruPayCreateService = on;
    }

    public int EmvSetRuPayServicesParam(byte[] data, int len) {
        if (data == null || len > data.length) {
            return -1;
        }
        ruPayServicesParam = Arrays.copyOf(data, len);
        return 0;
    }

    public void EmvSetCardType(int type) {
        cardType = type;
    }

    public void EmvSetTransChannel(int channel) {
        transChannel = channel;
    }

    public void EmvSetTermFunc(int func) {
        termFunc = func;
    }

    public void EmvSetOnlinePinResult(int r) {
        onlinePinResult = r;
    }

    public void EmvSetPlainVerifyResult(int r) {
        plainVerifyResult = r;
    }

    public void EmvSetEncryPinResult(int r) {
        encryPinResult = r;
    }

    public void EmvSetCertVerifyResult(int r) {
        certVerifyResult = r;
    }

    /** Copies src to dst (no JBIG codec here); 0 when done. */
    public int EmvCompressToJbg(String src, String dst) {
        try {
            java.nio.file.Files.copy(java.nio.file.Paths.get(src), java.nio.file.Paths.get(dst),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- data objects ----

    public synchronized byte[] EmvGetTlvData(int tag) {
        byte[] v = tlv.get(tag & 0xffff);
        return v == null ? null : v.clone();
    }

    public byte[] EmvGetTlvData(short tag) {
        return EmvGetTlvData(tag & 0xffff);
    }

    public synchronized int EmvSetTlvData(int tag, byte[] value, int len) {
        if (value == null || len < 0 || len > value.length) {
            return -1;
        }
        tlv.put(tag & 0xffff, Arrays.copyOf(value, len));
        return 0;
    }

    private static byte[] bcdAmount(String amount) {
        String digits = amount == null ? "" : amount.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        String s = sb.substring(sb.length() - 12);
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) (((s.charAt(2 * i) - '0') << 4) | (s.charAt(2 * i + 1) - '0'));
        }
        return b;
    }

    private static long amountOf(byte[] bcd) {
        long v = 0;
        if (bcd == null) {
            return 0;
        }
        for (byte b : bcd) {
            v = v * 100 + ((b >> 4) & 0x0f) * 10 + (b & 0x0f);
        }
        return v;
    }

    public synchronized int EmvInputAmt(String amount, String other) {
        tlv.put(0x9F02, bcdAmount(amount));
        tlv.put(0x9F03, bcdAmount(other));
        return 0;
    }

    public synchronized int EmvPreProc(String amount) {
        tlv.put(0x9F02, bcdAmount(amount));
        return 0;
    }

    // ---- transaction ----

    public synchronized int EmvEnvInit() {
        tlv.clear();
        candidates.clear();
        selected = null;
        card = null;
        onlinePinResult = plainVerifyResult = encryPinResult = 1;
        certVerifyResult = 0;
        return 0;
    }

    public synchronized void EmvDevRelease() {
        card = null;
        candidates.clear();
        selected = null;
    }

    private void terminalData() {
        tlv.put(0x9F1A, termPara.CountryCode.clone());
        tlv.put(0x5F2A, termPara.TransCurrCode.clone());
        tlv.put(0x9F33, termPara.Capability.clone());
        tlv.put(0x9F40, termPara.ExCapability.clone());
        tlv.put(0x9F35, new byte[]{termPara.TerminalType});
        tlv.put(0x9F1C, termPara.TermId.clone());
        String d = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        byte[] dt = bcdAmount(d);
        tlv.put(0x9A, Arrays.copyOfRange(dt, 0, 3));
        tlv.put(0x9F21, Arrays.copyOfRange(dt, 3, 6));
        tlv.put(0x9C, new byte[]{termInfo.bTransType});
        byte[] un = new byte[4];
        new java.security.SecureRandom().nextBytes(un);
        tlv.put(0x9F37, un);
        tlv.put(0x95, new byte[5]);
        tlv.put(0x9B, new byte[2]);
    }

    public synchronized int EmvCreateAppList(int readLogFlag) {
        candidates.clear();
        card = PosCardReaderManager.chipCard();
        if (card == null) {
            return EMV_NO_CARD;
        }
        byte[] cardAid = card.emvData.get(0x4F);
        if (cardAid == null) {
            return EMV_NO_APP;
        }
        for (PosEmvAppList a : aids) {
            byte[] aid = Arrays.copyOf(a.AID, a.AidLen);
            boolean exact = Arrays.equals(aid, cardAid);
            boolean partial = a.SelFlag == 0 && cardAid.length >= aid.length
                    && Arrays.equals(aid, Arrays.copyOf(cardAid, aid.length));
            if (exact || partial) {
                PosEmvAppList c = new PosEmvAppList();
                System.arraycopy(cardAid, 0, c.AID, 0, cardAid.length);
                c.AidLen = cardAid.length;
                byte[] label = card.emvData.get(0x50);
                if (label != null) {
                    System.arraycopy(label, 0, c.AppName, 0, Math.min(label.length, c.AppName.length));
                }
                c.FloorLimit = a.FloorLimit;
                c.TACDenial = a.TACDenial;
                c.TACOnline = a.TACOnline;
                c.TACDefault = a.TACDefault;
                c.SelFlag = a.SelFlag;
                candidates.add(c);
                break;
            }
        }
        if (candidates.isEmpty()) {
            return EMV_NO_APP;
        }
        terminalData();
        return 0;
    }

    public synchronized int EmvGetAppListNum() {
        return candidates.size();
    }

    public synchronized String EmvGetAppName(int i) {
        if (i < 0 || i >= candidates.size()) {
            return null;
        }
        return new String(candidates.get(i).AppName).trim();
    }

    public synchronized PosEmvAppList[] EmvGetReadyAppList() {
        return candidates.toArray(new PosEmvAppList[0]);
    }

    public synchronized int EmvSelectApp(int index, int flag) {
        if (card == null) {
            return EMV_NO_CARD;
        }
        if (index < 0 || index >= candidates.size()) {
            return EMV_CMD_ERR;
        }
        selected = candidates.get(index);
        byte[] aid = Arrays.copyOf(selected.AID, selected.AidLen);
        tlv.put(0x4F, aid);
        tlv.put(0x84, aid);
        tlv.put(0x9F06, aid);
        byte[] label = card.emvData.get(0x50);
        if (label != null) {
            tlv.put(0x50, label);
        }
        return 0;
    }

    public int EmvSelectAppForLog(int index, int flag, int x) {
        return EmvSelectApp(index, flag);
    }

    public synchronized int PiccSelectAppNoGPO(int index) {
        if (EmvCreateAppList(0) != 0) {
            return EMV_NO_APP;
        }
        return EmvSelectApp(index, 0);
    }

    public synchronized int EmvGetProcOpt() {
        if (selected == null) {
            return EMV_CMD_ERR;
        }
        for (int t : new int[]{0x82, 0x94}) {
            if (card.emvData.containsKey(t)) {
                tlv.put(t, card.emvData.get(t));
            }
        }
        return 0;
    }

    public synchronized int EmvReadRecordData() {
        if (selected == null) {
            return EMV_CMD_ERR;
        }
        for (Map.Entry<Integer, byte[]> e : card.emvData.entrySet()) {
            if (!tlv.containsKey(e.getKey()) || e.getKey() != 0x9F02) {
                tlv.put(e.getKey(), e.getValue().clone());
            }
        }
        if (!tlv.containsKey(0x5A)) {
            return EMV_CMD_ERR;
        }
        return 0;
    }

    private void setTvr(int byteIndex, int bit) {
        byte[] tvr = tlv.get(0x95);
        if (tvr == null) {
            tvr = new byte[5];
            tlv.put(0x95, tvr);
        }
        tvr[byteIndex] |= (byte) bit;
    }

    /** Checks the PAN against the exception files. */
    public synchronized int EmvCheckException() {
        byte[] pan = tlv.get(0x5A);
        if (pan == null) {
            return 0;
        }
        for (byte[] e : exceptionFiles) {
            if (e.length >= pan.length && Arrays.equals(Arrays.copyOf(e, pan.length), pan)) {
                setTvr(0, 0x10);
                return EMV_BLACKLIST;
            }
        }
        return 0;
    }

    /** Offline data authentication: needs the CAPK named by the card (RID of the AID, index 8F). */
    public synchronized int EmvCardAuth() {
        byte[] aid = tlv.get(0x4F);
        byte[] idx = tlv.get(0x8F);
        if (aid == null || idx == null) {
            setTvr(0, 0x80);
            return 0;
        }
        for (PosEmvCapk c : capks) {
            if (c.KeyID == idx[0] && Arrays.equals(Arrays.copyOf(c.RID, 5), Arrays.copyOf(aid, 5))) {
                return 0;
            }
        }
        setTvr(0, 0x04);
        return 0;
    }

    /** Processing restrictions: application expired / not yet effective. */
    public synchronized int EmvProcRestric() {
        String today = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        byte[] exp = tlv.get(0x5F24);
        if (exp != null && hexOf(exp).compareTo(today) < 0) {
            setTvr(1, 0x40);
        }
        byte[] eff = tlv.get(0x5F25);
        if (eff != null && hexOf(eff).compareTo(today) > 0) {
            setTvr(1, 0x20);
        }
        return 0;
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    public synchronized int EmvGetCvmList(byte[] out) {
        byte[] cvm = tlv.get(0x8E);
        if (cvm == null || out == null) {
            return -1;
        }
        System.arraycopy(cvm, 0, out, 0, Math.min(cvm.length, out.length));
        return cvm.length;
    }

    public synchronized int EmvDoHolderVerify() {
        if (plainVerifyResult < 0 && plainVerifyResult != -14) {
            setTvr(2, 0x80);
        }
        if (encryPinResult < 0 && encryPinResult != -14) {
            setTvr(2, 0x80);
        }
        if (onlinePinResult == 0) {
            setTvr(2, 0x04);
        }
        return 0;
    }

    public synchronized int EmvCheckPinCnt() {
        return card == null ? 0 : card.pinTries;
    }

    public synchronized int EmvGetIccRsaPinKey(PedRsaPinKey key) {
        byte[] mod = tlv.get(0x9F2D);
        byte[] exp = tlv.get(0x9F2E);
        if (key == null || mod == null || exp == null) {
            return -1;
        }
        key.modulus = mod.clone();
        key.exponent = exp.clone();
        key.iccRandom = new byte[8];
        new java.security.SecureRandom().nextBytes(key.iccRandom);
        return 0;
    }

    /** Terminal risk management: floor limit. */
    public synchronized int EmvRiskManagement() {
        long amount = amountOf(tlv.get(0x9F02));
        if (selected != null && amount > selected.FloorLimit) {
            setTvr(3, 0x80);
        }
        return 0;
    }

    private boolean tacMatches(byte[] tac) {
        byte[] tvr = tlv.get(0x95);
        if (tac == null || tvr == null) {
            return false;
        }
        for (int i = 0; i < 5 && i < tac.length; i++) {
            if ((tac[i] & tvr[i]) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Terminal and card action analysis: 0 offline approved, -31 online, -11 declined. */
    public synchronized int EmvTransProc() {
        if (selected == null) {
            return EMV_CMD_ERR;
        }
        if (tacMatches(selected.TACDenial)) {
            tlv.put(0x9F27, new byte[]{0x00});
            return EMV_DECLINED;
        }
        byte[] cid = card.emvData.get(0x9F27);
        int decision = cid == null ? 0x80 : cid[0] & 0xC0;
        if (termInfo.bForcedOnline == 1 || tacMatches(selected.TACOnline)) {
            decision = decision == 0x00 ? 0x00 : 0x80;
        }
        tlv.put(0x9F27, new byte[]{(byte) decision});
        if (decision == 0x40) {
            tlv.put(0x8A, "Y1".getBytes());
            return 0;
        }
        if (decision == 0x80) {
            return EMV_ONLINE;
        }
        tlv.put(0x8A, "Z1".getBytes());
        return EMV_DECLINED;
    }

    /** Completion after the host's answer: 0 approved when the host approved (onlineResult 0, code 00). */
    public synchronized int EmvOnlineTrans(int onlineResult, byte[] respCode, byte[] issuerAuth, int issuerAuthLen,
                                           byte[] authCode, int authCodeLen, byte[] script, int scriptLen) {
        if (respCode != null && respCode.length >= 2) {
            tlv.put(0x8A, Arrays.copyOf(respCode, 2));
        }
        if (authCode != null && authCodeLen > 0) {
            tlv.put(0x89, Arrays.copyOf(authCode, authCodeLen));
        }
        if (script != null && scriptLen > 0) {
            tlv.put(0xDF31, new byte[]{0x20, 0, 0, 0, 0});
        }
        boolean approved = onlineResult == 0 && respCode != null && respCode.length >= 2
                && respCode[0] == '0' && respCode[1] == '0';
        tlv.put(0x9F27, new byte[]{(byte) (approved ? 0x40 : 0x00)});
        return approved ? 0 : EMV_DECLINED;
    }

    public synchronized int EmvGetP1OfGac2(int onlineResult) {
        return onlineResult == 0 ? 0x40 : 0x00;
    }

    public synchronized byte[] EmvGetScriptResult() {
        byte[] r = tlv.get(0xDF31);
        return r == null ? null : r.clone();
    }

    /** Electronic cash balance (9F79) of the card, in minor units. */
    public synchronized int EmvReadEcBalance() {
        PresentedCard c = card != null ? card : PosCardReaderManager.chipCard();
        if (c == null) {
            return EMV_NO_CARD;
        }
        byte[] bal = c.emvData.get(0x9F79);
        if (bal == null) {
            return EMV_CMD_ERR;
        }
        tlv.put(0x9F79, bal.clone());
        return 0;
    }

    /** Transaction log record index (from 0) of the card as hex text (card tag 0xDF4F00 + index), or null. */
    public synchronized String EmvReadCardLog(int index) {
        PresentedCard c = card != null ? card : PosCardReaderManager.chipCard();
        if (c == null) {
            return null;
        }
        byte[] rec = c.emvData.get(0xDF4F00 + index);
        return rec == null ? null : hexOf(rec);
    }

    /** GET DATA on the contact card: the data object of the card in the contact slot, or null. */
    public synchronized byte[] EmvGetDataIcc(int tag) {
        PresentedCard c = PosCardReaderManager.chipCard();
        if (c == null || c.kind != PresentedCard.ICC) {
            return null;
        }
        byte[] v = c.emvData.get(tag);
        return v == null ? null : v.clone();
    }

    /** GET DATA on the contactless card: the data object of the card in the field, or null. */
    public synchronized byte[] EmvGetDataPicc(int tag) {
        PresentedCard c = PosCardReaderManager.chipCard();
        if (c == null || c.kind != PresentedCard.PICC) {
            return null;
        }
        byte[] v = c.emvData.get(tag);
        return v == null ? null : v.clone();
    }

    // ---- qPBOC ----

    public synchronized byte[] QPbocGetTerminalTransAttr() {
        return qpbocTransAttr.clone();
    }

    public synchronized void QPbocSetTerminalTransAttr(byte[] attr) {
        if (attr != null) {
            qpbocTransAttr = attr.clone();
            tlv.put(0x9F66, attr.clone());
        }
    }

    /** Contactless pre-processing and selection: -70008 to go on with QPbocTrans. */
    public synchronized int QPbocTerminalProcess() {
        int r = EmvCreateAppList(0);
        if (r != 0) {
            return r;
        }
        r = EmvSelectApp(0, 0);
        return r == 0 ? QPBOC_CONTINUE : r;
    }

    /** GPO of qPBOC: 1 when the card answered. */
    public synchronized int QPbocTrans() {
        if (selected == null) {
            return EMV_CMD_ERR;
        }
        EmvGetProcOpt();
        return 1;
    }

    public synchronized int QPbocDoCvm() {
        return EmvDoHolderVerify();
    }

    public synchronized int QPbocReadRecordData() {
        int r = EmvReadRecordData();
        if (r != 0) {
            return r;
        }
        return EmvCheckException();
    }

    public synchronized int QPbocReadPanByReadRecord() {
        return EmvReadRecordData();
    }

    public synchronized int QPbocFdda() {
        return EmvCardAuth();
    }

    /** -70010 when the card asks to go online (9F27 ARQC), 0 when it approved offline. */
    public synchronized int QPbocIfOffToOnline() {
        byte[] cid = tlv.get(0x9F27);
        if (cid == null && card != null) {
            cid = card.emvData.get(0x9F27);
        }
        return cid != null && (cid[0] & 0xC0) == 0x40 ? 0 : QPBOC_GO_ONLINE;
    }

    /** Offline spending amount left: EC balance (9F79) of the card. */
    public synchronized long QPbocGetAvailableOffSpdAmt() {
        byte[] bal = tlv.get(0x9F79);
        if (bal == null && card != null) {
            bal = card.emvData.get(0x9F79);
        }
        return amountOf(bal);
    }
}
