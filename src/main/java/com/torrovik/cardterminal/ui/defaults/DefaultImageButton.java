/*
 * A concrete DynamicImageButton with nothing added. Its three constructors pass the context,
 * attribute set and default style attribute unchanged to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicImageButton;

public class DefaultImageButton extends DynamicImageButton {
    public DefaultImageButton(final Context context) {
        super(context);
    }

    public DefaultImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultImageButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
