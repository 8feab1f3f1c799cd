// Part of the stand-in for the vendor POS SDK's card readers (com.pos.sdk.cardreader): the card a
// run puts into a reader (swiped, inserted, tapped). It holds the magnetic tracks, the serial
// number, the EMV data the card hands to the kernel, and an APDU responder.
package com.pos.sdk.cardreader;

import java.util.LinkedHashMap;
import java.util.Map;

public class PresentedCard {
    public static final int MAG = 1;
    public static final int ICC = 2;
    public static final int PICC = 3;
    public static final int MIFARE = 4;

    /** Answers an APDU with response data followed by SW1 SW2. */
    public interface ApduResponder {
        byte[] transmit(byte[] apdu);
    }

    public final int kind;
    public byte[][] tracks = new byte[3][];
    public byte[] serial;
    public byte[] atr;
    /** EMV data objects of the card (tag -> value), read by the EMV core. */
    public final Map<Integer, byte[]> emvData = new LinkedHashMap<>();
    /** The card's offline PIN (null = no offline PIN). */
    public String offlinePin;
    public int pinTries = 3;
    public ApduResponder responder;

    public PresentedCard(int kind) {
        this.kind = kind;
    }

    public static PresentedCard magnetic(String track1, String track2, String track3) {
        PresentedCard c = new PresentedCard(MAG);
        c.tracks[0] = track1 == null ? null : track1.getBytes();
        c.tracks[1] = track2 == null ? null : track2.getBytes();
        c.tracks[2] = track3 == null ? null : track3.getBytes();
        return c;
    }

    public PresentedCard with(int tag, byte[] value) {
        emvData.put(tag, value);
        return this;
    }

    public byte[] transmit(byte[] apdu) {
        if (responder != null) {
            return responder.transmit(apdu);
        }
        return new byte[]{(byte) 0x6D, 0x00};
    }
}
