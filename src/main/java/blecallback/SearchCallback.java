package blecallback;

/**
 * The caller's answer to one BLE request: its result code (0 success, -1 failure).
 */
public interface SearchCallback {
    void onResponse(int code);
}
