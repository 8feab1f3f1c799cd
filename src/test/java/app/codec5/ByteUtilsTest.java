package app.codec5;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Numbers packed as BCD keep their value. */
public class ByteUtilsTest {

    @Test
    public void oddDigitCountIsPaddedAtTheFront() {
        assertArrayEquals(new byte[] {0x01, 0x23}, ByteUtils.intToBcd(123));
    }
}
