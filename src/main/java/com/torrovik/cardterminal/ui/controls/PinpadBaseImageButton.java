/*
 * Image pinpad keys build on this class, which holds a ButtonListener that subclasses call from
 * their click handlers. After each layout pass it notifies an optional layout listener. Either
 * listener may be null, and the matching call is then skipped.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public abstract class PinpadBaseImageButton extends DynamicImageButton {
    private LayoutListener layoutListener;

    /**
     * Protected so subclasses can fire their matching event; while it is null, a press reaches no
     * one.
     */
    protected ButtonListener callback;

    public PinpadBaseImageButton(Context context) {
        super(context);
    }

    public PinpadBaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadBaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The layout listener is notified only after the parent finishes laying out, on every pass
        // and not just when changed is true.
        super.onLayout(changed, left, top, right, bottom);

        if (layoutListener != null) {
            layoutListener.onLaidOut();
        }
    }

    public void setCallback(final ButtonListener callback) {
        this.callback = callback;
    }

    public void setLayoutListener(final LayoutListener listener) {
        layoutListener = listener;
    }

    public interface ButtonListener {
        void onDigitPressed(final String text);

        void onBackPressed();

        void onCancelPressed();

        void onOkPressed();

        void onClearPressed();
    }

    public interface LayoutListener {
        void onLaidOut();
    }
}
