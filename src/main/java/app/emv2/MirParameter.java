/*
 * Holds thirteen on/off flags, six numeric settings and an optional extra byte value, and converts
 * them to and from a BER-TLV encoding. build writes the flags as one 9F01 element of thirteen
 * 01/00 bytes, each number as its own element from 9F02 to 9F07, and extraData as 9F08 only when
 * it is non-null. parse reads the same tags back. Numbers travel as their decimal digits
 * reinterpreted as hex, which parse reverses through TlvUtil.getIntValue, so both methods must
 * agree on flag positions and on which tag maps to which field.
 */
package app.emv2;

import app.emv.HexLogger;
import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;
import java.io.Serializable;

public class MirParameter implements Serializable, TlvCodec {
   public static final long serialVersionUID = 1L;
   public static final String FLAGS_TAG = "9F01";
   public static final String MIN_DELAY_TAG = "9F02";
   public static final String MAX_DELAY_TAG = "9F03";
   public static final String TIMEOUT_TAG = "9F04";
   public static final String RETRY_COUNT_TAG = "9F05";
   public static final String INTERVAL_TAG = "9F06";
   public static final String SIZE_LIMIT_TAG = "9F07";
   public static final String EXTRA_DATA_TAG = "9F08";
   /**
    * Options 3, 4, 5, 7 and 13 start true. Options 1, 2, 6, 8 and 9 to 12 start false, the last
    * four through Java's default for boolean fields.
    */
   public boolean option1 = false;
   public boolean option2 = false;
   public boolean option3 = true;
   public boolean option4 = true;
   public boolean option5 = true;
   public boolean option6 = false;
   public boolean option7 = true;
   public boolean option8 = false;
   public boolean option9;
   public boolean option10;
   public boolean option11;
   public boolean option12;
   public boolean option13 = true;
   /**
    * Numeric settings default to 0; on the wire, each one is its decimal text treated as hex
    * digits.
    */
   public long minDelay;
   public long maxDelay;
   public long timeout;
   public long retryCount;
   public long intervalMs;
   public long sizeLimit;
   /**
    * parse keeps this default when 9F08 is missing, and setting the field to null makes build
    * leave 9F08 out.
    */
   public byte[] extraData = ByteUtil.hexToBytesPadded("5A", 2);

   // Appends the flag as a one-byte hex value ("01" or "00").
   private void formatBoolean(boolean value, StringBuilder builder) {
      if (value) {
         builder.append("01");
      } else {
         builder.append("00");
      }

   }

   public void setOption9(boolean value) {
      this.option9 = value;
   }

   public void setOption10(boolean value) {
      this.option10 = value;
   }

   public void setMaxDelay(long value) {
      this.maxDelay = value;
   }

   public void setTimeout(long value) {
      this.timeout = value;
   }

   public void setOption12(boolean value) {
      this.option12 = value;
   }

   public void setIntervalMs(long value) {
      this.intervalMs = value;
   }

   public void setMinDelay(long value) {
      this.minDelay = value;
   }

   public void setExtraData(byte[] value) {
      this.extraData = value;
   }

   public void setOption6(boolean value) {
      this.option6 = value;
   }

   public void setRetryCount(long value) {
      this.retryCount = value;
   }

   public void setOption13(boolean value) {
      this.option13 = value;
   }

   public void setOption2(boolean value) {
      this.option2 = value;
   }

   public void setOption5(boolean value) {
      this.option5 = value;
   }

   public void setOption1(boolean value) {
      this.option1 = value;
   }

   public void setOption7(boolean value) {
      this.option7 = value;
   }

   public void setOption3(boolean value) {
      this.option3 = value;
   }

   public void setOption4(boolean value) {
      this.option4 = value;
   }

   public void setSizeLimit(long value) {
      this.sizeLimit = value;
   }

   public void setOption8(boolean value) {
      this.option8 = value;
   }

