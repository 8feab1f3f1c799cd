/*
 * Holds a packet's type, length, 64-byte payload and status, and packs them into a fixed 76-byte
 * array.
 */
package app.codec5;

public class ProtocolPacket {
    public int length;
    public byte[] payload = new byte[64];
    public int status;
    public int type;

    public int getLength() {
        return this.length;
    }

    /**
     * 76 = 4 (type) + 4 (length) + 64 (payload) + 4 (status).
     */
    public int getSize() {
        return 76;
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getPayload() {
        return this.payload;
    }


    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Any array is accepted, but toBytes copies exactly 64 bytes, so a shorter payload makes it
     * throw IndexOutOfBoundsException.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    // little-endian type, length, 64-byte payload, status
    public byte[] toBytes() {
        // Offsets: type 0-3, length 4-7, payload 8-71, status 72-75, each int lowest byte first.
        byte[] ret = new byte[this.getSize()];
        ret[0] = (byte) ((this.type & 255));
        ret[1] = (byte) ((this.type & '\uff00') >> 8);
        ret[2] = (byte) ((this.type & 16711680) >> 16);
        ret[3] = (byte) ((this.type & -16777216) >> 24);
        ret[4] = (byte) (this.length & 255);
        ret[5] = (byte) ((this.length & '\uff00') >> 8);
        ret[6] = (byte) ((this.length & 16711680) >> 16);
        ret[7] = (byte) ((this.length & -16777216) >> 24);
        System.arraycopy(this.payload, 0, ret, 8, 64);
        ret[72] = (byte) (this.status & 255);
        ret[73] = (byte) ((this.status & '\uff00') >> 8);
        ret[74] = (byte) ((this.status & 16711680) >> 16);
        ret[75] = (byte) ((this.status & -16777216) >> 24);
        return ret;
    }

}
