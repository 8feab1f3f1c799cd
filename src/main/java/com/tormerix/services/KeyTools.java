/*
 * Stores, reads and deletes terminal keys and related records as named entries in the PED key
 * store, reached through PosSecurityManager. Each key operation first maps an index and a numeric
 * key type to an entry name: getFileName does this for keys and getOwnerFileName for owner
 * records. It then calls PedGetKeyEntry, PedSetKeyEntry or PedDeleteKeyEntry and treats a zero
 * return as success. Key and owner-record operations first run the two DeviceUtil checks; the
 * upload, custom-data and package-name methods do not. createEncFile creates a 16-byte protection
 * key entry once, and the bulk deletes, which pick entries by suffix through ifNeedDelete, leave
 * it in place.
 */
package com.tormerix.services;

import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import app.payment.CapabilityConfig;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import app.pos.device.PosSecurityFacade;
import app.pos.device.Preconditions;
import app.pos.device.TimeUtil;
import app.pos.device.DeviceUtil;
import app.trace.TaggedLog;
import barcode.LogHelper;
import logging.Logger;

class KeyTools{
	/**
	 * Used only by createEncKey to draw the 16 random bytes of the protection key.
	 */
	private static PosSecurityFacade spdev = new PosSecurityFacade();
	
	private static final String ENCKEY = "ENCKEY.key";//存放加密key的文件名，不在删除之列
	//记录当前使用PED的应用包名
	private static final String CURRENTAPPUSEPED="CURRENT_APP_USE_PED";
	/**
	 * Package name last passed to setCurrentAppUsePED in this process. isCurrentAppUsePED compares
	 * the stored PED entry against it, and as a static field it is lost when the process ends.
	 */
	private static String appPackageName="";
	/**
	 * Key-type suffixes are appended to the index, or to "owner" plus the index for owner records,
	 * to form entry names. ifNeedDelete matches several of them with contains, so renaming one
	 * changes which entries the bulk deletes remove.
	 */
	private static final String TLKFILESUFFIX = "TLK.key";
	private static final String TMKFILESUFFIX = "TMK.key";
	private static final String TPKFILESUFFIX = "TPK.key";
	private static final String TAKFILESUFFIX = "TAK.key";
	private static final String TEKFILESUFFIX = "TEK.key";
	private static final String TDKFILESUFFIX = "TDK.key";
	private static final String SNKFILESUFFIX = "SNK.key";
	private static final String RSAPUBFILESUFFIX = "RSAPUB.key";
	private static final String RSAPRIFILESUFFIX = "RSAPRI.key";
	private static final String CERTSFILESUFFIX = "CERTS.key";

	/**
	 * DUKPT_TLK.key also contains TLK.key, so ifNeedDelete already matches it through the TLK
	 * check.
	 */
	private static final String DUKPTTLKFILESUFFIX = "DUKPT_TLK.key";
	private static final String DUKPTIPEKFILESUFFIX = "DUKPT_IPEK.key";
	private static final String DUKPTKSNFILESUFFIX = "DUKPT_KSN.key";
	private static final String CUSTOMIZEKEYFILESUFFIX = "CUSTOMIZE_KEY.key";
	
	private static final String CUSTOMIZEKINFILESUFFIX = "CUSTOMIZE_DATA";//用户存储一些用户自己需要存的数据，公共使用


	//下载主密钥参数文件的后缀
	private static final String UPLOADFILESUFFIX = ".UPLOAD";
	/**
	 * Shared default security manager used for every PED entry read, write, list and delete in
	 * this class.
	 */
	private static PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

	public KeyTools() {}

