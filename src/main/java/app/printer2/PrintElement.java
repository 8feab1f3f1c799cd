/*
 * Mutable description of one printed row: either a bitmap (type 1) or left text with optional
 * right-aligned sub text. It carries alignment, offset, size, font and doubling flags that the
 * GlyphConverter implementations read.
 */
package app.printer2;

import android.graphics.Bitmap;

public class PrintElement implements Cloneable {

    public byte code;
    /**
     * 1 means bitmap; the converters treat any other value as text.
     */
    public int type;
    public String leftText;
    public int spacing;
    /**
     * The fixed-cell and Paint converters use this as the cell size; the dot-matrix converter uses
     * font instead.
     */
    public int fontSize;
    public boolean bold;
    public Bitmap bitmap;
    /**
     * 0 places at offset, 1 right and 2 centre; other values leave left at 0.
     */
    public int align;
    /**
     * Exposed as getSubText and setSubText; converters always draw it right aligned.
     */
    public String rightText;
    public FontConfig font;
    /**
     * Left x in pixels, used only when align is 0.
     */
    public int offset = 0;
    public boolean underline = false;
    public boolean doubleWidth = false;
    public boolean doubleHeight = false;
    /** White rows kept below the element's bitmap. */
    public int bottomMargin;

    public int getBottomMargin() {
        return bottomMargin;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public int getAlign() {
        return align;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setAlign(int align) {
        this.align = align;
    }


    //浅拷贝
    @Override
    public Object clone() {
        // Shallow: bitmap, font and strings are shared with the copy, so mutating one copy's
        // FontConfig changes both. super.clone cannot throw here because the class implements
        // Cloneable, so null is not returned in practice.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSubText(String rightText) {
        this.rightText = rightText;
    }

    public void setFont(FontConfig font) {
        this.font = font;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.leftText = text;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public byte getCode() {
        return code;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }


    public FontConfig getFont() {
        return font;
    }

    public void setOffset(int left) {
        this.offset = left;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBold() {
        return bold;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getOffset() {
        return offset;
    }

    public String getSubText() {
        return rightText;
    }

    public String getText() {
        return leftText;
    }

    public int getType() {
        return type;
    }

    public boolean isUnderline() {
        return underline;
    }

}
