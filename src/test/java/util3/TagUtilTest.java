package util3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.util.HexUtil;

public class TagUtilTest {

    @Test
    public void builtTlvIsFoundAgainWithMultiByteTagsLongLengthsAndNesting() {
        byte[] longValue = new byte[300];
        Arrays.fill(longValue, (byte) 0x11);
        String data = HexUtil.bytesToHex(TagUtil.buildTlv("9f06", HexUtil.hexToBytes("A000000003")))
                + HexUtil.bytesToHex(TagUtil.buildTlv("DF8101", longValue))
                + HexUtil.bytesToHex(TagUtil.buildTlv("70", TagUtil.buildTlv("5A", HexUtil.hexToBytes("4000123456789010"))));

        assertTrue(data.startsWith("9F0605A000000003DF8101" + "82012C"));
        assertEquals(Arrays.asList("A000000003"), TagUtil.findAll(data, "9F06"));
        assertEquals(600, TagUtil.findAll(data, "df8101").get(0).length());
        assertEquals(Arrays.asList("4000123456789010"), util.TlvUtil.getTagValues(data.toLowerCase(), "5a"));
        assertArrayEquals(HexUtil.hexToBytes("9F1B81C8"), Arrays.copyOf(TagUtil.buildTlv("9F1B", new byte[200]), 4));
    }

    @Test
    public void readingStopsAtATagOrLengthRunningPastTheData() {
        List<String> cut = TagUtil.findAll("5A021234" + "9F0605A0000000", "9F06");
        assertTrue(cut.isEmpty());
        assertEquals(Arrays.asList("1234"), TagUtil.findAll("5A021234" + "9F0605A0000000", "5A"));
        assertTrue(TagUtil.findAll("5A8401000000", "5A").isEmpty());
        assertTrue(TagUtil.findAll("9F", "9F").isEmpty());
    }
}
