// Stand-in for the Topwise (com.topwise.cloudpos) print template text line.
package com.topwise.cloudpos.aidl.printer;

public class TextUnit {
    public final String text;
    public final int fontSize;
    public final Align align;
    public boolean reverse;

    public TextUnit(String text, int fontSize, Align align) {
        this.text = text;
        this.fontSize = fontSize;
        this.align = align;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
