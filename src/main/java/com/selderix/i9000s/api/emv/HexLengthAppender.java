/*
 * Appends the lowercase hex of str.length()/i, unpadded, to sbld1 and returns the builder's whole
 * contents.
 */
package com.selderix.i9000s.api.emv;

public final class HexLengthAppender {
  public static String appendHexLength(String str,int i, StringBuilder sbld1) {
    sbld1.append(Integer.toHexString(
        str.length() / i
    ));
    return sbld1.toString();
  }
}
