package app.codec;

public class BytePair {
    public byte ppsS1;
    public byte ppsS2;

    public BytePair() {
    }

    /**
     * The argument is ignored. Both bytes stay zero until assigned directly.
     */
    public BytePair(int ignored) {
    }

    public byte getFirst() {
        return this.ppsS1;
    }

    public byte getSecond() {
        return this.ppsS2;
    }

    public void setFirst(byte first) {
        this.ppsS1 = first;
    }

    public void setSecond(byte second) {
        this.ppsS2 = second;
    }
}
