/*
 * Holds the pair of dot-matrix fonts a text element uses, one for ASCII and one for Chinese, plus
 * bold, underline and reverse flags. It can be filled through constructors, setters or a fluent
 * builder.
 */
package app.printer2;

public class FontConfig {

    /**
     * No constructor sets this; it stays false unless setBold or the builder sets it.
     */
    public boolean bold;


    public FontType asciiFont;


    public FontType chineseFont;

    public boolean underline;
    public boolean reverse;

    public FontType getChineseFont() {
        return chineseFont;
    }

    public void setChineseFont(FontType chineseFont) {
        this.chineseFont = chineseFont;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public FontConfig(FontType asciiFont, FontType chineseFont, boolean underline, boolean reverse) {
        this.chineseFont = chineseFont;
        this.asciiFont = asciiFont;
        this.underline = underline;
        this.reverse = reverse;
    }

    /**
     * Underline and reverse keep their false defaults.
     */
    public FontConfig(FontType asciiFont, FontType chineseFont) {
        this.chineseFont = chineseFont;
        this.asciiFont = asciiFont;
    }

    /**
     * Single-font form: the same FontType serves both ASCII and Chinese chars.
     */
    public FontConfig(FontType asciiFont) {
        this.asciiFont = asciiFont;
        this.chineseFont = asciiFont;
    }


    public FontType getAsciiFont() {
        return asciiFont;
    }

    public void setAsciiFont(FontType asciiFont) {
        this.asciiFont = asciiFont;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }


    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isReverse() {
        return reverse;
    }

    /**
     * Fluent builder; every field stays null or false until its method is called.
     */
    public static class FontConfigBuilder {
        public FontType chineseFont;
        public FontType asciiFont;
        public boolean underline;
        public boolean reverse;
        public boolean bold;

        public FontConfigBuilder chineseFont(FontType chineseFont) {
            this.chineseFont = chineseFont;
            return this;
        }

        public FontConfigBuilder bold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public FontConfig build() {
            // Starts from the one-font constructor, then overwrites chineseFont with the builder's
            // value. An unset chineseFont therefore ends up null rather than matching asciiFont.
            FontConfig result = new FontConfig(asciiFont);
            result.chineseFont = this.chineseFont;
            result.underline = this.underline;
            result.reverse = this.reverse;
            result.bold = this.bold;
            return result;
        }

        public FontConfigBuilder asciiFont(FontType asciiFont) {
            this.asciiFont = asciiFont;
            return this;
        }

        public FontConfigBuilder underline(boolean underline) {
            this.underline = underline;
            return this;
        }

        public FontConfigBuilder reverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }
    }
}
