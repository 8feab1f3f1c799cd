/*
 * Stateless action that calls performBackPress on the BaseActivity it receives;
 * ActivityTracker.toggleWindow dispatches it.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallToggleWindow implements Action {
    public CallToggleWindow(){

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).performBackPress();
    }

    public CallToggleWindow(int i){

    }
}
