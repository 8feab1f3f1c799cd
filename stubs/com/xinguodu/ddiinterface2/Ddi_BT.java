// Stand-in for the XGD N5 font renderer com.xinguodu.ddiinterface2.Ddi_BT (native in the device
// firmware): draws text with the built-in dot-matrix fonts into a receipt bitmap. Here the text is
// drawn with Android's Paint at the font's height, scaled by the width/height factors, and kept
// in `drawn` so a run can read what was rendered.
package com.xinguodu.ddiinterface2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Ddi_BT {
    /** Every text drawn so far, in order. */
    public static final List<String> drawn = new ArrayList<>();

    public Ddi_BT(int mode) {
    }

    private static synchronized int draw(Bitmap bitmap, String text, int height, int left, int top, int scaleX, int scaleY, boolean bold) {
        if (bitmap == null || text == null || height <= 0) {
            return -6;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(height);
        paint.setFakeBoldText(bold);
        canvas.save();
        canvas.scale(Math.max(scaleX, 1), Math.max(scaleY, 1), left, top);
        canvas.drawText(text, left, top + height, paint);
        canvas.restore();
        drawn.add(text);
        return 0;
    }

    /** GBK text with the ASCII font of the given height and the Chinese font of the given index. */
    public int drawdottext(Bitmap bitmap, byte[] gbk, int asciiHeight, int chineseFont, int left, int top, int scaleX, int scaleY) {
        return draw(bitmap, gbk == null ? null : new String(gbk, Charset.forName("GBK")), asciiHeight, left, top, scaleX, scaleY, false);
    }

    public int drawdottextblod(Bitmap bitmap, byte[] gbk, int asciiHeight, int chineseFont, int left, int top, int scaleX, int scaleY, int dot) {
        return draw(bitmap, gbk == null ? null : new String(gbk, Charset.forName("GBK")), asciiHeight, left, top, scaleX, scaleY, true);
    }

    /** The bold variant for the traditional Chinese fonts. */
    public int drawdottextblod_TW(Bitmap bitmap, byte[] gbk, int asciiHeight, int chineseFont, int left, int top, int scaleX, int scaleY, int dot) {
        return draw(bitmap, gbk == null ? null : new String(gbk, Charset.forName("GBK")), asciiHeight, left, top, scaleX, scaleY, dot != 0);
    }

    /** UTF-8 text at the given font size. */
    public int drawIntoBitmapDouble(Bitmap bitmap, byte[] utf8, int fontSize, int left, int top, int scaleX, int scaleY, int dot) {
        return draw(bitmap, utf8 == null ? null : new String(utf8, Charset.forName("UTF-8")), fontSize, left, top, scaleX, scaleY, dot != 0);
    }
}
