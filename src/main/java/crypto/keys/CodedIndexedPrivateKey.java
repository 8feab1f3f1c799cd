/*
 * Private key with an id, name and code, a long index and counter, and a derive(int) that returns
 * another key of this type.
 */
package crypto.keys;

import java.security.PrivateKey;

public interface CodedIndexedPrivateKey extends IdNameCodeHolder, PrivateKey {

    long getIndex();

    CodedIndexedPrivateKey derive(int i);

    long getCounter();
}
