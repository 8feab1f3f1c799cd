package app.pos.device;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored form of a list of names (key owners): the names joined by ','.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static List<Object> parseList(String text) {
        List<Object> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    public static String formatList(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (Object s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
