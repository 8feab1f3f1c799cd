/*
 * Builds request messages that writeTo sends as command byte, status byte, length int, timeout
 * int, then payload bytes. Each constructor fills a different subset and leaves the rest at Java
 * defaults. The one-argument form has zero length and timeout and a null payload, the
 * length/timeout form has no payload, the length/data form has timeout 0, and the data/status form
 * has length and timeout 0. Status stays 0 except through c009 or setStatus.
 */
package app.card;

import app.message2.MessageWriter;

public class Request2 {
  public byte command;
  public int length;
  public int timeout;
  public byte[] payload;
  public byte status = 0;

  /**
   * The int command is narrowed to a byte here and in every other constructor, so values above 127
   * wrap negative.
   */
  public Request2(int command) {
    length = 0;
    timeout = 0;
    setCommand((byte) command);
  }

  public Request2(int command, int length, int timeout) {
    setCommand((byte) command);
    setLength(length);
    setTimeout(timeout);
  }

  public Request2(int command, int length, byte[] data) {
    setCommand((byte) command);
    setLength(length);
    setPayload(data);
  }

  public Request2(int command, byte[] data, int status) {
    setCommand((byte) command);
    setPayload(data);
    setStatus((byte) status);
  }

  public void setCommand(byte command) {
    this.command = command;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public int getLength() {
    return length;
  }

  /**
   * Every field is written even when unused, so the layout is the same for all commands. A null
   * payload is still handed to writeBytes, as happens for c001, c002, c003, c005 and c007.
   */
  public void writeTo(MessageWriter writer) {
    writer.writeByte(getCommand());
    writer.writeByte(getStatus());
    writer.writeInt(getLength());
    writer.writeInt(getTimeout());
    writer.writeBytes(getPayload());
  }

  public void setPayload(byte[] data) {
    this.payload = data;
  }

  public byte[] getPayload() {
    return payload;
  }

  public byte getCommand() {
    return command;
  }

  public void setStatus(byte status) {
    this.status = status;
  }

  public int getTimeout() {
    return timeout;
  }

  public byte getStatus() {
    return status;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public static Request2 c001() {
    return new Request2(1);
  }

  public static Request2 c002() {
    return new Request2(2);
  }

  public static Request2 c003(int length, int timeout) {
    return new Request2(3, length, timeout);
  }

  public static Request2 c004(int length, byte[] data) {
    return new Request2(4, length, data);
  }

  public static Request2 c005(int length, int timeout) {
    return new Request2(5, length, timeout);
  }

  public static Request2 c006(int length, byte[] data) {
    return new Request2(6, length, data);
  }

  public static Request2 c007(int length, int timeout) {
    return new Request2(7, length, timeout);
  }

  public static Request2 c008(int length, byte[] data) {
    return new Request2(8, length, data);
  }

  /**
   * This factory takes status before data, while the constructor it calls takes data before
   * status.
   */
  public static Request2 c009(int status, byte[] data) {
    return new Request2(9, data, status);
  }
}
