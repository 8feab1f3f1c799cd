// Stand-in for the USDK (com.usdk.apiservice) serial port: what is written to it is kept; what the peer
// sends (feed) is read back.
package com.usdk.apiservice.aidl.serialport;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.BytesValue;

import java.io.ByteArrayOutputStream;

public class USerialPort {
    public final String deviceName;
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private boolean open;
    public int baudRate;

    public USerialPort(String deviceName) {
        this.deviceName = deviceName;
    }

    /** Bytes the peer sends. */
    public synchronized void feed(byte[] data) {
        incoming.write(data, 0, data.length);
    }

    public synchronized int open() throws RemoteException {
        open = true;
        return 0;
    }

    public synchronized int init(int baudRate, int parity, int dataBits) throws RemoteException {
        if (!open || baudRate <= 0) {
            return 139;
        }
        this.baudRate = baudRate;
        return 0;
    }

    public synchronized int close() throws RemoteException {
        if (!open) {
            return 143;
        }
        open = false;
        return 0;
    }

    public synchronized int write(byte[] data, int timeout) throws RemoteException {
        if (!open) {
            return -1;
        }
        written.write(data, 0, data.length);
        return data.length;
    }

    public synchronized int readData(int size, BytesValue value, int timeout) throws RemoteException {
        if (!open) {
            return -1;
        }
        byte[] all = incoming.toByteArray();
        int n = Math.min(size, all.length);
        value.setData(java.util.Arrays.copyOf(all, n));
        incoming.reset();
        incoming.write(all, n, all.length - n);
        return n;
    }
}
