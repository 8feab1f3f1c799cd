/*
 * Mutable settings record for one print item: format, alignment, line spacing, zoom, font type and
 * a no-feed flag. The constructors differ only in which of zoom, fontType and NoFeed the caller
 * supplies, and any one left out starts at 0 or false. Printer stores a copy of its current
 * settings with every buffered item, so changing the settings afterwards leaves earlier items as
 * they were.
 */
package app.printer.protocol;

public class PrintParams {
    /**
     * No range is checked here; the values reach DataCollecter as given.
     */
    public int format;
    public int align;
    public int linespace;
    public int zoom;
    public int fontType;
    public boolean NoFeed;

    /**
     * Printer's constructor uses this form with format 1, align 0 and linespace 10.
     */
    public PrintParams(int format, int align, int linespace) {
        this.format = format;
        this.align = align;
        this.linespace = linespace;
        this.zoom = 0;
        this.fontType = 0;
        this.NoFeed = false;
    }

    public PrintParams(int format, int align, int linespace, boolean NoFeed) {
        this.format = format;
        this.align = align;
        this.linespace = linespace;
        this.zoom = 0;
        this.fontType = 0;
        this.NoFeed = NoFeed;
    }

    public PrintParams(int format, int align, int linespace, int zoom) {
        this.format = format;
        this.align = align;
        this.linespace = linespace;
        this.zoom = zoom;
        this.fontType = 0;
        this.NoFeed = false;
    }

    public PrintParams(int format, int align, int linespace, int zoom, boolean NoFeed) {
        this.format = format;
        this.align = align;
        this.linespace = linespace;
        this.zoom = zoom;
        this.fontType = 0;
        this.NoFeed = NoFeed;
    }

    public PrintParams(int format, int align, int linespace, int zoom, int fontType) {
        this.format = format;
        this.align = align;
        this.linespace = linespace;
        this.zoom = zoom;
        this.fontType = fontType;
        this.NoFeed = false;
    }

    public PrintParams(int format, int align, int linespace, int zoom, int fontType, boolean NoFeed) {
        this.format = format;
        this.align = align;
        this.linespace = linespace;
        this.zoom = zoom;
        this.fontType = fontType;
        this.NoFeed = NoFeed;
    }

    /**
     * Printer calls this for each buffered item, and because every field is a primitive the copy
     * shares no state with this object.
     */
    public PrintParams copy() {
        return new PrintParams(format, align, linespace, zoom, fontType, NoFeed);
    }

    public int getAlign() {
        return this.align;
    }

    public int getFontType() {
        return this.fontType;
    }

    public int getFormat() {
        return this.format;
    }


    public int getLinespace() {
        return this.linespace;
    }

    public int getZoom() {
        return this.zoom;
    }

    public boolean isNoFeed() {
        return this.NoFeed;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }


    public void setFormat(int format) {
        this.format = format;
    }


    public void setLinespace(int linespace) {
        this.linespace = linespace;
    }

    public void setNoFeed(boolean NoFeed) {
        this.NoFeed = NoFeed;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Includes all six fields in declaration order.
     */
    @Override
    public String toString() {
        return "PrintParams [format=" + format + ", align=" + align + ", linespace=" + linespace + ", zoom=" + zoom + ", fontType=" + fontType + ", NoFeed=" + NoFeed
                + "]";
    }
}
