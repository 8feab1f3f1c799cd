package lefu.api;

/**
 * Holds an auth code, merchant id and timestamp, each set through setters.
 */
public class TransactionInfo {


    public String authCode;
    public String merchantId;
    /**
     * Primitive long, so it reads 0 until setTimestamp runs.
     */
    public long timestamp;

    public void setTimestamp(long value) {
        timestamp = value;
    }

    public void setMerchantId(String value) {
        merchantId = value;
    }

    public void setAuthCode(String value) {
        authCode = value;
    }
}
