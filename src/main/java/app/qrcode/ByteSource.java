/*
 * Abstracts a timed byte input that is read one byte or one block at a time.
 */
package app.qrcode;

import java.io.IOException;

public interface ByteSource {
    void setTimeouts(int connectMs,int rxMs);
    int readByte() throws IOException;

    int read(byte[] into, int offset, int maxCount) throws IOException;
}
