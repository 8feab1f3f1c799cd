/*
 * Provides one shared dialog instance with no views to bind, returning the inherited dialog and
 * storing the cancel listener. dismiss goes through cancel, and release clears the dialog and the
 * static instance so getInstance later builds a new object.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

public class PlaceholderDialog extends BaseDialog {
	
	public static PlaceholderDialog instance;

	public PlaceholderDialog() {
		super(0);
	}

    public static PlaceholderDialog getInstance(){
    	if(instance == null){
    		instance = new PlaceholderDialog(0);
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

	public PlaceholderDialog(int i) {
		super(0);
	}

}
