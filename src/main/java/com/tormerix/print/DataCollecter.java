/*
 * Turns receipt content into raw printer data for a 384-dot-wide head. Bitmaps are converted in
 * Java into one bit per dot, 48 bytes per row, and are aligned by shifting the byte where each row
 * starts. Text is encoded as GB18030 and handed to native routines from the bw_printer_collecter
 * library, together with the format, line spacing, alignment, zoom and font type from PrintParams.
 * The static initializer loads that library once and records in CapabilityConfig whether it
 * loaded. enableLargeCache can raise the shared cacheSize for one printer type.
 */
package com.tormerix.print;

import android.graphics.Bitmap;

import com.tormerix.verify.DataVerify;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

import app.payment.CapabilityConfig;

import java.io.UnsupportedEncodingException;

import logging.Logger;

import app.printer.protocol.PrintParams;

import app.util.HexUtil;

public class DataCollecter {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public static final int MODE_10 = 10;
    public static final int MODE_11 = 11;
    public static final int MODE_12 = 12;

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    public static final int STYLE_0 = 0;
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;

    /**
     * 48 bytes of 8 dots each make the 384 dots of PRINT_WIDTH_DOTS, so one bitmap row fills
     * exactly one 48-byte line.
     */
    public static final int BYTES_PER_LINE = 48;
    public static final int PRINT_WIDTH_DOTS = 384;
    /**
     * Starts at 20 in the static block; enableLargeCache multiplies it by 4 on each call that sees
     * printer type 5, so 20 becomes 80.
     */
    public static int cacheSize;

    static {
        // Any Throwable from loading, such as an UnsatisfiedLinkError, is caught so the class
        // still loads; the native methods below then cannot run, and CapabilityConfig carries the
        // result.
        try {
            System.loadLibrary("bw_printer_collecter");
            Logger.log(DataVerify.class, Logger.enabled, "存在bw_printer_collecter库");
            Logger.log(DataVerify.class, Logger.enabled, "Existing bw_printer_collecter library");
            CapabilityConfig.getInstance().setPrintLibExist(true);
        } catch (Throwable tr) {
            Logger.log(DataVerify.class, Logger.enabled, "无bw_printer_collecter库");
            Logger.log(DataVerify.class, Logger.enabled, "No bw_printer_collecter library");
            CapabilityConfig.getInstance().setPrintLibExist(false);
        }
        cacheSize = 20;

    }

    public static byte[] bitmapToPrintData(Bitmap bitmap, PrintParams params) {
        // Rows beyond the bitmap height stay zero and print as blank feed: height 100 with
        // linespace 4 gives 104 * 48 = 4992 bytes.
        byte[] data = new byte[(bitmap.getHeight() + params.getLinespace()) * BYTES_PER_LINE];
        int pixwidth = bitmap.getWidth();
        int pixheight = bitmap.getHeight();
        Logger.log(DataCollecter.class, Logger.enabled, "pixwidth " + pixwidth);
        Logger.log(DataCollecter.class, Logger.enabled, "pixheight " + pixheight);
        int linewidth;
        // Rounds the pixel width up to whole bytes and caps it at one line: 300 pixels give (300 +
        // 7) / 8 = 38 bytes, and 500 pixels give 48.
        linewidth = Math.min((pixwidth + 7) / 8, BYTES_PER_LINE);
        Logger.log(DataCollecter.class, Logger.enabled, "linewidth " + linewidth);
        int linestart = 0;
        switch (params.getAlign()) {
            case ALIGN_LEFT: {
                break;
            }
            case ALIGN_CENTER: {
                // Centering works in whole bytes: with 38 bytes used, (48 - 38) / 2 = 5 empty
                // bytes come before each row.
                linestart = (BYTES_PER_LINE - linewidth) / 2;
                break;
            }
            case ALIGN_RIGHT: {
                linestart = BYTES_PER_LINE - linewidth;
                break;
            }
            default:
                linestart = 0;
        }
        for (int row = 0; row < pixheight; row++) {
            // Pixels past column 384 are dropped, and with the cap on linewidth this keeps every
            // write inside its own 48-byte row.
            for (int col = 0; col < Math.min(pixwidth, PRINT_WIDTH_DOTS); col++) {
                int color = bitmap.getPixel(col, row);
                int rdata = (color & 0xff0000) >> 16;
                int gdata = (color & 0xff00) >> 8;
                int bdata = color & 0xff;
                // Weighted brightness with alpha ignored. A dot is set only when the value is 95
                // or less. White gives 255 * 100 / 100 = 255, so no dot.
                int pdata = (rdata * 30 + gdata * 59 + bdata * 11) / 100;
                int temp = 0;
                if (pdata <= 95) {
                    temp = 1;
                }
                // The leftmost pixel lands in the high bit: column 10 goes to byte linestart + 1,
                // bit 7 - 2 = 5, mask 0x20.
                int pos = row * BYTES_PER_LINE + col / 8 + linestart;
                data[pos] = (byte) (data[pos] | (temp << (7 - col % 8)));
            }
        }
        return data;
    }

    public static byte[] textToPrintData(String content, PrintParams params) {
        if (content == null || params == null) {
            return null;
        }
        byte[] data = null;
        try {
            data = content.getBytes("GB18030");
            Logger.log(DataCollecter.class, Logger.enabled, "GBK字符数据为 " + HexUtil.toHexString(data, data.length));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.log(DataCollecter.class, Logger.enabled, "准备获取TEXT数据！！！！");
        Logger.log(DataCollecter.class, Logger.enabled, "Get ready to get the TEXT data！！！！");
        // Both branches pass the same arguments; only the native routine differs.
        if (params.isNoFeed()) {
            Logger.log(DataCollecter.class, Logger.enabled, "NoFeed！！！！");
            return GetPrintDataByFontTypeNoFeed(params.getFormat(), data, data.length,
                    params.getLinespace(), params.getAlign(), params.getZoom(),
                    params.getFontType());
        }
        return GetPrintDataByFontType(params.getFormat(), data, data.length,
                params.getLinespace(), params.getAlign(), params.getZoom(),
                params.getFontType());
    }

    /**
     * Implemented in the native library loaded in the static block.
     */
    public static native byte[] GetPrintData(int format, byte[] data, int length, int linespace,
                                             int align,
                                             int zoom);

    public static native byte[] GetPrintDataByFontType(int format, byte[] data, int length,
                                                       int linespace, int align,
                                                       int zoom, int fontType);

    public static native byte[] GetPrintDataByFontTypeNoFeed(int format, byte[] data, int length,
                                                             int linespace, int align,
                                                             int zoom,int fontType);

    public static native byte[] GetBitmapPrintData(Bitmap bitmap, int line_space, int format);

    /**
     * Asks the SDK for the info of printer 0 on every call; other printer types leave cacheSize
     * unchanged.
     */
    public static void enableLargeCache() {
        PosPrinterInfo printerInfo = new PosPrinterInfo();
        PosPrinter.getPrinterInfo(0, printerInfo);
        if (printerInfo.mType == 5) {
            cacheSize *= 4;
            Logger.log(DataCollecter.class, Logger.enabled, "底座打印机，使用4k缓存");
        }
    }
}
