/*
 * Action that hands its fragment to replaceFragment on the BaseActivity it receives;
 * ActivityTracker.attachFragment creates one for each call.
 */
package ui.activity;

import androidx.fragment.app.Fragment;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallFragment implements Action {
    public final Fragment fragment;
    public CallFragment(Fragment fragment){
        this.fragment= fragment;

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).replaceFragment(fragment);
    }

}
