package app.reader;

/**
 * factory for creating CardSlot instances
 */
public class SlotFactory {

    /**
     * creates appropriate CardSlot subclass based on slot type
     * @param callback callback for slot result notifications
     * @param slotType type of slot to create
     * @param cardListener listener for card presence events
     * @param serialReader optional external RF card reader (null for default reader)
     * @param cpuMode true for RF CPU card mode
     * @param atr ATR bytes for the RF slot
     * @param apduData PPS bytes for the RF slot
     * @param cardType specific card type filter
     * @param skipParsing true to skip magnetic track parsing
     * @return CardSlot subclass instance (RfSlot, IccSlot, or MagneticSlot)
     */
    public static CardSlot createSlot(SlotCallback callback, SlotType slotType, CardListener cardListener,
                                      SerialCardReader serialReader, boolean cpuMode, byte[] atr,
                                      byte[] apduData, CardType cardType, boolean skipParsing) {
        // ICC1 to ICC3 and all PSAM types give an IccSlot on the slot asked for; every unlisted
        // type falls through to a MagneticSlot; only RF uses the antenna, CPU, atr, pps and type
        // options, only the magnetic slot uses skipParsing
        switch (slotType) {
            case RF:
                return new RfSlot(callback, cardListener, serialReader, cpuMode, atr, apduData, cardType);
            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3:
            case PSAM4:
                return new IccSlot(callback, cardListener, slotType);
            default:
                return new MagneticSlot(callback, cardListener, skipParsing);
        }
    }
}
