package app.codec;

/**
 * A DESFire value file to create: communication setting, the read, write, read-write and change
 * access keys, the lower and upper limit, the initial value and whether limited credit is enabled.
 * Plain holder with public fields. Setters store values unchanged and add no validation.
 */
public class TransceiveParams {
    public byte commSetting;
    public byte readKeyNo;
    public int initialValue;
    public byte writeKeyNo;
    public byte readWriteKeyNo;
    public int lowerLimit;
    public boolean limitedCreditEnabled;
    public int upperLimit;
    public byte changeKeyNo;

    public byte getChangeKeyNo() {
        return this.changeKeyNo;
    }

    /**
     * Held as a signed byte, so a caller's cast of 200 arrives as -56.
     */
    public void setChangeKeyNo(byte changeKeyNo) {
        this.changeKeyNo = changeKeyNo;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public void setLimitedCreditEnabled(boolean limitedCreditEnabled) {
        this.limitedCreditEnabled = limitedCreditEnabled;
    }

    public byte getCommSetting() {
        return this.commSetting;
    }

    public void setCommSetting(byte commSetting) {
        this.commSetting = commSetting;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getInitialValue() {
        return this.initialValue;
    }

    public void setReadKeyNo(byte readKeyNo) {
        this.readKeyNo = readKeyNo;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public int getLowerLimit() {
        return this.lowerLimit;
    }

    public void setReadWriteKeyNo(byte readWriteKeyNo) {
        this.readWriteKeyNo = readWriteKeyNo;
    }

    public byte getReadKeyNo() {
        return this.readKeyNo;
    }

    public void setWriteKeyNo(byte writeKeyNo) {
        this.writeKeyNo = writeKeyNo;
    }

    public byte getReadWriteKeyNo() {
        return this.readWriteKeyNo;
    }

    public int getUpperLimit() {
        return this.upperLimit;
    }

    public byte getWriteKeyNo() {
        return this.writeKeyNo;
    }

    public boolean getLimitedCreditEnabled() {
        return this.limitedCreditEnabled;
    }
}
