/*
 * A Key that also exposes its raw key material as a byte array.
 */
package crypto.keys;

import java.security.Key;

public interface ByteKey extends Key {

    byte[] getKeyBytes();
}
