package app.emv4;

import app.reader.ReaderSession;

import java.util.List;

/**
 * The caller's side of an EmvServiceImpl transaction: each kernel step arrives here and is answered through the
 * service's set...Response methods.
 */
public interface EmvCallback {
    void onSelectApp(List<String> appNames, List<CandidateApp> apps, boolean selectFlag);

    void afterFinalSelectedApp();

    void onCardNumberRequest(ReaderSession cardInfo);

    void requestPinInput(boolean pinBypassed, int pinTryCount);

    void requestOnline();

    void readCardAgain();

    void prompt(EmvPrompt prompt);

    void removeCard();

    void processFinish(int resultCode, EmvDataSet scriptResult);
}
