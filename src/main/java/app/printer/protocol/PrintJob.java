/*
 * Turns a JSON document holding a "spos" array into printer calls. The constructor parses the text
 * and keeps the caller's bitmaps. printAll resets the Printer and builds a PrintElement for every
 * array entry before sending them in order through appendItem. appendItem sets font and alignment
 * on the shared PrintParams, reports a height to DataVerify, then prints text, a supplied bitmap,
 * or a generated barcode or QR code. JPG items take bitmaps from the array in order, using index
 * as a cursor that printAll resets to 0.
 */
package app.printer.protocol;

import android.graphics.Bitmap;

import barcode.BarcodeGenerator;

import com.tormerix.verify.DataVerify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class PrintJob {

    /**
     * Stays null when the source fails to parse, and mBitmaps then stays null too, because it is
     * assigned after parsing.
     */
    public JSONObject joRoot = null;
    public List<PrintElement> mListPrint = null;
    public Bitmap[] mBitmaps = null;
    /**
     * Advances once per JPG item, so the bitmap array needs at least as many entries as there are
     * JPG items.
     */
    public int index = 0;

    public PrintJob(String source, Bitmap[] bitmaps) {
        try {
            joRoot = new JSONObject(source);
            mBitmaps = bitmaps;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These local values are what PrintParams.setAlign receives; they differ from PrintElement's
     * alignment codes 5 to 7, which are mapped onto them below.
     */
    public final void appendItem(PrintElement item, PrintParams pp) {
        final int LEFT = 0;
        final int CENTER = 1;
        final int RIGHT = 2;
        switch (item.getContentTypeCode()) {
            case 1: // Text
                Logger.debug(getClass(), Logger.debugEnabled, "-------增加文本打印数据------");
                Logger.debug(getClass(), Logger.debugEnabled, "-------Add text print data------");
                // Bold adds 10 to the font type: small 0/10, medium 1/11, large 2/12. Any other
                // width gets the medium settings. For example, size step 3 gives width 36, font
                // type 2 or 12, and a report of 32 plus line spacing.
                switch (item.getPrintWidth()) {
                    case 16:
                        if (item.isBold()) {
                            pp.setFontType(10);
                        } else {
                            pp.setFontType(0);
                        }
                        DataVerify.getInstance().verifyPrint(16 + pp.getLinespace());
                        break;
                    case 24:
                        if (item.isBold()) {
                            pp.setFontType(11);
                        } else {
                            pp.setFontType(1);
                        }
                        DataVerify.getInstance().verifyPrint(24 + pp.getLinespace());
                        break;
                    case 36:
                        if (item.isBold()) {
                            pp.setFontType(12);
                        } else {
                            pp.setFontType(2);
                        }
                        DataVerify.getInstance().verifyPrint(32 + pp.getLinespace());
                        break;
                    default:
                        if (item.isBold()) {
                            pp.setFontType(11);
                        } else {
                            pp.setFontType(1);
                        }
                        DataVerify.getInstance().verifyPrint(24 + pp.getLinespace());
                        break;
                }

                // getAlignment only returns 5, 6 or 7, so this switch always sets an alignment on
                // the shared params.
                switch (item.getAlignment()) {
                    case (5):
                        pp.setAlign(LEFT);
                        break;
                    case (6):
                        pp.setAlign(CENTER);
                        break;
                    case (7):
                        pp.setAlign(RIGHT);
                        break;
                }
                Printer.getInstance().printTextWithParams(item.getContent(), pp);
                break;
            case 2: // JPG
                Logger.debug(getClass(), Logger.debugEnabled, "-------增加JPG打印数据------");
                Logger.debug(getClass(), Logger.debugEnabled, "-------Adding JPG to print data------");
                switch (item.getAlignment()) {
                    case (5):
                        pp.setAlign(LEFT);
                        break;
                    case (6):
                        pp.setAlign(CENTER);
                        break;
                    case (7):
                        pp.setAlign(RIGHT);
                        break;
                }
                // Reports the height of the next bitmap, then prints it and moves the cursor on.
                DataVerify.getInstance().verifyPrint(mBitmaps[index].getHeight());
                Printer.getInstance().printBitmapWithParams(mBitmaps[index++], pp);

                break;
            case 3: // ONE_DIMENSION
                Logger.debug(getClass(), Logger.debugEnabled, "-------增加一维码打印数据------");
                Logger.debug(getClass(), Logger.debugEnabled, "-------Adding one-dimensional print data------");
                switch (item.getAlignment()) {
                    case (5):
                        pp.setAlign(LEFT);
                        break;
                    case (6):
                        pp.setAlign(CENTER);
                        break;
                    case (7):
                        pp.setAlign(RIGHT);
                        break;
                }
                // The bar height goes to DataVerify and to the generator; the width is a multiple
                // of 128 px from getPrintWidth.
                DataVerify.getInstance().verifyPrint(item.getHeight());
                Printer.getInstance().printBitmapWithParams(BarcodeGenerator.createBarcode(
                        item.getContent(), item.getPrintWidth(), item.getHeight()), pp);
                break;
            case 4: // TWO DIMENSION
                Logger.debug(getClass(), Logger.debugEnabled, "-------增加二维码打印数据------");
                Logger.debug(getClass(), Logger.debugEnabled, "-------Adding two-dimensional print data------");
                switch (item.getAlignment()) {
                    case (5):
                        pp.setAlign(LEFT);
                        break;
                    case (6):
                        pp.setAlign(CENTER);
                        break;
                    case (7):
                        pp.setAlign(RIGHT);
                        break;
                }
                // A QR code is square, so its side length is reported as the height.
                DataVerify.getInstance().verifyPrint(item.getPrintWidth());
                Printer.getInstance().printBitmapWithParams(BarcodeGenerator.createQrCode(
                        item.getContent(), item.getPrintWidth()), pp);
                break;
            case 0: // UNKNOWN
                Logger.debug(getClass(), Logger.debugEnabled, "-------增加未知打印数据------");
                Logger.debug(getClass(), Logger.debugEnabled, "-------Adding unknown print data------");
                break;

        }
    }

    /**
     * Rebuilds the element list and resets the bitmap cursor, so a second call reprints the same
     * bitmaps from the start. A missing "spos" array stops the whole job before anything prints.
     */
    public void printAll(PrintParams pp) {
        Printer.getInstance().reset();
        try {
            mListPrint = new ArrayList<PrintElement>();
            JSONArray spos = joRoot.getJSONArray("spos");
            for (int i = 0; i < spos.length(); i++) {
                Logger.debug(getClass(), Logger.debugEnabled, "获取第" + (i + 1) + "JSON数据");
                Logger.debug(getClass(), Logger.debugEnabled, "Get the " + (i + 1) + " JSON data");
                // Every element is parsed before any printing starts; a bad key inside an entry
                // only leaves that field at its default.
                mListPrint.add(new PrintElement((JSONObject) spos.opt(i)));
            }

            index = 0;
            for (int i = 0; i < mListPrint.size(); i++) {
                appendItem(mListPrint.get(i), pp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
