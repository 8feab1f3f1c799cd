/*
 * Detects at runtime which optional payment-terminal SDK interfaces, native library and system
 * property this device offers, and keeps the results as public flags. The constructor reads the
 * no-PCI property. initCapabilities then probes each interface by reflection, sets the matching
 * flag, fills in the SP count and app path, and logs a summary. Other code reads the flags through
 * the is/get methods or the fields directly, so initCapabilities must run before those values mean
 * anything. getInstance keeps one shared object in a static field, and the timeout, retry and
 * oversea-card defaults are static, so every object shares them.
 */
package app.payment;

import android.content.Context;
import android.os.Build;

import org.jetbrains.annotations.NotNull;
import logging.Logger;
import app.pos.device.DeviceUtil;
import app.pos.device.TlvUtil;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.servicemanager.PosServiceManager;

public class CapabilityConfig {

    public boolean libExist = false;
    public boolean printLibExist = false;
    public boolean cardReaderExist = false;
    public boolean persistApiExist = false;
    public boolean spNumApiExist = false;
    /**
     * Starts true, but initCapabilities overwrites it with the result of loading the native kernel
     * library, so after that call it is true only if the load succeeded.
     */
    public boolean supportOverseaCards = true;
    public boolean emvParamSetBySdk = true;
    public boolean supportEncPinVerify = false;
    public boolean supportCardType = false;
    public boolean supportSetAidCapability = false;
    public boolean supportSetAidExCapability = false;
    public boolean emvTypeFlag = false;
    /**
     * initCapabilities replaces this with the count the service manager reports when getNumberOfSp
     * exists; any failure while probing or calling sets it back to 1.
     */
    public int spNum = 1; // default：spnum is 1
    public boolean nopci = false;
    public boolean emvLoadAllowed = true;
    public boolean pinPadReady = false;
    public String appPath = "";
    public int code = 0;
    public boolean pinPadPresent = false;
    public boolean pinPadCancelMode = false;
    public boolean supportSetEmvTlv = false;
    public boolean pinBypassed = false;
    public boolean pinPadOffline = false;
    public boolean pinVerifyFlag = false;
    public boolean emvAppSupport = false;
    public boolean supportContactCreateService = false;
    /**
     * default timeout
     */
    public static int defaultTimeout = 2000;

    public static int maxRetry = 100;

    public static final String NO_PCI_PROPERTY = "ro.nopci";

    /**
     * default: support oversea cards
     */
    public static boolean defaultOverseaCards = true;
    public boolean contactlessSupport = false;

    /**
     * Shared object created on the first getInstance call; being public, it can also be replaced
     * directly by any code.
     */
    public static CapabilityConfig instance;

    public CapabilityConfig() {
        // Only the exact string "true" turns the flag on. A missing property yields the "false"
        // default, and values such as "1" or "TRUE" also leave it off.
        nopci = TlvUtil.getProperty(NO_PCI_PROPERTY, "false").equals("true");
    }

