/*
 * Formats and parses dates with SimpleDateFormat: the current time shifted by a number of days, a
 * date string moved from one pattern to another, a Date rendered by pattern, and the current time
 * under the Chinese locale. Each call builds its own formatter instead of sharing one, and parse
 * failures are printed and turned into null.
 */
package app.codec5;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    /**
     * Discription:<br>
     * 将当前日期加指定天后转换为需要的日期格式
     *
     * @param dateType
     *            需要的日期格式
     * @param addDays
     *            增加的天数
     * @return String 新的日期格式字符串
     */
    public static String formatShiftedDate(String dateType, int addDays) {
        Date date = new Date();
        DateFormat dfFormat = new SimpleDateFormat(dateType);
        String sCurrentDateTimeGMT = dfFormat.format(new Date(System.currentTimeMillis()));
        // 加addDays天
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Uses the default time zone and locale of Calendar; a negative addDays moves backwards,
        // and month and year boundaries roll over.
        cal.add(Calendar.DAY_OF_MONTH, +addDays);
        sCurrentDateTimeGMT = dfFormat.format(cal.getTime());
        return sCurrentDateTimeGMT;
    }

    /**
     * Discription:<br>
     * 日期格式转换
     *
     * @param value
     * @param oldPattern
     * @param pattern
     * @return String 转换后的日期字符串
     */
    public static String reformatDate(String value, String oldPattern, String pattern) {
        Date date;
        // A null or empty oldPattern falls back to the default SimpleDateFormat pattern of the
        // default locale.
        DateFormat formatFrom = (oldPattern == null || "".equals(oldPattern)) ? new SimpleDateFormat() : new SimpleDateFormat(oldPattern);
        try {
            // Unparseable input returns null instead of throwing, but a null target pattern throws
            // from the SimpleDateFormat constructor outside the try.
            date = formatFrom.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        DateFormat format = new SimpleDateFormat(pattern);

        return format.format(date);
    }

    /**
     * Discription:<br>
     * 格式化日期输出
     *
     * @param date
     * @param pattern
     * @return String 格式化后的日期
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        DateFormat formatTo = new SimpleDateFormat(pattern);
        return formatTo.format(date);
    }

    /**
     * Discription:<br>
     * 按中文区域格式化当前时间
     *
     * @param pattern
     * @return String 格式化后的date
     */
    public static String formatChineseDate(String pattern) {
        // Locale.CHINESE only changes locale-sensitive text such as month and weekday names; the
        // time zone stays the default.
        DateFormat formatTo = new SimpleDateFormat(pattern, java.util.Locale.CHINESE);
        return formatTo.format(new Date(System.currentTimeMillis()));
    }

    public static Date parseDate(String value, String pattern) {
        Date date = null;
        DateFormat formatFrom = (pattern == null || "".equals(pattern)) ? new SimpleDateFormat() : new SimpleDateFormat(pattern);
        // Unlike reformatDate, a parse failure leaves date null and returns it.
        try {
            date = formatFrom.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
