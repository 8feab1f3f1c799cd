/*
 * Holds a report reply on top of Response2's status fields: a commandMode number, printable text
 * and two transaction strings, each with a plain getter and setter.
 */
package app.response;

public class ReportResponse2 extends Response2 {
    /**
     * A bare int with no mapping; it is 0 when unset.
     */
    public int commandMode;
    public String printData;
    public String trxStatus;
    public String uniqTrxNumber;

    public ReportResponse2() {
    }

    public int getCommandMode() {
        return this.commandMode;
    }

    public String getPrintData() {
        return this.printData;
    }

    public String getTrxStatus() {
        return this.trxStatus;
    }

    public String getUniqTrxNumber() {
        return this.uniqTrxNumber;
    }

    public void setCommandMode(int commandMode) {
        this.commandMode = commandMode;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

    public void setUniqTrxNumber(String uniqTrxNumber) {
        this.uniqTrxNumber = uniqTrxNumber;
    }

    /**
     * Covers only these four fields; success and errorReason from Response2 are not included.
     */
    public String toString() {
        return "ReportResponse(uniqTrxNumber=" + getUniqTrxNumber() + ", trxStatus=" + getTrxStatus() + ", commandMode=" + getCommandMode() + ", printData=" + getPrintData() + ")";
    }

    /**
     * Ignores its argument; all fields keep their defaults.
     */
    public ReportResponse2(int i) {
    }
}
