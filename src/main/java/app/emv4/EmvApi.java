package app.emv4;

import app.crypto.CryptoParams;
import app.reader.AntennaPosition;
import app.reader.ReaderSession;

import java.util.List;

/**
 * The EMV L2 service over EmvL2 (EmvServiceImpl2), handed out by DeviceEngine.getEmvHandler.
 */
public interface EmvApi {
    ContactlessMode getContactlessMode();
    ErrorCode getQpbocError();
    PayWaveResult getPayWaveResult();
    ReaderSession buildCardInfo();
    String getTlvStrings(String[] tags);
    boolean getSignNeed();
    byte[] getTlv(byte[] tag, TagSource from);
    int appendAidToKernel(byte ppseNum, byte[] ppseRecAid);
    int clearLog();
    int emvProcess(KernelConfig config, EmvCallback2 cb);
    int getEcBalance(CardSource cs, EmvCallback2 cb);
    int getEcLoadLog(CardSource cs, EmvCallback2 cb);
    int getEcLog(CardSource cs, EmvCallback2 cb);
    int initTermConfig(byte[] buf);
    int selectFirstAid(boolean isFirstCand, byte isContact, byte[] appSelIdx);
    int setContactAac();
    int setPureKernelCapab(byte[] capab);
    int setReaderLimitsA(List<CapkEntry> entryList);
    int setReaderLimitsB(List<CapkEntry> entryList);
    int setTerminalTlv(byte[] tag, byte[] value);
    <T> int newSetAidList(List<T> aidParaList);
    <T> int newSetCapkList(List<T> capkList);
    <T> int setAidParaList(List<T> aidParaList);
    <T> int setCapkList(List<T> capkList);
    List<AidConfig> getAidList();
    List<AidConfig> newGetAidList();
    List<CardData> getCapkList();
    List<CardData> newGetCapkList();
    boolean delOneAid(byte[] aid);
    boolean delOneCapk(byte[] data, int index);
    boolean newDelOneAid(byte[] aid);
    boolean newDelOneCapk(byte[] data, int index);
    int getAidNum();
    int getCapkNum();
    int newGetAidNum();
    int newGetCapkNum();
    void delAllAid();
    void delAllCapk();
    void newDelAllAid();
    void newDelAllCapk();
    void cancelProcess();
    void cancelProcessAndClear();
    void removeCardResponse();
    void setAfterFinalSelectedAppResponse(boolean res);
    void setCertVerifyResponse(boolean res);
    void setConfirmCardNoResponse(boolean res);
    void setConfirmEcSwitchResponse(boolean res);
    void setEmvDebugLog(boolean debuggable);
    void setMbcardCertSupport(boolean mbcardCertSupported);
    void setOnlineProcResponse(int result, OnlineResponse onlineResponse);
    void setPinInputResponse(boolean offlinePin, boolean bypass);
    void setPromptResponse(boolean res);
    void setPureImplOptions(byte pureImplOptions);
    void setReadCardAgainResponse(boolean res);
    void setRequestAmountResponse(String amount);
    void setRupayParameter(PollingConfig loopParam);
    void setRupayTransType(RupayTransactionType type);
    void setSelAppResponse(int index);
    void setTerminalMode(AntennaPosition mode);
}