	/**
	 * 根据密钥索引和KeyType获取密钥（需要对密钥解密后再进行返回，对外以明文形式返回密钥）
	 * @param index 索引
	 * @param keyType 密钥类型
	 * @return  byte[]解密后的密钥
	 * @throws Exception
	 */
	public static byte[] GetKeyBytes(int index,int keyType) throws Exception{
		// Either check can throw, which stops the call before any store access.
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		//获取KeyType对应的文件名
		String filename = getFileName(index,keyType);
		PosByteArray array = new PosByteArray();
		// A zero return is the success case; any other value makes this method return null instead
		// of throwing. Example: index 1 and keyType 2 read entry "1TMK.key".
		int length = mPosSecManager.PedGetKeyEntry(filename, array);
		Logger.info(KeyTools.class, "get key successful");
		if(length == 0){
			//解密密钥
			return decyptKey(array.buffer);	
		}else{
			return null;
		}
	}
	/**
	 * 根据密钥索引和KeyType获取密钥（需要对密钥解密后再进行返回，对外以明文形式返回密钥）
	 * @param index 索引
	 * @param keyType 密钥类型
	 * @return  将byte[]按GBK编码转为字符串形式解密后的密钥
	 * @throws Exception
	 */
	public static String GetKeyString(int index,int keyType) throws Exception{
		// A null from GetKeyBytes (failed read) passes straight through. Otherwise the bytes are
		// decoded as GBK; if that charset is unavailable, the error is printed and null is
		// returned.
		byte[] key = GetKeyBytes(index, keyType);
		if(key == null){
			return null;
		}
		String keyStr = null;
		try {
			keyStr = new String(key, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keyStr;
	}
	
	/**
	 * 存储传入的密钥（需要对密钥加密后再进行存储，对外以明文形式传入密钥）
	 * @param index 索引
	 * @param keyType 密钥类型
	 * @param key 需要存储的密钥
	 * @throws Exception
	 */
	public static boolean SaveKey(int index,int keyType,byte[] key)throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		Logger.debug(KeyTools.class, "SaveKey>>>>>>>");
		String filename = getFileName(index,keyType);
		if(key == null){
			Logger.debug(KeyTools.class, "SaveKey[key == null]");
		}
		else{
			LogHelper.logAppended(new StringBuilder("SaveKey[key.length] "), key.length, KeyTools.class);
		}
		Logger.debug(KeyTools.class, "key ");
		//判断密钥是否符合标准
		if(key == null || key.length < 8 ){
			// A null key or one under 8 bytes returns false after the device checks, before
			// anything is written.
			Logger.debug(KeyTools.class, "SaveKey[key data exception，null or less than 8]");
			return false;
		}
		//加密密钥
		Logger.debug(KeyTools.class, "SaveKey[prepare encrypted data]");
		// Only keys of at least 8 bytes reach here. The result is true exactly when PedSetKeyEntry
		// returns 0, so a store failure comes back as false rather than as an exception.
		byte[] postKey = encyptKey(key);
		return mPosSecManager.PedSetKeyEntry(filename, postKey)==0;
	}

	/**
	 * 存储传入的密钥（需要对密钥加密后再进行存储，对外以明文形式传入密钥）
	 * @param index 索引
	 * @param keyType 密钥类型
	 * @param key 需要存储的密钥，按GBK编码转为byte[]
	 * @throws Exception
	 */
	public static boolean SaveKey(int index,int keyType,String key)throws Exception{
		//判断密钥是否符合标准
		if(key == null || key.length() < 16 ){
			Logger.debug(KeyTools.class, "SaveKey[key data exception，null or not a multiple of 8]");
			return false;
		}
		// Only strings of 16 or more characters reach here. They are GBK-encoded and handed to the
		// byte overload, which runs the device checks and the 8-byte minimum. Example:
		// "0123456789ABCDEF" becomes 16 bytes.
		byte[] keyBytes = null;
		try {
			keyBytes = key.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return SaveKey(index, keyType, keyBytes);
	}
	
	/**
	 * 根据传入的index和KeyType删除密钥文件
	 * @param index 索引
	 * @param keyType 密钥类型
	 * @throws Exception
	 */
	public static boolean DeleteKey(int index,int keyType)throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		Logger.debug(KeyTools.class, "SaveKey>>>>>>>");
		String filename = getFileName(index,keyType);
		Logger.debug(KeyTools.class, "DeleteKey");
		// True only when the store returns 0. The matching owner entry ("owner" plus the index and
		// suffix) is left in place.
		return mPosSecManager.PedDeleteKeyEntry(filename)==0;
	}
	
	/**
	 * 下载主密钥参数文件用来写下载密钥
	 * @param mkVersion
	 * @param mkIndex
	 * @param tmkIndex
	 * @param tlkIndex
	 * @param data（tmkKcv,tlkKcv 用”，“分隔）
	 * @param algorithm
	 * @throws Exception
	 */
	public static boolean SaveUploadKeyFile(int mkVersion,int mkIndex,int tmkIndex,int tlkIndex,String data,int algorithm) throws Exception{
		//判断密钥是否符合标准
		if(data == null || data.length() < 16 ){
			Logger.debug(KeyTools.class, "SaveKey[key data exception，null or not a multiple of 8]");
			return false;
		}
		// The entry name is the current millisecond time plus .UPLOAD, so each call writes a new
		// entry. ifNeedDelete matches that suffix, so bulk deletes remove these entries.
		String filename = String.valueOf(TimeUtil.currentTimeMillis())+UPLOADFILESUFFIX;
		String postKey = "";
		String key = data;
		// The record is built as comma-separated fields: version, key kind, tmkIndex, tlkIndex,
		// data, algorithm. An unsupported version, kind or algorithm throws before anything is
		// written, and no device checks run in this method.
		switch (mkVersion) {
		case 1:
			postKey += "V1,";
			break;

		case 2:
			postKey += "V2,";
			break;
		case 3:
			postKey += "V3,";
			break;
		default:
			throw new Exception("version not support!");
		}
		switch (mkIndex) {
		case 1:
			postKey += "TLK,";
			break;
		case 2: {
			postKey += "TMK,";
			break;
		}
		default:
			throw new Exception("keytype not support!");
		}
		// A non-positive index leaves its field empty. Example: mkVersion 2, mkIndex 2, tmkIndex
		// 1, tlkIndex 0 and algorithm 1 give "V2,TMK,1,,<data>,3DES".
		if (tmkIndex > 0) {
			postKey = postKey + tmkIndex + ",";
		} else {
			postKey += ",";
		}
		if (tlkIndex > 0) {
			postKey = postKey + tlkIndex + ",";
		} else {
			postKey += ",";
		}

		// data is appended as is, so any comma inside it adds fields to the record.
		postKey = postKey + key + ",";
		switch (algorithm) {
		case 1:
			postKey += "3DES";
			break;

		case 2:
			postKey += "SM4";
			break;
		default:
			throw new Exception("alg not support!");
		}
		// Written as UTF-8 bytes, unlike the GBK used for string keys and owner data.
		return mPosSecManager.PedSetKeyEntry(filename, postKey.getBytes("UTF-8"))==0;

	}
	/**
	 * 查找是否存在ENCKEY.key文件，如果存在或已有密钥文件就不会创建
	 */
	public static void createEncFile() throws Exception{
		Logger.debug(KeyTools.class, "createEncFile");
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		PosByteArray posByteArray = new PosByteArray();
		// An existing ENCKEY entry counts only if it reads with a zero return and holds exactly 16
		// bytes; otherwise the code goes on and may generate a new one.
		int length = mPosSecManager.PedGetKeyEntry(ENCKEY, posByteArray); 
		if(length == 0 && posByteArray.len == 16){
			Logger.debug(KeyTools.class, "ENCKEY files already exist");
			return;//存在就不创建
		}
		boolean canCreat=true;
		// Any listed entry that ifNeedDelete matches (key, upload, RSA, certificate or DUKPT
		// suffix) blocks creation, so a protection key is made only when none of those entries is
		// present. The loop still visits every returned name to log it.
		String[] allFiles = mPosSecManager.PedListKeyEntry("");
		if(allFiles != null){
			LogHelper.logAppended(new StringBuilder( "allFiles.length"), allFiles.length, KeyTools.class);
			for(String filename:allFiles){
				Logger.debug(KeyTools.class, "deleteAllPersistFiles["+filename+"]");
				if(ifNeedDelete(filename)){
					Logger.debug(KeyTools.class, "There are key files in use,the terminal does not create a security key before the format");
					canCreat=false;
				}
			}
		}
		if(canCreat){
			createEncKey();
		}
	}
	/**
	 * 创建加密key
	 */
	private static void createEncKey() throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		Logger.debug(KeyTools.class, "createEncKey");
		// The protection key is 16 random bytes from the security facade. A different length or a
		// nonzero write result throws.
		PosByteArray array = spdev.getRandomArray(16);
		Logger.debug(KeyTools.class, "The protection key is successfully generated");
		if(array.len != 16){
			Logger.debug(KeyTools.class, "Failed to protect key generation");
			throw new Exception("Failed to protect key generation");
		}
		if(mPosSecManager.PedSetKeyEntry(ENCKEY,array.buffer)!=0){
			Logger.debug(KeyTools.class, "Failed to protect key load");
			throw new Exception("Failed to protect key load");
		}
		Logger.debug(KeyTools.class, "Protect the key load successfully!!!");
	}
	
