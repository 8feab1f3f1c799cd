/*
 * Public key under BaseKey whose data is read back as a byte array.
 */
package crypto.keys;

import java.security.PublicKey;

public interface BytePublicKey extends BaseKey, PublicKey {

    byte[] getByteData();
}
