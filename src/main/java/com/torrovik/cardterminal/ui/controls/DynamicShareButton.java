package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.form.FormListener;

import com.google.android.material.snackbar.Snackbar;
import com.sdk.common.Translator;

import material.R;

/**
 * Codes 1001 to 1003 act on the saved receipt; all other codes fall through to the
 * DynamicImageButton handling.
 */
public class DynamicShareButton extends DynamicImageButton {
    private static final String CODE_SHARE_IMAGE = "1001";
    /** save image. */
    private static final String CODE_SAVE_IMAGE = "1002";
    private static final String CODE_SHARE_EMAIL = "1003";
    private static final String TAG2 = "DynamicShareButton";

    protected String savedText;

    public DynamicShareButton(Context context) {
        super(context);
    }

    /**
     * Constructor for inflating the share button from XML resources.
     *  @param context the Context the view is running in.
     * @param attrs the attributes of the XML tag that is inflating the view.
     * @param defStyleAttr the default style attribute.
     */
    public DynamicShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DynamicShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Displays a SnackBar with a given message.
     *
     * @param text The message to be shown in the SnackBar
     */
    private void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(this, text, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        // The cast assumes the material snackbar_text view is a TextView.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.GREEN);
        snackbar.show();
    }

    /**
     * The listener registered in applyLayout is a method reference, so clicks reach this override.
     */
    @Override
    public void handleClick(View view) {
        String code = getCode();

        if (CODE_SHARE_IMAGE.equals(code)
                || CODE_SAVE_IMAGE.equals(code)
                || CODE_SHARE_EMAIL.equals(code)) {
            // A saved receipt is required. Without one, an error is shown and no form result is
            // sent.
            boolean saved = DynamicTextView.ReceiptFile.hasSavedReceipt(getContext());
            if (!saved) {
                Log.e(TAG2, "Error saving image receipt");
                showSnackbar(Translator.getInstance().get("ERROR_SAVING_RECEIPT"));
                return;
            }
            Uri uri = DynamicTextView.ReceiptFile.getUri();
            Intent intent;

            // Process the action according to the code
            switch (code) {
                case CODE_SHARE_IMAGE: {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the receipt URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().startActivity(
                            Intent.createChooser(
                                    intent,
                                    Translator.getInstance().get("SHARE_TITLE")
                            )
                    );
                    break;
                }
                case CODE_SAVE_IMAGE:
                    // The receipt's file is scanned (from Android Q on the MediaStore insert has
                    // indexed it already), and the callback only logs. The snackbar appears at
                    // once, before the scan completes.
                    MediaScannerConnection.scanFile(
                            getContext(),
                            new String[]{DynamicTextView.ReceiptFile.getPath()},
                            null,
                            (path1, uri1) -> onReceiptSaved(uri, path1, uri1));
                    showSnackbar(Translator.getInstance().get("SAVE_RECEIPT"));
                    break;
                case CODE_SHARE_EMAIL:
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.setSelector(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContext().startActivity(
                            Intent.createChooser(
                                    intent,
                                    Translator.getInstance().get("SHARE_TITLE")
                            )
                    );
                    break;
            }
            // After any of the three actions the listener receives a null result, so listeners
            // must accept null.
            final FormListener action = this.action;
            if (action != null) {
                action.onFormResult(null);
            }
        } else {
            super.handleClick(view);
        }
    }

    private static void onReceiptSaved(Uri file, String path, Uri uri) {
        Log.d(TAG2, "[" + file + "] receipt saved");
    }
}
