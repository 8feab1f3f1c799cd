/*
 * Logs tag followed by the decimal value under target, then returns extra's runtime class.
 */
package com.tormerix.services;

import logging.Logger;

public final class IntLogger {
    public static Class logInt(String tag, int value, Class target, PinpadBinder extra) {
        Logger.debug(target, new StringBuilder(tag).append(value).toString());
        return extra.getClass();
    }
}
