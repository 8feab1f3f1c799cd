package app.reader;

/**
 * encapsulation of a single card slot search result
 * contains detected card information, result code, and associated listener
 */
public class SearchResult {

    // detected card information and features
    public ReaderSession cardInfo;

    // status code of searching operation zero is success otherwise read error
    public int resultCode;

    // reference to listener that initiated searching operation
    public CardListener listener;

    /**
     * constructs search result holder
     * @param code result code: 0 = success, negative values indicate errors
     * @param info card information object
     * @param listener listener to receive the result
     */
    public SearchResult(int code, ReaderSession info, CardListener listener) {
        // slots send 0 for a card and -5999 for a magnetic track error; the -3 timeout goes
        // straight to listeners without a SearchResult
        this.resultCode = code;
        this.cardInfo = info;
        this.listener = listener;
    }

    /**
     * gets detected card information
     */
    public ReaderSession getCardInfo() {
        return this.cardInfo;
    }

    /**
     * listener to receive the result
     */
    public CardListener getListener() {
        return this.listener;
    }

    /**
     * result code of card search operation
     */
    public int getResult() {
        return this.resultCode;
    }
}
