/*
 * Action that passes its fragment and animation flag to showFragment on the BaseActivity it
 * receives; ActivityTracker.detachFragment and clearIgnoredFragment route through it, the latter
 * with animation.
 */
package ui.activity;

import androidx.fragment.app.Fragment;

import callback.Action;
import app.cashbox2.BaseActivity;

public final class CallFragmentBool implements Action {
    public final Fragment fragment;
    public final boolean withoutAnimation;
    public CallFragmentBool(Fragment fragment, boolean withoutAnimation){
        this.fragment= fragment;
        this.withoutAnimation=withoutAnimation;

    }
    @Override
    public final void accept(Object obj) {
        ((BaseActivity) obj).showFragment(fragment,withoutAnimation);
    }

}
