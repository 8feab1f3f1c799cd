/*
 * Static helpers for serial port names, text dumps of Bundles, byte slicing and word-wrapping
 * strings. The methods share no state.
 */
package com.sdk.common.utils;

import android.os.Bundle;

import bytes.ByteArrayUtils;
import app.codec4.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BundleUtils {

    public static int parseDeviceIndex(String portName) {
        // The whole name must be letters or slashes followed by digits: "/dev/ttyS3" gives 3,
        // while "COM" or "tty_1" do not match and give 1.
        Pattern p = Pattern.compile("[A-Za-z/]+([0-9]+)");
        Matcher m = p.matcher(portName);
        int result;
        if (m.matches())
            result = new Integer(m.group(1));
        else
            result = 1;
        return result;
    }

    public static String extractDevicePrefix(String portName) {
        // Digits are optional here, so "/dev/ttyS3" gives "/dev/ttyS" and "COM" gives "COM". Names
        // containing other characters fall back to "/dev/ttyUsb".
        Pattern p = Pattern.compile("([A-Za-z/]+)[0-9]*");
        Matcher m = p.matcher(portName);
        if (m.matches())
            return m.group(1);
        else
            return "/dev/ttyUsb";
    }

    public static String bundleToString(Bundle bundle) {
        return bundleToStringOrdered(bundle, 1);
    }

    /**
     * An order of 1 sorts keys ascending, 2 sorts them descending, and any other value keeps the
     * Bundle's key set order. Each entry becomes key:value on its own line, with byte arrays as
     * hex and other values through String.valueOf. The final newline is removed.
     */
    public static String bundleToStringOrdered(Bundle bundle, int order) {
        if (bundle == null || bundle.keySet().isEmpty())
            return "";

        StringBuilder result = new StringBuilder();
        List<String> keys = new ArrayList<String>(bundle.keySet());

        switch (order) {
            case 1:
                Collections.sort(keys, new StringComparator());
                break;
            case 2:
                Collections.sort(keys, Collections.reverseOrder());
                break;
        }
        for (String key : keys) {
            result.append(key).append(":");

            Object value = bundle.get(key);

            if (value instanceof byte[]) {
                result.append(HexUtil.bytesToHex((byte[]) value));
            }else {
                result.append(value);
            }

            result.append("\n");
        }

        if (result.length() > 0)
            result.deleteCharAt(result.length() - 1);

        return result.toString();
    }

    /**
     * Returns the bytes before the first endByte; for example, {1,2,0,3} with 0 gives {1,2}. A
     * null source, or one without endByte, gives an empty array.
     */
    public static byte[] copyUntil(byte[] source, byte endByte) {
        byte[] result;
        if (source == null || !ByteArrayUtils.contains(source, endByte))
            return new byte[0];

        int endIndex = ByteArrayUtils.indexOf(source, endByte, 0, source.length);
        result = Arrays.copyOf(source, endIndex);
        return result;
    }

    /**
     * Wraps text into pieces of at most l characters. Each break falls at the last space within
     * the l-character window, and that space is dropped; a window without a space is cut at l.
     * Example: "ab cd ef" with l of 5 takes the window "ab cd", breaks at index 2 to yield "ab",
     * and leaves "cd ef", which fits, giving ["ab", "cd ef"].
     */
    public static String[] splitByLength(String string, int l) {
        if (string.length() <= l)
            return new String[]{string};

        List<String> list = new ArrayList<String>();
        int strLength = string.length();
        while (strLength > l) {
            String subStr = string.substring(0, l);
            int i = subStr.lastIndexOf(" ");
            if (i >= 0) {
                // Обрезаем по последнему пробелу
                subStr = subStr.substring(0, i);
                // Обрезаем строку начиная со след. символа после пробела
                string = string.substring(subStr.length() + 1);
            } else {
                // Обрезаем строку начиная со след. за длинной найденной строки символа
                string = string.substring(subStr.length());
            }
            strLength = string.length();
            list.add(subStr);
        }
        list.add(string);

        return list.toArray(new String[0]);
    }
}
