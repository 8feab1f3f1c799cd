/*
 * Callbacks a kernel client implements for tag lookup, reads, writes, UI records, status, errors
 * and parsed card data.
 */
package app.emv;

import app.emv3.EmvCardData;
import app.emv3.UserInterfaceRequest;

public interface KernelListener {

    int findTag(String tag);
    int readTag(String hexValue, int length);
    void writeTag(String hexTag, int length);
    void onRecord(UserInterfaceRequest msg, int arg);

    void onStatus(int status);

    void onError(int p1);

    void onDecoder(EmvCardData cardData);
}
