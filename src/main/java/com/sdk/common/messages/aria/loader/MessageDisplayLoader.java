/*
 * Calls the native method e in "native4" with the display arguments and returns its
 * MessageDisplayResult as it is, without the getMessage unwrapping that the other loaders apply to
 * their results.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.messages.terminal.tap2phone.MessageDisplayResult;

public class MessageDisplayLoader {

    static {
        System.loadLibrary("native4");
    }

    private native MessageDisplayResult e(Context context, String amount, String currency, String langCode, String message, String SPIN, String pan);

    public MessageDisplayResult getMessageDisplayResult(Context context, String amount, String currency, String langCode, String message, String SPIN, String pan){
        return e(context, amount, currency, langCode, message, SPIN, pan);
    }
}
