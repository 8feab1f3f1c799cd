/*
 * Holds size, code and result ints with a 2-byte data array. setData copies up to 2 bytes into
 * that array in place, leaving index at the count copied; a 1-byte input changes only data[0].
 * setResult returns nothing and the other setters return 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class ShortBuffer {
    public int size;

    public int code;

    public int result;

    public byte[] data = new byte[2];

    public int index;

    public int setCode(int value) {
        code = value;
        ;
        return 0;
    }

    public int setData(byte[] bytes) {
        for (index = 0; ((index < 2) && (index < bytes.length)); index++) {
            data[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte[] getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public int setSize(int value) {
        size = value;
        ;
        return 0;
    }

    public int getSize() {
        return size;
    }

}
