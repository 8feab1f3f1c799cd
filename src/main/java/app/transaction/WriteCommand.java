/*
 * Input to CardReader.verifyHeader: type selects the driver call, address and length fill the
 * params object, and length is passed again alongside data. mode is read for the SLE, AT88SC and
 * IS23SC types but not for the AT24C ones. The constructor order (type, mode, address, data,
 * length) differs from the field order, and the data array is kept by reference.
 */
package app.transaction;

import app.reader.MemoryCardType;

public class WriteCommand {

    public MemoryCardType type;

    public int address;

    public int mode;

    public byte[] data;

    public int length;


    public WriteCommand() {
        super();
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setType(MemoryCardType type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public MemoryCardType getType() {
        return type;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public int getMode() {
        return mode;
    }

    public WriteCommand(MemoryCardType type, int mode, int address, byte[] data, int length) {
        super();
        this.type = type;
        this.mode = mode;
        this.address = address;
        this.data = data;
        this.length = length;
    }
}
