package app.codec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * TLV text of the mPOS reader parameters: tag and value as hex text, joined tag, length, value.
 */
public class TlvCodec {

    /**
     * The entries in ascending tag order.
     */
    public static List<Map.Entry<String, String>> sortEntries(Map<String, String> map) {
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return a.getKey().compareToIgnoreCase(b.getKey());
            }
        });
        return entries;
    }

    /**
     * tag, length of the value in bytes (two hex digits below 80, else 81 xx or 82 xx xx), value:
     * ("01", "3132") gives "01023132".
     */
    public static String encode(List<Map.Entry<String, String>> entries) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            int length = entry.getValue().length() / 2;
            sb.append(entry.getKey());
            if (length < 0x80) {
                sb.append(String.format("%02X", length));
            } else if (length <= 0xFF) {
                sb.append(String.format("81%02X", length));
            } else {
                sb.append(String.format("82%04X", length));
            }
            sb.append(entry.getValue());
        }
        return sb.toString();
    }
}
