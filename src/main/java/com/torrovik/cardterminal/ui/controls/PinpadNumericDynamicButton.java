/*
 * A text pinpad key that reports its own label as the digit pressed. The click listener is
 * attached in parse after the parent has parsed the option, so a key that is never parsed ignores
 * clicks.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;

import com.sdk.common.entities.Option;

public class PinpadNumericDynamicButton extends PinpadBaseButton {
    public PinpadNumericDynamicButton(Context context) {
        super(context);
    }

    public PinpadNumericDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadNumericDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onDigitClicked(final View v) {
        if (callback != null) {
            // Reads the label at click time, so the digit sent is whatever text the button shows
            // then, not a value captured at parse.
            callback.onDigitPressed(getText().toString());
        }
    }

    @Override
    public void parse(final XmlResourceParser xmlParser, final Option option) {
        super.parse(xmlParser, option);

        setOnClickListener((v) -> onDigitClicked(v));
    }
}
