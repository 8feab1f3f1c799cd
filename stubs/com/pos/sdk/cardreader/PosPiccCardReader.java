// Stand-in for the vendor POS SDK's com.pos.sdk.cardreader.PosPiccCardReader: the contactless
// field, exchanging APDUs with the card presented to PosCardReaderManager.
package com.pos.sdk.cardreader;

import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;

public class PosPiccCardReader {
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
        return PosCardReaderManager.piccCard == null ? -1 : 0;
    }

    public int detect(String mode) {
        return detect();
    }

    public int removeCard() {
        return PosCardReaderManager.piccCard == null ? 0 : -1;
    }

    public int transmitApdu(byte[] command, PosByteArray data, PosByteArray sw) {
        return exchange(opened ? PosCardReaderManager.piccCard : null, command, data, sw);
    }

    static int exchange(PresentedCard card, byte[] command, PosByteArray data, PosByteArray sw) {
        if (card == null) {
            return -1;
        }
        if (command == null || command.length < 4) {
            return -3;
        }
        byte[] resp = card.transmit(command);
        if (resp == null || resp.length < 2) {
            return -4;
        }
        if (data != null) {
            data.set(Arrays.copyOf(resp, resp.length - 2));
        }
        if (sw != null) {
            sw.set(Arrays.copyOfRange(resp, resp.length - 2, resp.length));
        }
        return 0;
    }
}
