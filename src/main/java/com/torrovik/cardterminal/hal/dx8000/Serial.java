/*
 * Serial port backed by the device service. initPort() picks the service port for RS232 or USB,
 * and initOpen() opens and configures it. read(), write() and close() then work on that port, and
 * serialPort stays null until initPort() has set it. read() polls the port and gathers chunks
 * until it has the wanted size, the terminator matches or the timeout passes.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.os.RemoteException;
import android.os.SystemClock;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.serialport.USerialPort;

import java.io.ByteArrayOutputStream;

/**
 * Serial port.
 */
public class Serial extends BaseSerial {

    /**
     * USerialPort.
     */
    private USerialPort serialPort;

    /**
     * A negative timeout never expires. Otherwise 20 ms of slack is added, so a 1000 ms timeout
     * ends once more than 1020 ms have passed.
     */
    private boolean isTimeout(long startTime, int timeout) {
        if(timeout < 0) {
            return false;
        }
        return (System.currentTimeMillis() - startTime) > (timeout + 20);
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws SerialCloseException {
        try {
            // A non-zero status from the service counts as a failure, as does a service error.
            if(this.serialPort.close() != 0) {
                throw new SerialCloseException();
            }
        } catch (RemoteException e) {
            throw new SerialCloseException();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initOpen(BaudRate br, DataBits db, Parity pt, StopBits sb) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        // initPort must run first, or the null port raises SerialHardwareException. The port is
        // opened before it is configured, and service failures are reported as invalid parameters.
        // If configuration does not complete, the opened port is closed again.
        boolean opened = false;
        boolean configured = false;
        try {
            if (this.serialPort == null) {
                throw new SerialHardwareException();
            }

            if (this.serialPort.open() != 0) {
                throw new SerialOpenException();
            }
            opened = true;

            // Only the baud rate, parity and data bits go to the service, in that order; sb is not
            // passed.
            if (this.serialPort.init(br.getValue(), pt.getValue(), db.getValue()) != 0) {
                throw new SerialInvalidParamsException();
            }
            configured = true;
        } catch (RemoteException e) {
            throw new SerialInvalidParamsException();
        } finally {
            if (opened && !configured) {
                try {
                    this.serialPort.close();
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void initPort(Port portType) {
        // Other port types leave the current port unchanged.
        switch (portType.type) {
            case RS232:
                this.serialPort = DeviceHelper.me().getSerialPort("BASECOM0");
                break;
            case USB:
                this.serialPort = DeviceHelper.me().getSerialPort("USBD");
        }
    }

    /** {@inheritDoc} */
    @Override
    public byte[] read(int timeout, int size, Terminator terminator) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        // Negative timeouts are rejected here, so isTimeout() always applies its limit in this
        // method. A timeout of 0 still runs the loop once, since 0 ms elapsed is not more than 20.
        if (timeout < 0) {
            throw new SerialInvalidParamsException();
        }
        int count = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        final long startTime = System.currentTimeMillis();
        while (!this.isTimeout(startTime, timeout)) {
            BytesValue value = new BytesValue();
            try {
                // Each call asks only for the bytes still missing and waits at most for the
                // time that remains.
                int remaining = (int) Math.max(0, timeout - (System.currentTimeMillis() - startTime));
                this.serialPort.readData(size - count, value, remaining);
            } catch (RemoteException e) {
                throw new SerialDataReadException();
            }
            int length = 0;
            // A read that returns null or no data adds nothing, but it still uses up one try.
            if (value.getData() != null && value.getData().length > 0) {
                length = value.getData().length;
                output.write(value.getData(), 0, length);
            }
            count += length;
            // The terminator sees everything collected so far, not just the new chunk. For
            // example, with size 10 and 4 bytes from the first read, the next call asks for 6.
            if ((terminator != null && terminator.terminate(output.toByteArray())) || count >= size) {
                return output.toByteArray();
            }
            // Waits 100 ms before the next try, so the loop runs about every 100 ms plus the read
            // time.
            SystemClock.sleep(100);
        }
        throw new SerialTimeoutException();
    }

    /** {@inheritDoc} */
    @Override
    public void write(byte[] data) throws SerialInvalidParamsException, SerialDataWriteException {
        if (data == null) {
            throw new SerialInvalidParamsException();
        }
        try {
            // Writes with a 5000 ms service timeout. A negative result and any exception,
            // including one from a null port, become SerialDataWriteException.
            if (this.serialPort.write(data, 5000) < 0) {
                throw new SerialDataWriteException();
            }
        } catch (Exception e) {
            throw new SerialDataWriteException();
        }
    }

    /** {@inheritDoc} */
    @Override
    public byte[] read(int timeout, int size) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return this.read(timeout, size, null);
    }

    /** {@inheritDoc} */
    @Override
    public byte[] read(int timeout) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        // Without a size, up to 1024 bytes are read and no terminator is used.
        return this.read(timeout, 1024, null);
    }

}
