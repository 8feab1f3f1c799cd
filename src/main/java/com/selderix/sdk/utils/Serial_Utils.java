/*
 * Wraps a native serial object behind static methods that all share one descriptor, fd. openSerial
 * must run first: it creates the serial object and stores the descriptor that close, flush,
 * isEmpty, readSerial and writeSerial then pass on. Each call logs its result and returns -1 when
 * the native call throws, including when no serial object exists yet.
 */
package com.selderix.sdk.utils;

import android.util.Log;

import com.android.device.serial;
import com.selderix.file.logfile;

import java.io.File;

public class Serial_Utils {
    public static String PORT_PATH = "/dev/ttyMSM1";
    public static int bps = 115200;
    private static final String TAG = "SerialUtils";
    private static serial mSerial;
    private static Serial_Utils mSerialUtils;
    /**
     * Descriptor shared by every method; -1 means no port is open, and it stays -1 after a failed
     * open.
     */
    static int fd = -1;

    public Serial_Utils() {
    }

    /**
     * Returns the native close result, or -1 if the call throws; fd keeps its value here.
     */
    public static int close() {
        int result = -1;

        try {
            result = mSerial.close(fd);
            logfile.printLog("SerialUtils===close: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int flush() {
        int result = -1;

        try {
            result = mSerial.flush(fd);
            logfile.printLog("SerialUtils===flush: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lazily creates one shared instance; all members are static, so the instance only routes
     * calls to them.
     */
    public static Serial_Utils getInstance() {
        if (mSerialUtils == null) {
            mSerialUtils = new Serial_Utils();
        }

        return mSerialUtils;
    }

    /**
     * timeout is forwarded unchanged to the native isEmpty; SerialPortDriverImpl passes 0 or 1.
     */
    public static int isEmpty(int timeout) {
        int ret = -1;

        try {
            ret = mSerial.isEmpty(fd, timeout);
            logfile.printLog("SerialUtils===isEmpty: " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @param portPath
     * @param bps
     * @param flowCtrl
     * @param databits
     * @param stopbits
     * @param parity   parity as a character code ('N', 'E' or 'O')
     * @return fd
     */
    public static int openSerial(String portPath, int bps, int flowCtrl, int databits, int stopbits, int parity) {
        if (mSerial == null) {
            mSerial = new serial();
        }

        Log.e("SerialUtils", "PORT_PATH: " + portPath + ", bps: " + bps + ", flow_ctrl: " + flowCtrl + ", databits: " + databits + ", stopbits: " + stopbits + ", parity: " + parity);

        try {
            File device = new File(portPath);
            // Closes whatever descriptor was held before and clears fd, so a port that fails to
            // open returns -1 rather than the old descriptor.
            if (mSerial != null) {
                mSerial.close(fd);
                fd = -1;
            }

            // fd is reassigned only when the device file is both readable and writable; otherwise
            // -1 is returned.
            if (device.canRead() && device.canWrite()) {
                fd = mSerial.open(portPath, bps, flowCtrl, databits, stopbits, parity);
            }

            Log.e("SerialUtils", "openSerialPort: fd = " + fd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fd;
    }

    /**
     * @param rbuf    read buffer
     * @param RecALen rbuf len
     * @param timeout ms, timeout to read (rounded up to whole seconds)
     * @return read length.
     */
    public static int readSerial(byte[] rbuf, int RecALen, int timeout) {
        int result = -1;

        try {
            logfile.printLog("SerialUtils===readSerial: start");
            // Converts the millisecond timeout to whole seconds, rounding up: 1500 gives 1 with
            // remainder 500, so 2; 2000 gives exactly 2; 0 gives 0.
            int tp2 = timeout / 1000;
            int tp3 = timeout % 1000;
            int RecBufLen = tp3 != 0 ? tp2 + 1 : tp2;
            // Returns the native read count, with the data written into rbuf in place.
            result = mSerial.read(fd, rbuf, RecALen, RecBufLen);
            logfile.printLog(
                    "SerialUtils===readSerial: read len = \" + RecBufLen, read rbuf = " + BytesUtil.bytes2HexString(rbuf));

        } catch (Exception e) {
            e.printStackTrace();
            logfile.printLog("SerialUtils===Exception: " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns the native write result unchanged, or -1 if the call throws.
     */
    public static int writeSerial(byte[] write, int length) {
        int result = -1;

        try {
            logfile.printLog("SerialUtils===writeSerial: start");
            result = mSerial.write(fd, write, length);
            logfile.printLog("SerialUtils===writeSerial: write ret = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            logfile.printLog("SerialUtils===Exception: " + e.getMessage());
        }

        return result;
    }

}
