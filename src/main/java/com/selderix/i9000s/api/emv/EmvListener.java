package com.selderix.i9000s.api.emv;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;

/** Callbacks of the i9000s EMV (contact) and NFC kernels to the application, through EmvApi and PayPassApi. */
public interface EmvListener {
    void onReturnCheckCardResult(ContantPara.CheckCardResult checkCardResult, Hashtable<String, String> data);

    void onRequestSetAmount();

    void onRequestSelectApplication(ArrayList<String> aidList);

    void onRequestDisplayText(ContantPara.DisplayText msg);

    void onRequestConfirmCardno();

    void onRequestFinalConfirm();

    void onRequestPinEntry(ContantPara.PinEntrySource source);

    void onRequestOfflinePinEntry(ContantPara.PinEntrySource source, int tryTimes);

    void onRequestOfflinePINVerify(ContantPara.PinEntrySource source, int pinType, Bundle param);

    void onRequestOnlineProcess(String tlv, String encPin);

    void onReturnBatchData(String tlv);

    void onReturnIssuerScriptResult(ContantPara.IssuerScriptResult result, String tags);

    void onReturnTransactionResult(ContantPara.TransactionResult result);

    void onNFCTransResult(ContantPara.NfcTransResult result);

    void onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID messageID, String message);

    void onNFCErrorInfor(ContantPara.NfcErrMessageID errMessageID, String message);

    void onNFCrequestOnline();

    void onNFCrequestImportPin(int type, int lastNum, String amount);

    void onReturnNfcCardData(Hashtable<String, String> nfcData);
}
