// Stand-in for the vendor POS SDK's com.pos.sdk.cardreader.PosCardReaderInfo: what a reader knows
// of the detected card.
package com.pos.sdk.cardreader;

public class PosCardReaderInfo {
    public byte[] mSerialNum;
}
