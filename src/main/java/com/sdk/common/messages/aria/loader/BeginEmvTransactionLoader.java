/*
 * Bridges Java callers to the native library "native4": the public method passes its seven
 * arguments unchanged to the native call b and unwraps the returned BeginEmvTransactionResult into
 * its BeginEmvTransactionMessage.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;
import com.sdk.common.messages.terminal.tap2phone.BeginEmvTransactionResult;

public class BeginEmvTransactionLoader {

    static {
        System.loadLibrary("native4");
    }

    private native BeginEmvTransactionResult b(Context context, long timeout, String emvTrxType, String amount, String amountOther, String currency, String SPIN);

    public BeginEmvTransactionMessage getBeginEmvTransactionMessage(Context context, long timeout, String emvTrxType, String amount, String amountOther, String currency, String SPIN) {
        // If b returns null, the chained getMessage call throws NullPointerException.
        return b(context, timeout, emvTrxType, amount, amountOther, currency, SPIN).getMessage();
    }
}
