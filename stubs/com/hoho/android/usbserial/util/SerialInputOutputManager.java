// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.util.SerialInputOutputManager:
// a Runnable that reads a port until stopped and hands each chunk to its listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        running = true;
        byte[] buf = new byte[4096];
        try {
            while (running) {
                int n = port.read(buf, 200);
                Listener l = listener;
                if (n > 0 && running && l != null) {
                    l.onNewData(java.util.Arrays.copyOf(buf, n));
                }
            }
        } catch (IOException | RuntimeException e) {
            Listener l = listener;
            if (running && l != null) {
                l.onRunError(e);
            }
        } finally {
            running = false;
        }
    }

    public void start() {
        new Thread(this, "SerialInputOutputManager").start();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }
}
