/*
 * A spinning image used as a busy indicator. parse takes its picture from a config file, a vector
 * drawable named in XML attributes, or both. It then fades the view in over 250 ms and rotates it
 * endlessly about its centre, one turn every 800 ms. The option argument is not used.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import app.form.OptionParser;
import app.ui.resources.ControlRegistry;
import app.ui.resources.ResourceLoader;
import ui.resources.ResourceManager;

import com.sdk.common.entities.Option;

import androidx.annotation.Nullable;

public class DynamicProgressBar extends AppCompatImageView implements OptionParser {
    private static final String ATTR_CUSTOM_PROGRESS = "image_external_customProgress";
    private static final String ATTR_VECTOR_PROGRESS = "image_external_vectorProgress";

    protected String viewId;

    public DynamicProgressBar(Context context) {
        super(context, null);
    }

    public DynamicProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        // Starts fully transparent so the fade below begins from invisible.
        setAlpha(0.0f);
        String customProgress = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_CUSTOM_PROGRESS);
        String vectorProgress = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_VECTOR_PROGRESS);


        if (customProgress != null) {
            String path = ResourceLoader.getConfigFilePath(getContext(), customProgress);
            setImageBitmap(BitmapFactory.decodeFile(path));
        }
        // When both attributes are present, the vector drawable is applied second and replaces the
        // file bitmap.
        if (vectorProgress != null) {
            ResourceManager mgr = ResourceManager.getInstance(getContext());
            Resources resources = mgr.getResources(ResourceManager.ResourceType.DRAWABLE);
            setImageDrawable(ResourceLoader.getDrawableByName(resources, vectorProgress, "com.torrovik.svg_res"));
        }
        animate().alpha(1.0f).setDuration(250).start();

        // Pivots of 0.5 relative to the view put the rotation at its centre. The linear
        // interpolator and infinite repeat give a steady spin that continues until the animation
        // is cleared.
        Animation animRotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setDuration(800);
        startAnimation(animRotate);
    }
}
