package app.cashbox2;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Editor action listener for the password field: it holds the callback, the field and the dialog,
 * and delegates each event to BaseFragment.handleEditorAction.
 */
public final class DialogEditorActionListener implements TextView.OnEditorActionListener {
    public final BaseFragment.InputCallback callback;

    public final TextView view;

    public final AlertDialog dialog;

    public DialogEditorActionListener(final BaseFragment.InputCallback callbackArg, final TextView viewArg, final AlertDialog dialogArg) {
        this.callback = callbackArg;
        this.view = viewArg;
        this.dialog = dialogArg;
    }

    @Override
    public final boolean onEditorAction(final TextView tv, final int actionId, final KeyEvent event) {
        // Both the stored view and the event source tv are passed; the callback receives the
        // stored view.
        return BaseFragment.handleEditorAction(this.callback, this.view, this.dialog, tv, actionId, event);
    }
}
