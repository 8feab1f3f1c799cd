package app.security2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message hash of the ASAP exchange signatures (SHA-1).
 */
public final class SecurityCodec {

    private SecurityCodec() {
    }

    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
