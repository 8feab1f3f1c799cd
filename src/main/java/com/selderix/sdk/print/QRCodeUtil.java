package com.selderix.sdk.print;

import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeUtil {

	/**
	 * @param qrcode QRCode string content
	 * @param width    QR Width
	 * @param high    QR High
	 * @param code    character set of the content
	 * @param level    Error Correction Level
	 * @param margin    Margin
	 * @param black    Black Color
	 * @param white    White Color
	 * @return the QR code bitmap, or null if the input is invalid or encoding fails
	 */
	public static Bitmap createQRCodeBitmap(String qrcode, int width,
			int high, String code, String level, String margin, int black,
			int white) {
		if (TextUtils.isEmpty(qrcode))
			return null;
		if (width < 0 || high < 0) {
			return null;
		}
		try {
			java.util.Hashtable hints = new java.util.Hashtable();
			if (!TextUtils.isEmpty(code))
				hints.put(EncodeHintType.CHARACTER_SET, code);
			if (!TextUtils.isEmpty(level))
				hints.put(EncodeHintType.ERROR_CORRECTION, level);
			if (!TextUtils.isEmpty(margin))
				hints.put(EncodeHintType.MARGIN, margin);
			BitMatrix matrix = new QRCodeWriter()
					.encode(qrcode, BarcodeFormat.QR_CODE, width, high, hints);
			int[] pixels = new int[width * high];
			for (int y = 0; y < high; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = black;
					} else {
						pixels[y * width + x] = white;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, high,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, high);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
