/*
 * Mutable holder for one frame's fields: a sequence number, data and payload arrays, and integer
 * length, type, flags, offset, count, limit, index, mode and size. Each field is public and has a
 * plain getter and setter with no checks. No method derives one field from another, so keeping
 * offset, count and limit consistent with the arrays is left to the caller.
 */
package app.card;

public class Frame {
    public int sequence;
    public byte[] data;

    public int length;
    public int type;

    public int flags;
    public byte[] payload;

    public int offset;
    public int count;

    public byte[] getData() {
        return data;
    }
    /**
     * Arrays are stored by reference, so later changes to the passed array show through getData;
     * setPayload behaves the same way.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
    public int getSequence() {
        return sequence;
    }
    public void setSequence(int value) {
        this.sequence = value;
    }
    public int getLength() {
        return length;
    }
    public void setLength(int length) {
        this.length = length;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getFlags() {
        return flags;
    }
    public void setFlags(int flags) {
        this.flags = flags;
    }
    public byte[] getPayload() {
        return payload;
    }
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
    public int getOffset() {
        return offset;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * limit and index are declared apart from the other fields but behave the same way: public
     * ints that start at 0.
     */
    public int limit;
    public int index;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    public int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public int size;

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
