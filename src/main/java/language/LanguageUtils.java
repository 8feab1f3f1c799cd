/*
 * Keeps one shared object that records a language state and can force the Context's locale to
 * English. A Context has to be supplied through setContext first. Without one, detectLanguage and
 * setLocaleToEnglish catch the NullPointerException and only log messages asking for
 * initialization.
 */
package language;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import logging.Logger;

public class LanguageUtils {
	public static final int STATE_DEFAULT = 1; // 系统默认语言
	/**
	 * An alias with the same value as STATE_DEFAULT.
	 */
	public static final int STATE_SYSTEM  = STATE_DEFAULT; // 系统默认语言
	public static final int STATE_ENGLISH = 2; // 优先使用英语
	/**
	 * No constructor sets this field, so it is 0 until detectLanguage succeeds, not STATE_DEFAULT.
	 */
	public int state;

	public static LanguageUtils instance; // 内存单例

	public Context context;

	public LanguageUtils() {
	}

	public LanguageUtils(int i) {
	}

	/**
	 * 获取单例
	 */
	public static LanguageUtils getInstance() {
		synchronized (LanguageUtils.class) {
			// Creates the instance only on the first call; the check is made while holding the
			// class lock.
			if (instance == null) {
				instance = new LanguageUtils(0);
			}
		}
		return instance;
	}

	// 判断并切换语言
	public final int detectLanguage() {
		// The language that is read is not compared with anything, so whenever a Context is set
		// the state becomes STATE_ENGLISH; without a Context the state stays as it was.
		try {
			// throws NullPointerException when no context was set
			context.getResources().getConfiguration().locale.getLanguage();
			Logger.log(getClass(), "The current system language is English");
			state = STATE_ENGLISH;
		} catch (NullPointerException e) {
			Logger.log(getClass(), "LanguageUtils未初始化，请先调用LanguageUtils.getInstanse().init("
					+ "context);进行初始化");
			Logger.log(getClass(), "LanguageUtils is not initialized!，"
					+ "Please invokes the LanguageUtils.getInstanse().init(context); first in your Application");
		}
		return state;
	}

	public String localize(String localizeKey, String defaultLocalizeValue) {
		// Called for its effect on state and logging. Every branch returns defaultLocalizeValue,
		// and localizeKey is not read.
		int lang = detectLanguage();
		switch (lang) {
		case STATE_ENGLISH:
            return defaultLocalizeValue;

		default:
			return defaultLocalizeValue;
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLocaleToEnglish(int mode) {
		try {
			Configuration config = context.getResources().getConfiguration();
			// Both branches set Locale.ENGLISH, so mode does not change the result.
			switch (mode) {
			case STATE_ENGLISH:
				Locale loc = Locale.ENGLISH;
				config.locale = loc;
				break;

			default:
				config.locale = Locale.ENGLISH;
				break;
			}
			// Applies the changed configuration to the Context's resources, passing null display
			// metrics.
			context.getResources().updateConfiguration(config, null);
		} catch (NullPointerException e) {
			Logger.log(getClass(), "LanguageUtils未初始化，请先调用LanguageUtils.getInstanse().init(" + "context);进行初始化");
			Logger.log(getClass(), "LanguageUtils is not initialized!，" + "Please invokes the LanguageUtils.getInstanse().init(context); first in your Application");
		}
	}
}
