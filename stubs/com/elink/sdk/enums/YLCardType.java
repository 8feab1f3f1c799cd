// Stand-in for the elink mPOS SDK enum com.elink.sdk.enums.YLCardType (not available here).
package com.elink.sdk.enums;

public enum YLCardType {
    MAGNETIC, ICC, RF
}
