package comm2;

import android.content.Context;

import app.message2.ApduParser;

/**
 * Byte port: call init once with a Context, then connect before read or write.
 */
public interface SerialPort2 extends ApduParser.Channel {
    public void init(Context context);

    public boolean connect(String portName);
    public boolean isOpen();

    public void close();

    public void disconnect();


    public int available();
    public int read(byte[] data, int offset, int length);

    public void clearBuffer();


    public int write(byte[] data, int offset, int count);
}
