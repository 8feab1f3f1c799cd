/*
 * Recovers a payload from an image: it splits the image into tiles, has TileDecoder read the
 * hidden text, then decrypts that text.
 */
package steg;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

public class SteganographyDecoder {

    /**
     * Its own instance: decodeMessage reads the image from its argument but records the decoded
     * flag here.
     */
    public final SteganographyData steganographyData;

    public SteganographyDecoder() {
        steganographyData = new SteganographyData();
    }

    /**
     *
     * @return The decrypted message, or null if it could not be decrypted
     */
    public byte[] decodeMessage(SteganographyData imageSteganography) {

        // The argument's image must already be set, for example by loadImageFile; splitIntoTiles
        // reads its size.
        Bitmap bitmap = imageSteganography.getImage();
        List<Bitmap> tiles = ImageTiles.splitIntoTiles(bitmap);

        String DecodedMsg = TileDecoder.decodeTiles(tiles);


        // The flag is set only for non-empty text other than "undefined", but decryption is
        // attempted either way.
        if (!ImageTiles.isUndefinedOrEmpty(DecodedMsg)) {
            steganographyData.setDecoded(true);
        }
        byte[] message = SteganographyData.decryptMessage(DecodedMsg);

        // The tiles are recycled once the text is extracted, freeing their pixel memory; System.gc
        // below is only a hint.
        Iterator<Bitmap> it1 = tiles.iterator();
        while (it1.hasNext()) {
            Bitmap P1 = it1.next();
            P1.recycle();
        }

        System.gc();

        return message;

    }

}
