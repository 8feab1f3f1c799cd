/*
 * Saves and reads custom string data through KeyTools, with helpers that build keys from a major
 * and a minor number.
 */
package com.tormerix.services;

import android.util.Log;

/**
 * 保存和读取自定义数据
 * @see KeyTools
 */
public class GlobalUseData {
	private static final String KINDATA = "KIN_DATA";
	public static void saveKinData(int major, int minor, String content) {
		// With major 3 and minor 7 the key is "KIN_DATA3_7"; the underscore keeps pairs such as
		// (1, 23) and (12, 3) apart.
		String key = String.format("%s%d_%d", KINDATA, major, minor);
		Log.e("saveKinData", "Key:"+key);
		saveData(key, content);
	}
	public static String getKinData(int major, int minor) { 
		// Built with the same format as saveKinData, so a saved value is read back with the same
		// pair.
		String key = String.format("%s%d_%d", KINDATA, major, minor);
		Log.e("getKinData", "Key:"+key);
		return getData(key);
	}
	
	public static void saveData(String key, String content) {
		KeyTools.saveCustormData(key, content);
	}
	
	public static String getData(String key) {
		return KeyTools.GetCustormData(key);
	}
}
