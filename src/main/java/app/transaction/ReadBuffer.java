/*
 * Carries the type, data array, offset and length that CardReader.writeRecord consumes. The data
 * array goes to every handled type, while offset and length are read only for the AT88SC and
 * IS23SC types. The array is kept by reference, not copied, so changes the caller makes before the
 * call reach the driver.
 */
package app.transaction;

import app.reader.MemoryCardType;

public class ReadBuffer {

    public MemoryCardType type;

    public byte[] data;

    public int offset;

    public int length;

    public ReadBuffer(MemoryCardType type, byte[] data, int offset, int length) {
        super();
        this.type = type;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public MemoryCardType getType() {
        return type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setType(MemoryCardType type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getOffset() {
        return offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public ReadBuffer() {
        super();
    }
}
