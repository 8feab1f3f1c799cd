/*
 * Maps point-of-sale terminal settings onto per-kernel EMV parameter objects kept in a shared
 * store reached through kernelPaths. Settings arrive in three forms: Android Bundles keyed by the
 * KEY_ constants, SDK PosEmvAppList, PosEmvCapk and PosEmvParam objects, and EmvAppList records.
 * Most load, add and apply methods fetch a parameter object from kernelPaths, change some fields,
 * and hand it back through the matching setter. A few support flags are static fields shared by
 * all instances; applyTermParam rewrites two of them from the terminal capability bytes and then
 * calls updateForceOnline. Several methods write the same kernel fields, so the last call wins;
 * for example, applyAidList resets option bytes set by loadSecurityCaps and loadMastrtOptions when
 * it meets AID_A000000004 or AID_B012345678.
 */
package app.emv;

import android.os.Bundle;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;

import app.emv2.AidList;
import app.emv2.AidParameter;
import app.emv2.AidParameterList;
import app.emv2.AmexParameter;
import app.emv2.ConfigKernel;
import app.emv2.ContactlessParam;
import app.emv2.DiscoverParameter;
import app.emv2.DrlProfile;
import app.emv2.EmvAppList;
import app.emv2.EmvTermConfig;
import app.emv2.MastrtParameter;
import app.emv2.MirParameter;
import app.emv2.QpbocConfig;
import app.emv2.QvsdcParameter;
import app.emv2.RiskParam;
import app.emv2.RuPayParameter;
import app.emv2.RuPayPrMacqParam;
import app.emv2.RuPayServicesParam;
import app.emv2.TerminalInfo;

import app.payment.CapabilityConfig;
import app.trace.TaggedLog;
import barcode.LogHelper;
import app.util.ByteUtil;
import logging.Logger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

import java.util.List;

/**
 * The store's getters and setters pair up by object type, not by name: getCapkInfo with setConfig
 * for AmexParameter, getCaKey with setCaKey for DiscoverParameter, getTransParam with
 * setTransParam for MastrtParameter, getExtra with setExtra for QpbocConfig, getAidConfig with
 * setAidConfig for QvsdcParameter, getCardParam with setCardParam for MirParameter, getTermParam
 * with setTermConfig for RuPayParameter, and getKeyInfo with setCallbacks for ConfigKernel. Any
 * new write path must use the matching pair, or the change goes into the wrong slot.
 */
public class EmvConfig {
    /**
     * Each AID_ constant is a case label in applyAidList, matched against the hex text of the
     * first five bytes of an AID. The text must match exactly, letter case included, or that AID
     * falls through to the default case and changes nothing.
     */
    public static final String AID_A000000152 = "A000000152";
    /**
     * The online PIN, signature and CDCVM keys are read by several loaders, each writing a
     * different field per kernel. KEY_SUPPORT_RRP is read only by loadMastrtOptions.
     */
    public static final String KEY_SUPPORT_ONLINE_PIN = "m_Support_Online_PIN";
    public static final String KEY_SUPPORT_SIGNATURE = "m_Support_Signature";
    public static final String KEY_SUPPORT_CDCVM = "m_Support_CDCVM";
    public static final String KEY_SUPPORT_RRP = "m_Support_RRP";

    /**
     * loadDiscoverStatus reads all four of these keys. loadQvsdcOptions also reads
     * KEY_ACTIVE_STATUS_CHECK.
     */
    public static final String KEY_OFFLINE_ONLY = "m_Offline_Only";
    public static final String KEY_ACTIVE_STATUS_CHECK = "m_Active_Status_Check";
    public static final String KEY_ACTIVE_ZERO_AMOUNT_CHECK = "m_Active_Zero_Amount_Check";
    public static final String KEY_ZERO_AMOUNT_PATH = "m_Zero_Amount_Path";

    public static final String KEY_ALTERNATIVE_INTERFACE = "m_Alternative_Interface";
    /**
     * loadDiscoverStatus reads these three keys. The bypass PIN value goes to ConfigKernel, not to
     * DiscoverParameter.
     */
    public static final String KEY_SUPPORT_BYPASS_PIN = "m_Support_Bypass_PIN";
    public static final String KEY_SUPPORT_CONTACT = "m_Support_Contact";
    public static final String KEY_SUPPORT_MAGSTRIPE_MODE = "m_Support_Magstripe_Mode";

    /**
     * These four keys are read only by loadSecurityCaps, as single bytes.
     */
    public static final String KEY_CVM_CAP_CVM_REQ = "m_CvmCapCvmReq";
    public static final String KEY_CVM_CAP_NO_CVM_REQ = "m_CvmCapNoCvmReq";
    public static final String KEY_MS_CVM_CAP_CVM_REQ = "m_MS_CvmCapCvmReq";
    public static final String KEY_MS_CVM_CAP_NO_CVM_REQ = "m_MS_CvmCapNoCvmReq";

    public static final String KEY_CARD_DATA_INPUT_CAP = "m_CardDataInputCap";
    public static final String KEY_SECURITY_CAP = "m_SecurityCap";
    /**
     * loadMastrtOptions reads this key. It is a separate Bundle key from
     * KEY_SUPPORT_MAGSTRIPE_MODE, which loadDiscoverStatus reads.
     */
    public static final String KEY_SUPPORT_MAGSTRIPE_MODE_ALT = "Support_Magstripe_Mode";

    /**
     * A Bundle sender must use these exact string values. loadRupayPrmacqKey, loadRupayService and
     * loadRupayServiceCreation look them up by value.
     */
    public static final String KEY_RUPAY_PRMISSKEY = "RUPAY_PRMISSKEY";
    public static final String KEY_RUPAY_SERVICE_DATA = "RUPAY_SERVICE_DATA";
    public static final String KEY_RUPAY_SERVICE_ID = "RUPAY_SERVICE_ID";
    public static final String KEY_RUPAY_SERVICE_QUALIFIER = "RUPAY_SERVICE_QUALIFIER";
    public static final String KEY_RUPAY_SERVICE_PRMACQ = "RUPAY_SERVICE_PRMACQ";
    public static final String KEY_RUPAY_SERVICE_CREATION = "RUPAY_SERVICE_CTEATION";

    //TPM config
    public static final String KEY_TPM_SUPPORT_CONTACT = "TPM_SUPPORT_CONTACT";
    /**
     * loadTpmOptions reads these keys into MirParameter fields. The two MIR_CONTACTLESSTRANSLIMIT
     * keys are read as ints; all the others are read as booleans.
     */
    public static final String KEY_TPM_OFFLINE_ONLY = "TPM_OFFLINE_ONLY";
    public static final String KEY_TPM_SUPPORT_ONLINE_PIN = "TPM_SUPPORT_ONLINE_PIN";
    public static final String KEY_TPM_SUPPORT_SIGNATURE = "TPM_SUPPORT_SIGNATURE";
    public static final String KEY_TPM_SUPPORT_CDCVM = "TPM_SUPPORT_CDCVM";
    public static final String KEY_TPM_DELAYED_AUTHORIZATION = "TPM_DELAYED_AUTHORIZATION";
    public static final String KEY_TPM_UBABLE_ONLINE = "TPM_UBABLE_ONLINE";
    public static final String KEY_MIR_ACTIVE_CTLCHECK = "MIR_ACTIVE_CTLCHECK";
    public static final String KEY_MIR_CONTACTLESSTRANSLIMIT_NOCDCVM = "MIR_CONTACTLESSTRANSLIMIT_NOCDCVM";
    public static final String KEY_MIR_CONTACTLESSTRANSLIMIT_CDCVM = "MIR_CONTACTLESSTRANSLIMIT_CDCVM";

    /**
     * loadAmexSupport and loadAmexDrl both write KEY_AMEX_SUPPORT_DRL into flag14. Only
     * loadAmexDrl parses KEY_AMEX_DRL.
     */
    public static final String KEY_AMEX_SUPPORT_DRL = "amex_support_drl";
    public static final String KEY_AMEX_DRL = "amex_drl";

    public static final String AID_B000000123 = "B000000123";

    /**
     * loadQvsdcOptions stores this value in QvsdcParameter.statusCheck.
     */
    public static final String KEY_QCSDC_OFFLINE_ONLY = "qcsdc_Offline_Only";

    public static final String AID_B000000152 = "B000000152";

    public static final String AID_A000000003 = "A000000003";

    /**
     * loadDiscoverStatus stores this value in DiscoverParameter.option9.
     */
    public static final String KEY_DISCOVER_STATUS_CHECK = "discover_status_check";

    public static final String AID_A000000099 = "A000000099";
    public static final String AID_A000009999 = "A000009999";
    public static final String KEY_DISCOVER_ACTIVE_STATUS_CHECK = "discover_ActiveStatusCheck";


    public static final String AID_A000000399 = "A000000399";
    /**
     * Read only by loadVelocityCheck.
     */
    public static final String KEY_SUPPORT_VELOCITY_CHECK = "SUPPORT_VELOCITY_CHECK";

