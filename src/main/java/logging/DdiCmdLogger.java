package logging;

/**
 * Builds the start of an error line of a device command: command, text, return value, text.
 */
public class DdiCmdLogger {

    public static StringBuilder append(int cmd, StringBuilder builder, String text, int ret, String more) {
        return builder.append(cmd).append(text).append(ret).append(more);
    }
}
