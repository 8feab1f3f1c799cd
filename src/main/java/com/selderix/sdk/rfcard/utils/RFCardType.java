package com.selderix.sdk.rfcard.utils;

/** The contactless card type told by the SAK (ISO/IEC 14443-3 and NXP's SAK table) and the reader mode. */
public class RFCardType {
    public static final int UNKNOWN = 0;
    public static final int CPU = 1;
    public static final int S50 = 2;
    public static final int S70 = 3;
    public static final int ULTRALIGHT = 4;
    public static final int TYPE_B = 5;

    public static int getCardType(byte sak, byte atqa0, byte atqa1, byte mode) {
        if (mode == 'B') {
            return TYPE_B;
        }
        if ((sak & 0x20) != 0) {
            return CPU;
        }
        switch (sak & 0xFF) {
            case 0x08:
            case 0x09:
            case 0x88:
                return S50;
            case 0x18:
            case 0x98:
                return S70;
            case 0x00:
                return ULTRALIGHT;
            default:
                return UNKNOWN;
        }
    }
}
