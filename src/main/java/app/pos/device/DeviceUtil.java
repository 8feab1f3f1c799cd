/*
 * Small device helpers: converting between PNG bytes and Bitmaps, repairing a doubled
 * serial-number prefix, timeout checks, and guards that throw when the device is closed or when
 * the SDK version reported by ServiceManager is too low. The version guards act only on a required
 * version containing both '.' and '_', and then compare just the integer after '_'. Each helper is
 * static and keeps no state between calls.
 */
package app.pos.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormerix.services.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import logging.Logger;
import app.trace.TaggedLog;

/**
 * Device utility class.
 */
public class DeviceUtil {

    /**
     * byte array to bitmap
     */
    public static Bitmap decodeBitmap(byte[] data) {
        if (data != null) {
            // Returns null for null input, and decodeByteArray itself returns null when the bytes
            // are not a decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    /**
     * Bitmap to byte array
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        Logger.info(DeviceUtil.class, "Convert from bitmap to byte array");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycles the caller's bitmap after compressing, so it must not be drawn or used again
        // after this call.
        bitmap.recycle();
        byte[] datas = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.info(DeviceUtil.class, "Convert from bitmap to byte array over");
        return datas;
    }

    /**
     * Repairs a device serial number that starts with a doubled prefix.
     */
    public static String fixSerialNumber(String sn) {
        String fixedSn = sn;
        Logger.info(DeviceUtil.class, "getFixedDeviceSn = " + fixedSn);
        // A null sn throws NullPointerException here; replace swaps every occurrence, so
        // "0000150400001504ABC" becomes "00001504ABC".
        if (fixedSn.startsWith("0000150400001504")) {
            Logger.warn(DeviceUtil.class, "You need to process the serial number!");
            fixedSn = fixedSn.replace("0000150400001504", "00001504");
        }
        TaggedLog.logWithTag("fixedSn = ", fixedSn, DeviceUtil.class);
        return fixedSn;
    }

    public static boolean isTimeout(long time, int timeout) {
        // A negative timeout disables the check; otherwise both values are milliseconds and the
        // comparison is strict: with time 1000 and timeout 500, now 1500 is not a timeout but 1501
        // is.
        if (timeout < 0) {
        	return false;
        }
        long now = System.currentTimeMillis();
        if (now - time > timeout) {
            return true;
        }
        return false;
    }

    /**
     * Verifies that the device is opened.
     */
    public static void checkOpened(boolean isDeviceOpen) throws Exception {
        if (!isDeviceOpen) {
            throw new Exception("The device has not been opened\uff0cwrong operation!");
        }
    }

    /**
     * Tool class for dynamically validating SDK version numbers
     */
    public static void checkSdkVersionGreater(String method_sdk_version) throws Exception {
        // A null required version, or one lacking '.' or '_', skips the check entirely; the
        // installed version must have both or the call throws.
        if (method_sdk_version != null && method_sdk_version.contains(".") && method_sdk_version.contains("_")) {
            if (ServiceManager.getInstence().SDK_VERSION == null || !ServiceManager.getInstence().SDK_VERSION.contains(".") || !ServiceManager.getInstence().SDK_VERSION.contains("_")) {
                throw new Exception("It is not allowed to perform this operation on a lower than " + method_sdk_version + " version.");
            }
            /* The number after '_' of the installed SDK version must be greater than the required one. */
            String[] sdkVersion = method_sdk_version.split("_");
            String[] androidSdkVersion = ServiceManager.getInstence().SDK_VERSION.split("_");
            sdkVersion[0].split(".");
            androidSdkVersion[0].split(".");
            // Only the integer after the first '_' counts: required "1.2_5" against installed
            // "1.9_5" throws since 5 is not greater, while "1.0_6" passes; a non-numeric part
            // throws NumberFormatException.
            int requiredVersion = Integer.parseInt(sdkVersion[1]);
            if (Integer.parseInt(androidSdkVersion[1]) <= requiredVersion) {
                throw new Exception("It is not allowed to perform this operation on a lower than " + method_sdk_version + " version");
            }
        }
    }

    public static void checkSdkVersionAtLeast(String method_sdk_version) throws Exception {
        Logger.info(DeviceUtil.class, "validateSdkVersionL");
        if (method_sdk_version != null && method_sdk_version.contains(".") && method_sdk_version.contains("_")) {
            if (ServiceManager.getInstence().SDK_VERSION == null || !ServiceManager.getInstence().SDK_VERSION.contains(".") || !ServiceManager.getInstence().SDK_VERSION.contains("_")) {
                throw new Exception("It's not allowed to be below " + method_sdk_version + " this operation is performed on the version");
            }
            /* The number after '_' of the installed SDK version must be at least the required one. */
            String[] sdkVersion = method_sdk_version.split("_");
            String[] androidSdkVersion = ServiceManager.getInstence().SDK_VERSION.split("_");
            sdkVersion[0].split(".");
            androidSdkVersion[0].split(".");
            int requiredVersion = Integer.parseInt(sdkVersion[1]);
            // Equal numbers pass here: required "1.2_5" with installed "1.0_5" is allowed, while
            // "1.9_4" throws.
            if (Integer.parseInt(androidSdkVersion[1]) < requiredVersion) {
                throw new Exception("It's not allowed to be below " + method_sdk_version + " this operation is performed on the version");
            }
        }
    }


}