	/**
	 * 目前不做解密，原样返回密钥
	 * @param key
	 * @throws Exception
	 */
	private static byte[] decyptKey(byte[] key)throws Exception{
		// GetKeyBytes routes every key read through here, and SaveKey routes every key write
		// through encyptKey. Both must change together for stored keys to stay readable.
		return key;
	}
	
	/**
	 * 目前不做加密，原样返回密钥
	 * @param key
	 * @throws Exception
	 */
	private static byte[] encyptKey(byte[] key)throws Exception{
		return key;
	}
	
	/**
	 * 根据index和keytype生成文件名
	 * @param index
	 * @param keyType
	 */
	public static String getFileName(int index,int keyType){
		// The name is the decimal index followed by a type suffix. Example: index 3 and keyType 5
		// give "3TDK.key". An unlisted type such as 7 logs and gives "3.key", so all unlisted
		// types at one index share a single entry.
		String filename = index+"";
		switch (keyType) {
		case 1:
			filename += TLKFILESUFFIX;
			break;
		case 2:
			filename += TMKFILESUFFIX;
			break;
		case 3:
			filename += TPKFILESUFFIX;
			break;
		case 4:
			filename += TAKFILESUFFIX;
			break;
		case 6:
			filename += TEKFILESUFFIX;
			break;
		case 5:
			filename += TDKFILESUFFIX;
			break;
		case 16:
			filename += SNKFILESUFFIX;
			break;
		case 17:
			filename += RSAPUBFILESUFFIX;
			break;
		case 18:
			filename += RSAPRIFILESUFFIX;
			break;
		case 19:
			filename += CERTSFILESUFFIX;
			break;
		case 20:
			filename += DUKPTTLKFILESUFFIX;
			break;
		case 21:
			filename += DUKPTIPEKFILESUFFIX;
			break;
		case 23:
			filename += DUKPTKSNFILESUFFIX;
			break;
		case 22:
			filename += CUSTOMIZEKEYFILESUFFIX;
			break;
		default:
			Logger.debug(KeyTools.class, "getFileName[Pass in the exception KeyType]");
			filename += ".key";
			break;
		}
		return filename;
	}

