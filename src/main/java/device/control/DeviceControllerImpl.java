/*
 * Wraps device-management requests for apps by forwarding each one to a service from
 * ServiceProvider, to a native Ddi call, to a system broadcast, or to a system setting or
 * property, and turns the outcome into an integer status or a boolean. Most methods catch service
 * exceptions and log them; those that return a fixed 0 also return 0 when the call throws, while
 * the rest derive their code from a boolean or int the service reports. Install and uninstall are
 * asynchronous: a binder observer stub receives the service's raw code and passes it through
 * convertInstallResult or convertUninstallResult before handing it to the caller's callback. The
 * only state is the Context given at construction, which install, uninstall, the navigation-bar
 * broadcasts and the airplane-mode query check for null. Shutdown uses getModel to pick either a
 * shell command or a general-method id built from a CMD_GROUP_ base.
 */
package device.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;

import app.device2.InstallResultCallback;
import app.device2.PropertyCallback;
import app.device2.ServiceProvider;
import app.device2.SystemProperties2;

import app.ipc2.AppDeleteObserver;
import app.ipc2.AppInstallObserver;

import app.system.ipc.TeleListener;

import text.MessageFormatter;

import java.io.File;
import java.util.Map;

import app.util.HexUtil;
import util3.Logger;

/**
 * 设备管理操作接口封装类
 */
public class DeviceControllerImpl implements DeviceController {

    /**
     * Bases for general-method ids; shutDownDevice adds 201226 to one of them, chosen by model, so
     * CMD_GROUP_3 gives 30201226.
     */
    public static final int CMD_GROUP_1 = 10000000;
    public static final int CMD_GROUP_2 = 20000000;
    public static final int CMD_GROUP_3 = 30000000;
    public static final int CMD_GROUP_4 = 50000000;
    public static final int CMD_GROUP_5 = 50000000;
    public static final int CMD_GROUP_6 = 60000000;
    public static final int CMD_GROUP_7 = 70000000;
    public static final int CMD_GROUP_8 = 80000000;

    /**
     * Raw codes reported by the install service; convertInstallResult maps 1 to 0 and each -n here
     * to -20100 - n, matching these values by literal rather than through the constants.
     */
    public static final int INSTALL_SUCCESS = 1;
    public static final int INSTALL_OK = 1;
    public static final int INSTALL_ERROR_1 = -1;
    public static final int INSTALL_ERROR_2 = -2;
    public static final int INSTALL_ERROR_3 = -3;
    public static final int INSTALL_ERROR_4 = -4;
    public static final int INSTALL_ERROR_5 = -5;
    public static final int INSTALL_ERROR_6 = -6;
    public static final int INSTALL_ERROR_7 = -7;
    public static final int INSTALL_ERROR_8 = -8;
    public static final int INSTALL_ERROR_9 = -9;
    public static final int INSTALL_ERROR_10 = -10;
    public static final int INSTALL_ERROR_11 = -11;
    /**
     * Raw uninstall codes; convertUninstallResult maps 1 to 0 and -n to -20200 - n for n from 1 to
     * 5.
     */
    public static final int UNINSTALL_SUCCESS = 1;
    public static final int UNINSTALL_ERROR_1 = -1;
    public static final int UNINSTALL_ERROR_2 = -2;
    public static final int UNINSTALL_ERROR_3 = -3;
    public static final int UNINSTALL_ERROR_4 = -4;
    public static final int UNINSTALL_ERROR_5 = -5;
    /**
     * Raw codes from the boot-logo update service, converted by convertUpdateTmsResult;
     * updateFirmware and updateBootLogo also return UPDATE_TMS_ERROR_2 directly for bad paths, and
     * setNtpServer reuses UNINSTALL_ERROR_2, both being -2.
     */
    public static final int UPDATE_TMS_SUCCESS = 0;
    public static final int UPDATE_TMS_ERROR_1 = -1;
    public static final int UPDATE_TMS_ERROR_2 = -2;
    public static final int UPDATE_TMS_ERROR_3 = -3;
    public static final int UPDATE_TMS_ERROR_5 = -5;

    /**
     * Public and possibly null; methods that need it return -2, return false, or log a warning and
     * skip the broadcast when it is null.
     */
    public Context context;

