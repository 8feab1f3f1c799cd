// Stand-in for the N5 code generator library com.dorvovan.libgencode.GenCode (native libgencode):
// writes a QR code or a 1-D barcode of the given content as a PNG file, here with ZXing.
package com.dorvovan.libgencode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public final class GenCode {
    /** The barcode types by code (app.printer2.BarcodeFormat.code). */
    private static final BarcodeFormat[] TYPES = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.ITF, BarcodeFormat.CODABAR};

    private GenCode() {
    }

    private static boolean write(BitMatrix m, int scale, String path) {
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth() * scale, m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth() * scale; x++) {
                bitmap.setPixel(x, y, m.get(x / scale, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** A QR code with the quiet zone (margin, modules) and error correction level 0-3 (L, M, Q, H); 0 on success. */
    public static int genQrcode(String content, int margin, int eccLevel, int version, String path) {
        if (content == null || path == null || eccLevel < 0 || eccLevel > 3) {
            return -1;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[new int[]{1, 0, 3, 2}[eccLevel]]);
        try {
            return write(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints), 1, path) ? 0 : -1;
        } catch (WriterException | IllegalArgumentException e) {
            return -1;
        }
    }

    /** A barcode of the given height with bars barWidth pixels wide; returns the text under it, null on failure. */
    public static String genBarcode(String content, int length, int height, int barWidth, int type, String path) {
        if (content == null || path == null || type < 0 || type >= TYPES.length || height <= 0) {
            return null;
        }
        try {
            BitMatrix m = new MultiFormatWriter().encode(content, TYPES[type], 0, height);
            return write(m, Math.max(barWidth, 1), path) ? content : null;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
