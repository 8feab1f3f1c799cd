/*
 * Plain holder for bold, spacing, underline, reverse and invert settings that PrinterDriver text
 * and label calls take, with setters and a fluent builder.
 */
package app.printer2;

public class PrintStyle {

    public boolean bold;

    public int spacing;

    public boolean underline;

    public boolean reverse;

    public boolean invert;

    public PrintStyle() {
    }

    /**
     * The argument is ignored; all fields keep their defaults.
     */
    public PrintStyle(int ignored) {
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }


    public void setBold(boolean bold) {
        this.bold = bold;
    }


    public boolean isInvert() {
        return invert;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isBold() {
        return bold;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }


    public boolean isUnderline() {
        return underline;
    }

    public boolean isReverse() {
        return reverse;
    }

    /**
     * Fluent builder; unset fields stay false or 0.
     */
    public static class PrintStyleBuilder {
        public boolean bold;
        public int spacing;
        public boolean underline;
        public boolean reverse;
        public boolean invert;

        public PrintStyleBuilder spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public PrintStyleBuilder invert(boolean invert) {
            this.invert = invert;
            return this;
        }

        /**
         * Copies all five builder fields into a fresh instance, so later builder calls do not
         * change a style already built.
         */
        public PrintStyle build() {
            PrintStyle printStyle = new PrintStyle();
            printStyle.bold = this.bold;
            printStyle.spacing = spacing;
            printStyle.underline = this.underline;
            printStyle.reverse = this.reverse;
            printStyle.invert = this.invert;
            return printStyle;
        }

        public PrintStyleBuilder bold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public PrintStyleBuilder underline(boolean underline) {
            this.underline = underline;
            return this;
        }

        public PrintStyleBuilder reverse(boolean reverse) {
            this.reverse = reverse;
            return this;
        }
    }
}
