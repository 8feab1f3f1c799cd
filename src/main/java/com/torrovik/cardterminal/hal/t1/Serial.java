/*
 * Talks to a serial port through the platform serial-port service. initPort fetches the handle and
 * initOpen opens and configures it. read and write throw SerialOpenException until both the open
 * and the init results are true, and close clears those flags again. Reads poll the service every
 * 100 ms and gather bytes until a terminator matches, a byte limit is reached or the timeout
 * passes.
 */
package com.torrovik.cardterminal.hal.t1;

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
import com.topwise.cloudpos.aidl.serialport.AidlSerialport;

import java.io.ByteArrayOutputStream;

public class Serial extends BaseSerial {

    private AidlSerialport serialport = null;
    private boolean isSerialPortOpen = false;
    private boolean isSerialPortInit = false;
    /**
     * Service port number used by initPort, whatever Port is passed in.
     */
    private int mPort = 2;

    /**
     * A negative timeout never expires. Otherwise 20 ms of grace is added, so a 1000 ms timeout
     * expires once more than 1020 ms have passed.
     */
    private boolean isTimeout(long start, int timeout) {
        if (timeout < 0) {
            return false;
        }
        long milis = System.currentTimeMillis() - start;
        return milis > timeout + 20;
    }

    /**
     * Clears both flags, so read and write fail with SerialOpenException until initOpen runs
     * again.
     */
    @Override
    public void close() throws SerialCloseException, SerialHardwareException {
        try {
            serialport.close();
            isSerialPortOpen = false;
            isSerialPortInit = false;
        } catch (RemoteException e) {
            throw new SerialCloseException();
        }
    }


    /**
     * Requires initPort first, or it throws SerialHardwareException. The port is opened, closed
     * and opened again; the flag keeps the second open's result before init applies the line
     * settings.
     */
    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        try {
            if (serialport == null) {
                throw new SerialHardwareException();
            }
            isSerialPortOpen = serialport.open();
            serialport.close();
            isSerialPortOpen = serialport.open();
            isSerialPortInit = serialport.init(baudRate.getValue(), (byte)dataBits.getValue(), (byte) parity.getValue(), (byte)stopBits.getValue());
        } catch (RemoteException e) {
            throw new SerialOpenException();
        }
    }

    @Override
    public void initPort(Port port) {
       serialport = DeviceServiceManager.getInstance().getSerialPort(mPort);
    }

    /**
     * At least one poll always happens, because the grace period has not run out on entry. On
     * every pass the terminator sees all bytes gathered so far. The limit is checked against the
     * total after whole chunks are appended, so with limit 10 and two 8-byte chunks, 16 bytes come
     * back. A limit of 0 or less returns after the first poll, possibly with an empty array.
     */
    @Override
    public byte[] read(int timeOutMilis, int limit, Terminator terminator) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if(!isSerialPortOpen || !isSerialPortInit){
            throw new SerialOpenException();
        }
        if(timeOutMilis < 0){
            throw new SerialInvalidParamsException();
        }
        int readBytes = 0;
        int readSegmentBytes = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long start = System.currentTimeMillis();
        while (!isTimeout(start,timeOutMilis)) {
            byte[] bytes;
            try {
                bytes = serialport.readData(0);
            } catch (RemoteException e) {
                throw new SerialDataReadException();
            }
            if (bytes != null && bytes.length > 0) {

                readSegmentBytes = bytes.length;
                data.write(bytes, 0, readSegmentBytes);
            } else readSegmentBytes = 0;
            readBytes += readSegmentBytes;
            if (terminator != null && terminator.terminate(data.toByteArray())) return data.toByteArray();
            else if(readBytes >= limit) return data.toByteArray();
            SystemClock.sleep(100);
        }
        throw new SerialTimeoutException();

    }

    /**
     * Rejects an unopened port and null data before sending; a RemoteException becomes
     * SerialDataWriteException.
     */
    @Override
    public void write(byte[] data) throws SerialOpenException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if(!isSerialPortOpen || !isSerialPortInit){
            throw new SerialOpenException();
        }
        if(data == null){
            throw new SerialInvalidParamsException();
        }
        try {
            serialport.sendData(data,60000);
        } catch (RemoteException e) {
            throw new SerialDataWriteException();
        }
    }

    @Override
    public byte[] read(int timeOutMilis, int limit) throws SerialOpenException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeOutMilis, limit,null);
    }

    /**
     * Reads without a terminator, with a limit of 1024 bytes.
     */
    @Override
    public byte[] read(int timeOutMilis) throws SerialOpenException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeOutMilis, 1024,null);
    }
}