    public static final String AID_A000000524 = "A000000524";
    public static final String AID_A000000658 = "A000000658";
    public static final String AID_A000000004 = "A000000004";// master
    public static final String AID_B012345678 = "B012345678";
    public static final String AID_B000000324 = "B000000324";
    public static final String AID_A000000333 = "A000000333";
    public static final String AID_A000000324 = "A000000324";
    /**
     * Read only by loadVisaDrl.
     */
    public static final String KEY_VISA_SUPPORT_DRL = "VISA_support_drl";
    public static final String KEY_VISA_DRL = "VISA_DRL";
    public static final String AID_A000000025 = "A000000025";// americanexpress
    /**
     * Every kernel read and write in this class goes through this reference, which is taken from
     * EmvParamStore.getInstance() when the object is built. It is public and non-final, so
     * replacing it redirects all later loads and applies.
     */
    public KernelPaths kernelPaths = EmvParamStore.getInstance();
    /**
     * These three flags are static, so every EmvConfig instance shares them, even though the
     * instance getters and setters read and write them. applyTermParam overwrites the first two
     * from the terminal capability byte. applyAidList reads those two when it builds option bytes,
     * so their value at that moment decides the bits.
     */
    public static boolean onlinePinSupported = true;// default to support
    public static boolean signatureSupported = true;// default to support
    public static boolean cdcvmSupported = true;// default to support


    /**
     * Public and writable, so code outside getInstance can replace or clear the shared instance.
     */
    public static EmvConfig instance;
    /**
     * These are plain instance flags with accessors. Of them, only forceOnline reaches the kernel
     * store, and only when updateForceOnline runs.
     */
    public boolean aidSelectionEnabled = true;
    public boolean offlineOnly = false;
    public boolean discoverEnabled = false;
    public boolean forceOnline = true;
    public boolean contactlessEnabled = true;
    public boolean zeroAmountEnabled = true;
    public boolean activeZeroAmount = false;
    public boolean bypassPinEnabled = false;
    public boolean alternativeInterface = false;
    public boolean supportRrp = false;
    public boolean terminalAuthorized = false;

    public boolean flagM = false;
    public boolean cvmRequired = false;
    public boolean cvmSupported = false;
    public boolean flagP = false;

    /**
     * Builds the instance on the first call and returns the stored one afterwards. The check has
     * no synchronization.
     */
    public static EmvConfig getInstance() {
        if (instance == null) {
            instance = new EmvConfig();
        }
        return instance;
    }

    /**
     * The key is read with a default of false. An absent key therefore clears optionOne instead of
     * leaving it as it was, unlike the containsKey-guarded loaders.
     */
    public void loadRupayServiceCreation(Bundle b) {
        boolean creation;
        RuPayParameter ruPay;

        ruPay = kernelPaths.getTermParam();

        creation = b.getBoolean(KEY_RUPAY_SERVICE_CREATION, false);

        Logger.log(getClass(), "ServiceCreation =" + creation);

        ruPay.optionOne = creation;
        kernelPaths.setTermConfig(ruPay);
    }

    /**
     * An absent key sets extraData to null, which drops any key bytes loaded before. Otherwise the
     * hex text is converted over its full length.
     */
    public void loadRupayPrmacqKey(Bundle b) {
        String tk;
        RuPayParameter ruPay;

        ruPay = kernelPaths.getTermParam();

        tk = b.getString(KEY_RUPAY_PRMISSKEY);

        if (null == tk) {
            ruPay.extraData = null;
        } else {
            ruPay.extraData = ByteUtil.hexToBytes(tk, tk.length());
        }

        kernelPaths.setTermConfig(ruPay);
    }

    /**
     * Only the terminalRisk field is replaced. The other MastrtParameter fields are written back
     * as read.
     */
    public void setTerminalRisk(byte[] terminalRisk) {
        MastrtParameter mastrtParameter = kernelPaths.getTransParam();
        mastrtParameter.terminalRisk = terminalRisk;
        kernelPaths.setTransParam(mastrtParameter);
    }

