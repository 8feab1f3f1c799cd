/*
 * Base for serial port binders that read and write through the TtyDevice held in mTtyDevice.
 * Subclasses supply open and the device path. mTtyDevice has to be set before the other methods
 * run, and close, init, initUsb, both readData methods and sendData each check isOpened first and
 * throw if the port is closed. One read method waits for an exact byte count; the other collects
 * bytes until a read returns nothing. Failures are reported by throwing Exception with a message,
 * so these methods return true whenever they return at all.
 */
package com.torrovik.cardterminal.hal.p2000l;

import com.cydaza.tty.TtyDevice;

import java.io.ByteArrayOutputStream;

/**
 * BaseBinder is abstract class to operate on a serial port
 */
abstract class BaseBinder extends com.tormerix.base.application.BaseBinder {

    protected TtyDevice mTtyDevice;

    public BaseBinder() {

        super(0);
    }

    public abstract boolean open() throws Exception;

    /**
     * Close the serial port.
     */
    public boolean close() throws Exception {

        if (!mTtyDevice.isOpened()) {

            throw new Exception("Unopened serial port");
        }

        if (mTtyDevice.ttyClose() != 0) {

            throw new Exception("Serial port closure failed");
        }

        return true;
    }

    /**
     * Initialize the serial port
     */
    public boolean init(int aBaudrate, byte aStopBits, byte aDataBits, byte aCheckBits) throws Exception {

        if (!mTtyDevice.isOpened()) {

            throw new Exception("Unopened serial port");
        }

        // ttyInit takes the check bits before the data bits, the reverse of this method's
        // parameter order.
        int ret = mTtyDevice.ttyInit(aBaudrate, aStopBits, aCheckBits, aDataBits);

        if (ret != 0) {

            throw new Exception("ttyInit failed " + ret);
        }

        return true;
    }

    public abstract String getTtyDev();

    public boolean initUsb() throws Exception {

        if (!mTtyDevice.isOpened()) {

            throw new Exception("Unopened serial port");
        }

        int ret = mTtyDevice.ttyUsbInit(false);

        if (ret != 0) {

            throw new Exception("ttyInit failed " + ret);
        }

        return true;
    }

    /**
     * Verify timeout
     *
     * @param aStartTime Start time
     * @param timeout    Timeout time
     * @return If true, timeout is occurred. Otherwise false
     */
    public boolean isTimeout(long aStartTime, int timeout) {
        // Adds 20 ms of grace to the timeout. For example, with a 100 ms timeout the call first
        // reports a timeout when 121 ms have passed since aStartTime; at exactly 120 ms it still
        // returns false.
        int addTime = 20;

        // A negative timeout means the wait never times out.
        if (timeout < 0) {

            return false;
        } else {

            long endTime = System.currentTimeMillis();

            return endTime - aStartTime > (long) (timeout + addTime);
        }
    }

    /**
     * Receive data through serial port
     *
     * @param aTimeout  Timeout time (Unit: ms)
     * @param aDataSize Data size to receive
     * @return Received data
     */
    public byte[] readData(int aTimeout, int aDataSize) throws Exception {

        validateMinNumber(aTimeout, "timeout", 0);

        if (!mTtyDevice.isOpened()) {

            throw new Exception("Unopened serial port");
        }

        long startTime = System.currentTimeMillis();
        int totalReadSize = 0;
        byte[] aFinishData = new byte[aDataSize];

        boolean timeout;

        do {

            timeout = isTimeout(startTime, aTimeout);

            if (timeout) {

                throw new Exception("A serial port timeout");
            }

            // Each buffer is sized to the bytes still missing, so a read never asks for more than
            // is needed. For example, with aDataSize 10, a first read of 4 leaves a 6-byte buffer
            // for the next read.
            byte[] buffer = new byte[aDataSize - totalReadSize];

            int readSize = mTtyDevice.ttyRead(buffer, buffer.length);

            if (readSize > 0) {

                totalReadSize += readSize;

                if (totalReadSize > aDataSize) {

                    System.arraycopy(buffer, 0, aFinishData, totalReadSize - readSize, buffer.length);
                } else {

                    // Places the new bytes right after those already collected. Continuing the
                    // example, the 4 bytes land at offset 0, and the next 6 bytes at offset 4,
                    // which brings the total to 10 and ends the loop.
                    System.arraycopy(buffer, 0, aFinishData, totalReadSize - readSize, readSize);
                }

                if (totalReadSize >= aDataSize) {

                    break;
                }

            } else if (readSize == -1) {

                // Only -1 counts as a read error. A result of 0, or any other negative value,
                // loops again until the timeout check at the top of the loop throws.
                throw new Exception("ttyReadBlock error " + readSize);
            }

        } while (true);

        return aFinishData;
    }

    /**
     * send data through serial port
     *
     * @param aPackets Data
     * @return True if all data is sent; otherwise an exception is thrown
     */
    public boolean sendData(byte[] aPackets) throws Exception {

        validateNull(aPackets, "data");

        if (!mTtyDevice.isOpened()) {

            throw new Exception("Unopened serial port");
        }

        // Makes a single write with no retry, so a short write is reported as an error together
        // with the count that was written.
        int len = mTtyDevice.ttyWrite(aPackets, aPackets.length);
        if (len != aPackets.length) {

            throw new Exception("The serial port sends the data exception " + len);
        } else {

            return true;
        }
    }


    /**
     * Receive data through serial port
     *
     * @param aTimeout Timeout time (Unit: ms)
     * @return Received data
     */
    public byte[] readData(int aTimeout) throws Exception {

        validateMinNumber(aTimeout, "timeout", 0);

        if (!mTtyDevice.isOpened()) {

            throw new Exception("Unopened serial port");
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        long startTime = System.currentTimeMillis();

        do {

            if (isTimeout(startTime, aTimeout)) {

                throw new Exception("A serial port timeout");
            }

            byte[] buffer = new byte[1024];

            int readSize = mTtyDevice.ttyRead(buffer);

            // The 70 ms pause after each read gives more bytes time to arrive, so that the next
            // read returning 0 can be taken as the end of the message.
            Thread.sleep(70);

            if (readSize > 0) {

                byte[] packet = new byte[readSize];
                System.arraycopy(buffer, 0, packet, 0, readSize);
                output.write(packet);
            } else if (readSize == 0) {

                // Returns as soon as a read yields nothing. For example, reads of 300 bytes and
                // then 0 return those 300 bytes. If the very first read yields 0, the result is an
                // empty array without waiting for the timeout.
                return output.toByteArray();
            } else if (readSize == -1) {

                throw new Exception("ttyReadBlock error " + readSize);
            }

        } while (true);
    }
}
