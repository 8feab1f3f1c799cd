package app.reader;

/**
 * receives callbacks from card slot search operations
 * notified when card is detected on a slot or when search completes
 */
public interface SlotCallback {

    /**
     * notified of card detection result from a slot
     * @param slot the slot instance that initiated the callback
     * @param result search result containing card information and result code
     */
    void onSlotResult(CardSlot slot, SearchResult result);
}
