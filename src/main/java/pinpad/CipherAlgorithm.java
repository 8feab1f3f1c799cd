package pinpad;

/**
 * Algorithm choice passed to setAlgorithm and computeCipher on PinpadDevice.
 */
public enum CipherAlgorithm {

    /**
     * DES算法
     */
    DES,

    /**
     * SM4算法
     */
    SM4,

    /**
     * AES算法
     */
    AES,

    /**
     * DUKPT算法
     */
    DUKPT
}
