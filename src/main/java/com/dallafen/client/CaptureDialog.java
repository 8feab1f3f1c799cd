package com.dallafen.client;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scan dialog of the inner scanner: each camera preview frame (NV21, luminance first) is decoded with
 * zxing; the first code found goes to the DecodeCallback with its format's ordinal as the symbology.
 */
public class CaptureDialog extends Dialog {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, String result);
    }

    private final DecodeCallback callback;
    private final Bundle params;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoded;

    public CaptureDialog(Context context, DecodeCallback callback, Bundle params) {
        super(context);
        this.callback = callback;
        this.params = params;
    }

    /** Decodes one preview frame; true once a code was found and reported. */
    public boolean onPreviewFrame(byte[] frame, int width, int height) {
        if (decoded || frame == null) {
            return decoded;
        }
        try {
            Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))));
            decoded = true;
            callback.onDecodeComplete(r.getBarcodeFormat().ordinal(), r.getText());
        } catch (NotFoundException e) {
            return false;
        } finally {
            reader.reset();
        }
        return decoded;
    }
}
