/*
 * Appends the hex of the first length bytes to builder, logs builder's full text under target, and
 * returns extra's class.
 */
package com.tormerix.services;

import logging.Logger;

import app.util.HexUtil;

public final class ByteArrayLogger {
    public static Class appendBytes(byte[] data, int length, StringBuilder builder, Class target, PinpadBinder extra) {
        builder.append(HexUtil.bytesToHex(data, length));
        Logger.debug(target, builder.toString());
        return extra.getClass();
    }
}
