/*
 * Builds small receipt screens as Android view trees off-screen, draws them into a Bitmap, writes
 * a BMP copy to external storage and returns the pixels as RGB565 bytes with the high byte first.
 * renderTextImage and renderPrintImage each start a fresh vertical layout in the static
 * currentLayout. The add* helpers append rows to whatever layout that field holds, so they must
 * run after one of those entry points has set it. A print image stacks a header line, a QR code
 * with one or two icons beside it, and a blank line.
 */
package app.pinpad.mp70;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.resources.ResourceLoader;

import app.codec5.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

import ui.resources.ResourceManager;

import com.google.zxing.WriterException;

public class ReceiptRenderer {

    /**
     * Target of every add* helper; each render call replaces it.
     */
    public static LinearLayout currentLayout;

    public static final int RECEIPT_WIDTH = 320;
    public static final int RECEIPT_HEIGHT = 240;
    public static final int QR_SIZE = 200;
    public static final int ICON_SIZE = 90;

    public static final String PINPAD_HAL_PACKAGE = "com.torrovik.pinpad.hal.a";
    public static final String LOGO_RESOURCE = "sbp_logo";
    public static final String CONTACTLESS_RESOURCE = "contactless";
    /**
     * One fixed scratch file, overwritten by every render.
     */
    public static String tempBitmapPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "morefun" + File.separator + "1.bmp";

    /**
     * Looks the name up among the drawable resources that ResourceManager provides, passing a
     * fixed package name to ResourceLoader.
     */
    public static Drawable loadSvgDrawable(Context context, String resourceName) {
        return ResourceLoader.getDrawableByName(
                ResourceManager.getInstance(context).getResources(ResourceManager.ResourceType.DRAWABLE),
                resourceName, "com.torrovik.svg_res");
    }

    /**
     * Builds a square view of the given size, centered on a white background. Content may be a
     * Drawable or a Bitmap; any other value, null included, leaves the view without an image.
     */
    public static ImageView createImageView(Context context, int size, Object content) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        // The negative top padding pulls the image up 10 px, and the bottom padding adds 20 px
        // below it.
        imageView.setPadding(0, -10, 0, 20);
        imageView.setBackgroundColor(0xFFFFFFFF);

