package barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import storage.BitmapStore;

/**
 * Draws QR codes and one-dimensional (Code 128) barcodes into bitmaps with zxing.
 */
public final class BarcodeGenerator {

    private BarcodeGenerator() {
    }

    private static Bitmap draw(String content, BarcodeFormat format, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix m = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = m.getWidth();
            int h = m.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            b.setPixels(pixels, 0, w, 0, 0, w, h);
            return b;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A size x size QR code of content, or null when it cannot be encoded. */
    public static Bitmap createQrCode(String content, int size) {
        return draw(content, BarcodeFormat.QR_CODE, size, size);
    }

    /** A width x height Code 128 barcode of content, or null when it cannot be encoded. */
    public static Bitmap createBarcode(String content, int width, int height) {
        return draw(content, BarcodeFormat.CODE_128, width, height);
    }

    public static void saveBarcode(String content, int width, int height, String name) throws IOException {
        Bitmap b = createBarcode(content, width, height);
        if (b == null) {
            throw new IOException("Cannot encode the barcode " + content);
        }
        BitmapStore.save(b, name);
    }
}
