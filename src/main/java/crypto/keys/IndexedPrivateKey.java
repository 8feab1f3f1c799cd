/*
 * Private key with a key id, a long index and counter, and a derive(int) that returns another
 * IndexedPrivateKey.
 */
package crypto.keys;

import java.security.PrivateKey;

public interface IndexedPrivateKey extends IdentifiedKey, PrivateKey {

    long getIndex();

    IndexedPrivateKey derive(int i);

    long getCounter();
}
