// Stand-in for the Topwise (com.topwise.cloudpos) serial port: keeps what is sent; hands out what the peer fed.
package com.topwise.cloudpos.aidl.serialport;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

public class AidlSerialport {
    public final int port;
    public final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private boolean open;
    public int baudRate;

    public AidlSerialport(int port) {
        this.port = port;
    }

    public synchronized void feed(byte[] data) {
        incoming.write(data, 0, data.length);
    }

    public synchronized boolean open() throws RemoteException {
        open = true;
        return true;
    }

    public synchronized boolean close() throws RemoteException {
        boolean was = open;
        open = false;
        return was;
    }

    public synchronized boolean init(int baudRate, byte dataBits, byte parity, byte stopBits) throws RemoteException {
        if (!open || baudRate <= 0) {
            return false;
        }
        this.baudRate = baudRate;
        return true;
    }

    public synchronized byte[] readData(int timeout) throws RemoteException {
        if (!open) {
            throw new RemoteException("port closed");
        }
        byte[] data = incoming.toByteArray();
        incoming.reset();
        return data;
    }

    public synchronized int sendData(byte[] data, int timeout) throws RemoteException {
        if (!open) {
            throw new RemoteException("port closed");
        }
        sent.write(data, 0, data.length);
        return data.length;
    }
}
