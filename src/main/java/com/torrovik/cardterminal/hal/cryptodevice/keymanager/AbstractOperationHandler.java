/*
 * Base for operation handlers that provides a hex conversion helper.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import app.codec4.HexUtil;

public abstract class AbstractOperationHandler {
    /*****************************************<utility functions>*****************************************/
    public String bytesToString(byte[] data) {
        // Null input yields null rather than an exception or an empty string, so a missing array
        // passes straight through.
        if (data != null) {
            return HexUtil.bytesToHex(data);
        } else {
            return null;
        }
    }
    /*****************************************<utility functions>*****************************************/
}
