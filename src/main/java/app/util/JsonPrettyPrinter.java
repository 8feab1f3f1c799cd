/*
 * Re-indents JSON text with one tab per nesting level, breaking lines after each opening bracket
 * and comma and before each closing bracket. formatJson scans the text once, copies quoted strings
 * verbatim and uses makeIndent for the tabs.
 */
package app.util;

public class JsonPrettyPrinter {

    public static String makeIndent(int indentCount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indentCount; i++) {
            sb.append("\t");
        }
        return sb.toString();
    }

    public static String formatJson(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        int indentCount = 0;
        boolean inString = false;
        boolean escaped = false;

        for (int i = 0; i < json.length(); i++) {
            char ch = json.charAt(i);

            // 字符串内部的字符原样输出
            if (inString) {
                sb.append(ch);
                // Tracking escapes keeps \" from ending the string, so braces and commas inside
                // strings are never reformatted.
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                } else if (ch == '"') {
                    inString = false;
                }
                continue;
            }
            if (ch == '"') {
                // The opening quote falls through to the switch below, where it receives any
                // pending indent and is appended.
                inString = true;
            }

            // 新行开头先补上缩进
            if ((indentCount > 0) && ('\n' == sb.charAt(sb.length() - 1))) {
                sb.append(makeIndent(indentCount));
            }

            // Example: {"a":1} becomes {, newline, tab, "a":1, newline, }. Whitespace outside
            // strings in the input is copied as is.
            switch (ch) {
                case '[':
                case '{': {
                    sb.append(ch);
                    sb.append("\n");
                    ++indentCount;
                }
                break;
                case ']':
                case '}': {
                    sb.append("\n");
                    --indentCount;
                    sb.append(makeIndent(indentCount));
                    sb.append(ch);
                }
                break;
                case ',': {
                    sb.append(ch);
                    sb.append("\n");
                }
                break;
                default: {
                    sb.append(ch);
                }
                break;
            }
        }
        return sb.toString();
    }
}
