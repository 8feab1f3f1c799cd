package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

/**
 * Singleton for PIN key operations on the pin pad; only saveKey talks to the device.
 */
public class SPINKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor {

	private static final Object instanceLock = new Object();
	private static final String TAG = SPINKeyOperationHandler.class.getSimpleName();
	private static volatile SPINKeyOperationHandler ourInstance;
	private final PinPadProviderImpl pinPad;

	private SPINKeyOperationHandler(final PinPadProviderImpl pinPad) {
		this.pinPad = pinPad;
	}

	/**
	 * Функция возвращает объект класса-обработчика для ключ-операций PIN с типом ключа FixedKey
	 * @param pinPad ссылка на обработчик пин-пад устройтва
	 * @return объект, методы которого можно применять для работы с PIN ключом
	 */
	public static SPINKeyOperationHandler getInstance(final PinPadProviderImpl pinPad) {
		// Only the first call's pinPad is kept; later calls ignore the argument.
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new SPINKeyOperationHandler(pinPad);
				}
			}
		}
		return ourInstance;
	}

	/*
	 * Не реализовано: только пишет в лог
	 */
	@Override
	public byte[] getKeyKcv() throws CryptoDeviceException {
		Logger.getInstance().error(TAG, "getKeyKcv is not implemented");
		return new byte[0];
	}

	/*
	 * Не реализовано: только пишет в лог
	 */
	@Override
	public String getKeyKcvStr() throws CryptoDeviceException {
		Logger.getInstance().error(TAG, "getKeyKcvStr is not implemented");
		return null;
	}

	/**
	 * Сохранение PIN ключа в пинпад-устройстве
	 * @param bytes набор байт, содержащий ключ
	 * @throws CryptoDeviceException
	 */
	@Override
	public void saveKey(byte[] bytes) throws CryptoDeviceException {
		boolean spinKey;

		try {
			// SPIN_KEY is also "PINKeyNo" in OnlinePinEntryHandler.getPinPadParams and the key of
			// the calculateDes call in getPinBlock.
			spinKey = pinPad.loadWorkKey(2,
					KeyManager.MPIN_KEY,
					KeyManager.SPIN_KEY,
					bytes, null);
		} catch (Exception ex) {
			Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
		}

		// A false return is logged and mapped to the same NOT_LOADED_SPIN as a device exception.
		if (!spinKey) {
			Logger.getInstance().error(TAG, String.format("Failed load spinKey=%b", spinKey));
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SPIN);
		}
	}
}
