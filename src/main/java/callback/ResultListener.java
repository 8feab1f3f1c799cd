package callback;

import android.content.Intent;

/**
 * Outcome of a card detection (PBOCBinder.checkCards): onDetected with the card type (258
 * magnetic, 259 ICC, 260 PICC, 261 M1) and its data, or onFailed with the reason.
 */
public interface ResultListener {
    void onDetected(int cardType, Intent data);

    void onFailed(Intent reason);
}
