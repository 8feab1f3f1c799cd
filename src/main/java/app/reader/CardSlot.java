package app.reader;

/**
 * interface for card slot implementations
 */
public interface CardSlot {

    /**
     * closes this card slot and releases resources
     */
    void close();

    /**
     * performs card search on this slot
     * callback notified when card found or error occurs
     */
    void run();
}
