/*
 * A concrete PinpadSuccessDynamicButton with no extra behaviour. Its constructors pass context,
 * attributes and default style to the parent, which fires the OK callback once parsed.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton;

public class DefaultSuccessButton extends PinpadSuccessDynamicButton {
    public DefaultSuccessButton(final Context context) {
        super(context);
    }

    public DefaultSuccessButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultSuccessButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
