/*
 * Implements SerialPort2 over the serial device at "/dev/ttyGS0" using AbstractSerialPort. init()
 * must be called first: it creates the port, whose onDataReceived callback appends each received
 * byte to a queue that read() and available() drain without blocking. connect() opens the port and
 * disconnect() or close() shuts it, and each of them updates the connected flag that isOpen()
 * reports.
 */
package comm2;

import android.content.Context;
import android.util.Log;

import app.serial.AbstractSerialPort;
import app.pos.device.HexUtils;
import app.usb.UsbSerialPortThread;
import serialport.ReadResult;

import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommSerialPort implements SerialPort2 {
    public static UsbSerialPortDevice usbPort;
    public static UsbSerialPortDevice getUsbPort() {
        return usbPort;
    }
    public final int bufferSize = 64;
    //UsbSerial
    public UsbSerialPortThread driver;
    public Context context;
    public AbstractSerialPort serialPort;

    public final String tag = "CommSerialPort";
    public boolean connected = false;
    public boolean ready = false;
    public ConcurrentLinkedQueue<Byte> queue = new ConcurrentLinkedQueue<Byte>();

    @Override
    public int write(byte[] data, int offset, int length) {
        if (serialPort != null && serialPort.isOpen()) {
            // Sends a copy of data[offset, offset+length) and reports length as written without
            // checking the result of writeBytes; returns 0 when the port is missing or closed.
            serialPort.writeBytes(Arrays.copyOfRange(data, offset, offset + length));
            return length;
        }else  {

            return 0;
        }


    }

    @Override
    public void disconnect() {
        try {
            connected = false;
            // Throws a NullPointerException, which is only printed, if init() never created the
            // port.
            serialPort.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean connect(String str) {
        Log.d(tag, "connect:" + str);

        if(this.isOpen()){
            return true;
        }
        try {

            // str is only logged. An open failure is rethrown unchecked, so the caller gets an
            // exception instead of false.
            serialPort.open();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        connected = true;
        return true;
    }



    @Override
    public void close() {
        connected = false;
        serialPort.close();
    }

    @Override
    public boolean isOpen() {
        // Reflects only the flag set by connect() and cleared by disconnect() or close(), not the
        // port's own state.
        if (connected) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void clearBuffer() {
        if (queue != null) {
            queue.clear();
        }
    }
    @Override
    public int read(byte[] data, int offset, int length) {
        int cs = 0;
        if (serialPort != null) {
            while (cs < length && !queue.isEmpty()) {// pop_front
                // The lock is taken for each byte, and a null poll ends the copy when another
                // reader empties the queue first.
                synchronized (queue){
                    Byte b = queue.poll();
                    if (b == null) break;
                    data[cs + offset] = b;
                    cs++;
                }
            }
        }

        return cs;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        try {
            serialPort = new AbstractSerialPort("/dev/ttyGS0") {
                @Override
                public void onDataReceived(ReadResult response) {

                    Log.d(tag, "onDataReceived: "+HexUtils.bytesToHex(response.data));

                    // Runs on the port's receive path; bytes are appended in arrival order.
                    for (int i = 0; i < response.data.length; i++) {
                        queue.add(response.data
                                [i]); // 加到fifo queue后面
                    }

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int available() {
        if (queue != null){
            return queue.size();
        }
        else {
            return 0;
        }

    }

}
