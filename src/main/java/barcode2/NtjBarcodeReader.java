/*
 * Wraps the native Decoder as a BarcodeReader. The constructor initializes it for a frame size and
 * throws UnsupportedOperationException unless init returns 1 or 2, which DecoderFactory uses to
 * fall back. setFormats maps BarcodeType ordinals to symbology ids, and decode reuses one
 * DecodeResult for every frame.
 */
package barcode2;

import com.talrolia.decoder.DecodeResult;
import com.talrolia.decoder.Decoder;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import app.util.HexUtil;
import util3.Logger;

public class NtjBarcodeReader implements BarcodeReader {
    /**
     * This single result object is filled by every decodeImage call, so each decode overwrites the
     * previous output.
     */
    public DecodeResult result = new DecodeResult(0);
    public Decoder decoder;
    public boolean fastMode;

    public NtjBarcodeReader(int cols, int rows) {
        decoder = new Decoder(0);
        int initResult = decoder.init(cols, rows);
        Logger.info("初始化纽特捷返回{}", initResult);
        // Only init results 1 and 2 are accepted. Any other value disconnects the decoder before
        // throwing, so the failed native instance is not left open.
        if (initResult != 1 && initResult != 2) {
            decoder.disconnect();
            throw new UnsupportedOperationException();
        }
        // fastMode is true only when init returned 1.
        fastMode = initResult == 1;
    }

    @Override
    public void setFormats(final Set<BarcodeType> formats) {
        // The attempt and search limits are set to fixed values on every call, even when formats
        // is null.
        decoder.setDecodeAttemptLimit(200);
        decoder.setDecodeSearchLimit(400);

        if (formats != null) {
            final Set<BarcodeType> allreader = EnumSet.allOf(BarcodeType.class);
            Logger.info("设置码制 {}", formats);
            for (final BarcodeType reader : allreader) {
                // The enum ordinal is passed as the symbology id, so reordering BarcodeType
                // changes which symbologies the decoder enables. Disabling every type first makes
                // the given set replace any earlier selection; an empty set leaves everything
                // disabled.
                decoder.disableSymbology(reader.ordinal());
            }
            for (final BarcodeType reader : formats) {
                decoder.enableSymbology(reader.ordinal());
            }
        } else {
            // 未指定码制时启用以下默认码制
            decoder.enableSymbology(BarcodeType.EAN8.ordinal());
            decoder.enableSymbology(BarcodeType.UPCE0.ordinal());
            decoder.enableSymbology(BarcodeType.UPCE1.ordinal());
            decoder.enableSymbology(BarcodeType.UPCA.ordinal());
            decoder.enableSymbology(BarcodeType.EAN13.ordinal());
            decoder.enableSymbology(BarcodeType.COMPOSITE.ordinal());
            decoder.enableSymbology(BarcodeType.RSS.ordinal());
            decoder.enableSymbology(BarcodeType.CODABAR.ordinal());
            decoder.enableSymbology(BarcodeType.CODE39.ordinal());
            decoder.enableSymbology(BarcodeType.CODE93.ordinal());
            decoder.enableSymbology(BarcodeType.CODE128.ordinal());
            decoder.enableSymbology(BarcodeType.PDF417.ordinal());
            decoder.enableSymbology(BarcodeType.QR.ordinal());
            decoder.enableSymbology(BarcodeType.DATAMATRIX.ordinal());
        }
    }

    @Override
    public void close() {
        decoder.disconnect();
    }

    @Override
    public String decode(byte[] imageData, int cols, int rows) {
        decoder.decodeImage(imageData, result ,cols, rows);
        // Only the first barcodeLength bytes of result.rawData belong to this decode. When it is zero or less, null
        // is returned.
        return (result.barcodeLength > 0 ? HexUtil.bytesToString(Arrays.copyOfRange(result.rawData, 0, result.barcodeLength)) : null);
    }
}
