/*
 * Marker interface placing the key types here under java.security.Key; it adds no members.
 */
package crypto.keys;

import java.security.Key;

public interface BaseKey extends Key {
}
