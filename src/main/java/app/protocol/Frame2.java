/*
 * Holds one protocol frame as single-byte header fields plus an optional payload array, exposed
 * through plain getters and setters, and derives an 8-bit additive checksum from them in
 * computeChecksum.
 */
package app.protocol;

public class Frame2 {
    public byte[] payload;
    public byte status;
    public byte trailer;
    public byte flags;
    public byte length;
    public byte kind;
    public byte sequence;

    public Frame2() {}

    public byte getKind() {
        return this.kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte getStatus() {
        return this.status;
    }

    public void setTrailer(byte trailer) {
        this.trailer = trailer;
    }

    public byte getTrailer() {
        return this.trailer;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public byte getFlags() {
        return this.flags;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public byte getLength() {
        return this.length;
    }

    public void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    public byte getSequence() {
        return this.sequence;
    }

    public byte computeChecksum() {
        // Each sum is cast back to byte, so the checksum wraps modulo 256; e.g. sequence 1, length
        // 5, kind 4 gives 10 here.
        byte checksum = (byte) (this.sequence + this.length);
        byte checksum2 = (byte) (checksum + this.kind);
        // Only kind CODE_DD adds the flags byte and an extra one.
        if (this.kind == FrameConstants.CODE_DD) {
            checksum2 = (byte) (checksum2 + this.flags);
            checksum2 = (byte) (checksum2 + 1);
        }
        byte[] data = this.payload;
        if (data != null) {
            // Adds the payload length as high and low byte, then every payload byte; a 300-byte
            // payload adds 1 and 44 before its contents.
            checksum2 = (byte) ((byte) (checksum2 + ((byte) (data.length / 256))) + ((byte) (data.length & 255)));
            for (byte b : data) {
                checksum2 += b;
            }
        }
        // The trailer is added unless the length field equals 19; continuing the example, an empty
        // payload and trailer 7 give 17.
        return this.length != 19 ? (byte) (checksum2 + this.trailer) : checksum2;
    }

    public Frame2(int i) {}
}
