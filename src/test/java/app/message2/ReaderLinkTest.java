package app.message2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.card.result.NameItem;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

import org.junit.After;
import org.junit.Test;

/**
 * MessageWriter frames go to the reader over ApduParser, the reader's answer frames come
 * back through MessageReader; DeviceApi's calls run on that core.
 */
public class ReaderLinkTest {

    /** The reader end of the link: answers every request frame with what answer() gives. */
    static class ReaderStandIn implements ApduParser.Channel {
        final ArrayDeque<Byte> toHost = new ArrayDeque<>();
        final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
        String status = "00";
        byte[] body = new byte[0];
        byte[] noise = new byte[0];
        boolean breakChecksum;
        boolean silent;
        int lastCommand = -1;

        @Override
        public int write(byte[] data, int offset, int length) {
            fromHost.write(data, offset, length);
            // request: 'M' 'F' LL LL '/' id id seq body.. 02 xor
            lastCommand = ((data[offset + 5] & 0xFF) << 8) | (data[offset + 6] & 0xFF);
            if (silent) return length;
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            int len = 4 + 2 + body.length;
            f.write('M');
            f.write('F');
            f.write(MessageUtil.toBcd(len / 100));
            f.write(MessageUtil.toBcd(len % 100));
            f.write('/');
            f.write(data[offset + 5]);
            f.write(data[offset + 6]);
            f.write(data[offset + 7]);
            f.write(status.charAt(0));
            f.write(status.charAt(1));
            f.write(body, 0, body.length);
            f.write(2);
            byte[] frame = f.toByteArray();
            byte x = MessageUtil.checksum(MessageUtil.slice(frame, 2, frame.length - 2), frame.length - 2);
            for (byte b : noise) toHost.add(b);
            for (byte b : frame) toHost.add(b);
            toHost.add(breakChecksum ? (byte) (x ^ 0x55) : x);
            return length;
        }

        @Override
        public int read(byte[] data, int offset, int length) {
            int n = 0;
            while (n < length && !toHost.isEmpty()) data[offset + n++] = toHost.poll();
            return n;
        }

        @Override
        public void clearBuffer() {
            toHost.clear();
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public boolean connect(String address) {
            return true;
        }

        @Override
        public void close() {
        }
    }

    final ReaderStandIn reader = new ReaderStandIn();

    {
        ApduParser.channel = reader;
        ApduParser.stopFlag = false;
        ApduParser.cancelled = false;
    }

    @After
    public void tearDown() {
        ApduParser.channel = null;
    }

    @Test
    public void versionCallRoundTripsThroughTheFrames() {
        reader.body = new byte[]{0x00, 0x04, 'V', '1', '.', '2'};
        assertEquals("V1.2", DeviceApi.getVersion());
        assertEquals(DeviceApi.CMD_VERSION, reader.lastCommand);
        byte[] sent = reader.fromHost.toByteArray();
        // empty body: length 4 in BCD, then 02 and the XOR of bytes 2..02
        assertEquals(10, sent.length);
        assertEquals(0x04, sent[3]);
        assertEquals(2, sent[8]);
        assertEquals(MessageUtil.checksum(MessageUtil.slice(sent, 2, 7), 7), sent[9]);
    }

    @Test
    public void bytesBeforeTheFrameStartAreSkipped() {
        reader.noise = new byte[]{0x11, 'M', 0x00};
        reader.body = new byte[]{0x00, 0x02, 'O', 'K'};
        NameItem item = DeviceApi.readVersion();
        assertEquals(PosConstants.ErrorCode.NOERROR, item.header);
        assertEquals("OK", item.text);
    }

    @Test
    public void badChecksumStatusDigitsAndSilenceBecomeErrorCodes() {
        reader.breakChecksum = true;
        assertEquals(PosConstants.ErrorCode.LRCDATAERR, DeviceApi.readVersion().header);

        reader.breakChecksum = false;
        reader.status = "07";
        NameItem item = DeviceApi.readVersion();
        assertEquals(PosConstants.ErrorCode.TIMEOUT, item.header);
        assertNull(item.text);

        reader.silent = true;
        MessageReader answer = ApduParser.exchangeWithTimeout(new MessageWriter(DeviceApi.CMD_VERSION), 100);
        assertEquals(PosConstants.ErrorCode.TIMEOUT, answer.readStatus());
    }

    @Test
    public void cancelEndsAnExchangeWaitingForTheCard() throws Exception {
        reader.silent = true;
        MessageReader[] answer = new MessageReader[1];
        Thread waiting = new Thread(() -> answer[0] = ApduParser.exchangeWithTimeout(new MessageWriter(DeviceApi.CMD_READ_CARD), 10000));
        waiting.start();
        Thread.sleep(300);
        reader.silent = false;
        DeviceApi.cancel();
        waiting.join();
        assertEquals(PosConstants.ErrorCode.CANCEL, answer[0].readStatus());
        assertEquals(DeviceApi.CMD_CANCEL, reader.lastCommand);
    }

    @Test
    public void noLinkGivesDisconnected() {
        ApduParser.channel = null;
        MessageReader answer = ApduParser.exchange(new MessageWriter(DeviceApi.CMD_VERSION));
        assertNotNull(answer);
        assertEquals(PosConstants.ErrorCode.CONNDISCONNECT, answer.readStatus());
    }
}
