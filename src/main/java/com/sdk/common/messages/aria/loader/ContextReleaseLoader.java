/*
 * Hands a Context to the native call d from "native4", loaded when the class initialises.
 */
package com.sdk.common.messages.aria.loader;

import android.content.Context;

public class ContextReleaseLoader {

    static {
        System.loadLibrary("native4");
    }

    private native void d(Context context);

    public void release(Context context) {
        d(context);
    }
}
