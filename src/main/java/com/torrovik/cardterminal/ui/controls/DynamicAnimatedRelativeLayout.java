/*
 * Relative layout that animates its children as frames: every 500 ms one of the listed child views
 * is made visible, the other listed ones are hidden, and the list repeats in a cycle. parse builds
 * the frame list from a semicolon-separated attribute and starts a java.util.Timer. Each tick runs
 * on the timer thread, advances frameIndex and posts the visibility change to the main looper. The
 * timer is cancelled when parse restarts it, when all views are removed and when the view is
 * detached.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.cashbox2.AppSettings;
import app.form.OptionParser;
import app.ui.resources.ControlRegistry;
import app.ui.resources.DimensionAttributes;

import com.sdk.common.entities.Option;

import ui.resources.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicAnimatedRelativeLayout extends RelativeLayout implements OptionParser {
    public DynamicAnimatedRelativeLayout(Context context) {
        super(context);
    }
    public DynamicAnimatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicAnimatedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected String viewId;
    private static final String ANIMATION_LIST_ATTR = "image_external_animationList";

    private Timer timer;

    /**
     * Index of the next frame to show; parse resets it to 0 and each timer tick advances it.
     */
    private int frameIndex = 0;

    /**
     * Wraps to 0 once the index reaches the list size, so with three frames the shown order is 0,
     * 1, 2, 0, 1 and so on.
     */
    private void nextFrame(List<String> imageIds) {
        if (frameIndex >= imageIds.size()) {
            frameIndex = 0;
        }
        String selectableId = imageIds.get(frameIndex);
        new Handler(Looper.getMainLooper()).post(() -> showFrame(imageIds,selectableId));
        frameIndex++;
    }
    /**
     * Children are matched by their full resource name from the layout resources. Children not in
     * the list keep their visibility, so other content can sit beside the frames.
     */
    private void showFrame(List<String> imageIds, String selectableId) {
        for(int i = 0;i<this.getChildCount();i++) {
            View childAt = this.getChildAt(i);
            Resources resources = ResourceManager.getInstance(getContext()).getResources(ResourceManager.ResourceType.LAYOUT);
            String name = resources.getResourceName(childAt.getId());
            if (name != null && imageIds.contains(name))  {
                if (name.equals(selectableId))
                    childAt.setVisibility(View.VISIBLE);
                else {
                    childAt.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        String imageList = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ANIMATION_LIST_ATTR );
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        String[] images = imageList.split(";");
        List<String> frameList = new ArrayList<>();
        for (String image : images) {
            // The prefix turns each short name into the full resource name that showFrame compares
            // against, so "a;b" becomes two frames.
            frameList.add(ControlRegistry.ID_RESOURCE_PREFIX + image);
        }

        // An earlier timer is cancelled so that a repeated parse does not leave two timers
        // running.
        if (timer != null) {
            timer.cancel();
        }
        frameIndex = 0;
        timer = new Timer();
        final int delay = 500;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                DynamicAnimatedRelativeLayout.this.nextFrame(frameList);
            }
        }, 0, delay);
        if (!AppSettings.tap2Phone) {
            DimensionAttributes.applyHeight(this, xmlResourceParser, getContext());
            DimensionAttributes.applyWidth(this, xmlResourceParser, getContext());
        }
    }
    @Override
    public void setId(String s) {
        viewId = s;
    }
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }
}
