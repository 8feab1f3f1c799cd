/*
 * A concrete DynamicListView with nothing added. Each of its three constructors passes the
 * context, attributes and default style attribute straight to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicListView;

public class DefaultListView extends DynamicListView {
    public DefaultListView(final Context context) {
        super(context);
    }

    public DefaultListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
