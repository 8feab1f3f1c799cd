/*
 * Image button for the action bar that takes its look from XML attributes and sends each click to
 * the terminal fragment logic through the state router. parse reads a bitmap name and a vector
 * drawable name for both the normal and pressed states, clears both layers and loads the normal
 * pair. onTouchEvent swaps in the pressed pair on a down and restores the normal pair on up or
 * cancel. Bitmaps come from configuration files and vector drawables from a separate drawable
 * resource set, and both are kept in the shared ResourceCache so each name is loaded once.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.form.OptionParser;
import app.ui.resources.ControlRegistry;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;

import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;

import androidx.appcompat.widget.AppCompatImageButton;
import ui.resources.ResourceManager;

/**
 * Action bar button whose click is forwarded to the terminal fragment logic as a sandwich menu click.
 */
public class ActionbarMenuButton extends AppCompatImageButton implements OptionParser {
    /**
     * Attribute names are looked up in ControlRegistry.ATTR_NAMESPACE_ALT, and the image-layer and
     * background-layer names each have a normal and a pressed variant.
     */
    private static final String CUSTOM_BG_ATTR = "ab_button_external_customBG";
    private static final String SELECTED_CUSTOM_BG_ATTR = "ab_button_external_selected_customBG";
    private static final String VECTOR_BG_ATTR = "ab_button_external_vectorBG";
    private static final String SELECTED_VECTOR_BG_ATTR = "ab_button_external_selected_vectorBG";
    private static final String CAN_IGNORE_VALIDATION_ATTR = "can_ignore_validation";

    /**
     * Id given through the string setId, separate from the integer View id.
     */
    protected String viewId;
    private String customBgName;
    private String selectedCustomBgName;
    private String vectorBgName;
    private String selectedVectorBgName;
    /**
     * Read from can_ignore_validation with a default of false, and exposed through
     * canIgnoreValidation.
     */
    private boolean ignoreValidation = false;

    public ActionbarMenuButton(Context context) {
        super(context, null);
    }
    public ActionbarMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ActionbarMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Uses the cached bitmap on a cache hit; otherwise it decodes the file at
     * ResourceLoader.getConfigFilePath, caches it under the same name and shows it. A null name
     * leaves the current image unchanged, so a missing pressed attribute keeps the normal image
     * during a press.
     */
    private void setImageBitmap(String name) {
        if (name != null) {
            if(ResourceCache.getInstance().hasBitmap(name)) {
                Bitmap bitmap = ResourceCache.INSTANCE.getBitmap(name);
                setImageBitmap(bitmap);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(ResourceLoader.getConfigFilePath(getContext(), name));
                ResourceCache.INSTANCE.putBitmap(name, bitmap);
                setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same idea for vector drawables from the DRAWABLE resources of "com.torrovik.svg_res". These
     * are set as the background, not the image, so both layers can be used at once.
     */
    private void setImageBitmapXml(String name) {
        if (name != null) {
            if(ResourceCache.getInstance().hasDrawable(name)) {
                Drawable bitmap = ResourceCache.INSTANCE.getDrawable(name);
                setBackground(bitmap);
            } else {
                Resources resources = ResourceManager.getInstance(getContext()).getResources(ResourceManager.ResourceType.DRAWABLE);
                Drawable bitmap = ResourceLoader.getDrawableByName(resources,name,"com.torrovik.svg_res");
                ResourceCache.INSTANCE.putDrawable(name, bitmap);
                setBackground(bitmap);
            }
        }
    }

    public boolean canIgnoreValidation() {
        return ignoreValidation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call runs the standard press and click handling, which calls performClick on a
        // completed tap, while the switch below only swaps images.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                setImageBitmap(selectedCustomBgName);
                setImageBitmapXml(selectedVectorBgName);
                // Returning true on down keeps the later events of the gesture coming to this
                // view.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Normal images come back only after a down seen by this view, on up or cancel.
                // Other actions fall through and return false without touching the images.
                if (pressed) {
                    pressed = false;
                    setImageBitmap(customBgName);
                    setImageBitmapXml(vectorBgName);
                    return true;
                }
        }
        return false;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void parse(XmlResourceParser parser, Option option) {
        customBgName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,  CUSTOM_BG_ATTR );
        selectedCustomBgName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, SELECTED_CUSTOM_BG_ATTR);
        vectorBgName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, VECTOR_BG_ATTR);
        selectedVectorBgName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, SELECTED_VECTOR_BG_ATTR);
        ignoreValidation = parser.getAttributeBooleanValue(ControlRegistry.ATTR_NAMESPACE_ALT, CAN_IGNORE_VALIDATION_ATTR,false);

        // Both layers are cleared first, so a name left out of the XML leaves that layer empty
        // instead of keeping an earlier image.
        setImageDrawable(null);
        setBackground(null);
        setImageBitmap(customBgName);
        setImageBitmapXml(vectorBgName);
    }
    /**
     * True between a down and the following up or cancel.
     */
    private boolean pressed = false;
    @Override
    public boolean performClick() {
        super.performClick();
        // Runs after super has notified any OnClickListener, and the result is true even when no
        // listener is set.
        StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().onClickSandwich();
        return true;
    }

    @Override
    public void setId(String id) {
        viewId = id;
    }
}
