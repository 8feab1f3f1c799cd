package app.reader;

/**
 * Card information record read from the driver (DdiCardReader.readCardInfo): tag, 2-byte header,
 * value and payload.
 */
public class CardInfo {
    public byte tag;
    public byte[] header;
    public byte[] value;
    public byte[] payload;
}
