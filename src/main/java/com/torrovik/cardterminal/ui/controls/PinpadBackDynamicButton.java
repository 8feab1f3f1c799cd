/*
 * Pinpad back key: after the base class parses its XML, a click calls onBackPressed on the
 * inherited callback, or does nothing while no callback is set.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;

import com.sdk.common.entities.Option;

public class PinpadBackDynamicButton extends PinpadBaseImageButton {

    public PinpadBackDynamicButton(Context context) {
        super(context);
    }

    public PinpadBackDynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinpadBackDynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void parse(XmlResourceParser parser, Option formOption) {
        super.parse(parser, formOption);
        // Set after super.parse, so it replaces any click listener set earlier on this view.
        this.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        if (callback != null) {
            callback.onBackPressed();
        }
    }
}
