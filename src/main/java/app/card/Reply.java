/*
 * Mutable holder for a reply: nine single-byte fields plus header, body and signature arrays, each
 * with a plain getter and setter. The constructor presets protocolVersion to 0x1e and reply1 and
 * reply2 to 0x30, and explicitly zeroes the other six byte fields. The three arrays start null
 * until their setters are called.
 */
package app.card;

public class Reply {
  public byte protocolVersion;
  public byte reply1;
  public byte reply2;
  public byte errorCode;
  public byte flags;

  public byte sequence;
  public byte retryCount;
  public byte lastCommand;

  public byte nextCommand;
  public byte[] header;
  public byte[] body;

  public byte[] signature;

  /**
   * The zero assignments match Java's defaults, so only protocolVersion, reply1 and reply2 differ
   * from a bare instance. A parser filling this object must overwrite them, or they stay at these
   * values.
   */
  public Reply() {
    protocolVersion = 0x1e;
    reply1 = 0x30;
    reply2 = 0x30;
    errorCode = 0x00;

    flags = 0x00;
    sequence = 0x00;
    retryCount = 0x00;
    lastCommand = 0x00;

    nextCommand = 0x00;
  }

  public void setProtocolVersion(byte value) {
    this.protocolVersion = value;
  }

  public void setReply1(byte value) {
    this.reply1 = value;
  }

  public void setReply2(byte value) {
    this.reply2 = value;
  }

  public void setErrorCode(byte value) {
    this.errorCode = value;
  }

  public void setFlags(byte value) {
    this.flags = value;
  }

  public void setSequence(byte value) {
    this.sequence = value;
  }

  public void setRetryCount(byte value) {
    this.retryCount = value;
  }

  public void setLastCommand(byte value) {
    this.lastCommand = value;
  }

  public void setNextCommand(byte value) {
    this.nextCommand = value;
  }

  /**
   * Arrays are kept by reference with no copy, so the caller and this object share later changes;
   * body and signature work the same way.
   */
  public void setHeader(byte[] arr) {
    this.header = arr;
  }

  public void setBody(byte[] arr) {
    this.body = arr;
  }

  public void setSignature(byte[] arr) {
    this.signature = arr;
  }

  public byte getProtocolVersion() {
    return protocolVersion;
  }

  public byte getReply1() {
    return reply1;
  }

  public byte getReply2() {
    return reply2;
  }

  public byte getErrorCode() {
    return errorCode;
  }

  public byte getFlags() {
    return flags;
  }

  public byte getSequence() {
    return sequence;
  }

  public byte getRetryCount() {
    return retryCount;
  }

  public byte getLastCommand() {
    return lastCommand;
  }

  public byte getNextCommand() {
    return nextCommand;
  }

  public byte[] getHeader() {
    return header;
  }

  public byte[] getBody() {
    return body;
  }

  public byte[] getSignature() {
    return signature;
  }
}
