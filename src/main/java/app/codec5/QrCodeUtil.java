/*
 * Turns text into barcode and QR bitmaps with ZXing, and reads text back from a bitmap. Each
 * encoder builds a BitMatrix, then paints true cells black and false cells white into an ARGB_8888
 * bitmap. encodeWithCaption can also render the text through an off-screen TextView and stack it
 * under the code with concatBitmaps. decodeQrBitmap passes the pixels through RGBLuminanceSource
 * and HybridBinarizer to MultiFormatReader. Every method is static, and failures are printed and
 * turned into a null or "" result.
 */
package app.codec5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Map;

import com.google.zxing.WriterException;

/**
 *  Qr Code Encode and Decode
 */
public class QrCodeUtil {

    public static ImageView imageView;//图片控件

    public QrCodeUtil() {
    }
    /**
     * 生成条码，hasCaption 为 true 时在条码下方附带内容文字
     */
    public static Bitmap encodeWithCaption(Context context, String value, int widthPix, int heightPix, com.google.zxing.BarcodeFormat barcodeType, boolean hasCaption) {
        // Returns null if ZXing cannot encode the value in the given format. With a caption, the
        // result is taller than heightPix by the height of the caption bitmap.
        com.google.zxing.MultiFormatWriter multiFormatWriter = null;
        com.google.zxing.common.BitMatrix matrix = null;
        Map<com.google.zxing.EncodeHintType, Object> hints = new Hashtable<com.google.zxing.EncodeHintType, Object>();
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            multiFormatWriter = new com.google.zxing.MultiFormatWriter();
            matrix = multiFormatWriter.encode(value, barcodeType, widthPix,
                    heightPix, hints);

        } catch (WriterException e1) {
            e1.printStackTrace();
            return null;
        }
        Bitmap result = null;
        if (hasCaption) {
            Bitmap left = matrixToBitmap(matrix);
            // The caption is asked for at the full width and half the height. For a 300x200
            // request that is 300x100, drawn starting at y=200, just under the code.
            Bitmap right = renderTextBitmap(value, widthPix, heightPix / 2, context);//字符串
            //上下拼接Bitmap
            PointF point = new PointF();
            point.set(0, heightPix);
            // concatBitmaps returns null if either part is null, so this method can return null
            // here too.
            result = concatBitmaps(left, right, point);

        } else {
            result = matrixToBitmap(matrix);
        }
        return result;
    }

    /**
     * 将字符串绘制成图片
     */
    public static Bitmap renderTextBitmap(String text, int width, int height, Context context) {
        // The TextView is never attached to a window. It is measured, laid out and drawn into its
        // drawing cache by hand.
        TextView textCover = new TextView(context);
        textCover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textCover.setText(text);
        textCover.setHeight(height);
        textCover.setGravity(Gravity.CENTER_HORIZONTAL);
        textCover.setWidth(width);
        textCover.setDrawingCacheEnabled(true);
        textCover.setTextColor(Color.BLACK);
        textCover.setBackgroundColor(Color.WHITE);
        // With UNSPECIFIED specs, the measured size comes from setWidth, setHeight and the text
        // rather than from any parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textCover.measure(widthSpec, heightSpec);
        // layout gives the view real bounds. Without them the drawing cache would have no size to
        // render into.
        textCover.layout(0, 0,
                textCover.getMeasuredWidth(), textCover.getMeasuredHeight());
        textCover.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, not a separate copy made here.
        return textCover.getDrawingCache();
    }

    /**
     * 生成二维码，内容为空时返回 null
     */
    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix) {
        try {
            // Null and empty content give null before any encoding is tried.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<com.google.zxing.EncodeHintType, Object> hints = new Hashtable<com.google.zxing.EncodeHintType, Object>();
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE,
                    widthPix, heightPix, hints);

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[widthPix * heightPix];
            // The pixel array is indexed y*widthPix + x, so the code reads exactly widthPix x
            // heightPix cells from the matrix. Set cells become opaque black 0xff000000 and clear
            // cells opaque white 0xffffffff.
            for (int y = 0; y < heightPix; y++)
                for (int x = 0; x < widthPix; x++)
                    if (matrix.get(x, y))
                        pixels[y * widthPix + x] = 0xff000000;
                    else
                        pixels[y * widthPix + x] = 0xffffffff;

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws WriterException, so callers get null in that case too.
        return null;
    }

    /**
     * 解析二维码，失败时返回空字符串
     */
    public static String decodeQrBitmap(Bitmap qrBitmap) {
        int bitmapWidth = qrBitmap.getWidth();
        int bitmapHeight = qrBitmap.getHeight();
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        // The stride equals the bitmap width, so pixels holds the rows back to back, which is the
        // layout RGBLuminanceSource expects.
        qrBitmap.getPixels(pixels, 0, qrBitmap.getWidth(), 0, 0, qrBitmap.getWidth(), qrBitmap.getHeight());

        com.google.zxing.RGBLuminanceSource source = new com.google.zxing.RGBLuminanceSource(qrBitmap.getWidth(), qrBitmap.getHeight(), pixels);
        com.google.zxing.BinaryBitmap binaryBitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        com.google.zxing.MultiFormatReader reader = null;
        new com.google.zxing.MultiFormatReader();
        reader = new com.google.zxing.MultiFormatReader();
        // Any exception, including ZXing finding no code, gives "". An empty string therefore
        // cannot tell "no code" apart from a code holding empty text.
        try {
            return reader.decode(binaryBitmap).getText();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 生成条形码(不带说明文字)
     */
    public static Bitmap encodeBitmap(String value, com.google.zxing.BarcodeFormat barcodeFormat, int QR_WIDTH, int QR_HEIGHT) {
        Bitmap res = null;

        com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.common.BitMatrix matrix = null;

        try {
            // Null hints leave the character set to ZXing's default, unlike the UTF-8 hint in the
            // other two encoders.
            matrix = writer.encode(value, barcodeFormat, QR_WIDTH, QR_HEIGHT, null);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap takes the matrix's size, which ZXing may make larger than QR_WIDTH x
        // QR_HEIGHT.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        boolean isTrue = false;
        for (int y = 0; y < height; y++)
        {
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                isTrue = matrix.get(x, y);
                if(isTrue)
                {
                    pixels[offset + x] = Color.BLACK;
                }
                else
                {
                    pixels[offset + x] = Color.WHITE;
                }
            }
        }
        res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        res.setPixels(pixels, 0, width, 0, 0, width, height);
        return res;
    }
    /**
     * The two bitmaps are stacked vertically despite the parameter names. The canvas is as wide as
     * bmpLeft and as tall as both heights added together. bmpRight is drawn at ptPicRight, and any
     * part outside the canvas is clipped.
     */
    public static Bitmap concatBitmaps(Bitmap bmpLeft, Bitmap bmpRight, PointF ptPicRight) {

        if ((bmpLeft == null) || (bmpRight == null) || (ptPicRight == null)) {
            return null;
        }

        int bm1_w = bmpLeft.getWidth();
        int bm1_h = bmpLeft.getHeight();

        int bm2_h = bmpRight.getHeight();

        // ARGB_4444 stores 4 bits per channel, unlike the ARGB_8888 bitmaps made by the encoders.
        Bitmap map = Bitmap.createBitmap(bm1_w, bm1_h + bm2_h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(map);

        canvas.drawBitmap(bmpLeft, 0, 0, null);
        canvas.drawBitmap(bmpRight, ptPicRight.x, ptPicRight.y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return map;
    }

    /**
     * The bitmap takes its size from matrix.getWidth() and matrix.getHeight(); true cells become
     * black and false cells white.
     */
    public static Bitmap matrixToBitmap(com.google.zxing.common.BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        boolean isTrue = false;
        for (int y = 0; y < height; y++)
        {
            // offset is where row y starts in the one-dimensional pixel array.
            int offset = y * width;
            for (int x = 0; x < width; x++)
            {
                isTrue = matrix.get(x, y);
                if(isTrue)
                {
                    pixels[offset + x] = Color.BLACK;
                }
                else
                {
                    pixels[offset + x] = Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
