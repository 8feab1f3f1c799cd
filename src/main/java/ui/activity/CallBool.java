/*
 * Action that sets the secure flag on the BaseActivity it receives to the stored value;
 * ActivityTracker.setEnabled dispatches it.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallBool implements Action {
    public final boolean enabled;
    public CallBool(boolean enabled){
        this.enabled= enabled;

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).setSecureFlag(enabled);
    }

}
