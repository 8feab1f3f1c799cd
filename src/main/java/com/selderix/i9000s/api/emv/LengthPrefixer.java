package com.selderix.i9000s.api.emv;

public final class LengthPrefixer {
  /**
   * Appends to builder the uppercase hex of hex.length()/charsPerByte, then value. There is no zero padding: 85
   * bytes gives "55", but 10 gives "A".
   */
  public static String appendLengthPrefixed(String hex, int charsPerByte, StringBuilder builder,String value) {
    builder.append(Integer.toHexString(
            hex.length() / charsPerByte
    ).toUpperCase());
    builder.append(value);
    return builder.toString();
  }
}
