package app.reader;

/**
 * Command and response bytes read from the driver (DdiCardReader.readCardBytes).
 */
public class ApduData {
    public byte[] commandData;
    public byte[] responseData;
}
