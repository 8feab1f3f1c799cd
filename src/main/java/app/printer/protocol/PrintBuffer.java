/*
 * Collects text and bitmap items with their print settings, then converts them on a background
 * thread into PrintChunk entries on the shared PrintQueue. Each addText or addBitmap call appends
 * one item in order. flushToQueue copies the list first, so adds or a clear() made while it runs
 * do not affect that flush. After the last item the thread appends null, which PrintQueue.add
 * takes as the end of transmission.
 */
package app.printer.protocol;

import android.graphics.Bitmap;

import com.tormerix.print.DataCollecter;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class PrintBuffer {

    public List<KeyValue> items = null;

    public PrintBuffer() {
        items = new ArrayList<KeyValue>();
    }

    public void addBitmap(Bitmap data, PrintParams param) {
        items.add(new KeyValue(data, param));
    }

    public void addText(String data, PrintParams param) {
        items.add(new KeyValue(data, param));
    }

    public void clear() {
        items.clear();
    }

    public void flushToQueue() {
        final List<KeyValue> snapshot = new ArrayList<KeyValue>(items);
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < snapshot.size(); i++) {
                    KeyValue item = snapshot.get(i);
                    Object obj = item.getPayload();
                    // A payload that is neither a String nor a Bitmap produces no chunk and is
                    // passed over.
                    if (obj instanceof String) {
                        Logger.log(this.getClass(), Logger.TAG, "文字数据 ");
                        byte[] data = DataCollecter.textToPrintData((String) obj, item.getKind());
                        Logger.log(this.getClass(), Logger.TAG, "添加文字数据 ");
                        // The line count assumes 48 bytes per line: 480 bytes give 10 lines, and a
                        // remainder under 48 bytes is not counted.
                        PrintQueue.getInstance().add(new PrintChunk(data, data.length / 48));
                    } else if (obj instanceof Bitmap) {
                        Logger.log(this.getClass(), Logger.TAG, "bitmap数据 ");
                        byte[] data = DataCollecter.bitmapToPrintData((Bitmap) obj, item.getKind());
                        Logger.log(this.getClass(), Logger.TAG, "添加bitmap数据 ");
                        PrintQueue.getInstance().add(new PrintChunk(data, data.length / 48));
                    }
                }
                Logger.log(this.getClass(), Logger.TAG, "处理完毕，添加null ");
                // end flag
                PrintQueue.getInstance().add(null);
            }
        }).start();
    }
}
