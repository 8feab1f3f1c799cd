/*
 * Lottie animation view whose animation JSON is read from the file named by the animation_name
 * attribute and looped forever. If that attribute is missing or empty, parse leaves the view
 * unchanged.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import app.form.OptionParser;
import app.storage2.FilesUtils;
import app.ui.resources.ControlRegistry;

import com.airbnb.lottie.LottieAnimationView;
import com.sdk.common.entities.Option;

import java.nio.charset.StandardCharsets;

public class DynamicAnimatedView extends LottieAnimationView implements OptionParser {
    protected String viewId;

    public DynamicAnimatedView(Context context) {
        super(context);
    }
    public DynamicAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DynamicAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private static final String ANIMATION_NAME_ATTR = "animation_name";
    
    private void playAnimationFile(String animationName) {
        // The file bytes are decoded as UTF-8 and handed to Lottie as JSON with no cache key.
        String json = new String(FilesUtils.readFileBytes(getContext(), animationName), StandardCharsets.UTF_8);
        this.setAnimationFromJson(json, null);
        // -1 is Lottie's infinite repeat count, so playback loops until it is stopped.
        this.setRepeatCount(-1);
        this.playAnimation();
    }

    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        String animationName = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ANIMATION_NAME_ATTR );
        if (animationName == null || animationName.isEmpty()) {
            return;
        }
        playAnimationFile(animationName);
    }
    @Override
    public void setId(String s) {
        viewId = s;
    }
}
