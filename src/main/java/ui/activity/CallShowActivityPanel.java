/*
 * Stateless action that calls hideSystemUi on the BaseActivity it receives;
 * ActivityTracker.showActivityPanel dispatches it.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallShowActivityPanel implements Action {
    public CallShowActivityPanel(){

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).hideSystemUi();
    }

    public CallShowActivityPanel(int i){

    }
}
