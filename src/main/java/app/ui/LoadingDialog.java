/*
 * Keeps one lazily created dialog with no bound views, exposing the inherited dialog and cancel
 * listener. dismiss calls cancel, and release nulls both the dialog and the static instance so the
 * next getInstance creates a new one.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

public class LoadingDialog extends BaseDialog {
	
	public static LoadingDialog instance;

	public LoadingDialog() {
		super(0);
	}

    public static LoadingDialog getInstance(){
    	if(instance == null){
    		instance = new LoadingDialog(0);
    	}
    	return instance;
    }

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void dismiss() {
		cancel();
	}

	@Override
	public void bindViews() {
		
	}


    @Override
    public void release(){
        dialog = null;
        instance = null;
    }

	public LoadingDialog(int i) {
		super(0);
	}
}
