/*
 * Renders a PrintElement onto a shared bitmap using fixed dot-matrix font cells. Bitmaps are
 * copied with the Canvas, and text is sent to Ddi_BT drawing calls chosen from the element's
 * FontConfig. Each char's width is the ASCII or Chinese font's cell width, doubled for double
 * width. Line height is the taller of the two fonts, doubled for double height. drawToBitmap
 * measures, places the text by align, then picks the traditional, bold or plain native call,
 * falling back to plain when the bold call cannot be linked. The element must carry a FontConfig
 * with both fonts set, since every text path reads them.
 */
package app.printer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.xinguodu.ddiinterface2.Ddi_BT;

import util.HexUtil;
import util3.Logger;

public class DotMatrixGlyphConverter implements GlyphConverter {
    /**
     * Created once with argument 0 and reused for every draw call.
     */
    public Ddi_BT ddiPrinter = new Ddi_BT(0);

    /**
     * Chinese cell height, doubled for double height; e.g. CH_SONG_24X24 with double height gives
     * 48.
     */
    public final int chineseHeight(PrintElement element) {
        FontType chineseFont = element.getFont().getChineseFont();
        return chineseFont.getHeight() * (element.isDoubleHeight() ? 2 : 1);
    }

    public final int chineseWidth(PrintElement element) {
        FontType chineseFont = element.getFont().getChineseFont();
        return chineseFont.getWidth() * (element.isDoubleWidth() ? 2 : 1);
    }

    public final int asciiHeight(PrintElement element) {
        FontType asciiFont = element.getFont().getAsciiFont();
        return asciiFont.getHeight() * (element.isDoubleHeight() ? 2 : 1);
    }

    /**
     * ASCII cell width, doubled for double width; e.g. ASC_SONG_12X24 gives 12, or 24 when
     * doubled.
     */
    public final int asciiWidth(PrintElement element) {
        FontType asciiFont = element.getFont().getAsciiFont();
        return asciiFont.getWidth() * (element.isDoubleWidth() ? 2 : 1);
    }


    @Override
    public int charWidth(Paint paint, PrintElement element, char charAt) {
        // Chars 0x00–0x7F, and 0xFF80–0xFFFF whose low byte sign-extends back to the same value,
        // use the ASCII cell. Every other UTF-16 unit uses the Chinese cell.
        if ((char) (byte) charAt == charAt) {
            return asciiWidth(element);
        } else {
            return chineseWidth(element);
        }
    }

