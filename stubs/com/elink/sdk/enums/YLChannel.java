// Stand-in for the elink mPOS SDK enum com.elink.sdk.enums.YLChannel (not available here).
package com.elink.sdk.enums;

public enum YLChannel {
    BLUETOOTH
}
