/*
 * Declares the card operations: version, key authorisation, block read and write, counter read and
 * increase, signature read, tearing checks and raw command exchange.
 */
package app.rfcard2;

public interface RfCard {


    /**
     * 获取版本
     */
    byte[] getCardVersion();

    int authority(byte[] key);

    byte[] read(byte blockNo);

    byte[] fastRead(byte blockStart, byte blockStop);

    byte[] readCNT(byte blockNo);

    byte[] readSIG();

    int write(byte blockNo, byte[] writeData, boolean isCompatibility);

    int checkTearingEvent(byte blockNo);

    int increaseCNT(byte blockNo, byte[] writeData);

    byte[] exchangeCmd(byte[] data);
}