    public void setCardReaderExist(boolean cardReaderExist) {
        this.cardReaderExist = cardReaderExist;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSpNumApiExist(boolean spNumApiExist) {
        this.spNumApiExist = spNumApiExist;
    }

    public void setEmvLoadAllowed(boolean emvLoadAllowed) {
        this.emvLoadAllowed = emvLoadAllowed;
    }

    public void setPinPadOffline(boolean pinPadOffline) {
        this.pinPadOffline = pinPadOffline;
    }

    public void setPinBypassed(boolean pinBypassed) {
        this.pinBypassed = pinBypassed;
    }

    /**
     * defaultOverseaCards is static, so this setter, though called on one object, changes the
     * value every CapabilityConfig sees.
     */
    public void setDefaultOverseaCards(boolean defaultOverseaCards) {
        this.defaultOverseaCards = defaultOverseaCards;
    }

    public void setSupportOverseaCards(boolean supportOverseaCards) {
        this.supportOverseaCards = supportOverseaCards;
    }


    public void setEmvTypeFlag(boolean emvTypeFlag) {
        this.emvTypeFlag = emvTypeFlag;
    }


    public void setLibExist(boolean libExist) {
        this.libExist = libExist;
    }

    public void setPersistApiExist(boolean persistApiExist) {
        this.persistApiExist = persistApiExist;
    }

    public void setPinPadReady(boolean pinPadReady) {
        this.pinPadReady = pinPadReady;
    }

    public void setPrintLibExist(boolean printLibExist) {
        this.printLibExist = printLibExist;
    }

    public void setContactlessSupport(boolean contactlessSupport) {
        this.contactlessSupport = contactlessSupport;
    }

    public void setPinVerifyFlag(boolean pinVerifyFlag) {
        this.pinVerifyFlag = pinVerifyFlag;
    }

    public void setEmvAppSupport(boolean emvAppSupport) {
        this.emvAppSupport = emvAppSupport;
    }

    public String getAppPath() {
        return appPath;
    }

    public int getCode() {
        return code;
    }

    public boolean isLibExist() {
        return libExist;
    }

    public boolean isPinPadReady() {
        return pinPadReady;
    }

    public boolean isPinPadCancelMode() {
        return pinPadCancelMode;
    }

    public boolean isPinPadPresent() {
        return pinPadPresent;
    }

    public boolean isSupportSetAidCapability() {
        return supportSetAidCapability;
    }

    public boolean isSupportSetAidExCapability() {
        return supportSetAidExCapability;
    }

    public boolean isSupportSetEmvTlv() {
        return supportSetEmvTlv;
    }

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call.
     */
    public static CapabilityConfig getInstance() {
        if (instance == null) {
            instance = new CapabilityConfig();
        }
        return instance;
    }

    /**
     * Each probe below looks its class or member up by name, so the app still runs on terminals
     * whose SDK lacks it. A found member sets its flag true, and a failed lookup sets it false.
     * Results go into the fields of the object this is called on. context must be non-null because
     * it supplies the app path.
     */
    public void initCapabilities(@NotNull Context context) {
        // Makes sure the shared object exists before probing starts.
        if (instance == null) {
            instance = new CapabilityConfig();
        }
        // probe the optional POS SDK interfaces by reflection
        try {
            Class<?> clazz = Class.forName("com.pos.sdk.security.PosSecurityManager");
            // getMethod matches a public method by its exact parameter types, so a PedSetKeyEntry
            // with any other signature counts as missing.
            clazz.getMethod("PedSetKeyEntry", String.class, byte[].class);
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "存在persist安全类接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "persist security class interface exist");
            persistApiExist = true;
        } catch (ClassNotFoundException e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在PosSecurityManager类");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no PosSecurityManager class");
            persistApiExist = false;
        } catch (NoSuchMethodException e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在PedSetKeyEntry方法");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no PedSetKeyEntry method");
            persistApiExist = false;
        } catch (SecurityException e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "Trigger a SecurityException");
            persistApiExist = false;
        }
        try {
            Class.forName("com.pos.sdk.cardreader.PosCardReaderManager");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "存在PosCardReaderManager类");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "PosCardReaderManager exist");
            // The flag is set before the version check runs, so if that check throws, the catch
            // below clears the flag again.
            cardReaderExist = true;
            // Which SDK version check runs depends on the Android API level: one below 22, another
            // from 22 upward.
            if (Build.VERSION.SDK_INT < 22) {
                Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "Build.VERSION.SDK_INT < 22");
                DeviceUtil.checkSdkVersionGreater("2.0.38_20171204");
            } else {
                Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "Build.VERSION.SDK_INT >= 22");
                DeviceUtil.checkSdkVersionAtLeast("2.1.36_20171110");
            }
        } catch (Exception ex) {
            cardReaderExist = false;
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在PosCardReaderManager类");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no PosCardReaderManager class");
        }
        try {
            Class<?> clazz = Class.forName("com.pos.sdk.servicemanager.PosServiceManager");
            clazz.getMethod("getNumOfSpCount");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "getNumOfSpCount interface exist");
            spNumApiExist = true;
        } catch (ClassNotFoundException e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no PosServiceManager class");
            spNumApiExist = false;
        } catch (NoSuchMethodException e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no getNumOfSpCount method");
            spNumApiExist = false;
        } catch (SecurityException e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "Trigger a SecurityException");
            spNumApiExist = false;
        }

        try {
            Class<?> clazz = Class.forName("com.pos.sdk.accessory.PosAccessoryManager");
            clazz.getMethod("setProperty", String.class, String.class);
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "存在setProperty安全类接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a setProperty security class interface");
            // The same property is written in both branches, so the probe result only changes what
            // is logged.
            TlvUtil.setProperty("sys.pos.main_sdk_version", "2.0.37.20220511");
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在setProperty安全接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no setProperty security interface");
            TlvUtil.setProperty("sys.pos.main_sdk_version", "2.0.37.20220511");
        }


        try {
            System.loadLibrary("BW_POS_Kernel_v1.0");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "存在BW_POS_Kernel_v1.0");
            supportOverseaCards = true;
        } catch (Throwable e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在BW_POS_Kernel_v1.0");
            supportOverseaCards = false;
        }

        // get spNum
        try {
            Class<?> clazz = Class.forName("com.pos.sdk.servicemanager.PosServiceManager");
            clazz.getMethod("getNumberOfSp");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "存在getNumberOfSp安全类接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a getNumberOfSp class interface");
            // Called directly through the imported class once the lookup succeeds. An exception
            // thrown by the call itself also lands in the catch and gives 1.
            spNum = PosServiceManager.getDefault().getNumberOfSp();
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在getNumberOfSp安全接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no getNumberOfSp interface");
            spNum = 1;
        }

        try {
            Class<?> clazz = Class.forName("com.pos.sdk.emvcore.PosEmvCoreManager");
            clazz.getMethod("EmvGetIccRsaPinKey", PedRsaPinKey.class);
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "存在EmvGetIccRsaPinKey脱机密文PIN接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a EmvGetIccRsaPinKey class interface");
            supportEncPinVerify = true;
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "不存在EmvGetIccRsaPinKey脱机密文PIN接口");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no EmvGetIccRsaPinKey interface");
            supportEncPinVerify = false;
        }

        try {
            Class<?> clazz = Class.forName("com.pos.sdk.emvcore.PosEmvAppList");
            // getField finds only public fields, including inherited ones, so a non-public
            // Capability field counts as absent.
            clazz.getField("Capability");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a field Capability");
            supportSetAidCapability = true;
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no field Capability");
            supportSetAidCapability = false;
        }

        try {
            Class<?> clazz = Class.forName("com.pos.sdk.emvcore.PosEmvAppList");
            clazz.getField("ExCapability");
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a field ExCapability");
            supportSetAidExCapability = true;
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no field ExCapability");
            supportSetAidExCapability = false;
        }

        try {
            Class<?> clazz = Class.forName("com.pos.sdk.security.PosSecurityManager");
            // The flag is true only if PedSetKeyLayoutEx exists with a byte array, int and boolean
            // parameter list, in that order.
            clazz.getMethod("PedSetKeyLayoutEx", byte[].class, int.class, boolean.class);
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a PedSetKeyLayoutEx class interface");
            pinPadCancelMode = true;
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no PedSetKeyLayoutEx interface");
            pinPadCancelMode = false;
        }


        try {
            Class<?> clazz = Class.forName("com.pos.sdk.emvcore.PosEmvCoreManager");
            clazz.getMethod("EmvSetTlvData", int.class, byte[].class, int.class);
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a EmvSetTlvData class interface");
            supportSetEmvTlv = true;
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no EmvSetTlvData interface");
            supportSetEmvTlv = false;
        }


        try {
            Class<?> clazz = Class.forName("com.pos.sdk.emvcore.PosEmvCoreManager");
            // The flag follows EmvSetRuPayServicesParam with a byte array and int parameter. The
            // logged text uses the flag's name instead of the method's.
            clazz.getMethod("EmvSetRuPayServicesParam", byte[].class, int.class);
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is a isSupportContactCreateService class interface");
            supportContactCreateService = true;
        } catch (Exception e) {
            Logger.logAt(getClass(), Logger.DEFAULT_LEVEL, "There is no isSupportContactCreateService interface");
            supportContactCreateService = false;
        }

        // getExternalFilesDir can return null when shared storage is unavailable, and in that case
        // appPath becomes the empty string.
        java.io.File externalFilesDir = context.getExternalFilesDir("");
        appPath = externalFilesDir != null ? externalFilesDir.getPath() : "";

        // libExist, printLibExist, emvParamSetBySdk and supportCardType are not probed here, so
        // the summary shows their defaults unless a setter or a direct write changed them earlier.
        Logger.log(getClass(), "isLibExist:" + libExist);
        Logger.log(getClass(), "isPrintLibExist:" + printLibExist);
        Logger.log(getClass(), "isCardReaderExist:" + cardReaderExist);
        Logger.log(getClass(), "isPersistApiExist:" + persistApiExist);
        Logger.log(getClass(), "ifGetSpNumApiExist:" + spNumApiExist);
        Logger.log(getClass(), "ifSupportOverseaCards:" + supportOverseaCards);
        Logger.log(getClass(), "ifEmvParamSetBySdk:" + emvParamSetBySdk);
        Logger.log(getClass(), "ifSupportEncPinVerify:" + supportEncPinVerify);
        Logger.log(getClass(), "spNum:" + spNum);
        Logger.log(getClass(), "nopci:" + nopci);
        Logger.log(getClass(), "ifSupportCardType:" + supportCardType);
        Logger.log(getClass(), "ifSupportSetAidCapability:" + supportSetAidCapability);
        Logger.log(getClass(), "ifSupportSetAidExCapability:" + supportSetAidExCapability);
        Logger.log(getClass(), "appPath:" + appPath);
        Logger.log(getClass(), "ifSupportPinPadCancleMode:" + pinPadCancelMode);
        Logger.log(getClass(), "ifSupportSetEmvTlv:" + supportSetEmvTlv);
    }

    /**
     * Print optimization (the lines of a job handed to the printer in one batch) is there when the
     * printer service offers addBatchDataToCache.
     */
    public boolean ifSupportPrintOptimization() {
        // The lookup repeats on every call; the result is not stored in any field.
        try {
            Class.forName("com.pos.sdk.printer.PosPrinter").getMethod("addBatchDataToCache", java.util.List.class);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isCardReaderExist() {
        return cardReaderExist;
    }

    public boolean isSpNumApiExist() {
        return spNumApiExist;
    }

    public boolean isEmvLoadAllowed() {
        return emvLoadAllowed;
    }

    public boolean isPinPadOffline() {
        return pinPadOffline;
    }

    public boolean isPinBypassed() {
        return pinBypassed;
    }

    public boolean isDefaultOverseaCards() {
        return defaultOverseaCards;
    }

    public boolean isSupportOverseaCards() {
        return supportOverseaCards;
    }

    public boolean isPersistApiExist() {
        return persistApiExist;
    }

    public boolean isPrintLibExist() {
        return printLibExist;
    }

    public boolean isSupportContactCreateService() {
        return supportContactCreateService;
    }

    public boolean isContactlessSupport() {
        return contactlessSupport;
    }

    public boolean isPinVerifyFlag() {
        return pinVerifyFlag;
    }

    public boolean isEmvAppSupport() {
        return emvAppSupport;
    }

    /**
     * Writes the static field, so the new timeout applies to every instance. Any int is accepted
     * without a range check.
     */
    public void setDefaultTimeout(int defaultTimeout1) {
        defaultTimeout = defaultTimeout1;
    }

    /**
     * Writes the static field shared by all instances, and any int is accepted.
     */
    public void setMaxRetry(int maxRetry1) {
        maxRetry = maxRetry1;
    }
}
