package app.cashbox2;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that forwards every key to BaseFragment.handleSymbolKey; neither constructor keeps
 * any state.
 */
public final class SymbolKeyListener implements View.OnKeyListener {
    public SymbolKeyListener() {
    }

    public SymbolKeyListener(final int i) {
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        return BaseFragment.handleSymbolKey(view, keyCode, event);
    }
}
