/*
 * Wraps a search text field and its clear button as a lazily created shared screen. bindViews
 * finds both views in rootView, attaches a watcher that shows the clear button only while there is
 * text, and makes the button empty the field. The other methods configure or focus editText and
 * need bindViews to have run. reset empties the field and drops the static instance so the next
 * getInstance builds a new one.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import app.R;

public class SearchBox extends BaseScreen {
	
	public View clearButton;
	public static SearchBox instance;

	public SearchBox() {
		super(0);
	}
	
	public static SearchBox getInstance(){
		if(instance == null)
			instance = new SearchBox();
		return instance;
	}

	@Override
	public void bindViews() {
		editText = (EditText) rootView.findViewById(R.id.search_text);
		clearButton = rootView.findViewById(R.id.search_clear_button);
		// The watcher reads clearButton, which is assigned on the line above, before any text
		// change can fire.
		editText.addTextChangedListener(textWatcher);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the clear button.
				editText.setText("");				
			}
		});
	}
	
	@Override
	public void reset()
	{
		editText.setText("");
		instance = null;
	}
	
	
	public void setKeyListener(KeyListener keyListener)
	{
		editText.setKeyListener(keyListener);
	}
	
	public void setHint(String hint)
	{
		editText.setHint(hint);
	}
	
	
	public void setMaxLength(int maxLength)
	{
		// Replaces every input filter already on the field with this single length filter.
		editText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength)
		});
	}
	
	public void setTextAndSelectEnd(String text)
	{
		editText.setText(text);
		// Puts the cursor after the last character; for "abc" the selection is offset 3.
		editText.setSelection(text.length());
	}
	
	public EditText getEditText()
	{
		return editText;
	}
	
	
	public void focusAndShowKeyboard()
	{
		if(editText != null)
		{
			// The field is made focusable before requestFocus, because requestFocus does nothing
			// on a view that cannot take focus.
			editText.setFocusable(true);
	        editText.setFocusableInTouchMode(true);
	        editText.requestFocus();
	        InputMethodManager imm = (InputMethodManager) editText.getContext().
	                getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Flag 0 asks for the keyboard without the implicit or forced request flags.
	        imm.showSoftInput(editText, 0);
		}
		
	}
	
	// shows the clear button only while there is text
	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}
		
		@Override
		public void afterTextChanged(Editable s) {				
			if(s.length() > 0) clearButton.setVisibility(View.VISIBLE);
			else clearButton.setVisibility(View.INVISIBLE);
		}
	};

}
