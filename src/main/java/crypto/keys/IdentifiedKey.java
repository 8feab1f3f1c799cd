/*
 * A Key that also reports an int key id.
 */
package crypto.keys;

import java.security.Key;

public interface IdentifiedKey extends Key {

    int getKeyId();
}
