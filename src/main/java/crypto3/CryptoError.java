/*
 * Defines the crypto module's error codes. Each constant carries a local number, and code()
 * combines that number with the crypto module's code into a single decimal string. getAllCodes
 * hands out a fixed array of every constant.
 */
package crypto3;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum CryptoError implements ErrorCode {
	CANNOT_INIT_KEYSTORE(100),
	CANNOT_GENERATE_MASTER_KEY(101),
	CANNOT_GET_MASTER_KEY(102),
	CANNOT_CREATE_CIPHER_FOR_MASTER_KEY(103),
	CANNOT_INIT_CIPHER_FOR_MASTER_KEY(104),
	CANNOT_ENCRYPT(105),
	CANNOT_DECRYPT(106),
	KEY_INSECURE(107),
	CANNOT_GET_KEYSTORE_ENCRYPTER_KEY(108),
	CANNOT_CREATE_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY(109),
	CANNOT_INIT_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY(110),
	CANNOT_STRONG_BOX(111),
	CANNOT_WRITE_ENCRYPTION_KEY(112),
	CANNOT_READ_ENCRYPTION_KEY(113),
	INCORRECT_OS_VERSION(200);

	public final int errorCode;

	CryptoError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String code() {
		// The module code is multiplied by 1000 and the local number is added. With a module code
		// of 3, CANNOT_DECRYPT (106) yields "3106". The local numbers shown stay below 1000, so
		// they never overlap the module digits.
		return String.valueOf(ModuleCode.MODULE_CRYPTO.code * 1_000 + errorCode);
	}

	@Override
	public ModuleCode getModuleCode() {
		return ModuleCode.MODULE_CRYPTO;
	}

	@Override
	public int getValue() {
		return errorCode;
	}

	public static CryptoError[] getAllCodes() {
		// The array is built by hand in declaration order, so a constant added to the enum appears
		// here only if it is also listed.
		return new CryptoError[]{
				CANNOT_INIT_KEYSTORE,
				CANNOT_GENERATE_MASTER_KEY,
				CANNOT_GET_MASTER_KEY,
				CANNOT_CREATE_CIPHER_FOR_MASTER_KEY,
				CANNOT_INIT_CIPHER_FOR_MASTER_KEY,
				CANNOT_ENCRYPT,
				CANNOT_DECRYPT,
				KEY_INSECURE,
				CANNOT_GET_KEYSTORE_ENCRYPTER_KEY,
				CANNOT_CREATE_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY,
				CANNOT_INIT_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY,
				CANNOT_STRONG_BOX,
				CANNOT_WRITE_ENCRYPTION_KEY,
				CANNOT_READ_ENCRYPTION_KEY,
				INCORRECT_OS_VERSION};
	}
}
