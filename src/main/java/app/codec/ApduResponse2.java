package app.codec;

/**
 * A DESFire linear or cyclic record file to create: ISO file id (when used), the read, write,
 * read-write and change access keys, communication setting, record size, maximum number of records
 * and two reserved values. Mutable holder with no checks. Fields are public, so the accessors can
 * be bypassed.
 */
public class ApduResponse2 {
    public int recordSize;
    public int maxRecords;
    public boolean useIsoFileId;
    public byte[] isoFileId;
    public byte reserved;
    public byte readWriteKeyNo;
    public byte readKeyNo;
    public byte writeKeyNo;
    public byte changeKeyNo;
    public byte commSetting;
    public boolean reservedFlag;

    public byte getCommSetting() {
        return this.commSetting;
    }

    public void setCommSetting(byte commSetting) {
        this.commSetting = commSetting;
    }

    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    public void setReservedFlag(boolean reservedFlag) {
        this.reservedFlag = reservedFlag;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array show
     * through getIsoFileId.
     */
    public void setIsoFileId(byte[] isoFileId) {
        this.isoFileId = isoFileId;
    }

    public byte getReadKeyNo() {
        return this.readKeyNo;
    }

    public void setReadKeyNo(byte readKeyNo) {
        this.readKeyNo = readKeyNo;
    }

    public void setRecordSize(int recordSize) {
        this.recordSize = recordSize;
    }

    public void setUseIsoFileId(boolean useIsoFileId) {
        this.useIsoFileId = useIsoFileId;
    }

    public void setWriteKeyNo(byte writeKeyNo) {
        this.writeKeyNo = writeKeyNo;
    }

    public byte[] getIsoFileId() {
        return this.isoFileId;
    }

    public int getMaxRecords() {
        return this.maxRecords;
    }

    public void setChangeKeyNo(byte changeKeyNo) {
        this.changeKeyNo = changeKeyNo;
    }

    public byte getWriteKeyNo() {
        return this.writeKeyNo;
    }

    public void setReserved(byte reserved) {
        this.reserved = reserved;
    }

    public byte getChangeKeyNo() {
        return this.changeKeyNo;
    }

    public void setReadWriteKeyNo(byte readWriteKeyNo) {
        this.readWriteKeyNo = readWriteKeyNo;
    }

    public int getRecordSize() {
        return this.recordSize;
    }

    public byte getReserved() {
        return this.reserved;
    }

    public byte getReadWriteKeyNo() {
        return this.readWriteKeyNo;
    }

    public boolean getReservedFlag() {
        return this.reservedFlag;
    }

    public boolean getUseIsoFileId() {
        return this.useIsoFileId;
    }
}
