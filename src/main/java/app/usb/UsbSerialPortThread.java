/*
 * Polls the USB serial port on a background thread and appends every received byte to a public
 * concurrent queue that other threads can read. The constructor captures the port from
 * CommSerialPort.usbPort and creates the thread; start sets the running flag and starts it; stop
 * clears the flag and waits for the loop to exit. A Thread can be started only once, so an
 * instance cannot be restarted after stop.
 */
package app.usb;

import android.util.Log;

import comm2.CommSerialPort;

import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.codec3.ByteUtil;

public class UsbSerialPortThread {


    public final String tag = UsbSerialPortThread.class.getName();
    /**
     * Volatile so the reader thread sees the write made by stop and leaves its loop.
     */
    public volatile boolean running;
    public UsbSerialPortDevice port;

    public UsbSerialPortThread() {
        // The port is captured once here, so later changes to CommSerialPort.usbPort do not reach
        // this instance.
        port = CommSerialPort.usbPort;
        recvQueue = new ConcurrentLinkedQueue<>();


        Log.d(tag, "UsbSerialPortThread Init");
        thread = new ReaderThread();
    }

    public final int bufferSize = 64;
    // buffer to receive data
    public ConcurrentLinkedQueue<Byte> recvQueue;

    public ReaderThread thread = null;


    /**
     * start reader thread
     */
    public void start() {
        Log.d(tag, "UsbUsbSerialThread start");

        running = true;
        if (thread != null) {
            thread.start();
        }
    }

    /**
     * stop reader thread
     */
    public void stop() {
        Log.d(tag, "UsbUsbSerialThread stop start");
        running = false;
        try {
            // Blocks until the reader loop finishes; if start was never called, join returns at
            // once because the thread is not alive.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(tag, "UsbUsbSerialThread stop end");
    }


    public class ReaderThread extends Thread {

        @Override
        public void run() {
            synchronized (this) {
                Log.d(tag, "UsbUsbSerialThread run1");
                // read buffer for usb serial port
                byte[] bufRecv = null;


                // Empties the queue before reading so it starts with no bytes from before this
                // loop.
                recvQueue.clear();

                while (running) {
                    if (port != null) {
                        try {
                            bufRecv = new byte[bufferSize];
                            // A fresh 64-byte buffer is passed each time, but the array the port
                            // returns is what gets queued, so its length decides how many bytes
                            // are added.
                            bufRecv = port.read(bufRecv, 0, bufferSize);
                            if (bufRecv != null) {
                                Log.d(tag, "serialport recv:" + ByteUtil.toHexString(bufRecv));
                                for (int i = 0; i < bufRecv.length; i++) {
                                    // Each byte is boxed and added on its own, so readers can see
                                    // a partial chunk while this loop is still adding.
                                    recvQueue.add(bufRecv[i]);
                                }
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

        } // run end

    }

    public final void onData(byte[] data) {
    }

}
