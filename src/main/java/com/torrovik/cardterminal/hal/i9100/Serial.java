/*
 * Wraps the vendor serial port driver on one fixed device path. initPort must run first to obtain
 * the driver: until then close throws SerialNotOpenedException, and the open, read and write
 * methods throw SerialHardwareException. read collects chunks until a terminator matches,
 * bufferSize bytes arrive or the timeout passes.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.util.Log;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.selderix.smartpos.device.core.SerialPortDriverImpl;

import java.io.ByteArrayOutputStream;

import app.log.Logger;

public class Serial extends BaseSerial {

    private static final String TAG = Serial.class.getName();
    private SerialPortDriverImpl mSerialPortDriverImpl;
    /**
     * The port opened by initOpen no matter which Port was given to initPort.
     */
    private String PORT_PATH = "/dev/ttyGS0";

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (mSerialPortDriverImpl == null)
            throw new SerialNotOpenedException();
        try {
            mSerialPortDriverImpl.close();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new SerialCloseException();
        }
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (mSerialPortDriverImpl == null)
            throw new SerialHardwareException();
        try {
            // Only baud rate, parity and data bits reach the driver.
            boolean load_result = mSerialPortDriverImpl.open(PORT_PATH, baudRate.getValue(), parity.getValue(), dataBits.getValue());
            if (!load_result) {
                Logger.getInstance().error(TAG, String.format("port=%s baud rate=%d parity=%d data bits=%d", PORT_PATH, baudRate.getValue(), parity.getValue(), dataBits.getValue()));
                throw new SerialInvalidParamsException();
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new SerialOpenException();
        }

    }

    @Override
    public void initPort(Port port) {
        mSerialPortDriverImpl = SerialPortDriverImpl.getInstance();
    }

    @Override
    public byte[] read(int timeoutMillis, int bufferSize, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException{
        if (mSerialPortDriverImpl == null)
            throw new SerialHardwareException();
        if (timeoutMillis < 0)
            throw new SerialInvalidParamsException();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int perReadBufferSize = 2048;
        int perReadTimeout = 2000;
        // Chunk size is min(2048, bytes still missing) and per-chunk wait is min(2000,
        // timeoutMillis), so the result never exceeds bufferSize.
        if (perReadTimeout > timeoutMillis) {
            perReadTimeout = timeoutMillis;
        }
        final long startTime = System.currentTimeMillis();
        int readCount = 0;
        // The loop keeps reading even when a chunk returns zero bytes, and stops only on a match,
        // a full buffer or the timeout.
        while (!isTimeout(startTime, timeoutMillis)) {
            int ret = 0;
            // Example: bufferSize 3000 gives a first chunk of 2048 and, if that fills, a second
            // chunk of min(2048, 952), which is 952.
            byte[] bytes = new byte[Math.min(perReadBufferSize, bufferSize - readCount)];
            try {
                ret = mSerialPortDriverImpl.read(bytes, perReadTimeout);
                if (ret < 0) {
                    throw new SerialDataReadException();
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                // The driver's exception is only logged; the caller sees a SerialDataReadException
                // with no cause attached.
                throw new SerialDataReadException();
            }
            data.write(bytes, 0, ret);
            readCount += ret;
            if (terminator != null) {
                // The terminator sees all bytes gathered so far, not just the latest chunk, so a
                // marker split across two chunks is still found.
                if (terminator.terminate(data.toByteArray())) {
                    return data.toByteArray();
                }
            }
            if (readCount >= bufferSize) {
                return data.toByteArray();
            }
        }
        // Reached only when the time runs out with neither a terminator match nor bufferSize
        // bytes.
        throw new SerialTimeoutException();
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (mSerialPortDriverImpl == null)
            throw new SerialHardwareException();
        if (data == null) {
            throw new SerialInvalidParamsException();
        }
        int ret = 0;
        try {
            // Each write waits up to 20000 ms, and a negative return count is reported as
            // SerialDataWriteException.
            ret = mSerialPortDriverImpl.write(data, 20000);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new SerialDataWriteException();
        }
        if (ret < 0) {
            throw new SerialDataWriteException();
        }
    }

    private byte getParityValue(Parity parity) {
        switch (parity) {
            case ODD:
                return 2;
            case EVEN:
                return 1;
            case NO:
                return 0;
        }
        return 0;
    }

    /**
     * Adds a 20 ms margin: with timeoutMillis 5000, the loop stops only once more than 5020 ms
     * have passed. A negative timeout never expires, but both public reads reject it before
     * reaching here.
     */
    private boolean isTimeout(long startTime, int timeoutMillis) {
        if (timeoutMillis < 0)
            return false;
        return System.currentTimeMillis() - startTime > timeoutMillis + 20;
    }

    @Override
    public byte[] read(int timeoutMillis, int bufferSize) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException{
        return this.read(timeoutMillis, bufferSize, null);
    }

    @Override
    public byte[] read(int timeoutMillis) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException{
        if (mSerialPortDriverImpl == null)
            throw new SerialHardwareException();
        if (timeoutMillis < 0)
            throw new SerialInvalidParamsException();

        // Reads without a terminator, returning once 1024 bytes have arrived or failing with
        // SerialTimeoutException.
        int bufferSize = 1024;

        return this.read(timeoutMillis, bufferSize, null);
    }
}
