package barcode2;

import java.util.Set;

/**
 * The scanner of the N5 device engine (CameraScanner2): camera decoding through the decode
 * service, or decoding of frames the caller hands in.
 */
public interface Decoder2 {
    void init(ScanOptions options, ScanCallback callback);

    void reset();

    void release();

    String decodeFrame(byte[] data, int width, int height);

    String decodeWithFormats(Set<BarcodeType> formats, byte[] data, int width, int height);

    int process(int timeout, ScanCallback callback);
}
