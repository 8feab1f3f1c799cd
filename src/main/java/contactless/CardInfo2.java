/*
 * Mutable holder for one contactless card's info fields: a flag byte, a UID array, DSFID, AFI, a
 * block count, a block size and an IC reference byte. The fields are public and are set one at a
 * time, so a new instance reads as zeros and a null UID until it is filled. toString renders one
 * field per line and shows the byte fields as unsigned hex.
 */
package contactless;

import java.util.Arrays;

import format.Format2;

public class CardInfo2 {
    public byte infoFlag;
    /**
     * Stored by reference, not copied, so later changes to the caller's array show through here.
     */
    public byte[] cardUid;
    public byte dsfid;
    public byte afi;
    public int totalBlockNum;
    public int singleBlockSize;
    public byte icReference;

    public CardInfo2() {
    }

    public byte getAfi() {
        return afi;
    }

    public void setAfi(byte afi) {
        this.afi = afi;
    }

    public void setSingleBlockSize(int singleBlockSize) {
        this.singleBlockSize = singleBlockSize;
    }

    public void setCardUid(byte[] cardUid) {
        this.cardUid = cardUid;
    }

    public void setDsfid(byte dsfid) {
        this.dsfid = dsfid;
    }

    public void setTotalBlockNum(int totalBlockNum) {
        this.totalBlockNum = totalBlockNum;
    }

    public byte[] getCardUid() {
        return cardUid;
    }

    public byte getDsfid() {
        return dsfid;
    }

    public void setIcReference(byte icReference) {
        this.icReference = icReference;
    }

    public byte getIcReference() {
        return icReference;
    }

    public void setInfoFlag(byte infoFlag) {
        this.infoFlag = infoFlag;
    }

    public byte getInfoFlag() {
        return infoFlag;
    }

    public int getSingleBlockSize() {
        return singleBlockSize;
    }

    public int getTotalBlockNum() {
        return totalBlockNum;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff gives a value from 0 to 255, so (byte)0x9A prints as 9a rather than
        // ffffff9a.
        sb.append("infoFlag").append(":").append(Integer.toHexString(infoFlag& 0xff)).append("\n");
        sb.append("cardUid").append(":").append(Arrays.toString(cardUid)).append("\n");
        sb.append("dsfid").append(":").append(Integer.toHexString(dsfid& 0xff)).append("\n");
        sb.append("afi").append(":").append(Integer.toHexString(afi& 0xff)).append("\n");
        sb.append("totalBlockNum").append(":").append(totalBlockNum).append("\n");
        sb.append("singleBlockSize").append(":").append(singleBlockSize).append("\n");
        sb.append("icReference").append(":");

        // Format2.appendAndBuild finishes the last line with the unsigned IC reference, and its
        // result is the returned string.
        return Format2.appendAndBuild(icReference& 0xff,sb);
    }

    // No-op overload; the argument is not used.
    public CardInfo2(int ignored) {
    }
}
