/*
 * A concrete PinpadNumericDynamicButton with no extra behaviour. Its constructors pass context,
 * attributes and default style to the parent, which reports the label as a digit once parsed.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton;

public class DefaultNumericButton extends PinpadNumericDynamicButton {
    public DefaultNumericButton(final Context context) {
        super(context);
    }

    public DefaultNumericButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultNumericButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
