/*
 * Adds respCode and trxStatus strings to Response2. It does not override toString, so printing it
 * shows only the inherited status fields and not these two.
 */
package app.response;

public class StatusResponse2 extends Response2 {
    public String respCode;
    public String trxStatus;

    public String getRespCode() {
        return this.respCode;
    }

    public String getTrxStatus() {
        return this.trxStatus;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }
}
