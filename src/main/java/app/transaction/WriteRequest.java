/*
 * Input to CardReader.sendReply, with the same shape as ReadBuffer: type, data, offset and length,
 * plus a matching four-argument constructor. As there, only the AT88SC and IS23SC types read
 * offset and length, and the SLE types pass the data array alone.
 */
package app.transaction;

import app.reader.MemoryCardType;

public class WriteRequest {

    public MemoryCardType type;

    public byte[] data;

    public int offset;

    public int length;


    public WriteRequest() {
        super();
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

    public WriteRequest(MemoryCardType type, byte[] data, int offset, int length) {
        super();
        this.type = type;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
