/*
 * Picks a concrete serial implementation from the port type in initPort and forwards each later
 * call to it: a UsbAsSerial for USB ports and an RSSerial for RS232 ports. Until initPort has set
 * one, close, initOpen and write do nothing and the read overloads return null. write also cuts
 * the data into 1024-byte pieces before forwarding them.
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

import java.util.Arrays;

/**
 * Class for serial port using
 */
public class Serial extends BaseSerial {

    /**
     * Delegate chosen by initPort; it stays null until a USB or RS232 port has been given.
     */
    private BaseSerial serial;
    private final Context context;

    public Serial(Context context) {
        this.context = context;
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        if (serial != null)
            serial.close();
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        if (serial != null)
            serial.initOpen(baudRate, dataBits, parity, stopBits);
    }

    @Override
    public void initPort(Port port) {
        // Any other port type leaves the current delegate in place, so an implementation chosen
        // earlier gets initPort with the new port.
        switch (port.type) {
            case USB:
                serial = new UsbAsSerial(context);
                break;
            case RS232:
                serial = new RSSerial(context);
                break;
            default:
                break;
        }
        if (serial != null)
            serial.initPort(port);
    }

    @Override
    public byte[] read(int timeoutMs, int len) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        // Forwards to the delegate's terminator-aware read with a null terminator.
        if (serial != null)
            return serial.read(timeoutMs, len, null);
        return null;
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException, SerialOpenException {
        int TRANSFER_SIZE = 1024;
        if (serial != null) {
            // Sends the data in consecutive slices of at most 1024 bytes, one delegate write each:
            // 2500 bytes go out as 1024, 1024 and 452. Empty data makes no write, and an exception
            // in one slice stops the rest.
            for (int off = 0; off < data.length; off += TRANSFER_SIZE) {
                serial.write(Arrays.copyOfRange(data, off, Math.min(data.length, off + TRANSFER_SIZE)));
            }
        }
    }

    @Override
    public byte[] read(int timeoutMs, int len, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if (serial != null)
            return serial.read(timeoutMs, len, terminator);
        return null;
    }

    @Override
    public byte[] read(int timeoutMs) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        // Calls the delegate's three-argument read with a fixed 1024-byte maximum, so the
        // delegate's own one-argument read is never used through this class.
        if (serial != null)
            return serial.read(timeoutMs, 1024, null);
        return null;
    }
}
