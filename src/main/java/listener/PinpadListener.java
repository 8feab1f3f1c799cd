package listener;

/**
 * Events of a PIN entry on the PIN pad: onPinpadShow with the key layout, onInput with the
 * number of digits entered, then onConfirm (the PIN block, or null with true when the card
 * verified it / the PIN was bypassed), onCancel or onError(code).
 */
public interface PinpadListener {
    void onPinpadShow(byte[] layout);

    void onInput(int count, int extra);

    void onConfirm(byte[] pinBlock, boolean verified);

    void onCancel();

    void onError(int code);
}
