// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.GetDeviceInfoListener (not available here): what the host app is told.
package com.elink.sdk.callback;

import com.elink.sdk.entity.YLDeviceInfo;

public interface GetDeviceInfoListener {
    void onGetDeviceInfoSucc(YLDeviceInfo info);
    void onError(int code, String message);
}
