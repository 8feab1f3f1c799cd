/*
 * A form input control whose text is built from symbols passed to inputSymbol and deleteLast, not
 * from a soft keyboard. parse reads an edit mask from an Option: the first underscore-separated
 * token picks the input mode, and the later tokens set decimal handling and length limits. Each
 * mode keeps its own backing value (amount, manualAmount, pin, textValue, number). getData and
 * isValid read that value through rawData. The amount paths index limitLength, which only parse
 * sets from a non-null option, so parse has to run before any input.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.form.FormField;
import app.storage2.FilesUtils;
import app.crypto2.StringUtil;
import app.cashbox2.AppSettings;
import app.cashbox2.PaddedBuffer;
import app.ui.resources.ControlRegistry;
import app.ui.resources.DimensionAttributes;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;
import ui.resources.ResourceManager;
import util.futures.StrConcat;
import text.MessageFormatter;
import params.ParameterFormatter;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.Option;
import com.sdk.common.utils.FormatAmount;

import java.io.File;

import androidx.annotation.Nullable;

import androidx.appcompat.widget.AppCompatTextView;

public class DynamicEditableTextView extends AppCompatTextView implements FormField {
	private String className = DynamicEditableTextView.class.getCanonicalName();

	private FormField.InputType mode = FormField.InputType.AMOUNT;
	private String decSeparator = ".";

	private static final String CUSTOM_BG_ATTR = "edit_external_customBG";
	private static final String VECTOR_BG_ATTR = "edit_external_vectorBG";
	private static final String TEXT_FONT_ATTR = "text_font_custom";

	/**
	 * MANUAL_DOT lets the user type the dot. SHOW_DOT has refreshAmount insert a fixed dot before
	 * the last limitLength[0] digits. HIDE_DOT shows the digits without splitting them.
	 */
	public enum AmountMode {
		MANUAL_DOT, SHOW_DOT, HIDE_DOT
	}

	protected String viewId;

	/**
	 * Entered digits as one number; in SHOW_DOT its last limitLength[0] digits are the fraction.
	 */
	private long amount = 0;

	private String pin = "";
	private String textValue = "";
	private String number = "";
	private String manualAmount = "";
	private DynamicEditableTextView.AmountMode amountMode = DynamicEditableTextView.AmountMode.SHOW_DOT;
	private boolean secure = false;
	/**
	 * In amount modes it holds only the number of decimals; in other modes it holds the minimum
	 * then the maximum length.
	 */
	private int[] limitLength = null;

	public DynamicEditableTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicEditableTextView(Context context) {
		super(context, null);
	}

	public DynamicEditableTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Mask "X_d_f": d of 0 or f "N" gives HIDE_DOT, f "0" gives MANUAL_DOT, and any other f gives
	 * SHOW_DOT. With two tokens, only d "0" hides the dot. "AMOUNT_2" and a bare "AMOUNT" both
	 * fall through to MANUAL_DOT, and a non-numeric d throws NumberFormatException.
	 */
	private DynamicEditableTextView.AmountMode parseAmountMode(String editMask) {
		String[] tokens = editMask.split("_");
		if (tokens.length > 2) {
			String allowDot = tokens[2];
			if (Integer.parseInt(tokens[1]) == 0 || allowDot.equals("N")) {
				return DynamicEditableTextView.AmountMode.HIDE_DOT;
			} else {
				if (allowDot.equals("0")) {
					return DynamicEditableTextView.AmountMode.MANUAL_DOT;
				} else {
					return DynamicEditableTextView.AmountMode.SHOW_DOT;
				}
			}
		} else if (tokens.length == 2 && tokens[1].equals("0")) {
			return AmountMode.HIDE_DOT;
		}
		return DynamicEditableTextView.AmountMode.MANUAL_DOT;
	}

	private String formatAmount(String am, int digits) {
		String tAmount = am.replaceAll("\\.", "");
		int i = am.indexOf('.');
		int decimals;
		// without an explicit digit count, take the decimals from the typed dot
		if (digits <= 0) {
			// For "12.5" the dot sits at index 2, so decimals = 4 - 3 = 1 and the digits "125" are
			// passed on.
			decimals = i < 0 ? 0 : am.length() - (i + 1);
		} else {
			decimals = digits;
		}
 		return FormatAmount.ConvertStringToPrintableAmount(getContext(), tAmount, decimals);
	}

	private void refreshAmount() {
		String am;
		int maxDecimals = limitLength[0];
		am = Long.toString(amount);
		// Padding to maxDecimals + 1 digits keeps at least one digit before the dot. With 2
		// decimals, amount 5 becomes "005", and half2 takes the last two digits, "05".
		if (maxDecimals > 0 && amountMode == DynamicEditableTextView.AmountMode.SHOW_DOT) {
			if (am.length() <= maxDecimals) {
				String newS = "%0" + (maxDecimals + 1) + "d";
				am = String.format(newS, amount);
			}
			String half1 = StringUtil.trimRange(am, maxDecimals, 0);
			String half2 = am.substring(am.length() - maxDecimals);
			setText(formatAmount(StrConcat.concat(half1, ".", half2), maxDecimals));
		} else {

			setText(formatAmount(am, maxDecimals));
		}
	}

	private void refreshPin() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < this.pin.length(); i++) {
			buf.append("*");
		}

		setText(buf.toString());
	}

	/**
	 * Drawables are cached by attribute name, so later controls with the same name reuse the first
	 * load instead of reading the config file again.
	 */
	private void setBackground(String attribute) {
		if (attribute != null) {
			if (ResourceCache.getInstance().hasDrawable(attribute)) {
				setBackground(ResourceCache.INSTANCE.getDrawable(attribute));
			} else {
				String imagePath = ResourceLoader.getConfigFilePath(getContext(), attribute);
				Drawable image = Drawable.createFromPath(imagePath);
				ResourceCache.INSTANCE.putDrawable(attribute, image);
				setBackground(image);
			}
		}
	}

	private void setBackgroundXml(String attribute) {
		if (attribute != null) {
			if (ResourceCache.getInstance().hasDrawable(attribute)) {
				setBackground(ResourceCache.INSTANCE.getDrawable(attribute));
			} else {
				ResourceManager rsmgr = ResourceManager.getInstance(getContext());
				Drawable resource = ResourceLoader.getDrawableByName(rsmgr.getResources(ResourceManager.ResourceType.DRAWABLE), attribute, "com.torrovik.svg_res");
				ResourceCache.INSTANCE.putDrawable(attribute, resource);
				setBackground(resource);
			}
		}
	}

	private void setFont(XmlResourceParser parser) {
		if (parser != null) {
			String fontName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, TEXT_FONT_ATTR);
			if (fontName != null && !fontName.isEmpty()) {
				if (ResourceCache.getInstance().hasTypeface(fontName)) {
					Typeface font = ResourceCache.INSTANCE.getTypeface(fontName);
					// Keeps the current style, such as bold, while swapping the face.
					setTypeface(font, getTypeface().getStyle());
				} else {
					File font = FilesUtils.getFile(getContext(), "conffiles", fontName);
					Typeface font2 = Typeface.createFromFile(font);
					ResourceCache.INSTANCE.putTypeface(fontName, font2);
					if (font2 != null) {
						setTypeface(font2, getTypeface().getStyle());
					}
				}
			}
		}
	}

	private void setLimitLength(int[] values) {
		this.limitLength = values;
	}

	public void inputSymbol(String symbol) {
		if (this.mode == FormField.InputType.AMOUNT) {
			// Throws NumberFormatException for a non-digit symbol. In this mode, separator keys
			// have no effect.
			int amountSymbol = Integer.parseInt(symbol);
			String am = String.valueOf(this.amount);
			if (this.canAppend(am.length())) {
				// Amount 12345 with symbol "6" gives 123456. canAppend already limits this to 12
				// digits, and the cap repeats that bound in numeric form.
				long newamount = this.amount * 10L + amountSymbol;
				if (newamount > 999999999999L) {
					return;
				}

				this.amount = newamount;
				this.refreshAmount();
			}
		} else if (this.mode == InputType.AMOUNT_MANUAL_DOT) {
			boolean alreadyHasDot = hasDecimalPoint();
			// A second separator is ignored. The locale separator is stored as "." so splitting
			// and formatAmount only ever see a dot.
			if (symbol.equals(this.getDecSeparator()) && alreadyHasDot) {
				return;
			}
			if (symbol.equals(this.getDecSeparator())) {
				symbol = ".";
			}
			// The candidate value is built and checked first, so manualAmount changes only when
			// every limit passes.
			String newAmount = ParameterFormatter.format(new StringBuilder(), manualAmount, symbol);
			int newAmountLength = newAmount.length();
			// The limit is 10 characters without a dot and 13 with one, which leaves room for the
			// dot and a fraction.
			if (!alreadyHasDot && newAmountLength > 10) {
				return;
			}
			if (alreadyHasDot && newAmountLength > 13) {
				return;
			}
			// The fraction is taken from the candidate, so typing the dot itself gives an empty
			// fraction and always passes this check.
			String decPart = alreadyHasDot ? newAmount.split("\\.", 2)[1] : "";
			int digits = limitLength[0];
			if (digits > 0 && decPart.length() > digits) {
				return;
			}
			manualAmount = ParameterFormatter.format(new StringBuilder(), manualAmount, symbol);
			setText(formatAmount(manualAmount, 0));
		} else if (this.mode == FormField.InputType.PIN) {
			int len = this.pin.length();
			if (canAppend(len)) {
				this.pin = ParameterFormatter.format(new StringBuilder(), this.pin, symbol);
				this.refreshPin();
			}
		} else if (this.mode == FormField.InputType.TEXT) {
			int len = this.textValue.length();
			if (canAppend(len)) {
				this.textValue = ParameterFormatter.format(new StringBuilder(), this.textValue, symbol);
				setText(this.textValue);
			}
		} else if (this.mode == InputType.NUM) {
			int len = this.number.length();
			if (canAppend(len)) {
				// Unlike the manual-dot path, this path does not check for a dot that is already
				// present.
				if (symbol.equals(this.getDecSeparator())) {
					symbol = ".";
				}
				number = number + symbol;
				setText(number);
			}
		}
	}

	public boolean isSecure() {
		return this.secure;
	}

	public void deleteLast() {
		if (this.mode == FormField.InputType.AMOUNT) {
			// Integer division drops the last digit, so 123 becomes 12 and 0 stays 0.
			this.amount /= 10L;
			this.refreshAmount();
		} else if (this.mode == InputType.AMOUNT_MANUAL_DOT) {
			if (manualAmount.length() > 0) {
				manualAmount = StringUtil.trimRange(manualAmount, 1, 0);
				setText(formatAmount(manualAmount, 0));
			}
		} else if (this.mode == FormField.InputType.PIN) {
			if (this.pin.length() > 0) {
				this.pin = StringUtil.trimRange(this.pin, 1, 0);
			}

			// Runs even when the PIN is already empty, which re-renders the empty mask.
			this.refreshPin();
		} else if (this.mode == FormField.InputType.TEXT) {
			if (this.textValue.length() > 0) {
				this.textValue = StringUtil.trimRange(this.textValue, 1, 0);
				setText(this.textValue);
			}
		} else if (this.mode == InputType.NUM) {
			if (this.number.length() > 0) {
				this.number = StringUtil.trimRange(this.number, 1, 0);
				setText(this.number);
			}
		}
	}

	public DynamicEditableTextView.AmountMode getAmountMode() {
		return this.amountMode;
	}

	@Override
	public String getData() {
		PaddedBuffer pb = new PaddedBuffer(rawData());
		// secure fields are encrypted before they leave the control
		if (this.secure && !pb.isEmpty()) {
			try {
				pb.encryptWithDefaultKey();
				// If the crypto device fails, an empty string is returned instead of any plain
				// value.
				pb.padToBlockWithZeros().base64Encode();
			} catch (CryptoDeviceException e) {
				e.printStackTrace();
				return "";
			}
		}

		return new String(pb.data);
	}

	/**
	 * The value of the current mode as plain text, before any encryption.
	 */
	private String rawData() {
		String s = "";
		if (this.mode == FormField.InputType.AMOUNT) {
			// Zero is reported as no data, so an untouched amount yields an empty string.
			s = this.amount != 0L ? String.valueOf(this.amount) : "";
		} else if (this.mode == InputType.AMOUNT_MANUAL_DOT) {
			// drop the dot and pad the fraction with zeros up to the configured decimals
			if (hasDecimalPoint()) {
				// With 2 decimals, "12.5" joins to "125" and gets one zero, giving "1250". A
				// dot-less "12" gets both zeros in the branch below, giving "1200".
				String decPart = manualAmount.split("\\.", 2)[1];
				s = android.device.StringConcat.concat(manualAmount.split("\\.", 2)[0], decPart);
				if (decPart.length() < limitLength[0]) {
					for (int i = s.length(); s.length() < i + (limitLength[0] - decPart.length()); s = s.concat("0")) {
					}
				}
			} else {
				s = manualAmount;
				for (int i = s.length(); s.length() < i + limitLength[0]; s = s.concat("0")) {
				}
			}
		} else if (this.mode == FormField.InputType.PIN) {
			s = this.pin;
		} else if (this.mode == FormField.InputType.TEXT) {
			s = this.textValue;
		} else if (this.mode == InputType.NUM) {
			s = number;
		}
		return s;
	}

	private boolean canAppend(int len) {
		int maxLength;
		// Amount mode allows 12 digits. The other modes use limitLength[1] as their maximum, or
		// are effectively unlimited when no such entry exists.
		if (this.mode != FormField.InputType.AMOUNT) {
			maxLength = 2147483646;
			if (this.limitLength != null && this.limitLength.length >= 2) {
				maxLength = this.limitLength[1];
			}
		} else {
			maxLength = 12;
		}

		return len + 1 <= maxLength;
	}

	public String getDecSeparator() {
		return this.decSeparator;
	}

	public FormField.InputType getMode() {
		return this.mode;
	}


	private int[] parseLimitLength(String editMask) {
		String[] tokens = editMask.split("_");
		if (this.mode != FormField.InputType.AMOUNT && this.mode != InputType.AMOUNT_MANUAL_DOT) {
			// "PIN_4" gives [4, 2147483646] and "PIN_4_6" gives [4, 6]. A mask with one token, or
			// with more than three, gives null, which disables the length checks in canAppend and
			// isValid.
			return tokens.length == 2 ? new int[]{Integer.parseInt(tokens[1]), 2147483646} : (tokens.length == 3 ? new int[]{Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2])} : null);
		} else {
			// Amount masks without a second token default to 2 decimals.
			return tokens.length >= 2 ? new int[]{Integer.parseInt(tokens[1])} : new int[]{2};
		}
	}

	@Override
	public boolean isValid() {
		int maxChars = 2147483646;
		int minChars = 0;

		int chars;
		if (mode == InputType.AMOUNT) {
			chars = String.valueOf(this.amount).length();
			maxChars = 12;
		} else {
			long val;
			try {
				// Outside AMOUNT, the raw value must parse as a long and be non-zero. Letters in
				// TEXT, or a PIN of all zeros, therefore make the field invalid.
				val = Long.parseLong(rawData());
			} catch (NumberFormatException e) {
				return false;
			}

			if (val == 0) {
				return false;
			}
			if (limitLength != null && limitLength.length >= 2) {
				minChars = limitLength[0];
				maxChars = limitLength[1];
			}
			// The displayed text is what gets measured, so a PIN is counted by its asterisks.
			// Because manual-dot masks store a single limit entry, that mode is checked only
			// against the default 0 to 2147483646 bounds.
			chars = getText().length();
		}

		return chars >= minChars && chars <= maxChars;
	}

	private boolean hasDecimalPoint() {
		return manualAmount.contains(".");
	}

	@Override
	public void parse(XmlResourceParser parser, Option option) {
		if (option != null) {
			String editMask = option.getEditMask();
			// Order matters here: the mode must be final before parseLimitLength, because that
			// method branches on it. A MANUAL_DOT amount is moved to its own input mode first.
			setMode(parseMode(editMask));
			setAmountMode(parseAmountMode(editMask));
			if (mode == FormField.InputType.AMOUNT && amountMode == DynamicEditableTextView.AmountMode.MANUAL_DOT) {
				setMode(InputType.AMOUNT_MANUAL_DOT);
			}
			setLimitLength(parseLimitLength(editMask));
			if (option.getSecure() != null) {
				this.secure = true;
			}
		}

		if (this.mode == FormField.InputType.AMOUNT) {
			int limitDecimals = limitLength[0];
			if (limitDecimals > 0 && amountMode == DynamicEditableTextView.AmountMode.SHOW_DOT) {
				// Seeds the zero display with the same fraction width that refreshAmount will use.
				setText("0." + String.format(MessageFormatter.concat("%0", limitDecimals, "d"), 0));
			} else {
				setText("0");
			}
		} else if (this.mode == InputType.AMOUNT_MANUAL_DOT) {
			setText("0");
		}

		final String customBGParameterDrawableName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, CUSTOM_BG_ATTR);
		final String customBGParameterVectorName = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT, VECTOR_BG_ATTR);
		// Both backgrounds are applied in turn, so when both attributes are set the vector
		// drawable, applied last, is the one that stays.
		setBackground(customBGParameterDrawableName);
		setBackgroundXml(customBGParameterVectorName);

		setFont(parser);

		// The locale decimal separator replaces the "." default, and inputSymbol compares incoming
		// symbols against it.
		setDecimalSeparator(String.valueOf(FormatAmount.GetDecimalAmountSeparator(getContext())));

		if (!AppSettings.tap2Phone) {
			DimensionAttributes.applyHeight(this, parser, getContext());

			DimensionAttributes.applyWidth(this, parser, getContext());

			DimensionAttributes.applyTextSize(this, parser, getContext());
		}
	}


	public void setAmountMode(DynamicEditableTextView.AmountMode amountMode) {
		this.amountMode = amountMode;
	}

	public void setDecimalSeparator(String decSeparator) {
		this.decSeparator = decSeparator;
	}

	@Override
	public void setId(String viewId) {
		this.viewId = viewId;
	}

	public void setMode(FormField.InputType inputType) {
		this.mode = inputType;
	}

	private FormField.InputType parseMode(String editMask) {
		// Only the text before the first underscore is compared, so a mode name containing an
		// underscore can be reached only through the switch in parse. An unknown name falls back
		// to AMOUNT.
		String name = editMask.split("_")[0];
		for (FormField.InputType inputType : FormField.InputType.values()) {
			if (inputType.toString().equals(name)) {
				return inputType;
			}
		}
		return FormField.InputType.AMOUNT;
	}

	/**
	 * TEXT and NUM values are left as they are. The manual-dot display becomes empty, not the "0"
	 * that parse shows.
	 */
	public void clear() {
		if (this.mode == FormField.InputType.AMOUNT) {
			this.amount = 0L;
			this.refreshAmount();
		} else if (this.mode == FormField.InputType.AMOUNT_MANUAL_DOT) {
			manualAmount = "";
			this.setText("");
		} else if (this.mode == FormField.InputType.PIN) {
			this.pin = "";
			this.refreshPin();
		}
	}
}
