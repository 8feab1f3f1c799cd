/*
 * Logs prefix followed by suffix under target, then returns the runtime class of extra.
 */
package com.tormerix.services;

import logging.Logger;

public final class ClassStringLogger {
    public static Class logConcat(String prefix, String suffix, Class target, PinpadBinder extra) {
        Logger.debug(target, new StringBuilder(prefix).append(suffix).toString());
        return extra.getClass();
    }
}
