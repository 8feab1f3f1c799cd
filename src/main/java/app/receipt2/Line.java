/*
 * Models one printable receipt line as a list of text blocks plus formatting flags, and render
 * turns it into one string that ends in CRLF. Alignment uses FILL blocks: render adds them
 * according to align, then splits whatever is left of LINE_WIDTH among every FILL block by
 * repeating each block's text. Bold and inverted become one-character prefixes. An image becomes
 * either its source string or, for base64 bitmap data, a file written by saveImage and referred to
 * by a fixed name. A multiline line renders as the line break alone.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrovik.cardterminal.hal.utils.BitmapUtils;

import logging.Log2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Line {
    /**
     * The character budget for padding. Text longer than this gets no fill and is not cut.
     */
    public static final int LINE_WIDTH = 32;
    public Align2 align;
    public boolean bold;
    public Image2 image;
    public boolean inverted;
    public boolean multiline;
    public Size2 size;
    public List<TextBlock> textBlocks;

    /**
     * A TEXT block is printed once; a FILL block's text is repeated to pad the line, as render
     * shows.
     */
    public static class TextBlock {
        public String text;
        public BlockType type;

        public enum BlockType {
            TEXT,
            FILL
        }

        public TextBlock(String text, BlockType type) {
            this.text = text;
            this.type = type;
        }

        public String getText() {
            return this.text;
        }

        public BlockType getType() {
            return this.type;
        }

        public String toString() {
            return "Line.TextBlock(text=" + getText() + ", type=" + getType() + ")";
        }
    }

    /**
     * Sizes keyed by the strings "1" to "7"; a new Line defaults to _3.
     */
    public enum Size2 {
        _1("1"),
        _2("2"),
        _3("3"),
        _4("4"),
        _5("5"),
        _6("6"),
        _7("7");

        /**
         * Filled once in the static block. fromValue reads from it, so any string outside "1" to
         * "7" gives null.
         */
        public static final Map<String, Size2> BY_VALUE = new HashMap<>();

        static {
            for (Size2 size : values()) {
                BY_VALUE.put(size.value, size);
            }
        }

        public String value;

        Size2(String value) {
            this.value = value;
        }

        public static Size2 fromValue(String value) {
            return BY_VALUE.get(value);
        }

        public String getValue() {
            return this.value;
        }

        public String toString() {
            return "Line.Size." + name() + "(value=" + getValue() + ")";
        }

        public static Size2[] valuesArray() {
            return new Size2[]{_1, _2, _3, _4, _5, _6, _7};
        }
    }

    /**
     * NONE maps to the empty string, so fromValue("") gives NONE, while null or an unknown string
     * gives null.
     */
    public enum Align2 {
        NONE(""),
        LEFT("left"),
        RIGHT("right"),
        CENTER("center");

        public static final Map<String, Align2> BY_VALUE = new HashMap<>();

        static {
            for (Align2 align : values()) {
                BY_VALUE.put(align.value, align);
            }
        }

        public String value;

        Align2(String value) {
            this.value = value;
        }

        public static Align2 fromValue(String value) {
            return BY_VALUE.get(value);
        }

        public String getValue() {
            return this.value;
        }

        public String toString() {
            return "Line.Align." + name() + "(value=" + getValue() + ")";
        }

        public static Align2[] valuesArray() {
            return new Align2[]{NONE, LEFT, RIGHT, CENTER};
        }
    }

    /**
     * render does not read width and height. It passes src through unchanged for FILE, and for
     * BITMAP it treats src as base64 image data.
     */
    public static class Image2 {
        public String height;
        public String src;
        public ImageType imageType;
        public String width;

        public enum ImageType {
            FILE,
            BITMAP
        }

        public String getWidth() {
            return this.width;
        }

        public String getHeight() {
            return this.height;
        }

        public ImageType getImageType() {
            return this.imageType;
        }

        public String getSrc() {
            return this.src;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setImageType(ImageType imageType) {
            this.imageType = imageType;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public String toString() {
            return "Line.Image(width=" + getWidth() + ", height=" + getHeight() + ", src=" + getSrc() + ", imageType=" + getImageType() + ")";
        }
    }

    /**
     * Starts from the same defaults as the no-arg constructor, then takes the formatting and the
     * image from line. With copyText the block list is a new list that holds the same TextBlock
     * objects; without it the copy starts with no blocks. The image object is shared, not copied.
     */
    public Line(Line line, boolean copyText) {
        this.textBlocks = new ArrayList<>();
        this.bold = false;
        this.multiline = false;
        this.inverted = false;
        this.align = Align2.NONE;
        this.size = Size2._3;
        if (copyText) {
            this.textBlocks = new ArrayList<>(line.textBlocks);
        }
        this.bold = line.bold;
        this.multiline = line.multiline;
        this.inverted = line.inverted;
        this.align = line.align;
        this.size = line.size;
        this.image = line.image;
    }

    public Line() {
        this.textBlocks = new ArrayList<>();
        this.bold = false;
        this.multiline = false;
        this.inverted = false;
        this.align = Align2.NONE;
        this.size = Size2._3;
    }

    public void setTextBlocks(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public void addTextBlock(TextBlock textBlock) {
        this.textBlocks.add(textBlock);
    }

    public List<TextBlock> getTextBlocks() {
        return this.textBlocks;
    }

    /**
     * Adds up the text lengths of all blocks, FILL blocks included. A FILL block counts once,
     * however many times render repeats it, and a null text throws NullPointerException.
     */
    public int getLength() {
        int length = 0;
        for (TextBlock textBlock : this.textBlocks) {
            length += textBlock.getText().length();
        }
        return length;
    }

    public void clear() {
        this.textBlocks.clear();
    }

    public String render(Context context) throws IOException {
        StringBuilder sb = new StringBuilder();
        StringBuilder textBuilder = new StringBuilder();
        // A multiline line skips everything inside this branch and gets only the line break.
        if (!this.multiline) {
            if (this.bold) {
                sb.append("!");
            }
            if (this.inverted) {
                sb.append("&");
            }
            // Image output comes before any text, and an image whose src is null is ignored.
            if (this.image != null && this.image.getSrc() != null) {
                switch (this.image.getImageType()) {
                    case FILE:
                        sb.append(this.image.getSrc());
                        break;
                    case BITMAP:
                        // Removes the JPEG data-URI prefix before decoding; any other prefix
                        // reaches saveImage unchanged.
                        saveImage(this.image.getSrc().replace("data:image/jpeg;base64,", ""), context);
                        sb.append("~CHECK.JPG");
                        break;
                    default:
                        break;
                }
            }
            // Alignment is done by adding fill blocks that share the remaining width.
            Align2 align = this.align;
            // CENTER puts one fill on each side, LEFT puts one after the text and RIGHT puts one
            // before it. NONE adds nothing, so any FILL blocks already in the list still pad.
            if (align == Align2.CENTER) {
                this.textBlocks.add(0, new TextBlock(" ", TextBlock.BlockType.FILL));
                this.textBlocks.add(new TextBlock(" ", TextBlock.BlockType.FILL));
            } else if (align == Align2.LEFT) {
                this.textBlocks.add(new TextBlock(" ", TextBlock.BlockType.FILL));
            } else if (align == Align2.RIGHT) {
                this.textBlocks.add(0, new TextBlock(" ", TextBlock.BlockType.FILL));
            }
            for (TextBlock textBlock : this.textBlocks) {
                if (textBlock.getType() == TextBlock.BlockType.TEXT) {
                    textBuilder.append(textBlock.getText());
                }
            }
            int fillCount = 0;
            for (TextBlock textBlock : this.textBlocks) {
                if (textBlock.getType() == TextBlock.BlockType.FILL) {
                    fillCount++;
                }
            }
            // Worked example: the text "TOTAL" (5 characters) with CENTER gives 2 fills and
            // fillWidth = (32 - 5) / 2 = 13, so the line is 13 spaces, TOTAL and 13 spaces.
            // Integer division drops the odd space, giving 31 characters. With 32 or more text
            // characters fillWidth is 0 and the fills print nothing.
            int fillWidth = Math.max(0, LINE_WIDTH - textBuilder.length());
            if (fillWidth >= 0) {
                // With no FILL blocks the width is not divided, and the blocks print as they are.
                if (fillCount != 0) {
                    fillWidth /= fillCount;
                }
                for (TextBlock textBlock : this.textBlocks) {
                    if (textBlock.getType() == TextBlock.BlockType.FILL) {
                        for (int j = 0; j < fillWidth; j++) {
                            sb.append(textBlock.getText());
                        }
                    } else {
                        sb.append(textBlock.getText());
                    }
                }
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Decodes the base64 into a Bitmap through BitmapUtils, creates conffiles under the app's
     * files directory if it is missing, and overwrites CHECK.JPG there; render then points to it
     * as ~CHECK.JPG. The stream is closed in finally even if compression throws.
     */
    public final void saveImage(String src, Context context) throws IOException {
        Log2.log(src);
        Bitmap bitmap = BitmapUtils.initFromBase64(src);
        File file = new File(context.getFilesDir().getAbsolutePath() + "/conffiles/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file, "CHECK.JPG");
        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
    }

    public String toString() {
        return "Line(text=" + getTextBlocks() + ", isBold=" + this.bold + ", multiline=" + this.multiline + ", inverted=" + this.inverted + ", align=" + this.align + ", size=" + this.size + ", image=" + this.image + ")";
    }
}
