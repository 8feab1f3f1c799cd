/*
 * Holds eleven byte-array option fields and four amount limits, and converts them to and from a
 * BER-TLV encoding. The constructor gives every field a default and takes terminalRisk from the
 * hex defaultKsn of the PosConfig singleton. build emits the eleven byte-array elements, then the
 * four limits as six-byte values of zero-padded decimal digits. parse reads the same tags back:
 * 9F6D, 9F53 and 9F1D are optional, and every other tag is required.
 */
package app.emv2;

import app.pos.device.PosConfig;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;
import java.io.Serializable;

public class MastrtParameter implements Serializable, TlvCodec {
   public static final long serialVersionUID = 1L;
   public static final String KERNEL_OPTIONS_TAG = "DF811F";
   public static final String STATUS_OPTIONS_TAG = "DF8117";
   public static final String TERMINAL_OPTIONS_TAG = "DF8118";
   public static final String FORMAT_OPTIONS_TAG = "DF8119";
   public static final String CVM_OPTIONS_TAG = "DF811E";
   public static final String PMAC_OPTIONS_TAG = "DF812C";
   public static final String RFU_OPTIONS_TAG = "DF811B";
   public static final String TAG_FIELDS_OPTIONS_TAG = "DF811A";
   public static final String READER_OPTIONS_TAG = "9F6D";
   public static final String FLOOR_LIMIT_TAG = "DF8123";
   public static final String CTLS_LIMIT_TAG = "DF8124";
   public static final String CVM_LIMIT_TAG = "DF8126";
   public static final String TXN_LIMIT_TAG = "DF8125";
   public static final String TRANSACTION_CATEGORY_TAG = "9F53";
   public static final String TERMINAL_RISK_TAG = "9F1D";
   /**
    * Limits default to 10000, 2000, 20000 and 25000. build writes them as digits, so 10000 becomes
    * the value 00 00 00 01 00 00.
    */
   public long floorLimit = 10000L;
   public long cvmLimit = 2000L;
   public long ctlsLimit = 20000L;
   public long txnLimit = 25000L;
   /**
    * Setters store the caller's array and getters return the field itself, so a caller holding one
    * of these arrays shares it with this object; build writes each array unchanged as an element
    * value.
    */
   public byte[] kernelOptions;
   public byte[] statusOptions;
   public byte[] terminalOptions;
   public byte[] formatOptions;
   public byte[] cvmOptions;
   public byte[] pmacOptions;
   public byte[] rfuOptions;
   public byte[] tagFieldsOptions;
   public byte[] readerOptions;
   public byte[] transactionCategory;
   public byte[] terminalRisk;

   /**
    * Construction needs PosConfig.getInstance() to be available, because terminalRisk is decoded
    * from its defaultKsn hex string at this point.
    */
   public MastrtParameter() {
      this.kernelOptions = ByteUtil.hexToBytesPadded("08", 2);
      this.statusOptions = ByteUtil.hexToBytesPadded("00", 2);
      this.terminalOptions = ByteUtil.hexToBytesPadded("60", 2);
      this.formatOptions = ByteUtil.hexToBytesPadded("08", 2);
      this.cvmOptions = ByteUtil.hexToBytesPadded("10", 2);
      this.pmacOptions = ByteUtil.hexToBytesPadded("00", 2);
      this.rfuOptions = ByteUtil.hexToBytesPadded("20", 2);
      this.tagFieldsOptions = ByteUtil.hexToBytesPadded("9F6A04", 6);
      this.readerOptions = ByteUtil.hexToBytesPadded("0001", 4);
      this.transactionCategory = ByteUtil.hexToBytesPadded("10", 2);
      this.terminalRisk = ByteUtil.hexToBytes(PosConfig.getInstance().defaultKsn);
   }

   // Left-pads with zeros to the given length, or keeps only the rightmost characters.
   public static String padLeft(String value, int length) {
      // A null value is treated as empty, so padLeft(null, 12) gives twelve zeros.
      if (value == null) {
         value = "";
      }

      int valueLength = value.length();
      int remaining;
      // An equal length returns the whole string; a longer one keeps only the last length
      // characters, so "1234567890123" at 12 gives "234567890123".
      if (valueLength >= length) {
         return value.substring(valueLength - length, valueLength);
      } else {
         StringBuffer buffer = new StringBuffer();

         // Prepends one zero for each missing character, so "2000" at 12 gets eight zeros and
         // becomes "000000002000".
         for(remaining = length - value.length(); remaining > 0; --remaining) {
            buffer.append("0");
         }

         return buffer.append(value).toString();
      }
   }

   public void setCvmOptions(byte[] value) {
      this.cvmOptions = value;
   }

   public void setPmacOptions(byte[] value) {
      this.pmacOptions = value;
   }

   public void setKernelOptions(byte[] value) {
      this.kernelOptions = value;
   }

   public void setTerminalRisk(byte[] value) {
      this.terminalRisk = value;
   }

