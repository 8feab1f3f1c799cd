package pinpad;

/**
 * 加密和解密动作
 */
public enum CryptoDirection {

    /**
     * 加密操作
     */
    ENCRYPT,

    /**
     * 解密操作
     */
    DECRYPT
}
