// Stand-in for the vendor POS SDK's com.pos.sdk.cardreader.PosMagCardReader: reads the tracks of
// the card presented to PosCardReaderManager.
package com.pos.sdk.cardreader;

public class PosMagCardReader {
    private boolean opened;
    private PresentedCard swiped;

    public int open() {
        opened = true;
        return 0;
    }

    public int close() {
        opened = false;
        swiped = null;
        return 0;
    }

    /** 0 when a card was swiped, -1 otherwise. */
    public int detect() {
        if (!opened) {
            return -2;
        }
        swiped = PosCardReaderManager.magCard;
        return swiped == null ? -1 : 0;
    }

    /** Track 1..3 of the swiped card, or null. */
    public byte[] getTraceData(int track) {
        if (swiped == null) {
            return null;
        }
        int i = track - 1;
        if (i < 0 || i > 2) {
            return null;
        }
        return swiped.tracks[i] == null ? null : swiped.tracks[i].clone();
    }
}
