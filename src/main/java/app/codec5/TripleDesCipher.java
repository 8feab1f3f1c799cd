/*
 * Symmetric cipher helpers over single DES and triple DES in ECB mode without padding, plus XOR
 * utilities. Hex and byte inputs are turned into bytes through ByteUtils, and the packet methods
 * decrypt or encrypt only a middle field: they skip a header, leave the last two bytes and any
 * remainder under one 8-byte block untouched, and copy the result back into a copy of the whole
 * packet. With no padding, data given to a cipher must be a multiple of 8 bytes, and failures
 * inside the cipher code are printed and turned into null.
 */
package app.codec5;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
	/**
	 * Used both as the Cipher transformation and as the SecretKeySpec algorithm name; NoPadding
	 * means input length must be a multiple of 8 bytes.
	 */
	public final static String transformation = "DESede/ECB/NoPadding";

	/**
	 * 两个等长的字节数组Xor运算
	 * 
	 * @param srcBytes
	 *            数组1
	 * @param xorBytes
	 *            数组2
	 * @return Xor后的结果数组
	 */
	public static byte[] xorBytes(byte[] srcBytes, byte[] xorBytes) {
		// Unequal lengths give null rather than throwing.
		if (srcBytes.length != xorBytes.length) {
			return null;
		}
		byte[] returnBytes = new byte[srcBytes.length];
		for (int i = 0; i < srcBytes.length; i++) {
			returnBytes[i] = (byte) (srcBytes[i] ^ xorBytes[i]);
		}
		return returnBytes;
	}

	/**
	 * 对数组的前length个长度的byte做xor运算，初始值0
	 * 
	 * @param byteData
	 *            待做xor运算的数组
	 * @param length
	 *            要做xor运算的长度
	 * @return xor后计算检查值
	 */
	public static int xorChecksum(byte[] byteData, int length) {
		int checksumTemp = 0;
		// XORs the first length bytes as unsigned values into a 0..255 result; e.g. {0x01, 0x03}
		// gives 0x02, length 0 gives 0, and a length past the array throws.
		for (int i = 0; i < length; i++) {
			checksumTemp ^= byteData[i] & 0xff;
		}
		return checksumTemp;

	}

	/**
	 * 字符串的3DES ECB解密
	 * 
	 * @param hexString
	 *            被解密的16进制字符串
	 * @param key
	 *            密钥16进制字符串
	 * @return 解密后的16进制字符串
	 */
	public static String decryptTripleDesHex(String hexString, String key) {
		String returnValue = null;
		try {

			// Unlike the encrypt methods, the key bytes are passed as they are, with no 16-to-24
			// byte expansion.
			byte[] bKey = ByteUtils.hexToBytes(key);

			SecretKeySpec myKey = new SecretKeySpec(bKey, transformation);

			Cipher myCipher = Cipher.getInstance(transformation);
			myCipher.init(Cipher.DECRYPT_MODE, myKey);

			byte[] src = ByteUtils.hexToBytes(hexString);
			// With NoPadding, ciphertext whose length is not a multiple of 8 fails here and the
			// method returns null.
			byte[] deCipBytes = myCipher.doFinal(src);

			returnValue = ByteUtils.bytesToHexUpper(deCipBytes);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 用二进制密钥按3DESECB模式解密字节数组
	 * 
	 * @param data
	 *            被解密的字节数组
	 * @param keys
	 *            二进制密钥数组
	 * @return 解密后的字节数组
	 */
	public static byte[] decryptTripleDes(byte[] data, byte[] keys) {
		byte[] enCipBytes = null;
		try {

			// Key bytes go straight into the key spec; any failure in key setup or decryption
			// returns null.
			SecretKeySpec myKey = new SecretKeySpec(keys, transformation);

			Cipher myCipher = Cipher.getInstance(transformation);
			myCipher.init(Cipher.DECRYPT_MODE, myKey);

			enCipBytes = myCipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enCipBytes;
	}

	/**
	 * DES解密，用二进制密钥按DESECB模式解密
	 * 
	 * @param key
	 *            二进制密钥byte[]数组
	 * @param hexString
	 *            下送数据包16进制字符串
	 * @return 解密后的下送报文数据包字节数组
	 */
	public static byte[] decryptDesPacket(byte[] key, String hexString) {
		// skip is a byte offset into src while the check below reads hex characters: chars 10..11
		// are byte 5 and chars 6..9 are bytes 3..4 read as a big-endian 16-bit value. E.g. byte 5
		// equal to 0x30 and bytes 3..4 equal to 0x0005 give skip 5 + 7 = 12; otherwise skip stays
		// 10.
		int skip = 10;

		// 第6个字节为0x30时，按报文中的长度字段计算数据起始位置
		if (hexString.substring(10, 12).equals("30")) {
			skip = Integer.valueOf(hexString.substring(6, 10), 16) + 7;
		}
		byte[] src = ByteUtils.hexToBytes(hexString);

		// The header is read before the key and length checks, so a hex string shorter than 12
		// characters throws StringIndexOutOfBoundsException whatever the key.
		if (key == null || key.length != 8) {
			return null;
		}
		// Packets under 13 bytes come back as the decoded bytes, unchanged.
		if (src.length < 13) {
			return src;
		}

		byte[] deCipBytes = new byte[src.length];
		System.arraycopy(src, 0, deCipBytes, 0, src.length);

		// Only whole 8-byte blocks between skip and the last two bytes are decrypted; e.g. 30
		// bytes with skip 10 give 18 bytes and other 2, so bytes 10..25 are decrypted and bytes
		// 26..29 stay as they were.
		int other = (src.length - skip - 2) % 8;

		// 去掉末尾不足8的倍数部分
		byte[] dec = new byte[src.length - skip - 2 - other];
		System.arraycopy(src, skip, dec, 0, src.length - skip - 2 - other);

		DESKeySpec desKey;
		try {
			// DESKeySpec reads the first 8 bytes of key, which the length check above guarantees.
			desKey = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成
			// 一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成解密操作
			Cipher myCipher = Cipher.getInstance("DES/ECB/NoPadding");
			// 用密匙初始化Cipher对象,解密模式
			myCipher.init(Cipher.DECRYPT_MODE, securekey);
			// 解密数据
			byte[] deData = myCipher.doFinal(dec);
			// 解密后替换掉原数据
			System.arraycopy(deData, 0, deCipBytes, skip, deData.length);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// A copy of the packet with only the decrypted region replaced.
		return deCipBytes;
	}

	/**
	 * 用二进制密钥按3DES模式解密下送数据包
	 * 
	 * @param key
	 *            二进制密钥
	 * @param hexString
	 *            下送数据包16进制字符串
	 * @return 解密后下送报文数据包字节数组
	 */
	public static byte[] decryptTripleDesPacket(byte[] key, String hexString) {
		byte[] src = ByteUtils.hexToBytes(hexString);

		if (key == null || key.length != 16) {
			return null;
		}
		if (src.length < 13) {
			return src;
		}

		byte[] deCipBytes = new byte[src.length];
		System.arraycopy(src, 0, deCipBytes, 0, src.length);

		// Same layout as decryptDesPacket with a fixed 10-byte header: (length - 12) cut down to a
		// multiple of 8 is decrypted starting at byte 10.
		int other = (src.length - 12) % 8;

		byte[] dec = new byte[src.length - 12 - other];
		System.arraycopy(src, 10, dec, 0, src.length - 12 - other);

		try {
			SecretKeySpec deskey;
			// The 16-byte key goes to DESede as it stands, without the K1 K2 K1 expansion used by
			// encryptTripleDes.
			deskey = new SecretKeySpec(key, "DESede");
			// Cipher对象实际完成解密操作
			Cipher myCipher = Cipher.getInstance("DESede/ECB/NoPadding");
			// 用密匙初始化Cipher对象,解密模式
			myCipher.init(Cipher.DECRYPT_MODE, deskey);
			// 解密数据
			byte[] deData = myCipher.doFinal(dec);
			// 解密后替换原数据域
			System.arraycopy(deData, 0, deCipBytes, 10, deData.length);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return deCipBytes;
	}

	/**
	 * 用16进制密钥按3DES模式加密字符串
	 * 
	 * @param hexString
	 *            被加密的16进制字符串
	 * @param key
	 *            16进制密钥字符串（16字节，前8字节复用为第3段密钥）
	 * @return 加密后的16进制字符串
	 */
	public static String encryptTripleDesHex(String hexString, String key) {
		String returnValue = null;
		try {
			byte[] byteKeyTemp = ByteUtils.hexToBytes(key);
			// Expands a 16-byte key to 24 as K1 K2 K1 by copying its first 8 bytes again after the
			// 16; a key shorter than 16 bytes makes arraycopy throw, which returns null.
			byte[] byteKey = new byte[24];
			System.arraycopy(byteKeyTemp, 0, byteKey, 0, 16);
			System.arraycopy(byteKeyTemp, 0, byteKey, 16, 8);

			SecretKeySpec myKey = new SecretKeySpec(byteKey, transformation);

			Cipher myCipher = Cipher.getInstance(transformation);
			myCipher.init(Cipher.ENCRYPT_MODE, myKey);

			byte[] src = ByteUtils.hexToBytes(hexString);
			byte[] enCipBytes = myCipher.doFinal(src);

			returnValue = ByteUtils.bytesToHexUpper(enCipBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 用二进制密钥按3DES模式加密字节数组
	 * 
	 * @param data
	 *            被加密字节数组
	 * @param keys
	 *            二进制密钥
	 * @return 加密后的字节数组
	 */
	public static byte[] encryptTripleDes(byte[] data, byte[] keys) {
		byte[] enCipBytes = null;
		try {
			byte[] byteKey = new byte[24];
			// Same K1 K2 K1 expansion for binary keys; bytes past the first 16 are ignored.
			System.arraycopy(keys, 0, byteKey, 0, 16);
			System.arraycopy(keys, 0, byteKey, 16, 8);

			SecretKeySpec myKey = new SecretKeySpec(byteKey, transformation);

			Cipher myCipher = Cipher.getInstance(transformation);
			myCipher.init(Cipher.ENCRYPT_MODE, myKey);

			enCipBytes = myCipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enCipBytes;
	}

	/**
	 * DES加密，用二进制密钥DESECB模式加密
	 * 
	 * @param key
	 *            二进制密钥byte[]数组
	 * @param hexString
	 *            报文16进制字符串
	 * @return 加密后的字节数组
	 */
	public static byte[] encryptDesPacket(byte[] key, String hexString) {
		// Header handling matches decryptDesPacket, and the header bytes read here lie before skip
		// and stay in plain form, so a packet encrypted here is restored by that method with the
		// same key.
		int skip = 10;

		// 第6个字节为0x30时，按报文中的长度字段计算数据起始位置
		if (hexString.substring(10, 12).equals("30")) {
			skip = Integer.valueOf(hexString.substring(6, 10), 16) + 7;
		}
		byte[] src = ByteUtils.hexToBytes(hexString);
		if (key == null || key.length != 8) {
			return null;
		}
		if (src.length < 13) {
			return src;
		}

		byte[] enCipBytes = new byte[src.length];
		System.arraycopy(src, 0, enCipBytes, 0, src.length);

		int other = (src.length - skip - 2) % 8;
		// These diagnostic lengths go to standard error on every call.
		System.err.println("src.length=[" + src.length + "]");
		System.err.println("other=====" + other);
		// 去掉末尾不足8的倍数部分
		byte[] encData = new byte[src.length - skip - 2 - other];
		System.arraycopy(src, skip, encData, 0, src.length - skip - 2 - other);
		System.err.println("encData.lenth=====" + encData.length);

		DESKeySpec desKey;
		try {
			desKey = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成
			// 一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// Cipher对象实际完成加密操作
			Cipher myCipher = Cipher.getInstance("DES/ECB/NoPadding");
			// 用密匙初始化Cipher对象,加密模式
			myCipher.init(Cipher.ENCRYPT_MODE, securekey);
			// 加密数据
			byte[] enData = myCipher.doFinal(encData);
			// 加密后替换原数据域
			System.arraycopy(enData, 0, enCipBytes, skip, enData.length);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return enCipBytes;
	}

	/**
	 * 用二进制密钥按3DES模式加密数据包
	 * 
	 * @param key
	 *            二进制密钥
	 * @param hexString
	 *            报文16进制字符串
	 * @return 加密后的报文数据包字节数组
	 */
	public static byte[] encryptTripleDesPacket(byte[] key, String hexString) {
		byte[] src = ByteUtils.hexToBytes(hexString);
		if (key == null || key.length != 16) {
			return null;
		}
		if (src.length < 13) {
			return src;
		}

		byte[] enCipBytes = new byte[src.length];
		System.arraycopy(src, 0, enCipBytes, 0, src.length);

		int other = (src.length - 12) % 8; // 去掉末尾不足8的倍数部分

		System.err.println("src.length=[" + src.length + "]");
		System.err.println("other=====" + other);

		// Encrypts whole 8-byte blocks from byte 10 up to the last two bytes, leaving the header,
		// remainder and trailer in plain form, the reverse of decryptTripleDesPacket.
		byte[] encData = new byte[src.length - 12 - other];
		System.arraycopy(src, 10, encData, 0, src.length - 12 - other);
		System.err.println("encData.lenth=====" + encData.length);
		try {
			SecretKeySpec deskey;
			// Unlike encryptTripleDes, the 16-byte key is not expanded to 24 bytes here.
			deskey = new SecretKeySpec(key, "DESede");
			Cipher myCipher = Cipher.getInstance("DESede/ECB/NoPadding");
			myCipher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] enData = myCipher.doFinal(encData);
			// 加密后替换原数据域
			System.arraycopy(enData, 0, enCipBytes, 10, enData.length);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return enCipBytes;
	}

}
