// Stand-in for the XGD N5 system manager services (key, device, app and network services of the
// firmware): each keeps the settings it was given, and records commands, installs and firmware
// updates, so a run can read back what the device was told. Only the members the callers use.
package app.device2;

import app.ipc2.AppDeleteObserver;
import app.ipc2.AppInstallObserver;
import app.system.ipc.TeleListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ServiceProvider {
    private static final ServiceProvider INSTANCE = new ServiceProvider();

    private final KeyService keyService = new KeyService();
    private final DeviceService deviceService = new DeviceService();
    private final AppService appService = new AppService();
    private final NetworkService networkService = new NetworkService();
    public final List<Integer> generalCommands = new ArrayList<>();

    public static ServiceProvider getInstance() {
        return INSTANCE;
    }

    public KeyService getKeyService() { return keyService; }
    public DeviceService getDeviceService() { return deviceService; }
    public AppService getAppService() { return appService; }
    public NetworkService getNetworkService() { return networkService; }

    /** Records the command; the stand-in knows none, so it answers -1 (not supported). */
    public synchronized int executeGeneralMethod(int cmd, byte[] inParam, byte[] otherParam, byte[] extParam) {
        generalCommands.add(cmd);
        return -1;
    }

    public static class KeyService {
        public boolean controlBarEnabled = true, homeButton = true, powerButtonEnabled = true, taskButtonEnabled = true;

        public boolean setControlBarEnabled(boolean on) { controlBarEnabled = on; return true; }
        public void setHomeButtonState(boolean on) { homeButton = on; }
        public boolean setPowerButtonEnabled(boolean on) { powerButtonEnabled = on; return true; }
        public boolean setTaskButtonEnabled(boolean on) { taskButtonEnabled = on; return true; }
    }

    public static class DeviceService {
        public final List<String> commands = new ArrayList<>();
        public boolean airplaneMode, usbCdcEnabled;
        public int rebootCount, mobileDataSlot;
        public String firmware, bootLogo;
        public TeleListener teleListener;

        public synchronized boolean runCommand(String cmd) { commands.add(cmd); return true; }
        public void setAirplaneMode(boolean on) { airplaneMode = on; }
        public void setUsbCdcEnabled(boolean on) { usbCdcEnabled = on; }
        public void reboot() { rebootCount++; }
        public void switchMobileDataSlot(int slot) { mobileDataSlot = slot; }
        public void setTeleListener(TeleListener listener) { teleListener = listener; }
        public void updateFirmware(String path, int mode) { firmware = path; }

        /** 0 when the logo file exists and was taken, -1 otherwise. */
        public int updateBootLogo(String path) {
            if (!new File(path).isFile()) {
                return -1;
            }
            bootLogo = path;
            return 0;
        }
    }

    public static class AppService {
        public final Set<String> installed = new LinkedHashSet<>();

        /** Installs the file (its name without ".apk" stands for the package): 1 done, -1 no file. */
        public void installApp(String path, AppInstallObserver observer, String caller) {
            File f = new File(path);
            String pkg = f.getName().replaceFirst("\\.apk$", "");
            boolean ok = f.isFile() && installed.add(pkg) | installed.contains(pkg);
            observer.onInstallFinished(pkg, ok ? 1 : -1, ok ? "success" : "file not found");
        }

        /** 1 when the package was installed and is now removed, -1 otherwise. */
        public void uninstallApp(String pkg, AppDeleteObserver observer) {
            boolean ok = installed.remove(pkg);
            observer.onPackageDeleted(pkg, ok ? 1 : -1, ok ? "success" : "not installed");
        }
    }

    public static class NetworkService {
        public boolean dataRoaming, mobileData;

        public void setDataRoaming(boolean on) { dataRoaming = on; }
        public void setMobileData(boolean on) { mobileData = on; }
    }
}
