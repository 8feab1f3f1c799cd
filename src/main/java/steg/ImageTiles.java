/*
 * Image helpers: cutting a bitmap into tiles of at most 512 by 512 in row-major order, testing
 * decoded text for emptiness, and packing ARGB pixels into RGB bytes.
 */
package steg;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageTiles {

    public static final String tag = "com.sdk.common.utils.steg.e";

    public static final int TILE_SIZE = 512;

    /**
     * Example: a 1100 by 600 image gives 3 columns (remainder 76) and 2 rows (remainder 88). That
     * is 6 tiles, with the last column 76 wide and the last row 88 high, ordered left to right,
     * then top to bottom. A zero-sized image gives an empty list.
     */
    public static List<Bitmap> splitIntoTiles(Bitmap original) {
        List<Bitmap> splitimages =
                new ArrayList<Bitmap>();

        // Split the image into (TILE_SIZE x TILE_SIZE) images
        int rows = original.getHeight() / TILE_SIZE;
        int columns = original.getWidth() / TILE_SIZE;
// The remainders give the size of the last row and column.

        int rem = original.getHeight() % TILE_SIZE;
        int rem2 = original.getWidth() % TILE_SIZE;
        if (rem > 0) {
            rows++;
        }
        if (rem2 > 0) {
            columns++;
        }

        int startY = 0;

        for (int i = 0; i < rows; i++) {

            int startX = 0;

            for (int z = 0; z < columns; z++) {
                // tRow holds the tile width and tCol the tile height, despite the names.
                int tRow = TILE_SIZE;
                if (z == columns -1 && rem2 > 0) {
                    tRow = rem2;
                }
                int tCol = TILE_SIZE;
                if (i == rows -1 && rem > 0) {
                    tCol = rem;
                }
                Bitmap P1 = Bitmap.
                        createBitmap(original,
                        startX,
                        startY,
                        tRow,
                        tCol);
                splitimages.add(P1);
                startX += TILE_SIZE;
            }

            startY += TILE_SIZE;
        }

        return splitimages;
    }

    /**
     * True for null, blank, or the literal "undefined" after trimming.
     */
    public static boolean isUndefinedOrEmpty(String text) {

        String trim =
                text == null ? "" :
                        text.trim();

        return trim.length() <= 0 ||
                trim.equals("undefined");
    }

    /**
     * Alpha is dropped, and each pixel yields three bytes R, G, B; for example, 0xFF112233 becomes
     * 0x11, 0x22, 0x33.
     */
    public static byte[] argbToRgbBytes(int[] argbArray) {
        byte[] rgbByte =
                new byte[argbArray.length * 3];
        for (int i = 0; i < argbArray.length; i++) {
            rgbByte[i * 3] =
                    (byte) ((argbArray[i] >> 16) & 0xFF);
            rgbByte[i * 3 + 1] =
                    (byte) ((argbArray[i] >> 8) & 0xFF);
            rgbByte[i * 3 + 2] =
                    (byte) (argbArray[i] & 0xFF);
        }
        return rgbByte;
    }

}
