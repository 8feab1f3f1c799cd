/*
 * Parses one JSON print item into fields, then turns them into the codes and pixel sizes PrintJob
 * needs: a content-type code, an alignment code, a font size or barcode/QR dimension, and a bar
 * height. Each key is read in its own try block, so a missing or mistyped key leaves that field at
 * its default and parsing goes on. The default is null for the strings and dataSize, and 0 for the
 * ints. Helper methods also write QR and barcode images to files and return their paths.
 */
package app.printer.protocol;

import android.graphics.Bitmap;

import barcode.BarcodeGenerator;

import calc.IntMath;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import storage.BitmapStore;

import text.MessageFormatter;

import logging.Logger;

/**************************************************************************
 * 描述: 封装成一个print item用
 */
public class PrintElement {
    public String content;
    public Integer dataSize; // 文本字体大小 二维码尺寸 条码宽度放大倍数
    public String contentType;
    public String position; // center left right
    public int offset;
    public int bold;
    public int italic;
    public int height; // 条形码的打印高度
    /**
     * PrintJob switches on the literal values 0 to 4 for types and 5 to 7 for alignment, so these
     * numbers must stay in step with it.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_JPG = 2;
    public static final int TYPE_ONE_DIMENSION = 3;
    public static final int TYPE_TWO_DIMENSION = 4;
    public static final int ALIGN_LEFT = 5;
    public static final int ALIGN_CENTER = 6;
    public static final int ALIGN_RIGHT = 7;
    /**
     * Upper bound of the sizes that twoDimensionSize scales; larger sizes fall back to the
     * default.
     */
    public static final int MAX_TWO_DIM_SIZE         = 8;
    public static final int DEFAULT_QR_SIZE          = 118;
    public static final int MIN_QR_SIZE              = 38;
    public static final int DEFAULT_BARCODE_WIDTH    = 128;
    public static final int DEFAULT_ONE_DIM_HEIGHT   = 70;
    public static final int DEFAULT_ROW_HEIGHT       = 20;
    public static final int FONT_SMALL               = 16;
    public static final int FONT_MEDIUM              = 24;
    public static final int FONT_LARGE               = 36;

