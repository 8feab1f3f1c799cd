/*
 * Carries a detected card's UID, ATQA, SAK, ATS and protocol parameter bytes. The class defines
 * only getters, so values can be set only through the public fields, and getUid and getAts return
 * the stored arrays themselves.
 */
package app.codec;

public class CardInfo2 {
    public byte state;
    public byte mode;
    public byte[] uid;
    /**
     * Stored apart from uid; nothing in this class keeps it equal to uid.length.
     */
    public byte uidLength;
    /**
     * The two ATQA bytes are kept as separate high and low fields.
     */
    public byte atqaHigh;
    public byte atqaLow;
    public byte sak;
    public byte fsc;
    public byte cardType;
    public byte dataRate;
    public byte cidLen;
    public byte nadLen;
    public byte fsi;
    public byte fwt;
    public byte maxFrame;
    public byte flagA;
    public byte flagB;
    public byte[] ats;

    public CardInfo2() {
    }

    /**
     * The int argument is ignored; the result matches the no-argument constructor.
     */
    public CardInfo2(int ignored) {
    }

    public byte[] getAts() {
        return this.ats;
    }

    public byte getSak() {
        return this.sak;
    }

    public byte getFsc() {
        return this.fsc;
    }

    public byte getCardType() {
        return this.cardType;
    }

    public byte getDataRate() {
        return this.dataRate;
    }

    public byte getAtqaLow() {
        return this.atqaLow;
    }

    public byte getAtqaHigh() {
        return this.atqaHigh;
    }

    public byte getUidLength() {
        return this.uidLength;
    }

    public byte getCidLen() {
        return this.cidLen;
    }

    public byte getNadLen() {
        return this.nadLen;
    }

    public byte getFsi() {
        return this.fsi;
    }

    public byte getFwt() {
        return this.fwt;
    }

    public byte getMaxFrame() {
        return this.maxFrame;
    }

    public byte getFlagB() {
        return this.flagB;
    }

    public byte getFlagA() {
        return this.flagA;
    }

    public byte[] getUid() {
        return this.uid;
    }

    public byte getState() {
        return this.state;
    }

    public byte getMode() {
        return this.mode;
    }
}
