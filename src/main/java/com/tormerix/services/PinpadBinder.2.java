package com.tormerix.services;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import annotations.NonNull2;
import com.tormerix.base.application.BaseBinder;
import app.pos.device.HexUtil;
import app.pos.device.PosConfig;
import app.pos.device.PosSecurityFacade;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import logging.Logger;
import app.payment.LogUtil;
import app.pboc.HexDumpLogger;
import app.pboc.HexLogger;
import trace.ByteLogger;

public class PinpadBinder extends BaseBinder {

	private PosSecurityFacade spdev = new PosSecurityFacade();
	private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
	//当前区域
	private int currentArea = 0;
	//当前索引
	private int currentIndex = 0;
	private byte currentKeyExit = 0;

	private int currentAreaWithoutEnc = 0;
	private int currentIndexWithoutEnc = 0;
	private byte currentKeyExitWithoutEnc = 0;



	private PrivateKey getPrivateKey(@NonNull2 byte[] key) {
		PrivateKey mPrivateKey = null;

		PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(key);

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			mPrivateKey = kf.generatePrivate(pkcs8);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return mPrivateKey;
	}

	private PublicKey getPublicKey(@NonNull2 byte[] key) {
		PublicKey mPublicKey = null;
		X509EncodedKeySpec x509 = new X509EncodedKeySpec(key);

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			mPublicKey = kf.generatePublic(x509);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}

