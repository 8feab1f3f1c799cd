/*
 * Builds one print element from a JSON object. The constructor reads each field in its own try
 * block, so a missing or mistyped key only prints a stack trace and leaves that field at its
 * default while parsing goes on. Then, by content-type, it rescales size and height and, for one-
 * and two-dimension codes, renders a bitmap file named after the element index and keeps that
 * file's path in url. The accessors later turn the stored fields into printer values: font size,
 * alignment code, type code, and the data to print, which is either the text content or an image
 * path.
 */
package barcode;

import android.graphics.Bitmap;

import calc.IntMath;

import storage.BitmapStore;

import java.io.IOException;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;


public class BarcodeElement {
    public int height;
    public String content;
    public static final int VALUE_NONE = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;
    public static final int VALUE_FIVE = 5;
    public static final int VALUE_SIX = 6;
    public static final int VALUE_SEVEN = 7;
    public static final int VALUE_EIGHT = 8;
    public static final int VALUE_SIXTEEN = 16;
    public static final int VALUE_TWENTY_FOUR = 24;
    public static final int VALUE_THIRTY_SIX = 36;


    public static final int VALUE_128 = 128;
    public static final int VALUE_120 = 120;
    public static final int VALUE_40 = 40;
    public static final int VALUE_70 = 70;
    public static final int VALUE_20 = 20;
    public String position;
    public int offset;
    public int bold;
    public int italic;
    public int size;
    public String url;
    public String contentType;

