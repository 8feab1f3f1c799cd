// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.GetDateTimeListener (not available here): what the host app is told.
package com.elink.sdk.callback;

public interface GetDateTimeListener {
    void onGetDateTimeSucc(String dateTime);
}
