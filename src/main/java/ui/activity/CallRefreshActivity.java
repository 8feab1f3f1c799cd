/*
 * Stateless action that recreates the BaseActivity it receives; the int constructor argument is
 * ignored.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallRefreshActivity implements Action {
    public CallRefreshActivity(){

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).recreate();
    }

    public CallRefreshActivity(int i){

    }
}
