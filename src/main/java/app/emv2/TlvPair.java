/*
 * Holds two raw byte values and encodes them as consecutive 9F01 and 9F02 BER-TLV elements; parse
 * reads those same tags back through the setters. TlvPairList uses this class as the item inside
 * each 9F06 wrapper.
 */
package app.emv2;

import app.util.HexUtil;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;
import app.util.ByteUtil;
import java.io.Serializable;

public class TlvPair implements Serializable, TlvCodec {
   public static final long serialVersionUID = 1L;
   public static final String FIRST_TAG = "9F01";
   public static final String SECOND_TAG = "9F02";
   public byte[] firstValue;
   public byte[] secondValue;

   public TlvPair() {
   }

   /**
    * Both tags are required, because each is looked up without a null check.
    */
   @Override
   public void parse(String hex) {
      BerTlvParser parser = new BerTlvParser();
      byte[] data = ByteUtil.hexToBytes(hex);
      BerTlvs tree = parser.parse(data, 0, data.length);
      this.setFirstValue(tree.find(new BerTag(HexUtil.toBytes("9F01"))).getBytesValue());
      this.setSecondValue(tree.find(new BerTag(HexUtil.toBytes("9F02"))).getBytesValue());
   }

   public byte[] getFirstValue() {
      return this.firstValue;
   }

   /**
    * Both values are written unchanged, first value then second.
    */
   @Override
   public byte[] build() {
      BerTlvBuilder builder = new BerTlvBuilder((BerTag)null);
      builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F01")), this.firstValue));
      builder.addBerTlv(new BerTlv(new BerTag(HexUtil.toBytes("9F02")), this.secondValue));
      return builder.buildArray();
   }

   public byte[] getSecondValue() {
      return this.secondValue;
   }

   public void setFirstValue(byte[] value) {
      this.firstValue = value;
   }

   public void setSecondValue(byte[] value) {
      this.secondValue = value;
   }

   /**
    * Does the same as the no-argument constructor; TlvPairList calls it when parsing.
    */
   public TlvPair(int ignored) {
   }
}
