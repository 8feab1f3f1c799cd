/*
 * A concrete DynamicTextView that adds no behaviour. Its three constructors pass the context,
 * attribute set and default style unchanged to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicTextView;

public class DefaultTextView extends DynamicTextView {
    public DefaultTextView(final Context context) {
        super(context);
    }

    public DefaultTextView(final Context context, final AttributeSet set) {
        super(context, set);
    }

    public DefaultTextView(final Context context, final AttributeSet set,
        final int defStyle) {
        super(context, set, defStyle);
    }
}
