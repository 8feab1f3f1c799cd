/*
 * A concrete DynamicButton that adds nothing. Its three constructors pass the context, attributes
 * and default style attribute unchanged to the parent button.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicButton;

public class DefaultButton extends DynamicButton {
    public DefaultButton(final Context context) {
        super(context);
    }

    public DefaultButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
