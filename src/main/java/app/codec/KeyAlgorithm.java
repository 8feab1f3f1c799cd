/*
 * Three key algorithm constants, DES_TDES_128, TDES_192 and AES, with ordinals 0, 1 and 2.
 */
package app.codec;

public enum KeyAlgorithm {
    DES_TDES_128,
    TDES_192,
    AES
}
