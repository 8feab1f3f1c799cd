/*
 * Holds process-wide terminal state in one lazily created shared instance. That state is a mix of
 * in-memory flags and lists plus typed settings persisted in the private SharedPreferences file
 * "global_data". init must run with a Context before any getter or setter, because prefs and
 * editor stay null until then. Each setter writes through the one shared editor and commits
 * synchronously, and each getter reads directly from prefs with its own default. The key set lives
 * both on disk under KEY_SET and in the keySet field, which the set methods refresh.
 */
package app.pos.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.pos.sdk.security.PedRsaPinKey;

import app.payment.TermConfig;
import app.payment.TransState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 保存数据
 */
public class PosConfig {

	public static final String PREFS_NAME = "global_data";

	// 应用程序的上下文
	public Context context;

	// 用于读取键值对
	public SharedPreferences prefs;

	// 用于保存键值对
	public SharedPreferences.Editor editor;

	public TransState deviceHelper;

	/**
	 * Card found by the last detection: 258 magnetic, 259 ICC, 260 PICC, 261 M1 (257 none).
	 */
	public int cardType = 257;

	public boolean supportQ = false;

	public boolean emvLoadSpec = false;

	public boolean emvLoadUnspec = false;

	public TermConfig keyManager;

	public int counter = 0;

	public long timeoutSecondsLong = 60;
	public int timeoutSeconds = 60;

	public String emptyText = "";

	public boolean enabled = true;
	
	public String cachedEmvIfd = null;
	
	public String cachedKeyAreaIndex = null;
	
	public String cachedKsn = null;
	
	public String cachedPinType = null;
	
	public String cachedPinpadMode = null;
	
	public String cachedRfCount = null;

	public boolean ready = false;

	// 参数列表
	public List<String> keyList = new ArrayList<String>();

	// 密钥集合，与"key_set"同步
	public Set<String> keySet = new HashSet<String>();

	public boolean extraFlag = false;

	public boolean optionFlag = false;

	public int optionValue = 0;

	// 应用参数初始化标志位，保存key为"aid_init"
	public final static String AID_INIT = "aid_init";

	// CAPK初始化标志位，保存key为"capk_init"
	public final static String CAPK_INIT = "capk_init";

	// 保存key为"emv_ifd"
	public final static String EMV_IFD = "emv_ifd";

	// 密码键盘模式，保存key为"pinpad_mode"。该参数为int类型，默认值为1
	public final static String PINPAD_MODE = "pinpad_mode";

	// 字体设置，保存key为"setfont"
	public final static String SET_FONT = "setfont";

	// 保存key为"KeyAreaIndex"
	public final static String KEY_AREA_INDEX = "KeyAreaIndex";

	// 密钥集合，保存key为"key_set"
	public final static String KEY_SET = "key_set";

	// 保存key为"rfcount"。该参数为int类型，默认值为1
	public final static String RF_COUNT = "rfcount";

	// 密钥的KSN，保存key为"ksn_param"
	public final static String KSN_PARAM = "ksn_param";

	public final static String KIN_PARAM = "kin_param";

	// PIN验证方式，保存key为"pin_verify_type"。该参数为int类型，默认值为0
	public final static String PIN_VERIFY_TYPE = "pin_verify_type";

	// 实例对象
	public static PosConfig instance = null;

	// 取得实例对象
	public static PosConfig getInstance() {
		// The returned object has no preferences until init is called on it.
		if (instance == null) {
			instance = new PosConfig();
		}

		return instance;
	}

	// 初始化PosConfig类
	public void init(Context context) {
		// The Context and preferences go to this object rather than to instance, so init should be
		// called on getInstance() to set up the shared copy.
		if (instance == null) {
			instance = new PosConfig();
		}

		this.context = context;

		// 打开SharedPreferences，转为编辑状态
		prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Every setter reuses this one editor, so a commit from any method also writes anything
		// still pending from another.
		editor = prefs.edit();

		deviceHelper = new TransState(this.context);

		keyManager = new TermConfig(this.context);

		// The newly created TransState starts with its balance set to null.
		deviceHelper.setBalance(null);
	}

