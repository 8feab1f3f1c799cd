/*
 * Adapts the BaseSerial API to a TTY binder. Callers must call initPort first to pick the binder,
 * then initOpen to open and configure it, before read, write or close. Until a binder exists,
 * every operation throws SerialHardwareException. Binder exceptions are turned into typed serial
 * exceptions by checking their message text for "Unopened" or "ttyReadBlock error".
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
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
import java.util.Objects;

import app.log.Logger;

public class Serial extends BaseSerial {
    private static final String TAG = Serial.class.getCanonicalName();
    /**
     * Null until initPort runs with a USB or RS232 port; other port types leave it unchanged.
     */
    private BaseBinder serialPortBinder;


    /**
     * "Unopened" in the binder's message means the port was never opened; any other failure is
     * reported as a close error.
     */
    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (serialPortBinder == null) {
            throw new SerialHardwareException();
        }
        try {
            serialPortBinder.close();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            if (e.getMessage().contains("Unopened")) {
                throw new SerialNotOpenedException();
            } else {
                throw new SerialCloseException();
            }
        }
    }

    /**
     * 校验位转换为串口参数值
     */
    private byte getParityValue(Parity parity) {
        // Binder parity codes: EVEN is 1, ODD is 2, and every other value, including none, is 0.
        switch (parity) {
            case EVEN:
                return 1;
            case ODD:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 根据检查点判断是否超时
     *
     * @param checkPoint 检查点(开始时间)
     * @param timeOut    毫秒超时
     * @return 超时返回true
     */
    private boolean isTimeout(long checkPoint, int timeOut) {
        // 小于0认为在等待无限长时间
        if (timeOut < 0) return false;
        // 否则比较已过时间，留20毫秒余量
        return (System.currentTimeMillis() - checkPoint) > timeOut + 20;
    }

    /**
     * Opening and configuring are separate steps: an open failure gives SerialOpenException, while
     * an init failure is an open error only if the message says "Unopened" and is otherwise
     * treated as bad parameters.
     */
    @Override
    public void initOpen(BaudRate bitRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (serialPortBinder == null) {
            throw new SerialHardwareException();
        }
        try {
            serialPortBinder.open();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new SerialOpenException();
        }
        try {
            serialPortBinder.init(bitRate.getValue(), (byte) dataBits.getValue(), getParityValue(parity), (byte) stopBits.getValue());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            if (e.getMessage().contains("Unopened")) {
                throw new SerialOpenException();
            } else {
                throw new SerialInvalidParamsException();
            }
        }
    }

    @Override
    public void initPort(Port port) {
        // USB and RS232 both use RS232USBBinder. On model "P2000L" the path is forced to
        // "/dev/ttyGS", so port number 1 opens "/dev/ttyGS1"; other models use the port's own
        // path.
        switch (port.type) {
            case USB:
            case RS232:
                if (Objects.equals(AbstractTerminal.getInstance().getModel(), "P2000L")) {
                    this.serialPortBinder = new RS232USBBinder(
                      "/dev/ttyGS",
                      port.number
                    );
                } else {
                    this.serialPortBinder = new RS232USBBinder(
                      port.path,
                      port.number
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads in chunks until the terminator accepts the buffer, at least length bytes arrive, or
     * the total timeout plus a 20 ms margin passes. Each chunk is at most 2048 bytes and each
     * binder call waits at most 2000 ms. For example, timeout 500 and length 100 give chunks of
     * 100 bytes and 500 ms per call.
     */
    @Override
    public byte[] read(int timeout, int length, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (serialPortBinder == null) {
            throw new SerialHardwareException();
        }
        if (timeout < 0) {
            throw new SerialInvalidParamsException();
        }
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        int dataLength = 0;
        int chunkSize = 2048;
        if (length < 2048) {
            chunkSize = length;
        }
        int segmentTimeout = 2000;
        if (segmentTimeout > timeout) {
            segmentTimeout = timeout;
        }
        long timeCheckPoint = System.currentTimeMillis();
        int readBytes = 0;
        // With timeout 0 the binder call gets 0 ms, and the loop ends after more than 20 ms have
        // passed.
        while (!isTimeout(timeCheckPoint, timeout)) {
            byte[] readedBytes = null;
            try {
                readedBytes = serialPortBinder.readData(segmentTimeout, chunkSize);
            } catch (Exception e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                if (e.getMessage().contains("Unopened")) {
                    throw new SerialNotOpenedException();
                } else if (e.getMessage().contains("ttyReadBlock error")) {
                    throw new SerialDataReadException();
                }
            }
            if (readedBytes != null) {
                dataLength = readedBytes.length;
                res.write(readedBytes, 0, dataLength);
            } else {
                dataLength = 0;
            }
            readBytes += dataLength;
            // The terminator sees the whole buffer gathered so far on every pass, even when
            // nothing new arrived.
            if (terminator != null && terminator.terminate(res.toByteArray())) {
                return res.toByteArray();
            }
            if (readBytes >= length) {
                return res.toByteArray();
            }
        }
        // Reached only when neither the terminator nor the length limit was satisfied in time.
        throw new SerialTimeoutException();
    }

    /**
     * Null data is rejected before the binder is called; a send failure is "not opened" only when
     * the message says "Unopened".
     */
    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (serialPortBinder == null) {
            throw new SerialHardwareException();
        }
        if (data == null) {
            throw new SerialInvalidParamsException();
        }
        try {
            serialPortBinder.sendData(data);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            if (e.getMessage().contains("Unopened")) {
                throw new SerialNotOpenedException();
            } else {
                throw new SerialDataWriteException();
            }
        }
    }

    @Override
    public byte[] read(int timeout, int length) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return this.read(timeout, length, null);
    }

    /**
     * A single binder read with no length limit; any failure without a recognised message is
     * reported as a timeout.
     */
    @Override
    public byte[] read(int timeout) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (serialPortBinder == null) {
            throw new SerialHardwareException();
        }
        if (timeout < 0) {
            throw new SerialInvalidParamsException();
        }
        try {
            return serialPortBinder.readData(timeout);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            if (e.getMessage().contains("Unopened")) {
                throw new SerialNotOpenedException();
            } else if (e.getMessage().contains("ttyReadBlock error")) {
                throw new SerialDataReadException();
            } else {
                throw new SerialTimeoutException();
            }
        }
    }
}
