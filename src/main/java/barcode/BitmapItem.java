/*
 * Wraps an Android Bitmap as a print element. Every constructor passes 0 to the PrintElement
 * constructor and then calls setup, which assigns type 1, the bitmap, and a position that defaults
 * to 1 when none is given.
 */
package barcode;

import android.graphics.Bitmap;

public class BitmapItem extends PrintElement {
    public Bitmap bitmap;

    public BitmapItem() {
        super(0);
        this.setup(null, 1);
    }

    public BitmapItem(Bitmap bitmap) {
        super(0);
        this.setup(bitmap, 1);
    }

    public BitmapItem(Bitmap bitmap, int position) {
        super(0);
        this.setup(bitmap, position);
    }

    /**
     * Declared final so that no subclass can override a method the constructors call.
     */
    public final void setup(Bitmap bitmap, int position) {
        this.type = 1;
        this.bitmap = bitmap;
        this.position = position;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // The null branch avoids calling getHeight or getWidth on a missing bitmap.
        if (this.bitmap == null) {
            return "type:" + this.type + ",position:" + this.position + ",bitmap is null";
        } else {
            return "type:" + this.type + ",position:" + this.position + ",bitmap Height:" + this.bitmap.getHeight() + ",bitmap Width:" + this.bitmap.getWidth();
        }
    }
}
