/*
 * A numeric input field that also takes characters typed on external keypads and checks its
 * contents either as a four-character expiry value or as a card-number length. Every constructor
 * runs initView, which installs the touch and key handlers. handleKey sends Enter to the listener
 * stored by setCallback, so setCallback has to be called before any key arrives. isValid judges
 * the string from getData, which passes the text through PaddedBuffer. onDraw asks for focus on
 * every draw, so the field takes focus back whenever it is redrawn.
 */
package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.cashbox2.PaddedBuffer;
import app.form.FormField;
import app.log.Logger;

import com.sdk.common.entities.Option;

import androidx.appcompat.widget.AppCompatEditText;

public class DynamicEditableTextViewWithKeyboardForPan extends AppCompatEditText implements FormField {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getCanonicalName();

    private PinpadBaseImageButton.ButtonListener pinpadListener;

    /**
     * Inclusive bounds for isPanLength: 7 through 19 characters pass. A four-character value never
     * reaches this check because isValid tests it as a month first.
     */
    private static final int MIN_PAN_LENGTH = 7;
    private static final int MAX_PAN_LENGTH = 19;
    private static final int PIN_LENGTH = 4;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        setFocusable(true);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        setFocusableInTouchMode(true);

        // handleTouch returns true for every event, so the EditText's own touch handling, such as
        // cursor placement and selection, never runs. A touch only requests focus.
        this.setOnTouchListener((view, event) -> handleTouch(view, event));
        this.setOnKeyListener((view, keyCode, event) -> handleKey(view, keyCode, event));
    }

    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.requestFocus();
        }
        return true;
    }

    private boolean handleKey(View view, int keyCode, KeyEvent event) {
        // 66 is KEYCODE_ENTER. onOkPressed fires only on the press, and the key is consumed.
        // setCallback must be called before any key event arrives.
        if (keyCode == 66) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                pinpadListener.onOkPressed();
            }
            return true;
        }

        // Built-in keyboard presses return false, which leaves them to the normal EditText
        // handling. Presses from other devices whose source includes the keyboard or button class
        // are appended here and consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getDeviceId() == KeyCharacterMap.BUILT_IN_KEYBOARD) {
                return false;
            }
            if ((event.getSource() &
                    (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_CLASS_BUTTON)) != 0) {
                char c = (char) event.getUnicodeChar();
                // getUnicodeChar gives 0 for keys with no printable character, such as arrows.
                // Those fall through and return false.
                if (c != 0) {
                    this.append(String.valueOf(c));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the length is checked, not whether the characters are digits.
     */
    private boolean isFourDigits(String data) {
        return data.length() == PIN_LENGTH;
    }

    /**
     * Precondition: at least two characters, otherwise substring throws. Non-digit leading
     * characters give false. For
     * example, "0725" gives 7, which is valid, and "1325" gives 13, which is invalid.
     */
    private boolean isValidMonth(String dt) {
        String month = dt.substring(0, 2);
        if (!Character.isDigit(month.charAt(0)) || !Character.isDigit(month.charAt(1))) {
            return false;
        }
        int iMonth = Integer.parseInt(month);
        return iMonth != 0 && iMonth <= 12;
    }

    /**
     * Example: 16 characters gives true, and 20 characters gives false.
     */
    private boolean isPanLength(String data) {
        int length = data.length();
        return length >= MIN_PAN_LENGTH && length <= MAX_PAN_LENGTH;
    }

    /**
     * Left empty: this field ignores the assigned id and the XML options.
     */
    @Override
    public void setId(String viewId) { }

    @Override
    public void parse(XmlResourceParser parser, Option option) { }

    @Override
    public boolean isValid() {
        // Traced cases: "1225" has four characters, so its month is checked and 12 passes. "12345"
        // is not four characters and is under 7, so it fails. A 16-character number passes the
        // length check.
        String data = getData();
        Logger.getInstance().verbose(TAG, "data length: " + (data != null ? data.length() : 0));

        if (data == null || data.isEmpty()) {
            return false;
        }

        if (isFourDigits(data)) {
            return isValidMonth(data);
        }

        return isPanLength(data);
    }

    public void setCallback(PinpadBaseImageButton.ButtonListener pinpadButtonClickListener) {
        pinpadListener = pinpadButtonClickListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Called after every draw, so focus keeps returning to this field.
        requestFocus();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        Log.w(TAG, "Input field focus: " + gainFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down are consumed so they cannot move focus away. Delete always removes the last
        // character, whatever the cursor position, and is consumed even when the field is empty.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;

            case KeyEvent.KEYCODE_DEL:
                if (this.length() > 0) {
                    setText(getText().subSequence(0, this.length() - 1));
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getData() {
        // The PaddedBuffer bytes are turned back into a String using the platform default charset.
        PaddedBuffer buffer = new PaddedBuffer(getText().toString());
        byte[] data = buffer.data;
        return new String(data);
    }

    /**
     * Each constructor ends with initView, so the listeners and numeric input type are set however
     * the view is created.
     */
    public DynamicEditableTextViewWithKeyboardForPan(Context context) {
        super(context, null);
        initView();
    }

    public DynamicEditableTextViewWithKeyboardForPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicEditableTextViewWithKeyboardForPan(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }
}
