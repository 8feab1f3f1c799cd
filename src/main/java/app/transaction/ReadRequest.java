/*
 * Describes a read for CardReader.encodeFrame: type picks the driver path, length sizes the result
 * buffer, and offset and mode go into the params object. SLE4442 mode 1 is the exception,
 * replacing offset and length with 0 and 8. The constructor takes mode before offset.
 */
package app.transaction;

import app.reader.MemoryCardType;

public class ReadRequest {

    public MemoryCardType type;

    public int mode;

    public int offset;

    public int length;


    public ReadRequest() {
        super();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setType(MemoryCardType type) {
        this.type = type;
    }

    public MemoryCardType getType() {
        return type;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public ReadRequest(MemoryCardType type, int mode, int offset, int length) {
        super();
        this.type = type;
        this.mode = mode;
        this.offset = offset;
        this.length = length;
    }
}
