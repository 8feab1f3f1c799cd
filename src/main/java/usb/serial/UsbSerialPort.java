/*
 * Declares open, close, buffered read, clearBuffer and write for a serial port. It also holds the
 * int codes for data bits, parity and stop bits. STOPBITS_1_5 is the code 3, not a count of stop
 * bits.
 */
package usb.serial;

public interface UsbSerialPort {
    int DATABITS_5 = 5;
    int DATABITS_6 = 6;
    int DATABITS_7 = 7;
    int DATABITS_8 = 8;
    int PARITY_EVEN = 2;
    int PARITY_MARK = 3;
    int PARITY_NONE = 0;
    int PARITY_ODD = 1;
    int PARITY_SPACE = 4;
    int STOPBITS_1 = 1;
    int STOPBITS_1_5 = 3;
    int STOPBITS_2 = 2;

    int close();

    int open(LineConfig config, DataCallback listener);

    int read(byte[] buf, int length);
    void clearBuffer();

    int write(byte[] buf, int timeout);
}
