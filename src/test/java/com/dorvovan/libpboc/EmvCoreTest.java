package com.dorvovan.libpboc;

import static org.junit.Assert.assertEquals;

import app.util.HexUtil;

import model.ActionRequest;
import model.AppSelectRequest;
import model.CardNoInfo;
import model.CertRequest;
import model.PinInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * N5 EMV L2 bridges (EmvCore, EmvL2): AID configuration and a transaction whose kernel upcalls wait for the UI's
 * on...Response / signal... answer.
 */
@RunWith(RobolectricTestRunner.class)
public class EmvCoreTest {

    static final byte[] AID_CONFIG = HexUtil.hexToBytes("9F0607A00000000310109F1B0400000100");
    static final byte[] FCI = HexUtil.hexToBytes("6F0F8407A00000000310105004564953419000");

    /** A card that answers SELECT of its one application with its FCI. */
    static int card(byte[] req, byte[] rsp, int[] rspLen) {
        byte[] r = Arrays.equals(Arrays.copyOfRange(req, 5, 12), HexUtil.hexToBytes("A0000000031010"))
                ? FCI : new byte[]{0x6A, (byte) 0x82};
        System.arraycopy(r, 0, rsp, 0, r.length);
        rspLen[0] = r.length;
        return 0;
    }

    /** Answers every prompt of EmvCore with what the test set. */
    static class Ui implements EmvCore.EmvCallback {
        final List<String> names = new ArrayList<>();
        Runnable answer;

        public void onCandidateList(AppSelectRequest r) { names.addAll(r.getAppNames()); answer.run(); }
        public void onPinEntry(PinInfo p) { answer.run(); }
        public void onLanguageRequest() {}
        public void onCardNumberConfirm(CardNoInfo c) {}
        public void onPinRequest() {}
        public void onCancel() {}
        public void onAccountRequest() {}
        public void onCardAction(ActionRequest a) {}
        public void onCertificateRequest(CertRequest c) {}
        public void onSelectApp(int i) {}
    }

    @BeforeClass
    public static void loadKernel() {
        System.loadLibrary("dorvovan_sdkemvjni");
    }

    @Test
    public void anAmountAboveTheFloorLimitGoesOnlineAndTheHostApprovalEndsIt() {
        final EmvCore core = EmvCore.getInstance();
        core.delAllAid();
        assertEquals(1, core.setAid(AID_CONFIG, AID_CONFIG.length));
        EmvCore.setCardReader(new EmvCore.EmvExternalReader() {
            public int writeData(byte[] data, int len) { return 0; }
            public int exchange(byte[] req, int reqLen, byte[] rsp, int[] rspLen) { return card(req, rsp, rspLen); }
        });
        Ui ui = new Ui();
        ui.answer = () -> core.onSelectAppResponse(0);
        EmvTransData data = new EmvTransData();
        data.e = "000000000500".getBytes();

        assertEquals(203, core.startTransaction(data, ui));
        assertEquals(Arrays.asList("VISA"), ui.names);
        assertEquals("80", HexUtil.bytesToHex(core.getIccReadTLV(new byte[]{(byte) 0x9F, 0x27}, false)));
        assertEquals(202, core.emvProcessFlow2((byte) 1, "00".getBytes(), null, null));
        assertEquals("40", HexUtil.bytesToHex(core.getIccReadTLV(new byte[]{(byte) 0x9F, 0x27}, false)));
    }

    @Test
    public void emvL2SelectsTheApplicationTheUiPicksAndApprovesBelowTheFloorLimitOffline() {
        final EmvL2 l2 = EmvL2.getInstance();
        l2.delAllAid();
        l2.setAid(AID_CONFIG, AID_CONFIG.length);
        EmvL2.setCardHandler(new EmvL2.ApduProcessor() {
            public int exchangeApdu(byte[] apdu, int sz, byte[] resp, int[] respLen) { return card(apdu, resp, respLen); }
            public int processCardData(byte[] apdu, int sz) { return 0; }
        });
        final List<String> names = new ArrayList<>();
        EmvTransData data = new EmvTransData();
        data.e = "000000000100".getBytes();

        int ret = l2.startTransaction(data, new EmvL2.TransactionCallback() {
            public void requestTagList(AppSelectRequest request) { names.addAll(request.getAppNames()); l2.signalIntResult(0); }
            public void requestByteValue(ActionRequest action) {}
            public void requestByIndex(int index) {}
            public void requestIdDocument(CertRequest certification) {}
            public void requestByString(CardNoInfo param) {}
            public void requestRange(PinInfo param) {}
            public void requestTransactionInfo() {}
            public void requestCardStatus() {}
            public void requestAppData() {}
            public void requestKernelInfo() {}
        });

        assertEquals(202, ret);
        assertEquals(1, names.size());
        assertEquals("A0000000031010", HexUtil.bytesToHex(l2.getIccReadTLV(new byte[]{0x4F}, false)).toUpperCase());
    }

    @Test
    public void theCardholderAnswerToAPinPromptIsSaveNotSaveOrRefusedAndACancelRefuses() {
        final EmvCore core = EmvCore.getInstance();
        Ui ui = new Ui();
        EmvCore.mEmvCallback = ui;

        ui.answer = () -> core.onCardholderResponse(true, true);
        assertEquals("0", core.requestPin("4761739001010010", 4, 12));
        ui.answer = () -> core.onCardholderResponse(true, false);
        assertEquals("1", core.requestPin("4761739001010010", 4, 12));
        ui.answer = () -> core.onCardholderResponse(false, true);
        assertEquals("-1", core.requestPin("4761739001010010", 4, 12));
        ui.answer = core::cancelTransaction;
        assertEquals("-1", core.requestPin("4761739001010010", 4, 12));
    }
}