   /**
    * Overwrites fields in place. Tags 9F01 through 9F07 are looked up without null checks and must
    * all be present; only 9F08 is optional.
    */
   @Override
   public void parse(String hex) {
      BerTlvParser parser = new BerTlvParser();
      byte[] data = ByteUtil.hexToBytes(hex);
      BerTlvs tree = parser.parse(data, 0, data.length);
      byte[] flagBytes = tree.find(new BerTag(HexUtil.toBytes("9F01"))).getBytesValue();
      // Flag n sits at hex offset 2·(n-1), and only a byte of exactly 01 is true. A 9F01 value
      // shorter than thirteen bytes makes substring throw StringIndexOutOfBoundsException, and any
      // extra bytes are ignored.
      String flags = ByteUtil.bytesToHex(flagBytes, 0, flagBytes.length);
      this.option1 = flags.substring(0, 2).equals("01");
      this.option2 = flags.substring(2, 4).equals("01");
      this.option3 = flags.substring(4, 6).equals("01");
      this.option4 = flags.substring(6, 8).equals("01");
      this.option5 = flags.substring(8, 10).equals("01");
      this.option6 = flags.substring(10, 12).equals("01");
      this.option7 = flags.substring(12, 14).equals("01");
      this.option8 = flags.substring(14, 16).equals("01");
      this.option9 = flags.substring(16, 18).equals("01");
      this.option10 = flags.substring(18, 20).equals("01");
      this.option11 = flags.substring(20, 22).equals("01");
      this.option12 = flags.substring(22, 24).equals("01");
      this.option13 = flags.substring(24, 26).equals("01");
      // Each number is the element's hex text parsed as a decimal int, so the bytes 30 00 give
      // 3000. A hex letter in the value, or a number outside int range, makes the parse throw
      // NumberFormatException.
      this.minDelay = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("9F02")));
      this.maxDelay = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("9F03")));
      this.timeout = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("9F04")));
      this.retryCount = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("9F05")));
      this.intervalMs = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("9F06")));
      this.sizeLimit = TlvUtil.getIntValue(tree, new BerTag(HexUtil.toBytes("9F07")));
      if (null != tree.find(new BerTag(HexUtil.toBytes("9F08")))) {
         this.extraData = tree.find(new BerTag(HexUtil.toBytes("9F08"))).getBytesValue();
      }

   }

   public long getMaxDelay() {
      return this.maxDelay;
   }

   /**
    * Emits the elements in tag order from 9F01 to 9F08, with the flag block first.
    */
   @Override
   public byte[] build() {
      BerTlvBuilder builder = new BerTlvBuilder((BerTag)null);
      StringBuilder flags = new StringBuilder();
      this.formatBoolean(this.option1, flags);
      this.formatBoolean(this.option2, flags);
      this.formatBoolean(this.option3, flags);
      this.formatBoolean(this.option4, flags);
      this.formatBoolean(this.option5, flags);
      this.formatBoolean(this.option6, flags);
      this.formatBoolean(this.option7, flags);
      this.formatBoolean(this.option8, flags);
      this.formatBoolean(this.option9, flags);
      this.formatBoolean(this.option10, flags);
      this.formatBoolean(this.option11, flags);
      this.formatBoolean(this.option12, flags);
      this.formatBoolean(this.option13, flags);
      // The thirteen two-character flags form a 26-character string that decodes to thirteen
      // bytes; with the defaults these are 00 00 01 01 01 00 01 00 00 00 00 00 01.
      BerTlv element = new BerTlv(new BerTag(HexUtil.toBytes("9F01")), ByteUtil.hexToBytes(flags.toString()));
      builder.addBerTlv(element);
      // Each number's decimal text is passed to hexToBytes as if it were hex, so minDelay 1500
      // gives the bytes 15 00; wrapping the text in a StringBuilder does not change it.
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F02")), ByteUtil.hexToBytes((new StringBuilder(String.valueOf(this.minDelay))).toString()));
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F03")), ByteUtil.hexToBytes((new StringBuilder(String.valueOf(this.maxDelay))).toString()));
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F04")), ByteUtil.hexToBytes((new StringBuilder(String.valueOf(this.timeout))).toString()));
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F05")), ByteUtil.hexToBytes((new StringBuilder(String.valueOf(this.retryCount))).toString()));
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F06")), ByteUtil.hexToBytes((new StringBuilder(String.valueOf(this.intervalMs))).toString()));
      builder.addBerTlv(element);
      element = new BerTlv(new BerTag(HexUtil.toBytes("9F07")), ByteUtil.hexToBytes((new StringBuilder(String.valueOf(this.sizeLimit))).toString()));
      builder.addBerTlv(element);
      // build skips 9F08 when extraData is null, and parse accepts that because it checks for the
      // tag before reading it.
      if (null != this.extraData) {
         element = new BerTlv(new BerTag(HexUtil.toBytes("9F08")), this.extraData);
         builder.addBerTlv(element);
      }

      byte[] result = builder.buildArray();
      // The bytes are also passed to HexLogger under the label MirParameter: before being
      // returned.
      HexLogger.logHex(result, 0, result.length, new StringBuilder("MirParameter:"), this.getClass());
      return result;
   }

   public long getTimeout() {
      return this.timeout;
   }

   public long getIntervalMs() {
      return this.intervalMs;
   }

   public long getMinDelay() {
      return this.minDelay;
   }

   public byte[] getExtraData() {
      return this.extraData;
   }

   public long getRetryCount() {
      return this.retryCount;
   }

   public long getSizeLimit() {
      return this.sizeLimit;
   }

   public boolean getOption11() {
      return this.option11;
   }

   public boolean getOption9() {
      return this.option9;
   }

   public boolean getOption10() {
      return this.option10;
   }

   public boolean getOption12() {
      return this.option12;
   }

   public boolean getOption6() {
      return this.option6;
   }

   public boolean getOption13() {
      return this.option13;
   }

   public boolean getOption2() {
      return this.option2;
   }

   public boolean getOption5() {
      return this.option5;
   }

   public boolean getOption1() {
      return this.option1;
   }

   public boolean getOption7() {
      return this.option7;
   }

   public boolean getOption3() {
      return this.option3;
   }

   public boolean getOption4() {
      return this.option4;
   }

   public boolean getOption8() {
      return this.option8;
   }

   public void setOption11(boolean value) {
      this.option11 = value;
   }
}
