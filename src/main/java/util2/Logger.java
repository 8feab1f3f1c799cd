/*
 * Writes to Android's Log at five severity levels, filtered by one process-wide threshold and
 * prefixed with the caller's file, line and method. Each level wrapper checks logLevel and skips
 * null or empty messages, then delegates to printLog, which reads the caller from the current
 * thread's stack.
 */
package util2;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int NONE = 6;

    /**
     * A message passes when logLevel is at or below its level: with WARN (4), info (3) is dropped
     * while warn and error print; NONE (6) silences all five.
     */
    public static int logLevel = VERBOSE;

    public static void setLogLevel(int logLevelIn)
    {
        logLevel = logLevelIn;
    }

    /**
     * 带上调用此方法所在的文件，方法和行号
     */
    public static void printLog(int type,String tag,String msg){
        //获取堆栈信息
        StackTraceElement [] stackTraceElements = Thread.currentThread().getStackTrace();
//      调用者的堆栈信息在stackTraceElements中下标为4的位置
//      getFileName()代表文件名
        String callerClazzName = stackTraceElements[4].getFileName();
        //  当前调用此方法所在的方法名称
        String caller = stackTraceElements[4].getMethodName();
        //  当前调用此方法所在的代码行号
        int lineNumber = stackTraceElements[4].getLineNumber();
        //  把方法名首字母大写
        caller = caller.substring(0,1).toUpperCase()+caller.substring(1);
        msg = "[ (" + callerClazzName + ":" + lineNumber + ")#" + caller + " ] "+msg;
        switch (type) {
            case VERBOSE:
                Log.v(tag, msg);
                break;
            case DEBUG:
                Log.d(tag, msg);
                break;
            case INFO:
                Log.i(tag, msg);
                break;
            case WARN:
                Log.w(tag, msg);
                break;
            case ERROR:
                Log.e(tag, msg);
                break;
            // Types outside VERBOSE to ERROR, NONE included, print nothing.
            default:
                break;
        }
    }

    public static void verbose(String tag, String msg) {
        if (logLevel <= VERBOSE && !TextUtils.isEmpty(msg)) {
            printLog(VERBOSE,tag,msg);
        }
    }


    public static void debug(String tag, String msg) {
        if (logLevel <= DEBUG && !TextUtils.isEmpty(msg)) {
            printLog(DEBUG,tag,msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= INFO && !TextUtils.isEmpty(msg)) {
            printLog(INFO,tag,msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logLevel <= WARN && !TextUtils.isEmpty(msg)) {
            printLog(WARN,tag,msg);
        }
    }


    public static void error(String tag, String msg) {
        if (logLevel <= ERROR && !TextUtils.isEmpty(msg)) {
            printLog(ERROR,tag,msg);
        }
    }

}
