/*
 * A concrete DynamicEditableTextView that adds no behaviour. Each of its three constructors passes
 * the context, attribute set and default style attribute straight to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicEditableTextView;

public class DefaultEditableTextView extends DynamicEditableTextView {
    public DefaultEditableTextView(final Context context) {
        super(context);
    }

    public DefaultEditableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultEditableTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
