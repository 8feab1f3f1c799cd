/*
 * Drives an RS232 port through a PrinterHandler obtained from PrinterManager, turning the driver's
 * negative result codes into the serial exception types. initPort must run first, because it picks
 * the driver from the device model and port number. Until then, close, initOpen, write and read
 * throw SerialHardwareException. initOpen passes the line settings packed into a DeviceStatus. The
 * read overloads all lead into the terminator-aware read, which polls the driver in bounded chunks
 * until a terminator match, maxLen, a zero-length read or the deadline.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import java.io.ByteArrayOutputStream;

import app.device2.PrinterManager;
import device.model.DeviceStatus;
import device.model.PrinterHandler;

public class RSSerial extends BaseSerial {

    private final Context context;
    /**
     * Set by initPort and null until then; while it is null every I/O method throws
     * SerialHardwareException.
     */
    private PrinterHandler serialPortDriver;

    public RSSerial(Context context) {
        this.context = context;
    }

    /**
     * Maps the Parity enum to the lowercase letter the driver expects in DeviceStatus.flag: NO
     * gives 'n', EVEN 'e' and ODD 'o'. Any other constant keeps the default 'n'.
     */
    private char getParity(Parity parity) {
        char parityVal = 'n';
        switch (parity) {
            case NO:
                parityVal = 'n';
                break;
            case EVEN:
                parityVal = 'e';
                break;
            case ODD:
                parityVal = 'o';
                break;
        }
        return parityVal;
    }

    /**
     * Reports a timeout once more than nTimeout plus a 20 ms margin has passed since nStartTime,
     * and a negative nTimeout never expires. For example, with nTimeout 1000 the first true result
     * comes at 1021 ms elapsed.
     */
    private boolean isTimeout(long nStartTime, int nTimeout) {
        if (nTimeout < 0) {
            return false;
        }
        long nNowTime = System.currentTimeMillis();

        if (nNowTime - nStartTime > nTimeout + 20) {
            return true;
        }
        return false;
    }

    /**
     * Sends no close request of its own: it only queries getState and turns the two known failure
     * codes into exceptions. Any other value returns normally.
     */
    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (serialPortDriver == null) {
            throw new SerialHardwareException();
        }

        // driver result codes: -4004 port not open, -4005 close failed
        int ret = serialPortDriver.getState();
        if (ret == -4004) {
            throw new SerialNotOpenedException();
        } else if (ret == -4005) {
            throw new SerialCloseException();
        }
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (serialPortDriver == null) {
            throw new SerialHardwareException();
        }

        // The driver takes all line settings in one DeviceStatus: baud rate in status, data bits
        // in count, the parity letter in flag and stop bits in level.
        DeviceStatus status = new DeviceStatus(0);
        status.status = baudRate.getValue();
        status.count = dataBits.getValue();
        status.flag = getParity(parity);
        status.level = stopBits.getValue();

        // driver result codes: -4007 and -2 invalid parameters, -4001 and -1 open failure
        int ret = serialPortDriver.applyStatus(status);
        // Result codes not listed here, including success, return without an exception.
        switch (ret) {
            case -4007:
            case -2:
                throw new SerialInvalidParamsException();
            case -1:
            case -4001:
                throw new SerialOpenException();
        }
    }

    @Override
    public void initPort(Port port) {

        int devType = 0;

        // For a UN20 model, port numbers 0 to 2 pass straight through as driver types and any
        // other number becomes type 1. N86 uses type 101, and every other model uses type 0. The
        // model names are compared ignoring case.
        if (PrinterManager.getInstance(context).getDeviceInfo().model.equalsIgnoreCase("UN20")) {
            switch (port.number) {
                case 0:
                case 1:
                case 2:
                    devType = port.number;
                    break;
                default:
                    devType = 1;
            }
        } else if (PrinterManager.getInstance(context).getDeviceInfo().model.equalsIgnoreCase("N86")) {
            devType = 101;
        } else {
            devType = 0;
        }
        // Replaces any previously selected driver, and the handler is stored as returned, so a
        // null result makes later calls throw SerialHardwareException.
        serialPortDriver = PrinterManager.getInstance(context).getSerialPortDriver(devType);
    }

    @Override
    public byte[] read(int timeoutMs, int maxLen) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        // Same as the full read with no terminator, so it ends on maxLen, a zero-length read or
        // the deadline.
        return read(timeoutMs, maxLen, null);
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (serialPortDriver == null) {
            throw new SerialHardwareException();
        }

        if (data == null) {
            throw new SerialInvalidParamsException();
        }


        // The whole array goes to the driver in one call, and unlisted result codes, including
        // success, return normally.
        int ret = serialPortDriver.writeBuffer(data, data.length);
        switch (ret) {
            case -4004:
                throw new SerialNotOpenedException();
            case -2:
                throw new SerialInvalidParamsException();
            case -1:
            case -4002:
                throw new SerialDataWriteException();
        }
    }

    @Override
    public byte[] read(int timeoutMs, int maxLen, final Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {

        if (serialPortDriver == null) {
            throw new SerialHardwareException();
        }
        if (timeoutMs < 0) {
            throw new SerialInvalidParamsException();
        }

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final int timeoutBytePerBun = 2000; // upper bound for the timeout of a single driver read; reads repeat until the overall timeout
        final int maxLenBytePerBun = 2048; // upper bound for the length of a single driver read
        // Each driver read waits at most 2000 ms, or the whole timeout if that is shorter:
        // timeoutMs 5000 gives 2000 per read, and timeoutMs 500 gives 500.
        int nTimeoutBytePerBun = timeoutBytePerBun > timeoutMs ? timeoutMs : timeoutBytePerBun;
        long startTime = System.currentTimeMillis();
        int totalLen = 0;

        while (!isTimeout(startTime, timeoutMs)) {
            // Each request asks only for the bytes still missing, capped at 2048. With maxLen 5000
            // the request sizes are 2048, 2048, then 904.
            byte[] receivedData = new byte[Math.min(maxLenBytePerBun, maxLen - totalLen)];
            int actDataLen = serialPortDriver.writeBufferTimed(receivedData, receivedData.length, nTimeoutBytePerBun);
            if (actDataLen > 0) {
                buffer.write(receivedData, 0, actDataLen);
                totalLen += actDataLen;
                // The terminator sees the whole buffer gathered so far, not just the latest chunk,
                // so a delimiter split across two driver reads is still found.
                if (terminator != null && terminator.terminate(buffer.toByteArray())) {
                    return buffer.toByteArray();
                }
                if (totalLen >= maxLen) {
                    return buffer.toByteArray(); // reaching max length, return directly
                }
            } else {
                // driver result codes: -4004 port not open, -2 invalid parameters, -1 read failure, -4006 read timed out
                switch (actDataLen) {
                    case -4004:
                        throw new SerialNotOpenedException();
                    case -2:
                        throw new SerialInvalidParamsException();
                    case -1:
                        throw new SerialDataReadException();
                    case -4006:
                        // A driver-level timeout before the overall deadline only breaks out of
                        // the switch, and the loop issues another read.
                        if (isTimeout(startTime, timeoutMs)) {
                            if (totalLen == 0) {
                                throw new SerialTimeoutException();
                            } else {
                                return buffer.toByteArray();
                            }
                        }
                        break;
                    // A zero-length read ends the call at once with whatever has been gathered,
                    // which may be an empty array.
                    case 0:
                        return buffer.toByteArray();
                }
            }
        }
        // Reached when the deadline passes between driver reads, including after unlisted negative
        // codes, which just loop again. Bytes already buffered are returned here.
        if (totalLen > 0) {
            return buffer.toByteArray();
        }
        throw new SerialTimeoutException();
    }

    @Override
    public byte[] read(int timeoutMs) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        // Uses a default maximum of 1024 bytes and no terminator.
        return read(timeoutMs, 1024, null);
    }
}
