// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.LoadWorkKeyListener (not available here): what the host app is told.
package com.elink.sdk.callback;

public interface LoadWorkKeyListener {
    void onLoadWorkKeySucc();
    void onError(int code, String message);
}