    @Override
    public void drawToBitmap(Bitmap finalBitmap, Canvas finalCanvas, Paint finalPaint, int locationY, PrintElement prtElement) {
        Logger.info("sdk_DotMatrixConvert drawToBitmap");
        final int printWidth = GlyphConverter.printWidth;
        // type 1: bitmap element
        if (prtElement.getType() == 1) {
            Bitmap bitmap = prtElement.getBitmap();
            int left = 0;
            // align: 0 = at offset, 1 = right, 2 = center
            switch (prtElement.getAlign()) {
                case 0:
                    left = prtElement.getOffset();
                    break;
                case 1:
                    // Right: free space clamped at 0, e.g. a 200-wide bitmap starts at 184 and a
                    // 400-wide one at 0. Center halves that, giving 92. Align values outside 0..2
                    // leave left at 0.
                    left = Math.max(0, printWidth - prtElement.getBitmap().getWidth());
                    break;
                case 2:
                    left = Math.max(0, printWidth - prtElement.getBitmap().getWidth()) / 2;
                    break;
            }
            finalCanvas.drawBitmap(bitmap, left, locationY, null);
        } else {
            // A null FontConfig fails here. A null font fails at its first ordinal() or
            // getHeight() call below.
            FontConfig font = prtElement.getFont();
            FontType chineseFont = font.getChineseFont();
            FontType asciiFont = font.getAsciiFont();
            // Scale factors for the native calls: 2 when doubled, otherwise 1. The dot flag below
            // is 1 for bold.
            int printwidth = 2;
            if (prtElement.isDoubleWidth()) {
                printwidth = 2;
            } else {
                printwidth = 1;
            }
            int printheight = 2;
            if (prtElement.isDoubleHeight()) {
                printheight = 2;
            } else {
                printheight = 1;
            }
            int dot = 0;
            if (prtElement.isBold()) {
                dot = 1;
            }

            String text = prtElement.getText();
            // Measured with the font cells; e.g. "AB中" with a 12-wide ASCII font and a 24-wide
            // Chinese font gives 12 + 12 + 24 = 48.
            int textWidth = textWidth(finalPaint, prtElement, text);
            int lineHeight = lineHeight(finalPaint, prtElement);
            int left = 0;
            switch (prtElement.getAlign()) {
                case 0:
                    left = prtElement.getOffset();
                    break;
                case 1:
                    // Text is clamped like the bitmap: right gives max(0, 384 - width) and center
                    // half of that.
                    left = Math.max(0, printWidth - textWidth);
                    break;
                case 2:
                    left = Math.max(0, printWidth - textWidth) / 2;
                    break;
            }
            // Native drawing gets the row's top y, while the underline below sits at locationY +
            // lineHeight.
            int y = locationY;
            // fonts after CH_SONG_20X20 are the traditional Chinese ones
            if (asciiFont.ordinal() > FontType.CH_SONG_20X20.ordinal()) {
                // The test reads the ASCII font's ordinal, so it depends on FontType declaration
                // order. This path always passes the dot flag and has no fallback. Every native
                // call here gets the text through HexUtil.toBytes, the ASCII cell height and the
                // Chinese font's ordinal.
                ddiPrinter.drawdottextblod_TW(
                        finalBitmap,
                        HexUtil.toBytes(text),
                        asciiFont.getHeight(),
                        chineseFont.ordinal(),
                        left,
                        y,
                        printwidth,
                        printheight,
                        dot);
            } else {

                // Bold tries drawdottextblod first. If the loaded native code lacks it
                // (UnsatisfiedLinkError or NoSuchMethodError), drawdottext runs instead, which
                // takes no bold flag.
                if (prtElement.isBold()) {
                    try {
                        ddiPrinter.drawdottextblod(
                                finalBitmap,
                                HexUtil.toBytes(text),
                                asciiFont.getHeight(),
                                chineseFont.ordinal(),
                                left,
                                y,
                                printwidth,
                                printheight,
                                dot);
                    } catch (UnsatisfiedLinkError | NoSuchMethodError error) {
                        ddiPrinter.drawdottext(
                                finalBitmap,
                                HexUtil.toBytes(text),
                                asciiFont.getHeight(),
                                chineseFont.ordinal(),
                                left,
                                y,
                                printwidth,
                                printheight);
                    }
                } else {
                    // Non-bold text always uses drawdottext, which has no dot argument.
                    ddiPrinter.drawdottext(
                            finalBitmap,
                            HexUtil.toBytes(text),
                            asciiFont.getHeight(),
                            chineseFont.ordinal(),
                            left,
                            y,
                            printwidth,
                            printheight);
                }
            }
            if (prtElement.isUnderline()) {
                // Underline is drawn with the Canvas at the row's bottom and spans the measured
                // width.
                int underlineY = locationY + lineHeight;
                finalCanvas.drawLine(left, underlineY, left + textWidth, underlineY, finalPaint);
            }

            String subText = prtElement.getSubText();
            // Sub text is always right aligned, clamped at 0, on the same top y, and repeats the
            // main text's traditional, bold or plain selection.
            if (!TextUtils.isEmpty(subText)) {
                textWidth = textWidth(finalPaint, prtElement, subText);
                left = Math.max(0, printWidth - textWidth);
                if (asciiFont.ordinal() > FontType.CH_SONG_20X20.ordinal()) {
                    ddiPrinter.drawdottextblod_TW(
                            finalBitmap,
                            HexUtil.toBytes(subText),
                            asciiFont.getHeight(),
                            chineseFont.ordinal(),
                            left,
                            y,
                            printwidth,
                            printheight,
                            dot);
                } else {
                    if (prtElement.isBold()) {
                        try {
                            int ret = ddiPrinter.drawdottextblod(
                                    finalBitmap,
                                    HexUtil.toBytes(subText),
                                    asciiFont.getHeight(),
                                    chineseFont.ordinal(),
                                    left,
                                    y,
                                    printwidth,
                                    printheight,
                                    dot);
                            // Return codes are only logged; nothing here acts on a failed draw.
                            Logger.debug("drawdottextblod ret:{}", ret);
                        } catch (UnsatisfiedLinkError | NoSuchMethodError error) {
                            ddiPrinter.drawdottext(
                                    finalBitmap,
                                    HexUtil.toBytes(subText),
                                    asciiFont.getHeight(),
                                    chineseFont.ordinal(),
                                    left,
                                    y,
                                    printwidth,
                                    printheight);
                        }
                    } else {
                        int ret = ddiPrinter.drawdottext(
                                finalBitmap,
                                HexUtil.toBytes(subText),
                                asciiFont.getHeight(),
                                chineseFont.ordinal(),
                                left,
                                y,
                                printwidth,
                                printheight);
                        Logger.debug("drawdottext ret:{}", ret);
                    }
                }
                if (prtElement.isUnderline()) {
                    int underlineY = locationY + lineHeight;
                    finalCanvas.drawLine(left, underlineY, left + textWidth, underlineY, finalPaint);
                }
            }
        }
    }

    @Override
    public int textWidth(Paint paint, PrintElement element, String text) {
        int width = 0;
        // Sum of per-char cells: an empty string gives 0, and a null text throws.
        for (int i = 0, N = text.length(); i < N; i++) {
            width += charWidth(paint, element, text.charAt(i));
        }
        return width;
    }

    @Override
    public int lineHeight(Paint paint, PrintElement element) {
        // Taller of the two fonts; e.g. ASC_SONG_8X16 with CH_SONG_24X24 gives 24, or 48 with
        // double height.
        return Math.max(chineseHeight(element), asciiHeight(element));
    }
}
