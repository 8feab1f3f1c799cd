// Stand-in for the elink mPOS SDK enum com.elink.sdk.enums.YLLogState (not available here).
package com.elink.sdk.enums;

public enum YLLogState {
    OPEN_COM_TRADE_LOG, CLOSE_LOG
}
