/*
 * A concrete DynamicProgressBar that adds no behaviour. Its three constructors pass the context,
 * attribute set and default style attribute unchanged to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicProgressBar;

public class DefaultProgressBar extends DynamicProgressBar {
    public DefaultProgressBar(final Context context) {
        super(context);
    }

    public DefaultProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
