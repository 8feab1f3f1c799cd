/*
 * Action that calls exitApplication on the BaseActivity it receives; both constructors build the
 * same stateless object.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallDismissWindow implements Action {
    public CallDismissWindow(){

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).exitApplication();
    }

    public CallDismissWindow(int i){

    }
}
