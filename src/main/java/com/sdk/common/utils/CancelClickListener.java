/*
 * Dialog click listener that cancels the dialog for whichever button is pressed.
 */
package com.sdk.common.utils;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
