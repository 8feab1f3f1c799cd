// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.DeviceSearchListener (not available here): what the host app is told.
package com.elink.sdk.callback;

import com.elink.sdk.entity.YLDeviceBaseInfo;

public interface DeviceSearchListener {
    void discoverOneDevice(YLDeviceBaseInfo info);
    void discoverComplete();
}
