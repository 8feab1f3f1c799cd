/*
 * Thin Java entry point handing an Android Context to a native JNI method.
 */
package com.sdk.common;

import android.content.Context;

public class Test {

    public Test() {
    }

    public void runTest(Context ctx){
        TestMethod(ctx);
    }
    private native void TestMethod(Context ctx );
}
