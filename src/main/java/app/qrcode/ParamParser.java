package app.qrcode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a link's connect string: entries "key=value" separated by ',', ';' or '&'. An entry
 * without '=' is the device itself (a Bluetooth address or name) and is filed under "mac", so a
 * bare address "AA:BB:CC:DD:EE:FF" gives {mac=AA:BB:CC:DD:EE:FF}.
 */
public class ParamParser {
    public static Map<String, String> parseMap(String param) {
        Map<String, String> map = new LinkedHashMap<>();
        if (param == null) return map;
        for (String entry : param.split("[,;&]")) {
            String item = entry.trim();
            if (item.isEmpty()) continue;
            int eq = item.indexOf('=');
            if (eq < 0) map.put("mac", item);
            else map.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
        }
        return map;
    }

    public static Map<String, String> parseParams(String param) {
        return parseMap(param);
    }

    /** The numeric values of the entries, in their order (entries that are not numbers are skipped). */
    public static int[] parseInts(String param) {
        List<Integer> values = new ArrayList<>();
        for (String value : parseMap(param).values()) {
            try {
                values.add(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = values.get(i);
        return result;
    }
}
