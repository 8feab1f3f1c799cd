/*
 * Private key under BaseKey whose data is read back as an array of shorts.
 */
package crypto.keys;

import java.security.PrivateKey;

public interface ShortArrayPrivateKey extends BaseKey, PrivateKey {

    short[] getShortData();
}
