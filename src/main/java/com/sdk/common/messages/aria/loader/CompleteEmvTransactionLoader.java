/*
 * Passes the Context and the five string inputs unchanged to the native call c in "native4" and
 * returns only the CompleteEmvTransactionMessage held by the CompleteEmvTransactionResult it
 * yields.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;
import com.sdk.common.messages.terminal.tap2phone.CompleteEmvTransactionResult;

public class CompleteEmvTransactionLoader {

    static {
        System.loadLibrary("native4");
    }

    private native CompleteEmvTransactionResult c(Context context, String CID2, String RC, String IAD, String authCode, String SCR);

    public CompleteEmvTransactionMessage getCompleteEmvTransactionMessage(Context context, String CID2, String RC, String IAD, String authCode, String SCR) {
        return c(context, CID2, RC, IAD, authCode, SCR).getMessage();
    }
}
