/*
 * Holds a 256-byte table with layout numbers (rows, cols, base, stride, capacity, count, limit)
 * that are stored as given and not checked against the table size or each other. Every setter
 * returns 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class TableBuffer {
    public int rows;

    public int cols;

    public int base;

    public int stride;

    public int capacity;

    public int count;

    public byte[] table = new byte[256];

    public int index;

    public int limit;

    public int getRows() {
        return rows;
    }

    public int setRows(int value) {
        rows = value;
        ;
        return 0;
    }

    public int setTable(byte[] bytes) {
        // Copies exactly 256 bytes with no check on bytes.length, so the input must hold at least
        // 256; a shorter one throws ArrayIndexOutOfBoundsException after writing the bytes before
        // it, leaving index equal to bytes.length.
        for (index = 0; (index < 256); index++) {
            table[index] = bytes[index];
        }
        ;
        return 0;
    }

    public int getCols() {
        return cols;
    }

    public int setCols(int value) {
        cols = value;
        ;
        return 0;
    }

    public int getBase() {
        return base;
    }

    public int setBase(int value) {
        base = value;
        ;
        return 0;
    }

    public int getStride() {
        return stride;
    }

    public int setStride(int value) {
        stride = value;
        ;
        return 0;
    }

    public int getCapacity() {
        return capacity;
    }

    public int setCapacity(int value) {
        capacity = value;
        ;
        return 0;
    }

    public int setCount(int value) {
        count = value;
        ;
        return 0;
    }

    public byte[] getTable() {
        return table;
    }

    public int getCount() {
        return count;
    }

    public int setLimit(int value) {
        limit = value;
        ;
        return 0;
    }

    public int getLimit() {
        return limit;
    }

}
