package app.cashbox2;

import android.view.View;

/**
 * Toolbar navigation click handler that sends the fragment back through its navigateToInit.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    public NavigationClickListener(final BaseFragment fragmentArg) {
        this.fragment = fragmentArg;
    }

    @Override
    public final void onClick(final View view) {
        this.fragment.navigateToInit();
    }
}
