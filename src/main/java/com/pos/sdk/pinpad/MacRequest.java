package com.pos.sdk.pinpad;

import app.util.HexUtil;

import java.util.Objects;

/**
 * MAC request.
 * 
 * 
 */
public class MacRequest {

  public CommandData request;

  /**
   * Create a MacRequest builder.
   * 
   * @param keyIndex
   *          index of active MAK
   * @param data
   *          data used to calculate MAC
   * @return a builder that can build a MacRequest
   */
  public static Builder builder(int keyIndex, byte[] data) {
    // Defaults to a work key and MacStandard.TYPE_X9_9, which is ordinal 0. Later setter calls
    // override both.
    Builder builder = new Builder();
    builder.setKeyIndex(keyIndex);
    builder.setData(data);

    builder.setKeyUsage(KeyKind.WORK_KEY);
    builder.setType(MacStandard.TYPE_X9_9);

    return builder;
  }

  public CommandData getRequest() {
    return request;
  }

  public void setRequest(CommandData request) {
    this.request = request;
  }

  public MacRequest(CommandData request) {
    this.request = request;
  }

  /**
   * MacRequest builder.
   * 
   * 
   */
  public static class Builder {
    public CommandData request;

    public Builder setKeyIndex(int index) {

      // The index is cast to a byte, so 256 is sent as 0.
      this.request.setKeyIndex((byte) index);
      return this;
    }

    /**
     * Set MAC algorithm mode.
     * 
     * @return the builder object
     */
    public Builder setMode(MacAlgorithm mode) {
      // setMode and setType write the same algorithm field as an enum ordinal, and the last call
      // wins. The two enums order differently: TYPE_X919 is 0 in MacAlgorithm but 3 in
      // MacStandard.
      this.request.setAlgorithm((byte) mode.ordinal());
      return this;
    }

    /**
     * Set the processing key usage.
     * 
     * @param kusage
     *          the key usage to set
     * @return the builder object
     */
    public Builder setKeyUsage(KeyKind kusage) {
      // Only PROCESS_KEY gives 0x81. WORK_KEY and null both give 0x80.
      if (kusage == KeyKind.PROCESS_KEY) {
        this.request.setKeyUsage((byte) 0x81);
      } else {
        this.request.setKeyUsage((byte) 0x80);
      }
      return this;
    }

    /**
     * Set the MAC algorithm to be used.
     * 
     * @param type
     *          the MAC algorithm to be set
     * @return Builder
     */
    public Builder setType(MacStandard type) {
      this.request.setAlgorithm((byte) type.ordinal());
      return this;
    }

    public Builder putParam(String name, String value) {
      this.request.getParams().put(name, value);
      return this;
    }

    /**
     * Set raw data.
     * 
     * @param binary
     *          raw binary data
     * @return the builder object
     */
    public Builder setData(byte[] binary) {
      Objects.requireNonNull(binary, "This data can't be null");
      // At most 1024 * 1024 = 1048576 bytes are allowed. An empty array passes, and a null array
      // throws NullPointerException.
      if (binary.length > 1024 * 1024) {
        throw new RuntimeException("This data is too large( length > 1048576 byte)");
      }

      this.request.setData(HexUtil.bytesToHex(binary));
      return this;
    }

    /**
     * Build a MacRequest instance with all the parameters you set.
     * 
     * @return the MacRequest instance built
     */
    public MacRequest build() {
      // The request shares the builder's CommandData, so later builder calls also change it.
      MacRequest r = new MacRequest(this.request);

      return r;
    }

    /**
     * Set the initial value.
     * 
     * @return Builder
     */
    public Builder setInitValue(byte[] initData) {
      // Passing null clears any initial value set earlier.
      if (initData == null) {
        this.request.setInitValue(null);
        return this;
      }
      this.request.setInitValue(HexUtil.bytesToHex(initData));
      return this;
    }

    public Builder() {
      this.request = new CommandData();

      // Key index 0 is used unless setKeyIndex is called again.
      this.setKeyIndex(0);
    }
  }

  /**
   * Enumeration of Mac Algorithm.
   * 
   * 
   */
  public static enum MacAlgorithm {
    /**
     * ANSX9.19 algorithm
     */
    TYPE_X919,
    /**
     * CUP ECB algorithm
     */
    TYPE_CUP_ECB,
    /**
     * The ordinal is what setMode sends, so constant order is part of the encoding.
     */
    TYPE_X919_MP,
    /**
     * BOC EXTENED algorithm
     */
    TYPE_BOC_EXTENED,
    /**
     * ANSX9.19 00 algorithm
     */
    TYPE_X919_00,
    /**
     * XOR 3DES algorithm
     */
    TYPE_XOR_3DES,
    /**
     * CUP SM4CBC 16bit algorithm
     */
    TYPE_CUP_SM4CBC_16bit,
    /**
     * CUP SM4CBC 8bit algorithm
     */
    TYPE_CUP_SM4CBC_8bit,
    /**
     * TYPE_AES algorithm
     */
    TYPE_AES

  }

  /**
   * Enumeration of MAC standards.
   * 
   * 
   */
  public static enum MacStandard {
    /**
     * X9 9 standard
     */
    TYPE_X9_9,
    /**
     * BOC EXTENED standard
     */
    TYPE_BOC_EXTENED,
    /**
     * CUP ECB standard
     */
    TYPE_CUP_ECB,

    /**
     * ANSI X919
     */
    TYPE_X919,
    /**
     * ANSI X9.19.00
     */
    TYPE_X919_00,
    /**
     * The ordinal is what setType sends, so constant order is part of the encoding.
     */
    TYPE_X919_MP,
    /**
     * XOR_3DES
     */
    TYPE_XOR_3DES,

    /**
     * 银联SM4
     */
    TYPE_CUP_SM4,

    /**
     * 16字节银联ECB
     */
    TYPE_CUP_ECB_16,

    /**
     * SM4 ECB CPU算法
     */
    TYPE_SM4_CPU_ECB,
    /**
     * AES算法
     */
    TYPE_AES,
  }

  public static enum KeyKind {
    WORK_KEY,
    PROCESS_KEY;

  }

}
