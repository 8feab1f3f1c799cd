/*
 * Pairs a batch of bytes with a status from PrintQueue.nextPrintData: PRE carries null data and
 * means poll again, DATA a full batch and FINISH the final one.
 */
package app.printer.protocol;

public class PrintResult {
    public byte[] data;
    public int status;
    public static final int STATUS_PRE = 0;
    public static final int STATUS_DATA = 1;
    public static final int STATUS_FINISH = 2;

    public PrintResult(byte[] data, int status) {
        this.data = data;
        this.status = status;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getStatus() {
        return this.status;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
