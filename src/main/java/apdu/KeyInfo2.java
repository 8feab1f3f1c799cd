/*
 * Holds key type, mode, size and a 3-byte check value. setCheckValue copies up to 3 bytes into the
 * existing array, keeping later bytes from earlier writes and leaving index at the copied count; a
 * 2-byte input changes only checkValue[0] and checkValue[1]. Every setter returns 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class KeyInfo2 {
    public byte keyType;

    public int mode;

    public byte[] checkValue = new byte[3];

    public int size;

    public int index;

    public byte getKeyType() {
        return keyType;
    }

    public byte setKeyType(byte value) {
        keyType = value;
        ;
        return 0;
    }

    public int setSize(int value) {
        size = value;
        ;
        return 0;
    }

    public int setCheckValue(byte[] bytes) {
        for (index = 0; ((index < 3) && (index < bytes.length)); index++) {
            checkValue[index] = bytes[index];
        }
        ;
        return 0;
    }

    public int setMode(int value) {
        mode = value;
        ;
        return 0;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }

    public int getSize() {
        return size;
    }

    public int getMode() {
        return mode;
    }
}
