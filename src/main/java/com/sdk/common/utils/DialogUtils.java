/*
 * Dialog helpers: two identical handlers that cancel a dialog, and a builder for an error dialog.
 * The dialog's message is the exception's message used as a Translator key. The dialog has one OK
 * button that cancels it, and it can also be cancelled with back.
 */
package com.sdk.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.Translator;

public class DialogUtils {

    public static void dismissCancelListener(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public static void dismissCancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public static AlertDialog createErrorDialog(Context context,
                                          CryptoDeviceException ex) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle("CardReaderException")
                .setMessage(Translator.getInstance().get(ex.getMessage()))
                .setNegativeButton("OK", new CancelClickListener())
                .setCancelable(true);
        return alertDialogBuilder.create();
    }

}
