package storage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves print images into the directory the printer service reads them from.
 */
public final class BitmapStore {

    public static final String DIR = "/sdcard/com.android.cuppos_aidl/sign/sign/";

    private BitmapStore() {
    }

    /** Writes the bitmap as PNG data to DIR/name. */
    public static void save(Bitmap bitmap, String name) throws IOException {
        File dir = new File(DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + DIR);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot encode " + name);
            }
        }
    }
}
