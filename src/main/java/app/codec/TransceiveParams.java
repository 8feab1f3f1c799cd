package app.codec;

/**
 * Plain holder with public fields. Setters store values unchanged and add no validation.
 */
public class TransceiveParams {
    public byte kind;
    public byte sizeCode;
    public int timeoutMs;
    public byte checkByte;
    public byte lastBlock;
    public int sentLen;
    public boolean ok;
    public int recvLen;
    public byte retryCount;

    public byte getRetryCount() {
        return this.retryCount;
    }

    /**
     * Held as a signed byte, so a caller's cast of 200 arrives as -56.
     */
    public void setRetryCount(byte retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Stored as given. No unit conversion happens despite the name.
     */
    public void setTimeoutMs(int timeout_ms) {
        this.timeoutMs = timeout_ms;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public byte getKind() {
        return this.kind;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setSentLen(int sentLen) {
        this.sentLen = sentLen;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public void setSizeCode(byte sizeCode) {
        this.sizeCode = sizeCode;
    }

    public void setRecvLen(int recvLen) {
        this.recvLen = recvLen;
    }

    public int getSentLen() {
        return this.sentLen;
    }

    public void setLastBlock(byte lastBlock) {
        this.lastBlock = lastBlock;
    }

    public byte getSizeCode() {
        return this.sizeCode;
    }

    public void setCheckByte(byte checkByte) {
        this.checkByte = checkByte;
    }

    public byte getLastBlock() {
        return this.lastBlock;
    }

    public int getRecvLen() {
        return this.recvLen;
    }

    public byte getCheckByte() {
        return this.checkByte;
    }

    public boolean getOk() {
        return this.ok;
    }
}
