// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.OpenDeviceListener (not available here): what the host app is told.
package com.elink.sdk.callback;

public interface OpenDeviceListener {
    void openDeviceSucc();
    void onError(int code, String message);
}
