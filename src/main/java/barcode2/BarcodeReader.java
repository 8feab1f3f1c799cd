/*
 * Contract for a decoder: it is given the symbologies to read, decodes raw frames of a given size,
 * then is closed.
 */
package barcode2;

import java.util.Set;

public interface BarcodeReader {
    public void setFormats(final Set<BarcodeType> formats);

    void close();

    String decode(byte[] imageData, int cols, int rows);
}
