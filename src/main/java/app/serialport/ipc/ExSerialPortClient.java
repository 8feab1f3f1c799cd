/*
 * Wraps an ExSerialPort so callers need not handle RemoteException. Failures print a stack trace
 * and return a fallback: -1 from read, false from open, write and close, and nothing from flush.
 */
package app.serialport.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

public class ExSerialPortClient {

    public final ExSerialPort remote;

    public ExSerialPortClient(ExSerialPort remote) {
        // A null port is rejected at construction with NullPointerException, so the methods below
        // never check it.
        this.remote = Objects.requireNonNull(remote);
    }

    public int read(byte[] data, int timeoutMs) {
        try {
            return remote.read(data, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A transport failure and a service-reported -1 look the same to the caller.
        return -1;
    }

    public void flush() {
        try {
            remote.flush();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean open(int timeoutMs, Bundle serialPortOpenConfig) {
        try {
            return remote.open(timeoutMs, serialPortOpenConfig);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean write(byte[] data) {
        try {
            return remote.write(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean close() {
        try {
            return remote.close();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

}
