/*
 * Stores extra symmetric keys by index from 1 to 60000 and uses them for AES, 3DES and key check
 * values. Key bytes are saved and fetched through KeyTools under a fixed type of 22. The set of
 * stored indices is kept as strings in PosConfig, and getKeyList reads that set. The class holds
 * no key state of its own, so the holder singleton and any instance built with the public
 * constructor see the same keys.
 */
package com.tormerix.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.tormerix.base.application.BaseBinder;

import app.pos.device.AesCrypto;
import app.pos.device.PosConfig;
import device.TripleDes;

/**
 *额外密钥管理服务
 */
public class ExtraPinpadBinder extends BaseBinder {
	private static final String TAG = "ExtraPinpadBinder";

	/**
	 * The JVM runs this holder's static initializer once, on the first getInstance call, so that
	 * call creates the shared instance.
	 */
	public static class ExtraPinpadBinderHolder {
		private static final ExtraPinpadBinder instance = new ExtraPinpadBinder();

		private ExtraPinpadBinderHolder() {}
	}

	public static ExtraPinpadBinder getInstance() {
		return ExtraPinpadBinderHolder.instance;
	}

	public ExtraPinpadBinder() {
		super(0);
	}

	/**
	 * 删除所有额外密钥
	 *
	 * @return 返回false表示failed
	 */
	public boolean deleteAllKey() throws Exception {
		// Clears the index set, then deletes the persisted type-22 files. It returns true on every
		// normal path, so failures show up only as exceptions.
		PosConfig.getInstance().clearKeySet();
		KeyTools.deletePersistFiles(22);
		return true;
	}

	/**
	 * 删除一个额外密钥
	 *
	 * @param index 密钥索引
	 * @return 返回false表示failed
	 */
	public boolean deleteKey(int index) throws Exception {
		// Indices outside 1 to 60000 inclusive are rejected before the set or the stored files are
		// touched; every keyed method here does the same check.
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		PosConfig.getInstance().removeKey(Integer.toString(index));
		KeyTools.deletePersistFiles(index, 22);
		return true;
	}

	/**
	 * 导入8字节或16字节密钥
	 *
	 * @param index    密钥索引
	 * @param keyValue 8字节或16字节密钥值
	 * @return 返回false表示failed
	 */
	public boolean loadKey(int index, byte[] keyValue) throws Exception {
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		validateNull(keyValue, "keyValue");
		// The index is added to the key set only after SaveKey returns true.
		boolean saved = KeyTools.SaveKey(index, 22, keyValue);
		if (saved) {
			PosConfig.getInstance().saveKey(Integer.toString(index));
		}
		return saved;
	}

	/**
	 * AES 数据加密，返回加密结果
	 *
	 * @param index 密钥索引
	 * @param data 待加密的数据
	 * @return 加密后的数据
	 */
	public byte[] encryptAes(int index, byte[] data) throws Exception {
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		validateNull(data, "data");
		// Key bytes are fetched from KeyTools on every call and are not cached, so a key reloaded
		// with loadKey takes effect on the next call.
		return AesCrypto.encryptBytes(data, KeyTools.GetKeyBytes(index, 22));
	}
	/**
	 * AES 数据解密，返回解密结果
	 *
	 * @param index 密钥索引
	 * @param data 待解密的数据
	 * @return 解密后的数据
	 */
	public byte[] decryptAes(int index, byte[] data) throws Exception {
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		validateNull(data, "data");
		return AesCrypto.decryptBytes(data, KeyTools.GetKeyBytes(index, 22));
	}

	/**
	 * 返回密钥ID列表
	 *
	 * @return 返回已导入的密钥索引列表
	 */
	public List<Integer> getKeyList() {
		// Each stored index string becomes an Integer. The list follows the set's iteration order,
		// and an empty set gives an empty list.
		Set<String> id_set = PosConfig.getInstance().getKeySet();
		List<Integer> id_list = new ArrayList<Integer>();
		for (String key : id_set) {
			id_list.add(Integer.valueOf(key));
		}
		return id_list;
	}

	/**
	 * 3DES 数据加密，返回加密结果
	 *
	 * @param index 密钥索引
	 * @param data 待加密的数据
	 * @return 加密后的数据
	 */
	public byte[] encryptTDes(int index, byte[] data) throws Exception {
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		validateNull(data, "data");
		byte[] keyData = KeyTools.GetKeyBytes(index, 22);
		byte[] result = null;
		result = TripleDes.encrypt(keyData, data);
		// A 24-byte cipher result is cut to its first 16 bytes; results of any other length, or
		// null, are returned unchanged.
		if (result != null && result.length == 24) { //trim
			byte[] ret = new byte[16];
			System.arraycopy(result, 0, ret, 0, ret.length);
			return ret;
		}
		return result;
	}
	/**
	 * 3DES 数据解密，返回解密结果
	 *
	 * @param index 密钥索引
	 * @param data 待解密的数据
	 * @return 解密后的数据
	 */
	public byte[] decryptTDes(int index, byte[] data) throws Exception {
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		validateNull(data, "data");
		byte[] keyData = KeyTools.GetKeyBytes(index, 22);
		byte[] result = null;
		result = TripleDes.decrypt(keyData, data);
		// Applies the same 24-to-16-byte cut as encryptTDes to the decrypted output.
		if (result != null && result.length == 24) {
			byte[] ret = new byte[16];
			System.arraycopy(result, 0, ret, 0, ret.length);
			return ret;
		}
		return result;
	}

	/**
	 * 获取KCV值
	 *
	 * @param index 密钥索引
	 * @return 返回密钥3字节KCV
	 */
	public byte[] getKcv(int index) throws Exception {
		validateMinNumber(index, "index", 1);
		validateMaxNumber(index, "index", 60000);
		byte[] keyData = KeyTools.GetKeyBytes(index, 22);
		// The KCV is the key applied by TripleDes.encrypt to eight zero bytes, keeping the first
		// three bytes of the output.
		byte[] kcv_input = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
		byte[] deskey = new byte[16];
		// An 8-byte key K is doubled to the 16 bytes K followed by K, so single-length and
		// double-length keys both go through the same 16-byte cipher call.
		if (keyData != null && keyData.length == 8) {
			System.arraycopy(keyData, 0, deskey, 0, 8);
			System.arraycopy(keyData, 0, deskey, 8, 8);
		} else if (keyData != null && keyData.length == 16) {
			System.arraycopy(keyData, 0, deskey, 0, 16);
		} else {
			// A missing key or any length other than 8 or 16 bytes raises this exception instead
			// of returning a value.
			throw new IllegalArgumentException("key not found or invalid length");
		}
		byte[] kcv = TripleDes.encrypt(deskey, kcv_input);
		byte[] kcv_ret = new byte[3];
		System.arraycopy(kcv, 0, kcv_ret, 0, 3);
		return kcv_ret;
	}

}
