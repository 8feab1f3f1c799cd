package app.emv4;

import app.reader.ReaderSession;

import java.util.List;

/**
 * The caller's side of an EmvServiceImpl2 transaction: each kernel step arrives here and is answered through the
 * service's set...Response methods.
 */
public interface EmvCallback2 {
    void onRequestAmount();

    void onSelectApp(List<String> aids, List<CandidateApp> candidates, boolean partialMatch);

    void onConfirmEcSwitch();

    void onAfterFinalSelectedApp();

    void onConfirmCardNo(ReaderSession session);

    void onRequestInputPin(boolean offline, int tryCount);

    void onConfirmCert(String certType, String certNo);

    void onRequestOnline();

    void onReadCardAgain();

    void onPrompt(EmvPrompt prompt);

    void onRemoveCard();

    void onProcessFinish(int resultCode, EmvDataSet dataSet);
}