   /**
    * Overwrites fields in place without resetting them first. The first eight tags are read with
    * no null check, so each must be present. When one of the three optional tags is missing, its
    * field keeps its current value, which is the constructor's default on a fresh object.
    */
   @Override
   public void parse(String hex) {
      BerTlvParser parser = new BerTlvParser();
      byte[] data = ByteUtil.hexToBytes(hex);
      BerTlvs tree = parser.parse(data, 0, data.length);
      this.kernelOptions = tree.find(new BerTag(HexUtil.toBytes("DF811F"))).getBytesValue();
      this.statusOptions = tree.find(new BerTag(HexUtil.toBytes("DF8117"))).getBytesValue();
      this.terminalOptions = tree.find(new BerTag(HexUtil.toBytes("DF8118"))).getBytesValue();
      this.formatOptions = tree.find(new BerTag(HexUtil.toBytes("DF8119"))).getBytesValue();
      this.cvmOptions = tree.find(new BerTag(HexUtil.toBytes("DF811E"))).getBytesValue();
      this.pmacOptions = tree.find(new BerTag(HexUtil.toBytes("DF812C"))).getBytesValue();
      this.rfuOptions = tree.find(new BerTag(HexUtil.toBytes("DF811B"))).getBytesValue();
      this.tagFieldsOptions = tree.find(new BerTag(HexUtil.toBytes("DF811A"))).getBytesValue();
      if (null != tree.find(new BerTag(HexUtil.toBytes("9F6D")))) {
         this.readerOptions = tree.find(new BerTag(HexUtil.toBytes("9F6D"))).getBytesValue();
      }

      if (null != tree.find(new BerTag(HexUtil.toBytes("9F53")))) {
         this.transactionCategory = tree.find(new BerTag(HexUtil.toBytes("9F53"))).getBytesValue();
      }

      if (null != tree.find(new BerTag(HexUtil.toBytes("9F1D")))) {
         this.terminalRisk = tree.find(new BerTag(HexUtil.toBytes("9F1D"))).getBytesValue();
      }

      // Limits are read by taking the value's hex digits as a decimal int, which matches build's
      // digit encoding: the six bytes 00 00 00 02 00 00 give 20000. All four limit tags are
      // required, and a limit too large for an int cannot be read back, even though the fields are
      // long.
      this.ctlsLimit = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("DF8124")));
      this.txnLimit = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("DF8125")));
      this.cvmLimit = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("DF8126")));
      this.floorLimit = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("DF8123")));
   }

   /**
    * Writes the eleven byte-array elements in a fixed tag order, then the four limits. The three
    * tags that parse treats as optional are always written here.
    */
   @Override
   public byte[] build() {
      BerTlvBuilder builder = new BerTlvBuilder((BerTag)null);
      BerTlv element = new BerTlv(new BerTag(HexUtil.toBytes("DF811F")), this.kernelOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8117")), this.statusOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8118")), this.terminalOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8119")), this.formatOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF811E")), this.cvmOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF812C")), this.pmacOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF811B")), this.rfuOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF811A")), this.tagFieldsOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F6D")), this.readerOptions);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F53")), this.transactionCategory);
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F1D")), this.terminalRisk);
      builder.addBerTlv(element);
      // Limits are written as 12 decimal digits packed into 6 bytes.
      String digits = String.valueOf(this.floorLimit);
      // padLeft keeps only the last 12 digits, so a limit above 999999999999 would lose its
      // leading digits; floorLimit 10000 becomes "000000010000", which decodes to six bytes.
      String padded = padLeft(digits, 12);
      byte[] limitBytes = ByteUtil.hexToBytes(padded);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8123")), limitBytes);
      builder.addBerTlv(element);
      // The limits go out in the order floor, ctls, txn, cvm, which differs from parse's reading
      // order; this is harmless because parse looks each limit up by its tag.
      digits = String.valueOf(this.ctlsLimit);
      padded = padLeft(digits, 12);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8124")), ByteUtil.hexToBytes(padded));
      builder.addBerTlv(element);
      digits = String.valueOf(this.txnLimit);
      padded = padLeft(digits, 12);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8125")), ByteUtil.hexToBytes(padded));
      builder.addBerTlv(element);
      digits = String.valueOf(this.cvmLimit);
      padded = padLeft(digits, 12);
      element = new BerTlv(new BerTag(HexUtil.toBytes("DF8126")), ByteUtil.hexToBytes(padded));
      builder.addBerTlv(element);
      byte[] result = builder.buildArray();
      // The encoding is also printed to standard output as hex before it is returned.
      String resultHex = ByteUtil.bytesToHex(result, 0, result.length);
      System.out.println("MastrtParameter " + resultHex);
      return result;
   }

   public byte[] getStatusOptions() {
      return this.statusOptions;
   }

   public long getCvmLimit() {
      return this.cvmLimit;
   }

   public long getFloorLimit() {
      return this.floorLimit;
   }

   public long getCtlsLimit() {
      return this.ctlsLimit;
   }

   public long getTxnLimit() {
      return this.txnLimit;
   }

   public byte[] getTerminalOptions() {
      return this.terminalOptions;
   }

   public byte[] getFormatOptions() {
      return this.formatOptions;
   }

   public byte[] getTagFieldsOptions() {
      return this.tagFieldsOptions;
   }

   public byte[] getRfuOptions() {
      return this.rfuOptions;
   }

   public byte[] getCvmOptions() {
      return this.cvmOptions;
   }

   public byte[] getPmacOptions() {
      return this.pmacOptions;
   }

   public byte[] getKernelOptions() {
      return this.kernelOptions;
   }

   public void setStatusOptions(byte[] value) {
      this.statusOptions = value;
   }

   public void setCvmLimit(long value) {
      this.cvmLimit = value;
   }

   public void setFloorLimit(long value) {
      this.floorLimit = value;
   }

   public void setCtlsLimit(long value) {
      this.ctlsLimit = value;
   }

   public void setTxnLimit(long value) {
      this.txnLimit = value;
   }

   public void setTerminalOptions(byte[] value) {
      this.terminalOptions = value;
   }

   public void setFormatOptions(byte[] value) {
      this.formatOptions = value;
   }

   public void setTagFieldsOptions(byte[] value) {
      this.tagFieldsOptions = value;
   }

   public void setRfuOptions(byte[] value) {
      this.rfuOptions = value;
   }
}
