package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractOperationHandler;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyStorageAccessor;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.MACCalculator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

/**
 * Singleton for SMAC key operations on the pin pad.
 */
public class SMACKeyOperationHandler extends AbstractOperationHandler implements KeyStorageAccessor, MACCalculator {

	private static final Object instanceLock = new Object();
	private static final String TAG = SMACKeyOperationHandler.class.getSimpleName();
	private static volatile SMACKeyOperationHandler ourInstance;
	private final PinPadProviderImpl pinPad;

	private SMACKeyOperationHandler(final PinPadProviderImpl pinPad) {
		this.pinPad = pinPad;
	}

	/**
	 * Функция возвращает объект класса-обработчика для ключ-операций SMAC с типом ключа FixedKey
	 * @param pinPad ссылка на обработчик пин-пад устройтва
	 * @return объект, методы которого можно применять для работы с SMAC ключом
	 */
	public static SMACKeyOperationHandler getInstance(final PinPadProviderImpl pinPad) {
		// The pinPad argument is used only by the first call; later calls return the existing
		// instance and ignore it.
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new SMACKeyOperationHandler(pinPad);
				}
			}
		}
		return ourInstance;
	}

	/**
	 * Получение MAC от переданного набора байт с использованием SMAC ключа
	 * @param bytes пакет данных для которых надо рассчитать MAC
	 * @return байтовый массив (MAC)
	 * @throws CryptoDeviceException
	 */
	@Override
	public byte[] calcMAC(byte[] bytes) throws CryptoDeviceException {
		byte[] result;
		try {
			result = pinPad.calcMAC(KeyManager.SMAC_KEY,
				bytes, 17);
			// Only an 8-byte MAC is accepted; a null result or any other length gives null, not an
			// exception.
			if (result != null && result.length == 8) {
				return result;
			}
		} catch (Exception ex) {
			Logger.getInstance().warn(TAG, String.format("While calculate MAC get exception %s", ex.toString()));
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_CALC_MAC);
		}
		return null;
	}

	@Override
	public String calcMACStr(byte[] bytes) throws CryptoDeviceException {
		return bytesToString(this.calcMAC(bytes));
	}

	@Override
	public byte[] getKeyKcv() throws CryptoDeviceException {
		return EncryptionUtils.calcKCV(pinPad, KeyManager.SMAC_KEY);
	}

	@Override
	public String getKeyKcvStr() throws CryptoDeviceException {
		return bytesToString(this.getKeyKcv());
	}

	/**
	 * Сохранение SMAC ключа в пинпад-устройстве
	 * @param bytes набор байт, содержащий ключ
	 * @throws CryptoDeviceException
	 */
	@Override
	public void saveKey(byte[] bytes) throws CryptoDeviceException {
		boolean smacKey;
		try {
			smacKey = pinPad.loadWorkKey(1,
				KeyManager.MMAC_KEY,
				KeyManager.SMAC_KEY,
				bytes, null);
		} catch (Exception ex) {
			Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
		}

		// A false return is logged and ends in the same NOT_LOADED_SMAC as a device exception.
		if (!smacKey) {
			Logger.getInstance().error(TAG, String.format("Failed load smacKey=%b", smacKey));
			throw new CryptoDeviceException(CryptoDeviceErrors.NOT_LOADED_SMAC);
		}
	}
}
