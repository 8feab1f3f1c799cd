package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Turns a text into the QR image the reader's screen shows: one bit per module, rows packed
 * most significant bit first, each row padded to whole bytes.
 */
public class QrCodec {
    public static class QrResult {
        public int width;
        public byte[] data;
    }

    /** A text that cannot be encoded gives width 0 and no data. */
    public static QrResult encode(String text) {
        QrResult result = new QrResult();
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException | IllegalArgumentException e) {
            result.data = new byte[0];
            return result;
        }
        int width = matrix.getWidth();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        result.width = width;
        result.data = data;
        return result;
    }
}
