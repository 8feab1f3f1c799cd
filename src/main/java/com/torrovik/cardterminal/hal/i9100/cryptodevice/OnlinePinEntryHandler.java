package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;
import com.selderix.sdk.pinpad.listener.PinInputListener;

import text.MessageFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.codec4.HexUtil;
import app.log.Logger;

/**
 * Online PIN entry on the device pin pad. It lays out the pin pad screen from the app's views,
 * starts device input, and turns listener events into flags on the base handler.
 */
public class OnlinePinEntryHandler extends AbstractPinEntryHandler {

	private static final String TAG = OnlinePinEntryHandler.class.getSimpleName();
	private final PinPadProviderImpl pinPad;
	private PinPadCallback pinPadCallback;

	/**
	 * Конструктор, для создания экземпляра обработчика для ввода пин-кода в режиме OnlinePin
	 * @param pinPad обработчик пин-пад устройства
	 * @param keyManager обработчик базового хранилища для ключей
	 * @param pinPadViewConfigurator устройство конфигурирования отображения данных на пинпаде
	 */
	public OnlinePinEntryHandler(final PinPadProviderImpl pinPad, final BaseKeyManager keyManager,
								  PinPadViewConfigurator pinPadViewConfigurator) {
		super(pinPadViewConfigurator, keyManager);
		this.pinPad = pinPad;
	}

	@Override
	public void setPinPadCallback(PinPadCallback callback) {
		this.pinPadCallback = callback;
	}

