/*
 * Mutable holder of the inputs swipeWithRequest reads: amount, transaction type, timeout, stripe
 * mode and an optional EMV tag list. Defaults are a sale of amount 1 with a timeout of 60, no
 * stripe mode, no tags and forceIc off.
 */
package cardreader;

import app.qrcode.PosConstants;

import java.util.List;

public class SwipeRequest {
    public long amount = 1;
    public PosConstants.TransactionType function = PosConstants.TransactionType.FUNC_SALE;
    public int timeout = 60;
    public boolean magCard = false;
    /**
     * A null or empty list makes the chip path read the default EMV data for the function.
     */
    public List<byte[]> tags = null;
    public boolean forceIc = false;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setFunction(PosConstants.TransactionType function) {
        this.function = function;
    }

    public void setMagCard(boolean magCard) {
        this.magCard = magCard;
    }

    public void setTags(List<byte[]> tags) {
        this.tags = tags;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setForceIc(boolean forceIc) {
        this.forceIc = forceIc;
    }

    public boolean isForceIc() {
        return forceIc;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isMagCard() {
        return magCard;
    }

    public List<byte[]> getTags() {
        return tags;
    }

    public long getAmount() {
        return amount;
    }

    public PosConstants.TransactionType getFunction() {
        return function;
    }
}
