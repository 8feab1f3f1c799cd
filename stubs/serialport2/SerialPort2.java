// Stand-in for the MoreFun YSDK serial port (serialport2.SerialPort2, a USB serial port of the terminal): it keeps what
// is written and hands out what a run feeds in.
package serialport2;

import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

public class SerialPort2 {
    public final String address;
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    /** False makes open fail, as when nothing is attached at this address. */
    public volatile boolean attached = true;
    private boolean open;
    public int baudRate;

    public SerialPort2(String address) {
        this.address = address;
    }

    public synchronized int open(int baudRate, int dataBits, int stopBits, int parity) throws RemoteException {
        if (!attached) {
            return -1;
        }
        this.baudRate = baudRate;
        open = true;
        return 0;
    }

    public synchronized int close() throws RemoteException {
        open = false;
        return 0;
    }

    public synchronized int flush() throws RemoteException {
        incoming.reset();
        return 0;
    }

    public synchronized int write(byte[] data, int length, int timeout) throws RemoteException {
        if (!open) {
            throw new RemoteException("Unopened port");
        }
        written.write(data, 0, length);
        return 0;
    }

    /** Reads what has come in, waiting up to timeout ms for the first byte; the count read. */
    public int read(byte[] buffer, int length, int timeout) throws RemoteException {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            synchronized (this) {
                if (!open) {
                    return -1;
                }
                byte[] have = incoming.toByteArray();
                if (have.length > 0) {
                    int n = Math.min(length, have.length);
                    System.arraycopy(have, 0, buffer, 0, n);
                    incoming.reset();
                    incoming.write(have, n, have.length - n);
                    return n;
                }
            }
            if (System.currentTimeMillis() >= end) {
                return 0;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return 0;
            }
        }
    }

    /** The run sends bytes to the terminal. */
    public synchronized void feed(byte[] data) {
        incoming.write(data, 0, data.length);
    }
}
