/*
 * Base class of the terminal hardware layer, which a concrete subclass completes. The subclass
 * stores itself in ourInstance, and other code reaches it through getInstance. Most device
 * accessors wrap an abstract *Internal hook and throw UnsupportedOperationException while the
 * protected initialized flag is false; nothing in this class sets that flag, so the subclass must
 * set it. The class also holds the shared preference and encryption objects, the camera chosen by
 * initCamera, an install state, and static lists of paths left unencrypted.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.torrovik.cardterminal.hal.camera.BaseCamera;
import com.torrovik.cardterminal.hal.camera.Camera2;
import com.torrovik.cardterminal.hal.camera.CameraSettings;
import com.torrovik.cardterminal.hal.camera.UsbCamera;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;

import app.error.ContextInitializer;
import app.error.Lifecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class AbstractTerminal {
    /**
     * These static lists are set only by the six-argument init and stay null until it runs.
     */
    private static NotEncryptFilesList noEncFle_app;
    private static NotEncryptFilesList noEncFle_t2p;
    /**
     * Singleton slot written by subclasses; volatile makes a write on one thread visible to
     * readers on other threads.
     */
    protected static volatile AbstractTerminal ourInstance;
    private ContextInitializer baseEncryptPreferences;

    private BaseCamera camera;
    /**
     * Starts as not started and changes only through setInstallState.
     */
    private InstallPackageState installState = InstallPackageState.INSTALL_NOT_STARTED;

    /**
     * Paths to leave unencrypted: absolute paths are used as given, and relative ones are resolved
     * under external storage by getNotEncryptFiles. Both arrays start empty, not null.
     */
    public static class NotEncryptFilesList {
        private String[] relativePathArray = {};
        private String[] absolutePathArray = {};

        public String[] getAbsolutePathArray() {
            return absolutePathArray;
        }

        public String[] getRelativePathArray() {
            return relativePathArray;
        }

        public void setAbsolutePathArray(String[] absolutePathArray) {
            this.absolutePathArray = absolutePathArray;
        }

        public void setRelativePathArray(String[] relativePathArray) {
            this.relativePathArray = relativePathArray;
        }
    }

    private Lifecycle preferences;

    /**
     * Uses the canonical name of the runtime subclass, so each concrete terminal logs under its
     * own tag.
     */
    protected final String TAG = this.getClass().getCanonicalName();
    /**
     * Gate for the device accessors and for setDateTime, updateFirmwarePinPad and updateSoftware.
     */
    protected boolean initialized;
    protected BaseIsolatedService isolatedService = new DefaultIsolatedService();

    /**
     * After this, getInstance throws until a subclass assigns ourInstance again.
     */
    public static void clearInstance() {
        ourInstance = null;
    }

    /**
     * Throws instead of returning null when no terminal has been set.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance != null) return ourInstance;
        throw new UnsupportedOperationException();
    }

    public static NotEncryptFilesList getNoEncFle_app() {
        return noEncFle_app;
    }

    public static NotEncryptFilesList getNoEncFle_t2p() {
        return noEncFle_t2p;
    }

    /**
     * Returns null for a null list. Otherwise it lists the absolute paths first, then each
     * relative path joined to the external storage directory, so "logs/a.txt" becomes that
     * directory followed by /logs/a.txt.
     */
    public static ArrayList<String> getNotEncryptFiles(NotEncryptFilesList filesList) {
        if (filesList == null) return null;

        File sd = Environment.getExternalStorageDirectory();
        ArrayList<String> notEncFles = new ArrayList<>(Arrays.asList(filesList.getAbsolutePathArray()));

        for (String relativePath : filesList.getRelativePathArray()) {
            notEncFles.add(new File(sd, relativePath).getAbsolutePath());
        }

        return notEncFles;
    }

    /**
     * Goes through getCryptoDevice, so it throws before initialization.
     */
    public boolean format() {
        BaseCryptoDevice cryptoDevice = getCryptoDevice();
        return cryptoDevice.getKeyManager().format();
    }

    public BaseBuzzer getBuzzer() {
        if (initialized) return getBuzzerInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseBuzzer getBuzzerInternal();

    public BaseCamera getCamera() { return camera; }

    public BaseCardReader getCardReader() {
        if (initialized) return getCardReaderInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseCardReader getCardReaderInternal();

    public BaseCryptoDevice getCryptoDevice() {
        if (initialized) return getCryptoDeviceInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseCryptoDevice getCryptoDeviceInternal();

    public BaseCustomerScreen getCustomerScreen() {
        if (initialized) return getCustomerScreenInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseCustomerScreen getCustomerScreenInternal();

    /**
     * Default returns a new USB Port with an empty name on every call; subclasses may override it.
     */
    public BaseSerial.Port getDukptSerialPort(Context context) {
        return new BaseSerial.Port(BaseSerial.PortType.USB, "", 0);
    }

    public ContextInitializer getEncryptPreferences() {
        return baseEncryptPreferences;
    }

    public abstract String getFirmware();

    public InstallPackageState getInstallState() {
        return installState;
    }

    public abstract String getInfo();

    public BaseIsolatedService getIsolatedService() {
        return isolatedService;
    }

    public BaseLED getLED() {
        if (initialized) return getLEDInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseLED getLEDInternal();

    public String getModel() {
        if (initialized) return getModelInternal();
        throw new UnsupportedOperationException();
    }

    public abstract String getModelInternal();

    public abstract String[] getPermissions();

    public BasePinPad getPinPad() {
        if (initialized) return getPinPadInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BasePinPad getPinPadInternal();

    /**
     * Both port listings return empty arrays here; they are not final, so subclasses can override
     * them.
     */
    public String[] getPortsDescriptions(Context context) {
        return new String[0];
    }

    public String[] getPortsNames(Context context) {
        return new String[0];
    }

    public final Lifecycle getPreferences() {
        return preferences;
    }

    public BaseCheckPrinter getPrinter() {
        if (initialized) return getPrinterInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseCheckPrinter getPrinterInternal();

    public String getSN() {
        if (initialized) return getSNInternal();
        throw new UnsupportedOperationException();
    }

    public abstract String getSNInternal();

    public BaseSerial getSerial() {
        if (initialized) return getSerialInternal();
        throw new UnsupportedOperationException();
    }

    public abstract BaseSerial getSerialInternal();

    public abstract String getVendor();

    /**
     * The authority is the application package name plus ".fileprovider", which must match a
     * provider declared in the app manifest or FileProvider throws.
     */
    public Uri getUriFromFileProvider(Context context, File file) {
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                file);
    }

    /**
     * True on API level 33 (TIRAMISU) and later.
     */
    public boolean hasOverlayCapability() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public abstract void init(Context mContext, Lifecycle preferences,
            ContextInitializer encr, InitCallback callback);

    /**
     * Stores the static path lists before delegating, so they are already set while the subclass's
     * init runs.
     */
    public void init(Context mContext, Lifecycle preferences,
            ContextInitializer encr, NotEncryptFilesList noEnc_app,
            NotEncryptFilesList noEnc_t2p, InitCallback callback) {
        noEncFle_app = noEnc_app;
        noEncFle_t2p = noEnc_t2p;
        init(mContext, preferences, encr, callback);
    }

    /**
     * USB priority builds a UsbCamera, and INTERNAL builds a Camera2 from the system
     * CameraManager. Any other priority leaves camera unchanged, so getCamera stays null until a
     * case matches.
     */
    public void initCamera(Context context, CameraSettings settings) {
        switch (settings.getPriority()) {
            case USB: {
                camera = new UsbCamera(context, settings);
                break;
            }
            case INTERNAL: {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                camera = new Camera2(manager, settings);
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDateTime(Context context, String date, String time) {
        if (initialized)
            setDateTimeInternal(context, date, time);
        else throw new UnsupportedOperationException();
    }

    public abstract void setDateTimeInternal(Context context, String date, String time);

    public void setEncryptPreferences(ContextInitializer encryptPreferences) {
        baseEncryptPreferences = encryptPreferences;
    }

    public void setInstallState(InstallPackageState installState) {
        this.installState = installState;
    }

    public final void setPreferences(Lifecycle preferences) {
        this.preferences = preferences;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void showQr(String str, Boolean show) {
    }

    public void updateFirmwarePinPad(Context context, File fwDir, String firmwareName) {
        if (initialized)
            updateFirmwarePinPadInternal(context, fwDir, firmwareName);
        else throw new UnsupportedOperationException();
    }

    /**
     * Empty default, so updateFirmwarePinPad has no effect unless a subclass overrides this.
     */
    public void updateFirmwarePinPadInternal(Context context, File fwDir, String firmwareName) {

    }

    public void updateSoftware(Context context, File updatePackage) {
        if (initialized)
            updateSoftwareInternal(context, updatePackage);
        else throw new UnsupportedOperationException();
    }

    public abstract void updateSoftwareInternal(Context context, File updatePackage);
}
