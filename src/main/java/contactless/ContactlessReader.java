/*
 * Operations on a contactless card slot: open and close, card and security info queries, single
 * and multi block reads and writes, block, AFI and DSFID writes and locks, and tag state commands.
 * Int results are status codes.
 */
package contactless;

public interface ContactlessReader {

    boolean open();

    void close();

    int writeAfi( byte afi);

    int writeDsfid(byte dsfid);

    int lockAfi();

    int lockDsfid();

    int lockBlock(byte blockIndex);

    CardInfo2 getCardInfo();

    byte[] readSingleBlock(byte blockIndex, byte flag);

    int writeSingleBlock(byte blockIndex, byte flag, byte[] data);

    byte[] readMultiBlock(byte startBlockIndex, byte blockLen, byte flag);

    int writeMultiBlock( byte startBlockIndex, byte blockLen, byte flag,
                        byte[] data);

    byte[] getSecInfo(byte len, byte flag);

    int  selectTag();

    int  keepCalm();

    int resetReady();

    boolean isRfActive();

}
