/*
 * Exposes native UART calls from the ICBC_UART library through instance methods that forward every
 * argument unchanged and return the native int result. The value returned by open is passed as fd
 * to write, read, flush, isEmpty and close, so a port is opened first and closed last.
 */
package com.android.device;

public class serial {
    public static final String TAG = "Sirius_serial";
    public static native int icbc_uartopen(String portName, int baudrate, int
            databit, int stopbit, int parity ,int flowCtrl);//初始化串口
    public static native int icbc_uartwrite(int fd, byte[] command, int number);//写串口
    public static native int icbc_uartread(int fd, byte[] data, int i, int timeout);//读串口
    public static native int icbc_uartclose(int fd);//关闭串口
    public static native int icbc_uartflush_io(int fd);//清空串口缓冲区
    public static native int icbc_uartisempty(int fd, int timeout);
    public static native int uart_test();

    static {
        // Runs once when the class is initialized; if the library cannot be found, the first use
        // of this class fails with UnsatisfiedLinkError.
        System.loadLibrary("ICBC_UART");
    }

    public int open(String portName, int baudrate, int databit, int stopbit, int parity ,int flowCtrl)
    {
        return icbc_uartopen(portName, baudrate, databit, stopbit, parity, flowCtrl);
    }

    public int write(int fd, byte command[], int number)
    {
        return icbc_uartwrite(fd, command, number);
    }

    public int read(int fd, byte data[], int i, int timeout)
    {
        return icbc_uartread(fd, data, i, timeout);
    }

    public int close(int fd)
    {
        return icbc_uartclose(fd);
    }

    public int flush(int fd)
    {
        return icbc_uartflush_io(fd);
    }

    public int isEmpty(int fd, int timeout) {
        return icbc_uartisempty(fd, timeout);
    }
}
