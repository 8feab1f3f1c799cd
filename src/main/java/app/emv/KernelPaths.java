/*
 * Describes the store of EMV kernel parameters: fixed data-file paths under the application
 * directory, plus getters and setters for each parameter object. KernelDispatcher.loadParams reads
 * the parameter getters through EmvParamStore.getInstance() and feeds each result to its own
 * native init call.
 */
package app.emv;

import app.emv2.AidList;
import app.emv2.AidParameterList;
import app.emv2.AmexParameter;
import app.emv2.ConfigKernel;
import app.emv2.DiscoverParameter;
import app.emv2.EmvTermConfig;
import app.emv2.MastrtParameter;
import app.emv2.MirParameter;
import app.emv2.ProfileList;
import app.emv2.QpbocConfig;
import app.emv2.QvsdcParameter;
import app.emv2.RuPayParameter;
import app.emv2.TerminalInfo;
import app.emv2.TlvPairList;

import app.payment.CapabilityConfig;

public interface KernelPaths {

    /// ABSTRACT PATHS AND PARAMETERS

    String baseDir = CapabilityConfig.getInstance().getAppPath();
    /**
     * Every data file sits in the EmvParam folder under baseDir.
     */
    String aidFile = baseDir + "/EmvParam/aid.dat";
    String capkFile = baseDir + "/EmvParam/capk.dat";

    String rkiFile = baseDir + "/EmvParam/rki.dat";
    String expFile = baseDir + "/EmvParam/exp.dat";

    String terminalFile = baseDir + "/EmvParam/terminal.dat";
    String configFile = baseDir + "/EmvParam/config.dat";

    String qvsdcFile = baseDir + "/EmvParam/qvsdc.dat";
    String quicsFile = baseDir + "/EmvParam/quics.dat";
    String amexFile = baseDir + "/EmvParam/amex.dat";
    String mastrtFile = baseDir + "/EmvParam/mastrt.dat";
    String discoverFile = baseDir + "/EmvParam/discover.dat";
    String mirFile = baseDir + "/EmvParam/mir.dat";
    String rupayFile = baseDir + "/EmvParam/rupay.dat";

    String pureFile = baseDir + "/EmvParam/pure.dat";


    ///  GETTER AND SETTER METHODS
    TerminalInfo getProtocol();
    int setAidConfig(QvsdcParameter param);
    int setTransParam(MastrtParameter mastrt);
    QpbocConfig getExtra();
    AmexParameter getCapkInfo();
    ConfigKernel getKeyInfo();
    RuPayParameter getTermParam();
    MirParameter getCardParam();
    EmvTermConfig getPinParam();
    AidParameterList getAidParam();
    QvsdcParameter getAidConfig();
    DiscoverParameter getCaKey();
    AidList getTagList();
    ProfileList getRevoked();
    MastrtParameter getTransParam();
    TlvPairList getDataList();
    int setCallbacks(ConfigKernel param);
    int setProtocol(TerminalInfo protocol);
    int setCaKey(DiscoverParameter param);
    int setExtra(QpbocConfig qpbocConfig);
    int setRevoked(ProfileList profileList);
    int setTagList(AidList list);
    int setTermConfig(RuPayParameter param);
    int setDataList(TlvPairList tlvPairList);
    int setConfig(AmexParameter param);
    int setCardParam(MirParameter param);
    int setAidParam(AidParameterList list);
    int setPinParam(EmvTermConfig param);
    int getLength();
    int getRecordCount();
    int getTagCount();
    int getStatus();


}
