package device.mdc;

import ariapilot.ResolverHolder;

/**
 * Transaction request of the Pilot protocol: the transaction value, the request (receipt) number
 * and, for a void or refund, the original transaction.
 */
public final class MdcRequest extends ResolverHolder {
    public final int trn;
    public final int receiptNum;
    public final String origTrn;

    public MdcRequest(int trn, int receiptNum, String origTrn) {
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
