package app.codec;

/**
 * In DorvovanMifareDevice, int methods return 0 on success, -1 on device failure and -2 for rejected
 * arguments. Byte-array methods return null on failure. Flag arguments must be 0 or 1.
 */
public interface MifareDevice {
    int authFirst(short BNr, byte[] key, int KeyNr);

    int authNonFirst(short BNr, byte[] key);

    int commitPersonalization(int cmd);

    int decValue(short BNr, int value, int cmdNoMac, int dataPlain);

    int deselect();

    byte[] getOriginalitySignature();

    byte[] getVersion();

    int incValue(short BNr, int value, int cmdNoMac, int dataPlain);

    byte[] readBlock(short BNr, int blockNum, int cmdNoMac, int dataPlain, int recMac);

    int readValue(short BNr);

    int resetAuth();

    int transfer(short BNr, int dataPlain);

    int vcSupportLast(byte[] mac, byte[] nonce, char action, byte[] param, byte[] pmsg, byte[] pOutLen);

    int writeBlock(short BNr, int blockNum, int cmdNoMac, int dataPlain, byte[] inDat);

    int writePersonalization(short BNr, byte[] cmd);

    int writeValue(short BNr, int value);
}
