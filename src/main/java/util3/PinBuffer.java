package util3;

import java.io.ByteArrayOutputStream;

/**
 * The keys entered so far on the PIN pad, one byte each.
 */
public class PinBuffer {
    private final ByteArrayOutputStream keys = new ByteArrayOutputStream();

    public void append(byte key) {
        keys.write(key);
    }

    public void clear() {
        keys.reset();
    }

    /**
     * Drops the last key; nothing happens when the buffer is empty.
     */
    public void removeLast() {
        byte[] data = keys.toByteArray();
        keys.reset();
        if (data.length > 0) {
            keys.write(data, 0, data.length - 1);
        }
    }

    public void backspace() {
        removeLast();
    }

    public byte[] getBytes() {
        return keys.toByteArray();
    }

    public byte[] toBytes() {
        return keys.toByteArray();
    }

    public byte[] getData() {
        return keys.toByteArray();
    }
}
