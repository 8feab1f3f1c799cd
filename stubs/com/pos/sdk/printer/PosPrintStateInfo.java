// Stand-in for the vendor POS SDK's com.pos.sdk.printer.PosPrintStateInfo: printer state
// (mState 1 = the last job was printed, 0 = idle/busy, 2 = error).
package com.pos.sdk.printer;

public class PosPrintStateInfo {
    public int mState;
}
