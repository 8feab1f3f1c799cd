/*
 * Declares the card-reader operations that DdiCardReader implements over native Ddi calls: a
 * listener-based search across a set of slots, opening, polling and closing single slots, reading
 * card data into holder objects, and storing raw-mode, antenna and card-type-filter settings.
 */
package app.reader;

import java.util.HashSet;

public interface CardReader {

    int beginTransaction(HashSet<SlotType> slotTypes, int timeoutMillis, CardListener listener);

    CardType pollCard(SlotType slot);

    void openSlot(SlotType slot);

    void closeSlot(SlotType slot);

    boolean waitForCard(SlotType slot);

    void setSlotParam(SlotType slot, int iccCardMode);

    int readCardBytes(ApduData data);

    int readCardInfo(CardInfo info);

    void setRawData(boolean enabled);

    void setMagRawEnabled(boolean enabled);

    int setOptions(ReaderOptions options);

    String getIccDriverVersion();

    String getRfDriverVersion();

    int setMode(AntennaPosition mode);

    void setKeyData(byte keyByte);

    void setCfgBytes(byte[] cfgData);

    void release();

    void setCardTypeFilter(CardType cardType);

}
