package app.emv4;

import app.crypto.CryptoParams;
import app.reader.AntennaPosition;
import app.reader.ReaderSession;

import java.util.List;

/**
 * The EMV L2 service over EmvCore (EmvServiceImpl), handed out by DeviceEngine.getEmvHandler2.
 */
public interface EmvService {
    BancomatSwitchInterface getBancomatSwitchInterface();
    ContactlessMode getContactlessMode();
    CvmResult getCvmResult();
    PayWaveResult getPayWaveResult();
    ReaderSession buildCardInfo();
    String buildTlvString(String[] tags);
    boolean isPagoBancomatBts();
    boolean isSignatureRequired();
    byte[] getContactlessKernelId();
    byte[] getJcbTip();
    byte[] getTlv(byte[] rid, TagSource source);
    int appendAidIntoKernel(ContactlessKernelType kernelType, byte aidLen, byte[] aid);
    int clearLog();
    int emvProcess(TransactionContext context, EmvCallback emvCallback);
    int selectAidFirst(byte aidLen, byte[] aid);
    int setBancomatKernelId(byte[] aid, byte[] kernelId);
    int setContactAac();
    int setContactlessLimits(List<CapkEntry> capkEntries);
    int setExpressPayLimits(List<CapkEntry> capkEntries);
    int setExpressPayLimitsWithMain(CapkEntry mainExpressPay, List<CapkEntry> capkEntries);
    int setIccConfigTlv(byte[] iccConfigTlv_tagList, byte[] iccConfigTlv_tagValue);
    int setMbcardCertSupport(boolean support);
    int setOfflinePinKey(byte[] modlen, int explen);
    int setPureKernelCapab(byte[] kernelCap);
    int setPureMtol(byte[] mtol);
    int setPureTransType(byte value);
    int setRupayServiceParam(CardAuthData cardAuthData);
    int setTerminalConfig(byte[] termConfig);
    <T> int setAidList(List<T> aidList);
    <T> int setCapkList(List<T> pkLists);
    List<AidConfig> listAid();
    List<CardData> listCapk();
    boolean deleteAid(byte[] aidData);
    boolean deleteCapk(byte[] capkData, int capkDataLen);
    int getAidCount();
    int getCapkCount();
    void deleteAllAid();
    void deleteAllCapk();
    void abortProcess();
    void abortProcessQuietly();
    void onTransInitBeforeGpo(boolean paySwitch);
    void setConfirmCardNoResponse(boolean value);
    void setContactlessTapCardResponse(boolean value);
    void setEmvDebugLog(boolean enable);
    void setJcbTip(byte[] jcbTip);
    void setMbcardCertEnabled(boolean support);
    void setOnlineProcResponse(int approve, OnlineResponse response);
    void setPinInputResponse(boolean isPinOk, boolean isNoPinInput);
    void setPromptResponse(boolean ok);
    void setPureImplOptions(byte options);
    void setReaderType(AntennaPosition antennaPosition);
    void setRemoveCardResponse();
    void setRupayForceOnline(boolean isForced);
    void setRupayParameter(PollingConfig term);
    void setRupayTransType(RupayTransactionType type);
    void setSelAppResponse(int index);
}
