/*
 * Declares the operations of a key-slot crypto device: SM2 key management, signing, verifying,
 * encryption and decryption by key id, SM3 hashing, RSA work with PIN pad keys, custom info
 * storage and terminal identity data.
 */
package crypto2;

public interface CryptoDevice2 {
    int checkKey(int id);

    byte[] computeIdHash(int id, byte[] userPublicKey, byte[] idStr);

    byte[] sign(int id, byte[] dataDigest, byte[] userPrivateKey);

    int exportKeyPair(int id, byte[] userPublicKey, byte[] userPrivateKey);
    int exportPublicKey(int id, byte[] userPublicKey);
    byte[] decrypt(int id, byte[] message);

    String readCustomInfo(int keyId);

    byte[] hash(byte[] message);

    int deleteKey(int id);

    int exportPrivateKey(int id, byte[] userPrivateKey);

    byte[] encrypt(int id, byte[] message);

    int verify(int id, byte[] dataDigest, byte[] sign, byte[] pubKey);

    /**
     * 获取 RSA 数据
     * @param keyIndex 密钥索引
     * @return RSA 数据，失败返回 null
     */
    byte[] getRsaData(int keyIndex, int modulusBytes, int expBytes);

    int writeCustomInfo(int keyId, String customInfo);

    boolean hasPinKey(int keyIndex, int modulusBytes, int expBytes);

    /**
     * RSA 数据转换
     */
    byte[] calculateRsa(int keyIndex, int modulusBytes, int expBytes, byte[] inBytes, int inLen);
    byte[] readSignInfo(int keyIndex, int modulusBytes, int expBytes);

    /**
     * sm3Mode chooses between hashing data whole and hashing it as the first, a middle or the last
     * group of a longer message, so grouped calls must come in that order.
     */
    byte[] hashWithMode(Sm3Mode sm3Mode, byte[] data);

    TerminalInfo getTerminalInfo(int keyId, byte[] cardId);
}
