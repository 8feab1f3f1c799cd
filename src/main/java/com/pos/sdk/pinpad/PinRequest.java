package com.pos.sdk.pinpad;

import app.util.HexUtil;

/**
 * 密码输入请求对象.
 * 
 * 
 */
public class PinRequest {

  public PinEntryParams request;

  /**
   * Sets the account with pinPadMode 1. A null account leaves the pin-required flag at 0, and any
   * other value sets it to 1.
   */
  public static Builder builder(String primaryAcc) {
    Builder builder = new Builder();
    builder.setPinData(primaryAcc, 1);

    return builder;
  }

  public PinEntryParams getRequest() {
    return request;
  }

  public void setRequest(PinEntryParams request) {
    this.request = request;
  }

  /**
   * Builder.
   * 
   * 
   */
  public static class Builder {
    public PinEntryParams request;

    /**
     * 设置密码输入样式;
     * 
     * @param format
     *          index value
     * @return Builder
     */
    public Builder setIndex(int format) {
      request.setIndex(format);
      return this;
    }

    /**
     * Set the PIN algorithm mode.用于设定 PIN 加密算法.
     * 
     * @return Builder
     */
    public Builder setMode(PinMode mode) {
      // Each mode maps to its own number, and MODE_FOUR is 4 even though it is declared after
      // MODE_THREE. A null mode throws NullPointerException at the switch.
      switch (mode) {
        case MODE_ZERO:
          request.setMode((byte) 0);
          break;
        case MODE_ONE:
          request.setMode((byte) 1);
          break;
        case MODE_TWO:
          request.setMode((byte) 2);
          break;
        case MODE_FOUR:
          request.setMode((byte) 4);
          break;
        case MODE_THREE:
          request.setMode((byte) 3);
          break;
        default:
          request.setMode((byte) 1);
          break;
      }

      return this;
    }

    public Builder setEntryTimes(PinEntryTimes times) {
      // ONECE sends 0 and TWICE sends 1. A null value throws NullPointerException at the switch.
      switch (times) {
        case ONECE:
          request.setEntryTimes((byte) 0);
          break;
        case TWICE:
          request.setEntryTimes((byte) 1);
          break;
        default:
          request.setEntryTimes((byte) 0);
          break;
      }
      return this;
    }

    /**
     * WORK_KEY sends 0 and PROCESS_KEY sends 1. MacRequest encodes the same idea as 0x80 and 0x81.
     */
    public Builder setKeyUsage(KeyUsage kusage) {
      switch (kusage) {
        case WORK_KEY:
          request.setKeyUsage((byte) 0);
          break;
        case PROCESS_KEY:
          request.setKeyUsage((byte) 1);
          break;
        default:
          request.setKeyUsage((byte) 0);
          break;
      }
      return this;
    }

    /**
     * 设置PIN数据,PIN模式为1
     * @param pin 传入账号
     * @return Builder
     */
    public Builder setPin(String pin) {
      return setPinData(pin, 1);
    }


    /**
     * The pin-required flag is derived from the account being non-null. A later setPinRequired
     * call overrides it.
     */
    public Builder setPinData(String pin, int pinPadMode) {
      request.setAccount(pin);
      request.setPinPadMode(pinPadMode);
      setPinRequired(pin != null);
      return this;
    }

    /**
     * Set the enabled flag.
     * 
     * @return Builder
     */
    public Builder setEnabled(boolean isEnabled) {
      request.setEnabled(isEnabled);
      return this;
    }

    /**
     * Set PIN request payload.
     * 
     * @param payload
     *          payload to be set
     * @return Builder
     */
    public Builder setPayload(byte[] payload) {
      request.setPayload(payload);
      return this;
    }

    /**
     * Build.
     * 
     * @return the PinRequest
     */
    public PinRequest build() {
      // The built request holds the builder's own PinEntryParams, so setters called after build
      // also change requests already built.
      return new PinRequest(request);
    }

    /**
     * 设置允许输入的长度.
     * 
     * @param n
     *          长度
     * @return Builder
     */
    public Builder setCount(int n) {
      request.setCount(n);
      return this;
    }

    /**
     * Set the flag.
     * 
     * @param isRequired
     *          flag value
     * @return Builder
     */
    public Builder setFlag(boolean isRequired) {
      request.setFlag(isRequired);
      return this;
    }

    /**
     * Set encoded data, stored as a hex string.
     * 
     * @param encodedData
     *          data to be set
     * @return Builder
     */
    public Builder setEncoded(byte[] encodedData) {
      // The bytes are kept as a hex string produced by HexUtil, not as a byte array.
      request.setEncoded(HexUtil.bytesToHexString(encodedData));
      return this;
    }

    /**
     * Set the offset value.
     * 
     * @param format
     *          value, truncated to a byte
     * @return Builder
     */
    public Builder setOffset(int format) {
      // Only the low 8 bits survive: 300 becomes 44, and 255 becomes -1.
      byte real = (byte) (format);
      request.setOffset(real);
      return this;
    }

    public Builder setPinRequired(boolean isRequired) {
      request.setPinRequired(isRequired ? (byte) 1 : (byte) 0);
      return this;
    }

    public Builder setRetry(int maxRetry) {
      request.setRetry(maxRetry);
      return this;
    }

    /**
     * Set if verification is needed or not.
     * 
     * @param needVerify
     *          should it be verified or not
     * @return Builder
     */
    public Builder setVerify(boolean needVerify) {
      request.setVerify(needVerify);
      return this;
    }

    /**
     * Set if need to be random.
     * 
     * @param isRandom
     *          set to true pin keyboard would be random
     * @return Builder
     */
    public Builder setRandom(boolean isRandom) {
      request.setRandom(isRandom);
      return this;
    }

    /**
     * Set whether Silent mode is set or not.
     * 
     * @param isSilent
     *          true if silent mode is needed
     * @return the Builder object
     */
    public Builder setSilent(boolean isSilent) {
      request.setSilent(isSilent);
      return this;
    }

    /**
     * These defaults apply before any setter. The account and pinPadMode stay unset unless
     * builder(...), setPin or setPinData is used.
     */
    public Builder() {
      this.request = new PinEntryParams();
      // 初始化默认值
      this.request.setPayload(new byte[] {0,4,5,6,7,8,9,10,11,12});
      this.request.setOffset((byte) 0);
      this.request.setVerify(true);
      this.request.setMode((byte) 0);
      this.request.setEntryTimes((byte) 0);
      this.request.setKeyUsage((byte) 0);
    }
  }// end of builder

  public PinRequest(PinEntryParams request) {
    this.request = request;
  }

  public static enum PinMode {
    MODE_ZERO, MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR;
  }

  public static enum KeyUsage {
    WORK_KEY, PROCESS_KEY;
  }

  public static enum PinEntryTimes {
    ONECE, TWICE;
  }

}
