package keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sdk.common.processing.EngineTestTerminal;
import android.content.Context;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.torrovik.cardterminal.hal.BaseSerial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import cad.NoResponseException;

/**
 * CadProtocol over a serial line to a CAD device played by the test (ACK, then STX, a 16-bit
 * length, the TLV answer and the XOR checksum).
 */
@RunWith(RobolectricTestRunner.class)
public class CadProtocolTest {

    /** The CAD end of the line: each request written is answered with the next scripted reply. */
    static final class CadLine extends BaseSerial {
        final ArrayDeque<byte[]> replies = new ArrayDeque<>();
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final ArrayDeque<Byte> incoming = new ArrayDeque<>();
        boolean open;

        @Override public void initPort(Port port) { }
        @Override public void initOpen(BaudRate b, DataBits d, Parity p, StopBits s) { open = true; }
        @Override public void close() { open = false; }
        @Override public void write(byte[] data) {
            written.write(data, 0, data.length);
            if (data.length > 1 && !replies.isEmpty()) {
                for (byte x : replies.poll()) incoming.add(x);
            }
        }
        @Override public byte[] read(int timeoutMs) { return read(timeoutMs, 1024, null); }
        @Override public byte[] read(int timeoutMs, int maxLen) { return read(timeoutMs, maxLen, null); }
        @Override public byte[] read(int timeoutMs, int maxLen, Terminator t) {
            int n = Math.min(maxLen, incoming.size());
            byte[] out = new byte[n];
            for (int i = 0; i < n; i++) out[i] = incoming.poll();
            return out;
        }
    }

    static final class CadTerminal extends EngineTestTerminal {
        final CadLine line = new CadLine();
        @Override public String getInfo() { return "model X\nfw 1"; }
        @Override public BaseSerial getSerialInternal() { return line; }
    }

    /** ACK, STX, big-endian length, payload, XOR over STX..payload. */
    private static byte[] answer(byte[] payload, boolean goodChecksum) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x02);
        f.write(payload.length >> 8);
        f.write(payload.length);
        f.write(payload, 0, payload.length);
        byte lrc = 0;
        for (byte b : f.toByteArray()) lrc ^= b;
        f.write(goodChecksum ? lrc : lrc ^ 0x55);
        byte[] body = f.toByteArray();
        byte[] out = new byte[body.length + 1];
        out[0] = 0x06;
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    @Test
    public void csrExchangeFramesTheRequestAndReturnsTheThreeCertificates() throws Exception {
        CadTerminal terminal = new CadTerminal();
        terminal.line.replies.add(answer(new BerTlvBuilder()
                .addText(new BerTag(0x43), "ROOT").addText(new BerTag(0x43), "CAD")
                .addText(new BerTag(0x43), "TERM").buildArray(), true));

        List<String> chain = new CadProtocol(null).fetchCertChain("CSR PEM");

        assertEquals(Arrays.asList("ROOT", "CAD", "TERM"), chain);
        byte[] sent = terminal.line.written.toByteArray();
        assertEquals(0x02, sent[0]);
        int len = ((sent[1] & 0xFF) << 8) | (sent[2] & 0xFF);
        byte lrc = 0;
        for (int i = 0; i < 3 + len; i++) lrc ^= sent[i];
        assertEquals(lrc, sent[3 + len]);
        String request = new String(sent, 3, len);
        assertTrue(request.contains("CSR PEM") && request.contains("00000001") && request.contains("model X, fw 1"));
        assertEquals(0x06, sent[sent.length - 1]); // ACK for the answer
        assertTrue(!terminal.line.open);
    }

    @Test
    public void answerWithABadChecksumIsRefusedWithNak() throws Exception {
        CadTerminal terminal = new CadTerminal();
        terminal.line.replies.add(answer(new BerTlvBuilder()
                .addText(new BerTag(0x44), "CAD-42").buildArray(), false));
        try {
            new CadProtocol(null).getSerialNumber();
            fail("a frame with a wrong checksum was accepted");
        } catch (NoResponseException refused) {
            assertEquals(CadProtocol.CadError.CAD_FRAME_ERROR, refused.getErrorCode());
        }
        byte[] sent = terminal.line.written.toByteArray();
        assertEquals(0x15, sent[sent.length - 1]);

        terminal.line.replies.add(answer(new BerTlvBuilder()
                .addText(new BerTag(0x44), "CAD-42").buildArray(), true));
        assertEquals("CAD-42", new CadProtocol(null).getSerialNumber());
    }
}
