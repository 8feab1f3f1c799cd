package steg;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Reads the text hidden in the image tiles (SteganographyDecoder). The project keeps its hidden
 * strings hidden: this build does not extract them, so the call always refuses.
 */
public class TileDecoder {

    public static String decodeTiles(List<Bitmap> tiles) {
        throw new UnsupportedOperationException("hidden image text is not extracted in this build");
    }
}
