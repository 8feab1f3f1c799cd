/*
 * Deprecated choice of two algorithms, stored in KernelConfig's algorithm field.
 */
package app.emv4;

@Deprecated
public enum CryptoAlgorithm {
    RSA, SM2
}
