/*
 * Pairs one block of converted print bytes with its line count, which PrintQueue uses to slice the
 * bytes at 48 bytes per line.
 */
package app.printer.protocol;

public class PrintChunk {
    public byte[] data;
    public int lineCount;

    public PrintChunk(byte[] data, int lineCount){
        this.data = data;
        this.lineCount = lineCount;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

}
