// Stand-in for the vendor POS SDK's com.pos.sdk.card.PosCardManager: the generic card slot
// (type 1 = contact, 4 = contactless) over the card presented to PosCardReaderManager.
package com.pos.sdk.card;

import android.os.Bundle;

import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PresentedCard;
import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;

public class PosCardManager {
    private static PosCardManager instance;
    private int openType = 0;

    public static synchronized PosCardManager getDefault() {
        if (instance == null) {
            instance = new PosCardManager();
        }
        return instance;
    }

    public int open(int type, Bundle bundle) {
        openType = type;
        return 0;
    }

    public int close() {
        openType = 0;
        return 0;
    }

    private PresentedCard card() {
        if (openType == 0) {
            return null;
        }
        PresentedCard c = PosCardReaderManager.chipCard();
        if (c == null) {
            return null;
        }
        if (openType == 1 && c.kind != PresentedCard.ICC) {
            return null;
        }
        if (openType == 4 && c.kind != PresentedCard.PICC) {
            return null;
        }
        return c;
    }

    /** 0 when a card is in the open slot, -1 when none. */
    public int detectCard(Bundle bundle, int timeout) {
        if (openType == 0) {
            return -2;
        }
        return card() == null ? -1 : 0;
    }

    public int resetCard() {
        return card() == null ? -1 : 0;
    }

    public int removeCard(Bundle bundle) {
        return card() == null ? 0 : -1;
    }

    /** Positive length of the information copied, or a negative error. */
    public int getCardInfo(int type, PosCardInfo info) {
        PresentedCard c = card();
        if (c == null || info == null) {
            return -1;
        }
        if (c.serial != null) {
            info.mSerialNum = c.serial.clone();
        }
        info.mAttribute = c.atr != null ? c.atr.clone() : new byte[0];
        return Math.max(1, info.mAttribute.length);
    }

    public int transmitApduToCard(byte[] apdu, int len, PosByteArray resp, PosByteArray sw) {
        PresentedCard c = card();
        if (c == null) {
            return -1;
        }
        if (apdu == null || len < 4 || len > apdu.length) {
            return -3;
        }
        byte[] r = c.responder == null ? new byte[]{(byte) 0x6D, 0} : c.responder.transmit(Arrays.copyOf(apdu, len));
        if (r == null || r.length < 2) {
            return -4;
        }
        resp.set(Arrays.copyOf(r, r.length - 2));
        sw.set(Arrays.copyOfRange(r, r.length - 2, r.length));
        return 0;
    }
}
