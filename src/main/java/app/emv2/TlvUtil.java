package app.emv2;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvs;

public final class TlvUtil {
   public static int getIntValue(BerTlvs tree, BerTag tag) {
      // Reads the element text as a decimal int. Non-numeric text or a value beyond int range
      // throws NumberFormatException.
      return Integer.parseInt(tree.find(tag).getTextValue());
   }
}
