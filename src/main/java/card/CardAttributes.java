package card;

/**
 * The three attribute bytes of the pin pad's transaction parameters (frame offsets 6..8).
 */
public class CardAttributes {
    private byte attr1;
    private byte attr2;
    private byte attr3;

    public byte getAttr1() {
        return attr1;
    }

    public void setAttr1(byte attr1) {
        this.attr1 = attr1;
    }

    public byte getAttr2() {
        return attr2;
    }

    public void setAttr2(byte attr2) {
        this.attr2 = attr2;
    }

    public byte getAttr3() {
        return attr3;
    }

    public void setAttr3(byte attr3) {
        this.attr3 = attr3;
    }
}
