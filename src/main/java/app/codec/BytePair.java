/*
 * Holds two bytes, keySettings and maxKeys, behind generic accessors: getFirst and setFirst use
 * keySettings, while getSecond and setSecond use maxKeys.
 */
package app.codec;

public class BytePair {
    public byte keySettings;
    public byte maxKeys;

    public BytePair() {
    }

    public BytePair(int ignored) {
    }

    public byte getFirst() {
        return this.keySettings;
    }

    public byte getSecond() {
        return this.maxKeys;
    }

    public void setFirst(byte first) {
        this.keySettings = first;
    }

    public void setSecond(byte second) {
        this.maxKeys = second;
    }
}
