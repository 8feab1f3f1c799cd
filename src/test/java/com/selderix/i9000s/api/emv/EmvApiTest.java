package com.selderix.i9000s.api.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.device.IccManager;
import android.device.PiccManager;
import android.device.SEManager;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.log.LogLevel;
import app.log.Logger;

/** A contact EMV transaction through the i9000s EmvApi on the UROPElibJni kernel and IccManager stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EmvApiTest {
    private static final String AID = "A0000000031010";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A chip card: no PSE, one application, online PIN, answers GENERATE AC with the CID the terminal asks for (or AAC). */
    static class Card {
        boolean alwaysDecline;
        String cvm = "0200";
        final List<Integer> acRequests = new ArrayList<>();
        byte[] firstCdolData;

        byte[] answer(byte[] c) {
            int ins = c[1] & 0xFF;
            if (ins == 0xA4) {
                String name = hex(java.util.Arrays.copyOfRange(c, 5, 5 + c[4]));
                if (!name.equals(AID)) return h("6A82");
                return h("6F18" + "8407" + AID + "A50D" + "500B" + hex("VISA CREDIT".getBytes()) + "9000");
            }
            if (ins == 0xA8) return h("80061800" + "08010100" + "9000");
            if (ins == 0xB2) {
                String rec = "5A08" + "4761739001010119" + "5F2403" + "301231" + "5713" + "4761739001010119D30122010000000000000F"
                        + "8C15" + "9F02069F03069F1A0295055F2A029A039C019F3704"
                        + "8D08" + "8A029F02069F0306"
                        + "8E0A" + "0000000000000000" + cvm;
                return h("70" + String.format("%02X", rec.length() / 2) + rec + "9000");
            }
            if (ins == 0xAE) {
                int p1 = c[2] & 0xC0;
                acRequests.add(p1);
                if (firstCdolData == null) firstCdolData = java.util.Arrays.copyOfRange(c, 5, 5 + c[4]);
                int cid = alwaysDecline ? 0x00 : p1;
                return h("800B" + String.format("%02X", cid) + "0001" + "1122334455667788" + "9000");
            }
            return h("6D00");
        }
    }

    /** Drives the kernel the way the host app does and records what it is told. */
    static class App implements EmvListener {
        EmvApi api;
        String pin = "1234";
        String hostAnswer = "8A023030";
        String onlineTlv;
        boolean pinAsked;
        final List<ContantPara.TransactionResult> results = new ArrayList<>();
        final List<ContantPara.CheckCardResult> checks = new ArrayList<>();
        final List<ContantPara.NfcTransResult> nfcResults = new ArrayList<>();
        Hashtable<String, String> nfcData;

        @Override public void onReturnCheckCardResult(ContantPara.CheckCardResult r, Hashtable<String, String> data) {
            checks.add(r);
        }
        @Override public void onRequestSetAmount() { }
        @Override public void onRequestSelectApplication(ArrayList<String> aidList) {
            api.selectApplication(0);
        }
        @Override public void onRequestDisplayText(ContantPara.DisplayText msg) { }
        @Override public void onRequestConfirmCardno() {
            api.sendConfirmCardnoResult(true);
        }
        @Override public void onRequestFinalConfirm() {
            api.sendFinalConfirmResult(true);
        }
        @Override public void onRequestPinEntry(ContantPara.PinEntrySource source) {
            pinAsked = true;
            api.sendPinEntryResult(pin);
        }
        @Override public void onRequestOfflinePinEntry(ContantPara.PinEntrySource source, int tryTimes) { }
        @Override public void onRequestOfflinePINVerify(ContantPara.PinEntrySource source, int pinType, Bundle param) { }
        @Override public void onRequestOnlineProcess(String tlv, String encPin) {
            onlineTlv = tlv;
            api.sendOnlineProcessResult(true, hostAnswer);
        }
        @Override public void onReturnBatchData(String tlv) { }
        @Override public void onReturnIssuerScriptResult(ContantPara.IssuerScriptResult result, String tags) { }
        @Override public void onReturnTransactionResult(ContantPara.TransactionResult result) {
            results.add(result);
        }
        @Override public void onNFCTransResult(ContantPara.NfcTransResult result) {
            nfcResults.add(result);
        }
        @Override public void onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID messageID, String message) { }
        @Override public void onNFCErrorInfor(ContantPara.NfcErrMessageID errMessageID, String message) { }
        @Override public void onNFCrequestOnline() { }
        @Override public void onNFCrequestImportPin(int type, int lastNum, String amount) { }
        @Override public void onReturnNfcCardData(Hashtable<String, String> nfcData) {
            this.nfcData = nfcData;
        }
    }

    private final Card card = new Card();
    private final App app = new App();
    private String supportBypass;

    @Before
    public void setUp() throws Exception {
        app.api = new EmvApi(app, tmp.newFolder("urope").getPath() + "/k");
        assertTrue(app.api.clearAID());
        assertTrue(app.api.updateAID(aid(AID)));
        IccManager.insert(0, h("3B00"), card::answer);
    }

    @After
    public void tearDown() {
        IccManager.remove(0);
        PiccManager.remove();
    }

    private static Hashtable<String, String> aid(String aid) {
        Hashtable<String, String> a = new Hashtable<>();
        a.put("", aid);
        a.put("appVersion", "008C");
        a.put("contactTACDefault", "0000000000");
        a.put("contactTACDenial", "0000000000");
        a.put("contactTACOnline", "0000000000");
        a.put("defaultDDOL", "9F3704");
        a.put("terminalFloorLimit", "00002710");
        a.put("terminalFloorLimitCheck", "01");
        return a;
    }

    private void insertAndStart() {
        Hashtable<String, Object> check = new Hashtable<>();
        check.put("checkCardMode", ContantPara.CheckCardMode.INSERT);
        app.api.checkCard(check);
        assertEquals(ContantPara.CheckCardResult.INSERTED_CARD, app.checks.get(app.checks.size() - 1));
        Hashtable<String, Object> start = new Hashtable<>();
        start.put("emvOption", ContantPara.EmvOption.START);
        start.put("amountEx", "1500");
        start.put("transactionType", "00");
        start.put("currencyCode", "978");
        if (supportBypass != null) start.put("supportBypass", supportBypass);
        app.api.setTransParams(start);
        app.api.startEmv(start);
    }

    @Test
    public void contactTransactionGoesOnlineWithPinAndIsApprovedByTheCard() {
        insertAndStart();

        assertTrue(app.pinAsked);
        assertNotNull(app.onlineTlv);
        assertTrue(app.onlineTlv, app.onlineTlv.contains("9F270180"));
        assertTrue(app.onlineTlv, app.onlineTlv.contains("9F0206000000001500"));
        assertEquals(List.of(0x80, 0x40), card.acRequests);
        assertEquals("000000001500", hex(card.firstCdolData).substring(0, 12));
        assertEquals(List.of(ContantPara.TransactionResult.ONLINE_APPROVAL), app.results);
        assertEquals("4761739001010119", app.api.getValByTag(0x5A));
    }

    @Test
    public void field55ForJioLogsNoPlainTrackData() {
        insertAndStart();
        Logger logger = Logger.getInstance();
        boolean enabled = Logger.settings.enabled;
        LogLevel level = Logger.settings.level;
        // a dispatcher that is not started leaves the log lines in the queue to be read here
        logger.fileHandler = logger.new LogDispatcher();
        Logger.settings.enabled = true;
        Logger.settings.level = LogLevel.DEBUG;
        try {
            app.api.getField55ForJIO(1);
            String track = hex("4761739001010119=".getBytes());
            assertTrue(logger.queue.stream().anyMatch(r -> r.getMessage().startsWith("encryptWithPEK ret:")));
            assertFalse(logger.queue.stream().anyMatch(r -> r.getMessage().toUpperCase().contains(track)));
        } finally {
            Logger.settings.enabled = enabled;
            Logger.settings.level = level;
            logger.queue.clear();
            logger.fileHandler = null;
        }
    }

    @Test
    public void hostDeclineEndsOnlineDeclined() {
        app.hostAnswer = "8A023035";
        card.alwaysDecline = false;
        insertAndStart();

        assertEquals(List.of(0x80, 0x00), card.acRequests);
        assertEquals(List.of(ContantPara.TransactionResult.ONLINE_DECLINED), app.results);
    }

    @Test
    public void cardDecliningAtFirstGenerateAcEndsOfflineDeclined() {
        card.alwaysDecline = true;
        insertAndStart();

        assertEquals(null, app.onlineTlv);
        assertEquals(List.of(ContantPara.TransactionResult.OFFLINE_DECLINED), app.results);
    }

    @Test
    public void anEmptyOfflinePlainPinIsABypassWhenTheCallerAllowsBypass() {
        card.cvm = "0100";
        supportBypass = "1";
        app.api.PIN_PROCESS_ON_APP = 0;
        app.api.emv_setContext(Robolectric.buildActivity(Activity.class).setup().get());
        SEManager.enterPin("");
        insertAndStart();

        assertEquals(ContantPara.PinEntryResult.BYPASS, app.api.g_PinEntryPro);
    }

    @Test
    public void sendApduSendsTheApduGivenAndReturnsTheCardsAnswer() {
        insertAndStart();
        String select = "00A4040007" + AID;
        Hashtable<String, Object> apdu = new Hashtable<>();
        apdu.put("", select);
        apdu.put("apduLength", select.length());

        Hashtable<String, Object> rsp = app.api.sendApdu(apdu);

        assertEquals("6F188407" + AID + "A50D500B" + hex("VISA CREDIT".getBytes()) + "9000", rsp.get(""));
    }

    @Test
    public void mastercardAidDataCarriesTheTransactionQualifiersAndGracePeriodSet() {
        MAidData m = new MAidData();
        m.setStrTerminalTransactionQualifiers_9F66("B6004000");
        m.setStrMinRRPGracePeriod_DF8132("0014");

        String tlv = m.formTLVFormat();

        assertTrue(tlv, tlv.contains("9F6604B6004000") && tlv.contains("DF8132020014"));
    }

    @Test
    public void atrWhoseHistoricalBytesEndWithCardServiceDataIsValid() {
        assertEquals(0, new ATR().checkATR(h("3B038031C0"), 5));
    }

    @Test
    public void qpbocCardReadsThroughWhenTheAidHasNoContactlessCvmLimit() {
        PiccManager.present(h("04A1B2C3"), (byte) 0x20, h("0400"), h("0578807002"), card::answer);
        Hashtable<String, Object> start = new Hashtable<>();
        start.put("emvOption", ContantPara.EmvOption.START);
        start.put("amountEx", "1500");
        start.put("transactionType", "00");
        start.put("", true);
        app.api.startEmv(start);

        assertEquals("4761739001010119", app.api.getValByTag(0x5A));
    }

    @Test
    public void cardWithoutATerminalApplicationEndsWithNoEmvApps() {
        assertTrue(app.api.clearAID());
        assertTrue(app.api.updateAID(aid("A0000000041010")));
        insertAndStart();

        assertEquals(List.of(ContantPara.TransactionResult.NO_EMV_APPS), app.results);
        assertTrue(card.acRequests.isEmpty());
    }

    @Test
    public void contactlessCardUnderTheFloorLimitIsApprovedOfflineByTheNfcKernel() {
        EmvNfcKernelApi kernel = EmvNfcKernelApi.getInstance();
        kernel.setListener(app);
        tapVisaCardUnderTheFloorLimit(kernel);

        assertEquals(List.of(0x40), card.acRequests);
        assertEquals(List.of(ContantPara.NfcTransResult.OFFLINE_APPROVAL), app.nfcResults);
        String emvData = app.nfcData.get("EMVDATA");
        assertTrue(emvData, emvData.contains("9F26081122334455667788" + "5F2403301231") && emvData.contains("9F270140"));
    }

    @Test
    public void kernelDataOfAThreeByteTagIsReadUnderItsOwnTag() {
        EmvNfcKernelApi kernel = EmvNfcKernelApi.getInstance();
        kernel.setListener(app);
        tapVisaCardUnderTheFloorLimit(kernel);

        byte[] data = new byte[32];
        int n = new PayPassApi(app.api).readKernelData(h("DF8501"), data);

        assertEquals("DF8501039F3704", hex(java.util.Arrays.copyOf(data, n)));
    }

    @Test
    public void kernelDataTextNamesAThreeByteTagInFull() {
        EmvNfcKernelApi kernel = EmvNfcKernelApi.getInstance();
        kernel.setListener(app);
        tapVisaCardUnderTheFloorLimit(kernel);

        String text = new PayPassApi(app.api).readKernelDataFormat1(h("DF8501"));

        assertTrue(text, text.startsWith("DF8501=9F3704, "));
    }

    private void tapVisaCardUnderTheFloorLimit(EmvNfcKernelApi kernel) {
        Hashtable<String, String> visa = new Hashtable<>();
        visa.put("CardType", "VisaCard");
        visa.put("ApplicationIdentifier", AID);
        visa.put("TerminalTransactionQualifiers", "36004000");
        visa.put("FloorLimit", "000000008000");
        visa.put("CvmRequiredLimit", "000000010000");
        assertTrue(kernel.updateAID(ContantPara.Operation.ADD, visa));
        PiccManager.present(h("04A1B2C3"), (byte) 0x20, h("0400"), h("0578807002"), card::answer);
        Hashtable<String, Object> start = new Hashtable<>();
        start.put("amountEx", "1500");
        start.put("transactionType", "00");
        start.put("currencyCode", "978");
        start.put("checkCardMode", ContantPara.CheckCardMode.TAP);
        kernel.startKernel(start);
    }

    @Test
    public void aFifteenByteMerchantIdentifierReachesTheContactlessKernel() {
        String merchantId = hex("MERCHANT0000001".getBytes());
        EmvNfcKernelApi kernel = EmvNfcKernelApi.getInstance();
        kernel.setListener(app);
        assertTrue(kernel.updateTerminalParamters(ContantPara.CardSlot.PICC, "9F160F" + merchantId));
        tapVisaCardUnderTheFloorLimit(kernel);

        assertEquals(merchantId, kernel.getValByTag(0x9F16));
    }

    static byte[] h(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