    /**
     * 设备管理操作接口封装类构造方法
     *
     * @param context 上下文环境
     */
    public DeviceControllerImpl(Context context) {
        // Stored as given with no null check, so each method that uses it checks for null per
        // call.
        this.context = context;
    }

    /**
     * 隐藏导航栏
     */
    @Override
    public void hideNavigationBar() {
        //强制隐藏nav使用广播
        Logger.debug("---hideNavigationBar---");
        // The broadcast is fire-and-forget, so nothing confirms that a receiver hid the bar; only
        // this intent carries disable_slide_out_navbar set to 1, while showNavigationBar sends a
        // bare intent.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.hide_navigationbar");
        intent.putExtra("disable_slide_out_navbar", 1);

        if (context != null) {
            context.sendBroadcast(intent);
        } else {
            Logger.warn("Context is null");
        }
    }

    /**
     * 禁用控制栏
     *
     * @return 禁用控制栏是否成功
     */
    @Override
    public int disableControlBar() {
        // Starts false so that a thrown exception falls through to the -1 return, the same as the
        // service reporting false.
        boolean result = false;

        try {
            result = ServiceProvider.getInstance().getKeyService().setControlBarEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableControlBar service error");
        }

        if (result) {
            return 0;
        } else {
            return -1;
        }

    }

