package logging;

import app.log.Logger;

import com.torrovik.common.logger.NativeLogger;

public class AppLog {

	public static NativeLogger logger = new NativeLogger(0);

	/**
	 * Synchronized on the class, so calls from different threads reach the logger one at a time.
	 */
	public synchronized static void log(String tag, String msg) {
		Logger.getInstance().debug(tag, msg);
	}


	public synchronized static void logIfEnabled(Loggable logInfo) {
		// tag and msg are built only when enabled.
		if (logInfo.enable()) {
			Logger.getInstance().debug(logInfo.tag(), logInfo.msg());
			// tag and msg are read once more, the results are not used
			logInfo.tag();
			logInfo.msg();
		}
	}

}
