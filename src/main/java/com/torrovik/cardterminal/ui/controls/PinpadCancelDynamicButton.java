/*
 * An image pinpad key that reports a press as a cancel through the shared callback. The click
 * listener is attached only in parse, after the parent has parsed the option, so a button that is
 * never parsed ignores clicks.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;

import com.sdk.common.entities.Option;

public class PinpadCancelDynamicButton extends PinpadBaseImageButton {
    public PinpadCancelDynamicButton(Context context) {
        super(context);
    }

    public PinpadCancelDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadCancelDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onCancelClicked(final View v) {
        if (callback != null) {
            callback.onCancelPressed();
        }
    }

    @Override
    public boolean isIgnoreValidation() {
        return true;
    }

    @Override
    public void parse(final XmlResourceParser xmlParser, final Option option) {
        super.parse(xmlParser, option);

        // Set after super.parse, so this listener replaces any click listener the parent may have
        // set while parsing.
        setOnClickListener((v) -> onCancelClicked(v));
    }
}
