/*
 * Holds one lazily created dialog that binds no views of its own, exposing the inherited dialog
 * and cancel listener. dismiss routes through cancel, and release clears the dialog and static
 * instance so a later getInstance starts fresh.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

public class EmptyDialog extends BaseDialog {
	
	
	public static EmptyDialog instance;

	public EmptyDialog() {
		super(0);
	}

	public static EmptyDialog getInstance(){
		if(instance == null){
			instance = new EmptyDialog(0);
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

	public EmptyDialog(int i) {
		super(0);
	}

}
