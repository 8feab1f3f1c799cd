package app.codec;

/**
 * A MIFARE Classic authentication: key type, card serial number in hex, block number and the
 * 6-byte key.
 */
public class RecordMeta {
    public KeyType2 keyType;
    public String serialNo;
    public int blockNo;
    public byte[] key;
}
