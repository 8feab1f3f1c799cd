/*
 * Passes card-read settings to the native call f in "native4" and returns the ReadCardMessage
 * inside the ReadCardMessageHolder it yields. The settings are the screen id, timeout, amounts,
 * currency, allowed entry modes, a key string, offline and error flags, and options.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.entities.Option;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.tap2phone.ReadCardMessageHolder;

public class ReadCardLoader {

    static {
        System.loadLibrary("native4");
    }

    /**
     * The native library binds to f by its name and signature, so renaming it or changing its
     * parameter list makes the call fail with UnsatisfiedLinkError.
     */
    private native ReadCardMessageHolder f(Context context, long screenId, long timeout, String emvTrxType, String amount, String amountOther, String currency, boolean canICC, boolean canMagstripe, boolean canCTLS, boolean canManual, String keyDK, boolean isOffline, boolean ignorMagstripeError, Option[] options);

    public ReadCardMessage getReadCardMessage(Context context, long screenId, long timeout, String emvTrxType, String amount, String amountOther, String currency, boolean canICC, boolean canMagstripe, boolean canCTLS, boolean canManual, String keyDK, boolean isOffline, boolean ignorMagstripeError, Option[] options) {
        return f(context, screenId, timeout, emvTrxType, amount, amountOther, currency, canICC, canMagstripe, canCTLS, canManual, keyDK, isOffline, ignorMagstripeError, options).getMessage();
    }
}
