/*
 * Static shortcuts that log under the fixed tag "TAG_", with each message prefixed by the caller's
 * simple class name and method name. For example, TaggedLog.info("ready") called from
 * com.app.ui.Home.load logs "Home load: ready".
 */
package app.log;

public class TaggedLog {
    public static final String TAG_PREFIX = "TAG_";

    /**
     * The prefix is built, by walking the stack, before Logger's level check, so it is computed
     * even for messages that are then filtered out.
     */
    public static void debug(String message) {
        Logger.getInstance().debug(TAG_PREFIX, buildCallerPrefix() + message);
    }

    public static void error(String message) {
        Logger.getInstance().error(TAG_PREFIX, buildCallerPrefix() + message);
    }

    // The first stack frame outside this class belongs to the caller.
    public static String buildCallerPrefix() {
        StackTraceElement caller = null;
        // The trace starts at buildCallerPrefix and then the public TaggedLog method, and skipping
        // frames of this class leaves the caller's frame.
        for (StackTraceElement frame : (new Throwable()).getStackTrace()) {
            if (!frame.getClassName().equals(TaggedLog.class.getName())) {
                caller = frame;
                break;
            }
        }

        if (caller != null) {
            // Keeps the text after the last '.', so a nested class keeps its "Outer$Inner" form.
            return caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1)
                    + " " + caller.getMethodName() + ": ";
        }

        // Reached when the stack trace has no frame outside TaggedLog, for example when it is
        // empty.
        return "";
    }

    public static void info(String message) {
        Logger.getInstance().info(TAG_PREFIX, buildCallerPrefix() + message);
    }

    public static void verbose(String message) {
        Logger.getInstance().verbose(TAG_PREFIX, buildCallerPrefix() + message);
    }

    public static void warn(String message) {
        Logger.getInstance().warn(TAG_PREFIX, buildCallerPrefix() + message);
    }
}
