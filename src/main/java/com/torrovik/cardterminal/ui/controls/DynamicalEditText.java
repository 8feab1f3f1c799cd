/*
 * Form input field configured from the form XML and option. parse applies custom or vector
 * backgrounds, reads the edit mask into an input mode and length limits, and marks the field
 * secure. It also installs a TextWatcher that enforces the maximum length, formats VSN serial
 * input and forwards changes to an optional DataCallback. getData returns the text, encrypted and
 * base64-encoded when secure, and isValid checks the limits. Selection and the copy/paste menu are
 * disabled, and from construction the field keeps retrying to take focus and show the keyboard.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui.resources.ControlRegistry;
import app.ui.resources.DimensionAttributes;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;
import ui.resources.ResourceManager;

import app.form.FormField;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.Option;

import app.cashbox2.AppSettings;
import app.cashbox2.PaddedBuffer;

import app.storage2.FilesUtils;

import androidx.appcompat.widget.AppCompatEditText;

public class DynamicalEditText extends AppCompatEditText implements FormField {

    private static final String TAG = DynamicalEditText.class.getName();

    private static final String CUSTOM_BG_ATTR = "edit_external_customBG";
    private static final String VECTOR_BG_ATTR = "edit_external_vectorBG";

    private static final String FONT_ATTR_NAME = "text_font_custom";

    protected String viewId;

    /**
     * Input mode from the edit mask; it stays NUM until parse sets it.
     */
    private FormField.InputType mode = InputType.NUM;
    /**
     * Length bounds {min, max} from the edit mask, or null when the mask gives none.
     */
    private int[] limitLength = null;

    private boolean secure = false;

    private DataCallback callback;


    @Override
    public void setId(String id) {
        this.viewId = id;
    }

    /**
     * Last output of formatSerial. It is used to spot an unchanged text and to restore the field
     * when input grows past the mask.
     */
    private String lastValue = "";

    public DynamicalEditText(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public DynamicalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DynamicalEditText(Context context) {
        super(context, null);
        init();
    }

    /**
     * Loads the drawable from the config file path for this name and caches it by name. A null
     * name leaves the background untouched.
     */
    private void setBackground(String custom) {
        Drawable customBg;
        if (custom != null) {
            if (!ResourceCache.getInstance().hasDrawable(custom)) {
                customBg = Drawable.createFromPath(ResourceLoader.getConfigFilePath(this.getContext(), custom));
                ResourceCache.INSTANCE.putDrawable(custom, customBg);
                this.setBackground(customBg);
            } else {
                this.setBackground(ResourceCache.INSTANCE.getDrawable(custom));
            }
        }
    }

    /**
     * Looks the drawable up by name among the resource manager's drawable resources in the named
     * package, also caching it by name.
     */
    private void setBackgroundXml(String vectorBg) {
        Drawable bg;
        if (vectorBg != null) {
            if (!ResourceCache.getInstance().hasDrawable(vectorBg)) {
                bg = ResourceLoader.getDrawableByName(ResourceManager.getInstance(getContext()).getResources(ResourceManager.ResourceType.DRAWABLE), vectorBg, "com.torrovik.svg_res");
                ResourceCache.INSTANCE.putDrawable(vectorBg, bg);
                this.setBackground(bg);
            } else {
                this.setBackground(ResourceCache.INSTANCE.getDrawable(vectorBg));
            }
        }
    }

    private void setFont(XmlResourceParser parser) {
        Typeface font;

        if (parser == null) return;

        String fontPath = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, FONT_ATTR_NAME);

        if (fontPath == null || fontPath.isEmpty()) return;

        if (ResourceCache.getInstance().hasTypeface(fontPath)) {
            font = ResourceCache.INSTANCE.getTypeface(fontPath);
            this.setTypeface(font, this.getTypeface().getStyle());
        } else {
            font = Typeface.createFromFile(FilesUtils.getFile(getContext(), "conffiles", fontPath));
            ResourceCache.INSTANCE.putTypeface(fontPath, font);
            if (font != null) {
                this.setTypeface(font, this.getTypeface().getStyle());
            }
        }
    }

    private void setLimitLength(int[] limit) {
        limitLength = limit;
    }

    /**
     * PIN keeps the numeric keyboard but displays each character as '*' through
     * PinMaskTransformation.
     */
    private void setMode(FormField.InputType mode) {
        this.mode = mode;
        switch (mode) {
            case NUM:
                setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case TEXT:
                setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case PASSWORD:
                setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case VSN:
                setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case PIN:
                setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                setTransformationMethod(new PinMaskTransformation());
                break;
            default:
                setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        }
    }

    // Shows every character of the input as the mask character.
    public static class PinMaskTransformation implements TransformationMethod {
        private char maskChar = '*';

        private PinMaskTransformation() {
        }

        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            return new MaskedCharSequence(source);
        }

        @Override
        public void onFocusChanged(final View view, final CharSequence sourceText, final boolean focused, final int direction,
                                   final Rect previouslyFocusedRect) {
        }

        public class MaskedCharSequence implements CharSequence {
            private final CharSequence source;

            public MaskedCharSequence(final CharSequence source) {
                this.source = source;
            }

            @Override
            public int length() {
                return this.source.length();
            }

            /**
             * Every index yields the mask character, so the field shows as many '*' as the source
             * has characters while the text itself is unchanged.
             */
            @Override
            public char charAt(final int index) {
                return maskChar;
            }

            /**
             * Sub-sequences stay masked, so layout code that splits the text never sees the real
             * characters.
             */
            @Override
            public CharSequence subSequence(final int start, final int end) {
                return new MaskedCharSequence(this.source.subSequence(start, end));
            }

        }
    }

    @Override
    public String getData() {
        // Non-secure or empty fields return the buffer's data as text. A secure, non-empty field
        // is encrypted with the default key and then passed through padToBlockWithZeros and
        // base64Encode; a CryptoDeviceException gives an empty string.
        PaddedBuffer paddedBuffer = new PaddedBuffer(this.getText().toString());
        if (isSecure() && !paddedBuffer.isEmpty()) {
            try {
                paddedBuffer.encryptWithDefaultKey();
                paddedBuffer.padToBlockWithZeros().base64Encode();
            } catch (CryptoDeviceException e) {
                e.printStackTrace();
                return "";
            }
        }
        return new String(paddedBuffer.data);
    }

    @Override
    public boolean isValid() {
        // Without limits any length passes. With {4, 6}, a 3-character text fails and one of 4 to
        // 6 characters passes; a limits array shorter than two entries is ignored.
        int min = 0;
        int max = Integer.MAX_VALUE;
        if (limitLength != null && limitLength.length >= 2) {
            min = limitLength[0];
            max = limitLength[1];
        }
        return this.getText().length() >= min && this.getText().length() <= max;
    }

    @Override
    public void parse(XmlResourceParser parser, Option formOption) {
        // Both background attributes are applied in turn, so when both are present the vector
        // background wins.
        String bgCustom = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, CUSTOM_BG_ATTR);
        String bgVector = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, VECTOR_BG_ATTR);

        setBackground(bgCustom);
        setBackgroundXml(bgVector);

        if (formOption != null) {
            setMode(parseMode(formOption.getEditMask()));
            setLimitLength(parseLimit(formOption.getEditMask()));
            //Secure field
            if (formOption.getSecure() != null) {
                // Any non-null secure value turns encryption on; the value itself is not looked
                // at.
                this.secure = true;
            }
        }

        this.addTextChangedListener(new TextWatcher() {
            // Stops re-entry while formatSerial replaces the text, because changing the Editable
            // calls afterTextChanged again.
            private boolean formatting = false;
            private boolean deleting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // True when the edit removes more characters than it inserts; VSN formatting is
                // skipped for such edits.
                deleting = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int maxLength = Integer.MAX_VALUE;
                if (DynamicalEditText.getLimitLength(DynamicalEditText.this) != null && DynamicalEditText.getLimitLength(DynamicalEditText.this).length >= 2)
                    maxLength = DynamicalEditText.getLimitLength(DynamicalEditText.this)[1];

                // Only the last character is removed per call. The deletion changes the Editable
                // and calls this method again, so a longer paste is trimmed one character at a
                // time until it fits.
                if (editable.length() > maxLength) {
                    editable.delete(editable.length() - 1, editable.length());
                }

                // VSN input is reformatted to the serial mask, and the cursor is then put at the
                // end of the new text.
                if (!formatting && !deleting && DynamicalEditText.getMode(DynamicalEditText.this) == InputType.VSN) {
                    formatting = true;
                    DynamicalEditText.applyFormat(DynamicalEditText.this, editable);
                    formatting = false;
                    DynamicalEditText.this.setSelection(editable.toString().length());
                }

                if (DynamicalEditText.getCallback(DynamicalEditText.this) != null) {
                    // The callback is posted to the main looper, so it runs after this edit and
                    // its nested watcher calls finish, and it reads the text as it is at that
                    // point.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> notifyCallback(editable));
                }
            }

            private void notifyCallback(Editable editable) {
                String rawValue = editable.toString();
                rawValue = rawValue.replaceAll("[^[:alnum:]]", "");
                DynamicalEditText.getCallback(DynamicalEditText.this).onDataChanged(rawValue);
            }
        });

        if (formOption != null) {
            setMode(parseMode(formOption.getEditMask()));
            setLimitLength(parseLimit(formOption.getEditMask()));
        }

        // Applied in every mode, so long press and the copy/paste menu are off for all fields.
        disableSelection();

        setFont(parser);

        // VSN fields are prefilled with the terminal's serial number when it has one. That setText
        // goes through the watcher above, which formats it to the mask.
        if (mode == InputType.VSN) {
            String vsn = AbstractTerminal.getInstance().getSN();
            if (vsn != null && !vsn.isEmpty()) {
                this.setText(vsn);
            }
            this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }

        // Width, height and text size from the XML are applied only outside tap2Phone mode.
        if (!AppSettings.tap2Phone) {
            DimensionAttributes.applyHeight(this, parser, getContext());
            DimensionAttributes.applyWidth(this, parser, getContext());
            DimensionAttributes.applyTextSize(this, parser, getContext());
        }
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    // Fits the input to the mask: 'S' takes a letter, '9' a digit, dashes are inserted.
    private void formatSerial(Editable editable) {

        String mask = "S99999-9999-9999-9999-9";
        StringBuilder output = new StringBuilder();

        if (editable.toString().equals(lastValue)) {
            return;
        }

        // Text longer than the 23-character mask is reverted to the last formatted value.
        if (editable.toString().length() > mask.length()) {
            editable.replace(0, editable.length(), lastValue);
            return;
        }

        // Existing dashes are stripped and the rest is laid onto the mask again, and characters
        // that don't fit their position are dropped. For example, "a12345678" becomes
        // "A12345-678": 'a' fills 'S' uppercased, the digits fill the 9s, and a dash goes in
        // before the sixth digit.
        for (char m : editable.toString().replace("-", "").toCharArray()) {
            if (output.length() >= mask.length()) {
                break;
            }
            int idx = output.length();
            char maskChar = mask.charAt(idx);
            // At a dash position the dash is appended, and the following mask character is tested
            // against the same input character.
            if (maskChar == '-') {
                output.append("-");
                maskChar = mask.charAt(output.length());
            }

            if (isLetter(maskChar) && isLetter(m)) {
                output.append(Character.toUpperCase(m));
            } else if (isDigit(maskChar) && isDigit(m)) {
                output.append(Character.toUpperCase(m));
            }
        }
        // Saved before the replace, so the next edit compares against this formatted value and, if
        // too long, falls back to it.
        lastValue = output.toString();
        editable.replace(0, editable.length(), output.toString());
    }

    private boolean isDigit(char c) {
        return "1234567890".contains(c + "");
    }

    /**
     * ASCII letters only; formatSerial drops letters from other scripts.
     */
    private boolean isLetter(char c) {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".contains(c + "");
    }

    /**
     * Called from every constructor.
     */
    private void init() {
        setFocusableInTouchMode(true);
        requestFocusWhenReady();
    }

    // Retries until the view is attached and laid out, then shows the keyboard.
    private void requestFocusWhenReady() {
        // Retries are spaced 200 ms apart with no limit on attempts.
        if (isAttachedToWindow() && isLaidOut()) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else {
            postDelayed(this::requestFocusWhenReady, 200);
        }
    }

    public boolean isSecure() {
        return secure;
    }

    public interface DataCallback {
        void onDataChanged(String data);
    }

    /**
     * Returning false from onCreateActionMode keeps the selection action mode from starting, so no
     * cut/copy/paste menu appears.
     */
    private void disableSelection() {
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        setLongClickable(false);
        setTextIsSelectable(false);
    }

    /**
     * The mode is the mask text before the first '_', matched against the InputType names.
     * "NUM_4_6" gives NUM, and an unknown name gives TEXT.
     */
    private FormField.InputType parseMode(String mask) {
        String modeStr = mask.split("_")[0];

        for (FormField.InputType mode : FormField.InputType.values()) {
            if (mode.toString().equals(modeStr)) {
                return mode;
            }
        }
        return FormField.InputType.TEXT;
    }

    /**
     * "NUM_4" gives {4, MAX_VALUE} and "NUM_4_6" gives {4, 6}; no numbers, or more than two, give
     * null. A non-numeric part makes parseInt throw NumberFormatException.
     */
    private int[] parseLimit(String mask) {
        String[] s = mask.split("_");
        if (s.length == 2) {
            return new int[]
                    {
                            Integer.parseInt(s[1]),
                            Integer.MAX_VALUE
                    };

        } else if (s.length == 3) {
            return new int[]
                    {
                            Integer.parseInt(s[1]),
                            Integer.parseInt(s[2])
                    };
        } else
            return null;
    }

    /**
     * Static accessors for the instance's private state, used by the anonymous TextWatcher in
     * parse.
     */
    public static void applyFormat(DynamicalEditText editText, Editable editable) {
        editText.formatSerial(editable);
    }

    public static int[] getLimitLength(DynamicalEditText editText) {
        return editText.limitLength;
    }

    public static FormField.InputType getMode(DynamicalEditText editText) {
        return editText.mode;
    }

    public static DynamicalEditText.DataCallback getCallback(DynamicalEditText editText) {
        return editText.callback;
    }
}
