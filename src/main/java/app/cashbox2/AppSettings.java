/*
 * Holds process-wide configuration and device details as public static fields, read and written
 * through static accessors with no locking or validation. Only the two namespace fields start with
 * a value; every other field stays null or false until a caller assigns it, so reads made before
 * setup return those defaults. Because the fields are public, callers can also skip the setters
 * and assign them directly, and such writes look the same to every reader.
 */
package app.cashbox2;

public class AppSettings {

    /**
     * The two namespace fields hold the Android XML namespace URIs for framework attributes and
     * for app-defined (res-auto) attributes, and unlike the other fields they can be replaced
     * through setters below.
     */
    public static String defaultNamespace = "http://schemas.android.com/apk/res/android";
    public static String customNamespace = "http://schemas.android.com/apk/res-auto";
    public static String flavor;
    public static String applicationId;
    public static String versionName;
    /**
     * Raw Class type; it holds whatever activity class a caller registers through setActivityClass
     * and stays null until then.
     */
    public static Class activityClass;
    public static String finishActivityAction;
    public static String starFlagService;
    public static boolean enabled;
    public static boolean debug;
    public static boolean launcher;
    public static boolean tap2Phone;
    /**
     * The device fields from serialNumber down to bootloader have getters but no setters here, so
     * they can only be filled by assigning the public fields directly.
     */
    public static String serialNumber;
    public static String model;
    public static String brand;
    public static String osVersion;
    public static String hardware;
    public static String firmware;
    public static String kernel;
    public static String bootloader;

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isLauncher() {
        return launcher;
    }

    public static boolean isTap2Phone() {
        return tap2Phone;
    }

    public static Class getActivityClass() {
        return activityClass;
    }

    public static void setActivityClass(Class activityClass) {
        AppSettings.activityClass = activityClass;
    }

    public static void setApplicationId(String applicationId) {
        AppSettings.applicationId = applicationId;
    }

    public static void setDebug(boolean debug) {
        AppSettings.debug = debug;
    }

    public static String getCustomNamespace() {
        return customNamespace;
    }

    public static String getDefaultNamespace() {
        return defaultNamespace;
    }

    public static String getFinishActivityAction() {
        return finishActivityAction;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static String getStarFlagService() {
        return starFlagService;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static String getModel() {
        return model;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getHardware() {
        return hardware;
    }

    public static String getFirmware() {
        return firmware;
    }

    public static String getKernel() {
        return kernel;
    }

    public static String getBootloader() {
        return bootloader;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setCustomNamespace(String customNamespace) {
        AppSettings.customNamespace = customNamespace;
    }

    public static void setDefaultNamespace(String defaultNamespace) {
        AppSettings.defaultNamespace = defaultNamespace;
    }

    public static void setFinishActivityAction(String finishActivityAction) {
        AppSettings.finishActivityAction = finishActivityAction;
    }

    public static void setFlavor(String flavor) {
        AppSettings.flavor = flavor;
    }

    public static void setLauncher(boolean launcher) {
        AppSettings.launcher = launcher;
    }

    public static void setStarFlagService(String starFlagService) {
        AppSettings.starFlagService = starFlagService;
    }

    public static void setVersionName(String versionName) {
        AppSettings.versionName = versionName;
    }

    /**
     * The parameter name differs from the field name, so the unqualified assignment writes the
     * static field with no class prefix needed.
     */
    public static void setTap2Phone(boolean isTap2Phone) {
        tap2Phone = isTap2Phone;
    }
}
