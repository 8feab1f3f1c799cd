/*
 * Holds one application record: a 6-byte identifier, a 10-byte label, a priority byte and a status
 * byte. The two array setters copy into the fixed arrays in place instead of replacing them, and
 * every setter returns 0.
 */
package apdu;

/// Declares the fields of a data structure.
public class AidRecord {
    public byte[] aid = new byte[6];

    public byte priority;

    public byte status;

    public byte[] appLabel = new byte[10];

    public int index;

    public byte getPriority() {
        return priority;
    }

    public int setPriority(byte value) {
        priority = value;
        ;
        return 0;
    }

    public int setAid(byte[] bytes) {
        // Copies min(6, bytes.length) bytes and keeps any later bytes from earlier writes; an
        // 8-byte input copies 6 and leaves index at 6.
        for (index = 0; ((index < 6) && (index < bytes.length)); index++) {
            aid[index] = bytes[index];
        }
        ;
        return 0;
    }

    public byte getStatus() {
        return status;
    }

    public int setStatus(byte value) {
        status = value;
        ;
        return 0;
    }

    public int setAppLabel(byte[] bytes) {
        for (index = 0; ((index < 10) && (index < bytes.length)); index++) {
            appLabel[index] = bytes[index];
        }
        ;
        return 0;
    }

    /**
     * Returns the stored array itself, so a caller's writes change this record.
     */
    public byte[] getAid() {
        return aid;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }
}
