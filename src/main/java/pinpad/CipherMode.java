/*
 * Block chaining modes ECB and CBC, taken by encryptData and decryptData.
 */
package pinpad;

public enum CipherMode {
    ECB,
    CBC,
}
