/*
 * Form button that styles itself from XML attributes and reports clicks to the form listener as
 * FormResult objects. parse hides the button when the option's control type is neither BUTTON nor
 * STATIC. Otherwise it applies the background, touch feedback, font and validation flag, then the
 * text and click handling. Text is resolved in order: the layout text is translated, the first
 * option parameter replaces it when non-empty, and formatted_text, rendered as HTML, wins over
 * both. Vector backgrounds and fonts are shared through ResourceCache, and height and text size
 * come from the XML only outside tap2Phone mode.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.cashbox2.AppSettings;
import app.form.ActionAware;
import app.form.FormListener;
import app.form.OptionParser;
import app.storage2.FilesUtils;
import app.ui.resources.ControlRegistry;
import app.ui.resources.DimensionAttributes;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;

import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;

import ui.resources.ResourceManager;

import java.util.List;

import androidx.appcompat.widget.AppCompatButton;

public class DynamicButton extends AppCompatButton implements OptionParser, ActionAware {
    private static final String BUTTON_TYPE = "BUTTON";
    private static final String STATIC_TYPE = "STATIC";
    private static final String VECTOR_BG_ATTR = "button_external_vectorBG";
    private static final String SELECTED_VECTOR_BG_ATTR = "button_external_selected_vectorBG";
    private static final String CAN_IGNORE_VALIDATION_ATTR = "can_ignore_validation";
    private static final String CLICK_CODE_ATTR = "button_click_code";
    private static final String FORMATTED_TEXT_ATTR = "formatted_text";
    private static final String TEXT_FONT_CUSTOM_ATTR = "text_font_custom";
    /**
     * Result code sent instead of an empty one when the view id contains MENU_ROOT_ID.
     */
    public static final String GO_TO_MENU_CODE = "GO_TO_MENU";
    public static final String MENU_ROOT_ID = "menu_00";

    public DynamicButton(Context context) {
        super(context, null);
    }

    public DynamicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected String viewId;
    protected FormListener action;
    /**
     * Set after the first onLayout and never cleared, so isLaidOut tells whether the button has
     * been laid out at least once.
     */
    private boolean laidOut = false;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    /**
     * Drawable resource set fetched from ResourceManager on first use and reused for every later
     * background lookup.
     */
    private Resources drawableResources = null;

    private Resources getDrawableResources() {
        if (drawableResources == null)
            drawableResources = ResourceManager.getInstance(getContext()).getResources(ResourceManager.ResourceType.DRAWABLE);
        return drawableResources;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void applyStyleAttributes(XmlResourceParser parser) {
        String vectorBgName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, VECTOR_BG_ATTR);
        String selectedVectorBgName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, SELECTED_VECTOR_BG_ATTR);
        ignoreValidation = parser.getAttributeBooleanValue(ControlRegistry.ATTR_NAMESPACE_ALT, CAN_IGNORE_VALIDATION_ATTR, false);
        setBackground(vectorBgName);
        // The listener captures both names, so each press switches to the selected background and
        // a release or cancel restores the normal one. A null name makes that step do nothing.
        setOnTouchListener((view, event) -> onTouchFeedback(selectedVectorBgName, vectorBgName, view, event));
        setFont(parser);
    }

    private boolean onTouchFeedback(String selectedVectorBgName, String vectorBgName, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackground(selectedVectorBgName);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackground(vectorBgName);
        }
        // Returning false lets the button's own touch handling run after the feedback, so clicks
        // still fire.
        return false;
    }

    /**
     * Takes the drawable from ResourceCache when present; otherwise it loads it from the drawable
     * resources by name and caches it. This by-name overload is separate from
     * View.setBackground(Drawable), which it calls at the end.
     */
    private void setBackground(String name) {
        if (name == null) {
            return;
        }
        Drawable drawable;
        if (ResourceCache.getInstance().hasDrawable(name)) {
            drawable = ResourceCache.INSTANCE.getDrawable(name);
        } else {
            drawable = ResourceLoader.getDrawableByName(getDrawableResources(), name, "com.torrovik.svg_res");
            ResourceCache.INSTANCE.putDrawable(name, drawable);
        }

        setBackground(drawable);
    }

    /**
     * Applies the XML attributes and the option values to the button.
     * The button is hidden when the option is neither a button nor a static control.
     *
     * @param xmlResourceParser Parser positioned on the button's XML element.
     * @param option            Option whose first parameter value, if any, replaces the button text.
     */
    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        // A null option skips the type check, so the button is shown and styled from XML alone.
        if (option != null && !BUTTON_TYPE.equals(option.getControlType()) && !STATIC_TYPE.equals(option.getControlType())) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            this.setVisibility(View.INVISIBLE);
            return;
        }
        applyStyleAttributes(xmlResourceParser);
        applyOptionAttributes(xmlResourceParser, option);
    }


    private boolean ignoreValidation = false;

    /**
     * Loads text_font_custom from conffiles, caches it by file name and applies it with the
     * current typeface style. A missing or empty attribute keeps the current font.
     */
    private void setFont(XmlResourceParser parser) {
        if (parser != null) {
            String fontNameFile = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, TEXT_FONT_CUSTOM_ATTR);
            if (fontNameFile == null || fontNameFile.isEmpty()) {
                return;
            }
            if (ResourceCache.getInstance().hasTypeface(fontNameFile)) {
                Typeface typeFaceFile = ResourceCache.INSTANCE.getTypeface(fontNameFile);
                setTypeface(typeFaceFile, getTypeface().getStyle());
            } else {
                Typeface typeFaceFile = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontNameFile));
                ResourceCache.INSTANCE.putTypeface(fontNameFile, typeFaceFile);
                if (typeFaceFile != null) {
                    setTypeface(typeFaceFile, getTypeface().getStyle());
                }
            }
        }
    }


    @Override
    public void setAction(FormListener action) {
        this.action = action;
    }

    @Override
    public void setId(String id) {
        viewId = id;
    }

    private void applyOptionAttributes(XmlResourceParser parser, Option option) {
        List<Option.Params> options = (option == null) ? null : option.getParams();
        Option.Params param = null;
        if (options != null && options.size() > 0) {
            param = options.get(0);
        }
        // Layout text is treated as a translation key, so text "PAY" becomes whatever the
        // translator returns for PAY.
        if (getText().length() != 0) {
            setText(Translator.getInstance().get(getText().toString()));
        }
        if (param != null) {
            if (param.getValue() != null && !param.getValue().isEmpty()) {
                setText(param.getValue());
            }
        }

        // The click code is read once here and captured by the listener, which replaces any
        // earlier click listener.
        final String clickCode = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, CLICK_CODE_ATTR);
        setOnClickListener(view -> performButtonClick(clickCode, view));

        final String formattedText = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, FORMATTED_TEXT_ATTR);
        if (formattedText!=null && !formattedText.isEmpty()) {
            // All-caps is turned off before the HTML text is set, so the text keeps the case the
            // markup gives.
            setAllCaps(false);
            setText(Html.fromHtml(Translator.getInstance().get(formattedText)),TextView.BufferType.SPANNABLE);
        }

        if(!AppSettings.tap2Phone) {
            DimensionAttributes.applyHeight(this, parser, getContext());
            DimensionAttributes.applyTextSize(this, parser, getContext());
        }
    }

    /**
     * A view id containing menu_00 sends GO_TO_MENU as the first field, and any other id sends an
     * empty one. Both results carry the click code, false and the ignore-validation flag, and
     * nothing is sent before setAction.
     */
    private void performButtonClick(String code, View view) {
        if (action != null) {
            if(viewId.contains(MENU_ROOT_ID)){
                action.onFormResult(new FormResult(GO_TO_MENU_CODE,"", code, false, ignoreValidation));
            }else {
                action.onFormResult(new FormResult("", "", code, false, ignoreValidation));
            }
        }
    }
}
