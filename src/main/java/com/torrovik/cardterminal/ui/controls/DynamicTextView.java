/*
 * Text control built from form XML. parse translates its text, fills %-placeholders from the form
 * option's params, turns %% into %, and applies a custom font and text size. When a CHECK_VALUE
 * param is present, the text is laid out as a receipt with bold lines. In tap2Phone mode the view
 * is then drawn into a bitmap by ReceiptCapture, and ReceiptFile later writes that bitmap to
 * shared storage on demand and exposes its Uri and path. Both nested classes keep their state in
 * static fields, so only one receipt exists at a time; reset clears it when a check-mode view
 * detaches in tap2Phone mode.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import app.ui.resources.ControlRegistry;
import app.ui.resources.DimensionAttributes;
import app.ui.resources.ResourceCache;
import app.form.OptionParser;

import app.cashbox2.AppSettings;

import app.log.Logger;

import app.storage2.FilesUtils;

import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.utils.CheckOptionBuilder;

import res.R;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import sdk.errorcodes.DesktopError;

import androidx.appcompat.widget.AppCompatTextView;

public class DynamicTextView extends AppCompatTextView implements OptionParser {

    private final String TAG = DynamicTextView.class.getName();

    private static final String FONT_ATTR_NAME = "text_font_custom";

    /**
     * Id given through setId and read by parse, so setId has to run before parse for the tap2Phone
     * "log" check to see it.
     */
    protected String viewId;

    /**
     * Set by parse once a CHECK_VALUE param is seen and never cleared again. It switches the text
     * to receipt formatting and, in tap2Phone mode, enables the capture and the reset on detach.
     */
    private boolean checkMode = false;

    public DynamicTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DynamicTextView(Context context) {
        super(context, null);
    }

    private static void captureReceipt(View view) {
        ReceiptCapture.captureView(view);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only a view that produced a receipt clears the shared receipt state, which releases the
        // captured bitmap and forgets the saved Uri.
        if (AppSettings.tap2Phone && checkMode) {
            ReceiptFile.reset();
        }
    }

    @Override
    public void parse(XmlResourceParser parser, Option formOption) {
        // In tap2Phone mode, views whose id contains "log" are hidden, and nothing later in parse
        // makes them visible again.
        if (AppSettings.tap2Phone && viewId != null && viewId.contains("log")) {
            this.setVisibility(GONE);
        }
        List<Option.Params> params = null;
        // The raw text passes through the translator first, so placeholders are looked for in the
        // translated string.
        String text = Translator.getInstance().get(getText().toString());
        if (formOption != null) {
            params = formOption.getParams();
        }
        // Substitution runs only when there are params and the text holds a '%'. Each "%ID" is
        // replaced by that param's value, e.g. "Sum: %AMOUNT" with AMOUNT=12.50 becomes "Sum:
        // 12.50".
        if (params != null && !params.isEmpty() && text.length() != 0 && text.contains("%")) {
            for (Option.Params param : params) {
                if (param.getParamId() != null && param.getValue() != null) {
                    // Check mode is set when any param with a non-null id and value is CHECK_VALUE.
                    if (param.getParamId().equals("CHECK_VALUE")) {
                        checkMode = true;
                    }
                    text = text.replace("%" + param.getParamId(), param.getValue());
                }
            }
        }
        // Empty text, whether empty from the start or after substitution, hides the view and skips
        // formatting, font and capture.
        if (text.isEmpty()) {
            this.setVisibility(GONE);
        } else {
            // Only the first '%' is examined. If a character other than '%' follows it, as with a
            // placeholder that had no param ("Total %SUM"), parsedText stays empty and the view
            // shows no text. If it starts "%%" or ends the string, every "%%" becomes "%", so
            // "50%% off" gives "50% off".
            String parsedText = "";
            int i = text.indexOf("%");
            if (i != -1) {
                if (!((i + 1) < text.length() && text.charAt(i + 1) != '%')) {
                    parsedText = text.replace("%%", "%");
                }
            } else {
                parsedText = text.replace("%%", "%");
            }
            if (checkMode) {
                this.setText(formatText(parsedText));
            } else {
                this.setText(parsedText);
            }
            setFont(parser);
            if (AppSettings.tap2Phone && checkMode) {
                // Posted to the view's queue, so the capture runs after parse returns and the new
                // text has been set, not during parsing.
                this.post(() -> captureReceipt(this));
            }
        }

        // Text size from the XML is applied only outside tap2Phone mode, and this includes views
        // hidden above.
        if (!AppSettings.tap2Phone) DimensionAttributes.applyTextSize(this, parser, getContext());
    }

    /**
     * Loads the font named by the text_font_custom attribute from the "conffiles" folder and
     * caches it in ResourceCache by path, so a path is read from disk once. The view's current
     * style is kept when the face is swapped, and with no parser or no attribute the typeface
     * stays as it is.
     */
    public void setFont(XmlResourceParser parser) {
        Typeface font;

        if (parser == null) return;

        String fontPath = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, FONT_ATTR_NAME);

        if (fontPath == null || fontPath.isEmpty()) return;

        if (ResourceCache.getInstance().hasTypeface(fontPath)) {
            font = ResourceCache.INSTANCE.getTypeface(fontPath);
            this.setTypeface(font, this.getTypeface().getStyle());
        } else {
            try {
                font = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontPath));
                ResourceCache.INSTANCE.putTypeface(fontPath, font);
                if (font != null) {
                    this.setTypeface(font, this.getTypeface().getStyle());
                    Logger.getInstance().warn(TAG, DesktopError.ERROR_FONT_NOT_FOUND + " not found font: " + fontPath);
                }
            } catch (NullPointerException e) {
                Logger.getInstance().warn(TAG, DesktopError.ERROR_FONT_NOT_FOUND + " = " + Log.getStackTraceString(e));
            }

        }
    }

    @Override
    public void setId(String id) {
        this.viewId = id;
    }

    // Lines starting with the bold marker are shown in bold without their first character.
    private Spannable formatText(String text) {
        // Split with limit -1 keeps trailing empty pieces. Empty lines are then dropped entirely
        // and each kept line is followed by "\r\n", so lines "A", "", "B" become "A\r\nB\r\n".
        String[] lines = text.split("\r\n", -1);
        SpannableStringBuilder preparedText = new SpannableStringBuilder();
        CheckOptionBuilder.LineType type;
        for (String line : lines) {
            // Start offset of this line, taken before appending so the bold span covers exactly
            // the appended text.
            int idx = preparedText.length();
            if (!line.isEmpty()) {
                type = CheckOptionBuilder.lineType(line);
                // A line type not handled by this switch contributes only its line break.
                switch (type) {
                    case NORMAL:
                        preparedText.append(line);
                        break;
                    case BOLD:
                        String boldString = line.substring(1);
                        preparedText.append(boldString);
                        preparedText.setSpan(new StyleSpan(Typeface.BOLD), idx, idx + boldString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                preparedText.append("\r\n");
            }
        }
        return preparedText;
    }

    /**
     * Writes the captured receipt bitmap to shared storage and remembers where it went. A
     * receiptUri equal to Uri.EMPTY means nothing has been saved, and this static state is shared
     * by every DynamicTextView.
     */
    public static class ReceiptFile {
        private static final int COMPRESS_QUALITY = 80;
        private static Uri receiptUri = Uri.EMPTY;
        private static String receiptPath = "";

        /**
         * A receipt counts as saved only if its Uri opens for reading and reports a size above
         * zero. An IOException while opening gives false.
         */
        static boolean hasSavedReceipt(Context context) {
            if (Uri.EMPTY.equals(receiptUri)) return false;

            ContentResolver contentResolver = context.getContentResolver();
            try (ParcelFileDescriptor pfdi = contentResolver.openFileDescriptor(receiptUri, "r")) {
                return Objects.requireNonNull(pfdi).getStatSize() > 0;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Returns true without writing again while a non-empty receipt exists, and only otherwise
         * writes the bitmap. Any exception, including a null media-store Uri hitting
         * requireNonNull, is printed and reported as false.
         */
        public static boolean ensureReceiptSaved(Context context) {
            try {
                return hasSavedReceipt(context) || writeBitmap(context);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Gives false when nothing was captured or after reset. Otherwise it returns the result of
         * compressing the bitmap at quality 80 into a new file whose name comes from nextFileName.
         */
        private static boolean writeBitmap(Context context) throws IOException {
            if (ReceiptCapture.getBitmap() != null) {
                try (OutputStream outputStream = openReceiptStream(context, ReceiptCapture.nextFileName())) {
                    return ReceiptCapture.getBitmap().compress(ReceiptCapture.getFormat(), COMPRESS_QUALITY, outputStream);
                }
            }
            return false;
        }

        public static Uri getUri() {
            return receiptUri;
        }

        /** The receipt's file path before Android Q; empty from Q on, where MediaStore holds the file. */
        public static String getPath() {
            return receiptPath;
        }

        /**
         * Creates the destination and, as a side effect, sets receiptUri before opening the
         * stream. From Android Q on this is a MediaStore image row under Pictures; on earlier
         * versions it is a file under Downloads exposed through the app's FileProvider authority.
         */
        private static OutputStream openReceiptStream(Context context, String filename) throws IOException {
            ContentResolver contentResolver = context.getContentResolver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String relativePath = String.format("%s/%s", Environment.DIRECTORY_PICTURES, "ACMEPAY.T2P/receipts");
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

                receiptUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                String sharedAppFolder = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS, "ACMEPAY.T2P/receipts");
                File folder = new File(sharedAppFolder);
                // Missing folders are created. If creation fails, an IOException aborts the write,
                // and ensureReceiptSaved turns it into false.
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        throw new IOException("Failed to create receipts directory in " + folder);
                    }
                }
                File receiptFile = new File(folder, filename);
                receiptUri = FileProvider.getUriForFile(context, context.getString(R.string.receipt_provider_authorities), receiptFile);
                receiptPath = receiptFile.getAbsolutePath();
            }
            return contentResolver.openOutputStream(Objects.requireNonNull(receiptUri));
        }

        /**
         * Recycling frees the pixel memory, so the field is nulled at once and a recycled bitmap
         * is never compressed. Clearing the Uri makes hasSavedReceipt false again.
         */
        public static void reset() {
            if (ReceiptCapture.getBitmap() != null) {
                ReceiptCapture.getBitmap().recycle();
                ReceiptCapture.receiptBitmap = null;
            }
            receiptUri = Uri.EMPTY;
            receiptPath = "";
        }
    }

    /**
     * Holds the last captured receipt bitmap and its file name in static fields; the private
     * constructor prevents instances.
     */
    public static class ReceiptCapture {
        private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

        private static Bitmap receiptBitmap;
        private static String fileName;

        private ReceiptCapture() {
        }

        // Draws the view on white and keeps a copy with a white border around it.
        public static void captureView(View view) {
            try {

                int topMargin = 50;
                int leftMargin = 50;

                // The view is drawn at its current size. A zero width or height makes createBitmap
                // throw, the catch prints it, and the previous receiptBitmap is kept.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                view.draw(canvas);

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int minMargin = topMargin;
                int maxMargin = leftMargin;
                // The margins add 50 pixels on every side, so a 400x600 view yields a 500x700
                // bitmap with the view's pixels copied to the block starting at (50,50).
                int imageSize = (width * height);
                int[] pixelsInt = new int[imageSize];
                receiptBitmap = Bitmap.createBitmap(width + maxMargin + minMargin, height + maxMargin + minMargin, Bitmap.Config.ARGB_8888);
                new Canvas(receiptBitmap).drawColor(Color.WHITE);
                bitmap.getPixels(pixelsInt, 0, width, 0, 0, width, height);
                receiptBitmap.setPixels(pixelsInt, 0, width, minMargin, topMargin, width, height);
                // This stored name is set separately from the name writeBitmap takes from
                // nextFileName when the file is written.
                fileName = nextFileName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public static String getFileName() {
            return fileName;
        }

        public static Bitmap.CompressFormat getFormat() {
            return COMPRESS_FORMAT;
        }

        public static Bitmap getBitmap() {
            return receiptBitmap;
        }

        /**
         * Builds "receipt_", then the current time in milliseconds, then ".png" for the PNG
         * format.
         */
        public static String nextFileName() {
            return "receipt_" + System.currentTimeMillis() + "." + COMPRESS_FORMAT.name().toLowerCase();
        }
    }
}
