/*
 * Text view that shows the terminal serial number as "SN: <value>" and styles itself from XML.
 * parse takes the serial from AbstractTerminal. In tap2Phone mode it first passes the serial to
 * HashUtils.verifyHash under the VSN key, then replaces a null or empty serial with the translated
 * SN_NOT_SET text. A custom font file named in the XML is loaded once into ResourceCache, and the
 * XML text size is applied only outside tap2Phone mode.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import app.cashbox2.AppSettings;
import app.form.OptionParser;
import app.log.Logger;
import app.storage2.FilesUtils;
import app.ui.resources.ControlRegistry;
import app.ui.resources.DimensionAttributes;
import app.ui.resources.ResourceCache;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;

import androidx.annotation.Nullable;

import keystore.HashUtils;

import sdk.errorcodes.DesktopError;

import androidx.appcompat.widget.AppCompatTextView;

public class BottomBarSerialNumberTextView extends AppCompatTextView implements OptionParser {

    private final String TAG = BottomBarSerialNumberTextView.class.getName();

    private static final String TEXT_FONT_CUSTOM_ATTR = "text_font_custom";
    protected String viewId;
    public BottomBarSerialNumberTextView(Context context) {
        super(context, null);
    }
    public BottomBarSerialNumberTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public BottomBarSerialNumberTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the font named by text_font_custom from the conffiles directory, caches it by file
     * name and keeps the current style by passing getTypeface().getStyle(). A missing or empty
     * attribute leaves the font unchanged, and a NullPointerException while loading is logged as a
     * font error rather than thrown.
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
                try {
                    Typeface typeFaceFile = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontNameFile));
                    ResourceCache.INSTANCE.putTypeface(fontNameFile, typeFaceFile);
                    if (typeFaceFile != null) {
                        setTypeface(typeFaceFile, getTypeface().getStyle());
                    } else {
                        Logger.getInstance().warn(TAG, DesktopError.ERROR_FONT_NOT_FOUND + "not found font: " + fontNameFile);
                    }
                } catch (NullPointerException exception) {
                    Logger.getInstance().warn(TAG, DesktopError.ERROR_FONT_NOT_FOUND + " = " + Log.getStackTraceString(exception));
                }
            }
        }
    }
    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        String sn = AbstractTerminal.getInstance().getSN();
        if (AppSettings.tap2Phone) {
            if (sn != null) {
                // Verification runs only for a non-null serial, so an empty serial is still
                // checked before it is replaced by the translated text.
                HashUtils.verifyHash(getContext(), HashUtils.PreferenceHashKey.VSN, sn.getBytes());
            }

            if (sn == null || sn.isEmpty()) {
                sn = Translator.getInstance().get("SN_NOT_SET");
            }
        }
        // %1$s is the first format argument, so with serial 12345 the text reads "SN: 12345".
        setText(String.format("SN: %1$s", sn));

        setFont(xmlResourceParser);
        if (!AppSettings.tap2Phone) {
            DimensionAttributes.applyTextSize(this, xmlResourceParser, getContext());
        }
    }

    @Override
    public void setId(String id) {
        viewId = id;
    }
}
