package layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import barcode.BitmapItem;
import barcode.PrintElement;
import barcode.TextItem;

/**
 * Lays the lines of a print job (text and images, each with its alignment) out one under the
 * other on a 384-dot wide page and renders the page into one bitmap.
 */
public class PrinterLayout {

    public static final int PAGE_WIDTH = 384;

    public interface LayoutCallback {
        void success(Bitmap bitmap);

        void failure();
    }

    private final Context context;
    private final List<PrintElement> items = new ArrayList<>();
    private int lineSpace = 0;
    private int bottomSpace = 0;
    private String fontPath;
    private Bitmap bitmap;

    public PrinterLayout(Context context) {
        this.context = context;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void addText(TextItem item) {
        items.add(item);
    }

    public void addBitmap(BitmapItem item) {
        items.add(item);
    }

    public void removeAllViews() {
        items.clear();
        bitmap = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private Paint paint(TextItem t) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(t.getSize());
        Typeface face = Typeface.DEFAULT;
        if (fontPath != null) {
            try {
                face = Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                face = Typeface.DEFAULT;
            }
        }
        int style = (t.isBold() ? Typeface.BOLD : 0) | (t.isItalic() ? Typeface.ITALIC : 0);
        p.setTypeface(Typeface.create(face, style));
        return p;
    }

    private int height(PrintElement e) {
        if (e instanceof TextItem) {
            return Math.max(1, ((TextItem) e).getSize()) + lineSpace;
        }
        Bitmap b = ((BitmapItem) e).getBitmap();
        return (b == null ? 0 : b.getHeight()) + lineSpace;
    }

    private static int x(int align, int width) {
        if (align == 1) {
            return Math.max(0, (PAGE_WIDTH - width) / 2);
        }
        if (align == 2) {
            return Math.max(0, PAGE_WIDTH - width);
        }
        return 0;
    }

    /** Renders the page; the callback gets the bitmap, or failure when there is nothing to print. */
    public void requestBitmap(LayoutCallback callback) {
        if (items.isEmpty()) {
            callback.failure();
            return;
        }
        int total = bottomSpace;
        for (PrintElement e : items) {
            total += height(e);
        }
        Bitmap page = Bitmap.createBitmap(PAGE_WIDTH, Math.max(1, total), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (PrintElement e : items) {
            if (e instanceof TextItem) {
                TextItem t = (TextItem) e;
                Paint p = paint(t);
                String text = t.getText() == null ? "" : t.getText();
                canvas.drawText(text, x(t.getAlign(), (int) p.measureText(text)), y + t.getSize(), p);
            } else {
                Bitmap b = ((BitmapItem) e).getBitmap();
                if (b != null) {
                    canvas.drawBitmap(b, x(e.getAlign(), b.getWidth()), y, null);
                }
            }
            y += height(e);
        }
        bitmap = page;
        callback.success(page);
    }
}
