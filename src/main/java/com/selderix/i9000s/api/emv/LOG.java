package com.selderix.i9000s.api.emv;

import app.log.Logger;

/**
 * Log lines of the selderix EMV kernels (tag, message), written through app.log.Logger; an empty
 * tag becomes "LOG". isLogEnable switches the debug and info lines; errors are always written.
 */
public class LOG {
    public static boolean isLogEnable = true;

    static String tag(String tag) {
        return tag == null || tag.isEmpty() ? "LOG" : tag;
    }

    public static void d(String tag, String msg) {
        if (isLogEnable) Logger.getInstance().debug(tag(tag), msg);
    }

    public static void i(String tag, String msg) {
        if (isLogEnable) Logger.getInstance().info(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Logger.getInstance().error(tag(tag), msg);
    }
}
