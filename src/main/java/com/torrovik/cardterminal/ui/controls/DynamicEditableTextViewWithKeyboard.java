package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.form.FormField;

import app.cashbox2.PaddedBuffer;

import com.sdk.common.entities.Option;

import app.log.Logger;

import androidx.appcompat.widget.AppCompatTextView;

public class DynamicEditableTextViewWithKeyboard extends AppCompatTextView implements FormField {

    private final String className = getClass().getCanonicalName();
    private PinpadBaseImageButton.ButtonListener callback;

    public DynamicEditableTextViewWithKeyboard(Context context) {
        super(context, null);
        setupView();
    }

    public DynamicEditableTextViewWithKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public DynamicEditableTextViewWithKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    @Override
    public String getData() {
        String val = getText().toString();

        PaddedBuffer pb = new PaddedBuffer(val);
        return new String(pb.data);
    }

    @Override
    public boolean isValid() {
        String str = getData();
        Logger.getInstance().verbose(className, str);
        return str != null && !str.isEmpty();
    }

    @Override
    public void parse(XmlResourceParser parser, Option option) {

    }

    public void setCallback(PinpadBaseImageButton.ButtonListener callback) {
        this.callback = callback;
    }

    @Override
    public void setId(String id) {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupView() {
        setFocusable(true);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        setFocusableInTouchMode(true);

        setOnTouchListener(this::handleTouch);

        setOnKeyListener(this::handleKey);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }

        return true;
    }

    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER){
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                callback.onOkPressed();
            }
            return true;
        }

        // characters typed on a hardware keyboard are appended directly
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int deviceId = event.getDeviceId();
            int source = event.getSource();
            if (deviceId != 0 && (source & InputDevice.SOURCE_KEYBOARD) != 0){

                char ch = (char) event.getUnicodeChar();
                if (ch != '\u0000') {
                    append(String.valueOf(ch));
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (length() > 0) {
                setText(getText().subSequence(0, length() - 1));
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
