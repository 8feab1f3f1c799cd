/*
 * Returns a new string made of str followed by l in decimal.
 */
package com.selderix.i9000s.api.emv;

public final class LongAppender {
  public static String appendLong(String str,long l) {
    String ret =  new StringBuilder(str).append(l).toString();

    return  ret;
  }
}