    /**
     * 恢复控制栏
     *
     * @return 恢复控制栏是否成功
     */
    @Override
    public int enableControlBar() {
        // Same conversion as disableControlBar: true from the service gives 0, while false or an
        // exception gives -1.
        boolean result = false;

        try {
            result = ServiceProvider.getInstance().getKeyService().setControlBarEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("disableControlBar service error");
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void showNavigationBar() {
        Logger.debug("---showNavigationBar---");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.display_navigationbar");
        if (context != null) {
            context.sendBroadcast(intent);
        } else {
            Logger.warn("Context is null");
        }
    }

    /**
     * 禁用home按键
     */
    @Override
    public int disableHomeButton() {
        try {
            // The service is given true here and false in enableHomeButton; only an exception
            // yields -1, since any value the call returns is not read.
            ServiceProvider.getInstance().getKeyService().setHomeButtonState(true);
        } catch (Exception e) {
            Logger.error("enableHomeButton service error", e);
            return -1;
        }
        return 0;
    }

    @Override
    public int enableHomeButton() {
        try {
            ServiceProvider.getInstance().getKeyService().setHomeButtonState(false);
        } catch (Exception e) {
            Logger.error("enableHomeButton service error", e);
            return -1;
        }
        return 0;
    }

    @Override
    public void setBeepVolume(BeepMode beepVolume, int volume) {
        Logger.debug("BeepMode:{} volume:{}", beepVolume, volume);
        try {
            // Maps the mode to the first native argument: default 0, custom 1, anything else
            // (system volume, or a null mode) 2; volume is passed only for custom and sent as 0
            // otherwise, e.g. BEEP_MODE_CUSTOM with 60 calls ddi_write_custom_beep_volum(1, 60).
            if (beepVolume == BeepMode.BEEP_MODE_SYSTEM_DEFAULT) {
                Ddi.ddi_write_custom_beep_volum(0, 0);
            } else if (beepVolume == BeepMode.BEEP_MODE_CUSTOM) {
                Ddi.ddi_write_custom_beep_volum(1, volume);
            } else {
                Ddi.ddi_write_custom_beep_volum(2, 0);
            }
        } catch (Throwable throwable) {
            // Catches Throwable, so errors from the native call, not only exceptions, are printed
            // and dropped; the method reports nothing to the caller either way.
            throwable.printStackTrace();
        }
    }

    /**
     * 安装apk
     *
     * @param apkPath apk的路径
     * @param resultCallback 安装成功失败的回调
     */
    @Override
    public int installApp(String apkPath, final InstallResultCallback resultCallback) {
        // Only invalid input returns -2; past this check the method returns 0 even if the service
        // call throws, and the callback fires only if the service calls the observer.
        if (TextUtils.isEmpty(apkPath) || resultCallback == null || context == null) {
            return -2;
        }
        try {
            // The observer converts the service's raw code before handing it on, so the callback
            // sees 0 for success or a -201xx code, e.g. raw -3 becomes -20103; codes with no case
            // become -1.
            AppInstallObserver.Stub observer = new AppInstallObserver.Stub() {
                @Override
                public void onInstallFinished(String packageName, int returnCode, String msg) {
                    Logger.debug("installApp packageName = {}", packageName);
                    Logger.debug("installApp returnCode = {}", returnCode);
                    Logger.debug("installApp msg = {}", msg);
                    resultCallback.onResult(convertInstallResult(returnCode));

                }
            };
            // The calling app's own package name is passed along with the path.
            ServiceProvider.getInstance().getAppService().installApp(apkPath, observer, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("installApp service error");
        }
        return 0;
    }

    /**
     * 卸载apk
     *
     * @param packageName 将要卸载的应用包名
     * @param resultCallback 卸载成功失败回调
     */
    @Override
    public int uninstallApp(String packageName, final InstallResultCallback resultCallback) {
        // Same contract as installApp: -2 for an empty name, a missing callback or a null context,
        // otherwise 0 regardless of what the service does.
        if (TextUtils.isEmpty(packageName) || resultCallback == null || context == null) {
            return -2;
        }
        try {
            // Raw codes are converted by convertUninstallResult, e.g. -4 becomes -20204 and 1
            // becomes 0.
            AppDeleteObserver.Stub observer = new AppDeleteObserver.Stub() {
                @Override
                public void onPackageDeleted(String deletedPackage, int returnCode, String msg) {
                    Logger.debug("uninstallApp packageName = {}", deletedPackage);
                    Logger.debug("uninstallApp returnCode = {}", returnCode);
                    Logger.debug("uninstallApp msg = {}", msg);
                    resultCallback.onResult(convertUninstallResult(returnCode));
                }
            };
            ServiceProvider.getInstance().getAppService().uninstallApp(packageName, observer);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("uninstallApp service error");
        }
        return 0;
    }

    @Override
    public int updateFirmware(String firmwarePath) {
        // Two distinct rejections both yield -2: an empty path here and a path with no file behind
        // it below; the existence check sits inside the try, and any exception from it or from the
        // service still ends in 0.
        if (TextUtils.isEmpty(firmwarePath)) {
            return -2;
        }
        try {
            File file = new File(firmwarePath);
            if (!file.exists()) {
                Logger.warn("firmwareFilePath file not exist!");
                return UPDATE_TMS_ERROR_2;
            }
            // The second argument is fixed at 1 for every firmware update.
            ServiceProvider.getInstance().getDeviceService().updateFirmware(firmwarePath, 1);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("updateFirmware service error");
        }

        return 0;
    }

    @Override
    public int executeGeneralMethod(int cmd, byte[] inParam, byte[] otherParam, byte[] extParam) {
        // Only the command and the first two buffers are logged, not extParam; there is no try
        // here, so an exception from ServiceProvider reaches the caller, and the service's int is
        // returned unchanged.
        Logger.debug("executeGeneralMethod cmd = {}", cmd);
        Logger.debug("executeGeneralMethod inParam = {}", HexUtil.bytesToHex(inParam));
        Logger.debug("executeGeneralMethod otherParam = {}", HexUtil.bytesToHex(otherParam));
        return ServiceProvider.getInstance().executeGeneralMethod(cmd, inParam, otherParam, extParam);
    }

    @Override
    public int setNtpServer(String ntpServer) {
        // An empty host and a host with characters outside the pattern both return -2 via
        // UNINSTALL_ERROR_2 before any command is built.
        if (TextUtils.isEmpty(ntpServer)) {
            return UNINSTALL_ERROR_2;
        }
        // 只允许主机名或IP地址中的字符，防止拼接进命令
        if (!ntpServer.matches("[A-Za-z0-9.:\\-\\[\\]]+")) {
            return UNINSTALL_ERROR_2;
        }

        boolean result = false;
        try {
            // The host is appended to a setprop command for persist.backup.ntpServer and run by
            // the device service; the full command text is logged at warn level.
            String cmd = "setprop persist.backup.ntpServer " + ntpServer;
            Logger.warn("cmd:" + cmd);

            result = ServiceProvider.getInstance().getDeviceService().runCommand(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("setNtpServer service error");
        }

        // 0 only when runCommand reports true; a false result or an exception gives -1.
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int enableAirplaneMode() {
        try {
            // Returns 0 whether or not the service call throws; the resulting state can be read
            // back with isAirplaneModeOn.
            ServiceProvider.getInstance().getDeviceService().setAirplaneMode(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableAirplaneMode service error");
        }
        return 0;
    }

    @Override
    public int disableAirplaneMode() {
        try {
            ServiceProvider.getInstance().getDeviceService().setAirplaneMode(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableAirplaneMode service error");
        }
        return 0;
    }

    @Override
    public boolean isAirplaneModeOn() {
        // Defaults to true and is cleared when there is no context or the global AIRPLANE_MODE_ON
        // setting reads 0, which is also the fallback when unset, so any nonzero value, e.g. 1,
        // counts as on.
        boolean isAirplaneModeOn=true;
        if (context == null) {
            isAirplaneModeOn=false;
        }else {
            if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
                isAirplaneModeOn =false;
            }
        }
        return isAirplaneModeOn;
    }

    @Override
    public int updateBootLogoPath(String bootLogoFilePath) {
        // Same body as updateBootLogo below; both return -2 for an empty path.
        if (TextUtils.isEmpty(bootLogoFilePath)) {
            return -2;
        }
        // -1 is kept if the service throws, and convertUpdateTmsResult maps it to -2, the same
        // code as a bad path.
        int result = -1;
        try {
            result = ServiceProvider.getInstance().getDeviceService().updateBootLogo(bootLogoFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("updateBootLogo service error");
        }
        // Example: the service returns -5, which becomes -20302; a service 0 passes through as 0.
        return convertUpdateTmsResult(result);
    }

    @Override
    public int updateBootLogo(String bootLogoFilePath) {
        if (TextUtils.isEmpty(bootLogoFilePath)) {
            return UPDATE_TMS_ERROR_2;
        }
        int result = -1;
        try {
            result = ServiceProvider.getInstance().getDeviceService().updateBootLogo(bootLogoFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("updateBootLogo service error");
        }
        return convertUpdateTmsResult(result);
    }

    @Override
    public int enableDataRoaming() {
        try {
            // This and the next three network toggles return 0 whether or not the service call
            // throws.
            ServiceProvider.getInstance().getNetworkService().setDataRoaming(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableDataRoaming service error");
        }
        return 0;
    }

    @Override
    public int disableDataRoaming() {
        try {
            ServiceProvider.getInstance().getNetworkService().setDataRoaming(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("disableDataRoaming service error");
        }
        return 0;
    }

    @Override
    public int enableMobileData() {
        try {
            ServiceProvider.getInstance().getNetworkService().setMobileData(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableMobileData service error");
        }
        return 0;
    }

    @Override
    public int disableMobileData() {
        try {
            ServiceProvider.getInstance().getNetworkService().setMobileData(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("disableMobileData service error");
        }
        return 0;
    }

    @Override
    public int enableUsbCdc() {
        try {
            // The effect is read back by isUsbCdcEnabled, which inspects sys.usb.config rather
            // than asking the service.
            ServiceProvider.getInstance().getDeviceService().setUsbCdcEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableUsbCdc service error");
        }
        return 0;
    }

    @Override
    public int disableUsbCdc() {
        try {
            ServiceProvider.getInstance().getDeviceService().setUsbCdcEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableUsbCdc service error");
        }
        return 0;
    }

    @Override
    public boolean isUsbCdcEnabled() {
        // An empty or missing property reads as disabled.
        String usbCdcStatus = SystemProperties2.getString("sys.usb.config");
        if (TextUtils.isEmpty(usbCdcStatus)) {
            return false;
        }
        Logger.debug(MessageFormatter.format("getUsbCdcStatus usbCdcStatus {}", usbCdcStatus));

        // Lowercasing first makes the match case-insensitive, and it is a substring test, so
        // "mtp,ONLY_ACM_TTY" gives true.
        return usbCdcStatus.toLowerCase().contains("only_acm_tty");
    }

    @Override
    public int rebootDevice() {
        try {
            // Returns 0 whether or not the service call throws.
            ServiceProvider.getInstance().getDeviceService().reboot();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("rebootDevice service error");
        }
        return 0;
    }

    @Override
    public int enablePowerButton() {
        // As with the control bar, 0 only when the service reports true, otherwise -1.
        boolean result = false;
        try {
            result = ServiceProvider.getInstance().getKeyService().setPowerButtonEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enablePowerButton service error");
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int disablePowerButton() {
        boolean result = false;
        try {
            result = ServiceProvider.getInstance().getKeyService().setPowerButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enablePowerButton service error");
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int disableTaskButton() {

        boolean result = false;

        try {
            result = ServiceProvider.getInstance().getKeyService().setTaskButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableTaskButton service error");
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }

    }

    @Override
    public int enableTaskButton() {
        boolean result = false;

        try {
            result = ServiceProvider.getInstance().getKeyService().setTaskButtonEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("enableTaskButton service error");
        }
        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 关闭设备
     *
     * @return {@code 0} 关闭设备成功
     * {@code -1} 关闭设备失败
     */
    @Override
    public int shutDownDevice() {
        // Only the shell-command branches set this; the general-method branch returns the
        // service's code directly, so the -1 at the end comes from a false runCommand or from an
        // exception in any branch.
        boolean result = false;
        // getModel folds any model containing N5 into "N5", so the N5 checks below cover those
        // variants; an empty model returns INSTALL_ERROR_1, which is -1.
        String model = getModel();

        if (TextUtils.isEmpty(model)) {
            return INSTALL_ERROR_1;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.debug("Build.VERSION.SDK_INT = {}", sdkVersion);

        int cmd_shutDown = 0;
        try {
            // Models N3 and P100, and N5 at SDK 22 or lower, shut down through the shell command
            // reboot -p.
            if (model.equalsIgnoreCase("N3")) {
                result = ServiceProvider.getInstance().getDeviceService().runCommand("reboot -p");
            } else if (model.equalsIgnoreCase("N5") && sdkVersion <= 22) {
                result = ServiceProvider.getInstance().getDeviceService().runCommand("reboot -p");
            } else if (model.equalsIgnoreCase("P100")) {
                result = ServiceProvider.getInstance().getDeviceService().runCommand("reboot -p");
            } else {
                // N5 above SDK 22 picks CMD_GROUP_3 up to SDK 25 and CMD_GROUP_6 beyond; the chain
                // below is a separate if that no N5 matches, and a model matching nothing keeps
                // base 0.
                if (model.equalsIgnoreCase("N5") ) {
                    if (sdkVersion <= 25) {
                        cmd_shutDown = CMD_GROUP_3;
                    } else {
                        cmd_shutDown = CMD_GROUP_6;
                    }
                }
                if (model.equalsIgnoreCase("N6")) {
                    cmd_shutDown = CMD_GROUP_3;
                } else if (model.equalsIgnoreCase("P200") || model.equalsIgnoreCase("N86")) {
                    cmd_shutDown = CMD_GROUP_4;
                } else if (model.equalsIgnoreCase("UN20")) {
                    cmd_shutDown = CMD_GROUP_7;
                } else if (model.equalsIgnoreCase("N82")) {
                    cmd_shutDown = CMD_GROUP_8;
                }

                // Example: UN20 gives 70000000 + 201226 = 70201226, while an unlisted model sends
                // 201226 alone; each call passes three fresh zero-filled 128-byte buffers.
                cmd_shutDown = cmd_shutDown + 201226;
                Logger.debug("cmd_shutDown = {}", cmd_shutDown);
                return ServiceProvider.getInstance().executeGeneralMethod(cmd_shutDown, new byte[128], new byte[128], new byte[128]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("shutDownDevice service error");
        }

        if (result) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 获取机型
     *
     * @return 机型字符串
     */
    public final String getModel() {
        String getModelString;
        // The system property is tried first, and Build.MODEL is used only when it is empty.
        getModelString = SystemProperties2.getString("ro.xgd.type");
        Logger.debug("getModel model = {}", getModelString);
        if (TextUtils.isEmpty(getModelString)) {
            getModelString = Build.MODEL;
            Logger.debug("getModel ro.xgd.type == null");
        }
        //型号中含N5的统一归为N5
        if (getModelString.toUpperCase().contains("N5")) {
            // The test runs on the uppercased string, so a lowercase "n5 pro" also returns "N5".
            getModelString = "N5";
        }
        Logger.debug("getModel model = {}", getModelString);

        return getModelString;
    }


    /**
     * Convert install result.
     *
     * @param installResult the install result
     * @return the converted result code
     */
    public final int convertInstallResult(int installResult) {
        Logger.debug("installResultConvert installResult = {}", installResult);
        // Starts at -1 so any code with no case, e.g. 0 or -12, comes back as -1; -1 to -11 map to
        // -20101 to -20111 and 1 maps to 0.
        int result = -1;
        switch (installResult) {
            case 1:
                result = 0;
                break;
            case -1:
                result = -20101;
                break;
            case -2:
                result = -20102;
                break;
            case -3:
                result = -20103;
                break;
            case -4:
                result = -20104;
                break;
            case -5:
                result = -20105;
                break;
            case -6:
                result = -20106;
                break;
            case -7:
                result = -20107;
                break;
            case -8:
                result = -20108;
                break;
            case -9:
                result = -20109;
                break;
            case -10:
                result = -20110;
                break;
            case -11:
                result = -20111;
                break;
        }
        Logger.debug("installResultConvert result = {}", result);
        return result;
    }

    /**
     * Convert uninstall result.
     *
     * @param uninstallResult the uninstall result
     * @return the converted result code
     */
    public final int convertUninstallResult(int uninstallResult) {
        Logger.debug("uninstallResultConvert uninstallResult = {}", uninstallResult);
        // Same shape: codes with no case, e.g. 0 or -6, give -1, while -1 to -5 give -20201 to
        // -20205.
        int result = -1;
        switch (uninstallResult) {
            case 1:
                result = 0;
                break;
            case -1:
                result = -20201;
                break;
            case -2:
                result = -20202;
                break;
            case -3:
                result = -20203;
                break;
            case -4:
                result = -20204;
                break;
            case -5:
                result = -20205;
                break;
        }
        Logger.debug("uninstallResultConvert result = {}", result);
        return result;
    }

    /**
     * Convert updateTms result.
     *
     * @param updateTmsResult the updateTms result
     * @return the converted result code
     */
    public final int convertUpdateTmsResult(int updateTmsResult) {
        Logger.debug("updateTmsResultConvert updateTmsResult = {}", updateTmsResult);
        // Codes with no case give -1, including -4; -1 and -2 both become -2, so a caller cannot
        // tell them apart, while -3 and -5 become -20301 and -20302.
        int result = -1;

        switch (updateTmsResult) {
            case 0:
                result = 0;
                break;
            case -1:
                result = -2;
                break;
            case -2:
                result = -2;
                break;
            case -3:
                result = -20301;
                break;
            case -5:
                result = -20302;
                break;
        }
        Logger.debug("updateTmsResultConvert result = {}", result);
        return result;
    }

    @Override
    public void switchMobileDataNetwork(int mobileDataSlot) {
        try {
            Logger.debug("mobileDataSlot:{}{}", mobileDataSlot);
            // The slot is passed on unchecked; exceptions are logged and dropped, and nothing is
            // reported to the caller.
            ServiceProvider.getInstance().getDeviceService().switchMobileDataSlot(mobileDataSlot);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("switchMobileDataNetwork error");
        }
    }

    @Override
    public void setNetworkStatusListener(final PropertyCallback callback) {
        try {
            // A null callback registers nothing and the method returns silently.
            if (null != callback) {
                ServiceProvider.getInstance().getDeviceService().setTeleListener(new TeleListener.TeleListenerStub() {
                    @Override
                    public void onTeleStatus(Map map) {
                        // Status maps go to onLoaded and result maps to onUpdated, with null maps
                        // dropped, while every error code and message is forwarded to onError.
                        if (null != map) {
                            callback.onLoaded(map);
                        }
                    }

                    @Override
                    public void onTeleError(int code, String msg) {
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onTeleResult(Map map) {
                        if (null != map) {
                            callback.onUpdated(map);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("setNetworkStatusListener error");
        }
    }
}