    /**
     * elementIndex is used only in the generated file names ("ywm" or "ewm" plus the index plus
     * ".bmp"), so elements built with different indexes do not overwrite each other's images.
     */
    public BarcodeElement(JSONObject jsonObj, int elementIndex) {
        try {
            this.contentType = jsonObj.getString("content-type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.size = jsonObj.getInt("size");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.content = jsonObj.getString("content");
            Logger.log(this.getClass(), "获取的content为 = " + this.content);
            Logger.log(this.getClass(), "the content is = " + this.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.position = jsonObj.getString("position");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.offset = jsonObj.getInt("offset");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.bold = jsonObj.getInt("bold");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.italic = jsonObj.getInt("italic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.height = jsonObj.getInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // url stays empty for "txt" and for unknown content types; only the three image kinds
        // below assign a path.
        this.url = "";

        if (this.contentType.equals("jpg")) {
            this.url = "/sdcard/com.android.cuppos_aidl/sign/sign/jpg.bmp";
        } else if (this.contentType.equals("one-dimension")) {

            // Scaling happens before createBarcode, so the barcode is rendered at the mapped
            // dimensions; for example, size 2 and height 3 become 256 and 110.
            this.size = scaleLength(this.size);
            this.height = mapHeight(this.height);

            Logger.log(this.getClass(), "一维码长度为:" + size);
            Logger.log(this.getClass(), "一维码高度为:" + this.height);
            Logger.log(this.getClass(), "One-dimension length is:" + size);
            LogHelper.logAppended(new StringBuilder("One-dimension height is:"), height, this.getClass());
            this.url = createBarcode(this.content, size, height, elementIndex);
        } else if (this.contentType.equals("two-dimension")) {

            // Two-dimension codes rescale only size, which then becomes the QR edge length passed
            // to createQrCode.
            this.size = clampSize(size);

            this.url = createQrCode(this.content, size, elementIndex);
        }

        Logger.log(this.getClass(), "content_type:" + this.contentType);
        Logger.log(this.getClass(), "size:" + this.size);
        Logger.log(this.getClass(), "content:" + this.content);
        Logger.log(this.getClass(), "position:" + this.position);
        Logger.log(this.getClass(), "offset:" + this.offset);
        Logger.log(this.getClass(), "bold:" + this.bold);
        Logger.log(this.getClass(), "height:" + this.height);
        Logger.log(this.getClass(), "url:" + this.url);
    }

    /**
     * Levels 1 to 3 map to 70, 90 and 110; 0 and every other value, including -1, pass through
     * unchanged, so getHeightOrDefault can still see -1.
     */
    public int mapHeight(int height) {
        int result = height;
        switch (height) {
            case 0:
                break;
            case 1:
                result = 70;
                break;
            case 2:
                result = 90;
                break;
            case 3:
                result = 110;
                break;
        }
        return result;
    }

    /**
     * Only levels 1 to 3 are multiplied by 128, giving 128, 256 and 384; any other value is
     * returned as given.
     */
    public int scaleLength(int length) {
        int size = length;
        switch (length) {
            case 0:
                break;
            case 1:
                size = length * 128;
                break;
            case 2:
                size = length * 128;
                break;
            case 3:
                size = length * 128;
                break;
        }
        return size;
    }

    /**
     * Only levels 1 to 6 go through IntMath.linear with the arguments 1, 40 and 120; 0, negative
     * values and anything above 6 are returned as given.
     */
    public int clampSize(int length) {
        int size = length;
        switch (length) {
            case 0:
                break;
            case 1:
                size = IntMath.linear(length, 1, 40, 120);
                break;
            case 2:
                size = IntMath.linear(length, 1, 40, 120);
                break;
            case 3:
                size = IntMath.linear(length, 1, 40, 120);
                break;
            case 4:
                size = IntMath.linear(length, 1, 40, 120);
                break;
            case 5:
                size = IntMath.linear(length, 1, 40, 120);
                break;
            case 6:
                size = IntMath.linear(length, 1, 40, 120);
                break;
        }
        return size;
    }


    /**
     * The argument is ignored; this returns the same fixed path that the constructor assigns to
     * "jpg" elements.
     */
    public String getJpgUrl(String content) {
        return "/sdcard/com.android.cuppos_aidl/sign/sign/jpg.bmp";
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Only exactly 1 counts as bold; 0, 2, or a bold key that was missing (which leaves the field
     * at 0) all give false.
     */
    public boolean isBold() {
        boolean isBold = false;
        if (this.bold == 1) {
            isBold = true;
        }
        return isBold;
    }

    /**
     * Uses the same rule as isBold: only an italic value of exactly 1 gives true.
     */
    public boolean isItalic() {
        boolean isItalic = false;
        if (this.italic == 1) {
            isItalic = true;
        }
        return isItalic;
    }

    /**
     * Maps a position ending in "left", "center" or "right" to the codes 5, 6 and 7; any other
     * ending falls back to 5.
     */
    public int getAlignment() {
        int alignment = 5;

        if (position.endsWith("left")) {
            alignment = 5;
        } else if (position.endsWith("center")) {
            alignment = 6;
        } else if (position.endsWith("right")) {
            alignment = 7;
        }
        return alignment;
    }

    /**
     * Only "txt" elements map size levels 1 to 3 to 16, 24 and 36; other types return size as the
     * constructor left it, for example already multiplied by 128 for one-dimension codes.
     */
    public int getFontSize() {
        int size = this.size;
        if (this.contentType.equals("txt")) {
            switch (this.size) {
                case 1:
                    size = 16;
                    break;
                case 2:
                    size = 24;
                    break;
                case 3:
                    size = 36;
                    break;
            }
        }
        return size;
    }

    /**
     * If saveBarcode throws an IOException, it is printed and the path is still returned, so
     * callers get a path whether or not the file was written.
     */
    public String createBarcode(String content, int size, int height, int elementIndex) {

        int qr_size = size;
        int qr_height = height;
        // The returned path ends in the same "ywm" plus index plus ".bmp" name that is handed to
        // saveBarcode.
        String url = "/sdcard/com.android.cuppos_aidl/sign/sign/ywm" + elementIndex + ".bmp";

        try {
            BarcodeGenerator.saveBarcode(content, qr_size, qr_height, "ywm" + elementIndex + ".bmp");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Renders the QR bitmap through BarcodeGenerator, saves it with BitmapStore under "ewm" plus
     * index plus ".bmp", and returns a path that ends in that same file name.
     */
    public String createQrCode(String content, int size, int elementIndex) {

        String url = "/sdcard/com.android.cuppos_aidl/sign/sign/ewm" + elementIndex + ".bmp";

        try {
            // keeps the IOException handler valid for the compiler
            if (false) {
                throw (IOException) null;
            }
                String mFileName;
                mFileName = "ewm" + elementIndex + ".bmp";
                Bitmap bitmap = BarcodeGenerator.createQrCode(content, size);
                BitmapStore.save(bitmap, mFileName);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Text elements yield their content, the three image kinds yield url, and any unknown type
     * falls back to content.
     */
    public String getData() {
        String data = "";

        if (this.contentType.equals("txt")) {
            data = this.content;
        } else if (this.contentType.equals("jpg")) {
            data = this.url;
        } else if (this.contentType.equals("one-dimension")) {
            data = this.url;
        } else if (this.contentType.equals("two-dimension")) {
            data = this.url;
        } else {
            data = this.content;
        }
        return data;
    }

    /**
     * Type codes 1 to 4 follow the order "txt", "jpg", "one-dimension", "two-dimension"; an
     * unknown type gives 0.
     */
    public int getTypeCode() {
        int typeCode = 0;

        if (this.contentType.equals("txt")) {
            typeCode = 1;
        } else if (this.contentType.equals("jpg")) {
            typeCode = 2;
        } else if (this.contentType.equals("one-dimension")) {
            typeCode = 3;
        } else if (this.contentType.equals("two-dimension")) {
            typeCode = 4;
        }
        return typeCode;
    }

    /**
     * Returns the height, or 50 when it is -1.
     */
    public int getHeightOrDefault() {
        return this.height == -1 ? 50 : this.height;
    }
}
