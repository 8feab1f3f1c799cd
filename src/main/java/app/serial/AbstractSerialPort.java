package app.serial;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import serialport.ReadResult;

/**
 * A serial device file (e.g. /dev/ttyGS0, the USB gadget port) opened for reading and writing;
 * a thread hands every chunk it reads to onDataReceived.
 */
public abstract class AbstractSerialPort {
    public final String path;
    public FileInputStream input;
    public FileOutputStream output;
    public Thread readThread;
    public volatile boolean open;

    public AbstractSerialPort(String path) {
        this.path = path;
    }

    public abstract void onDataReceived(ReadResult response);

    public void open() throws IOException {
        if (open) return;
        input = new FileInputStream(path);
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            try { input.close(); } catch (IOException ignored) { }
            throw e;
        }
        open = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[512];
                try {
                    while (open) {
                        int n = input.read(buffer);
                        if (n < 0) break;
                        if (n > 0) onDataReceived(new ReadResult(Arrays.copyOf(buffer, n)));
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "SerialRead " + path);
        readThread.start();
    }

    public boolean isOpen() {
        return open;
    }

    public void writeBytes(byte[] data) {
        try {
            if (open) output.write(data);
        } catch (IOException e) {
            // the port went away
        }
    }

    public void close() {
        open = false;
        try {
            if (input != null) input.close();
            if (output != null) output.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
