/*
 * Wraps a dialog that the caller has already built in a DialogFragment. The static factories clear
 * the dialog's own cancel and dismiss listeners and store it with an optional cancel listener.
 * onCreateDialog later returns that same dialog to the fragment framework, and onCancel passes
 * cancellation on to the stored listener. A fragment built with the plain constructor has no
 * dialog and turns off dialog display.
 */
package app.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

/** Fragment that shows an already built dialog and forwards its cancel event. */
public class DialogWrapperFragment extends DialogFragment {

    public Dialog mDialog = null;
    public DialogInterface.OnCancelListener mCancelListener = null;
    
    public static DialogWrapperFragment newInstance(Dialog dialog) {
        return newInstanceWithListener(dialog, null);
    }

    public static DialogWrapperFragment newInstanceWithListener(Dialog dialog, DialogInterface.OnCancelListener listener) {
        
        DialogWrapperFragment dialogWrapperFragment = new DialogWrapperFragment(); 

        // A null dialog is rejected before any listener is cleared, and the new fragment is then
        // discarded.
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // The fragment takes over cancel and dismiss handling.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);

        dialogWrapperFragment.mDialog = dialog;
        // With a null listener, mCancelListener stays null, so onCancel does nothing.
        if (listener != null) {
            dialogWrapperFragment.mCancelListener = listener;
        }
        return dialogWrapperFragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without a dialog from the factory methods, setShowsDialog(false) runs and null is still returned.
        if (mDialog == null) {
           setShowsDialog(false);
        }
        
        return mDialog;
    }   

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
       super.show(fragmentManager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        if (mCancelListener != null) {
            mCancelListener.onCancel(dialogInterface);
        }

    }
    
}
