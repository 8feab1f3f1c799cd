/*
 * Parses a decimal int, giving 0 for null, malformed or out-of-range strings.
 */
package com.sdk.common.utils;

public class IntParser {
  public static int parseIntOrZero(String s) {
    try {
      return Integer.parseInt(s);
    } catch (Exception e) {
      return 0;
    }
  }
}