		return mPublicKey;
	}

	private void initKey() {
		currentArea = 0;
		currentIndex = 0;
		currentKeyExit = 0;
		try {
			String  areaIndex = PosConfig.getInstance().getKeyAreaIndex();

			Logger.debug(this.getClass(),"initKey:"+areaIndex);
			if (areaIndex != null && areaIndex.length() == 6) {
				currentArea = Integer.valueOf(areaIndex.substring(0, 2));
				currentIndex = Integer.valueOf(areaIndex.substring(2, 6));
				if (currentArea != 0 && currentIndex != 0) {
					LoadTlkOfArea(currentArea);
					if (LoadTmkOfArea(currentArea, currentIndex)) {
						LoadTakOfArea(currentArea, currentIndex);
						LoadTpkOfArea(currentArea, currentIndex);
						LoadTekOfArea(currentArea, currentIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// load serial number key
	private boolean loadSnk() throws Exception {
		Logger.debug(this.getClass(), "loadSnk");
		String tempAidlTlkString = KeyTools.GetKeyString(1, 16);
		validateNull(tempAidlTlkString, "key");

		byte[] tempAidlTlk = HexUtil.hexToBytes(tempAidlTlkString,tempAidlTlkString.length());
		Logger.debug(this.getClass(),
				"AIDLsnk\u4e3a: " + tempAidlTlk.length + " bytes");

		Logger.debug(this.getClass(),
				"AIDLsnk is: " + tempAidlTlk.length + " bytes");

		if (LoadKeySM4(0, 0, 6, 64,
				tempAidlTlk.length, tempAidlTlk, 0, new byte[5])) {
			Logger.debug(this.getClass(), "\u5e8f\u5217\u53f7\u5bc6\u94a5\u8f7d\u5165\u6210\u529f\uff01");
			Logger.debug(this.getClass(), "Serial number key loaded successfully!");
			try {
				validateSdkVersion("2.1.26_20170608");
				mPosSecManager.PedSetWriteKeyResult(1,0);
			}catch (Exception e){
			}
			return true;
		} else {
			Logger.error(this.getClass(), "\u5e8f\u5217\u53f7\u5bc6\u94a5\u8f7d\u5165\u5931\u8d25\uff01");
			Logger.error(this.getClass(), "Serial number key load failed!");
			return false;
		}
	}

	// The plaintext Tlk is loaded into the specified area.
	private boolean loadTlk(int targetArea, @NonNull2 String tlk) throws Exception {

		if (tlk == null) {
			return false;
		}

		//将十六进制字符串转为字节数组
		validateNull(tlk, "key");

		byte[] arrayOfByte1 = HexUtil.hexToBytes(tlk,tlk.length());

		int ret =spdev.writeTmkPlain(arrayOfByte1, 61, arrayOfByte1.length);

		if (ret != 0) {
			LogUtil.log("Failed to load the main key ", ret,
					ErrorCodeLogger.log("\u8f7d\u5165\u4e3b\u5bc6\u94a5\u5931\u8d25 ", ret, this.getClass(), this));
			try {
				mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		setAreaIndex(targetArea, 0, 1);
		KeyTools.SaveKey(targetArea, 1, tlk);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		KeyTools.SaveUploadKeyFile(3, 1, targetArea, 0, tlk, 1);
		sTlk();
		return true;
	}

	private boolean loadTlkSM4(int targetArea, @NonNull2 String tlk) throws Exception {

		if (tlk == null) {
			return false;
		}

		validateNull(tlk, "key");

		byte[] arrayOfByte1 = HexUtil.hexToBytes(tlk,tlk.length());

		int ret =spdev.writeTmkIndexed(arrayOfByte1, 61, arrayOfByte1.length);
		if (ret != 0) {
			LogUtil.log("Failed to load the main key ", ret,
					ErrorCodeLogger.log("\u8f7d\u5165\u4e3b\u5bc6\u94a5\u5931\u8d25 ", ret, this.getClass(), this));
			try {	mPosSecManager.SysSetWriteKeyResult(2);
			}catch (Exception e){
			}
			return false;
		}
		KeyTools.SaveKey(targetArea, 1, tlk);
		try {
			mPosSecManager.SysSetWriteKeyResult(0);
		}catch (Exception e){
		}
		KeyTools.SaveUploadKeyFile(3, 1, targetArea, 0, tlk, 2);
		sTlk();
		return true;
	}


	@JavascriptInterface
	private boolean loadWorkKeyBytes(int tmkid, int keytype, int keyid, @NonNull2 byte[] twk, byte[] checkValue) throws Exception {

		Logger.debug(
				this.getClass(), "loadWorkKeyBytes tmkid = " + tmkid + " keytype = " + keytype + " keyid = "
						+ keyid);
		validateW9110();
		if (twk == null) {
			throw new Exception("KeyValue cannot be null");
		}

		byte[] checkv = new byte[5];
		int iRet;
		if (checkValue != null) {
			checkv[0] = 4;
			System.arraycopy(checkValue, 0, checkv, 1, 4);
			Class logClass = ByteArrayLogger.appendBytes(twk, twk.length,
					new StringBuilder("loadWorkKeyBytes[bufIn]:"), this.getClass(), this);
			HexLogger.logHex(checkv, 5, new StringBuilder("loadWorkKeyBytes[bufchk]:"), logClass);
			iRet = spdev.writeKeyWithOptionalKcv(keytype, keyid, tmkid, twk, 1, checkv);

		} else {
			HexLogger.logHex(twk, twk.length, new StringBuilder("loadWorkKeyBytes[bufIn]:"), this.getClass());

			iRet = spdev.writeKeyWithOptionalKcv(keytype, keyid, tmkid, twk, 0, checkValue);
		}

		LogUtil.log("loadWorkKeyBytes[iRet]:", iRet, this.getClass());
		return iRet == 0;
	}

	private byte[] mac(@NonNull2 String data, int macKey) throws Exception {
		byte[] arrayOfByte1;
		if ((data.length() % 2) != 0) {
			Logger.debug(this.getClass(), "\u4f20\u5165\u8ba1\u7b97mac\u7684\u6570\u636e\u957f\u5ea6\u4e3a "
					+ data.length() + "\u975e\u6574\u6570\uff0c\u9700\u8981\u8865\u9f50");
			Logger.debug(this.getClass(), "The data length of the incoming calculation of MAC is "
					+ data.length() + "noninteger\uff0cneed to be complemented");
			data += "0";
		}
		arrayOfByte1 = HexUtil.hexToBytes(data,data.length());
		return mac(arrayOfByte1, macKey);
	}

	private byte[] macSM4( String data)throws Exception {
		Logger.debug(DataLogger.log("唯一标识计算数据 ", data, this.getClass(), this),
				"Unique identification of calculated data  "+data);
		byte[] arrayOfByte1;
		arrayOfByte1 = data.getBytes();
		return macSM4(arrayOfByte1);
	}

	private void sTlk() {
		Logger.debug(this.getClass(),"sTlk");
		Intent mIntent = new Intent("com.pos.action.instrance.backup.upload.tlk");
		androidContext.sendBroadcast(mIntent);
	}

	private void setAreaIndex(int area, int index, int keytype) {

		Logger.warn(this.getClass(), "setAreaIndex area:"+area);
		Logger.warn(this.getClass(), "setAreaIndex index:"+index);
		Logger.warn(this.getClass(), "setAreaIndex type:"+keytype);
		Logger.warn(this.getClass(), "setAreaIndex currentArea:"+currentArea);
		Logger.warn(this.getClass(), "setAreaIndex currentIndex:"+currentIndex);
		Logger.warn(this.getClass(), "setAreaIndex currentKeyExit:"+currentKeyExit);
		switch (keytype) {
			case 3:
				if (currentArea == area && currentIndex == index) {
					currentKeyExit |= 0x2;
				}
				break;
			case 6:
				if (currentArea == area && currentIndex == index) {
					currentKeyExit |= 0x4;
				}
				break;
			case 4:
				if (currentArea == area && currentIndex == index) {
					currentKeyExit |= 0x1;
				}
				break;
			case 2:
				if (currentArea == 0 || currentArea != area) {
					currentArea = area;
					currentKeyExit = 0;
				}
				currentIndex = index;
				currentKeyExit = (byte) (currentKeyExit | 0x20);
				currentKeyExit &= 0xf0;

				String str = String.format("%02d" + "%04d", PinpadBinder.this.currentArea,
						PinpadBinder.this.currentIndex);
				Logger.debug(this.getClass(), "setAreaIndex str:"+str);
				PosConfig.getInstance().setKeyAreaIndex(str);
				break;
			case 1:
				currentArea = area;
				currentKeyExit = 0;
				currentKeyExit = (byte) (currentKeyExit | 0x10);
				break;
			case 5:
				Logger.warn(this.getClass(), "setAreaIndex currentAreaWithoutEnc:"+currentAreaWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentIndexWithoutEnc:"+currentIndexWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentKeyExit2:"+currentKeyExit);
				currentAreaWithoutEnc = area;
				currentIndexWithoutEnc = index;
				currentKeyExitWithoutEnc = (byte) (currentKeyExitWithoutEnc | 0x8);
				Logger.warn(this.getClass(), "setAreaIndex currentAreaWithoutEnc:"+currentAreaWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentIndexWithoutEnc:"+currentIndexWithoutEnc);
				Logger.warn(this.getClass(), "setAreaIndex currentKeyExitWithoutEnc:"+currentKeyExitWithoutEnc);
				break;
			default:
				break;
		}
		Logger.warn(this.getClass(), "setAreaIndex currentArea2:"+currentArea);
		Logger.warn(this.getClass(), "setAreaIndex currentIndex2:"+currentIndex);
		Logger.warn(this.getClass(), "setAreaIndex currentKeyExit2:"+currentKeyExit);

	}

	private void switchFixToRandomBytes(byte[] destContent, byte[] srcContent, byte[] random) {
		Logger.debug(this.getClass(), "switchFixToRandomBytes");
		HexLogger.logHex(random, random.length, new StringBuilder("random>>>"), this.getClass());
		System.arraycopy(srcContent, 0, destContent, 0, srcContent.length);
		HexLogger.logHex(destContent, destContent.length, new StringBuilder("step1>>>"), this.getClass());
		for (int i = 0; i < random.length; i++) {
			int pos;
			if (i == 9) {
				continue;
			}
			if (i <= 10) {
				ByteLogger.log(android.support.v4.media.a_2.a("i = ", i, " random[i] = "), random[i], this.getClass());
				// '0' selects block 10, '1'..'9' select blocks 0..8
				if (random[i] - '0' == 0) {
					pos = 8 * 10;
				} else {
					pos = ((random[i] - '1') * 8);
				}
				Logger.debug(this.getClass(), "pos = " + (random[i] - '1') * 8);
				System.arraycopy(srcContent, pos, destContent, i * 8, 8);
			}
		}
	}

	@JavascriptInterface
	public void ClosePinpad() {
		mPosSecManager.PedCancelPinBlock();
	}

	/*
	 * 概述: 判断密钥是否存在
	 * index: 密钥索引
	 *
	 * 返回: true: 存在
	 * 			 false: 不存在
	 */
	public boolean DupkExists(int index) {
		PosByteArray ksn = new PosByteArray();
		if (index == 0) {
			PedKcvInfo kcvinfo;
			byte[] kcv = new byte[5];
			kcvinfo = new PedKcvInfo(0, kcv);
			if (0 == mPosSecManager.PedGetKcv(1,1, kcvinfo, ksn))
				return true;
		} else {
			if (0 == mPosSecManager.PedGetDukptKsn(index, ksn))
				return true;
		}
		return false;
	}

	/*
	 * 概述：SDK直接发命令给pos
	 * reqData: 向pos机发的请求
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_RAW(@NonNull2 byte[] reqData) {
		PosByteArray OutData = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmTransmitData(reqData,OutData);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "GM_RAW interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return OutData;
	}

	/*
	 * 概述：国密SM2算法解密
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Decrypt(@NonNull2 byte[] prK,@NonNull2 byte[] dec_data) {
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Decrypt(prK,dec_data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "GM_SM2_Decrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}

	/*
	 * 概述：国密SM2算法输入数据的摘要计算
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Digest(@NonNull2 byte[] pubKey,@NonNull2 byte[] userid,@NonNull2 byte[] data) {
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Digest(pubKey,userid,data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Digest interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}

	/*
	 * 概述：国密SM2算法加密接口
	 * plainData:明文数据
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Encrypt(@NonNull2 byte[] pubKey,@NonNull2 byte[] plainData) {
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Encrypt(pubKey,plainData,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Encrypt interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}


	/*
	 * 概述：国密SM2算法签名过程
	 * sign_data:签名数据
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM2_Sign(@NonNull2 byte[] prK, @NonNull2 byte[] sign_data) {
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Sign(prK,sign_data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Sign interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}


	/*
	 * 概述：国密SM2算法验签
	 *
	 * 返回：true 验签成功
	****/
	@JavascriptInterface
	public boolean GM_SM2_Verify(@NonNull2 byte[] pubkey,@NonNull2 byte[] sign_in,@NonNull2 byte[] certificate) {
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM2Verify(pubkey,sign_in,certificate);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "The GM_SM2_Verify interface does not support or does not exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return false;
		}
		return true;
	}

	/*
	 * 概述：国密SM3算法计算数据摘要
	 *
	 * 返回：PosByteArray 退出数据
	****/
	@JavascriptInterface
	public PosByteArray GM_SM3_Digest(@NonNull2 byte[] sign_data) {
		PosByteArray rst_data = new PosByteArray();
		int iRet = -1;
		try {
			iRet = mPosSecManager.GmSM3Digest(sign_data,rst_data);
		}catch (Exception ex) {
			Logger.error(this.getClass(), "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
			Logger.error(this.getClass(), "GM_SM3_Digest interface does not support or exist，Please confirm whether the device has a state chip");
		}
		if (iRet != 0)
		{
			return null;
		}
		return rst_data;
	}

	@JavascriptInterface
	public void GenerateRsaKeyPair(int index) throws Exception {
		validateMinNumber(index, "rsa index", 0);
		validateMaxNumber(index, "rsa index", 20);

		KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA");
		kpgen.initialize(2048,new SecureRandom());

		KeyPair kp = kpgen.genKeyPair();
		//取得公钥
		byte[] rsapubK = kp.getPublic().getEncoded();
		//取得私钥
		byte[] rsaprivateK= kp.getPrivate().getEncoded();
		Logger.debug(this.getClass(), "rsa publickey format:"+kp.getPublic().getFormat()+" alg:"+kp.getPublic().getAlgorithm());
		Logger.debug(this.getClass(), "rsa privatekey format:"+kp.getPrivate().getFormat()+" alg:"+kp.getPrivate().getAlgorithm());
		HexDumpLogger.logHex(rsapubK, 0, rsapubK.length, new StringBuilder("generate rsa publickey:"), this.getClass());
		KeyTools.SaveKey(index,18, rsaprivateK);
		KeyTools.SaveKey(index,17, rsapubK);
	}

	@JavascriptInterface
	public int IncreaseKsn(int index) {
		Logger.debug(this.getClass(), "进入IncreaseKsn");
		return mPosSecManager.PedDukptIncreaseKsn(index);
	}

	public boolean KeyExists(int area, int index, int keyType) {
		String key = null;
		switch (keyType) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 9:
				try {
					key = KeyTools.GetKeyString(getKeyIndex(area, keyType, index), keyType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					key = KeyTools.GetKeyString(area, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:

				try {
					key = KeyTools.GetKeyString(getKeyIndex(area, 2, index), 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

		return key != null;

	}

	public boolean KeyTlkExists(int area) {
		return KeyExists(area, 0, 1);
	}
}
