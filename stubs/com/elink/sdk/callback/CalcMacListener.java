// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.CalcMacListener (not available here): what the host app is told.
package com.elink.sdk.callback;

public interface CalcMacListener {
    void onCalcMacSucc(byte[] mac);
    void onError(int code, String message);
}
