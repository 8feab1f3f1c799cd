/*
 * An image button configured from layout XML attributes, with drawables taken from a shared cache.
 * parse reads the background, the icon, their pressed variants, a click code and a validation
 * flag, then installs handleClick as the click listener. If the option's control type is neither
 * BUTTON nor STATIC, the button is hidden instead. Touches switch to the selected drawables on
 * down and back on up or cancel. A click sends a FormResult carrying the click code to the
 * FormListener given by setAction. Code "555" toggles the icon and sends "true" or "false" as the
 * value.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.form.ActionAware;
import app.form.FormListener;
import app.form.OptionParser;
import app.log.Logger;
import app.ui.resources.ControlRegistry;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;
import ui.resources.ResourceManager;

import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;

import androidx.appcompat.widget.AppCompatImageButton;

public class DynamicImageButton extends AppCompatImageButton implements OptionParser, ActionAware {
    private final String TAG = DynamicImageButton.class.getCanonicalName();

    /**
     * Attribute names, all read from the ControlRegistry.ATTR_NAMESPACE_ALT namespace.
     */
    private static final String ATTR_BACKGROUND_VECTOR = "button_external_vectorBG";
    private static final String ATTR_SELECTED_BACKGROUND_VECTOR = "button_external_selected_vectorBG";
    private static final String CONTROL_TYPE_BUTTON = "BUTTON";
    private static final String CONTROL_TYPE_STATIC = "STATIC";
    private static final String ATTR_ICON_VECTOR = "button_external_vectorIcon";
    private static final String ATTR_SELECTED_ICON_VECTOR = "button_external_selected_vectorIcon";
    private static final String ATTR_CLICK_CODE = "button_click_code";
    private static final String ATTR_CAN_IGNORE_VALIDATION = "can_ignore_validation";
    /**
     * Filled lazily by getDrawableResources on first use.
     */
    private Resources drawableResources = null;

    private String backgroundName;
    private String selectedBackgroundName;
    private String iconName;
    private String selectedIconName;
    protected FormListener action;
    protected String viewId;
    private String clickCode;
    private boolean ignoreValidation = false;
    /**
     * Toggle state for click code "555", flipped on each click.
     */
    private boolean iconToggled = false;
    /**
     * Set on ACTION_DOWN. An up or cancel with no preceding down returns false and leaves the
     * drawables unchanged.
     */
    private boolean pressed = false;

    public DynamicImageButton(Context context) {
        super(context, null);
    }

    public DynamicImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicImageButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    private Resources getDrawableResources() {
        if (drawableResources == null) {
            drawableResources = ResourceManager.getInstance(getContext())
                    .getResources(ResourceManager.ResourceType.DRAWABLE);
        }

        return drawableResources;
    }

    @Override
    public void setAction(FormListener action) {
        this.action = action;
    }

    @Override
    public void setId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * A null name leaves the current background in place. Otherwise this calls the Drawable
     * overload of View.setBackground.
     */
    private void setBackground(String backgroundName) {
        if (backgroundName == null) {
            return;
        }

        setBackground(loadDrawable(backgroundName));
    }

    /**
     * Looks the name up in the shared cache first. On a miss, the drawable is loaded from the
     * resource package and stored under the name, so later calls for the same name skip the
     * loader.
     */
    private Drawable loadDrawable(String imageName) {
        if (ResourceCache.getInstance().hasDrawable(imageName)) {
            return ResourceCache.INSTANCE.getDrawable(imageName);
        }
        Drawable drawable = ResourceLoader.getDrawableByName(getDrawableResources(),
                imageName,
                "com.torrovik.svg_res");
        ResourceCache.INSTANCE.putDrawable(imageName, drawable);
        return drawable;
    }

    private void setIcon(String iconName) {
        if (iconName == null) {
            return;
        }

        setImageDrawable(loadDrawable(iconName));
    }

    public boolean isIgnoreValidation() {
        return ignoreValidation;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void loadAttributes(XmlResourceParser parser) {
        backgroundName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_BACKGROUND_VECTOR);
        selectedBackgroundName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_SELECTED_BACKGROUND_VECTOR);
        iconName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_ICON_VECTOR);
        selectedIconName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_SELECTED_ICON_VECTOR);
        ignoreValidation = parser.getAttributeBooleanValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_CAN_IGNORE_VALIDATION, false);
        clickCode = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, ATTR_CLICK_CODE);

        setBackground(backgroundName);
        setIcon(iconName);
    }

    public String getCode() {
        return clickCode;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the standard click detection, which ends in performClick, still
        // happens. The return values below override its result.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                setBackground(selectedBackgroundName);
                setIcon(selectedIconName);

                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (!pressed)
                    return false;

                pressed = false;

                setBackground(backgroundName);
                setIcon(iconName);

                return true;
            }
        }

        return false;
    }

    /**
     * The value stays empty unless the click code is "555". With that code, the first click sets
     * the toggle to true, shows the selected icon and sends "true". The second click sends "false"
     * and restores the normal icon.
     */
    public void handleClick(View view) {
        String value = "";
        if ("555".equals(clickCode)) {
            iconToggled = !iconToggled;
            value = String.valueOf(iconToggled);
            if (iconToggled) {
                setIcon(selectedIconName);
            } else {
                setIcon(iconName);
            }
        }

        if (action != null) {
            FormResult result = new FormResult("", value, clickCode, false, ignoreValidation);
            action.onFormResult(result);
        }
    }

    private void applyLayout(XmlResourceParser parser) {
        // Once this listener is installed, performClick leaves sending to handleClick, so each
        // click reports only once.
        setOnClickListener(this::handleClick);

        float height = getDimensionParam("dimen_heights", parser);
        if (height >= 0) {
            // Assumes the view already has layout params, for example from inflation; otherwise
            // getLayoutParams returns null here. A height of 48.6 px becomes 49.
            getLayoutParams().height = Math.round(height);
        }
    }

    /**
     * Returns -1 when the attribute is absent, which applyLayout reads as "keep the height".
     * Otherwise it returns the named dimen from the resource package, converted to pixels by
     * getDimension.
     */
    private float getDimensionParam(String attrName, XmlResourceParser parser) {
        String dimensionName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, attrName);
        if (dimensionName != null) {
            Resources resources = getDrawableResources();
            int id = resources.getIdentifier(dimensionName,
                    "dimen",
                    "com.torrovik.svg_res");

            return resources.getDimension(id);
        }
        return -1f;
    }

    @Override
    public void parse(XmlResourceParser parser, Option option) {
        // A null option is treated like a button, so attributes and layout are still applied.
        if (option == null || CONTROL_TYPE_BUTTON.equals(option.getControlType()) || CONTROL_TYPE_STATIC.equals(option.getControlType())) {
            loadAttributes(parser);
            applyLayout(parser);
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        String value = "";
        // Runs only when no click listener is attached, for example when parse was never called.
        // Otherwise super.performClick has already run handleClick, which does the toggling and
        // sending.
        if ("555".equals(clickCode) && !hasOnClickListeners()) {
            iconToggled = !iconToggled;
            value = String.valueOf(iconToggled);
            if (iconToggled) {
                setIcon(selectedIconName);
            } else {
                setIcon(iconName);
            }
        }

        if (action != null && !hasOnClickListeners()) {
            Logger.getInstance().debug(TAG, "click view action, value=" + value);
            FormResult result = new FormResult("", value, clickCode, false, isIgnoreValidation());
            action.onFormResult(result);

            return true;
        }
        Logger.getInstance().debug(TAG, "click view");
        return false;
    }
}