        if (content instanceof Drawable) {
            imageView.setImageDrawable((Drawable) content);
        }
        if (content instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) content);
        }
        return imageView;
    }

    /**
     * Puts child1 first, so it is left in a horizontal row and top in a vertical one. Both
     * children keep their own layout params, and the row wraps its content.
     */
    public static LinearLayout createRow(Context context, View child1, View child2, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(child1);
        layout.addView(child2);
        return layout;
    }

    /**
     * Needs no parent view. measure and layout give the view a size and position, and
     * buildDrawingCache cannot draw without them.
     */
    public static Bitmap captureViewToFile(View targetView, String savePath) {
        // UNSPECIFIED specs let the root size itself to its children rather than to a fixed
        // screen.
        targetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        targetView.layout(0, 0, targetView.getMeasuredWidth(), targetView.getMeasuredHeight());
        // The returned bitmap is the view's drawing cache, filled here and reused for both the
        // file and the byte conversion.
        targetView.buildDrawingCache();

        Bitmap bitmap = targetView.getDrawingCache();
        saveBitmap(bitmap, savePath);

        return bitmap;
    }

    /**
     * Renders one centered message between two blank rows and returns the RGB565 pixels.
     */
    public static byte[] renderTextImage(Context context, String message) {
        currentLayout = new LinearLayout(context);
        currentLayout.setBackgroundColor(0xFFFFFFFF);
        currentLayout.setOrientation(LinearLayout.VERTICAL);
        currentLayout.setLayoutParams(new LinearLayout.LayoutParams(RECEIPT_WIDTH, RECEIPT_HEIGHT));
        currentLayout.removeAllViews();

        // Three rows of 80 px fill exactly the 240 px RECEIPT_HEIGHT, which places the message in
        // the middle.
        addTextRow("", context);
        addTextRow(message, context);
        addTextRow("", context);

        Bitmap bmp = captureViewToFile(currentLayout, tempBitmapPath);
        return toRgb565Bytes(bmp);
    }

    /**
     * Renders a header, a QR row and a trailing blank row. showContactless must not be null,
     * because it is unboxed in the if.
     */
    public static byte[] renderPrintImage(Context context, String headerText, String qrString, Boolean showContactless) {
        currentLayout = new LinearLayout(context);
        currentLayout.setBackgroundColor(0xFFFFFFFF);
        currentLayout.setOrientation(LinearLayout.VERTICAL);
        currentLayout.setLayoutParams(new LinearLayout.LayoutParams(RECEIPT_WIDTH, RECEIPT_HEIGHT));
        currentLayout.removeAllViews();

        addTextRow(headerText, context);
        // With contactless, the contactless icon sits above the logo in a column beside the QR.
        // Without it, only the logo appears.
        if (showContactless) {
            addQrWithContactless(qrString, context);
        } else {
            addQrRow(qrString, context);
        }
        addTextRow("", context);

        Bitmap bmp = captureViewToFile(currentLayout, tempBitmapPath);
        return toRgb565Bytes(bmp);
    }

    /**
     * Appends one row 320 wide and 80 tall, holding centered black text at 20 px on white. An
     * empty string still adds a blank 80 px row, which the render methods use as spacing.
     */
    public static void addTextRow(String text, Context context) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RECEIPT_WIDTH, 80);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);

        // The span covers the whole text; for an empty string it covers zero characters.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new AbsoluteSizeSpan(20), 0, spannable.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setPadding(0, -1, 0, -1);
        textView.setBackgroundColor(0xFFFFFFFF);
        textView.setTextColor(0xFF000000);
        textView.setGravity(Gravity.CENTER);
        textView.getPaint().setFakeBoldText(false);
        textView.setText(spannable);

        currentLayout.addView(textView);
    }

    /**
     * Creates missing parent directories, then writes the BMP encoding from BitmapUtil. Any
     * exception is printed and swallowed, and the method returns null in every case.
     */
    public static String saveBitmap(Bitmap bitmap, String filePath) {
        try {
            File outFile = new File(filePath);
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            outFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(BitmapUtil.toBmpBytes(bitmap));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes at 300x300 px, although the image view that shows the code is QR_SIZE. Returns null
     * if encoding throws WriterException, because the bitmap is only created after encoding succeeds.
     */
    public static Bitmap createQrCode(String content) {
        com.google.zxing.qrcode.QRCodeWriter qrWriter = new com.google.zxing.qrcode.QRCodeWriter();
        Bitmap bitmap = null;

        try {
            com.google.zxing.common.BitMatrix bitMatrix = qrWriter.encode(content, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300, null);
            bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
            // Maps each module of the matrix to one pixel: set modules black, clear modules white.
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Puts the QR code at QR_SIZE on the left and the logo at ICON_SIZE to its right.
     */
    public static void addQrRow(String qrContent, Context context) {
        ImageView qrImageView = createImageView(context, QR_SIZE, createQrCode(qrContent));
        ImageView logoImageView = createImageView(context, ICON_SIZE,
                loadSvgDrawable(context, LOGO_RESOURCE));
        LinearLayout row = createRow(context, qrImageView, logoImageView, LinearLayout.HORIZONTAL);
        currentLayout.addView(row);
    }

    /**
     * Nests a vertical icon column inside a horizontal row, so the QR is on the left and both
     * icons are stacked on the right.
     */
    public static void addQrWithContactless(String qrContent, Context context) {
        ImageView logoImageView1 = createImageView(context, ICON_SIZE,
                loadSvgDrawable(context, LOGO_RESOURCE));
        ImageView contactlessImageView = createImageView(context, ICON_SIZE,
                loadSvgDrawable(context, CONTACTLESS_RESOURCE));

        LinearLayout contactlessRow = createRow(context, contactlessImageView, logoImageView1, LinearLayout.VERTICAL);
        LinearLayout finalRow = createRow(context,
                createImageView(context, QR_SIZE, createQrCode(qrContent)),
                contactlessRow,
                LinearLayout.HORIZONTAL);

        currentLayout.addView(finalRow);
    }

    /**
     * Output holds two bytes per pixel, row by row; a 320 by 240 bitmap gives 153,600 bytes.
     */
    public static byte[] toRgb565Bytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] result = new byte[width * height * 2];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // The masks keep the top 5 bits of red and blue and the top 6 of green, and drop
                // alpha.
                int red = (pixel >> 16) & 0xF8;
                int green = (pixel >> 8) & 0xFC;
                int blue = pixel & 0xF8;

                // Shifts put red in bits 11 to 15, green in 5 to 10 and blue in 0 to 4. For
                // example, 0xFF336699 gives red 0x30, green 0x64 and blue 0x98, so 0x3000 | 0x320
                // | 0x13 = 0x3333.
                int rgb565 = (red << 8) | (green << 3) | (blue >> 3);

                // The high byte of each pixel goes first, then the low byte.
                int index = (y * width + x) * 2;
                result[index] = (byte) (rgb565 >> 8);
                result[index + 1] = (byte) (rgb565 & 0xFF);
            }
        }
        return result;
    }
}
