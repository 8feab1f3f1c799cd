// Stand-in for the Topwise (com.topwise.cloudpos) printer: queues images and keeps what each job printed
// (the text of template bitmaps, "[image WxH]" for other pictures).
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class AidlPrinter {
    /** 0 ready, 1 out of paper. */
    public int state = 0;
    public final List<String> printed = new ArrayList<>();
    private final List<String> queue = new ArrayList<>();

    public synchronized void addRuiImage(Bitmap bitmap, int offset) throws RemoteException {
        String text = PrintTemplate.textOf(bitmap);
        queue.add(text != null ? text : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public synchronized int getPrinterState() throws RemoteException {
        return state;
    }

    public void printRuiQueue(final AidlPrinterListener listener) throws RemoteException {
        final List<String> job;
        synchronized (this) {
            job = new ArrayList<>(queue);
            queue.clear();
        }
        new Thread(() -> {
            try {
                if (state != 0) {
                    listener.onError(state);
                    return;
                }
                synchronized (AidlPrinter.this) {
                    printed.add(String.join("", job));
                }
                listener.onPrintFinish();
            } catch (RemoteException ignored) {
            }
        }).start();
    }
}
