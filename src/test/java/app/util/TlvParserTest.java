package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlvParserTest {

    @Test
    public void encodedItemsParseBackWithShortAndLongLengths() {
        Map<String, byte[]> items = new LinkedHashMap<>();
        items.put("9F02", HexUtil.hexToBytes("000000001000"));
        items.put("5A", new byte[200]);
        String hex = TlvParser.encodeMap(items);

        assertEquals("9F0206000000001000", hex.substring(0, 18));
        assertEquals("5A81C8", hex.substring(18, 24));
        Map<String, byte[]> parsed = TlvParser.parseTlv(HexUtil.hexToBytes(hex));
        assertArrayEquals(items.get("9F02"), parsed.get("9F02"));
        assertArrayEquals(items.get("5A"), parsed.get("5A"));
    }

    @Test
    public void invalidTagsAreRejected() {
        assertNull(TlvParser.encodeTlv("1F", new byte[1], true));
        assertFalse(TlvParser.isValidTag(HexUtil.hexToBytes("9F82")));
        assertArrayEquals(HexUtil.hexToBytes("82012C"), TlvParser.encodeLength(300));
    }
}