	// 添加参数元素
	public void addEntry(String data1) {
		// keyList lives only in memory and is never written to preferences.
		keyList.add(data1);
	}
	
	public void saveKey(String key) {
		
		// The stored set is copied because Android forbids modifying the instance returned by
		// getStringSet. Adding a key that is already present leaves the set unchanged.
		keySet = new HashSet<String>(prefs.getStringSet(KEY_SET, new HashSet<String>()));
		keySet.add(key);
		editor.putStringSet(KEY_SET, keySet);

		// 保存数据
		editor.commit();
	}	

	public void increaseRfCount() {
		// Reads, increments and stores the count. With nothing stored, the default of 1 means the
		// first call saves 2.
		int rfCount = getRfCount();
		rfCount++;
		setRfCount(rfCount);
	}

	// 清空参数
	public void clearList() {
		keyList.clear();
	}

	public void clearKeySet() {
		// Storing an empty set leaves the KEY_SET entry present but empty, rather than removing
		// it.
		keySet = new HashSet<String>();
		editor.putStringSet(KEY_SET, keySet);
		editor.commit();
	}

	// 删除参数Key
	public void removeKey(String key) {
		keySet = new HashSet<String>(prefs.getStringSet(KEY_SET, new HashSet<String>()));
		keySet.remove(key);
		editor.putStringSet(KEY_SET, keySet);
		editor.commit();
	}

	public boolean isAidInit() {
		return prefs.getBoolean(AID_INIT, false);
	}

	public void setAidInit(boolean aid) {
		editor.putBoolean(AID_INIT, aid);
		editor.commit();
	}

	public boolean isCapkInit() {
		return prefs.getBoolean(CAPK_INIT, false);
	}

	public void setCapkInit(boolean capk) {
		editor.putBoolean(CAPK_INIT, capk);
		editor.commit();
	}

	public String getEmvIfd() {
		return prefs.getString(EMV_IFD, "");
	}

	public void setEmvIfd(String ifd) {
		editor.putString(EMV_IFD, ifd);
		editor.commit();
	}

	public List<String> getList() {
		return keyList;
	}

	public String getKeyAreaIndex() {
		return prefs.getString(KEY_AREA_INDEX, "");
	}

	public void setKeyAreaIndex(String index) {
		editor.putString(KEY_AREA_INDEX, index);
		editor.commit();
	}

	public Set<String> getKeySet() {
		// Unlike saveKey and removeKey, this returns the preferences' own instance, so callers
		// must not modify it.
		keySet = prefs.getStringSet(KEY_SET, new HashSet<String>());
		return keySet;
	}


	//获取ksn
	public String getKsnParam() {
		return prefs.getString(KSN_PARAM, "11111111111111111111111111111111");
	}

	//设置密钥的ksn
	public void setKsnParam(String param) {
		editor.putString(KSN_PARAM, param);
		editor.commit();
	}

	//获取PIN验证方式
	public int getPinVerifyType() {
		return prefs.getInt(PIN_VERIFY_TYPE, 0);
	}

	public void setPinVerifyType(int type) {
		editor.putInt(PIN_VERIFY_TYPE, type);
		editor.commit();
	}



	//获取键盘显示模式
	public int getPinpadMode() {
		return prefs.getInt(PINPAD_MODE, 1);
	}

	//设置键盘显示模式
	public void setPinpadMode(int mode) {
		editor.putInt(PINPAD_MODE, mode);
		editor.commit();
	}

	public int getRfCount() {
		return prefs.getInt(RF_COUNT, 1);
	}

	public void setRfCount(int count) {
		editor.putInt(RF_COUNT, count);
		editor.commit();
	}

	public String defaultKsn = "6CFF000000000000";
	public String keyAreaIndex = null;

	public PedRsaPinKey pinKey = null;

}
