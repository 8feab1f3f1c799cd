package card;

/**
 * Transaction parameters the pin pad keeps: a 16-bit type code and three flag bytes (frame offsets 0..4).
 */
public class CardInfo2 {
    private short typeCode;
    private byte flagA;
    private byte flagB;
    private byte flagC;

    public short getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(short typeCode) {
        this.typeCode = typeCode;
    }

    public byte getFlagA() {
        return flagA;
    }

    public void setFlagA(byte flagA) {
        this.flagA = flagA;
    }

    public byte getFlagB() {
        return flagB;
    }

    public void setFlagB(byte flagB) {
        this.flagB = flagB;
    }

    public byte getFlagC() {
        return flagC;
    }

    public void setFlagC(byte flagC) {
        this.flagC = flagC;
    }
}