	/**
	 * 根据索引和密钥类型获取密钥所对应的所有者（GBK编码）
	 * @param index
	 * @param keyType
	 * @throws Exception
	 */
	public static String GetKeyOwnerString(int index,int keyType)throws Exception{
		// A null read passes through. Otherwise the bytes are decoded as GBK, and null is returned
		// after a printed error if that charset is unavailable.
		byte[] keyOwnerBytes = GetKeyOwnerBytes(index, keyType);
		if(keyOwnerBytes == null){
			return null;
		}
		String keyOwner = null;
		try {
			keyOwner = new String(keyOwnerBytes,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return keyOwner;
	}
	
	/**
	 * 根据索引和密钥类型获取密钥所对应的所有者列表（GBK编码）
	 * @param index
	 * @param keyType
	 * @throws Exception
	 */
	public static List<Object> GetKeyOwnerStringList(int index, int keyType) throws Exception{
		// Reads back text that SaveKeyOwner(int,int,List) wrote through Preconditions.formatList
		// and parses it with Preconditions.parseList. A failed read yields null, not an empty
		// list.
		String keyOwner = GetKeyOwnerString(index, keyType);
		TaggedLog.logWithTag("data list is ",keyOwner, KeyTools.class);
		if (keyOwner == null) {
			return null;
		}
		return Preconditions.parseList(keyOwner);
	}
	/**
	 * 根据索引和密钥类型获取密钥所对应的所有者的数据
	 * @param index
	 * @param keyType
	 * @throws Exception
	 */
	public static byte[] GetKeyOwnerBytes(int index,int keyType)throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		String filename = getOwnerFileName(index, keyType);
		PosByteArray array = new PosByteArray();
		// Returns the raw buffer without going through decyptKey, unlike GetKeyBytes; a nonzero
		// return gives null.
		int length = mPosSecManager.PedGetKeyEntry(filename, array);
		if(length == 0){
			return array.buffer;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据索引和密钥类型存储密钥所对应的所有者数据（GBK编码）
	 * @param index
	 * @param keyType
	 * @param data
	 * @throws Exception
	 */
	public static boolean SaveKeyOwner(int index,int keyType,String data)throws Exception{
		// Null is rejected here, before GBK encoding; the byte overload then runs the device
		// checks. An encoding failure returns false.
		if(data == null){
			Logger.debug(KeyTools.class, "SaveKeyOwner[key owner data exception，is null]");
			return false;
		}
		try {
			return SaveKeyOwner(index, keyType, data.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据索引和密钥类型存储密钥所对应的所有者列表
	 * @param index
	 * @param keyType
	 * @throws Exception
	 */
	public static boolean SaveKeyOwner(int index,int keyType,List<Object> list)throws Exception{
		if(list == null){
			Logger.debug(KeyTools.class, "SaveKeyOwner[Key owner data exception，is null]");
			return false;
		}
		// The toString output is only logged. The stored form comes from Preconditions.formatList
		// and passes through the String and byte overloads.
		String ownerList = list.toString();
		Logger.debug(KeyTools.class, "The owner list is " + ownerList);
		return SaveKeyOwner(index, keyType, Preconditions.formatList(list));
	}
	
	/**
	 * 根据索引和密钥类型存储密钥所对应的所有者数据
	 * @param index
	 * @param keyType
	 * @throws Exception
	 */
	public static boolean SaveKeyOwner(int index,int keyType,byte[] data)throws Exception{
		// The checks run before the null test, so they can throw even when data is null.
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		String filename = getOwnerFileName(index, keyType);
		if(data == null){
			Logger.debug(KeyTools.class, "SaveKeyOwner[key owner data exception，is null]");
			return false;
		}
		return mPosSecManager.PedSetKeyEntry(filename, data)==0;
	}
	
	/**
	 * 根据索引和KeyType生成密钥对应的所有者文件
	 * @param index
	 * @param keyType
	 */
	public static String getOwnerFileName(int index,int keyType){
		// Same mapping as getFileName with an "owner" prefix, but types 22 and 23 are not listed
		// and fall to the default. Example: index 1 and keyType 2 give "owner1TMK.key".
		// ifNeedDelete matches that name, so bulk deletes remove owner records along with keys.
		String filename = "owner"+index;
		switch (keyType) {
		case 1:
			filename += TLKFILESUFFIX;
			break;
		case 2:
			filename += TMKFILESUFFIX;
			break;
		case 3:
			filename += TPKFILESUFFIX;
			break;
		case 4:
			filename += TAKFILESUFFIX;
			break;
		case 6:
			filename += TEKFILESUFFIX;
			break;
		case 5:
			filename += TDKFILESUFFIX;
			break;
		case 16:
			filename += SNKFILESUFFIX;
			break;
		case 17:
			filename += RSAPUBFILESUFFIX;
			break;
		case 18:
			filename += RSAPRIFILESUFFIX;
			break;
		case 19:
			filename += CERTSFILESUFFIX;
			break;
		case 20:
			filename += DUKPTTLKFILESUFFIX;
			break;
		case 21:
			filename += DUKPTIPEKFILESUFFIX;
			break;
		default:
			Logger.debug(KeyTools.class, "getOwnerFileName[Pass in the exception KeyType]");
			filename += ".key";
			break;
		}
		TaggedLog.logWithTag("getOwnerFileName >>>>>", filename, KeyTools.class);
		return filename;
	}

	/**
	 * 删除所有密钥文件（不含加密key）
	 */
	public static void deleteAllPersistFiles() throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		Logger.debug(KeyTools.class, "----deleteAllPersistFiles----");
		String[] needDeleteFiles= mPosSecManager.PedListKeyEntry("");
		if(needDeleteFiles != null){
			LogHelper.logAppended(new StringBuilder( "needDeleteFiles.length"), needDeleteFiles.length, KeyTools.class);
			// Selection is by ifNeedDelete, so ENCKEY, SNK, DUKPT_KSN, custom-key and package-name
			// entries are kept. Per-entry delete results are not checked.
			for(String filename:needDeleteFiles){
				if(ifNeedDelete(filename)){//说明是密钥
					Logger.debug(KeyTools.class, "Execute delete");
					mPosSecManager.PedDeleteKeyEntry(filename);
				}
			}
		}else{
			Logger.debug(KeyTools.class, "needDeleteFiles为null");
		}
	}
	/**
	 * 删除所有自定义密钥文件
	 * @param index
	 * @throws Exception
	 */
	public static void deletePersistFiles(int index) throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		Logger.debug(KeyTools.class, "----deletePersistFiles----");
		// getFileName(22) carries no index prefix and the loop matches with contains, so every
		// entry containing CUSTOMIZE_KEY.key is deleted, for example both 1CUSTOMIZE_KEY.key and
		// 2CUSTOMIZE_KEY.key.
		String findCustomizeName=getFileName(22);
		String[] needDeleteFiles= mPosSecManager.PedListKeyEntry("");
		if(needDeleteFiles != null){
			LogHelper.logAppended(new StringBuilder( "needDeleteFiles.length"), needDeleteFiles.length, KeyTools.class);
			for(String filename:needDeleteFiles){
				if(filename.contains(findCustomizeName)){//说明是密钥
					Logger.debug(KeyTools.class, "Execute delete");
					mPosSecManager.PedDeleteKeyEntry(filename);
				}
			}
		}else{
			Logger.debug(KeyTools.class, "needDeleteFiles为null");
		}
	}
	/**
	 * Substring matching means prefixes such as an index or "owner" do not matter: "owner2TAK.key"
	 * and "3DUKPT_TLK.key" both match. ENCKEY.key, CURRENT_APP_USE_PED and names with SNK,
	 * DUKPT_KSN or CUSTOMIZE_KEY suffixes do not.
	 */
	private static boolean ifNeedDelete(String filename){
		if(filename.contains(TLKFILESUFFIX)){//说明是密钥
			return true;
		}
		if(filename.contains(TMKFILESUFFIX)){//说明是密钥
			return true;
		}
		if(filename.contains(TAKFILESUFFIX)){//说明是密钥
			return true;
		}
		if(filename.contains(TDKFILESUFFIX)){//说明是密钥
			return true;
		}
		if(filename.contains(TEKFILESUFFIX)){//说明是密钥
			return true;
		}
		if(filename.contains(TPKFILESUFFIX)){//说明是密钥
			return true;
		}
		if(filename.contains(UPLOADFILESUFFIX)){//下载主密钥参数文件
			return true;
		}
		
		if(filename.contains(RSAPUBFILESUFFIX)){
			return true;
		}
		if(filename.contains(RSAPRIFILESUFFIX)){
			return true;
		}
		if(filename.contains(CERTSFILESUFFIX)){
			return true;
		}
		
		if(filename.contains(DUKPTTLKFILESUFFIX)){
			return true;
		}
		if(filename.contains(DUKPTIPEKFILESUFFIX)){
			return true;
		}
		return false;
	}
	public static String getFileName(int keyType){
		// Same suffix table as getFileName(int,int) but without the index prefix.
		// deletePersistFiles(int) uses it as a substring to match custom-key entries at any index.
		String filename="";
		switch (keyType) {
		case 1:
			filename += TLKFILESUFFIX;
			break;
		case 2:
			filename += TMKFILESUFFIX;
			break;
		case 3:
			filename += TPKFILESUFFIX;
			break;
		case 4:
			filename += TAKFILESUFFIX;
			break;
		case 6:
			filename += TEKFILESUFFIX;
			break;
		case 5:
			filename += TDKFILESUFFIX;
			break;
		case 16:
			filename += SNKFILESUFFIX;
			break;
		case 17:
			filename += RSAPUBFILESUFFIX;
			break;
		case 18:
			filename += RSAPRIFILESUFFIX;
			break;
		case 19:
			filename += CERTSFILESUFFIX;
			break;
		case 20:
			filename += DUKPTTLKFILESUFFIX;
			break;
		case 21:
			filename += DUKPTIPEKFILESUFFIX;
			break;
		case 23:
			filename += DUKPTKSNFILESUFFIX;
			break;
		case 22:
			filename += CUSTOMIZEKEYFILESUFFIX;
			break;
		default:
			Logger.debug(KeyTools.class, "getFileName[Pass in the exception KeyType]");
			filename += ".key";
			break;
		}
		return filename;
	}
	
	/**
	 * 将指定数据保存到文件中
	 * @param index
	 * @param custormData
	 */
	public static void saveCustormData(String index,String custormData){
		// The entry name is CUSTOMIZE_DATA followed by the given index string; for example, index
		// "A" gives "CUSTOMIZE_DATAA". No device checks run, and the write result is discarded.
		byte[] arry=null;
		try {
			arry = custormData.getBytes("GBK");
			mPosSecManager.PedSetKeyEntry(CUSTOMIZEKINFILESUFFIX+index, arry);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		
	}
	/**
	 * 从指定文件中获取数据
	 * @param index
	 */
	public static String GetCustormData(String index){
		PosByteArray array = new PosByteArray();
		int length = mPosSecManager.PedGetKeyEntry(CUSTOMIZEKINFILESUFFIX+index, array);
		// Requires a zero return and a non-empty buffer; the bytes are decoded as GBK, the
		// encoding saveCustormData writes.
		if(length == 0 && array.len>0){
			return new String(array.buffer, Charset.forName("GBK"));
		}else{
			return null;
		}
	}
	
	/**
	 * 保存当前使用PED的应用包名
	 */
	public static void setCurrentAppUsePED(String packageName){
		try {
			// The field is assigned before encoding and writing, so it changes even if the write
			// never happens.
			appPackageName=packageName;
			mPosSecManager.PedSetKeyEntry(CURRENTAPPUSEPED, packageName.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public static boolean isCurrentAppUsePED(){
		
		PosByteArray array = new PosByteArray();
		int length = mPosSecManager.PedGetKeyEntry(CURRENTAPPUSEPED, array);
		if(length == 0){
			// The stored bytes are decoded with the platform default charset and compared with the
			// in-memory name. If another process rewrote the entry, this returns false here.
			String packageName= new String(array.buffer);
			if(appPackageName.equals(packageName)){
				return true;
			}
		}
			
		return false;
	}

	/**
	 * 删除所有该索引自定义密钥文件
	 * @param index
	 * @param keyType
	 * @throws Exception
	 */
	public static void deletePersistFiles(int index, int keyType) throws Exception{
		DeviceUtil.checkSdkVersionGreater("2.0.17_20161222");
		DeviceUtil.checkOpened(CapabilityConfig.getInstance().isPersistApiExist());
		Logger.debug(KeyTools.class, "----deletePersistFiles----");
		// Exact name match on the index plus CUSTOMIZE_KEY.key, so only that index's custom key is
		// removed; for example, index 4 deletes only "4CUSTOMIZE_KEY.key".
		String findCustomizeName=getFileName(index,22);
		String[] needDeleteFiles= mPosSecManager.PedListKeyEntry("");
		if(needDeleteFiles != null){
			LogHelper.logAppended(new StringBuilder( "needDeleteFiles.length"), needDeleteFiles.length, KeyTools.class);
			for(String filename:needDeleteFiles){
				if(filename.equals(findCustomizeName)){//说明是密钥
					Logger.debug(KeyTools.class, "Execute delete");
					mPosSecManager.PedDeleteKeyEntry(filename);
				}
			}
		}else{
			Logger.debug(KeyTools.class, "needDeleteFiles为null");
		}
	}
}
