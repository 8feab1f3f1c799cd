/*
 * Builds numbered command messages and writes them out. Each static factory picks a command byte
 * and, when it takes ints, packs them little-endian into a fixed-size data array. writeTo then
 * sends the command byte, the data through MessageWriter.addChunk, and any extra bytes through
 * writeBytes. c001 to c004 carry null data, c005 passes the caller's array as it is, and c008 is
 * the only factory that also sets extra.
 */
package app.card;

import app.message2.MessageWriter;

public class Command {
  public byte command;
  public byte[] data;
  public byte[] extra;

  /**
   * The two-argument form leaves extra null, so writeTo writes nothing after the data chunk.
   */
  public Command(int command, byte[] data) {
    extra = null;
    setCommand((byte) command);
    setData(data);
  }

  /**
   * The int command is narrowed to a byte, so values above 127 wrap to negative bytes; for
   * example, 200 is stored as -56.
   */
  public Command(int command, byte[] data, byte[] extra) {
    setCommand((byte) command);
    setData(data);
    setExtra(extra);
  }

  public void setCommand(byte command) {
    this.command = command;
  }

  /**
   * Wire order is command byte, data chunk, then extra. Extra is skipped when null, but data goes
   * to addChunk even when null, as it is for c001 to c004.
   */
  public void writeTo(MessageWriter writer) {
    writer.writeByte(getCommand());
    writer.addChunk(getData());
    if (getExtra() != null) {
      writer.writeBytes(getExtra());
    }
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setExtra(byte[] data) {
    this.extra = data;
  }

  public byte getCommand() {
    return command;
  }

  public byte[] getData() {
    return data;
  }

  public byte[] getExtra() {
    return extra;
  }

  /**
   * Writes value at buffer[offset] to buffer[offset+3], least significant byte first, and returns
   * the count 4 rather than the new position. For 0x12345678 the bytes are 78 56 34 12. It throws
   * ArrayIndexOutOfBoundsException, after a partial write, when fewer than four bytes remain.
   */
  public static int writeIntLe(int value, byte[] buffer, int offset) {
    int pos = offset;

    buffer[pos++] = (byte) (value & 0xff);
    buffer[pos++] = (byte) (value >> 8 & 0xff);
    buffer[pos++] = (byte) (value >> 16 & 0xff);
    buffer[pos++] = (byte) (value >> 24 & 0xff);
    return 4;
  }

  public static Command c001() {
    return new Command(1, null);
  }

  public static Command c002() {
    return new Command(2, null);
  }

  public static Command c003() {
    return new Command(3, null);
  }

  public static Command c004() {
    return new Command(4, null);
  }

  public static Command c005(byte[] arr) {
    return new Command(5, arr);
  }

  /**
   * Eight-byte data holds a at offset 0 and b at offset 4, both little-endian; c009 and c010 use
   * the same layout under other command bytes.
   */
  public static Command c006(int a, int b) {
    byte[] data = new byte[8];
    writeIntLe(a, data, 0);
    writeIntLe(b, data, 4);
    return new Command(6, data);
  }

  public static Command c007(int value) {
    byte[] data = new byte[4];
    writeIntLe(value, data, 0);
    return new Command(7, data);
  }

  /**
   * Only the int goes into the four-byte data; b becomes extra, which writeTo appends with
   * writeBytes after the data chunk.
   */
  public static Command c008(int a, byte[] b) {
    byte[] data = new byte[4];
    writeIntLe(a, data, 0);
    return new Command(8, data, b);
  }

  public static Command c009(int a, int b) {
    byte[] data = new byte[8];
    writeIntLe(a, data, 0);
    writeIntLe(b, data, 4);
    return new Command(9, data);
  }

  public static Command c010(int a, int b) {
    byte[] data = new byte[8];
    writeIntLe(a, data, 0);
    writeIntLe(b, data, 4);
    return new Command(10, data);
  }

  public static Command c011(int value) {
    byte[] data = new byte[4];
    writeIntLe(value, data, 0);
    return new Command(11, data);
  }

  public static Command c012(int value) {
    byte[] data = new byte[4];
    writeIntLe(value, data, 0);
    return new Command(12, data);
  }
}
