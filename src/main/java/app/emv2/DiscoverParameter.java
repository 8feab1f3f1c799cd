/*
 * Holds twelve on/off flags and a nested RiskParam, and converts them to and from a BER-TLV
 * encoding. build writes the flags as one 9F01 element of twelve bytes, each 01 or 00 in option
 * order, followed by a 9F02 element carrying subParameter.toBytes(). parse reads the same two tags
 * back, replacing every flag and creating a fresh RiskParam from the 9F02 value. parse and build
 * must keep the same flag order, because position alone identifies each option.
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

public class DiscoverParameter implements Serializable, TlvCodec {
   public static final long serialVersionUID = 1L;
   /**
    * Every option starts true except option4; these defaults are what build writes if neither
    * parse nor the setters have run.
    */
   public boolean option1 = true;
   public boolean option2 = true;
   public boolean option3 = true;
   public boolean option4 = false;
   public boolean option5 = true;
   public boolean option6 = true;
   public boolean option7 = true;
   public boolean option8 = true;
   public boolean option9 = true;
   public boolean option10 = true;
   public boolean option11 = true;
   public boolean option12 = true;
   public static final String FLAGS_TAG = "9F01";
   public static final String PARAMS_TAG = "9F02";
   /**
    * Null until parse or setSubParameter runs; build dereferences it, so calling build first
    * throws NullPointerException.
    */
   public RiskParam subParameter;

   // Appends the flag as a one-byte hex value ("01" or "00").
   private void formatBoolean(boolean value, StringBuilder builder) {
      if (value) {
         builder.append("01");
      } else {
         builder.append("00");
      }

   }

   public void setOption1(boolean value) {
      this.option1 = value;
   }

   public void setOption5(boolean value) {
      this.option5 = value;
   }

   public void setOption6(boolean value) {
      this.option6 = value;
   }

   public void setOption9(boolean value) {
      this.option9 = value;
   }

   public void setOption10(boolean value) {
      this.option10 = value;
   }

   /**
    * Both tags are looked up without a null check, so 9F01 and 9F02 must both be present in the
    * input.
    */
   @Override
   public void parse(String hex) {
      BerTlvParser parser = new BerTlvParser();
      byte[] data = ByteUtil.hexToBytes(hex);
      BerTlvs tree = parser.parse(data, 0, data.length);
      byte[] flagBytes = tree.find(new BerTag(HexUtil.toBytes("9F01"))).getBytesValue();
      // Flag n sits at hex offset 2·(n-1), and only a byte of exactly 01 counts as true, so 02 or
      // FF reads as false. A 9F01 value shorter than twelve bytes makes substring throw
      // StringIndexOutOfBoundsException, and any bytes past the twelfth are ignored.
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
      // A new RiskParam replaces any earlier one instead of being reused, and it receives the 9F02
      // value as hex text.
      this.subParameter = new RiskParam();
      this.subParameter.parse(tree.find(new BerTag(HexUtil.toBytes("9F02"))).getHexValue());
   }

   public RiskParam getSubParameter() {
      return this.subParameter;
   }

   /**
    * With the default flags the 9F01 value is 01 01 01 00 01 01 01 01 01 01 01 01: twelve bytes,
    * with option4 the only zero.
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
      // The 24-character hex text built by formatBoolean is decoded into twelve bytes here; the
      // 9F02 element follows, so the output always holds these two elements in this order.
      builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F01")), ByteUtil.hexToBytes(flags.toString())));
      builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F02")), this.subParameter.toBytes()));
      byte[] result = builder.buildArray();
      // The encoded bytes are also passed to HexLogger under the label DiscoverParameter: before
      // being returned.
      HexLogger.logHex(result, 0, result.length, new StringBuilder("DiscoverParameter:"), this.getClass());
      return result;
   }

   public boolean getOption4() {
      return this.option4;
   }

   public boolean getOption11() {
      return this.option11;
   }

   public boolean getOption8() {
      return this.option8;
   }

   public boolean getOption3() {
      return this.option3;
   }

   public boolean getOption2() {
      return this.option2;
   }

   public boolean getOption12() {
      return this.option12;
   }

   public boolean getOption7() {
      return this.option7;
   }

   public boolean getOption1() {
      return this.option1;
   }

   public boolean getOption5() {
      return this.option5;
   }

   public boolean getOption6() {
      return this.option6;
   }

   public boolean getOption9() {
      return this.option9;
   }

   public boolean getOption10() {
      return this.option10;
   }

   public void setOption4(boolean value) {
      this.option4 = value;
   }

   public void setSubParameter(RiskParam value) {
      this.subParameter = value;
   }

   public void setOption11(boolean value) {
      this.option11 = value;
   }

   public void setOption8(boolean value) {
      this.option8 = value;
   }

   public void setOption3(boolean value) {
      this.option3 = value;
   }

   public void setOption2(boolean value) {
      this.option2 = value;
   }

   public void setOption12(boolean value) {
      this.option12 = value;
   }

   public void setOption7(boolean value) {
      this.option7 = value;
   }
}
