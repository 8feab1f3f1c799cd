/*
 * Base for the app's screens. onCreateView inflates the subclass layout into rootView, then fills
 * in the toolbar and the serial-number and telephone views that the subclass names by id. It also
 * offers helpers for the soft keyboard, a translated password dialog, info dialogs and posting
 * work to the main thread. The static handlers handleSymbolKey and handleEditorAction do the work
 * behind SymbolKeyListener and DialogEditorActionListener. Translated labels are looked up by the
 * key constants declared here.
 */
package app.cashbox2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.annotation.Nullable;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;
import app.log.Logger;

public abstract class BaseFragment extends Fragment {
	public static final String TAG = "com.sdk.common.b";

	public static final String CANCEL_KEY = "CANCEL";

	public static final String INPUT_PASSWORD_KEY = "INPUT_PASSWORD";

	public static final String OK_KEY = "OK";

	public static final String PASSWORD_KEY = "PASSWORD";

	public static final String TEL_KEY = "TEL";

	public final Translator translator = Translator.getInstance();

	/**
	 * Set in onCreateView; setupToolbar and bindTerminalInfo read it, so they must not run before
	 * inflation.
	 */
	public View rootView;

	/**
	 * The view must be an EditText or the cast throws. On key down, D-pad up appends "." and D-pad
	 * down appends "#", and both are consumed. Every other key, and every key-up event, returns
	 * false and falls through.
	 */
	public static boolean handleSymbolKey(final View view, final int keyCode, final KeyEvent event) {
		final EditText editText = (EditText) view;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				editText.append(".");

				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				editText.append("#");

				return true;
			}
		}

		return false;
	}

	/**
	 * Fires on an Enter key event or the IME Done action. It passes the dialog's own field, not
	 * the event source, to the callback and then dismisses the dialog. It always returns false, so
	 * the editor's default handling still runs afterwards.
	 */
	public static boolean handleEditorAction(
		final BaseFragment.InputCallback callback,
		final TextView view,
		final AlertDialog dialog,
		final TextView v,
		final int actionId,
		final KeyEvent event
	) {
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
			if (callback != null) {
				callback.onInput(view);
			}

			dialog.dismiss();
		}

		return false;
	}

	public static View.OnKeyListener createKeyListener() {
		// The int argument has no effect; SymbolKeyListener's constructors are empty.
		return new SymbolKeyListener(0);
	}

	@Override
	public @Nullable
	View onCreateView(
		final LayoutInflater inflater,
		final @Nullable
		ViewGroup container,
		final @Nullable
		Bundle savedInstanceState
	) {
		// Inflate first: the two binding calls below look up views inside rootView.
		rootView = inflater.inflate(getLayoutId(), container, false);

		setupToolbar();

		bindTerminalInfo();

		return rootView;
	}

	public void onLayoutReady() {
	}

	public abstract int getLayoutId();

	public abstract int getToolbarId();

	public abstract int getSnViewId();

	public abstract int getTelViewId();

	public abstract int getPasswordLayoutId();

	public abstract int getPasswordFieldId();

	public abstract boolean shouldPrefillPassword();

	/**
	 * requireContext throws when the fragment is detached; that and any other failure is only
	 * logged.
	 */
	public final void hideKeyboard(final View view) {
		try {
			final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (final Exception ex) {
			Logger.getInstance().error(BaseFragment.TAG, "Close keyboard ex: " + ex.getMessage());
		}
	}

	/**
	 * Focus no longer raises the soft keyboard; hardware D-pad up and down then type "." and "#".
	 */
	public void disableSoftKeyboard(final EditText editText) {
		editText.setShowSoftInputOnFocus(false);

		editText.setOnKeyListener(createKeyListener());
	}

	public final void onDialogClick(final TextView input, final DialogInterface dialog, final int id) {
		hideKeyboard(input);
	}

	/**
	 * Builds a titled, translated dialog around the subclass password layout. The default password
	 * is inserted only when shouldPrefillPassword is true. OK, the Done or Enter action, and
	 * Cancel all end by hiding the keyboard for the field. Back cancels the dialog, but touches
	 * outside it do not.
	 */
	public void showPasswordDialog(final InputCallback dialogAction, final String defaultPassword) {
		final var factory = LayoutInflater.from(getContext());

		final var body = factory.inflate(getPasswordLayoutId(), null);

		final var text_view_data = (TextView) body.findViewById(getPasswordFieldId());

		text_view_data.setHint(Translator.getInstance().get(PASSWORD_KEY));

		if (shouldPrefillPassword()) {
			text_view_data.setText(defaultPassword);
		}

		final var dialog_build = new AlertDialog.Builder(getContext());

		dialog_build
			.setView(body);

		dialog_build.setTitle(Translator.getInstance().get(INPUT_PASSWORD_KEY));
		dialog_build.setCancelable(true);

		dialog_build.setPositiveButton(
			Translator.getInstance().get(OK_KEY),
			(dialog, which) -> {
				if (dialogAction != null) {
					dialogAction.onInput(text_view_data);
				}

				hideKeyboard(text_view_data);
			}
		);

		dialog_build.setNegativeButton(Translator.getInstance().get(BaseFragment.CANCEL_KEY), new CancelClickListener(this, text_view_data));

		final var password_dialog = dialog_build.create();

		// Keeps the soft keyboard open while the dialog window has focus.
		password_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// While the dialog is showing, the activity's input mode becomes ADJUST_NOTHING so the
		// screen behind does not resize around the keyboard. The dismiss listener below restores
		// ADJUST_RESIZE.
		password_dialog.setOnShowListener(
			dlg -> {
				if (this.getActivity() != null) {
					this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				}
			}
		);

		password_dialog.setCanceledOnTouchOutside(false);

		password_dialog.setOnDismissListener(dlg -> {
			if (this.getActivity() != null) {
				this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});

		text_view_data.setOnEditorActionListener(new DialogEditorActionListener(dialogAction, text_view_data, password_dialog));

		password_dialog.show();
	}

	/**
	 * Null is ignored. The runnable is always queued on the main looper, even from the main
	 * thread, so it runs later rather than inline.
	 */
	public void postToMainThread(final Runnable runnable) {
		if (runnable == null) {
			return;
		}

		(new Handler(Looper.getMainLooper())).post(runnable);
	}

	/**
	 * Shows a non-cancellable dialog with only a translated OK button; without a context, nothing
	 * is shown and an error is logged.
	 */
	public void showInfo(final String message, final DialogInterface.OnClickListener clickListener) {
		if (this.getContext() != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

			builder.setTitle("");
			builder.setMessage(message);
			builder.setCancelable(false);

			builder.setPositiveButton(translator.get(OK_KEY), clickListener);

			builder.create().show();
		} else {
			Logger.getInstance().error(BaseFragment.TAG, "Can't show info. Context is null");
		}
	}

	public void navigateToInit() {
		StateRouter.getInstance().getInitLogic().getRouter().navigatePrevious();
	}

	public final void onToolbarNavigationClick(final View view) {
		navigateToInit();
	}

	public void onDataReady() {
	}

	public void toggleKeyboard(final View input) {
		// Focus first so the toggle targets this input; a toggle shows the keyboard if hidden and
		// hides it if shown.
		input.requestFocus();

		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public boolean isLandscape() {
		final Configuration config = getResources().getConfiguration();

		return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public void setupToolbar() {
		// The toolbar id must resolve to an android.widget.Toolbar, or the cast fails; its
		// navigation click calls navigateToInit.
		final var tb = (Toolbar) rootView.findViewById(getToolbarId());

		tb.setTitle("");
		tb.setNavigationOnClickListener(
			new NavigationClickListener(this)
		);
	}

	public void bindTerminalInfo() {
		// Only UnsupportedOperationException from reading the serial number is caught; the
		// telephone view is still filled in afterwards.
		try {
			final var snView = (TextView) rootView.findViewById(getSnViewId());

			snView.setText(String.format("SN: %1$s", AbstractTerminal.getInstance().getSN()));
		} catch (final UnsupportedOperationException ex) {
			Logger.getInstance().warn(BaseFragment.TAG, "Failed to get terminal`s SN. Check terminal`s permissions");
		}

		// The translated telephone text is lower-cased; an empty translation hides the view
		// entirely instead of showing blank text.
		final String tel = Translator.getInstance().get(TEL_KEY).toLowerCase();

		if (tel.isEmpty()) {
			rootView.findViewById(getTelViewId()).setVisibility(View.GONE);
		} else {
			final var telView = (TextView) rootView.findViewById(getTelViewId());

			telView.setText(tel);
		}
	}

	@Override
	public void onStop() {
		// Hide the keyboard while the view is still attached, before the superclass stop.
		hideKeyboardFromFocus();

		super.onStop();
	}

	/**
	 * Hides using the focused view's window token. When nothing is focused, a new unattached View
	 * is passed instead; with no activity, nothing is hidden.
	 */
	public void hideKeyboardFromFocus() {
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		View target_view = null;

		if (this.getActivity() != null) {
			target_view = this.getActivity().getCurrentFocus();

			if (target_view == null) {
				target_view = new View(this.getActivity());
			}
		}

		if (target_view != null) {
			imm.hideSoftInputFromWindow(target_view.getWindowToken(), 0);
		}
	}

	public interface InputCallback {
		void onInput(final TextView inputView);
	}
}
