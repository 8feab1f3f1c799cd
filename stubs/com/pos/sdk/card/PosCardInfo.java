// Stand-in for the vendor POS SDK's com.pos.sdk.card.PosCardInfo: card information that
// PosCardManager.getCardInfo fills in (attribute / serial number).
package com.pos.sdk.card;

public class PosCardInfo {
    public int mCardType;
    public int mInfoType;
    public int mIndex;
    public byte[] mSerialNum;
    public byte[] mAttribute;

    public PosCardInfo(int cardType, int infoType, int index, byte[] serialNum, byte[] attribute) {
        this.mCardType = cardType;
        this.mInfoType = infoType;
        this.mIndex = index;
        this.mSerialNum = serialNum;
        this.mAttribute = attribute;
    }
}
