/*
 * Declares operations returning int status codes over request, record and buffer types, plus a
 * flush and a byte frame encoder; implementations define each code's meaning.
 */
package app.transaction;

import app.reader.MemoryCardType;

public interface TransactionProcessor {
    public int readCard(QueryRequest header);
    public int readTerminal(MemoryCardType Terminal);
    public int writeResult(TransactionRecord result);
    public int writeRecord(ReadBuffer buff);
    public int verifyHeader(WriteCommand header);
    public int sendReply(WriteRequest header);
    public void flush();
    public byte[] encodeFrame(ReadRequest meta);
}
