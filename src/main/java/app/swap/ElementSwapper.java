/*
 * Optionally swaps the first and third entries of a ZXing ResultPoint array in place, controlled
 * by a flag fixed at construction.
 */
package app.swap;

import com.google.zxing.ResultPoint;

/**
 * Swaps the first and third points of an array when enabled.
 */
public final class ElementSwapper {
    public final boolean enabled;

    public ElementSwapper(boolean enabled) {
        this.enabled = enabled;
    }

    public void swapFirstAndThird(ResultPoint[] points) {
        if (!enabled) {
            return;
        }
        // A null array, or one shorter than three, is left unchanged.
        if (points != null && points.length >= 3) {
            ResultPoint temp = points[0];
            points[0] = points[2];
            points[2] = temp;
        }
    }

    public boolean getEnabled() {
        return enabled;
    }
}
