/*
 * Turns two byte flags into two one-byte TLV entries, each value 01 when the flag is positive and
 * 00 otherwise.
 */
package emv3;

public class TransactionFlags {
    public byte onlineFlag = 0;
    public byte cdcvmFlag = 0;

    public String toTlvString() {
        // A negative byte such as (byte) 0x80 encodes as 00, since the test is greater than zero.
        return new StringBuilder("DF813201")
                .append(getOnlineFlag() > 0 ? "01" : "00")
                .append("DF813301")
                .append(getCdcvmFlag() > 0 ? "01" : "00")
                .toString();
    }

    public void setOnlineFlag(byte value) {
        onlineFlag = value;
    }

    public byte getOnlineFlag() {
        return onlineFlag;
    }

    public void setCdcvmFlag(byte value) {
        cdcvmFlag = value;
    }

    public byte getCdcvmFlag() {
        return cdcvmFlag;
    }
}
