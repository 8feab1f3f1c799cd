package com.torrovik.cardterminal.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.form.FormField;

import com.sdk.common.entities.Option;

import app.crypto2.StringUtil;

import app.cashbox2.PaddedBuffer;

import java.lang.reflect.Field;

import androidx.appcompat.widget.AppCompatTextView;

import app.log.Logger;

public class DynamicEditableTextViewWithKeyboardForAmount extends AppCompatTextView implements FormField {

    protected final String className = getClass().getCanonicalName();
    protected PinpadBaseImageButton.ButtonListener callback;

    int maxLength = 0;
    private String digits = "";

    private boolean isFixedLength = false;
    @SuppressLint("ClickableViewAccessibility")
    private void setupView() {
        maxLength = getMaxLength();
        originalMaxLength= maxLength;


        isFixedLength = maxLength==6;

        setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        Logger.getInstance().debug(className, "maxInput = " + maxLength);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setFocusableInTouchMode(true);

        setOnTouchListener(this::handleTouch);

        setOnKeyListener(this::handleKey);
    }
    public DynamicEditableTextViewWithKeyboardForAmount(Context context) {
        super(context, null);
        setupView();
    }

    public DynamicEditableTextViewWithKeyboardForAmount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public DynamicEditableTextViewWithKeyboardForAmount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    @Override
    public String getData() {
        String val = isFixedLength ? digits : getText().toString();
        // normalize the amount to exactly two decimals without a dot
        if (hasDecimalPoint()) {
            String decPart = val.split("\\.", 2)[1];

            String s = android.device.StringConcat.concat(val.split("\\.", 2)[0], decPart);
            if (decPart.length() < 2) {
                for (int i = s.length(); s.length() < i + (2 - decPart.length()); s = s.concat("0")) {
                }
            }
            if (decPart.length() > 2) {
                for (int i = s.length(); s.length() > i - (decPart.length() - 2); s = StringUtil.trimRange(s, 1, 0)) {
                }
            }

            val = s;
        } else {
            if(maxLength==6){
                val = digits;
            } else {
                val = android.device.StringConcat.concat(val, "00");
            }

        }

        PaddedBuffer pb = new PaddedBuffer(val);
        return new String(pb.data);
    }

    public int getMaxLength() {
        int len = -1;
        InputFilter[] f = getFilters();
        for (InputFilter inputFilter : f) {
            if (inputFilter instanceof LengthFilter) {
                Logger.getInstance().verbose(className, "filter: " + ((LengthFilter) inputFilter).getMax());
                try {

                    Field mMax = inputFilter.getClass().getDeclaredField("mMax"); //NoSuchFieldException
                    mMax.setAccessible(true);

                    return (int) mMax.get(inputFilter);

                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
        return len;
    }

    @Override
    public boolean isValid() {
        String str = getData();
        Logger.getInstance().verbose(className, "data length = " + (str == null ? 0 : str.length()));
        if (str == null || str.isEmpty()) {
            return false;
        }
        char[] chars = str.replace(".", "").toCharArray();

        for (char c : chars) {
            if (c != '0')
                return true;
        }

        return false;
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

    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }

        return true;
    }

    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            callback.onOkPressed();
        }

        // characters typed on a hardware keyboard are appended directly
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int deviceId = event.getDeviceId();
            int source = event.getSource();
            if (deviceId != 0 && (source & InputDevice.SOURCE_KEYBOARD) != 0) {

                char ch = (char) event.getUnicodeChar();
                if (ch != '\u0000' && keyCode != KeyEvent.KEYCODE_ENTER) {
                    if (isFixedLength) {
                        if (digits.length() < maxLength) digits += String.valueOf(ch);
                        refreshMask();
                    } else {
                        append(String.valueOf(ch));
                        updateMaxLength();
                    }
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


    private boolean hasDecimalPoint() {
        return (isFixedLength?digits:getText().toString()).contains(".");
    }

    private void refreshMask() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < this.digits.length(); i++) {
            buf.append("*");
        }

        setText(buf.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (!getText().toString().contains(".") && getText().length() != 0 && !isFixedLength) {
                setText(getText() + ".");
                updateMaxLength();

            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (length() > 0) {
                if (isFixedLength){
                    if (digits.length() > 0) {
                        this.digits = StringUtil.trimRange(this.digits, 1, 0);
                    }
                    refreshMask();
                } else {
                    setText(getText().subSequence(0, length() - 1));
                    updateMaxLength();
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private int originalMaxLength = 0;
    private boolean hasDot = false;

    // allow one extra character for the dot while it is present
    private void updateMaxLength(){
        boolean nowHasDot = hasDecimalPoint();
        if (nowHasDot != hasDot) {
            hasDot = nowHasDot;
            InputFilter[] f = getFilters();
            for (int i = 0; i < f.length; i++) {
                if (f[i] instanceof LengthFilter) {
                    int lengthFilter = originalMaxLength;
                    if (hasDot)
                    lengthFilter = originalMaxLength+1;
                    f[i] = new LengthFilter(lengthFilter);
                    setFilters(f);
                    break;
                }
            }
        }

    }

}
