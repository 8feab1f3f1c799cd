/*
 * Appends one key and value pair to a SpannableStringBuilder. The key is styled bold and smaller,
 * and both the key and the value are indented by their nesting level.
 */
package com.sdk.common.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public class SpannableFormatter {
  public static void appendKeyValue(SpannableStringBuilder sb, String doclineKey,
                                    boolean keyOnOwnLine, int keyCounter,
                                    String origTextPart, int textPartCounter,
                                    int newLinesNumber) {
    int openIdx = sb.length();
    sb.append(doclineKey);
    if (keyOnOwnLine) {
      sb.append("\n");
    } else {
      if (doclineKey != null && !doclineKey.isEmpty()) {
        sb.append(" ");            // insert space between key and value
      }
    }

    // The key text shrinks by 10% per keyCounter level, down to a floor of half size: level 3
    // gives 0.7, and level 6 would give 0.4 and is clamped to 0.5.
    float sz = 1 - (keyCounter * 0.1f);
    if (sz < 0.5f) {
      sz = 0.5f;
    }

    int closeIdx = sb.length();
    sb.setSpan(new StyleSpan(Typeface.BOLD), openIdx, closeIdx,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(sz), openIdx, closeIdx,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The indent is 30 pixels per level; for example, keyCounter 2 indents the key by 60.
    sb.setSpan(new LeadingMarginSpan.Standard(30 * keyCounter),
        openIdx, closeIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    openIdx = sb.length();
    sb.append(origTextPart);
    for (int i = 0; i < newLinesNumber; ++i) {
      sb.append("\n");
    }

    closeIdx = sb.length();
    // The value is indented by its own textPartCounter, independent of the key's level.
    sb.setSpan(new LeadingMarginSpan.Standard(30 * textPartCounter),
        openIdx, closeIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
}
