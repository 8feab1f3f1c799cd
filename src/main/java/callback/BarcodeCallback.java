package callback;

/**
 * Result of a barcode scan: onScanResult with the text, or onFinish with a non-zero code.
 */
public interface BarcodeCallback {
    void onScanResult(String result);

    void onFinish(int code, String result);
}
