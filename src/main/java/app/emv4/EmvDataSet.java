/*
 * Bundles raw bytes, a list of records and a list of card applications. It exposes only getters,
 * so callers assign the public fields directly.
 */
package app.emv4;

import java.util.List;

/**
 * EMV数据集
 */
public class EmvDataSet {

    public byte[] iccData;
    public byte[] rawTlv;
    public List<CardRecord> records;
    public List<AppCandidate> cardApps;
    /**
     * All three arrays are declared in one statement and start null.
     */
    public byte[] aid, pdol, cdol;

    public EmvDataSet() {}

    public EmvDataSet(int ignored) {}

    public byte[] getPdol() {
        return pdol;
    }

    public byte[] getCdol() {
        return cdol;
    }

    public List<CardRecord> getRecords() {
        return records;
    }

    public List<AppCandidate> getCardApps() {
        return cardApps;
    }

    public byte[] getAid() {
        return aid;
    }

    public byte[] getIccData() {
        return iccData;
    }

    public byte[] getRawTlv() {
        return rawTlv;
    }
}
