/*
 * A concrete PinpadCancelDynamicButton with no extra behaviour. Its three constructors pass
 * context, attributes and default style to the parent, which supplies the cancel click handling
 * after parse.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton;

public class DefaultCancelButton extends PinpadCancelDynamicButton {
    public DefaultCancelButton(final Context context) {
        super(context);
    }

    public DefaultCancelButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultCancelButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
