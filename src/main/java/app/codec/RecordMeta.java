package app.codec;

/**
 * A MIFARE Classic authentication: key type (target), card serial number in hex (name), block
 * number (length) and the 6-byte key (body).
 */
public class RecordMeta {
    public KeyType2 target;
    public String name;
    public int length;
    public byte[] body;
}
