package device;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns bitmaps into printer data: a file the printer service reads back, or 1-bit raster rows.
 */
public class BitmapSaver {

    /** Directory of the saved print images (the path the printer binder hands to the printer). */
    public static final String DIR = "/sdcard/com.android.cuppos_aidl/sign/sign/";

    public BitmapSaver(int i) {
    }

    /** Saves the bitmap as PNG data under DIR/name; false when it cannot be written. */
    public static boolean saveToFile(Bitmap bitmap, String name) {
        File dir = new File(DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 1-bit raster of the bitmap, rows of (width + 7) / 8 bytes, most significant bit first; a
     * dark pixel is a 1 bit (0 when invert is set).
     */
    public static byte[] toBytes(Bitmap bitmap, boolean invert) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        byte[] out = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                boolean dark = Color.alpha(c) > 127 && lum < 128;
                if (dark != invert) {
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
