/*
 * Decides whether a barcode's raw bytes, passed one per int, are UTF-8 or GB2312 text, and decodes
 * them. chineseBarcode scores the bytes twice, once for plausible GBK pairs and once for plausible
 * UTF-8 sequences. It decodes as UTF-8 only when the UTF-8 score is strictly higher. Each decoder
 * truncates the ints to bytes and returns null if the charset is rejected.
 */
package com.dallafen.client;

import android.util.Log;

public class ChineseHandle {

	private static final String TAG = "ChineseHandle";

	/**
	 * Counts bytes that form pairs with a lead in 0xA1–0xF7 and a trail in 0xA1–0xFE, and skips
	 * the trail once matched; e.g. B0 A1 adds 2. The last byte is only ever tested as a trail.
	 */
	private static int CountGBK(int [] arr) {
		int n = 0;
		for (int i = 0; i < arr.length - 1; i++) {
		    if ((((byte)arr[i]) & 0x80) != 0) {
			if (arr[i] >= 0xA1 && arr[i] <= 0xF7) {
			    if (arr[i+1] >= 0xA1 && arr[i+1] <= 0xFE) {
				n += 2;
				i++;
			    }
			}
		    }
		}
		
		return n;
	}

	/**
	 * A lead byte with n leading one bits (n ≥ 2), followed by n−1 bytes with the high bit set,
	 * adds n; e.g. E4 gives n=3, so E4 B8 AD adds 3. A lead whose sequence would run past the end
	 * stops the scan.
	 */
	private static int CountUTF8(int [] arr) {
		int n = 0;
		int Index = 0;
		for (int i = 0; i < arr.length; i++) {
			if (((byte)arr[i] & 0x80) != 0) {
				int b = 0x80;
				Index = 0;
				while ((arr[i] & b) > 0) {
					b >>= 1;
					Index++;
				}

				Log.e(TAG, "wordLen=" + Index);
				if ((Index > 1) && (i + Index - 1 < arr.length)) {
					int wordLen = Index - 1;
					int j = 1;
					while (j <= wordLen && ((((byte)arr[i + j]) & 0x80) != 0)) {
						j++;
					}

					if (j > wordLen) {
						Log.e(TAG, "wordLenxxx=" + wordLen);
						i = i + wordLen;
						n += Index;
					}
				} else if (i + (Index - 1) >= arr.length) {
					break;
				}
			}
		}
		return n;
	}

	/**
	 * iType 1 selects GB2312, 2 selects Shift-JIS, and any other value falls back to GB2312.
	 */
	private static String DecodetoString(int iType, int [] encBytes) {
		int Len = encBytes.length;
		byte[] bytes = new byte[Len];
		for (int Index = 0; Index < Len; Index++)
			bytes[Index] = (byte) encBytes[Index];
		try {
			if (1 == iType) {
				Log.d("GB2312", "GB2312 in Java dectected");
				return new String(bytes, "gb2312");
			}
			else if (2 == iType)
			{
				Log.d("SHIFT-JIS", "SHIFT-JIS in Java dectected");
				return new String(bytes, "SHIFT-JIS");
			}
			return new String(bytes, "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean Isutf8orgb2312(int[] arrBarcodeCurRaw) {
		int nLen = arrBarcodeCurRaw.length;
		int Index = 0;
		while (Index < nLen) {
			int iVal = arrBarcodeCurRaw[Index];

			if (iVal >= 0x80) {
				// a non-ASCII byte is accepted only as a lead byte >= 0xE0 followed by two bytes >= 0x80
				if (Index + 2 < nLen && iVal >= 0xe0) {
					int i2Val = arrBarcodeCurRaw[Index + 1];
					int i3Val = arrBarcodeCurRaw[Index + 2];

					if (i2Val >= 0x80 && i3Val >= 0x80) {
						Index += 3;
						continue;
					}
				}
				return true;
			}

			Index++;
		}

		return false;
	}

	private static boolean Isutf8orgb23122(int[] arrBarcodeCurRaw) {

	    int iGBK = CountGBK(arrBarcodeCurRaw);
	    Log.e(TAG, "iGBK=" + iGBK);
	    int iUTF8 = CountUTF8(arrBarcodeCurRaw);
	    Log.e(TAG, "iUTF8=" + iUTF8);
	    // Ties favour GB2312. For E4 B8 AD the GBK count is 2 and the UTF-8 count is 3, so this
	    // returns false and the caller decodes UTF-8.
	    return !(iUTF8 > iGBK);
	}

	private static String Utf8toString(int [] utf8Bytes) {
		int Len = utf8Bytes.length;
		byte[] bytes = new byte[Len];
		for (int Index = 0; Index < Len; Index++)
			bytes[Index] = (byte) utf8Bytes[Index];
		try {
			return new String(bytes, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 条码中文处理函数 */
	public static String chineseBarcode(int[] arrBarcodeCurRaw) {
	    if (!(ChineseHandle.Isutf8orgb23122(arrBarcodeCurRaw))) {
		    return ChineseHandle.Utf8toString(arrBarcodeCurRaw);
		}
	    return DecodetoString(1,arrBarcodeCurRaw);
	}
}
