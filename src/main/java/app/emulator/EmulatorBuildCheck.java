package app.emulator;

import android.os.Build;

/**
 * Scores Build properties. Each of the sixteen check methods returns 0 or 1, so the total runs
 * from 0 to 16.
 */
public class EmulatorBuildCheck {
    /**
     * A single hit, such as test-keys tags on a developer build, is not enough. Brand "google"
     * plus hardware "ranchu" gives 2 and counts.
     */
    public final int THRESHOLD = 2;
    public final String GENERIC = "generic";
    public final String GENERIC_X86 = "generic_x86";
    public final String GENERIC_X86_64 = "generic_x86_64";
    public final String SDK = "sdk";
    public final String SDK_X86 = "sdk_x86";
    public final String X86 = "x86";
    public final String X86_64 = "x86_64";
    public final String GOOGLE_SDK = "google_sdk";
    public final String GOOGLE = "google";
    public final String ANDROID = "android";
    public final String ANDROID_BUILD = "android-build";
    public final String ANDROID_SDK_X86 = "android sdk built for x86";
    public final String ANDROID_SDK_X86_64 = "android sdk built for x86_64";
    public final String TTVM = "ttvm";
    public final String TTVM_X86 = "ttvm_x86";
    public final String TTVM_HDRAGON = "ttvm_hdragon";
    public final String VBOX86 = "vbox86";
    public final String VBOX86P = "vbox86p";
    public final String UNKNOWN = "unknown";
    public final String RANCHU = "ranchu";
    public final String TEST_KEYS = "test-keys";
    public final String DEV_KEYS = "dev-keys";
    public final String USERDEBUG = "userdebug";
    public final String DROID4X = "droid4x";
    public final String EMULATOR = "emulator";
    public final String GENYMOTION = "genymotion";
    public final String GOLDFISH = "goldfish";
    public final String NOX = "nox";
    public final String ANDY = "andy";
    public final String MIT = "mit";
    public final String TIANTIANVM = "tiantianvm";

    // Each check adds 1 for a build property typical of an emulator; two or more hits count as an emulator.
    public boolean isEmulator() {
        return THRESHOLD <= ((((((((((((((((0 + checkCpuAbi()) + checkBoard()) + checkBrand()) + checkDevice()) + checkFingerprint()) + checkHardware()) + checkManufacturer()) + checkModel()) + checkProduct()) + checkRadio()) + checkUser()) + checkTags()) + checkBootloader()) + checkDisplay()) + checkType()) + checkSerial());
    }

    public final int checkCpuAbi() {
        // Matching ignores case. Exact values use equalsIgnoreCase; substrings are matched on
        // toLowerCase(), so the constants used with contains or startsWith must stay lower case.
        String Build_CPU_ABI = Build.CPU_ABI;

        if (Build_CPU_ABI.equalsIgnoreCase(X86) || Build_CPU_ABI.equalsIgnoreCase(X86_64)) {
            return 1;
        }

        return 0;
    }

    public final int checkBoard() {
        String Build_BOARD = Build.BOARD;

        if (Build_BOARD.equalsIgnoreCase(UNKNOWN) || Build_BOARD.toLowerCase().contains(NOX)) {
            return 1;
        }

        return 0;
    }

    public final int checkBrand() {
        String Build_BRAND = Build.BRAND;

        if (Build_BRAND.equalsIgnoreCase(ANDROID) || Build_BRAND.equalsIgnoreCase(GOOGLE) || Build_BRAND.equalsIgnoreCase(GENERIC) || Build_BRAND.equalsIgnoreCase(GENERIC_X86) || Build_BRAND.equalsIgnoreCase(TTVM) || Build_BRAND.toLowerCase().contains(ANDY)) {
            return 1;
        }

        return 0;
    }

    public final int checkDevice() {
        String Build_DEVICE = Build.DEVICE;

        // contains(GENERIC) already covers the startsWith and generic_x86 tests. The method still
        // returns at most 1 however many match.
        if (Build_DEVICE.toLowerCase().startsWith(GENERIC) || Build_DEVICE.toLowerCase().contains(GENERIC) || Build_DEVICE.toLowerCase().contains(GENERIC_X86) || Build_DEVICE.toLowerCase().contains(ANDY) || Build_DEVICE.toLowerCase().contains(TTVM_HDRAGON) || Build_DEVICE.toLowerCase().contains(DROID4X) || Build_DEVICE.toLowerCase().contains(NOX) || Build_DEVICE.toLowerCase().contains(GENERIC_X86_64) || Build_DEVICE.toLowerCase().contains(VBOX86P))
            return 1;
        return 0;
    }

    public final int checkFingerprint() {
        String Build_FINGERPRINT = Build.FINGERPRINT;

        // A "google" fingerprint prefix scores only when the brand is not "google", so brand and
        // fingerprint do not count the same vendor name twice.
        if (Build_FINGERPRINT.toLowerCase().startsWith(GENERIC) || Build_FINGERPRINT.toLowerCase().startsWith(ANDROID) || (Build_FINGERPRINT.toLowerCase().startsWith(GOOGLE) && !Build.BRAND.equalsIgnoreCase(GOOGLE)) || Build_FINGERPRINT.toLowerCase().contains(ANDY) || Build_FINGERPRINT.toLowerCase().contains(TTVM_HDRAGON) || Build_FINGERPRINT.toLowerCase().contains(VBOX86P)) {
            return 1;
        }
        return 0;
    }

