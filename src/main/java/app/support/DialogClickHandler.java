/*
 * Dialog button listener that forwards each click, with the dialog and the clicked button index,
 * to a static MainActivity method.
 */
package app.support;

import android.content.DialogInterface;

import com.integration.multihal.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
    public DialogClickHandler() {
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        MainActivity.dismissDialog(dialogInterface, n);
    }

    public DialogClickHandler(final int i) {
    }
}
