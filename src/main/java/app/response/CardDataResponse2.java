/*
 * Carries a card-read result on top of Response2's status fields, as public fields with one plain
 * getter and setter each. Nothing is validated or derived: pan and panHash are two separate
 * strings, and nothing here keeps them consistent.
 */
package app.response;

public class CardDataResponse2 extends Response2 {
    public long amount;
    public int currency;
    public String pan;
    public String panHash;
    public String respCode;
    /**
     * Stored as a bare int with no mapping in this class; a reply that never sets it reads as 0.
     */
    public int readType;
    public String trxStatus;
    public String uniqTrxNumber;

    public CardDataResponse2() {
    }

    public long getAmount() {
        return this.amount;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getPan() {
        return this.pan;
    }

    public String getPanHash() {
        return this.panHash;
    }

    public int getReadType() {
        return this.readType;
    }

    public String getRespCode() {
        return this.respCode;
    }

    public String getTrxStatus() {
        return this.trxStatus;
    }

    public String getUniqTrxNumber() {
        return this.uniqTrxNumber;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanHash(String panHash) {
        this.panHash = panHash;
    }

    /**
     * Lists only this class's eight fields and skips the inherited status fields, because it does
     * not call Response2.toString.
     */
    public String toString() {
        return "CardDataResponse(amount=" + getAmount() + ", currency=" + getCurrency() + ", readType=" + getReadType() + ", pan=" + getPan() + ", panHash=" + getPanHash() + ", uniqTrxNumber=" + getUniqTrxNumber() + ", respCode=" + getRespCode() + ", trxStatus=" + getTrxStatus() + ")";
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    /**
     * Ignores its argument and leaves every field at its Java default.
     */
    public CardDataResponse2(int i) {
    }
}
