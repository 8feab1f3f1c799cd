package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * Base of the shared dialogs: builds a Dialog from the layout given to the constructor, lets the
 * subclass bind its views, and cancels it through the listener the caller set.
 */
public abstract class BaseDialog {

	public final int layoutId;
	public Dialog dialog;
	public Resources resources;
	public DialogInterface.OnCancelListener cancelListener;

	public BaseDialog(int layoutId) {
		this.layoutId = layoutId;
	}

	public abstract Dialog getDialog();

	public abstract void setOnCancelListener(DialogInterface.OnCancelListener cancelListener);

	public abstract void dismiss();

	public abstract void bindViews();

	public abstract void release();

	public Dialog create(Context context) {
		dialog = new Dialog(context);
		resources = context.getResources();
		if (layoutId != 0) {
			dialog.setContentView(layoutId);
		}
		dialog.setOnCancelListener(cancelListener);
		bindViews();
		return dialog;
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
			startAnimation();
		}
	}

	public void startAnimation() {
	}

	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
