package app.cashbox2;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Cancel button handler for the password dialog: it only hides the keyboard for the stored field,
 * and the dialog is dismissed by AlertDialog itself.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final BaseFragment fragment;
    public final TextView view;

    public CancelClickListener(final BaseFragment fragmentArg, final TextView viewArg) {
        this.fragment = fragmentArg;
        this.view = viewArg;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        this.fragment.hideKeyboard(this.view);
    }
}
