/*
 * Loads key=value translation tables into three in-memory dictionaries (English, Chinese, default)
 * and looks strings up in them. load empties the dictionaries and refills them either by reading
 * and decrypting whole files (tap2Phone mode) or by reading plain text line by line (POS mode), in
 * which a stored locale prefix can select the default file. Both paths feed each line through
 * lineToDictionary. The get methods return the key itself when no translation exists, so load must
 * run before lookups give translated text.
 */
package com.sdk.common;

import android.content.Context;
import android.util.Log;

import app.cashbox2.AppSettings;
import app.log.Logger;
import prefs.PreferenceStore;
import app.storage2.FilesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import keystore.KeystoreEncrypter;

public class Translator {

	/**
	 * Created eagerly when the class loads; every caller shares these dictionaries.
	 */
	private final static Translator ourInstance = new Translator();

	public static Translator getInstance() {
		return ourInstance;
	}

	public enum Language {
		ENG, CH, DEFAULT
	};

	private Translator() {
	}

	private static final String TAG = Translator.class.getCanonicalName();
	private static final String ENG_TRANSLATE_FILE = "EN.LNG";
	private static final String CH_TRANSLATE_FILE = "CH.LNG";
	private static final String DEFAULT_TRANSLATE_FILE = "DEF.LNG";

	/**
	 * Concurrent maps let get run from other threads while load is filling them.
	 */
	private final ConcurrentHashMap<String,String> engDictionary = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String,String> chinaDictionary = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String,String> defaultDictionary = new ConcurrentHashMap<>();

	/**
	 * If reading fails the empty array is returned; if decryption fails after a successful read,
	 * the raw file bytes are returned instead.
	 */
	private static byte[] readAndDecryptFile(File f) {
		byte[] res = new byte[]{};
		try {
			res = FilesUtils.readAllBytes(f);
			return KeystoreEncrypter.getDefaultInstance().decrypt(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private void lineToDictionary( Map<String, String>dictionary, String line ) {
		if(line == null || dictionary == null){
			return;
		}

		// Splits on the first '=' only, so "a=b=c" gives key "a" and value "b=c"; lines without
		// '=' are skipped, and a repeated key keeps the last value read.
		String[] words = line.split("=",2);
		if (2 == words.length) {
			String key = words[0];
			String value = words[1];
			if (key != null && value != null) {
				// Turns the two-character sequences \n and \t in the file into real newline and
				// tab characters.
				value = value.replace("\\n", "\n");
				value = value.replace("\\t", "\t");
				dictionary.put(key, value);
			}
		}
	}

	private void loadTap2Phone( Context ctx ){
		String filepath =  "conffiles";

		File f = FilesUtils.getFile(ctx, filepath, ENG_TRANSLATE_FILE);
		byte[] dataBytes = readAndDecryptFile(f);
		// Bytes are decoded with the platform default charset before being split into lines.
		String data = new String(dataBytes);
		String[] lines = data.split("\n");
		for( String line : lines ) {
			lineToDictionary(this.engDictionary, line);
		}

		f = FilesUtils.getFile(ctx, filepath, CH_TRANSLATE_FILE);
		dataBytes = readAndDecryptFile(f);
		data = new String(dataBytes);
		lines = data.split("\n");
		for( String line : lines ) {
			lineToDictionary(this.chinaDictionary, line);
		}

		f = FilesUtils.getFile(ctx, filepath, DEFAULT_TRANSLATE_FILE);
		dataBytes = readAndDecryptFile(f);
		data = new String(dataBytes);
		lines = data.split("\n");
		for( String line : lines ) {
			lineToDictionary(this.defaultDictionary, line);
		}


	}

	private void loadPOS(Context ctx){

		load(ctx, ENG_TRANSLATE_FILE, engDictionary);

		load(ctx, CH_TRANSLATE_FILE, chinaDictionary);

		// A non-empty prefix, e.g. "FR", selects the file "DEF_FR.LNG" instead of DEF.LNG.
		String possiblePrefix = PreferenceStore.getString(ctx,"LOCALE_PREFIX");
		String defFileName = DEFAULT_TRANSLATE_FILE;
		if(!possiblePrefix.isEmpty()){
			defFileName = String.format("%s_%s%s", "DEF", possiblePrefix, ".LNG");
		}
		load(ctx, defFileName, defaultDictionary);
	}

	public void load(Context ctx) {
		// Clearing first ensures no entry from a previously loaded file survives the reload.
		engDictionary.clear();
		chinaDictionary.clear();
		defaultDictionary.clear();

		if(AppSettings.tap2Phone){
			loadTap2Phone(ctx);
		}else{
			loadPOS(ctx);
		}
	}

	/**
	 * Null gives an empty string; a key missing from the default dictionary is returned unchanged,
	 * e.g. get("OK") returns "OK".
	 */
	public String get(String key){
		if(key == null){
			return "";
		}

		String value = defaultDictionary.get(key);
		if(value != null){
			return value;
		}
		return key;
	}

	/**
	 * DEFAULT delegates to get(key); for ENG and CH an untranslated key is returned as is.
	 */
	public String get(String key, Language language) {
		if(key == null || language== null){
			return "";
		}

		Map<String, String> dictionary = null;

		switch (language){
			case ENG:
				dictionary = engDictionary;
				break;

			case CH:
				dictionary = chinaDictionary;
				break;

			case DEFAULT:
				return get(key);
		}

		String value = dictionary != null ? dictionary.get(key) : null;
		if(value != null){
			return value;
		}

		return key;
	}

	private void load(Context context, String name, Map<String, String> dictionary) {
		// A null reader leaves the dictionary empty; an IOException partway keeps lines already
		// read, and both readers are closed afterward.
		Reader reader = FilesUtils.openReader(context, "conffiles", name);
		if (null != reader) {
			BufferedReader bufferedReader = new BufferedReader(reader);
			try{
				try {
					for (String line = bufferedReader.readLine(); null != line; line = bufferedReader.readLine()) {

						lineToDictionary(dictionary, line);
					}
				} catch (IOException ex) {
					Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

				}finally {
					try{
						bufferedReader.close();
					} catch (IOException ex) {
						Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
					}
				}
			}finally {
				try {
					reader.close();
				} catch (IOException ex) {
					Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
				}
			}

		}
	}

}
