/*
 * Selects which kind of key PosDevice.checkKey verifies: PIN or MAC.
 */
package config3;

public enum KeyType2 {
    PIN_KEY,
    MAC_KEY
}
