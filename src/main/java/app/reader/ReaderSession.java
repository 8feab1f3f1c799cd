/*
 * Plain data holder for one card-reading result: the slot and card type, string identifiers such
 * as UID, ATS, ATQA and SAK, version strings, a boolean flag and three CardError slots. It has no
 * logic beyond getters, setters and null checks, so it performs no validation or conversion of the
 * strings it stores.
 */
package app.reader;

public class ReaderSession {
    /**
     * The three error slots are independent; setting one never clears or changes the others.
     */
    public CardError slotC;
    public CardError slotB;
    public CardError slotA;
    public String ats;
    public SlotType slot;
    public CardType cardType;
    public String name;
    public String uid;
    public boolean flag;
    public String atqa;
    public String sak;
    public String version;
    public String hwVersion;

    public String getName() {
        return name;
    }

    /**
     * Every field starts as null or false, so all three isSlotXEmpty checks return true on a new
     * session.
     */
    public ReaderSession() {

    }

    /**
     * The int argument is ignored, giving the same empty session as the no-argument constructor.
     */
    public ReaderSession(int unused) {

    }

    /**
     * A slot counts as empty only when its CardError is null.
     */
    public boolean isSlotAEmpty() {
        return this.slotA == null;
    }


    /**
     * Same null test as isSlotAEmpty, applied to slotB.
     */
    public boolean isSlotBEmpty() {
        return this.slotB == null;
    }


    /**
     * Same null test, applied to slotC.
     */
    public boolean isSlotCEmpty() {
        return this.slotC == null;
    }


    public SlotType getSlot() {
        return slot;
    }

    public void setName(String str) {
        name = str;
    }


    public void setSlot(SlotType slot) {
        this.slot = slot;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setSlotA(CardError error) {
        this.slotA = error;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }


    public void setUid(String str) {
        uid = str;
    }

    public void setSlotB(CardError error) {
        this.slotB = error;
    }


    public String getUid() {
        return uid;
    }

    public void setAts(String str) {
        ats = str;
    }

    public void setSlotC(CardError error) {
        this.slotC = error;
    }

    public String getAts() {
        return ats;
    }

    public void setHwVersion(String str) {
        hwVersion = str;
    }

    public CardType getCardType() {
        return cardType;

    }

    public void setAtqa(String str) {
        atqa = str;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setVersion(String str) {
        version = str;
    }

    public String getAtqa() {
        return atqa;
    }

    public void setSak(String str) {
        sak = str;
    }

    public CardError getSlotA() {
        return slotA;
    }

    public String getVersion() {
        return version;
    }

    public CardError getSlotB() {
        return slotB;
    }

    public String getSak() {
        return sak;
    }

    public CardError getSlotC() {
        return slotC;
    }

    public boolean isFlag() {
        return flag;
    }

}
