package keyboard;

import app.printer2.Alignment;
import comm.frame.Transport;

/**
 * An external keypad with a line display, reached over a transport.
 */
public interface KeypadDevice {
    byte getInputKey(int timeout);

    int setOption(byte value, boolean flag);

    void clearScreen(int mode);

    int open(Transport transport);

    void close();

    int setLineDisplay(int line, int additionFlag, Alignment align, String text);

    int listenKeys(int timeout, KeyListener2 listener);

    byte[] getVersion();

    void stopListen();

    int setMode(boolean first, boolean second, int flag);
}
