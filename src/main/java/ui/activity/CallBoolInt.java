/*
 * Action carrying a boolean and a level that updates the battery indicator of the BaseActivity it
 * receives; ActivityTracker.onBatteryChanged dispatches it.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallBoolInt implements Action {
    public final boolean enabled;
    public final int value;

    public CallBoolInt(boolean enabled, int value){
        this.enabled= enabled;
        this.value= value;
    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).updateBatteryIndicator(enabled,value);
    }

}
