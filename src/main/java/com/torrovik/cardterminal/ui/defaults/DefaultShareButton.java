/*
 * A concrete DynamicShareButton with nothing added. Its three constructors pass the context,
 * attribute set and default style attribute unchanged to the parent.
 */
package com.torrovik.cardterminal.ui.defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.torrovik.cardterminal.ui.controls.DynamicShareButton;

public class DefaultShareButton extends DynamicShareButton {
    public DefaultShareButton(final Context context) {
        super(context);
    }

    public DefaultShareButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultShareButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
