package listener;

import search.CardReader;

/**
 * Events of a device search: start, each device found, finish (time up) or cancel.
 */
public interface SearchListener {
    void onResult(CardReader reader);

    void onCancel();

    void onStart();

    void onFinish();
}
