/*
 * Declares raw exchange, key authentication and block read and write.
 */
package app.rfcard2;

public interface UlcDevice {
     byte[] exchangeCmd(byte[] data);

     int authKey(byte[] key);

     byte[] readBlock(byte blockNo);

     int writeBlock(byte blockNo, byte[] data);
}
