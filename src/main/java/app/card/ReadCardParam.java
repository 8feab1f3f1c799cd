/*
 * Collects the settings for a card-read transaction and writes them in one fixed byte order with
 * writeTo. Most fields start with defaults, such as 60 for timeout and maxTries and FUNC_BALANCE
 * for function, and are changed through setters before writeTo runs. While writing, writeTo calls
 * getDisplayName, getEffectiveAmount and getTlvList, which fall back to a localized name, the
 * plain amount and a DeviceApi default list when their field is unset. It also calls buildTlv,
 * which packs the terminal, merchant, card and operator-side identifiers into a TLV block, and it
 * reads the shared DeviceApi.flagByte.
 */
package app.card;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.codec3.ByteUtil;
import app.codec3.TlvCodec;
import app.message2.MessageWriter;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;
import app.qrcode.ProtocolMapper;

public class ReadCardParam {
  /**
   * As a byte this holds at most 127; writeTo sends it as the second byte of the message.
   */
  public byte timeout = 60;

  public String displayName = null;

  public byte msgType = 7;

  public long amount = 0L;

  public long otherAmount = 0L;

  /**
   * -1 marks "not forced": getEffectiveAmount then falls back to amount, so -1 itself can never be
   * sent as a forced amount.
   */
  public long forcedAmount = -1L;

  public PosConstants.PartialMode mode = PosConstants.PartialMode.FULL;

  public PosConstants.AccessPolicy policy = PosConstants.AccessPolicy.FORBIT;

  public boolean autoConfirm = true;

  public byte cardType = 1;

  public byte pinAlgo = 12;

  public byte maxTries = 60;

  public String operatorPassword = "";
  public byte reserved = 0;
  public String remark = "";
  public int waitSeconds = 60;

  /**
   * -1 means writeTo sends ProtocolMapper.toFunctionCode(function) in this byte instead.
   */
  public byte keyVersion = -1;

  public byte reversal = 0;

  public byte readTimeout = 30;

  public byte pinKey = 1;

  public byte fallback = 0;

  public PosConstants.KeyScheme keyType = PosConstants.KeyScheme.MKSK;
  public String cardNumber;
  public String track2;
  public String terminalId;
  public String merchantId;
  public String operatorId;
  public String referenceNo;
  public String batchNo;
  public String traceNo;
  public String pinBlock;
  public String authCode;
  public long counter = 0L;
  public boolean printReceipt = true;
  public Callback callback;
  public PosConstants.TransactionType function = PosConstants.TransactionType.FUNC_BALANCE;

  /**
   * Null means getTlvList supplies DeviceApi.defaultTlvList for the current function.
   */
  public List<byte[]> tlvList = null;

  public interface Callback {
    void onStatus(byte value);

    void onCount(int count);
  }

  public byte getTimeout() {
    return timeout;
  }

  /**
   * Returns displayName when it is set. Otherwise the name comes from function and
   * DeviceApi.locale: when the locale string contains Locale.CHINA's string, sale, balance, void
   * sale and refund get Chinese names; else sale and balance get English names. Any other function
   * falls back to its enum constant name.
   */
  public String getDisplayName() {
    if (displayName == null) {
      if (DeviceApi.locale.toString().contains(Locale.CHINA.toString())) {
        switch (function) {
          case FUNC_SALE:
            return "消费";
          case FUNC_BALANCE:
            return "余额查询";
          case FUNC_VOID_SALE:
            return "消费撤销";
          case FUNC_REFUND:
            return "退货";
          default:
            return function.name();
        }
      } else {
        switch (function) {
          case FUNC_SALE:
            return "Sale";
          case FUNC_BALANCE:
            return "Balance";
          default:
            return function.name();
        }
      }
    } else {
      return displayName;
    }
  }

  public byte getMsgType() {
    return msgType;
  }

  public long getAmount() {
    return amount;
  }

  public long getOtherAmount() {
    return otherAmount;
  }

  /**
   * function is read at call time, so changing function while tlvList is null changes which
   * default list is sent.
   */
  public List<byte[]> getTlvList() {
    return (tlvList == null) ? DeviceApi.defaultTlvList(function) : tlvList;
  }

  public PosConstants.PartialMode getMode() {
    return mode;
  }

  public PosConstants.AccessPolicy getPolicy() {
    return policy;
  }

  public boolean isAutoConfirm() {
    return autoConfirm;
  }

  public byte getCardType() {
    return cardType;
  }

  public byte getPinAlgo() {
    return pinAlgo;
  }

  public byte getMaxTries() {
    return maxTries;
  }

  public String getOperatorPassword() {
    return operatorPassword;
  }

  public byte getReserved() {
    return reserved;
  }

  public String getRemark() {
    return remark;
  }

