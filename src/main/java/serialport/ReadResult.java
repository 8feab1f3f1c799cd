package serialport;

/**
 * One chunk of bytes read from a serial port.
 */
public class ReadResult {
    public final byte[] data;

    public ReadResult(byte[] data) {
        this.data = data;
    }
}
