/*
 * Shows a text message next to a view that spins at constant speed, kept as one lazily created
 * shared instance. bindViews looks up the spinning view and the message view in the inflated
 * dialog, and startAnimation and setTextSize then use those fields, so bindViews has to run first.
 * release clears the dialog and the static instance so the next getInstance builds a fresh object.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import app.R;

public class AnimatedTextDialog extends BaseDialog {
	
	
	public static AnimatedTextDialog instance;

	public AnimatedTextDialog() {
		super(0);
	}

	/**
	 * Returns the shared instance, creating it on the first call or after release has set it back
	 * to null.
	 */
	public static AnimatedTextDialog getInstance(){
		if(instance == null)
			instance = new AnimatedTextDialog(0);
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
		// Dismissing goes through the same cancel path as a user cancel.
		cancel();
		
	}

	public TextView messageView;
	public View animatedView;
	@Override
	public void bindViews() {
		animatedView = dialog.findViewById(R.id.animated_anchor);
		messageView = (TextView) dialog.findViewById(R.id.animated_text);
		
	}
	
    @Override
    public void release(){
        dialog = null;
        instance = null;
    }
	
	@Override
	public void startAnimation(){
		super.startAnimation();
		// Skips the animation when the dialog was released or has no context, but animatedView is
		// still assumed to have been set by bindViews.
		if(dialog != null && dialog.getContext() != null)
		{			
			Animation animation = AnimationUtils.loadAnimation(dialog.getContext(), R.anim.rotate);
	    	LinearInterpolator lin = new LinearInterpolator();
	    	// A linear interpolator keeps the rotation speed even, so a repeating spin shows no
	    	// easing at each loop boundary.
	    	animation.setInterpolator(lin);
	    	animatedView.setAnimation(animation);
	    	animatedView.startAnimation(animation);
		}
		
	}
	
	
	public void setTextSize(int size){
		// The size is read as scaled pixels, so it follows the user's font scale; for example 16
		// gives 16sp.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public AnimatedTextDialog(int i) {
		super(0);
	}

}
