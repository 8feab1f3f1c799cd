/*
 * Pairs a byte array, 300 bytes at start, with a length set separately; setData replaces the array
 * reference, and nothing ties length to the array size.
 */
package apdu;

/// Declares the fields of a data structure.
public class ReceiveBuffer {
    public int length;

    public byte[] data = new byte[300];

    public void setLength(int length) {
        this.length = length;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
