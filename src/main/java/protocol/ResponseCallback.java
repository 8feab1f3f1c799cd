package protocol;

/**
 * The answer of one exchange with a USB peripheral (card reader, PIN pad, keyboard, printer):
 * 0 and the answer's data, or a negative code (-1 failed, -3 no answer in time, -6 refused) and
 * null.
 */
public interface ResponseCallback {
    void onResponse(int result, byte[] data);
}
