/*
 * Produces current local date and time as digit strings, builds length-prefixed fields and checks
 * whether text is all digits.
 */
package app.pos.device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class DateTimeUtil {

    public static String currentDate() {
        SimpleDateFormat dft = new SimpleDateFormat("yyyyMMdd");
        Date now = new Date();
        return dft.format(now);
    }

    public static String currentTime() {
        SimpleDateFormat dft = new SimpleDateFormat("HHmmss");
        Date now = new Date();
        return dft.format(now);
    }

    public static String appendLengthPrefixed(String str, String value) {
        return new StringBuffer(str).append(lengthPrefix(value)).append(value).toString();
    }

    public static String lengthPrefix(String value) {
        int len = value.length();
        String strLen = String.valueOf(len);
        // Pads the decimal length to an even digit count: 5 gives "05", 12 stays "12", 123 gives
        // "0123", so appendLengthPrefixed("AB", "xyz") yields "AB03xyz".
        if (strLen.length() % 2 == 1) {
            strLen = "0" + len;
        } else {
            strLen = String.valueOf(len);
        }

        return strLen;
    }

    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        // Matches zero or more ASCII digits, so the empty string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }
}
