/*
 * Pairs script bytes and issuer bytes with a one-byte status; status starts at 0 until setStatus
 * or a direct field write changes it.
 */
package app.emv4;

public class IssuerScript {

    public byte[] scriptData;
    public byte[] issuerData;
    public byte status;

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setScriptData(byte[] scriptData) {
        this.scriptData = scriptData;
    }

    public void setIssuerData(byte[] issuerData) {
        this.issuerData = issuerData;
    }

    public byte[] getScriptData() {
        return scriptData;
    }

    public byte[] getIssuerData() {
        return issuerData;
    }
}
