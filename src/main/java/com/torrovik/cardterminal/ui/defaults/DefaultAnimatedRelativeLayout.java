/*
 * A concrete DynamicAnimatedRelativeLayout with no added behaviour. Its three constructors pass
 * the context, attributes and default style straight to the parent, so it works wherever the
 * parent type is inflated.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicAnimatedRelativeLayout;

public class DefaultAnimatedRelativeLayout extends DynamicAnimatedRelativeLayout {
    public DefaultAnimatedRelativeLayout(final Context context) {
        super(context);
    }

    public DefaultAnimatedRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultAnimatedRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
