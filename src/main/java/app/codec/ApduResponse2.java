package app.codec;

/**
 * Mutable holder with no checks. Fields are public, so the accessors can be bypassed. Nothing
 * keeps length or offset consistent with payload.length.
 */
public class ApduResponse2 {
    public int length;
    public int offset;
    public boolean success;
    public byte[] payload;
    public byte type;
    public byte status;
    public byte sw1;
    public byte sw2;
    public byte ins;
    public byte p1;
    public boolean done;

    public byte getP1() {
        return this.p1;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array show
     * through getPayload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte getSw1() {
        return this.sw1;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    /**
     * Independent of the payload; a mismatch is not detected here.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public byte getSw2() {
        return this.sw2;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getIns() {
        return this.ins;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public int getLength() {
        return this.length;
    }

    public byte getType() {
        return this.type;
    }

    public byte getStatus() {
        return this.status;
    }

    public boolean getDone() {
        return this.done;
    }

    public boolean getSuccess() {
        return this.success;
    }
}
