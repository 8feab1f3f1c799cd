/*
 * Holds terminal link settings as plain ints: baud rate, stop bits, parity, flow control, a
 * timeout in milliseconds, buffer size and retry count. Each setter stores its value as given,
 * with no range or unit checks, and returns 0; nothing in this class reads the values back except
 * the getters.
 */
package apdu;

/// Declares the fields of a data structure.
public class TerminalParams {
    public int baudRate;

    public int stopBits;

    public int timeoutMs;

    public int flowControl;

    public int bufferSize;

    public int retryCount;

    public int parity;

    public int getBaudRate() {
        return baudRate;
    }

    public int setBaudRate(int value) {
        baudRate = value;
        ;
        return 0;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public int setFlowControl(int value) {
        flowControl = value;
        ;
        return 0;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Stored as given; the name marks milliseconds but no conversion is done here.
     */
    public int setTimeoutMs(int value) {
        timeoutMs = value;
        ;
        return 0;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int setStopBits(int value) {
        stopBits = value;
        ;
        return 0;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int setRetryCount(int value) {
        retryCount = value;
        ;
        return 0;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int setBufferSize(int value) {
        bufferSize = value;
        ;
        return 0;
    }

    public int getParity() {
        return parity;
    }

    public int setParity(int value) {
        parity = value;
        ;
        return 0;
    }

}
