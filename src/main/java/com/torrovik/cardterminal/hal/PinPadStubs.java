/*
 * Static no-op helpers that PinPadEmpty delegates showQr and updateFirmware to; both ignore all
 * their arguments.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import java.io.File;

public final class PinPadStubs {
    public static void showQrStub(final BasePinPad pinPad, String qr, Boolean hideText) { }
    public static void updateFirmwareStub(final BasePinPad pinPad, Context context, File binary, String installerPath) {
    }
}
