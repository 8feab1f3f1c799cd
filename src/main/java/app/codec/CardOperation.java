/*
 * Parameter and result holder for one card operation, covering block, sector, key type, command,
 * status, two values, timeout and retry count, plus the DESFire file settings. Fields are public
 * and Lombok adds a setter for each one.
 */
package app.codec;

/**
 * Lombok setters follow the field names, so several pairs differ: getBlockNo pairs with setBlkNr,
 * getSector with setSnr, getFlags with setKeyType, getStatus with setSta and getRetries with
 * setRepeatTimes.
 */
@lombok.Setter
public class CardOperation {
    public boolean ready;
    public int length;
    public int count;
    public int offset;
    public byte blkNr;
    public byte snr;
    public byte keyType;
    public byte mode;
    public byte cmd;
    public byte sta;
    public int valueA;
    public int valueB;
    public int timeout;
    public int repeatTimes;
    // The DESFire file settings (DesfireCard.getFileSettings).
    public byte fileId;
    public byte fileType;
    public byte communSetting;
    public byte readWriteKeyNo;
    public byte changeKeyNo;
    public byte writeKeyNo;
    public int rid;
    public int wid;
    public int rwid;
    public int fileSize;
    public boolean backup;
    public int maxSize;
    public int usedSize;
    public int maxNumOfDataRecords;

    public CardOperation() {
    }

    /**
     * The int argument is ignored.
     */
    public CardOperation(int ignored) {
    }

    public boolean getReady() {
        return this.ready;
    }

    public byte getBlockNo() {
        return this.blkNr;
    }

    public int getOffset() {
        return this.offset;
    }

    public byte getCmd() {
        return this.cmd;
    }

    public int getLength() {
        return this.length;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns keyType despite the getter's name.
     */
    public byte getFlags() {
        return this.keyType;
    }

    public byte getSector() {
        return this.snr;
    }

    public byte getMode() {
        return this.mode;
    }

    public byte getStatus() {
        return this.sta;
    }

    public int getValueA() {
        return this.valueA;
    }

    public int getValueB() {
        return this.valueB;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getRetries() {
        return this.repeatTimes;
    }
}
