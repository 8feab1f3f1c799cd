/*
 * Names two cipher algorithms, DES and AES, as plain enum constants.
 */
package pinpad;

public enum CipherAlgorithm2 {
    DES,
    AES
}
