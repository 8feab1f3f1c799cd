/*
 * Cipher choices that CryptoService.algorithmCode turns into integer codes 0 to 4.
 */
package crypto4;

public enum CipherAlgorithm {
    TDES_112,
    TDES_168,
    AES_128,
    AES_192,
    AES_256
}
