package device.mdc;

import ariapilot.ResolverHolder;

/**
 * Transaction request of the Pilot protocol: the transaction number, the receipt number and,
 * for a void or refund, the number of the original transaction.
 */
public final class MdcRequest extends ResolverHolder {
    public final String trn;
    public final String receiptNum;
    public final String origTrn;

    public MdcRequest(String trn, String receiptNum, String origTrn) {
        super(0);
        this.trn = trn;
        this.receiptNum = receiptNum;
        this.origTrn = origTrn;
    }

    @Override
    public String toString() {
        return "MdcRequest(trn=" + trn + ", receiptNum=" + receiptNum + ", origTrn=" + origTrn + ")";
    }
}
