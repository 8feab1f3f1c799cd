package app.reader;

/**
 * enumerates supported RFID and smart card types
 */
public enum CardType {
    /**
     * RfSlot maps RF status 3, 4 and 7 straight to TYPE_A_CPU, TYPE_B_CPU and FELICA; other types
     * come from the SAK through CardTypes
     */
    TYPE_A_CPU,                // ISO14443A CPU card
    TYPE_B_CPU,                // ISO14443B CPU card
    S50,                       // Mifare S50 IC card
    FELICA,                    // FeliCa card
    S70,                       // Mifare S70 IC card
    ULTRALIGHT,                // Mifare Ultralight card
    MEMORY_OTHER,              // other memory cards
    S50_PRO,                   // Mifare S50Pro IC card
    S70_PRO,                   // Mifare S70Pro IC card
    CARD_TYPE_B_SRT512,        // ISO14443B SRT512 card
    CARD_TYPE_B_CTS512;        // ISO14443B CTS512 card
}
