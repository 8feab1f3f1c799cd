/*
 * Decrypts an underlying stream on the fly through either a buffered block cipher or a stream
 * cipher, whichever constructor was used. fillBuffer reads a chunk of ciphertext into inBuffer and
 * runs it through the cipher into outBuffer. It then resets readPos and bufferLimit, which mark
 * the unread plaintext that read, skip and available work from. At end of input the block cipher
 * is finalized once, and eof keeps later fills returning -1.
 */
package app.error;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.StreamCipher;

public class DecryptingInputStream extends FilterInputStream {
    public static final int INPUT_BUFFER_SIZE = 65536;
    public static final int OUTPUT_BUFFER_SIZE = 65536;
    public BufferedBlockCipher transform;
    public StreamCipher streamTransform;
    public boolean eof;
    public byte[] inBuffer;
    public byte[] outBuffer;
    /**
     * readPos and bufferLimit bound the unread plaintext in outBuffer; they are equal when it is
     * empty, which triggers a refill on the next read.
     */
    public int readPos;
    public int bufferLimit;

    public DecryptingInputStream(final InputStream in, final BufferedBlockCipher transform) {
        super(in);
        this.transform = transform;
        // Sized by the cipher for one full input buffer, so processBytes on a full chunk has room
        // for its output.
        this.outBuffer = new byte[transform.getOutputSize(INPUT_BUFFER_SIZE)];
        this.inBuffer = new byte[INPUT_BUFFER_SIZE];
    }

    public DecryptingInputStream(final InputStream in, final StreamCipher transform) {
        super(in);
        this.streamTransform = transform;
        this.outBuffer = new byte[OUTPUT_BUFFER_SIZE];
        this.inBuffer = new byte[INPUT_BUFFER_SIZE];
    }

    @Override
    public int available() throws IOException {
        // Counts only decrypted bytes already buffered, not what the underlying stream still
        // holds.
        return this.bufferLimit - this.readPos;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        if (this.readPos == this.bufferLimit && this.fillBuffer() < 0) {
            return -1;
        } else {
            return this.outBuffer[this.readPos++] & 255;
        }
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // Returns at most what is buffered, so a call may return fewer than len bytes even before
        // end of stream.
        if (this.readPos == this.bufferLimit && this.fillBuffer() < 0) {
            return -1;
        } else {
            int avail = this.bufferLimit - this.readPos;
            if (len > avail) {
                System.arraycopy(this.outBuffer, this.readPos, b, off, avail);
                this.readPos = this.bufferLimit;
                return avail;
            } else {
                System.arraycopy(this.outBuffer, this.readPos, b, off, len);
                this.readPos += len;
                return len;
            }
        }
    }

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0L) {
            return 0L;
        } else {
            long avail = (long) (this.bufferLimit - this.readPos);
            if (n > avail) {
                this.readPos = this.bufferLimit;
                return avail;
            } else {
                int s = (int) n;
                this.readPos += s;
                return (long) s;
            }
        }
    }

    public final int fillBuffer() throws IOException {
        // ask for at least one byte so the read waits for data instead of returning nothing
        int availableBytes = super.available();
        if (availableBytes <= 0) {
            availableBytes = 1;
        }
        // Reads at most one buffer's worth; with 100000 bytes reported available it asks for
        // 65536.
        int bytesRead = availableBytes > this.inBuffer.length
                ? super.read(this.inBuffer, 0, this.inBuffer.length)
                : super.read(this.inBuffer, 0, availableBytes);

        if (bytesRead < 0) {
            if (this.eof) {
                return -1;
            }

            try {
                if (this.transform != null) {
                    // At end of input only the transform is asked for remaining output; the stream
                    // transform path ends with nothing buffered.
                    this.bufferLimit = this.transform.doFinal(this.outBuffer, 0);
                } else {
                    this.bufferLimit = 0;
                }
            } catch (Exception e) {
                throw new IOException("error processing stream: " + e);
            }

            this.readPos = 0;
            this.eof = true;
            // If finalization produced nothing the stream ends here; otherwise the final bytes are
            // served before later calls return -1.
            if (this.bufferLimit == 0) {
                return -1;
            }
        } else {
            this.readPos = 0;

            try {
                if (this.transform != null) {
                    this.bufferLimit = this.transform.processBytes(this.inBuffer, 0, bytesRead, this.outBuffer, 0);
                } else {
                    this.streamTransform.processBytes(this.inBuffer, 0, bytesRead, this.outBuffer, 0);
                    // The stream transform's output length is taken to equal its input length.
                    this.bufferLimit = bytesRead;
                }
            } catch (Exception e) {
                throw new IOException("error processing stream: " + e);
            }

            // A block cipher can hold back a partial block and output nothing, so another chunk is
            // read rather than reporting zero bytes.
            if (this.bufferLimit == 0) {
                return this.fillBuffer();
            }
        }

        return this.bufferLimit;
    }
}
