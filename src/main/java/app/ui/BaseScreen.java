package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Base of the shared screens: inflates the layout given to the constructor into rootView and lets
 * the subclass bind its views.
 */
public abstract class BaseScreen {

	public final int layoutId;
	public View rootView;
	public EditText editText;

	public BaseScreen(int layoutId) {
		this.layoutId = layoutId;
	}

	public abstract void bindViews();

	public abstract void reset();

	public View create(Context context) {
		rootView = View.inflate(context, layoutId, null);
		bindViews();
		return rootView;
	}
}
