package comm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.Packet;
import protocol.PacketCodec;
import protocol.Packet2;
import protocol.Packet2Codec;

/** Frame transports: the reader's answer is matched by sequence and acknowledged; bad frames are dropped. */
@RunWith(RobolectricTestRunner.class)
public class SequencedAckHandlerTest {

    static class WireTransport implements Transport {
        final List<byte[]> sent = new ArrayList<>();

        public int send(byte[] data, int len) {
            sent.add(data);
            return len;
        }

        public int read(byte[] buf, int len) {
            return 0;
        }

        public int available() {
            return 0;
        }

        public void reset() {
        }

        public void close() {
        }
    }

    static Packet2 packet2(int type, int seq, int cmd, int sub, byte... data) {
        Packet2 p = new Packet2(0);
        p.version = 0x04;
        p.channel = 0x03;
        p.type = (byte) type;
        p.sequence = (byte) seq;
        p.command = (byte) cmd;
        p.subCommand = (byte) sub;
        p.data = data;
        return p;
    }

    @Test
    public void answerWithTheSentSequenceIsAcknowledgedAndHandled() {
        WireTransport wire = new WireTransport();
        final List<Packet2> handled = new ArrayList<>();
        SequencedAckHandler handler = new SequencedAckHandler(wire) {
            @Override
            public void handlePacket(Packet2 pkt) {
                handled.add(pkt);
            }
        };
        handler.sendPacket(packet2(0, 7, 0xD1, 0xD1, (byte) 1));

        // another sequence: ignored
        handler.onData(new Packet2Codec(0).encode(packet2(0, 8, 0xD1, 0xD1, (byte) 9)));
        // another command: ignored
        handler.onData(new Packet2Codec(0).encode(packet2(0, 7, 0xB1, 0xD2, (byte) 9)));
        assertEquals(0, handled.size());
        assertEquals(1, wire.sent.size());

        handler.onData(new Packet2Codec(0).encode(packet2(0, 7, 0xD1, 0xD1, (byte) 0x42)));
        assertEquals(1, handled.size());
        assertEquals(0x42, handled.get(0).data[0]);
        Packet2 ack = new Packet2Codec(0).decode(wire.sent.get(1));
        assertEquals(1, ack.type);
        assertEquals(7, ack.sequence);
        assertEquals('0', ack.command);
        assertEquals('0', ack.subCommand);
    }

    @Test
    public void damagedFramesNeverReachTheHandler() {
        byte[] frame2 = new Packet2Codec(0).encode(packet2(0, 7, 0xD1, 0xD1, (byte) 1));
        frame2[11] ^= 0x20;
        assertNull(new Packet2Codec(0).decode(frame2));

        final List<Packet> handled = new ArrayList<>();
        PacketHandler handler = new PacketHandler(new WireTransport()) {
            @Override
            public void handlePacket(Packet pkt) {
                handled.add(pkt);
            }
        };
        Packet p = new Packet(0);
        p.type = 2;
        p.flag = 3;
        p.command = (byte) 0xA2;
        p.data = new byte[]{1, 2, 3};
        byte[] frame = new PacketCodec(0).encode(p);
        handler.onData(frame);
        assertEquals(1, handled.size());
        assertEquals((byte) 0xA2, handled.get(0).command);
        frame[frame.length - 1] ^= 1;
        handler.onData(frame);
        assertEquals(1, handled.size());
    }
}
