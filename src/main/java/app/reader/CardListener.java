package app.reader;

/**
 * listens to card detection events from card search operations
 */
public interface CardListener {

    /**
     * called when the magnetic reader returns -8
     */
    void onCancel();

    /**
     * called when a card is detected and read successfully
     * or on error/timeout
     * @param resultCode result code of the search
     * @param sessionInfo info extracted from card, null on timeout
     */
    void onResult(int resultCode, ReaderSession sessionInfo);

    /**
     * called while the RF status is 2
     */
    void onPending();
}
