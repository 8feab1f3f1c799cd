// Stand-in for the i9100 vendor SDK printer (com.selderix.sdk.print.PrinterProviderImpl): keeps the
// page being built and every page printed, in memory.
package com.selderix.sdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PrinterProviderImpl {
    private static PrinterProviderImpl instance;

    private final List<Object> page = new ArrayList<>();
    /** Printed pages: each a list of text lines (String) and images (Bitmap). */
    public final List<List<Object>> printed = new ArrayList<>();
    private int gray;
    private boolean open;
    /** 0 = ready; the vendor codes (e.g. 240 = no paper) can be set by the run. */
    public int status;

    public static synchronized PrinterProviderImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PrinterProviderImpl();
        }
        return instance;
    }

    public void initPrint() {
        open = true;
        page.clear();
    }

    public void close() {
        open = false;
    }

    public int getStatus() {
        return status;
    }

    public void setGray(int level) {
        gray = level;
    }

    public void addText(Bundle format, String text) {
        page.add(text);
    }

    public void addBitmap(Bitmap bitmap, int offset) {
        page.add(bitmap);
    }

    /** Prints the page built so far; returns 0 or the printer's status code (244 no paper). */
    public int startPrint() {
        if (status != 0) {
            return status == 240 ? 244 : status;
        }
        printed.add(new ArrayList<>(page));
        page.clear();
        return 0;
    }
}
