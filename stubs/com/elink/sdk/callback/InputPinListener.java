// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.InputPinListener (not available here): what the host app is told.
package com.elink.sdk.callback;

public interface InputPinListener {
    void onInputPinSucc(byte[] pinBlock);
    void onError(int code, String message);
}
