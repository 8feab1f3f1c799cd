/*
 * Holds 512-byte in and out arrays with capacity, length, offset and position counters, plus
 * key-store crypt settings. The array setters replace the references while the int setters return
 * 0; nothing here checks offset or position against length or capacity, and keyIndex, mode and
 * useMasterKey have no accessors.
 */
package apdu;

/// Declares the fields of a data structure.
public class TransferBuffer {
    public byte[] inBuffer = new byte[512];

    public byte[] outBuffer = new byte[512];

    public int capacity;

    public int length;

    public int offset;

    /**
     * Stored as given; offset plus position is not kept within the 512-byte arrays here.
     */
    public int position;

    /** Key index, block mode (0 first key half, 1 whole key) and key kind (1 master key) of a key-store crypt. */
    public int keyIndex;

    public int mode;

    public int useMasterKey;

    public int getOffset() {
        return offset;
    }

    public int setOffset(int value) {
        offset = value;
        ;
        return 0;
    }

    public void setInBuffer(byte[] inBuffer) {
        this.inBuffer = inBuffer;
    }

    public int getPosition() {
        return position;
    }

    public int setPosition(int value) {
        position = value;
        ;
        return 0;
    }

    public void setOutBuffer(byte[] outBuffer) {
        this.outBuffer = outBuffer;
    }

    public int setLength(int value) {
        length = value;
        ;
        return 0;
    }

    public byte[] getInBuffer() {
        return inBuffer;
    }

    public int getLength() {
        return length;
    }

    public int setCapacity(int value) {
        capacity = value;
        ;
        return 0;
    }

    public int getCapacity() {
        return capacity;
    }

    public byte[] getOutBuffer() {
        return outBuffer;
    }
}
