package app.emv2;

import app.tlv.TlvTag;
import app.tlv.TlvTree;

public final class TlvUtil {
   public static int getIntValue(TlvTree tree, TlvTag tag) {
      // Reads the element text as a decimal int. Non-numeric text or a value beyond int range
      // throws NumberFormatException.
      return Integer.parseInt(tree.getElement(tag).getText());
   }
}
