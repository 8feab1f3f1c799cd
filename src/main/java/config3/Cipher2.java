/*
 * Single-method contract that transforms a byte array with a secret key.
 */
package config3;

public interface Cipher2 {
    byte[] crypt(byte[] val, byte[] secretKey);
}
