package com.tormerix.services;

import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;

import payment.HexUtils;
import app.payment.LogUtil;

import annotation.NonNull2;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

import app.pos.device.PosSecurityFacade;
import app.pos.device.HexUtil;
import device.BlockCipherUtil;
import app.pboc.HexLogger;
import logging.Logger;

public class PinpadBinder extends BaseBinder {
	private PosSecurityFacade spdev = new PosSecurityFacade();

	@Override
	@JavascriptInterface
	public boolean deleteKeyOwner(int area, int mkIndex, int keyType, @NonNull2 String owner) throws Exception {
		validateNull(owner, "ownerPackName");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkIndex, "mkid", 1);
		validateMaxNumber(mkIndex, "mkid", 1000);
		validateInclude(keyType,"keyType", HexUtils.KEY_TYPES);
		int keyIndex = getKeyIndex(area, keyType, mkIndex);
		List list = KeyTools.GetKeyOwnerStringList(keyIndex, keyType);
		if (list != null) {
			Logger.logInfo(getClass(), "删除之前的owner " + list.toString());
			Logger.logInfo(getClass(), "Delete the previous owner " + list.toString());
			list.remove(owner);
			Logger.logInfo(getClass(), "删除之后的owner " + list.toString());
			Logger.logInfo(getClass(), "The owner after the deletion " + list.toString());
		}
		return true;
	}

	@Override
	@JavascriptInterface
	public String encryptData(int desType, @NonNull2 String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (desType) {
			case 1:
				spdev.calDes(10, bcdData.length, bcdData, desData, 1);
				break;
			case 2:
				spdev.calDes(6, bcdData.length, bcdData, desData, 1);
				break;
			case 3:
				spdev.calDes(11, bcdData.length, bcdData, desData, 1);
				break;
			case 4:
				spdev.calDes(9, bcdData.length, bcdData, desData, 1);
				break;
			case 5:
				spdev.calDes(12, bcdData.length, bcdData, desData, 1);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		Class logClass = CipherLogHelper.logHexData(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
		HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@Override
	@JavascriptInterface
	public String decryptData(int desType, @NonNull2 String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (desType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				spdev.calDes(6, bcdData.length, bcdData, desData, 0);
				break;
			case 3:
				spdev.calDes(11, bcdData.length, bcdData, desData, 0);
				break;
			case 4:
				spdev.calDes(9, bcdData.length, bcdData, desData, 0);
				break;
			case 5:
				spdev.calDes(12, bcdData.length, bcdData, desData, 0);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
		Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
		Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@Override
	public String encryptDataBySnKey(@NonNull2 String data) throws Exception {
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret = spdev.calDes(64, bcdData.length, bcdData, desData, 1);
		LogUtil.log("The encrypted return value is ", ret,
				ResultLogHelper.logResult("加密返回值为 ", ret, getClass(), this));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@Override
	@JavascriptInterface
	public byte[] encrypByRsaPri(int area, @NonNull2 byte[] data) {
		try {
			validateMinNumber(area, "rsa index", 0);
			validateMaxNumber(area, "rsa index", 20);
			byte[] legalKey = KeyTools.GetKeyBytes(area, 18);
			PrivateKey privateKey = getPrivateKey(legalKey);
			return encryptByRSA(privateKey, data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	@JavascriptInterface
	public byte[] encrypByRsaPub(int area, @NonNull2 byte[] data) {
		try {
			validateMinNumber(area, "rsa index", 0);
			validateMaxNumber(area, "rsa index", 20);
			byte[] legalKey = KeyTools.GetKeyBytes(area, 17);
			PublicKey publicKey = getPublicKey(legalKey);
			return encryptByRSA(publicKey, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String encryptDataCBCByArea(int area, int mkid, int keyType, @NonNull2 String data, @NonNull2 String iv) throws Exception {
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		validateEqual(iv.length(), "iv", 16);
		validateMinNumber(data.length(), "data", 16);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = BlockCipherUtil.xorWithIv(HexUtil.hexToBytes(data, data.length()), HexUtil.hexToBytes(iv, iv.length()), 8);
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				if (!LoadTpkOfArea(area, mkid)) return null;
				ret = spdev.calDes(58, bcdData.length, bcdData, desData, 3);
				break;
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 3);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 3);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 3);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("encryptDataCBCByArea ret:", ret, getClass());
		if (ret == 0) {
			Class logClass = CipherLogHelper.logHexData(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
			HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	@Override
	public String decryptDataCBCByArea(int area, int mkid, int keyType, @NonNull2 String data, @NonNull2 String iv) throws Exception {
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		validateEqual(iv.length(), "iv", 16);
		validateMinNumber(data.length(), "data", 16);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 2);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 2);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 2);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("decryptDataCBCByArea ret:", ret, getClass());
		if (ret == 0) {
			desData = BlockCipherUtil.xorWithIv(desData, HexUtil.hexToBytes(iv, iv.length()), 8);
			Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
			Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
			Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	@Override
	@JavascriptInterface
	public String encryptDataSM4ByArea(int area, int mkid, int keyType, @NonNull2 String data) throws Exception {
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (keyType) {
			case 1:
				if (!LoadTpkSM4OfArea(area, mkid)) throw new Exception("Failed to load tpk");
				spdev.calDes(58, bcdData.length, bcdData, desData, 1);
				break;
			case 2:
				if (!LoadTekSM4OfArea(area, mkid)) throw new Exception("Failed to load tek");
				spdev.calDes(56, bcdData.length, bcdData, desData, 1);
				break;
			case 3:
				if (!LoadTakSM4OfArea(area, mkid)) throw new Exception("Failed to load tak");
				spdev.calDes(57, bcdData.length, bcdData, desData, 1);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		Class logClass = CipherLogHelper.logHexData(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
		HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@Override
	@JavascriptInterface
	public String decryptDataSM4ByArea(int area, int mkid, int keyType, @NonNull2 String data) throws Exception {
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		switch (keyType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				if (!LoadTekSM4OfArea(area, mkid)) throw new Exception("Failed to load tek");
				spdev.calDes(56, bcdData.length, bcdData, desData, 0);
				break;
			case 3:
				if (!LoadTakSM4OfArea(area, mkid)) throw new Exception("Failed to load tak");
				spdev.calDes(57, bcdData.length, bcdData, desData, 0);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
		Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
		Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@Override
	@JavascriptInterface
	public String encryptDataByArea(int area, int mkid, int keyType, @NonNull2 String data) throws Exception {
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				if (!LoadTpkOfArea(area, mkid)) return null;
				ret = spdev.calDes(58, bcdData.length, bcdData, desData, 1);
				break;
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 1);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 1);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 1);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("encryptDataByArea ret:", ret, getClass());
		if (ret == 0) {
			Class logClass = CipherLogHelper.logHexData(desData, desData.length, new StringBuilder("加密后的数据:"), getClass(), this);
			HexLogger.logHex(desData, desData.length, new StringBuilder("Encrypted data:"), logClass);
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

	@Override
	@JavascriptInterface
	public String decryptDataByindex(int keyIndex, @NonNull2 String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		spdev.calDes(keyIndex, bcdData.length, bcdData, desData, 0);
		Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
		Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
		Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
		return HexUtil.bytesToString(desData, 0, desData.length);
	}

	@Override
	@JavascriptInterface
	public String decryptDataByArea(int area, int mkid, int keyType, @NonNull2 String data) throws Exception {
		validateNull(data, "data");
		validateMinNumber(area, "area", 1);
		validateMaxNumber(area, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(area, mkid, keyType)) {
			Logger.logError(getClass(), "用户非法，请添加owner列表");
			Logger.logError(getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}
		byte[] lengthBuffer = new byte[LengthCalculator.lengthModulo(data, 2, data.length() / 2)];
		byte[] bcdData = HexUtil.hexToBytes(data, data.length());
		HexLogger.logHex(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] desData = new byte[bcdData.length];
		int ret;
		switch (keyType) {
			case 1:
				throw new Exception("KeyType.PIN_KEY cannot be used to decrypt");
			case 2:
				if (!LoadTekOfArea(area, mkid)) return null;
				ret = spdev.calDes(56, bcdData.length, bcdData, desData, 0);
				break;
			case 3:
				if (!LoadTakOfArea(area, mkid)) return null;
				ret = spdev.calDes(57, bcdData.length, bcdData, desData, 0);
				break;
			case 6:
				if (!LoadTdkOfAreaWithoutEnc(area, mkid)) return null;
				ret = spdev.calDes(55, bcdData.length, bcdData, desData, 0);
				break;
			default:
				throw new Exception("KeyType does not exist");
		}
		LogUtil.log("decryptDataByArea ret:", ret, getClass());
		if (ret == 0) {
			Logger.logInfo(getClass(), "解密后的数据:".concat(new String(desData)));
			Logger.logInfo(getClass(), "Decryption data:".concat(new String(desData)));
			Logger.logInfo(getClass(), HexUtil.toHexString(desData, desData.length));
			return HexUtil.bytesToString(desData, 0, desData.length);
		}
		return null;
	}

}
