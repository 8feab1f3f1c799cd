/*
 * Private key with an id and name, a long index and counter, and a derive(int) returning another
 * key of this type.
 */
package crypto.keys;

import java.security.PrivateKey;

public interface NamedIndexedPrivateKey extends IdNameHolder, PrivateKey {

    long getIndex();

    NamedIndexedPrivateKey derive(int i);

    long getCounter();
}
