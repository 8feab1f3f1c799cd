/*
 * Holds an Intent for the typed wrappers; a null argument is replaced by a new empty Intent, so
 * the constructor never leaves intent null and subclass getters can read extras at once.
 */
package app.payment;

import android.content.Intent;

public class IntentWrapper {
	public Intent intent = null;

	public IntentWrapper(Intent wrappedIntent) {
		if (wrappedIntent == null)
			wrappedIntent = new Intent();
		this.intent = wrappedIntent;
	}

	public Intent getIntent() {
		return this.intent;
	}
}
