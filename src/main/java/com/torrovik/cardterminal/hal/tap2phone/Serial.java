/*
 * Serial port with no effect: port setup, opening, writing and closing do nothing. Each read
 * overload returns an empty array at once, whatever the length, timeout or terminator. Callers
 * waiting for data therefore never block and always receive zero bytes.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

public class Serial extends BaseSerial {

    @Override
    public void initPort(Port port) {

    }

    @Override
    public void initOpen(BaudRate baudRate_9600, DataBits dataBits_8_db, Parity ParityNone, StopBits stopBit1) {

    }

    @Override
    public void write(byte[] argument) {

    }

    @Override
    public void close() {

    }

    @Override
    public byte[] read(int length) {
        return new byte[0];
    }

    @Override
    public byte[] read(int length, int timeout) {
        return new byte[0];
    }

    /**
     * Declares the base class's checked serial exceptions but never throws them; callers still
     * have to handle them at compile time.
     */
    @Override
    public byte[] read(int length, int timeout, Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return new byte[0];
    }
}
