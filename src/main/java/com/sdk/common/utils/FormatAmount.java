/*
 * Declares two amount-formatting functions implemented in the native4 library, which is loaded at
 * class initialization.
 */
package com.sdk.common.utils;

import android.content.Context;

public class FormatAmount {
    public native static char GetDecimalAmountSeparator(Context ctx);

    public native static String ConvertStringToPrintableAmount(Context ctx, String value, int size);

    static {
        System.loadLibrary("native4");
    }
}
