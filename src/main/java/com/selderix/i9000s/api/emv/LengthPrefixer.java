package com.selderix.i9000s.api.emv;

public final class LengthPrefixer {
  /**
   * Appends to sbld1 the uppercase hex of str.length()/i, then str1. There is no zero padding: 85
   * bytes gives "55", but 10 gives "A".
   */
  public static String appendLengthPrefixed(String str, int i, StringBuilder sbld1,String str1) {
    sbld1.append(Integer.toHexString(
            str.length() / i
    ).toUpperCase());
    sbld1.append(str1);
    return sbld1.toString();
  }
}
