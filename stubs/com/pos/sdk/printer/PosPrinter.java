// Stand-in for the vendor POS SDK's com.pos.sdk.printer.PosPrinter: the built-in thermal printer.
// Text and bitmaps go to a cache; print() "prints" it: every printed item is kept in printed
// (text as "T:<align>:<size>:<text>", bitmaps as "B:<align>:<width>x<height>", raw data as
// "R:<length>"), and the listener gets onInfo (state 1) or onError (2 = no paper).
package com.pos.sdk.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class PosPrinter {

    public interface EventListener {
        void onCursorChanged(PosPrinter printer, int cursorPos, int pixelPos, int rowIndex, int colIndex);

        void onError(PosPrinter printer, int errCode, int recoverability);

        void onInfo(PosPrinter printer, int status, int extra);
    }

    public static class Parameters {
        private int fontSize = 24;
        private int fontEffet = 0;
        private int printAlign = 0;
        private int lineSpace = 0;
        private int printStepByKeyStroke = 0;
        private String fontName;
        private int printGray = 1;

        public Parameters() {
        }

        public Parameters(Parameters p) {
            fontSize = p.fontSize;
            fontEffet = p.fontEffet;
            printAlign = p.printAlign;
            lineSpace = p.lineSpace;
            printStepByKeyStroke = p.printStepByKeyStroke;
            fontName = p.fontName;
            printGray = p.printGray;
        }

        public int getFontSize() { return fontSize; }
        public void setFontSize(int v) { fontSize = v; }
        public int getFontEffet() { return fontEffet; }
        public void setFontEffet(int v) { fontEffet = v; }
        public int getPrintAlign() { return printAlign; }
        public void setPrintAlign(int v) { printAlign = v; }
        public int getLineSpace() { return lineSpace; }
        public void setLineSpace(int v) { lineSpace = v; }
        public int getPrintStepByKeyStroke() { return printStepByKeyStroke; }
        public void setPrintStepByKeyStroke(int v) { printStepByKeyStroke = v; }
        public String getFontName() { return fontName; }
        public void setFontName(String v) { fontName = v; }
        public int getPrintGray() { return printGray; }
        public void setPrintGray(int v) { printGray = v; }
    }

    /** One item of a batch: text or bitmap with the parameters current when it was made. */
    public static class PrintData {
        final Parameters params;
        final String text;
        final Bitmap bitmap;

        public PrintData(PosPrinter printer, Parameters params, boolean isText, String text) {
            this.params = new Parameters(params);
            this.text = text;
            this.bitmap = null;
        }

        public PrintData(PosPrinter printer, Parameters params, Bitmap bitmap) {
            this.params = new Parameters(params);
            this.text = null;
            this.bitmap = bitmap;
        }
    }

    private static PosPrinter opened;
    /** What the printer printed, in order (all jobs). */
    public static final List<String> printed = new ArrayList<>();
    /** Set by a run to make the printer report "no paper". */
    public static volatile boolean paperOut = false;
    public static volatile int pixelX = 384;

    private Parameters parameters = new Parameters();
    private final List<String> cache = new ArrayList<>();
    private EventListener listener;
    private int state = 0;
    private boolean released = false;

    public static int getNumberOfPrinters() {
        return 1;
    }

    public static int getPrinterInfo(int id, PosPrinterInfo info) {
        if (id != 0 || info == null) {
            return -1;
        }
        info.mType = 0;
        info.mName = "Built-in thermal printer";
        info.mAddress = "";
        info.mPixelX = pixelX;
        info.mHavePaper = paperOut ? 0 : 1;
        return 0;
    }

    public static synchronized PosPrinter open(int id) {
        if (id != 0) {
            return null;
        }
        if (opened == null || opened.released) {
            opened = new PosPrinter();
        }
        return opened;
    }

    public void release() {
        released = true;
        cache.clear();
    }

    public Parameters getParameters() {
        return new Parameters(parameters);
    }

    public void setParameters(Parameters p) {
        if (p != null) {
            parameters = new Parameters(p);
        }
    }

    public void setOnEventListener(EventListener l) {
        listener = l;
    }

    private static String text(Parameters p, String t) {
        return "T:" + p.getPrintAlign() + ":" + p.getFontSize() + ":" + t;
    }

    private static String bitmap(Parameters p, Bitmap b) {
        return "B:" + p.getPrintAlign() + ":" + (b == null ? "0x0" : b.getWidth() + "x" + b.getHeight());
    }

    public synchronized int addTextToCurCache(String t) {
        if (t == null) {
            return -1;
        }
        cache.add(text(parameters, t));
        return 0;
    }

    public synchronized int addBmpToCurCache(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b == null) {
            return -1;
        }
        cache.add(bitmap(parameters, b));
        return 0;
    }

    public synchronized int addRawDataToCache(byte[] data) {
        if (data == null) {
            return -1;
        }
        cache.add("R:" + data.length);
        return 0;
    }

    public synchronized int addBatchDataToCache(List<PrintData> list) {
        for (PrintData d : list) {
            cache.add(d.text != null ? text(d.params, d.text) : bitmap(d.params, d.bitmap));
        }
        return 0;
    }

    public synchronized void cleanCache() {
        cache.clear();
    }

    public int printText(String t) {
        addTextToCurCache(t);
        return print();
    }

    /** Prints the cache; the listener hears the outcome at once. */
    public int print() {
        EventListener l;
        synchronized (this) {
            l = listener;
            if (paperOut) {
                state = 2;
            } else {
                synchronized (printed) {
                    printed.addAll(cache);
                }
                cache.clear();
                state = 1;
            }
        }
        if (l != null) {
            if (state == 2) {
                l.onError(this, 2, 1);
            } else {
                l.onInfo(this, 1, 0);
            }
        }
        return state == 2 ? -1 : 0;
    }

    public int getPrintStateInfo(PosPrintStateInfo info) {
        info.mState = state;
        return 0;
    }

    public int setPrintCtrlFeed(int lines) {
        return setPrintCtrlFeed(lines, 0, 0);
    }

    public int setPrintCtrlFeed(int lines, int blackTag) {
        return setPrintCtrlFeed(lines, blackTag, 0);
    }

    public synchronized int setPrintCtrlFeed(int lines, int blackTag, int maxLines) {
        if (lines < 0) {
            return -1;
        }
        cache.add("F:" + lines);
        return 0;
    }
}
