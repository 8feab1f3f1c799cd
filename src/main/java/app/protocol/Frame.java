/*
 * Holds one protocol frame and converts it to and from its wire form: STX, a big-endian two-byte
 * length, command, data block, ETX and an XOR checksum. The length counts data plus command and
 * ETX, so a whole frame is length plus 4 bytes. The byte-array constructor parses a received
 * frame, while toBytes and computeLrc work from the current fields.
 */
package app.protocol;

import java.util.Arrays;

/**
 * 帧封装器
 */
public class Frame {
  public byte stx;
  public byte cmd;
  public byte[] data;
  public byte etx;

  /**
   * 构造函数 将字节致初始化 Frame
   * @param bytes 字节数组
   */
  public Frame(byte[] bytes) {
    // stx|length|cmd|data|etx|lrc 的长度
    if(bytes.length < 6) return;

    this.stx = bytes[0];
    // Input under 6 bytes, shorter than the length claims, or with a length below 2, leaves every
    // field at zero or null, which callers see as a bad STX.
    int length = ((bytes[1] << 8) & 0xFF00) | (bytes[2] & 0x00FF);
    if (length < 2 || bytes.length < length + 4) return;

    this.cmd = bytes[3];

    // Data spans offsets 4 up to 2 + length, that is length - 2 bytes; with length 2 it is an
    // empty array, not null.
    this.data = Arrays.copyOfRange(bytes, 4, 2 + length);

    // The checksum after ETX is not stored; callers compare it with computeLrc.
    this.etx = bytes[2 + length];
  }

  public byte getCmd() {
    return cmd;
  }

  public void setCmd(byte cmd) {
    this.cmd = cmd;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setEtx(byte etx) {
    this.etx = etx;
  }

  public byte[] getData() {
    return data;
  }

  public byte getEtx() {
    return etx;
  }

  public void setStx(byte stx) {
    this.stx = stx;
  }

  /**
   * The length is rebuilt from the data array, null data counting as 2; e.g. cmd 0x10, data
   * {0x01}, ETX 0x03 gives 0x00^0x03^0x10^0x01^0x03 = 0x11.
   */
  public byte computeLrc() {
    short length = 2;

    if (this.data != null) {
      length = (short) (this.data.length + 2); //+2 是 CMD(1-byte) 和 ETX(1-byte)
    }

    byte sum = 0;

    // 高低字节异或
    sum = (byte)((byte)(length & 0x00FF) ^ (byte)(length >> 8 & 0x00FF));

    // 异或命令
    sum = (byte) (sum ^ this.cmd);

    // 异或数据块
    if (this.data != null) {
      for (byte b : this.data) {
        sum = (byte) (sum ^ b);
      }
    }

    // 异或终止符
    sum = (byte) (sum ^ this.etx);

    return sum;
  }

  public byte getStx() {
    return stx;
  }

  /**
   * STX + LEN(LL) + CMD + DATA + ETX + LRC 组装为字节
   * @return 返回字节数组
   */
  public byte[] toBytes() {
    short length = 2;

    if (this.data != null) {
      length = (short) (this.data.length + 2); //+2 是 CMD(1-byte) 和 ETX(1-byte)
    }

    int offset = 0;
    // Six fixed bytes plus data: STX, two length bytes, command, ETX and checksum.
    byte[] bytes = new byte[length + 4];
    bytes[offset++] = this.stx;
    bytes[offset++] = (byte)(length >> 8 & 0xFF);  // 高字节
    bytes[offset++] = (byte)(length & 0xFF);       // 低字节
    bytes[offset++] = this.cmd;

    // 数据可能为空
    if (this.data != null) {
      System.arraycopy(this.data, 0, bytes, offset, this.data.length);

      offset += this.data.length;
    }

    bytes[offset++] = this.etx;
    bytes[offset] = computeLrc();

    return bytes;
  }

  public Frame() {
  }

  // 参数未使用
  public Frame(int unused) {
  }
}
