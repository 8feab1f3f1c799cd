/*
 * A concrete DynamicImageView that adds no behaviour. Its three constructors pass the context,
 * attribute set and default style attribute unchanged to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicImageView;

public class DefaultImageView extends DynamicImageView {
    public DefaultImageView(final Context context) {
        super(context);
    }

    public DefaultImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
