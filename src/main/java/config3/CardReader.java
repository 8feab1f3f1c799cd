/*
 * Byte access to a card by offset and length: read, write, availability, close.
 */
package config3;

public interface CardReader {
    void write(int offset, int length, byte[] value);

    byte[] read(int offset, int length);

    void close();

    boolean isAvailable(int offset, int length);
}
