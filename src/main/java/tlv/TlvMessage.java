/*
 * Trims raw bytes, parses them with TlvReader.parseAll into entries, and prints the hex input
 * followed by one entry per line.
 */
package tlv;

import java.util.LinkedList;
import java.util.List;

import util.Bytes;

public class TlvMessage {
    public List<TlvEntry> entries = new LinkedList<>();

    public byte[] raw;

    public TlvMessage(byte[] raw) {
        // Blank input leaves raw null and entries empty.
        if (!Bytes.isBlank(raw)) {
            this.raw = Bytes.trim(raw);
            this.entries.addAll(TlvReader.parseAll(this.raw));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("preParse: %s\npostParse:\n", Bytes.toHexString(raw)));
        for (int i = 0; i < entries.size(); i++) {
            sb.append(entries.get(i).toString());
            if (i != entries.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