    public PrintElement(JSONObject jodata) {
        try {
            // content-type must be read before height, because the height step below depends on
            // it.
            contentType = jodata.getString("content-type");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            dataSize = jodata.getInt("size");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            content = jodata.getString("content");
            Logger.debug(getClass(), Logger.debugEnabled, "获取的content为 = " + content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            position = jodata.getString("position");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            offset = jodata.getInt("offset");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            bold = jodata.getInt("bold");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            italic = jodata.getInt("italic");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            height = jodata.getInt("height");
            // Only one-dimension items turn the height step into pixels: 2 gives 70 + 20 = 90, 3
            // gives 110, and any other value gives 70. If the height key is missing, the exception
            // skips this step and height stays 0.
            if (contentType.equals("one-dimension")) {
                height = dimensionHeight(height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug(getClass(), Logger.debugEnabled, "content_type:" + contentType);
        Logger.debug(getClass(), Logger.debugEnabled, "size:" + dataSize);
        Logger.debug(getClass(), Logger.debugEnabled, "content:" + content);
        Logger.debug(getClass(), Logger.debugEnabled, "position:" + position);
        Logger.debug(getClass(), Logger.debugEnabled, "offset:" + offset);
        Logger.debug(getClass(), Logger.debugEnabled, "bold:" + bold);
        Logger.debug(getClass(), Logger.debugEnabled, "height:" + height);
    }

    public int getContentTypeCode() {
        // Exact, case-sensitive comparison; any other string gives TYPE_UNKNOWN.
        if (contentType.equals("txt")) {
            return TYPE_TEXT;
        } else if (contentType.equals("jpg")) {
            return TYPE_JPG;
        } else if (contentType.equals("one-dimension")) {
            return TYPE_ONE_DIMENSION;
        } else if (contentType.equals("two-dimension")) {
            return TYPE_TWO_DIMENSION;
        }
        return TYPE_UNKNOWN;
    }

    public int getPrintWidth() {
        if (contentType.equals("txt")) {
           // Size steps 1 to 3 become 16, 24 and 36. Any other number passes through as a raw
           // size, so 30 stays 30, and PrintJob then prints it with its default medium settings.
           switch (dataSize) {
               case 1: return FONT_SMALL;
               case 2: return FONT_MEDIUM;
               case 3: return FONT_LARGE;
               default: return dataSize;
           }
        } else if (contentType.equals("one-dimension")) {
            return barcodeWidth(dataSize);
        } else if (contentType.equals("two-dimension")) {
            return twoDimensionSize(dataSize);
        }
        return dataSize;
    }

    public int getHeight() {
        // Maps -1 to 70 - 20 = 50. A one-dimension item never reaches -1 here, because
        // dimensionHeight always returns at least 70.
        return height == -1 ? DEFAULT_ONE_DIM_HEIGHT - DEFAULT_ROW_HEIGHT : height;
    }

    public int getOffset() {
        return offset;
    }

    public int getAlignment() {
        // Matches by suffix, so any position ending in one of the three words counts. Anything
        // else falls back to left, so only the three ALIGN codes are ever returned.
        if (position.endsWith("left")) {
            return ALIGN_LEFT;
        } else if (position.endsWith("center")) {
            return ALIGN_CENTER;
        } else if (position.endsWith("right")) {
            return ALIGN_RIGHT;
        }
        return ALIGN_LEFT;
    }

    public boolean isBold() {
        // Only exactly 1 counts as bold; other values, 0 or a missing key included, do not.
        return bold == 1;
    }

    public boolean isItalic() {
        return italic == 1;
    }

    public String getContent() {
        return content;
    }

    public String getJpgPath(String content) {
        return "/sdcard/com.android.cuppos_aidl/sign/sign/jpg.bmp";
    }

    /**
     * Builds the returned path and the file name handed to BitmapStore separately from the same
     * index. The path is returned whether or not saving succeeds.
     */
    public String saveQrImage(String qrContent, int qrSize, int index) {
        String save_path = MessageFormatter.format("/sdcard/com.android.cuppos_aidl/sign/sign/ewm", index, ".bmp");
        new File(save_path);
        try {
            // lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
            String fn = "ewm" + index + ".bmp";
            Bitmap qr_b = BarcodeGenerator.createQrCode(qrContent, qrSize);
            BitmapStore.save(qr_b, fn);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return save_path;
    }

    /**
     * Unlike saveQrImage, returns null when writing the barcode throws IOException.
     */
    public String saveBarcodeImage(String barContent, int w, int h, int index) {
        String save_path = MessageFormatter.format("/sdcard/com.android.cuppos_aidl/sign/sign/ywm", index, ".bmp");
        new File(save_path);
        try {
            String fn = "ywm" + index + ".bmp";
            BarcodeGenerator.saveBarcode(barContent, w, h, fn);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return save_path;
    }

    /**
     * Steps 1 to 3 multiply the 128 px base; for example, 2 gives 256. Every other value gives
     * 128.
     */
    public int barcodeWidth(int w) {
        switch (w) {
            case 1: return 1 * DEFAULT_BARCODE_WIDTH;
            case 2: return 2 * DEFAULT_BARCODE_WIDTH;
            case 3: return 3 * DEFAULT_BARCODE_WIDTH;
            default: return DEFAULT_BARCODE_WIDTH;
        }
    }

    public int dimensionHeight(int h) {
        switch (h) {
            case 2: return DEFAULT_ONE_DIM_HEIGHT + DEFAULT_ROW_HEIGHT;
            case 3: return DEFAULT_ONE_DIM_HEIGHT + 2 * DEFAULT_ROW_HEIGHT;
            default: return DEFAULT_ONE_DIM_HEIGHT;
        }
    }

    /**
     * Sizes 1 to MAX_TWO_DIM_SIZE are scaled through IntMath.linear; any other value, 0 included,
     * gives DEFAULT_QR_SIZE of 118.
     */
    public int twoDimensionSize(int size) {
        switch (size) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return IntMath.linear(size, 1, MIN_QR_SIZE, DEFAULT_QR_SIZE);
            default:
                return DEFAULT_QR_SIZE;
        }
    }
}
