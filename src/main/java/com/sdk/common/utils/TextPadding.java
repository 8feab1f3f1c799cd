/*
 * Pads strings with filler characters to a fixed width for text layout.
 */
package com.sdk.common.utils;

public class TextPadding {
  public static final int SPACE_CHAR = 0x20;

  public static String padCentered(String text, char ch, int length) {
    StringBuilder stringBuilder = new StringBuilder();
    int count = text.length();
    if (count < length) {
      // The left padding is the floor of half the gap, and the right side takes the rest: "ab" at
      // width 7 gets 2 characters before it and 3 after.
      for (int i = 0; i < (length - count) / 2; i++) {
        stringBuilder.append(ch);
      }
      stringBuilder.append(text);
      int paddedLength = stringBuilder.length();
      for (int i = 0; i < length - paddedLength; i++) {
        stringBuilder.append(ch);
      }
    } else {
      stringBuilder.append(text);
    }

    return stringBuilder.toString();
  }

  public static String alignRight(String startStr, String appendStr, int lineWidth) {
    StringBuilder stringBuilder = new StringBuilder(startStr);

    int startStrCount = startStr.length();
    int strCount = appendStr.length() + startStrCount;

    // appendStr is placed flush right only when both strings fit strictly within lineWidth;
    // otherwise only startStr is returned.
    if (strCount < lineWidth) {
      for (int i = 0; i < (lineWidth - strCount); i++) {
        stringBuilder.append(" ");
      }
      stringBuilder.append(appendStr);
    }

    return stringBuilder.toString();
  }
}
