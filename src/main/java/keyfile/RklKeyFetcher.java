package keyfile;

import app.error.FileNames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the generic RKL key file (the encrypted PEM that PemKeyImporter imports) from the
 * application's assets. A missing or unreadable file gives an empty array.
 */
public class RklKeyFetcher {

    public byte[] fetch(RklKeyRequest request) {
        try (InputStream in = request.getContext().getAssets().open(FileNames.ConfigFile.GENERIC_KEY.fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
