// Stand-in for the vendor POS SDK's com.pos.sdk.cardreader.PosIccCardReader: the contact slot,
// exchanging APDUs with the card presented to PosCardReaderManager.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

public class PosIccCardReader {
    private boolean opened;

    public int open() {
        opened = true;
        return 0;
    }

    public int close() {
        opened = false;
        return 0;
    }

    public int detect() {
        if (!opened) {
            return -2;
        }
        return PosCardReaderManager.iccCard == null ? -1 : 0;
    }

    /** Cold reset of the card in the slot: 0 when a card answers, as detect reports otherwise. */
    public int reset() {
        return detect();
    }

    public int transmitApdu(byte[] command, PosByteArray data, PosByteArray sw) {
        return PosPiccCardReader.exchange(opened ? PosCardReaderManager.iccCard : null, command, data, sw);
    }
}
