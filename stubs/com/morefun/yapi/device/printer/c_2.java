// Stand-in for the MoreFun YSDK print line (com.morefun.yapi.device.printer, obfuscated c_2): text with a font size,
// or a bitmap; d = 1 prints bold, h is the gravity.
package com.morefun.yapi.device.printer;

import android.graphics.Bitmap;

public class c_2 {
    public String text;
    public int size;
    public Bitmap b;
    public int d;
    public int h;

    public c_2(String text, int size) {
        this.text = text;
        this.size = size;
    }
}
