package com.torrovik.asap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrovik.asap.protocol.wttp.WTTPPacket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.crypto2.ByteChannel;
import sdk.exceptions.AuthException;
import sdk.exceptions.ParamException;

/**
 * The in-memory cable that the USB (WTTP) transports of the ASAP link run over, and the framing rules.
 */
public class WttpTransportTest {

    /** One end of a cable: writes go to the other end, reads take what the other end wrote. */
    public static final class CableEnd implements ByteChannel {
        final LinkedBlockingQueue<Byte> in;
        final LinkedBlockingQueue<Byte> out;
        boolean open;

        CableEnd(LinkedBlockingQueue<Byte> in, LinkedBlockingQueue<Byte> out) {
            this.in = in;
            this.out = out;
        }

        public static CableEnd[] pair() {
            LinkedBlockingQueue<Byte> a = new LinkedBlockingQueue<>();
            LinkedBlockingQueue<Byte> b = new LinkedBlockingQueue<>();
            return new CableEnd[]{new CableEnd(a, b), new CableEnd(b, a)};
        }

        @Override public boolean isOpen() { return open; }
        @Override public void open() { open = true; }
        @Override public void close() { open = false; }
        @Override public ByteChannel reset() { return this; }
        @Override public ByteChannel rewind() { return this; }

        @Override
        public void write(byte[] data) {
            for (byte b : data) out.add(b);
        }

        @Override
        public byte[] read(int timeout, int size) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            long end = System.currentTimeMillis() + timeout;
            try {
                while (got.size() < size) {
                    Byte b = in.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                    if (b == null) break;
                    got.write(b);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return got.toByteArray();
        }

        /** What the other end has written to this end so far. */
        byte[] drain() {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            Byte b;
            while ((b = in.poll()) != null) got.write(b);
            return got.toByteArray();
        }
    }

    private static byte[] id(int seed) {
        byte[] id = new byte[16];
        for (int i = 0; i < 16; i++) id[i] = (byte) (seed + i);
        return id;
    }

    @Test
    public void bodyIsSplitIntoALengthHeaderAndNumberedChunks() {
        List<WTTPPacket> packets = WTTPPacket.getListPacket(new byte[2500], id(1));

        assertEquals(4, packets.size());
        assertArrayEquals(new byte[]{(byte) 0xC4, 0x09, 0, 0}, packets.get(0).getData());
        assertEquals(1024, packets.get(1).getLengthData());
        assertEquals(1024, packets.get(2).getLengthData());
        assertEquals(452, packets.get(3).getLengthData());
        assertEquals(3, packets.get(3).getNumber());
        assertTrue(packets.get(3).isCorrectCrc16());
    }

    @Test
    public void framesAreReadAfterNoiseAndBadCrcIsRefusedWithANak() throws Exception {
        CableEnd[] cable = CableEnd.pair();
        TransportFactory.BaseTransport reader = new TransportFactory.BaseTransport(cable[0]);
        WTTPPacket sent = new WTTPPacket(id(7), 1, "abc".getBytes(StandardCharsets.UTF_8));

        // Two bytes of line noise ending in VER before the frame are skipped.
        cable[1].write(new byte[]{0x33, WTTPPacket.VER});
        cable[1].write(sent.toBytes());
        WTTPPacket got = reader.readPacket(500);
        assertNotNull(got);
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), got.getData());
        assertArrayEquals(id(7), got.getIdExchange());

        byte[] broken = sent.toBytes();
        broken[broken.length - 1] ^= 0x01;
        cable[1].write(broken);
        try {
            reader.readPacket(500);
            fail("a frame with a wrong CRC was accepted");
        } catch (ParamException expected) {
            assertTrue(expected.getMessage().startsWith("CRC16 not correct"));
        }
        assertArrayEquals(WTTPPacket.createNAK(id(7)).toBytes(), cable[1].drain());
    }

    @Test
    public void exchangeMustStartWithPacketZeroAndKeepToTheAnnouncedLength() throws Exception {
        CableEnd[] cable = CableEnd.pair();
        TransportFactory.BaseTransport reader = new TransportFactory.BaseTransport(cable[0]);

        cable[1].write(new WTTPPacket(id(2), 1, new byte[]{1, 2, 3, 4}).toBytes());
        try {
            reader.receiveExchange(500);
            fail("an exchange without packet 0 was accepted");
        } catch (AuthException expected) {
            assertArrayEquals(WTTPPacket.createNAK(id(2)).toBytes(), cable[1].drain());
        }

        // Packet 0 announces 2 bytes, packet 1 brings 3.
        cable[1].write(new WTTPPacket(id(3), 0, new byte[]{2, 0, 0, 0}).toBytes());
        cable[1].write(new WTTPPacket(id(3), 1, new byte[]{9, 9, 9}).toBytes());
        try {
            reader.receiveExchange(500);
            fail("a body longer than announced was accepted");
        } catch (ParamException expected) {
            assertEquals("Length data not correct", expected.getMessage());
        }
    }
}
