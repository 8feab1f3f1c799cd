package app.card.result;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The device's transaction status codes. */
public class TransResultTest {

    @Test
    public void onlyTheSuccessCodeMapsToSuccessAndUnknownCodesToFail() {
        assertEquals(TransResult.TransStatus.SUCCESS, TransResult.TransStatus.fromCode((byte) 0x01));
        assertEquals(TransResult.TransStatus.FAIL, TransResult.TransStatus.fromCode((byte) 0x00));
        assertEquals(TransResult.TransStatus.FAIL, TransResult.TransStatus.fromCode((byte) 0x05));
    }
}
