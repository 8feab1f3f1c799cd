// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.WaitingCardListener (not available here): what the host app is told.
package com.elink.sdk.callback;

import com.elink.sdk.entity.YLBackCardData;

public interface WaitingCardListener {
    void onWaitingCardSucc(YLBackCardData data);
    void onError(int code, String message);
}
