package com.tormerix.services;

import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import annotation.NonNull2;
import app.pos.device.DeviceUtil;
import app.pos.device.HexUtil;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import app.pos.device.TlvUtil;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import logging.Logger;
import app.crypto2.StringUtil;
import app.payment.LogUtil;

public class PinpadBinder extends BaseBinder {
	private PosSecurityFacade spdev = new PosSecurityFacade();
	private PosSecurityManager mPosSecManager = PosSecurityManager
			.getDefault();

	private PosConfig mPosApp = PosConfig.getInstance();

	private PinEventListener pinEventListener = new PinEventListener();
	private int SpButtonNum = 0;
	private boolean ListenerLock = false;
	private boolean isDukptKey = false;

	@JavascriptInterface
	public boolean format() throws Exception {
		int ret = spdev.erase();
		PosConfig.getInstance().setKeyAreaIndex("");
		if (KeyTools.GetKeyString(1, 16) != null) {
			try {
				validateSdkVersion("2.1.26_20170608");
				mPosSecManager.PedSetWriteKeyResult(1, 0);
			} catch (Exception e) {

			}
		}

		try {
			KeyTools.deleteAllPersistFiles();
		} catch (Exception e) {

		}
		if (ret == 0) {
			Logger.debug(this.getClass(), "format() sucess");
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public String getRandom(int length) throws Exception {

		PosByteArray bArr = spdev.getRandomArray(length);
		HexLogger.log(bArr.buffer, 0, bArr.buffer.length, new StringBuilder("获取随机数byte为："), this.getClass());
		HexLogger.log(bArr.buffer, 0, bArr.buffer.length, new StringBuilder("Get the random number byte is："), this.getClass());
		return HexUtil.toHex(bArr.buffer, 0, length);
	}

	@JavascriptInterface
	public String encryptMagTrack(@NonNull2 String data) throws Exception {
		validateW9110();
		if (data == null) {
			throw new Exception("Data should not be null");
		}
		Logger.debug(this.getClass(), "TrackValue = " + new String(data));
		PosSecurityFacade spdev = new PosSecurityFacade();

		String srcData = data.replace('=', 'D');
		Logger.debug(this.getClass(), "等号替换为D以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "The equal sign is replaced by the data srcData after D " + srcData);
		int len = srcData.length();
		if (len > 50)
			srcData = (TlvUtil.leftPad(len + "", 4) + srcData);
		else
			srcData = (len + srcData);
		Logger.debug(this.getClass(), "len:" + len);
		Logger.debug(this.getClass(), "加长度以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Add length to the data srcData " + srcData);
		int Regx = srcData.length() % 16;
		if (Regx != 0) {
			srcData = (srcData + "0000000000000000").substring(0, srcData.length() + 16 - Regx);
		}
		Logger.debug(this.getClass(), "补0以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Data srcData after 0 " + srcData);
		byte[] srcDataByte = srcData.getBytes();
		byte[] bcdData = new byte[LengthCalculator.lengthModulo(srcData, 2, srcData.length() / 2)];
		bcdData = HexUtil.toBcd(srcData, srcData.length());

		HexDumpLogger.log(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] receData = new byte[bcdData.length];
		spdev.calDes(6, bcdData.length, bcdData, receData, 1);

		Logger.debug(this.getClass(), "磁道加密后的数据:" + new String(receData));
		Logger.debug(this.getClass(), "Data after the magnetic track is encrypted:" + new String(receData));
		Logger.debug(this.getClass(), HexUtil.toHexString(receData, receData.length));
		return HexUtil.toHex(receData, 0, receData.length);
	}

	@JavascriptInterface
	public String encryptMagTrackByArea(int areaIndex, int mkid, @NonNull2 String data) throws Exception {
		validateNull(data, "data");
		validateMinNumber(areaIndex, "area", 1);
		validateMaxNumber(areaIndex, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);
		if (!OwnerPermission(areaIndex, mkid, 6)) {
			Logger.error(this.getClass(), "用户非法，请添加owner列表");
			Logger.error(this.getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}

		if (!LoadTekOfArea(areaIndex, mkid)) {
			throw new Exception("Failed to load TEK");
		}

		Logger.debug(this.getClass(), "TrackValue = " + new String(data));
		PosSecurityFacade spdev = new PosSecurityFacade();

		String srcData = data.replace('=', 'D');
		Logger.debug(this.getClass(), "等号替换为D以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "The equal sign is replaced by the data srcData after D " + srcData);
		int len = srcData.length();
		if (len > 50)
			srcData = (TlvUtil.leftPad(len + "", 4) + srcData);
		else
			srcData = (len + srcData);
		Logger.debug(this.getClass(), "len:" + len);
		Logger.debug(this.getClass(), "加长度以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Add length to the data srcData " + srcData);
		int Regx = srcData.length() % 16;
		if (Regx != 0) {
			srcData = (srcData + "0000000000000000").substring(0, srcData.length() + 16 - Regx);
		}
		Logger.debug(this.getClass(), "补0以后的数据srcData" + srcData);
		Logger.debug(this.getClass(), "Data srcData after 0 " + srcData);
		byte[] srcDataByte = srcData.getBytes();
		byte[] bcdData = new byte[LengthCalculator.lengthModulo(srcData, 2, srcData.length() / 2)];
		bcdData = HexUtil.toBcd(srcData, srcData.length());

		HexDumpLogger.log(bcdData, bcdData.length, new StringBuilder("bcdData[").append(bcdData.length).append("] :"), getClass());
		byte[] receData = new byte[bcdData.length];
		spdev.calDes(56, bcdData.length, bcdData, receData, 1);

		Logger.debug(this.getClass(), "磁道加密后的数据:" + new String(receData));
		Logger.debug(this.getClass(), "Data after the magnetic track is encrypted:" + new String(receData));
		Logger.debug(this.getClass(), HexUtil.toHexString(receData, receData.length));
		return HexUtil.toHex(receData, 0, receData.length);
	}

	@JavascriptInterface
	public String encryptMagTrackSM4ByArea(int areaIndex, int mkid, @NonNull2 String data) throws Exception {
		validateNull(data, "data");
		validateMinNumber(areaIndex, "area", 1);
		validateMaxNumber(areaIndex, "area", 60);
		validateMinNumber(mkid, "mkid", 1);
		validateMaxNumber(mkid, "mkid", 1000);

		if (!OwnerPermission(areaIndex, mkid, 6)) {
			Logger.error(this.getClass(), "用户非法，请添加owner列表");
			Logger.error(this.getClass(), "Users of illegal，please add the owner list");
			throw new Exception("Users of illegal，please add the owner list");
		}

		if (!LoadTekSM4OfArea(areaIndex, mkid)) {
			throw new Exception("Failed to load TEK");
		}

		Logger.debug(this.getClass(), "TrackValue = " + new String(data));

		PosSecurityFacade spdev = new PosSecurityFacade();

		String sourceData = data.replace('=', 'D');
		Logger.debug(this.getClass(), "等号替换为D以后的数据srcData" + sourceData);
		Logger.debug(this.getClass(), "The equal sign is replaced by the data srcData after D" + sourceData);
		int len = sourceData.length();
		if (len % 2 != 0) {
			len += 1;
			sourceData = sourceData + "0";
		}
		Logger.debug(this.getClass(), "len:" + len);
		Logger.debug(this.getClass(), "补0以后的数据srcData" + sourceData);
		Logger.debug(this.getClass(), "Data srcData after 0" + sourceData);
		byte[] srcDataByte = HexUtil.toBcd(sourceData, sourceData.length());
		HexDumpLogger.log(srcDataByte, srcDataByte.length, new StringBuilder("bcdData[").append(srcDataByte.length).append("] :"), getClass());
		byte[] track = new byte[16];
		HexUtil.fill(track, (byte) 0xFF, 16); // 先全置为ff
		if (srcDataByte.length >= 17) {
			// 取(TrackDataCount-1)至前16个字节：16个字节
			System.arraycopy(srcDataByte, srcDataByte.length - 17, track, 0, 16);
		} else {
			System.arraycopy(srcDataByte, 0, track, 0, srcDataByte.length - 1);
		}

		byte[] receData = new byte[16];
		HexLogger.log(track, 0, 16, new StringBuilder("enctrack "), this.getClass());
		spdev.calDes(56, len, track, receData, 1);
		HexLogger.log(receData, 0, 16, new StringBuilder("enCodeTrack "), this.getClass());

		return HexUtil.toHex(receData, 0, receData.length);
	}

	@JavascriptInterface
	public byte[] getCertificate(int certIndex) throws Exception {
		validateMinNumber(certIndex, "certIndex", 0);
		validateMaxNumber(certIndex, "certIndex", 20);
		return KeyTools.GetKeyBytes(certIndex, 0x13);
	}

	@JavascriptInterface
	public int getKsnForNextTime(int areaIndex, PosByteArray ksn) {
		Logger.debug(this.getClass(), "进入getKsnForNextTime");
		return mPosSecManager.PedGetDukptKsn(areaIndex, ksn);
	}

	public String getEncryptedUniqueCode(@NonNull2 String seed,
										 @NonNull2 String exInfo) throws Exception {
		String encryptedUniqueCode = null;
		if (seed == null || exInfo == null) {
			Logger.error(this.getClass(), "getEncryptedUniqueCode数据不对");
			Logger.error(this.getClass(), "getEncryptedUniqueCode data is not correct");
			throw new Exception("getEncryptedUniqueCode data is not correct");
		}
		if (!loadSnk()) {
			throw new Exception("Load the sn key error");
		}
		String snCode = DeviceUtil.fixSerialNumber(seed);
		try {
			byte[] MAC = macSM4(snCode + exInfo);
			Logger.debug(this.getClass(),
					"计算MAC后的数据：" + HexUtil.toHexString(MAC, MAC.length));
			Logger.debug(this.getClass(),
					"Calculate the data after the MAC：" + HexUtil.toHexString(MAC, MAC.length));
			encryptedUniqueCode = new String(MAC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedUniqueCode;
	}

	@JavascriptInterface
	public void inputOfflinePin(@NonNull2 byte[] lengths, int timeout)
			throws Exception {

		mPosSecManager.registerListener(pinEventListener);
		ListenerLock = false;
		isDukptKey = false;
		String len = "";
		for (int i = 0; i < lengths.length; i++) {
			len += lengths[i];
			if (i < lengths.length - 1) {
				len += ",";
			}
		}
		Logger.debug(this.getClass(), "设置长度为 " + len );
		Logger.debug(this.getClass(), "Set length to  "  + len );

		String log = "卡槽为 1";

		Logger.debug(this.getClass(), log);
		Logger.debug(this.getClass(), "The slot for 1");

		LogUtil.log("timeout ", timeout, this.getClass());
		int PedVerifyPlainPin = 0;
		if (timeout >= 0) {
			if (PosConfig.getInstance().getPinVerifyType() == 1) {
				PedVerifyPlainPin = mPosSecManager.PedVerifyCipherPin(0, 0,
						timeout > 1000 ? timeout : timeout * 1000, len, PosConfig.getInstance().pinKey);
			} else {
				PedVerifyPlainPin = mPosSecManager.PedVerifyPlainPin(0, 0,
						timeout > 1000 ? timeout : timeout * 1000, len);
			}
		} else {
			if (PosConfig.getInstance().getPinVerifyType() == 1) {
				PedVerifyPlainPin = mPosSecManager.PedVerifyCipherPin(0, 0,
						300000, len, PosConfig.getInstance().pinKey);
			} else {
				PedVerifyPlainPin = mPosSecManager.PedVerifyPlainPin(0, 0,
						300000, len);
			}
		}
		LogUtil.log("PedVerifyPlainPin iRet = ", PedVerifyPlainPin,
				this.getClass());
	}
//在线密码输入
	@JavascriptInterface
	public void inputOnlinePin(@NonNull2 String panBlock, @NonNull2 byte[] lengths)
			throws Exception {
		Logger.debug(this.getClass(), "进入inputOnlinePin");
		Logger.debug(this.getClass(), "Enter the inputOnlinePin");
		Logger.debug(this.getClass(), "panBlock为 " + panBlock);
		Logger.debug(this.getClass(), "PanBlock for " + panBlock);
		validateW9110();

		ListenerLock = false;
		isDukptKey = false;
		TlvUtil.reset();
		mPosSecManager.registerListener(pinEventListener);
		SpButtonNum = 0;
		String len = "";
		for (int i = 0; i < lengths.length; i++) {
			len += lengths[i];
			if (i < lengths.length - 1) {
				len += ",";
			}
		}
		Logger.debug(this.getClass(), "设置长度为 " + len );
		Logger.debug(this.getClass(), "Set length to " + len );

		Logger.debug(this.getClass(), "设置卡号为 " + mPosApp.deviceHelper.getCardNumber());
		Logger.debug(this.getClass(), "Set the card number as " + mPosApp.deviceHelper.getCardNumber());
		if (panBlock == null) {
			panBlock = "0000000000000000";
		} else if (panBlock.length() < 13) {
			panBlock = String.format(String.format("%%0%dd", 16 - panBlock.length()), 0) + panBlock;
		}
		String cardNum = StringUtil.trimRange(panBlock, 1, panBlock.length() - 13);
		byte[] pan = new byte[24];
		int padLength = 16 - cardNum.length();
		for (int i = 0; i < padLength; i++) {
			cardNum = "0" + cardNum;
		}
		System.arraycopy(cardNum.getBytes(), 0, pan, 0, 16);
		byte[] filled = new byte[8];
		System.arraycopy(filled, 0, pan, 16, 8);

		int PedVerifyPlainPin = mPosSecManager.PedGetPinBlock(1, 1, 0,
				60000, pan, len);

		LogUtil.log("setPinLengthLimit iRet = ", PedVerifyPlainPin,
				this.getClass());
	}

	@JavascriptInterface
	public void inputOnlinePinByArea(int areaIndex, int mkid, @NonNull2 String panBlock, @NonNull2 byte[] lengths) throws Exception {
		inputOnlinePinByArea(areaIndex, mkid, 60000, panBlock, lengths);
	}

	@JavascriptInterface
	public String getTDKeyKcvStringByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTekOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(6, 59, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getTDKeyKcvBytesByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTekOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(6, 59, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	public String getTDESKeyKcvStringByArea(int areaIndex, int mkid) {
		byte[] keyKcvArr = getTDESKeyKcvBytesByArea(areaIndex, mkid);
		if(keyKcvArr == null){
			return null;
		}
		return HexUtil.toHex(keyKcvArr, 0, keyKcvArr.length);
	}

	public byte[] getTDESKeyKcvBytesByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			if (!LoadTdkOfAreaWithoutEnc(areaIndex, mkid)) {
				return null;
			}
			ret = mPosSecManager.PedGetKcv(5, 55, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0) {
			return null;
		}
		return kcv.buffer;
	}

	@JavascriptInterface
	public byte[] getMacKeyKcvBytesByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTakOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(4, 60, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getMacKeyKcvStringByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTakOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(4, 60, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getPinKeyKcvBytesByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTpkOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(3, 63, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getPinKeyKcvStringByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTpkOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(3, 63, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getProtectKeyKcvBytesByArea(int areaIndex) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTlkOfArea(areaIndex);
			ret = mPosSecManager.PedGetKcv(2, 61, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0) {
			return null;
		}
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getProtectKeyKcvStringByArea(int areaIndex) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTlkOfArea(areaIndex);
			ret = mPosSecManager.PedGetKcv(2, 61, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getMainKeyKcvBytesByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTmkOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(2, 62, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return kcv.buffer;
	}

	@JavascriptInterface
	public String getMainKeyKcvStringByArea(int areaIndex, int mkid) {
		int ret = -1;
		byte[] temp = new byte[9];
		temp[0] = 8;
		PedKcvInfo info = new PedKcvInfo(0, temp);
		PosByteArray kcv = new PosByteArray();
		try {
			LoadTmkOfArea(areaIndex, mkid);
			ret = mPosSecManager.PedGetKcv(2, 62, info, kcv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret != 0)
			return null;
		return HexUtil.toHex(kcv.buffer, 0, kcv.len);
	}

	@JavascriptInterface
	public byte[] getRsaPublicKey(int index) {
		try {
			validateMinNumber(index, "rsa index", 0);
			validateMaxNumber(index, "rsa index", 20);
			return KeyTools.GetKeyBytes(index, 17);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

}
