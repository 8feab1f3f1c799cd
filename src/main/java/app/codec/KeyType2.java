/*
 * Key A or key B; M1CardHandler.authenticate sends 96 (0x60) for KEYTYPE_A and 97 otherwise.
 */
package app.codec;

public enum KeyType2 {
    KEYTYPE_A,
    KEYTYPE_B
}
