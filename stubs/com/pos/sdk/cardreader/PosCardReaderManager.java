// Stand-in for the vendor POS SDK's com.pos.sdk.cardreader.PosCardReaderManager: hands out the
// magnetic, contact, contactless and Mifare readers. A run presents a card with present(card) and
// takes it away with removeAll().
package com.pos.sdk.cardreader;

import android.content.Context;

public class PosCardReaderManager {
    private static PosCardReaderManager instance;
    static PresentedCard magCard;
    static PresentedCard iccCard;
    static PresentedCard piccCard;
    static PresentedCard mifareCard;

    private final PosMagCardReader mag = new PosMagCardReader();
    private final PosIccCardReader icc = new PosIccCardReader();
    private final PosPiccCardReader picc = new PosPiccCardReader();
    private final PosMifareCardReader mifare = new PosMifareCardReader();

    public static synchronized PosCardReaderManager getDefault(Context context) {
        if (instance == null) {
            instance = new PosCardReaderManager();
        }
        return instance;
    }

    public PosMagCardReader getMagCardReader() {
        return mag;
    }

    public PosIccCardReader getIccCardReader() {
        return icc;
    }

    public PosPiccCardReader getPiccCardReader() {
        return picc;
    }

    public PosMifareCardReader getMifareCardReader() {
        return mifare;
    }

    public static synchronized void present(PresentedCard card) {
        switch (card.kind) {
            case PresentedCard.MAG: magCard = card; break;
            case PresentedCard.ICC: iccCard = card; break;
            case PresentedCard.PICC: piccCard = card; break;
            default: mifareCard = card; break;
        }
    }

    public static synchronized void removeAll() {
        magCard = null;
        iccCard = null;
        piccCard = null;
        mifareCard = null;
    }

    /** The card in the contact or contactless slot, whichever is there (contact first). */
    public static synchronized PresentedCard chipCard() {
        return iccCard != null ? iccCard : piccCard;
    }
}