    public final int checkHardware() {
        String Build_HARDWARE = Build.HARDWARE;

        if (Build_HARDWARE.equalsIgnoreCase(RANCHU) || Build_HARDWARE.equalsIgnoreCase(GOLDFISH) || Build_HARDWARE.equalsIgnoreCase(VBOX86) || Build_HARDWARE.toLowerCase().contains(NOX) || Build_HARDWARE.toLowerCase().contains(TTVM_X86)) {
            return 1;
        }

        return 0;
    }

    public final int checkManufacturer() {
        String Build_MANUFACTURER = Build.MANUFACTURER;

        // MIT and NOX are substring matches, so any manufacturer name containing those letters
        // scores here.
        if ((Build_MANUFACTURER.equalsIgnoreCase(GOOGLE) && !Build.BRAND.equalsIgnoreCase(GOOGLE)) || Build_MANUFACTURER.equalsIgnoreCase(UNKNOWN) || Build_MANUFACTURER.toLowerCase().contains(GENYMOTION) || Build_MANUFACTURER.toLowerCase().contains(ANDY) || Build_MANUFACTURER.toLowerCase().contains(MIT) || Build_MANUFACTURER.toLowerCase().contains(NOX) || Build_MANUFACTURER.toLowerCase().contains(TIANTIANVM)) {
            return 1;
        }

        return 0;
    }

    public final int checkModel() {
        String Build_MODEL = Build.MODEL;

        // startsWith(ANDROID) already matches both "android sdk built for ..." models. The exact
        // comparisons after it add nothing to the score.
        if (Build_MODEL.toLowerCase().startsWith(ANDROID) || Build_MODEL.toLowerCase().contains(GOOGLE_SDK) || Build_MODEL.toLowerCase().contains(DROID4X) || Build_MODEL.toLowerCase().contains(EMULATOR) || Build_MODEL.equalsIgnoreCase(SDK) || Build_MODEL.toLowerCase().contains(TIANTIANVM) || Build_MODEL.toLowerCase().contains(ANDY) || Build_MODEL.equalsIgnoreCase(ANDROID_SDK_X86_64) || Build_MODEL.equalsIgnoreCase(ANDROID_SDK_X86)) {
            return 1;
        }

        return 0;
    }

    public final int checkProduct() {
        String Build_PRODUCT = Build.PRODUCT;

        // startsWith(SDK) already covers the exact "sdk" and "sdk_x86" comparisons.
        if (Build_PRODUCT.toLowerCase().startsWith(SDK) || Build_PRODUCT.equalsIgnoreCase(SDK) || Build_PRODUCT.equalsIgnoreCase(GOOGLE_SDK) || Build_PRODUCT.equalsIgnoreCase(SDK_X86) || Build_PRODUCT.equalsIgnoreCase(VBOX86P) || Build_PRODUCT.toLowerCase().contains(NOX) || Build_PRODUCT.toLowerCase().contains(ANDY) || Build_PRODUCT.toLowerCase().contains(TTVM_HDRAGON) || Build_PRODUCT.toLowerCase().contains(DROID4X)) {
            return 1;
        }

        return 0;
    }

    public final int checkRadio() {
        String Build_RADIO = Build.RADIO;

        if (Build_RADIO.equalsIgnoreCase(UNKNOWN)) {
            return 1;
        }

        return 0;
    }

    public final int checkBootloader() {
        String Build_BOOTLOADER = Build.BOOTLOADER;

        if (Build_BOOTLOADER.toLowerCase().contains(NOX)) {
            return 1;
        }

        return 0;
    }

    public final int checkSerial() {
        String Build_SERIAL = Build.SERIAL;

        if (Build_SERIAL.toLowerCase().contains(NOX)) {
            return 1;
        }

        return 0;
    }

    public final int checkTags() {
        String Build_TAGS = Build.TAGS;

        // test-keys and dev-keys mark non-release signing, so debug builds of real hardware score
        // here as well.
        if (Build_TAGS.equalsIgnoreCase(TEST_KEYS) || Build_TAGS.equalsIgnoreCase(DEV_KEYS)) {
            return 1;
        }

        return 0;
    }

    public final int checkUser() {
        String Build_USER = Build.USER;

        if (Build_USER.equalsIgnoreCase(ANDROID_BUILD)) {
            return 1;
        }

        return 0;
    }

    public final int checkType() {
        String Build_TYPE = Build.TYPE;

        // userdebug is a build variant that real hardware can also carry.
        if (Build_TYPE.equalsIgnoreCase(USERDEBUG)) {
            return 1;
        }

        return 0;
    }

    public final int checkDisplay() {
        String Build_DISPLAY = Build.DISPLAY;

        if (Build_DISPLAY.toLowerCase().startsWith(SDK)) {
            return 1;
        }

        return 0;
    }
}
