package callback;

/**
 * Progress of a print job: onStart, then onFinish or onError(code, message).
 */
public interface PrintCallback {
    void onStart();

    void onFinish();

    void onError(int code, String message);
}
