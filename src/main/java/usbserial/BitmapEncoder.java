package usbserial;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into ESC/POS raster data (GS v 0): its pixels, scaled to the print width and
 * dithered to black and white (1 = black), one byte a pixel, then packed eight pixels a byte.
 */
public class BitmapEncoder {
    public static int[] readPixels(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * The source pixels (ARGB, of a bitmap with the aspect ratio of w x h) scaled to w x h and
     * Floyd-Steinberg dithered; each entry 1 (black) or 0.
     */
    public static int[] dither(int[] pixels, int w, int h) {
        int srcW = Math.max(1, (int) Math.round(Math.sqrt(pixels.length * (double) w / Math.max(1, h))));
        int srcH = Math.max(1, pixels.length / srcW);
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[Math.min(pixels.length - 1, Math.min(srcH - 1, y * srcH / h) * srcW + Math.min(srcW - 1, x * srcW / w))];
                int a = p >>> 24;
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                int v = (r * 299 + g * 587 + b * 114) / 1000;
                gray[y * w + x] = a < 128 ? 255 : v;
            }
        }
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int old = gray[i];
                int bw = old < 128 ? 0 : 255;
                out[i] = bw == 0 ? 1 : 0;
                int err = old - bw;
                if (x + 1 < w) gray[i + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) gray[i + w - 1] += err * 3 / 16;
                    gray[i + w] += err * 5 / 16;
                    if (x + 1 < w) gray[i + w + 1] += err / 16;
                }
            }
        }
        return out;
    }

    /** One byte a pixel (0 or 1). */
    public static byte[] packBits(int[] bw) {
        byte[] out = new byte[bw.length];
        for (int i = 0; i < bw.length; i++) out[i] = (byte) (bw[i] != 0 ? 1 : 0);
        return out;
    }

    /** Eight pixels a byte, the leftmost in the high bit (rows of width/8 bytes when the width is a multiple of 8). */
    public static byte[] encodeRaster(byte[] pixels) {
        byte[] out = new byte[(pixels.length + 7) / 8];
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0) out[i / 8] |= (byte) (0x80 >> (i % 8));
        }
        return out;
    }
}
