/*
 * Wraps an ISerialPort so callers need not handle RemoteException: each method forwards to the
 * remote and, on failure, prints the stack trace and returns a fallback, 0 for read and false for
 * the boolean calls.
 */
package serialport;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

public class SerialPortProxy {
    public final ISerialPort remote;

    public SerialPortProxy(ISerialPort iSerialPort) {
        // A null port fails here with NullPointerException rather than on the first call.
        this.remote = Objects.requireNonNull(iSerialPort);
    }

    public int read(byte[] buffer, int timeoutMs) {
        try {
            return this.remote.read(buffer, timeoutMs);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed call returns 0, the same as a read that got no bytes, so callers cannot
            // tell them apart.
            return 0;
        }
    }

    public void flush() {
        try {
            this.remote.flush();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean configure(int baudRate, Bundle bundle) {
        try {
            return this.remote.configure(baudRate, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean write(byte[] bytes) {
        try {
            return this.remote.write(bytes);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean close() {
        try {
            return this.remote.close();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
