package pinpad;

public enum KeyType2 {
    PINKEY,//密码密钥
    MACKEY,//mac 密钥
    TDKEY,//加密密钥
    ENCRYPTIONKEY;//加解密密钥
}
