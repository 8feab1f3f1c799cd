// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.LoadMainKeyListener (not available here): what the host app is told.
package com.elink.sdk.callback;

public interface LoadMainKeyListener {
    void onLoadMasterKeySucc();
    void onError(int code, String message);
}
