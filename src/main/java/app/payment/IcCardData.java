/*
 * Carries chip card transaction data as extras on a wrapped Intent: IC data, TC data, reversal
 * data, card sequence number, PAN and an AA result. The alias accessors go through the plain IC
 * data accessors, so both pairs read and write the same icData key.
 */
package app.payment;

import android.content.Intent;

/**
 * IC卡信息
 */
public class IcCardData extends IntentWrapper {
    public static final String TC_DATA_KEY = "tcData";
    public static final String CARD_SEQ_NUM_KEY = "cardSeqNum";
    /**
     * This is the same PAN key CardData uses, so either class reads a PAN the other wrote on a
     * shared Intent.
     */
    public static final String PAN_KEY = "PAN";
    public static final String IC_DATA_KEY = "icData";
    public static final String REVERSAL_DATA_KEY = "reversalData";
    public static final String AA_RESULT_KEY = "AA_result";

    public IcCardData() {
        super(new Intent());
    }

    public String getIcData() {
        return intent.getStringExtra(IC_DATA_KEY);
    }

    /**
     * Returns -1 when no AA result was stored, which lets callers tell a missing result from any
     * stored value other than -1.
     */
    public int getAaResult() {
        return intent.getIntExtra(AA_RESULT_KEY, -1);
    }

    public String getCardSeqNum() {
        return intent.getStringExtra(CARD_SEQ_NUM_KEY);
    }

    public String getIcDataAlias() {
        return getIcData();
    }

    public String getPan() {
        return intent.getStringExtra(PAN_KEY);
    }

    public String getReversalData() {
        return intent.getStringExtra(REVERSAL_DATA_KEY);
    }

    public String getTcData() {
        return intent.getStringExtra(TC_DATA_KEY);
    }

    public void setIcData(String data) {
        intent.putExtra(IC_DATA_KEY, data);
    }

    public void setAaResult(int aaResult) {
        intent.putExtra(AA_RESULT_KEY, aaResult);
    }

    public void setCardSeqNum(String n) {
        intent.putExtra(CARD_SEQ_NUM_KEY, n);
    }

    public void setIcDataAlias(String data) {
        setIcData(data);
    }

    public void setPan(String pan) {
        intent.putExtra(PAN_KEY, pan);
    }

    public void setReversalData(String reversalData) {
        intent.putExtra(REVERSAL_DATA_KEY, reversalData);
    }

    public void setTcData(String data) {
        intent.putExtra(TC_DATA_KEY, data);
    }

    public IcCardData(Intent intent) {
        super(intent);
    }
}
