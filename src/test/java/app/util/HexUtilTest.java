package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilTest {

    @Test
    public void hexAndBcdConversions() {
        byte[] bytes = {0x01, (byte) 0xAB, 0x0F};
        assertEquals("01AB0F", HexUtil.toHexString(bytes));
        assertEquals("AB0F", HexUtil.bytesToHex(bytes, 1, 2));
        assertEquals("01 AB", HexUtil.toSpacedHex(bytes, 2));
        assertArrayEquals(bytes, HexUtil.hexToBytes("01ab0f"));
        assertNull(HexUtil.hexToBytes(""));
        assertArrayEquals(new byte[]{0x01, 0x23}, HexUtil.strToBcd("123", 3));
        assertArrayEquals(new byte[]{0x12, 0x3D, 0x25}, HexUtil.toBcd("123=25", 6));
        assertArrayEquals(new byte[]{0x12, 0x34}, HexUtil.decimalToBcd(1234));
        assertEquals("000012345678", HexUtil.bcdToString(HexUtil.stringToBcd("000012345678")));
        assertArrayEquals(new byte[]{0x00, 0x30}, HexUtil.padLeftHex("30", 4));
        assertArrayEquals(new byte[]{0x30, 0x00}, HexUtil.padRightHex("30", 4));
        assertEquals("000000000999", new String(HexUtil.toAsciiBytes("000000000999")));
    }

    @Test
    public void integersAndByteSequences() {
        assertArrayEquals(new byte[]{0, 0, 0x01, 0x2C}, HexUtil.intToBytes(300));
        assertArrayEquals(new byte[]{0x01, 0x2C}, HexUtil.shortToBytes((short) 300));
        assertArrayEquals(new byte[]{0x01, 0x2C}, util.HexUtil.intToBytes(300));
        assertEquals(300, util.HexUtil.bytesToInt(new byte[]{0x01, 0x2C}));
        assertEquals("9f06", util.HexUtil.toTlvHex(new byte[]{(byte) 0x9F, 0x06}));
        assertArrayEquals(new byte[]{0x0F, 0x0F}, HexUtil.xor(new byte[]{(byte) 0xFF, 0x0F, 0x01}, new byte[]{(byte) 0xF0, 0x00}));
        assertEquals(2, HexUtil.trailingZeroStart(new byte[]{0x12, 0x34, 0, 0}));
        assertEquals(-1, HexUtil.trailingZeroStart(new byte[]{0x12, 0x34}));
        byte[] lines = "AB\nCD\n".getBytes();
        assertEquals(2, HexUtil.splitByByte(lines, (byte) '\n').size());
        assertArrayEquals("CD".getBytes(), HexUtil.splitByByte(lines, (byte) '\n').get(1));
        assertFalse(HexUtil.containsSequence(lines, new byte[]{}));
    }
}
