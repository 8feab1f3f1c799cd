/*
 * Contract for an MDB port: open it in a mode, then read, write, do merged writes, and close it.
 */
package mdb;

public interface MdbDriver {
    int close();

    int open(MdbMode mode);

    int read(byte[] buf);

    int write(byte[] buf);

    int writeMerged(byte[] buf);
}
