package com.dallafen.client;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * The scan dialog of the inner scanner: it holds the DecodeCallback that a found code goes to, with its
 * format's ordinal as the symbology.
 */
public class CaptureDialog extends Dialog {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, String result);
    }

    private final DecodeCallback callback;
    private final Bundle params;

    public CaptureDialog(Context context, DecodeCallback callback, Bundle params) {
        super(context);
        this.callback = callback;
        this.params = params;
    }
}
