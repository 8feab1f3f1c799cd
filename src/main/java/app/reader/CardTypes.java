/*
 * Holds two static lookups that DdiCardReader uses to turn slot enums into driver indexes and SAK
 * bytes into card types.
 */
package app.reader;

public class CardTypes {

    /**
     * PSAM1-PSAM4 give 1-4; every other slot, including ICC1-ICC3, RF and SWIPE, gives 0.
     */
    public static int getPsamSlotIndex(SlotType slot) {
        switch (slot) {
            case PSAM1:
                return 1;
            case PSAM2:
                return 2;
            case PSAM3:
                return 3;
            case PSAM4:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Maps the SAK byte read during an RF poll to a card type, e.g. 0x28 gives S50_PRO; any
     * unlisted byte gives MEMORY_OTHER, never null.
     */
    public static CardType toCardType(byte sak) {
        switch (sak) {
            case 0x00:
                return CardType.ULTRALIGHT;
            case 0x08:
                return CardType.S50;
            case 0x18:
                return CardType.S70;
            case 0x20:
                return CardType.TYPE_A_CPU;
            case 0x28:
                return CardType.S50_PRO;
            case 0x38:
                return CardType.S70_PRO;
            default:
                return CardType.MEMORY_OTHER;
        }
    }

}
