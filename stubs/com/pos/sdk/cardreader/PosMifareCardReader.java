// Stand-in for the vendor POS SDK's com.pos.sdk.cardreader.PosMifareCardReader: detects the Mifare
// card presented to PosCardReaderManager and reports its serial number.
package com.pos.sdk.cardreader;

public class PosMifareCardReader {
    private boolean opened;
    private PresentedCard found;

    public int open() {
        opened = true;
        return 0;
    }

    public int close() {
        opened = false;
        found = null;
        return 0;
    }

    public int detect() {
        if (!opened) {
            return -2;
        }
        found = PosCardReaderManager.mifareCard;
        return found == null ? -1 : 0;
    }

    public PosCardReaderInfo getCardReaderInfo() {
        PosCardReaderInfo info = new PosCardReaderInfo();
        info.mSerialNum = found == null || found.serial == null ? null : found.serial.clone();
        return info;
    }
}
