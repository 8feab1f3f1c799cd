/*
 * Holds a header of single bytes (type, flags, version, kind, role, status, sub) and a 25-byte
 * data area. Only setData touches the array, copying into it in place and using count as its loop
 * counter, so after a call count holds the number of bytes copied. Every setter returns 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class PayloadHeader {
    public byte type;
    public byte flags;
    /**
     * Fixed at 25 bytes; bytes past the last setData length keep earlier contents, so count is
     * needed to tell how many are current.
     */
    public byte[] data = new byte[25];

    public int count;

    public byte version;

    public byte kind;

    public byte role;

    public byte status;

    public byte sub;

    public byte getStatus() {
        return status;
    }

    public int setStatus(byte value) {
        status = value;
        ;
        return 0;
    }

    /**
     * Copies min(25, bytes.length) bytes into the start of data and leaves the rest unchanged. A
     * 4-byte input writes data[0..3] and leaves count at 4.
     */
    public int setData(byte[] bytes) {
        for (count = 0; ((count < 25) && (count < bytes.length)); count++) {
            data[count] = bytes[count];
        }
        ;
        return 0;
    }

    public byte getFlags() {
        return flags;
    }

    public int setFlags(byte value) {
        flags = value;
        ;
        return 0;
    }

    public byte getType() {
        return type;
    }

    public int setType(byte value) {
        type = value;
        ;
        return 0;
    }

    public byte getSub() {
        return sub;
    }

    public int setSub(byte value) {
        sub = value;
        ;
        return 0;
    }

    public int setKind(byte value) {
        kind = value;
        ;
        return 0;
    }

    /**
     * Returns the array itself; a caller's writes change this header.
     */
    public byte[] getData() {
        return data;
    }

    public byte getKind() {
        return kind;
    }

    public int setRole(byte value) {
        role = value;
        ;
        return 0;
    }

    public byte getRole() {
        return role;
    }

    public int setVersion(byte value) {
        version = value;
        ;
        return 0;
    }

    public byte getVersion() {
        return version;
    }
}
