/*
 * Receives scan outcomes: decoded text with its type code, or an error code.
 */
package barcode2;

public interface ScanCallback {

    void onResult(int type, String text);

    void onError(int code);
}