    public void resetTransferControl() {
        TransferControl.reset();
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public boolean isOfflineOnly() {
        return offlineOnly;
    }

    public boolean isDiscoverEnabled() {
        return discoverEnabled;
    }

    public boolean isSupportRrp() {
        return supportRrp;
    }

    public boolean isCdcvmSupported() {
        return cdcvmSupported;
    }

    public boolean isAidSelectionEnabled() {
        return aidSelectionEnabled;
    }

    public boolean isActiveZeroAmount() {
        return activeZeroAmount;
    }

    public boolean isZeroAmountEnabled() {
        return zeroAmountEnabled;
    }

    public boolean isAlternativeInterface() {
        return alternativeInterface;
    }

    public boolean isBypassPinEnabled() {
        return bypassPinEnabled;
    }

    public boolean isContactlessEnabled() {
        return contactlessEnabled;
    }

    /**
     * Returns the static value, as last set by applyTermParam or setOnlinePinSupported.
     */
    public boolean isOnlinePinSupported() {
        return onlinePinSupported;
    }

    public boolean isCvmRequired() {
        return cvmRequired;
    }

    public boolean isCvmSupported() {
        return cvmSupported;
    }

    public boolean isSignatureSupported() {
        return signatureSupported;
    }

    public boolean isTerminalAuthorized() {
        return terminalAuthorized;
    }

    /**
     * Records and logs the flag only. The kernel risk flags and ConfigKernel.forcedOnline stay as
     * they were until updateForceOnline runs, which applyTermParam does at its end.
     */
    public void setForceOnline(boolean left) {
        Logger.log(getClass(), "force_online =" + left);
        forceOnline = left;
    }

    public void setOfflineOnly(boolean left) {
        offlineOnly = left;
    }

    public void setDiscoverEnabled(boolean left) {
        discoverEnabled = left;
    }

    public void setSupportRrp(boolean left) {
        supportRrp = left;
    }

    /**
     * Writes the static field, so the change is seen through every instance.
     */
    public void setCdcvmSupported(boolean left) {
        cdcvmSupported = left;
    }

    /**
     * Returns true only when KEY_VISA_DRL holds a string. Only that path calls setAidConfig, so a
     * consentRequired change made from KEY_VISA_SUPPORT_DRL is written back only when a DRL string
     * comes with it.
     */
    public boolean loadVisaDrl(Bundle b) {

        QvsdcParameter qvsdc;
        boolean support_drl;
        String drl;
        byte[] temp;
        BerTlvParser tlvMaker;
        BerTlvs tlvCompound;
        BerTag tlvTag;
        BerTlv tlvSingle;


        qvsdc = kernelPaths.getAidConfig();

        if (b.containsKey(KEY_VISA_SUPPORT_DRL)) {
            support_drl = b.getBoolean(KEY_VISA_SUPPORT_DRL);
            qvsdc.consentRequired = support_drl;
        }

        drl = b.getString(KEY_VISA_DRL);

        TaggedLog.logWithTag("drl =", drl, this.getClass());

        if (null==drl) {
            return false;
        } else {
            // Parses the hex DRL as BER-TLV and looks up tags 5F 01 to 5F 10: i=1 gives bytes 0x5F
            // 0x01, and i=16 gives 0x5F 0x10. All 16 profile slots get a new DrlProfile, so
            // profiles loaded before are dropped. A tag missing from the data leaves its slot
            // disabled, and profiles must have at least 16 slots.
            tlvMaker = new BerTlvParser();
            temp = ByteUtil.hexToBytes(drl, drl.length());

            tlvCompound = tlvMaker.parse(temp, 0, temp.length);
            for(int i=1;i<=16;i++) {
                tlvTag = new BerTag(new byte[]{(byte)0x5F, (byte)i});
                tlvSingle = tlvCompound.find(tlvTag);

                //Parse records
                qvsdc.profiles[i-1] = new DrlProfile();
                if (null!=tlvSingle) {
                    qvsdc.profiles[i-1].parseTlv(tlvSingle.getHexValue());
                } else {
                    qvsdc.profiles[i-1].setEnabled(false);
                }
            }

            kernelPaths.setAidConfig(qvsdc);
            return true;
        }
    }

    public void setAidSelectionEnabled(boolean left) {
        aidSelectionEnabled = left;
    }

    /**
     * Builds one active service entry from the Bundle and places it in ruPay.entries. The scan
     * runs from index 0 and stops at the first slot that either has the same serviceId (replaced)
     * or is null or has a null serviceId (filled), whichever comes first. It returns false, and
     * stores nothing, when every slot holds a service with another id.
     */
    public boolean loadRupayService(Bundle b) {
        RuPayParameter ruPay;
        RuPayServicesParam[] list;
        String serviceData;
        String serviceId;
        String serviceQualifier;
        String servicePrmacq;

        byte[] tempData;
        BerTlvParser tlvMaker;
        BerTlvs tlvCompound;
        BerTag tlvTag;
        BerTlv tlvSingle;

        ruPay = kernelPaths.getTermParam();

        serviceData = b.getString(KEY_RUPAY_SERVICE_DATA);
        serviceId = b.getString(KEY_RUPAY_SERVICE_ID);
        serviceQualifier = b.getString(KEY_RUPAY_SERVICE_QUALIFIER);
        servicePrmacq = b.getString(KEY_RUPAY_SERVICE_PRMACQ);

        Logger.log(getClass(), "ServiceData =" + serviceData);
        Logger.log(getClass(), "ServiceID =" + serviceId);
        Logger.log(getClass(), "ServiceQualifier =" + serviceQualifier);
        Logger.log(getClass(), "ServicePrmacq =" + servicePrmacq);

        RuPayServicesParam mRuPayService = new RuPayServicesParam();
        mRuPayService.active = true;

        // Each optional key is copied only when present. Missing ones leave the field as
        // RuPayServicesParam's constructor set it.
        if (null != serviceData) {
            mRuPayService.serviceData = ByteUtil.hexToBytes(serviceData, serviceData.length());
        }

        if (null != serviceId) {
            mRuPayService.serviceId = serviceId;
        }

        if (null != serviceQualifier) {
            mRuPayService.serviceQualifier = ByteUtil.hexToBytes(serviceQualifier, serviceQualifier.length());
        }

        if (null != servicePrmacq) {
            // Looks up tags 5F 01 to 5F 0A (i=1..10) in the parsed TLV. Every one of the 10
            // services slots gets a new RuPayPrMacqParam(0), and it is filled by parse only when
            // its tag exists. services must have at least 10 slots.
            tlvMaker = new BerTlvParser();
            tempData = ByteUtil.hexToBytes(servicePrmacq, servicePrmacq.length());

            tlvCompound = tlvMaker.parse(tempData, 0, tempData.length);
            for (int i = 1; i <= 10; i++) {
                tlvTag = new BerTag(new byte[]{(byte) 0x5F, (byte) i});
                tlvSingle = tlvCompound.find(tlvTag);

                mRuPayService.services[i - 1] = new RuPayPrMacqParam(0);
                if (null != tlvSingle) {
                    mRuPayService.services[i - 1].parse(tlvSingle.getHexValue());
                }
            }
        }

        list = ruPay.entries;

        LogHelper.logAppended(new StringBuilder("list.length ="), list.length, getClass());

        for (int r = 0; r < list.length; r++) {
            Logger.log(getClass(), "list[" + r + "]=");
            // A slot with a serviceId is only a candidate for replacement. A null slot, or one
            // with a null serviceId, counts as free and is taken at once.
            if ((null != list[r]) && (null != list[r].getServiceId())) {
                if (list[r].getServiceId().equals(mRuPayService.serviceId)) {
                    Logger.log(getClass(), "list[" + r + "]= NULL");
                    list[r] = mRuPayService;
                    ruPay.entries = list;
                    kernelPaths.setTermConfig(ruPay);

                    return true;
                }
            } else {
                Logger.log(getClass(), "list[" + r + "]= NULL");
                list[r] = mRuPayService;
                ruPay.entries = list;
                kernelPaths.setTermConfig(ruPay);

                return true;
            }
        }

        return false;
    }

    public void setActiveZeroAmount(boolean left) {
        activeZeroAmount = left;
    }

    /**
     * Replaces the entries with 20 empty slots, so up to 20 distinct services can be added by
     * loadRupayService afterwards.
     */
    public void clearRupayServices() {
        RuPayParameter ruPay = kernelPaths.getTermParam();
        ruPay.entries = new RuPayServicesParam[20];
        kernelPaths.setTermConfig(ruPay);
    }

    public void setZeroAmountEnabled(boolean left) {
        zeroAmountEnabled = left;
    }

    /**
     * Converts one SDK PosEmvAppList into an AidParameter and merges it into the stored AID list.
     * The AidParameter field names do not follow the source fields: TACDefault goes to cardData,
     * TACDenial to issuerData and TACOnline to applicationData. The contactless limits go to
     * thresholdValue and targetPercent, and FloorLimit goes to versionNumber. applyAidList later
     * reads several of these back by their AidParameter names.
     */
    public void addPosAid(PosEmvAppList target) {
        AidParameterList params;
        AidParameter next;

        params = kernelPaths.getAidParam();
        next = new AidParameter();
        String temp = HexUtil.leadingBytesToHex(target.AID, target.AidLen);
        next.acquirerId = ByteUtil.hexToBytes(temp, temp.length());
        // Version always gives two elements, and each TAC below always gives five.
        temp = HexUtil.rangeToHex(target.Version, 0, 2);
        next.transactionData = ByteUtil.hexToBytes(temp, temp.length());
        next.hasMarker = target.SelFlag == 1;
        // The first DOL element is taken as its length. Zero or less falls back to a fixed default
        // DOL; its hex text has 6 characters, so 6 is passed as the length. The tDOL default has
        // 30 characters.
        if (target.dDOL[0] <= 0) {
            next.terminalId = ByteUtil.hexToBytes("9F3704", 6);
        } else {
            temp = HexUtil.rangeToHex(target.dDOL, 1, target.dDOL[0]);
            next.terminalId = ByteUtil.hexToBytes(temp, temp.length());
        }
        if (target.tDOL[0] <= 0) {
            next.merchantData = ByteUtil.hexToBytes("9F02065F2A029A039C0195059F3704", 30);
        } else {
            temp = HexUtil.rangeToHex(target.tDOL, 1, target.tDOL[0]);
            next.merchantData = ByteUtil.hexToBytes(temp, temp.length());
        }
        temp = HexUtil.rangeToHex(target.TACDefault, 0, 5);
        next.cardData = ByteUtil.hexToBytes(temp, temp.length());
        temp = HexUtil.rangeToHex(target.TACDenial, 0, 5);
        next.issuerData = ByteUtil.hexToBytes(temp, temp.length());
        temp = HexUtil.rangeToHex(target.TACOnline, 0, 5);
        next.applicationData = ByteUtil.hexToBytes(temp, temp.length());
        next.terminalVersion = target.Threshold;
        next.issuerDataLength = target.TargetPer;
        next.codeTableIndex = target.MaxTargetPer;
        next.versionNumber = target.FloorLimit;
        next.amountLimit = target.TermLeastTransLimit;
        next.thresholdValue = target.ContactlessTransMoneyLimit;
        next.targetPercent = target.ContactlessOfflineTransMoneyLimit;
        next.maxTargetPercent = target.TermDoCvmMoneyLimit;
        // The capability bytes are copied only when the terminal allows per-AID capability and
        // useTC is 1. With useTC not 1, optionalFlag is false and transactionTag keeps its
        // default. Without that support, both stay at their AidParameter defaults.
        if (CapabilityConfig.getInstance().isSupportSetAidCapability()) {
            if (target.useTC == 1) {
                next.optionalFlag = true;
                temp = HexUtil.rangeToHex(target.Capability, 0, target.Capability.length);
                next.transactionTag = ByteUtil.hexToBytes(temp, temp.length());
            } else {
                next.optionalFlag = false;
            }
        }

        // Appends only when addUnique returns -1. Any other result skips the append.
        if (params.addUnique(next) == -1) {
            params.aids.add(next);
        }

        kernelPaths.setAidParam(params);
    }

    public void setAlternativeInterface(boolean left) {
        alternativeInterface = left;
    }

    /**
     * Follows the same mapping as addPosAid, but reads an EmvAppList. It also copies the optional
     * TTQ, no-CVM, DF8B02 and transaction-time values, each guarded by its use flag.
     */
    public void addEmvAid(EmvAppList target) {
        AidParameterList params;
        AidParameter next;

        params = kernelPaths.getAidParam();
        next = new AidParameter();
        String temp = HexUtil.leadingBytesToHex(target.aid, target.aidLen);
        next.acquirerId = ByteUtil.hexToBytes(temp, temp.length());
        temp = HexUtil.rangeToHex(target.version, 0, 2);
        next.transactionData = ByteUtil.hexToBytes(temp, temp.length());
        next.hasMarker = target.selFlag == 1;
        if (target.ddol[0] <= 0) {
            next.terminalId = ByteUtil.hexToBytes("9F3704", 6);
        } else {
            temp = HexUtil.rangeToHex(target.ddol, 1, target.ddol[0]);
            next.terminalId = ByteUtil.hexToBytes(temp, temp.length());
        }
        if (target.tdol[0] <= 0) {
            next.merchantData = ByteUtil.hexToBytes("9F02065F2A029A039C0195059F3704", 30);
        } else {
            temp = HexUtil.rangeToHex(target.tdol, 1, target.tdol[0]);
            next.merchantData = ByteUtil.hexToBytes(temp, temp.length());
        }
        temp = HexUtil.rangeToHex(target.tacDefault, 0, 5);
        next.cardData = ByteUtil.hexToBytes(temp, temp.length());
        temp = HexUtil.rangeToHex(target.tacDenial, 0, 5);
        next.issuerData = ByteUtil.hexToBytes(temp, temp.length());
        temp = HexUtil.rangeToHex(target.tacOnline, 0, 5);
        next.applicationData = ByteUtil.hexToBytes(temp, temp.length());
        next.terminalVersion = target.threshold;
        next.issuerDataLength = target.targetPer;
        next.codeTableIndex = target.maxTargetPer;
        next.versionNumber = target.floorLimit;
        next.amountLimit = target.termLeastTransLimit;
        next.thresholdValue = target.contactlessTransMoneyLimit;
        next.targetPercent = target.contactlessOfflineTransMoneyLimit;
        next.maxTargetPercent = target.termDoCvmMoneyLimit;
        if (CapabilityConfig.getInstance().isSupportSetAidCapability()) {
            if (target.useTc == 1) {
                next.optionalFlag = true;
                temp = HexUtil.rangeToHex(target.capability, 0, target.capability.length);
                next.transactionTag = ByteUtil.hexToBytes(temp, temp.length());
            } else {
                next.optionalFlag = false;
            }
        }

        // Present-flags tell the kernel whether to use the value. With useTtq not 1, terminalData
        // keeps its default but is marked absent.
        if (target.useTtq == 1) {
            Logger.log(getClass(), "mAid.TTQ:" + target.ttq);
            next.terminalDataPresent = true;
            next.terminalData = target.ttq;
        } else {
            next.terminalDataPresent = false;
        }

        if (target.useNoCvmFlag == 1) {
            Logger.log(getClass(), "mAid.NoCVM:" + target.noCvm);
            next.shortDataPresent = true;
            next.shortData = target.noCvm;
        } else {
            next.shortDataPresent = false;
        }

        // Tests the first DF8B02 byte bit by bit. Example: 0x86 has bits 0x80, 0x04 and 0x02 set,
        // so enabledFlag, activeFlag and extraFlag are all true. With 0x04, activeFlag is true,
        // extraFlag false, and enabledFlag is not assigned in this call.
        if (target.useDf8b02 == 1) { // tagdf8b02
            Logger.log(getClass(), "tagDF8B02[0]:" + target.df8b02);
            next.enabledFlagPresent = true;
            next.extraFlagsPresent = true;
            if ((target.df8b02[0] & 0x2) == 0x2) {
                next.enabledFlag = true;
            } else {
                next.enabledFlagPresent = true;
            }
            if ((target.df8b02[0] & 0x4) == 0x4) {
                next.activeFlag = true;
            } else {
                next.activeFlag = false;
            }
            if ((target.df8b02[0] & 0x80) == 0x80) {
                next.extraFlag = true;
            } else {
                next.extraFlag = false;
            }
        } else {
            // Without DF8B02 data, enabledFlagPresent is still set true while extraFlagsPresent is
            // false.
            next.enabledFlagPresent = true;
            next.extraFlagsPresent = false;
        }

        // With no flag set, timeOfTransaction keeps AidParameter's default.
        if (target.useTimeOfTransaction == 1) {
            next.timeOfTransaction = target.timeOfTransaction;
        }

        Logger.log(getClass(), "mAidKernel:" + next.toString());

        if (params.addUnique(next) == -1) {
            params.aids.add(next);
        }

        kernelPaths.setAidParam(params);
    }

    public void setBypassPinEnabled(boolean left) {
        bypassPinEnabled = left;
    }

    /**
     * Builds one ContactlessParam from a CAPK. The RID, the single-byte key index, the modulus and
     * exponent trimmed to their stated lengths, and the whole checksum each become hex text. The
     * entry is appended only when addIfAbsent returns -1, and the list is then stored back.
     */
    public void addCapk(PosEmvCapk target) {
        AidList caps;
        ContactlessParam next;

        caps = kernelPaths.getTagList();

        String rid = HexUtil.bytesToHex(target.RID);
        String keyId = HexUtil.rangeToHex(new byte[]{target.KeyID}, 0, 1);
        String modul = HexUtil.rangeToHex(target.Modul, 0, target.ModulLen);
        String exponent = HexUtil.rangeToHex(target.Exponent, 0, target.ExponentLen);
        String checkSum = HexUtil.rangeToHex(target.CheckSum, 0, target.CheckSum.length);
        next = new ContactlessParam(rid, keyId, modul, exponent, checkSum);
        if (caps.addIfAbsent(next) == -1) {
            caps.aids.add(next);
        }

        kernelPaths.setTagList(caps);
    }

    public void setContactlessEnabled(boolean left) {
        contactlessEnabled = left;
    }

    /**
     * All six parameter objects are fetched once before the loop, so each matching AID builds on
     * the changes made by earlier ones. For most groups the first three limits only grow: stored
     * values of 0 and AIDs with thresholds 5000 then 3000 leave limitOne at 5000. limitFour simply
     * takes the last AID's versionNumber. AIDs in no group change nothing.
     */
    public final void applyAidList(AidParameterList params) {
        AmexParameter mAmexParameter;
        DiscoverParameter mDiscoverParameter;
        MastrtParameter mMastrtParameter;
        QpbocConfig mQpbocConfig;
        QvsdcParameter mQvsdcParameter;
        RiskParam mRiskParam;
        MirParameter mir;

        mAmexParameter = kernelPaths.getCapkInfo();
        mDiscoverParameter = kernelPaths.getCaKey();
        mMastrtParameter = kernelPaths.getTransParam();
        mQpbocConfig = kernelPaths.getExtra();
        mQvsdcParameter = kernelPaths.getAidConfig();
        mir = kernelPaths.getCardParam();

        for (AidParameter mPosEmvAppList : params.getItems()) {
            // Only the first five bytes are used as the key, so longer AIDs that share that prefix
            // land in the same case.
            switch (HexUtil.rangeToHex(mPosEmvAppList.getAcquirerId(), 0, 5)) {
                case AID_B000000123:
                case AID_B000000152:
                case AID_B000000324:
                case AID_A000000152:
                case AID_A000000324:
                    // mRiskParam refers to the same object as mDiscoverParameter.subParameter, so
                    // the setter calls already change the parent. The reassignment on the next
                    // lines does not change that.
                    mRiskParam = mDiscoverParameter.subParameter;
                    if (mRiskParam.getLimitTwo() < mPosEmvAppList.getAmountAuthorized()) {
                        mRiskParam.setLimitTwo(mPosEmvAppList.getAmountAuthorized());
                    }

                    if (mRiskParam.getLimitThree() < mPosEmvAppList.getTargetPercent()) {
                        mRiskParam.setLimitThree(mPosEmvAppList.getTargetPercent());
                    }

                    if (mRiskParam.getLimitOne() < mPosEmvAppList.getThresholdValue()) {
                        mRiskParam.setLimitOne(mPosEmvAppList.getThresholdValue());
                    }

                    mRiskParam.setLimitFour(mPosEmvAppList.getVersionNumber());

                    mDiscoverParameter.subParameter = mRiskParam;
                    kernelPaths.setCaKey(mDiscoverParameter);
                    break;
                case AID_A000000025:// AMEX
                    mRiskParam = mAmexParameter.keyData;
                    if (mRiskParam.getLimitTwo() < mPosEmvAppList.getAmountAuthorized()) {
                        mRiskParam.setLimitTwo(mPosEmvAppList.getAmountAuthorized());
                    }

                    if (mRiskParam.getLimitThree() < mPosEmvAppList.getTargetPercent()) {
                        mRiskParam.setLimitThree(mPosEmvAppList.getTargetPercent());
                    }

                    if (mRiskParam.getLimitOne() < mPosEmvAppList.getThresholdValue()) {
                        mRiskParam.setLimitOne(mPosEmvAppList.getThresholdValue());
                    }

                    mRiskParam.setLimitFour(mPosEmvAppList.getVersionNumber());

                    mAmexParameter.keyData = mRiskParam;
                    kernelPaths.setConfig(mAmexParameter);
                    break;
                case AID_A000000333:// Qpboc
                    mRiskParam = mQpbocConfig.qpbocValue;
                    if (mRiskParam.getLimitTwo() < mPosEmvAppList.getAmountAuthorized()) {
                        mRiskParam.setLimitTwo(mPosEmvAppList.getAmountAuthorized());
                    }

                    if (mRiskParam.getLimitThree() < mPosEmvAppList.getTargetPercent()) {
                        mRiskParam.setLimitThree(mPosEmvAppList.getTargetPercent());
                    }

                    if (mRiskParam.getLimitOne() < mPosEmvAppList.getThresholdValue()) {
                        mRiskParam.setLimitOne(mPosEmvAppList.getThresholdValue());
                    }

                    mRiskParam.setLimitFour(mPosEmvAppList.getVersionNumber());

                    mQpbocConfig.qpbocValue = mRiskParam;
                    kernelPaths.setExtra(mQpbocConfig);
                    break;
                // The same keep-the-larger rule as the other groups, but on MirParameter fields
                // directly. Setting option11 true here overrides the value updateForceOnline put
                // there, whatever forceOnline holds.
                case AID_A000000658:
                    if (mir.maxDelay < mPosEmvAppList.getAmountAuthorized()) {
                        mir.maxDelay = mPosEmvAppList.getAmountAuthorized();
                    }

                    if (mir.timeout < mPosEmvAppList.getTargetPercent()) {
                        mir.timeout = mPosEmvAppList.getTargetPercent();
                    }

                    if (mir.minDelay < mPosEmvAppList.getThresholdValue()) {
                        mir.minDelay = mPosEmvAppList.getThresholdValue();
                        mir.minDelay = mPosEmvAppList.getThresholdValue();
                    }

                    mir.retryCount = mPosEmvAppList.getVersionNumber();

                    mir.option11 = true;
                    mir.option10 = true;

                    kernelPaths.setCardParam(mir);
                    break;
                // Unlike the other groups, these limits are overwritten, not raised, so the last
                // matching AID wins. floorLimit comes from targetPercent, and both ctlsLimit and
                // txnLimit come from thresholdValue.
                case AID_A000000004:
                case AID_B012345678:
                    Logger.log(getClass(), "MASTER_AID\nmAidKernel.getM_ContactlessCVMAmount():" + mPosEmvAppList.getAmountAuthorized()
                            + "\nmAidKernel.getM_ContactlessFloorLimit():" + mPosEmvAppList.getTargetPercent()
                            + "\nmAidKernel.getM_ContactlessMaxTransAmount():" + mPosEmvAppList.getThresholdValue() + "\n");
                    mMastrtParameter.floorLimit = mPosEmvAppList.getTargetPercent();
                    mMastrtParameter.cvmLimit = mPosEmvAppList.getAmountAuthorized();
                    mMastrtParameter.ctlsLimit = mPosEmvAppList.getThresholdValue();
                    mMastrtParameter.txnLimit = mPosEmvAppList.getThresholdValue();

                    // These fixed bytes and the option bytes below replace whatever
                    // loadSecurityCaps or loadMastrtOptions stored in the same six fields. Call
                    // those loaders after this method if their values must stay.
                    mMastrtParameter.statusOptions = ByteUtil.hexToBytes("20", 2);
                    mMastrtParameter.kernelOptions = ByteUtil.hexToBytes("08", 2);

                    // With both static flags true, terminalOptions is 0x40|0x20 = 0x60 and
                    // cvmOptions below is 0x20|0x10 = 0x30. With only online PIN, they are 0x40
                    // and 0x20.
                    byte[] optionBits = new byte[1];
                    if (onlinePinSupported) {
                        optionBits[0] |= 0x40; // B7
                    }
                    if (signatureSupported) {
                        optionBits[0] |= 0x20; // B6
                    }
                    mMastrtParameter.terminalOptions = optionBits;

                    mMastrtParameter.formatOptions = ByteUtil.hexToBytes("08", 2);

                    optionBits = new byte[1];
                    if (onlinePinSupported) {
                        optionBits[0] |= 0x20; // B6
                    }
                    if (signatureSupported) {
                        optionBits[0] |= 0x10; // B5
                    }
                    mMastrtParameter.cvmOptions = optionBits;

                    mMastrtParameter.pmacOptions = ByteUtil.hexToBytes("00", 2);

                    kernelPaths.setTransParam(mMastrtParameter);
                    break;
                case AID_A000000003:
                case AID_A000000099:
                case AID_A000000399:
                case AID_A000009999:
                    Logger.log(getClass(), "VISA_AID \nmAidKernel.getM_ContactlessCVMAmount():" + mPosEmvAppList.getAmountAuthorized()
                            + "\nmAidKernel.getM_ContactlessFloorLimit():" + mPosEmvAppList.getTargetPercent()
                            + "\nmAidKernel.getM_ContactlessMaxTransAmount():" + mPosEmvAppList.getThresholdValue() + "\n");
                    // These AIDs raise fourthRiskParam, while updateForceOnline works on
                    // firstRiskParam.
                    mRiskParam = mQvsdcParameter.fourthRiskParam;
                    if (mRiskParam.getLimitTwo() < mPosEmvAppList.getAmountAuthorized()) {
                        mRiskParam.setLimitTwo(mPosEmvAppList.getAmountAuthorized());
                    }

                    if (mRiskParam.getLimitThree() < mPosEmvAppList.getTargetPercent()) {
                        mRiskParam.setLimitThree(mPosEmvAppList.getTargetPercent());
                    }

                    if (mRiskParam.getLimitOne() < mPosEmvAppList.getThresholdValue()) {
                        mRiskParam.setLimitOne(mPosEmvAppList.getThresholdValue());
                    }

                    mRiskParam.setLimitFour(mPosEmvAppList.getVersionNumber());

                    mQvsdcParameter.fourthRiskParam = mRiskParam;
                    kernelPaths.setAidConfig(mQvsdcParameter);
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnlinePinSupported(boolean left) {
        onlinePinSupported = left;
    }

    /**
     * Builds a new list from the given entries, skipping nulls, and passes it only to
     * applyAidList. The list is never stored with setAidParam, so only the per-kernel limits
     * change. Unlike addPosAid, there is no default DOL when the length element is zero. Full
     * array lengths are used for Version and the TACs, and Capability is copied whenever per-AID
     * capability is supported, whatever useTC is.
     */
    public void addPosAids(List<PosEmvAppList> list) {
        AidParameterList params;
        AidParameter next;

        params = new AidParameterList();

        for (PosEmvAppList mPosEmvAppList : list) {
            if (null == mPosEmvAppList) {
            } else {
                next = new AidParameter();

                String temp = HexUtil.leadingBytesToHex(mPosEmvAppList.AID, mPosEmvAppList.AidLen);
                next.acquirerId = ByteUtil.hexToBytes(temp, temp.length());
                temp = HexUtil.rangeToHex(mPosEmvAppList.Version, 0, mPosEmvAppList.Version.length);
                next.transactionData = ByteUtil.hexToBytes(temp, temp.length());
                next.hasMarker = mPosEmvAppList.SelFlag == 1;
                temp = HexUtil.rangeToHex(mPosEmvAppList.dDOL, 1, mPosEmvAppList.dDOL[0]);
                next.terminalId = ByteUtil.hexToBytes(temp, temp.length());
                temp = HexUtil.rangeToHex(mPosEmvAppList.tDOL, 1, mPosEmvAppList.tDOL[0]);
                next.merchantData = ByteUtil.hexToBytes(temp, temp.length());
                temp = HexUtil.rangeToHex(mPosEmvAppList.TACDefault, 0, mPosEmvAppList.TACDefault.length);
                next.cardData = ByteUtil.hexToBytes(temp, temp.length());
                temp = HexUtil.rangeToHex(mPosEmvAppList.TACDenial, 0, mPosEmvAppList.TACDenial.length);
                next.issuerData = ByteUtil.hexToBytes(temp, temp.length());
                temp = HexUtil.rangeToHex(mPosEmvAppList.TACOnline, 0, mPosEmvAppList.TACOnline.length);
                next.applicationData = ByteUtil.hexToBytes(temp, temp.length());
                next.terminalVersion = mPosEmvAppList.Threshold;
                next.issuerDataLength = mPosEmvAppList.TargetPer;
                next.codeTableIndex = mPosEmvAppList.MaxTargetPer;
                next.versionNumber = mPosEmvAppList.FloorLimit;
                next.amountLimit = mPosEmvAppList.TermLeastTransLimit;
                next.thresholdValue = mPosEmvAppList.ContactlessTransMoneyLimit;
                next.targetPercent = mPosEmvAppList.ContactlessOfflineTransMoneyLimit;
                next.maxTargetPercent = mPosEmvAppList.TermDoCvmMoneyLimit;

                if (CapabilityConfig.getInstance().isSupportSetAidCapability()) {
                    next.optionalFlag = mPosEmvAppList.useTC == 1;
                    temp = HexUtil.rangeToHex(mPosEmvAppList.Capability, 0,
                            mPosEmvAppList.Capability.length);
                    next.transactionTag = ByteUtil.hexToBytes(temp, temp.length());
                }

                params.aids.add(next);
            }
        }

        applyAidList(params);
    }
   
    public void setCvmRequired(boolean left) {
        cvmRequired = left;
    }

    /**
     * Builds a new key list from all entries with no duplicate check. It replaces the stored list
     * only when at least one key was given, so an empty input leaves the stored keys as they are.
     */
    public void addCapks(List<PosEmvCapk> list) {
        AidList caps;
        ContactlessParam next;

        caps = new AidList();

        for (PosEmvCapk mPosEmvCapk : list) {
            String rid = HexUtil.bytesToHex(mPosEmvCapk.RID);
            String keyId = HexUtil.rangeToHex(new byte[]{mPosEmvCapk.KeyID}, 0, 1);
            String modul = HexUtil.rangeToHex(mPosEmvCapk.Modul, 0, mPosEmvCapk.ModulLen);
            String exponent = HexUtil.rangeToHex(mPosEmvCapk.Exponent, 0, mPosEmvCapk.ExponentLen);
            String checkSum = HexUtil.rangeToHex(mPosEmvCapk.CheckSum, 0, mPosEmvCapk.CheckSum.length);
            next = new ContactlessParam(rid, keyId, modul, exponent, checkSum);
            caps.aids.add(next);
        }

        if (caps.aids.size() != 0)
            kernelPaths.setTagList(caps);
    }
   
    public void setCvmSupported(boolean left) {
        cvmSupported = left;
    }

    /**
     * Copies terminal settings into ConfigKernel and TerminalInfo, writes both back, then derives
     * the static online PIN and signature flags and pushes forceOnline. The capability array must
     * have at least two elements, because element 1 is tested after the write-back.
     */
    public void applyTermParam(PosEmvParam target) {
        ConfigKernel mKeyInfo;
        TerminalInfo mProtocol;
        String temp;

        mKeyInfo = kernelPaths.getKeyInfo();

        // Terminal Type
        temp = HexUtil.bytesToHex(new byte[]{target.TerminalType});
        // The ConfigKernel fields go through hexToBytes. The TerminalInfo fields below instead
        // hold the character bytes of hex text.
        mKeyInfo.terminalType = ByteUtil.hexToBytes(temp, temp.length());

        // Terminal Capabilities
        temp = HexUtil.rangeToHex(target.Capability, 0, target.Capability.length);
        mKeyInfo.terminalCapabilities = ByteUtil.hexToBytes(temp, temp.length());

        // Additional Terminal Capabilities
        temp = HexUtil.rangeToHex(target.ExCapability, 0, target.ExCapability.length);
        mKeyInfo.additionalTerminalCapabilities = ByteUtil.hexToBytes(temp, temp.length());

        // Most TerminalInfo values are stored as the character bytes of hex text. A CountryCode of
        // {0x08, 0x40} becomes the text "0840" and then four character bytes. ReferCurrCon is the
        // exception: it is stored as its decimal text from String.valueOf.
        mProtocol = kernelPaths.getProtocol();

        //Terminal ID
        mProtocol.terminalId = (target.TermId);

        //Terminal Country Code
        mProtocol.terminalCountryCode = HexUtil.rangeToHex(target.CountryCode, 0, target.CountryCode.length).getBytes();

        //Terminal Entry Type
        mProtocol.terminalEntryMode = "07".getBytes();

        //Merchant ID
        mProtocol.merchantId = target.MerchId;

        //Merchant Category Code
        mProtocol.merchantCategoryCode = HexUtil.rangeToHex(target.MerchCateCode, 0, target.MerchCateCode.length).getBytes();

        //Merchant Location
        for(int i=0;i<target.MerchName.length;i++) {
            // The merchant name ends at its first zero byte. A zero at index 0 gives an empty
            // location. If there is no zero byte at all, merchantLocation is not assigned and
            // keeps its earlier value.
            if (target.MerchName[i]==0x00) {
                mProtocol.merchantLocation = new String(target.MerchName, 0, i).getBytes();
                break;
            }
        }

        //Terminal Transaction Currency Code
        mProtocol.transCurrencyCode = HexUtil.rangeToHex(target.TransCurrCode, 0, target.TransCurrCode.length).getBytes();

        //Terminal Transaction Currency Exp
        mProtocol.transCurrencyExp = HexUtil.rangeToHex(new byte[]{target.TransCurrExp}, 0, 1).getBytes();

        //Terminal Transaction Reference Currency Code
        mProtocol.transRefCurrencyCode = String.valueOf(target.ReferCurrCon).getBytes();

        //Terminal Transaction Reference Currency Exp
        mProtocol.transRefCurrencyExp = HexUtil.rangeToHex(new byte[]{target.ReferCurrExp},0, 1).getBytes();

        // ConfigKernel is written back with setCallbacks, its pair to getKeyInfo.
        kernelPaths.setCallbacks(mKeyInfo);
        kernelPaths.setProtocol(mProtocol);

        // Online Pin & Signature Supported
        // Online Pin
        if ((mKeyInfo.terminalCapabilities[1] & 0x40) != 0) {
            onlinePinSupported = true;
        } else {
            onlinePinSupported = false;
        }

        // Signature
        if ((mKeyInfo.terminalCapabilities[1] & 0x20) != 0) {
            signatureSupported = true;
        } else {
            signatureSupported = false;
        }

        // Ends by pushing the current forceOnline into every kernel.
        updateForceOnline();
    }

    public void setSignatureSupported(boolean left) {
        signatureSupported = left;
    }

    /**
     * Only acts when the key is present. The default of true applies only if the key holds a value
     * that is not a boolean.
     */
    public void loadVelocityCheck(Bundle b) {
        boolean support_velocitycheck;
        ConfigKernel keykernel;
        if (b.containsKey(KEY_SUPPORT_VELOCITY_CHECK)) {
            support_velocitycheck = b.getBoolean(KEY_SUPPORT_VELOCITY_CHECK, true);

            keykernel = kernelPaths.getKeyInfo();
            keykernel.velocityChecking = support_velocitycheck;
            kernelPaths.setCallbacks(keykernel);
        }
    }

    public void setTerminalAuthorized(boolean left) {
        terminalAuthorized = left;
    }

    /**
     * Runs the seven basic support loaders in a fixed order, each on its own kernel object.
     * loadMastrtOptions fills defaults for absent keys, so it always rewrites terminalOptions and
     * cvmOptions. TPM, DRL, Discover status, security-cap, velocity and the QVSDC status options
     * need their own calls.
     */
    public void loadOptions(Bundle b) {
        loadAmexSupport(b);
        loadDiscoverSupport(b);
        loadQpbocOptions(b);
        loadQvsdcSupport(b);
        loadMastrtOptions(b);
        loadMirSupport(b);
        loadEmvTermOptions(b);
    }

    /**
     * Reads the terminal parameters from the SDK's default core manager and applies them, which
     * also resets the static online PIN and signature flags.
     */
    public void loadTermParam() {
        PosEmvCoreManager mManager;
        PosEmvParam mPosEmvParam;

        mManager = PosEmvCoreManager.getDefault();
        mPosEmvParam = mManager.EmvGetTermPara();

        applyTermParam(mPosEmvParam);

    }

    /**
     * Each field is written only when its key is present, as a new one-byte array holding the
     * Bundle byte. Absent keys leave the stored field as it was. Mapping: security cap to
     * kernelOptions, card data input to statusOptions, CVM-required to terminalOptions,
     * no-CVM-required to formatOptions, and the two MS keys to cvmOptions and pmacOptions.
     */
    public void loadSecurityCaps(Bundle b) {
        MastrtParameter mastrtParameter;
        byte[] aidMas_SecCap;
        byte[] aidMas_CardDataInputCap;
        byte[] aidMas_CvmCapCvmReq;
        byte[] aidMas_CvmCapNoCvmReq;
        byte[] aidMas_MS_CvmCapCvmReq;
        byte[] aidMas_MS_CvmCapNoCvmReq;

        mastrtParameter = kernelPaths.getTransParam();
        aidMas_SecCap = ByteUtil.hexToBytes("08", 2);
        aidMas_CardDataInputCap= ByteUtil.hexToBytes("00", 2);
        aidMas_CvmCapCvmReq= ByteUtil.hexToBytes("60", 2); // 0110 0000
        aidMas_CvmCapNoCvmReq= ByteUtil.hexToBytes("08", 2); // 0000 1000
        aidMas_MS_CvmCapCvmReq= ByteUtil.hexToBytes("10", 2); // 0001 0000
        aidMas_MS_CvmCapNoCvmReq= ByteUtil.hexToBytes("00", 2);

        if (b.containsKey(KEY_SECURITY_CAP)) {
            aidMas_SecCap[0] = b.getByte(KEY_SECURITY_CAP, (byte) 0x08);
            mastrtParameter.kernelOptions = aidMas_SecCap;
        }
        if (b.containsKey(KEY_CARD_DATA_INPUT_CAP)) {
            aidMas_CardDataInputCap[0] = b.getByte(KEY_CARD_DATA_INPUT_CAP, (byte) 0x00);
            mastrtParameter.statusOptions = aidMas_CardDataInputCap;
        }
        if (b.containsKey(KEY_CVM_CAP_CVM_REQ)) {
            aidMas_CvmCapCvmReq[0] = b.getByte(KEY_CVM_CAP_CVM_REQ, (byte) 0x60);
            mastrtParameter.terminalOptions = aidMas_CvmCapCvmReq;
        }
        if (b.containsKey(KEY_CVM_CAP_NO_CVM_REQ)) {
            aidMas_CvmCapNoCvmReq[0] = b.getByte(KEY_CVM_CAP_NO_CVM_REQ, (byte) 0x08);
            mastrtParameter.formatOptions = aidMas_CvmCapNoCvmReq;
        }
        if (b.containsKey(KEY_MS_CVM_CAP_CVM_REQ)) {
            aidMas_MS_CvmCapCvmReq[0] = b.getByte(KEY_MS_CVM_CAP_CVM_REQ, (byte) 0x10);
            mastrtParameter.cvmOptions = aidMas_MS_CvmCapCvmReq;
        }
        if (b.containsKey(KEY_MS_CVM_CAP_NO_CVM_REQ)) {
            aidMas_MS_CvmCapNoCvmReq[0] = b.getByte(KEY_MS_CVM_CAP_NO_CVM_REQ, (byte) 0x00);
            mastrtParameter.pmacOptions = aidMas_MS_CvmCapNoCvmReq;
        }

        kernelPaths.setTransParam(mastrtParameter);
    }

    /**
     * Each key is optional, and absent ones keep the stored value. Online PIN goes to flag9,
     * signature to flag10, CDCVM to flag11 and DRL support to flag14.
     */
    public void loadAmexSupport(Bundle b) {
        AmexParameter mAmexParameter;
        boolean flagHexNumberFirst;
        boolean flagHexNumberSecond;
        boolean flagHexNumberLast;
        boolean support_drl;

        mAmexParameter = kernelPaths.getCapkInfo();
        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN);
            mAmexParameter.flag9 = flagHexNumberFirst;
        }
        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberSecond = b.getBoolean(KEY_SUPPORT_SIGNATURE);
            mAmexParameter.flag10 = flagHexNumberSecond;
        }
        if (b.containsKey(KEY_SUPPORT_CDCVM)) {
            flagHexNumberLast = b.getBoolean(KEY_SUPPORT_CDCVM);
            mAmexParameter.flag11 = flagHexNumberLast;
        }
        if (b.containsKey(KEY_AMEX_SUPPORT_DRL)) {
            support_drl = b.getBoolean(KEY_AMEX_SUPPORT_DRL);
            mAmexParameter.flag14 = support_drl;
        }

        kernelPaths.setConfig(mAmexParameter);
    }

    /**
     * Online PIN goes to option5, signature to option6 and CDCVM to option8. loadDiscoverStatus
     * writes option5 and option6 from the same keys, so the later call wins.
     */
    public void loadDiscoverSupport(Bundle b) {
        DiscoverParameter mDiscoverParameter;
        boolean flagHexNumberFirst;
        boolean flagHexNumberSecond;
        boolean flagHexNumberLast;

        mDiscoverParameter = kernelPaths.getCaKey();
        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN);
            mDiscoverParameter.option5 = flagHexNumberFirst;
        }
        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberSecond = b.getBoolean(KEY_SUPPORT_SIGNATURE);
            mDiscoverParameter.option6 = flagHexNumberSecond;
        }
        if (b.containsKey(KEY_SUPPORT_CDCVM)) {
            flagHexNumberLast = b.getBoolean(KEY_SUPPORT_CDCVM);
            mDiscoverParameter.option8 = flagHexNumberLast;
        }

        kernelPaths.setCaKey(mDiscoverParameter);
    }

    /**
     * Absent keys take defaults: PIN true, signature true, RRP false, magstripe true.
     * terminalOptions and cvmOptions are therefore rebuilt on every call, with the same bits
     * applyAidList uses.
     */
    public void loadMastrtOptions(Bundle b) {
        MastrtParameter mastrtParameter;
        boolean support_online_pin;
        boolean support_signature;
        boolean support_rrp;
        boolean support_magstripe;
        byte[] defaultTerminalOptions;

        mastrtParameter = kernelPaths.getTransParam();
        support_online_pin = b.getBoolean(KEY_SUPPORT_ONLINE_PIN,true);
        support_signature = b.getBoolean(KEY_SUPPORT_SIGNATURE,true);
        support_rrp = b.getBoolean(KEY_SUPPORT_RRP,false); // RRP support
        support_magstripe = b.getBoolean(KEY_SUPPORT_MAGSTRIPE_MODE_ALT,true);

        defaultTerminalOptions = new byte[1];
        if (support_online_pin) {
            defaultTerminalOptions[0] |= 0x40; // B7
        }
        if (support_signature) {
            defaultTerminalOptions[0] |= 0x20; // B6
        }
        mastrtParameter.terminalOptions = defaultTerminalOptions;

        defaultTerminalOptions = new byte[1];
        if (support_online_pin) {
            defaultTerminalOptions[0] |= 0x20; // B6
        }
        if (support_signature) {
            defaultTerminalOptions[0] |= 0x10; // B5
        }
        mastrtParameter.cvmOptions = defaultTerminalOptions;

        // B6 set by default
        defaultTerminalOptions = new byte[1];
        // rfuOptions starts from 0x20 and is written only if RRP is on or magstripe is off. RRP
        // alone gives 0x30; magstripe off alone gives 0xA0; both give 0xB0. With the defaults,
        // rfuOptions is left untouched.
        defaultTerminalOptions[0] = (byte) (defaultTerminalOptions[0] | 0x20);
        if (support_rrp) {
            defaultTerminalOptions[0] = (byte) (defaultTerminalOptions[0] | 0x10);
            mastrtParameter.rfuOptions = defaultTerminalOptions;
        }

        if (!support_magstripe) {
            defaultTerminalOptions[0] = (byte) (defaultTerminalOptions[0] | 0x80);
            mastrtParameter.rfuOptions = defaultTerminalOptions;
        }

        kernelPaths.setTransParam(mastrtParameter);
    }

    /**
     * Online PIN goes to option3, signature to option4 and CDCVM to option5. These are the same
     * fields loadTpmOptions fills from the TPM keys, so the later call wins.
     */
    public void loadMirSupport(Bundle b) {
        MirParameter mirParameter;
        boolean flagHexNumberFirst;
        boolean flagHexNumberSecond;
        boolean flagHexNumberLast;

        mirParameter = kernelPaths.getCardParam();
        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN);
            mirParameter.option3 = flagHexNumberFirst;
        }
        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberSecond = b.getBoolean(KEY_SUPPORT_SIGNATURE);
            mirParameter.option4 = flagHexNumberSecond;
        }
        if (b.containsKey(KEY_SUPPORT_CDCVM)) {
            flagHexNumberLast = b.getBoolean(KEY_SUPPORT_CDCVM);
            mirParameter.option5 = flagHexNumberLast;
        }

        kernelPaths.setCardParam(mirParameter);
    }

    /**
     * Online PIN goes to bitFlag05, signature to bitFlag06 and CDCVM to bitFlag08 of the object
     * from getPinParam.
     */
    public void loadEmvTermOptions(Bundle b) {
        EmvTermConfig mTermConfig;
        boolean flagHexNumberFirst;
        boolean flagHexNumberSecond;
        boolean flagHexNumberLast;

        mTermConfig = kernelPaths.getPinParam();
        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN);
            mTermConfig.bitFlag05 = flagHexNumberFirst;
        }
        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberSecond = b.getBoolean(KEY_SUPPORT_SIGNATURE);
            mTermConfig.bitFlag06 = flagHexNumberSecond;
        }
        if (b.containsKey(KEY_SUPPORT_CDCVM)) {
            flagHexNumberLast = b.getBoolean(KEY_SUPPORT_CDCVM);
            mTermConfig.bitFlag08 = flagHexNumberLast;
        }

        kernelPaths.setPinParam(mTermConfig);
    }

    /**
     * Online PIN goes to bitFlag05, signature to bitFlag06 and CDCVM to bitFlag09.
     */
    public void loadQpbocOptions(Bundle b) {
        QpbocConfig mQpbocConfig;
        boolean flagHexNumberFirst;
        boolean flagHexNumberSecond;
        boolean flagHexNumberLast;

        mQpbocConfig = kernelPaths.getExtra();
        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN);
            mQpbocConfig.bitFlag05 = flagHexNumberFirst;
        }
        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberSecond = b.getBoolean(KEY_SUPPORT_SIGNATURE);
            mQpbocConfig.bitFlag06 = flagHexNumberSecond;
        }
        if (b.containsKey(KEY_SUPPORT_CDCVM)) {
            flagHexNumberLast = b.getBoolean(KEY_SUPPORT_CDCVM);
            mQpbocConfig.bitFlag09 = flagHexNumberLast;
        }

        kernelPaths.setExtra(mQpbocConfig);
    }

    /**
     * Online PIN goes to tornCheck, signature to cashbackAllowed and CDCVM to fastPath. Only keys
     * that are present change their field.
     */
    public void loadQvsdcSupport(Bundle b) {
        QvsdcParameter mQvsdcParameter;
        boolean flagHexNumberFirst;
        boolean flagHexNumberSecond;
        boolean flagHexNumberLast;

        mQvsdcParameter = kernelPaths.getAidConfig();
        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN);
            mQvsdcParameter.tornCheck = flagHexNumberFirst;
        }
        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberSecond = b.getBoolean(KEY_SUPPORT_SIGNATURE);
            mQvsdcParameter.cashbackAllowed = flagHexNumberSecond;
        }
        if (b.containsKey(KEY_SUPPORT_CDCVM)) {
            flagHexNumberLast = b.getBoolean(KEY_SUPPORT_CDCVM);
            mQvsdcParameter.fastPath = flagHexNumberLast;
        }

        kernelPaths.setAidConfig(mQvsdcParameter);
    }

    public void setTagFieldsOptions(byte[] left) {
        MastrtParameter mastrtParameter;

        mastrtParameter = kernelPaths.getTransParam();
        mastrtParameter.tagFieldsOptions = left;
        kernelPaths.setTransParam(mastrtParameter);
    }

    /**
     * Writes forcedOnline into ConfigKernel first. Then flagE and flagF on four risk objects,
     * MirParameter option11 and option12, and RuPayParameter optionFour and optionFive are all set
     * to the opposite of forceOnline; forceOnline true sets them all false. option10 is set true
     * either way. The RiskParam objects change in place through field references, so writing back
     * their parents carries the change.
     */
    public void updateForceOnline() {
        AmexParameter mAmexParameter;
        DiscoverParameter mDiscoverParameter;
        QpbocConfig mQpbocConfig;
        QvsdcParameter mQvsdcParameter;
        RiskParam mRiskParam;
        MirParameter mir;
        RuPayParameter mRuPayParameter;

        mAmexParameter = kernelPaths.getCapkInfo();
        mDiscoverParameter = kernelPaths.getCaKey();
        mQpbocConfig = kernelPaths.getExtra();
        mQvsdcParameter = kernelPaths.getAidConfig();
        mir = kernelPaths.getCardParam();
        mRuPayParameter = kernelPaths.getTermParam();
        ConfigKernel mKeyInfo = kernelPaths.getKeyInfo();

        mKeyInfo.forcedOnline = forceOnline;
        kernelPaths.setCallbacks(mKeyInfo);

        if (forceOnline) {
            Logger.log(getClass(), "UpdateIsForkOnline m_Force_Online true!!!!");

            mRiskParam = mAmexParameter.keyData;
            mRiskParam.setFlagE(false);
            mRiskParam.setFlagF(false);

            mRiskParam = mDiscoverParameter.subParameter;
            mRiskParam.setFlagE(false);
            mRiskParam.setFlagF(false);

            mRiskParam = mQpbocConfig.qpbocValue;
            mRiskParam.setFlagE(false);
            mRiskParam.setFlagF(false);

            mRiskParam = mQvsdcParameter.firstRiskParam;
            mRiskParam.setFlagE(false);
            mRiskParam.setFlagF(false);

            mir.option11 = false;
            mir.option12 = false;
            mRuPayParameter.optionFour = false;
            mRuPayParameter.optionFive = false;
        } else {
            Logger.log(getClass(), "UpdateIsForkOnline m_Force_Online false!!!!");

            mRiskParam = mAmexParameter.keyData;
            mRiskParam.setFlagE(true);
            mRiskParam.setFlagF(true);

            mRiskParam = mDiscoverParameter.subParameter;
            mRiskParam.setFlagE(true);
            mRiskParam.setFlagF(true);

            mRiskParam = mQpbocConfig.qpbocValue;
            mRiskParam.setFlagE(true);
            mRiskParam.setFlagF(true);

            mRiskParam = mQvsdcParameter.firstRiskParam;
            mRiskParam.setFlagE(true);
            mRiskParam.setFlagF(true);

            mir.option11 = true;
            mir.option12 = true;
            mRuPayParameter.optionFour = true;
            mRuPayParameter.optionFive = true;
        }

        mir.option10 = true;

        kernelPaths.setCardParam(mir);
        kernelPaths.setConfig(mAmexParameter);
        kernelPaths.setCaKey(mDiscoverParameter);
        kernelPaths.setExtra(mQpbocConfig);
        kernelPaths.setAidConfig(mQvsdcParameter);
        kernelPaths.setTermConfig(mRuPayParameter);
    }

    /**
     * flag14 changes only when its key is present. The DRL is parsed only when KEY_AMEX_DRL maps
     * to a non-null string, and all 16 records are then rebuilt as in loadVisaDrl. setConfig runs
     * in every case, unlike loadVisaDrl.
     */
    public void loadAmexDrl(Bundle b) {
        boolean support_drl;
        AmexParameter amxparam;
        String drl;
        byte[] temp;
        BerTlvParser tlvMaker;
        BerTlvs tlvCompound;
        BerTag tlvTag;
        BerTlv tlvSingle;

        amxparam = kernelPaths.getCapkInfo();

        if (b.containsKey(KEY_AMEX_SUPPORT_DRL)) {
            support_drl = b.getBoolean(KEY_AMEX_SUPPORT_DRL);
            amxparam.flag14 = support_drl;
        }
        if (b.containsKey(KEY_AMEX_DRL)) {
            drl = b.getString(KEY_AMEX_DRL);

            TaggedLog.logWithTag("drl =", drl, this.getClass());
            if (drl == null) {
            } else {
                tlvMaker = new BerTlvParser();
                temp = ByteUtil.hexToBytes(drl, drl.length());

                tlvCompound = tlvMaker.parse(temp, 0, temp.length);
                for(int i=1;i<=16;i++) {
                    tlvTag = new BerTag(new byte[]{(byte)0x5F, (byte)i});
                    tlvSingle = tlvCompound.find(tlvTag);

                    //Parse records
                    amxparam.records[i-1] = new DrlProfile();
                    if (null!=tlvSingle) {
                        amxparam.records[i-1].parseTlv(tlvSingle.getHexValue());
                    } else {
                        amxparam.records[i-1].setEnabled(false);
                    }
                }
            }
        }

        kernelPaths.setConfig(amxparam);
    }

    /**
     * Each present key sets one DiscoverParameter option or one subParameter flag; absent keys
     * leave values as they were. The object is written back before ConfigKernel is read. The
     * bypass PIN value is saved to ConfigKernel only when its key is present.
     */
    public void loadDiscoverStatus(Bundle b) {
        DiscoverParameter discover;
        ConfigKernel keykernel;
        boolean flagHexNumberFirst;

        discover = kernelPaths.getCaKey();

        if (b.containsKey(KEY_DISCOVER_STATUS_CHECK)) {
            flagHexNumberFirst = b.getBoolean(KEY_DISCOVER_STATUS_CHECK, true);
            discover.option9 = flagHexNumberFirst;
        }

        if (b.containsKey(KEY_ACTIVE_STATUS_CHECK)) {
            flagHexNumberFirst = b.getBoolean(KEY_ACTIVE_STATUS_CHECK, true);

            RiskParam mRiskParam = discover.subParameter;
            Logger.log(getClass(), "FLAG_ACTIVE_STATUS_CHECK:" + flagHexNumberFirst);
            mRiskParam.setFlagJ(flagHexNumberFirst);
            discover.subParameter = mRiskParam;
        }

        if (b.containsKey(KEY_ACTIVE_ZERO_AMOUNT_CHECK)) {
            flagHexNumberFirst = b.getBoolean(KEY_ACTIVE_ZERO_AMOUNT_CHECK, true);
            RiskParam mRiskParam = discover.subParameter;
            mRiskParam.setFlagL(flagHexNumberFirst);
            discover.subParameter = mRiskParam;
        }

        if (b.containsKey(KEY_ZERO_AMOUNT_PATH)) {
            flagHexNumberFirst = b.getBoolean(KEY_ZERO_AMOUNT_PATH, true);
            RiskParam mRiskParam = discover.subParameter;
            mRiskParam.setFlagN(flagHexNumberFirst);
            discover.subParameter = mRiskParam;
        }

        if (b.containsKey(KEY_OFFLINE_ONLY)) {
            flagHexNumberFirst = b.getBoolean(KEY_OFFLINE_ONLY, false);
            discover.option4 = flagHexNumberFirst;
        }

        if (b.containsKey(KEY_SUPPORT_ONLINE_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_ONLINE_PIN, true);
            discover.option5 = flagHexNumberFirst;
        }

        if (b.containsKey(KEY_SUPPORT_SIGNATURE)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_SIGNATURE, true);
            discover.option6 = flagHexNumberFirst;
        }

        if (b.containsKey(KEY_SUPPORT_CONTACT)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_CONTACT, true);
            discover.option3 = flagHexNumberFirst;
        }

        if (b.containsKey(KEY_SUPPORT_MAGSTRIPE_MODE)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_MAGSTRIPE_MODE, true);
            discover.option1 = flagHexNumberFirst;
        }

        kernelPaths.setCaKey(discover);
        keykernel = kernelPaths.getKeyInfo();

        if (b.containsKey(KEY_SUPPORT_BYPASS_PIN)) {
            flagHexNumberFirst = b.getBoolean(KEY_SUPPORT_BYPASS_PIN, true);
            keykernel.bypassPinEntry = flagHexNumberFirst;
            kernelPaths.setCallbacks(keykernel);
        }
    }

    /**
     * Each present TPM or MIR key overwrites one MirParameter field. The two int limits go to
     * minDelay and intervalMs. applyAidList's MIR case can later raise minDelay but will not lower
     * it.
     */
    public void loadTpmOptions(Bundle b) {
        MirParameter mir;

        mir = kernelPaths.getCardParam();

        if (b.containsKey(KEY_TPM_SUPPORT_CONTACT)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_SUPPORT_CONTACT, false);
            mir.option1 = OP;
        }

        if (b.containsKey(KEY_TPM_OFFLINE_ONLY)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_OFFLINE_ONLY, false);
            mir.option2 = OP;
        }

        if (b.containsKey(KEY_TPM_SUPPORT_ONLINE_PIN)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_SUPPORT_ONLINE_PIN,true);
            mir.option3 = OP;
        }

        if (b.containsKey(KEY_TPM_SUPPORT_SIGNATURE)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_SUPPORT_SIGNATURE,true);
            mir.option4 = OP;
        }

        if (b.containsKey(KEY_TPM_SUPPORT_CDCVM)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_SUPPORT_CDCVM,true);
            mir.option5 = OP;
        }

        if (b.containsKey(KEY_TPM_DELAYED_AUTHORIZATION)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_DELAYED_AUTHORIZATION,false);
            mir.option6 = OP;
        }

        if (b.containsKey(KEY_TPM_UBABLE_ONLINE)) {
            boolean OP;
            OP = b.getBoolean(KEY_TPM_UBABLE_ONLINE,false);
            mir.option8 = OP;
        }

        if (b.containsKey(KEY_MIR_ACTIVE_CTLCHECK)) {
            boolean OP;
            OP = b.getBoolean(KEY_MIR_ACTIVE_CTLCHECK,false);
            mir.option9 = OP;

        }

        if (b.containsKey(KEY_MIR_CONTACTLESSTRANSLIMIT_NOCDCVM)) {
            int OP;
            OP = b.getInt(KEY_MIR_CONTACTLESSTRANSLIMIT_NOCDCVM,0);
            mir.minDelay = OP;

        }

        if (b.containsKey(KEY_MIR_CONTACTLESSTRANSLIMIT_CDCVM)) {
            int OP;
            OP = b.getInt(KEY_MIR_CONTACTLESSTRANSLIMIT_CDCVM,0);
            mir.intervalMs = OP;

        }

        kernelPaths.setCardParam(mir);
    }

    /**
     * The offline-only key sets statusCheck. The active status check sets flagJ on both
     * firstRiskParam and fourthRiskParam, so the value applies to the risk objects used by
     * updateForceOnline and by applyAidList.
     */
    public void loadQvsdcOptions(Bundle b) {
        QvsdcParameter qvsdc;
        boolean statusCheck;
        boolean flagHexNumberFirst;

        qvsdc = kernelPaths.getAidConfig();

        if (b.containsKey(KEY_QCSDC_OFFLINE_ONLY)) {
            statusCheck = b.getBoolean(KEY_QCSDC_OFFLINE_ONLY, false);
            qvsdc.statusCheck = statusCheck;
        }

        if (b.containsKey(KEY_ACTIVE_STATUS_CHECK)) {
            flagHexNumberFirst = b.getBoolean(KEY_ACTIVE_STATUS_CHECK, true);

            RiskParam firstRisk = qvsdc.firstRiskParam;
            RiskParam fourthRisk = qvsdc.fourthRiskParam;
            Logger.log(getClass(), "FLAG_ACTIVE_STATUS_CHECK:" + flagHexNumberFirst);
            firstRisk.setFlagJ(flagHexNumberFirst);
            fourthRisk.setFlagJ(flagHexNumberFirst);
            qvsdc.firstRiskParam = firstRisk;
            qvsdc.fourthRiskParam = fourthRisk;
        }

        kernelPaths.setAidConfig(qvsdc);
    }

}
