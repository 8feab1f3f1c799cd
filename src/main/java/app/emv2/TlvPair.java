package app.emv2;

import app.tlv.HexUtil;
import app.tlv.TlvBuilder;
import app.tlv.TlvElement;
import app.tlv.TlvParser;
import app.tlv.TlvTag;
import app.tlv.TlvTree;
import app.util.ByteUtil;
import java.io.Serializable;

/**
 * Two raw byte values stored under tags 9F01 and 9F02. The setters and getters keep the caller's
 * array reference.
 */
public class TlvPair implements Serializable, TlvCodec {
   public static final long serialVersionUID = 1L;
   public static final String FIRST_TAG = "9F01";
   public static final String SECOND_TAG = "9F02";
   public byte[] firstValue;
   public byte[] secondValue;

   public TlvPair() {
   }

   @Override
   public void parse(String hex) {
      TlvParser parser = new TlvParser();
      byte[] data = ByteUtil.hexToBytes(hex);
      TlvTree tree = parser.parse(data, 0, data.length);
      // Both tags are read without a presence check, so the input must carry both.
      this.setFirstValue(tree.getElement(new TlvTag(HexUtil.toBytes("9F01"))).getBytes());
      this.setSecondValue(tree.getElement(new TlvTag(HexUtil.toBytes("9F02"))).getBytes());
   }

   public byte[] getFirstValue() {
      return this.firstValue;
   }

   @Override
   public byte[] build() {
      TlvBuilder builder = new TlvBuilder((TlvTag)null);
      // The first value is always written before the second.
      builder.add(new TlvElement(new TlvTag(HexUtil.toBytes("9F01")), this.firstValue));
      builder.add(new TlvElement(new TlvTag(HexUtil.toBytes("9F02")), this.secondValue));
      return builder.build();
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

   // The argument is ignored.
   public TlvPair(int ignored) {
   }
}
