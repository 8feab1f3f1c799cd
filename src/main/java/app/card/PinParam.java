/*
 * Holds PIN-entry parameters and turns the card fields into TLV bytes. buildTlv puts the PAN,
 * expiry, holder name and PIN under one-byte hex tags, hex-encodes each value, passes the entries
 * through TlvCodec.sortEntries and encode, and converts the resulting hex back to bytes. keyIndex,
 * mode, flag and amount are set by the constructor and do not go into the TLV.
 */
package app.card;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.codec3.ByteUtil;
import app.codec3.TlvCodec;

public class PinParam {
  public String pan;

  public String expiry;

  public String holderName;

  public String pin;

  public byte keyIndex;
  public byte mode;
  public byte flag;
  public String amount;
  private static final String TAG = "InputPinParam";

  public PinParam(byte keyIndex, byte mode, byte flag, String amount) {
    this.keyIndex = keyIndex;
    this.mode = mode;
    this.flag = flag;
    this.amount = amount;
  }

  public String getPan() {
    return pan;
  }

  public void setKeyIndex(byte keyIndex) {
    this.keyIndex = keyIndex;
  }

  public void setPan(String pan) {
    this.pan = pan;
  }

  /**
   * Skips a null map or tag and a null or empty value, so unset fields add no entry.
   * value.getBytes() uses the platform default charset before hex encoding.
   */
  public final void putTlvEntry(Map<String, String> map, String tag, String value) {
    if ((map != null) && (value != null) && !value.isEmpty() && (tag != null)) {
      // TLV values are stored hex-encoded
      String vToHex = ByteUtil.toHexString(value.getBytes());
      map.put(tag, vToHex);
    }
  }

  public String getExpiry() {
    return expiry;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  public void setExpiry(String expiry) {
    this.expiry = expiry;
  }

  public String getHolderName() {
    return holderName;
  }

  public void setFlag(byte flag) {
    this.flag = flag;
  }

  public void setHolderName(String holderName) {
    this.holderName = holderName;
  }

  public String getPin() {
    return pin;
  }

  public void setPin(String pin) {
    this.pin = pin;
  }

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public byte getKeyIndex() {
    return keyIndex;
  }

  public byte getMode() {
    return mode;
  }

  public byte getFlag() {
    return flag;
  }

  /**
   * Tags come from String.format("%02x"), so 10 to 13 become "0a" to "0d". A parameter with only
   * the PAN set yields a single-entry TLV, and a duplicate tag would overwrite the earlier map
   * entry.
   */
  public byte[] buildTlv() {
    HashMap<String, String> map = new HashMap<>();
    putTlvEntry(map, String.format("%02x", 10), getPan());
    putTlvEntry(map, String.format("%02x", 11), getExpiry());
    putTlvEntry(map, String.format("%02x", 12), getHolderName());
    putTlvEntry(map, String.format("%02x", 13), getPin());
    // sort tlv entries
    String tlvHex = TlvCodec.encode(TlvCodec.sortEntries(map));
    Log.d(TAG, "tlv built");
    return ByteUtil.hexToBytes(tlvHex);
  }
}
