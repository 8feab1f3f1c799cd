/*
 * Stateless action that finishes the BaseActivity it receives; the int constructor argument is
 * ignored.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallFinish implements Action {
    public CallFinish(){

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).finish();
    }

    public CallFinish(int i){

    }
}
