package app.emv2;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

public final class TlvUtil {
   public static int getIntValue(BerTlvs tree, BerTag tag) {
      // Reads the value's hex digits as a decimal int (build writes 1500 as the bytes 15 00).
      // Non-decimal digits or a value beyond int range throw NumberFormatException.
      return Integer.parseInt(tree.find(tag).getHexValue());
   }
}
