/*
 * An image pinpad key that reports a press as OK through the shared callback. The click listener
 * is attached only in parse, after the parent has parsed the option, so an unparsed button ignores
 * clicks.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;

import com.sdk.common.entities.Option;

public class PinpadSuccessDynamicButton extends PinpadBaseImageButton {
    public PinpadSuccessDynamicButton(Context context) {
        super(context);
    }

    public PinpadSuccessDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadSuccessDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onOkClicked(final View v) {
        if (callback != null) {
            callback.onOkPressed();
        }
    }

    @Override
    public void parse(final XmlResourceParser xmlParser, final Option option) {
        super.parse(xmlParser, option);

        // Set last, so it replaces any click listener the parent may have set while parsing.
        setOnClickListener((v) -> onOkClicked(v));
    }
}