  public int getWaitSeconds() {
    return waitSeconds;
  }

  public byte getKeyVersion() {
    return keyVersion;
  }

  public byte getReversal() {
    return reversal;
  }

  public byte getReadTimeout() {
    return readTimeout;
  }

  public byte getPinKey() {
    return pinKey;
  }

  public byte getFallback() {
    return fallback;
  }

  public PosConstants.KeyScheme getKeyType() {
    return keyType;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public String getTerminalId() {
    return terminalId;
  }

  public String getOperatorId() {
    return operatorId;
  }

  public String getReferenceNo() {
    return referenceNo;
  }

  public String getBatchNo() {
    return batchNo;
  }

  public String getTraceNo() {
    return traceNo;
  }

  public long getCounter() {
    return counter;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  public String getTrack2() {
    return track2;
  }

  public String getPinBlock() {
    return pinBlock;
  }

  public boolean isPrintReceipt() {
    return printReceipt;
  }

  public Callback getCallback() {
    return callback;
  }

  public PosConstants.TransactionType getFunction() {
    return function;
  }

  public void setTimeout(byte timeout) {
    this.timeout = timeout;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setMsgType(byte msgType) {
    this.msgType = msgType;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public void setForcedAmount(long forcedAmount) {
    this.forcedAmount = forcedAmount;
  }

  public void setOtherAmount(long otherAmount) {
    this.otherAmount = otherAmount;
  }

  public void setTlvList(List<byte[]> tlvList) {
    this.tlvList = tlvList;
  }

  public void setMode(PosConstants.PartialMode mode) {
    this.mode = mode;
  }

  public void setPolicy(PosConstants.AccessPolicy policy) {
    this.policy = policy;
  }

  public void setAutoConfirm(boolean autoConfirm) {
    this.autoConfirm = autoConfirm;
  }

  public void setCardType(byte cardType) {
    this.cardType = cardType;
  }

  public void setPinAlgo(byte pinAlgo) {
    this.pinAlgo = pinAlgo;
  }

  public void setMaxTries(byte maxTries) {
    this.maxTries = maxTries;
  }

  public void setOperatorPassword(String operatorPassword) {
    this.operatorPassword = operatorPassword;
  }

  public void setReserved(byte reserved) {
    this.reserved = reserved;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  /**
   * Same effect as setReserved; setRemarkText likewise matches setRemark.
   */
  public void setReservedByte(byte reserved) {
    this.reserved = reserved;
  }

  public void setRemarkText(String remark) {
    this.remark = remark;
  }

  public void setWaitSeconds(int waitSeconds) {
    this.waitSeconds = waitSeconds;
  }

  public void setKeyVersion(byte keyVersion) {
    this.keyVersion = keyVersion;
  }

  public void setReversal(byte reversal) {
    this.reversal = reversal;
  }

  public void setReadTimeout(byte readTimeout) {
    this.readTimeout = readTimeout;
  }

  public void setPinKey(byte pinKey) {
    this.pinKey = pinKey;
  }

  public void setFallback(byte fallback) {
    this.fallback = fallback;
  }

  public void setKeyType(PosConstants.KeyScheme keyType) {
    this.keyType = keyType;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }

  public void setOperatorId(String operatorId) {
    this.operatorId = operatorId;
  }

  public void setReferenceNo(String referenceNo) {
    this.referenceNo = referenceNo;
  }

  public void setBatchNo(String batchNo) {
    this.batchNo = batchNo;
  }

  public void setTraceNo(String traceNo) {
    this.traceNo = traceNo;
  }

  public void setCounter(long counter) {
    this.counter = counter;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public void setTrack2(String track2) {
    this.track2 = track2;
  }

  public void setPinBlock(String pinBlock) {
    this.pinBlock = pinBlock;
  }

  public void setPrintReceipt(boolean printReceipt) {
    this.printReceipt = printReceipt;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void setFunction(PosConstants.TransactionType function) {
    this.function = function;
  }

  public String getAuthCode() {
    return authCode;
  }

  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  private static final String TAG = "ReadCardParam";

  /**
   * Drops a null map or tag and a null or empty value, so absent identifiers produce no TLV entry.
   * Values are hex-encoded from the default-charset bytes.
   */
  public final void putTlvEntry(Map<String, String> map, String tag, String value) {
    if ((map != null) && (value != null) && !value.isEmpty() && (tag != null)) {
      // TLV values are stored hex-encoded
      String vToHex = ByteUtil.toHexString(value.getBytes());
      map.put(tag, vToHex);
    }
  }

  /**
   * Tags 01 to 05 carry terminal, merchant, card number, track 2 and PIN block; tags 0a to 0d
   * carry operator, reference, batch and trace numbers. HashMap has no defined iteration order, so
   * the entries pass through TlvCodec.sortEntries before encoding.
   */
  public final byte[] buildTlv() {
    HashMap<String, String> map = new HashMap<>();
    putTlvEntry(map, String.format("%02x", 1), getTerminalId());
    putTlvEntry(map, String.format("%02x", 2), getMerchantId());
    putTlvEntry(map, String.format("%02x", 3), getCardNumber());
    putTlvEntry(map, String.format("%02x", 4), getTrack2());
    putTlvEntry(map, String.format("%02x", 5), getPinBlock());
    putTlvEntry(map, String.format("%02x", 10), getOperatorId());
    putTlvEntry(map, String.format("%02x", 11), getReferenceNo());
    putTlvEntry(map, String.format("%02x", 12), getBatchNo());
    putTlvEntry(map, String.format("%02x", 13), getTraceNo());
    String tlvHex = TlvCodec.encode(TlvCodec.sortEntries(map));
    Log.d(TAG, "tlv built");
    return ByteUtil.hexToBytes(tlvHex);
  }

  /**
   * Field order is fixed, and dropping or reordering any write shifts every later field. The order
   * is: msgType, timeout, a constant 1, display name and main amount as hex, the shared flag byte,
   * two six-byte amounts, a key-version or function byte, the concatenated TLV list, option bytes,
   * operator password, remark, two single bytes, buildTlv output, and four trailing key settings.
   */
  public void writeTo(MessageWriter writer) {
    writer.writeByte(this.msgType);
    writer.writeByte(this.timeout);
    writer.writeByte((byte) 1);
    // Display Name
    writer.writeHex(this.getDisplayName());
    // Main Amount
    writer.writeHex(this.amount != 0
        ? String.valueOf(this.amount) : "");

    // Read from DeviceApi at write time, so every message carries its current value.
    writer.writeByte(DeviceApi.flagByte);

    // Transaction Amount
    String fAmount = ByteUtil.padString(String.valueOf(this.getEffectiveAmount()), "0", 12, 0);
    writer.addCopiedChunk(ByteUtil.hexSubstringToBytes(fAmount, 0, 12, 0), 6);
    // Other Amount
    String oAmount = ByteUtil.padString(String.valueOf(this.otherAmount), "0", 12, 0);
    writer.addCopiedChunk(ByteUtil.hexSubstringToBytes(oAmount, 0, 12, 0), 6);

    // Any keyVersion other than -1, including 0, replaces the function code in this byte.
    writer.writeByte(this.getKeyVersion() != -1 ? this.getKeyVersion() : ProtocolMapper.toFunctionCode(this.function));

    // concatenate the TLV chunks
    int totalLength = 0;
    // getTlvList is called twice: once to sum lengths so tcData is sized exactly, and once to copy
    // each chunk in list order. Both calls must yield chunks of the same lengths, and a null chunk
    // throws NullPointerException. An empty list writes zero bytes.
    for (byte[] dataChunk : this.getTlvList()) totalLength += dataChunk.length;
    byte[] tcData = new byte[totalLength];
    int startPos = 0;
    for (byte[] dataChunk : this.getTlvList()) {
      System.arraycopy(dataChunk, 0, tcData, startPos, dataChunk.length);
      startPos += dataChunk.length;
    }
    writer.writeBytes(tcData);
    // Enum codes are cast to byte, so only their low eight bits are sent.
    writer.writeByte((byte) this.mode.code);
    writer.writeByte((byte) this.policy.code);
    // autoConfirm is sent as the character byte '1' or '0', whereas printReceipt below is sent as
    // byte 1 or 0.
    writer.writeByte(this.autoConfirm ? (byte) '1' : (byte) '0');
    writer.writeByte(this.cardType);
    writer.writeByte(this.pinAlgo);
    writer.writeByte(this.maxTries);
    writer.writeByte(this.printReceipt ? (byte) 1 : (byte) 0);
    // %-6s pads the password with spaces to at least six characters, so the default "" becomes six
    // spaces. Longer passwords are not cut, so they lengthen the message.
    writer.writeString(String.format("%-6s", this.operatorPassword));
    writer.writeHex(this.remark);
    writer.writeByte(this.reserved);
    writer.writeByte(this.getReversal());
    writer.writeBytes(this.buildTlv());

    writer.writeByte(this.getReadTimeout());
    writer.writeByte(this.getPinKey());
    writer.writeByte(this.getFallback());
    writer.writeByte((byte) this.getKeyType().code);
  }

  /**
   * For example, forcedAmount 500 sends 500 even when amount is 1000; while forcedAmount is -1,
   * amount is sent.
   */
  public long getEffectiveAmount() {
    return this.forcedAmount == -1 ? this.amount : this.forcedAmount;
  }
}
