package usbserial;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TextUtils2Test {

    @Test
    public void longTextWithACharacterOutsideTheBasicPlaneComesBackWhole() {
        String text = "a".repeat(3000) + "\uD83D\uDE00";
        assertEquals(text, TextUtils2.toUtf8String(text.getBytes(StandardCharsets.UTF_16LE)));
    }
}
