/*
 * Action that shows a toast described by its stored settings on the BaseActivity it receives; the
 * stored reference is passed on unchanged.
 */
package ui.activity;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallToastSettings implements Action {
    public final BaseActivity.ToastSettings toastSettings;
    public CallToastSettings(BaseActivity.ToastSettings toastSettings){
        this.toastSettings= toastSettings;

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).showToast(toastSettings);
    }

}
