/*
 * Opens a serial device node through native code and exposes the returned descriptor as a pair of
 * streams. When the node is not readable and writable, the constructor first runs the configured
 * su binary to chmod it, and fails with SecurityException if that does not succeed. setSuPath must
 * be called before construction to change the binary, since suPath is read at that point.
 */
package com.mf.mpos.message.comm.usbserviceport;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口设备类。
 */
public class UsbSerialPortDevice
{
    public static final String LOG_TAG = "SerialPort";
    public FileDescriptor fileDescriptor;
    public FileInputStream inputStream;
    public FileOutputStream outputStream;

    public UsbSerialPortDevice(File device, int baudrate, int flags) throws SecurityException, IOException
    {
        /* Check access permission */
        if (!device.canRead() || !device.canWrite())
        {
            try
            {

                /* Missing read/write permission, trying to chmod the file */
                Process su;
                su = Runtime.getRuntime().exec(suPath);
                // Quote the path so the shell treats it as a single argument
                String cmd = "chmod 666 '" + device.getAbsolutePath().replace("'", "'\\''") + "'\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // Success needs both exit code 0 and a recheck showing the permissions really
                // changed.
                if ((su.waitFor() != 0) || !device.canRead()
                        || !device.canWrite())
                {
                    throw new SecurityException();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Every failure, including the one thrown just above, is rethrown as a bare
                // SecurityException.
                throw new SecurityException();
            }
        }

        // A null descriptor from native code is turned into IOException, so a constructed object
        // always has both streams.
        fileDescriptor = open(device.getAbsolutePath(), baudrate, flags);
        if (fileDescriptor == null)
        {
            Log.i("SerialPort", "open() return null");
            throw new IOException();
        }

        inputStream = new FileInputStream(fileDescriptor);
        outputStream = new FileOutputStream(fileDescriptor);
    }

    public static void setSuPath(String suPath)
    {
        // Null or empty values are ignored, and the previous path is kept.
        if (TextUtils.isEmpty(suPath))
            return;
        UsbSerialPortDevice.suPath = suPath;
    }

    public InputStream getInputStream()
    {
        return inputStream;
    }

    /**
     * Returns the same buffer when at least one byte was read, and null otherwise. It also returns
     * null when len is 0 or less or there is no stream. The number of bytes read is not reported,
     * and an IOException is rethrown unchecked.
     */
    public byte[] read(byte[] buffer, int off, int len)
    {
        if (len <= 0)
            return null;

        if (inputStream != null)
        {
            int ret = -1;
            try
            {
                ret = inputStream.read(buffer, off, len);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            if (ret > 0)
            {
                return buffer;
            }
        }

        return null;
    }

    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    // JNI
    private native static FileDescriptor open(String path, int baudrate, int flags);

    public native void close();

    static
    {
        System.loadLibrary("android_serial_port");
    }

    public static String suPath = "/system/bin/su";
}