	/**
	 * Функция запуска сеанса ввода пин-кода
	 * @param pan - номер карты
	 * @param keyKCV - контрольная сумма для данного мастер-ключа
	 * @return код ошибки
	 * @throws CryptoDeviceException
	 */
	@Override
	public int startOnlinePinEntry(String pan, byte[] keyKCV) throws CryptoDeviceException {
		//подготовка и ожидание готовности кнопок пинпада
		preparation(keyKCV);
		// Polls every 50 ms until the pin pad buttons are ready. An interrupt restores the flag and
		// fails, so the wait can be cancelled.
		while (!(checkPinPadButtons(true))) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new RuntimeException("Interrupted while waiting for condition", e);
			}
		}
		try {
			//небольшая задержка перед запуском ввода пин-кода
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before failing, so callers further up still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new RuntimeException("Interrupted while waiting for condition", e);
		}

		//получение специфичных для вызываемого метода входных параметров
		Bundle params = getPinPadParams(pan);
		//запуск механизма ввода пин-кода
		handlePinEntry(params);
		// Always returns 0. Input runs asynchronously and its outcome arrives through
		// PinpadInputListener, not through this return value.
		return 0;
	}

	/**
	 * Обработчик получения введенного пин-кода
	 */
	public class PinpadInputListener implements PinInputListener {

		@Override
		public void onInput(int len, int key) {
			Logger.getInstance().debug(TAG, MessageFormatter.format("length=", len, "  value=", key));
			// Read once into a local so a concurrent setPinPadCallback cannot turn it null between
			// the check and the call.
			PinPadCallback callback = pinPadCallback;
			if (callback != null) {
				// A length of 0 means the entered digits were cleared; any other length counts as
				// a new digit.
				if (len == 0) {
					callback.onClearPressed();
				} else {
					callback.onNumPressed();
				}
			}
		}

		@Override
		public void onConfirm(byte[] pinBlock, boolean isOnlinePin) {
			Logger.getInstance().info(TAG, "PIN confirmed");
			// The device hands the block over as hex text, which is decoded into raw bytes, e.g.
			// "0A1F" becomes {0x0A, 0x1F}. A null block is reported as an error, not as a cancel.
			currentPinBlock = pinBlock != null ? HexUtil.hexToBytes(new String(pinBlock)) : null;
			if (currentPinBlock == null) {
				setFlags(null, false, false, true);
			} else
				setFlags(currentPinBlock, true, false, false);
		}

		@Override
		public void onConfirm_dukpt(byte[] ksn, byte[] pinBlock) {
		}

		@Override
		public void onCancel() {
			Logger.getInstance().info(TAG, "PIN cancelled");
			setFlags(null, false, true, false);
		}

		@Override
		public void onError(int i) {
			Logger.getInstance().info(TAG, "PIN error. Error code: " + i);
			setFlags(null, false, false, true);
		}

		@Override
		public void onTimeOut() {
			Logger.getInstance().info(TAG, "PIN timeout");
			// Sets the same flags as onCancel, so a timeout cannot be told apart from a user
			// cancel downstream.
			setFlags(null, false, true, false);
		}
	}
	private PinpadInputListener pinpadListener = new PinpadInputListener();

	/**
	 * Форматирование строки, содержащей пин-код и pan, для последующего шифрования (расчета
	 * результирующего pin-блока)
	 * @param pan номер карты
	 * @param pin пин-код
	 * @return байтовый массив pinblock-a
	 * @throws CryptoDeviceException
	 */
	public byte[] getPinBlock(byte[] pan, byte[] pin) throws CryptoDeviceException {
		String cpin = new String(pin); //пин-код
		String cpan = new String(pan); //номер карты
		// PIN field: "0", the PIN length, the digits, then 'F' padding up to 16 hex characters.
		// For example, PIN "1234" gives "041234FFFFFFFFFF". The loop ends only if this string is
		// at most 16 characters long.
		cpin = String.format("%s%X%s", "0", cpin.length(), cpin);
		StringBuilder pinV = new StringBuilder(cpin);
		while (pinV.length() != 16)
			pinV.append("F");

		// PAN field: "0000" plus the 12 digits before the last one. The PAN needs at least 13
		// characters or substring throws. For example, "4111111111111111" gives
		// "0000111111111111", and XOR with the PIN field above gives "041225EEEEEEEEEE".
		cpan = "0000" + cpan.substring(cpan.length() - 13, cpan.length() - 1);
		String resultXor = xorHex(pinV.toString(), cpan);
		byte[] arr = hexStringToByteArray(resultXor);

		int respCode = -1;
		byte[] pinBlock = null;
		try {
			// Sized for the 16 hex characters of arr, i.e. 8 bytes.
			pinBlock = new byte[8];
			respCode = pinPad.calculateDes(0, 1, 2, KeyManager.SPIN_KEY,
				arr, pinBlock);
		} catch (Exception e) {
			Logger.getInstance().error(TAG, Log.getStackTraceString(e));
			throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_ENCRYPT_DATA);
		}

		// On a non-zero device code this falls back to the block last received in onConfirm, which
		// may be null.
		return (respCode == 0) ? pinBlock : currentPinBlock;
	}

	/**
	 * Converts two hex characters per byte; an odd length throws IllegalArgumentException.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("Длина HEX строки должна быть чётной");
		}
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
				+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

	private int fromHex(char c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'A' && c <= 'F') return c - 'A' + 10;
		if (c >= 'a' && c <= 'f') return c - 'a' + 10;
		throw new IllegalArgumentException();
	}

	private char toHex(int value) {
		if (value < 0 || value > 15) throw new IllegalArgumentException();
		return "0123456789ABCDEF".charAt(value);
	}

	/**
	 * XORs digit by digit over hex1's length. hex2 must be at least as long, and both must hold
	 * only hex digits, otherwise fromHex throws.
	 */
	private String xorHex(String hex1, String hex2) {
		int len = hex1.length();
		char[] result = new char[len];

		for (int i = 0; i < len; i++) {
			int val1 = fromHex(hex1.charAt(i));
			int val2 = fromHex(hex2.charAt(i));
			result[i] = toHex(val1 ^ val2);
		}
		return (new String(result)).toUpperCase();
	}

	/**
	 * Функция остановки сеанса ввода пин-кода
	 * @throws CryptoDeviceException
	 */
	@Override
	public void stopOnlinePinEntry() throws CryptoDeviceException {
		// Ends device input before clearing buttons and views. getPinPadParams reads those views,
		// so a new session needs them set again.
		pinPad.EndPinInputEvent(16);
		clearButtons();
		pinPadViewConfigurator.clear();
	}

	/**
	 * Функция преждевременного завершения ввода пин-кода
	 */
	@Override
	public void interruptOnlinePinEntry() {
		defaultOnlinePinEntryTimeout();
	}

	/**
	 * Функция вызова контроллера, который делает необходимые действия и реакции на полученный пин-блок
	 * @return код ошибки
	 */
	@Override
	public int onlinePinEntered(byte[] pinBlock) {
		return defaultOnlinePinEntered(pinBlock);
	}

	@Override
	public int getPinScreenId() {
		return 149;
	}

	/**
	 * Формирование в виде json-строки необходимого представления конфигурации окна ввода пин-кода
	 * @return json-строка
	 */
	private String createCustomKeyboardJson() {
		// Stays empty if the JSON cannot be built, and that empty string is then passed to the
		// device as the layout.
		String result = "";
		try {
			JSONObject o = new JSONObject("{\"body_area\":{\"left\":0,\"top\":0,\"height\":1280," +
				"\"width\":720,\"backgroundImage\":\"\"},\"body_imageview\":{\"left\":0,\"top\":0," +
				"\"height\":1280,\"width\":720,\"backgroundImage\":\"bodyImage\"," +
				"\"borderStyle\":\"none\",\"display\":\"\"},\"backspace\":{\"left\":0,\"top\":0," +
				"\"height\":0,\"width\":0,\"backgroundImage\":\"\",\"borderStyle\":\"none\"," +
				"\"display\":\"none\"},\"title\":{},\"head\":{\"left\":0,\"top\":70,\"height\":70," +
				"\"width\":720,\"display\":\"none\",\"borderStyle\":\"solid\"},\"money\":{\"left\":0," +
				"\"top\":140,\"height\":70,\"width\":480,\"display\":\"none\",\"borderStyle\":\"solid\"}," +
				"\"info\":{},\"imageview\":{\"left\":0,\"top\":180,\"height\":201,\"width\":720," +
				"\"backgroundImage\":\"\",\"borderStyle\":\"top\"},\"view\":{\"left\":0,\"top\":240," +
				"\"height\":0,\"width\":480,\"backgroundImage\":\"\",\"borderStyle\":\"\"}," +
				"\"key_area\":{\"left\":0,\"top\":600,\"height\":640,\"width\":720," +
				"\"backgroundImage\":\"\"},\"key_imageview\":{\"left\":0,\"top\":0,\"height\":590," +
				"\"width\":720,\"backgroundImage\":\"\"},\"key_cancel\":{\"left\":0,\"top\":0," +
				"\"height\":0,\"width\":0,\"backgroundImage\":\"\",\"fontSize\":20,\"display\":\"\"," +
				"\"borderStyle\":\"none\"},\"key_blank1\":{\"left\":0,\"top\":0,\"height\":0," +
				"\"width\":0,\"backgroundImage\":\"\",\"fontSize\":20,\"display\":\"\"," +
				"\"borderStyle\":\"none\"},\"key_blank2\":{\"left\":0,\"top\":0,\"height\":0," +
				"\"width\":0,\"backgroundImage\":\"\",\"fontSize\":20,\"display\":\"\"," +
				"\"borderStyle\":\"none\"}}");
			// Keys that also appear in the template above, such as key_cancel, are overwritten
			// with the live button geometry.
			for (String k : buttons.keySet()) {
				o.put(getKey(k), getKeyBody(buttons.get(k)));
			}
			o.put("echo", getPinEchoBody(pinPadViewConfigurator.getPinEchoView()));
			result = o.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		Log.w(TAG, result);
		return result;
	}

	/**
	 * Renders the whole root view at its current size. The view must already be laid out, because
	 * a zero width or height makes createBitmap throw.
	 */
	private Bitmap getBitmapFromView(View view) {
		View v1 = view.getRootView();
		int width = v1.getWidth();
		int height = v1.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v1.layout(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
		v1.draw(canvas);
		return bitmap;
	}

	/**
	 * Maps button names to device layout keys; any other name is passed through MessageFormatter
	 * with the "key_" prefix.
	 */
	private String getKey(String constantKey) {
		if ("enter".equals(constantKey))
			return "key_ok";
		else if ("cancel".equals(constantKey))
			return "key_cancel";
		else if ("back".equals(constantKey))
			return "key_del";
		else if (".".equals(constantKey))
			return "key_blank1";
		else if ("00".equals(constantKey))
			return "key_blank2";
		return MessageFormatter.format("key_", constantKey);
	}

	private JSONObject getKeyBody(View view) throws JSONException {
		int loc[] = new int[2];
		view.getLocationOnScreen(loc);
		JSONObject obj = new JSONObject();
		obj.put("left", loc[0]);
		// Key positions are relative to key_area, whose top is 600 in the template, so 600 is
		// subtracted from the screen y; change both together.
		obj.put("top", loc[1] - 600);
		obj.put("width", view.getWidth());
		obj.put("height", view.getHeight());
		obj.put("fontSize", 30);
		obj.put("borderStyle", "none");
		obj.put("backgroundImage", "");
		obj.put("display", "");
		return obj;
	}

	private JSONObject getPinEchoBody(View view) throws JSONException {
		int loc[] = new int[2];
		view.getLocationOnScreen(loc);
		JSONObject obj = new JSONObject();
		obj.put("left", loc[0]);
		// Unlike the keys, the echo field keeps absolute screen coordinates.
		obj.put("top", loc[1]);
		obj.put("width", view.getWidth());
		obj.put("height", view.getHeight());
		obj.put("borderStyle", "none");
		obj.put("backgroundImage", "");
		return obj;
	}

	/*
	Формирование пакета входных параметров для пин-пада
	 */
	private Bundle getPinPadParams(String pan) {
		Bundle bundle = new Bundle();
		bundle.putString("cardNo", pan);
		//звук при нажатии
		bundle.putBoolean("sound", true);
		bundle.putBoolean("bypass", false);
		//список поддерживаемых длин пин-кода
		bundle.putString("supportPinLen", "4,5,6,7,8,9,10,11,12");
		//на весь экран
		bundle.putBoolean("FullScreen", true);
		bundle.putBoolean("onlinePin", true);
		//номер рабочего PIN-ключа
		bundle.putInt("PINKeyNo", KeyManager.SPIN_KEY);
		//таймаут ввода, мс
		bundle.putLong("timeOutMS", 60000L);
		//цвет шрифта
		bundle.putIntArray("textColor", new int[] {-1, -1, 0xff000000, 0x00, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
		bundle.putBoolean("inputBySP", false);
		bundle.putBoolean("randomKeyboard", false);
		bundle.putBoolean("randomKeyboardLocation", false);
		//разрешить формировать json-конфигурацию отображения
		bundle.putBoolean("customization", true);
		// The JSON and the bitmap are built from the configurator's current views, so both views
		// must be set and laid out before startOnlinePinEntry.
		String customJson = createCustomKeyboardJson();
		//передать json-конфигурацию (разметку)
		bundle.putString("strJson", customJson);
		//передать bitmap для отображения
		bundle.putParcelable("bodyBitmap", getBitmapFromView(pinPadViewConfigurator.getPinEnteredView()));
		return bundle;
	}

	/**
	 * Запуск на пинпаде в обработку входные данные
	 * @param bundle пакет входных параметров
	 */
	private void handlePinEntry(Bundle bundle) {
		try {
			// A failure to start is logged and reported through the error flag; startOnlinePinEntry
			// still returns 0.
			pinPad.getPinBlockEx(bundle, pinpadListener);
		} catch(Exception e) {
			Logger.getInstance().error(TAG, "handle pin entry exception: " +
				Log.getStackTraceString(e));
			setFlags(null, false, false, true);
		}
	}
}
