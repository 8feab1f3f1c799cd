// Stand-in for the USB card reader that app.device.CardReader drives (the device is not here). It is
// the link itself (a comm.frame.Transport, as UsbSerialHelper hands out): it takes the host's
// 04 04 04 packets (type, sequence, version, length, channel, command, sub-command, data, 03,
// CRC-16/CCITT), confirms each request with an ack packet of the same sequence, and answers from the
// contact card it holds: power on (E1 03) gives its ATR, APDU (E1 05) the card's answer, power off
// (E1 04) done. The host's acks of its answers are kept.
package usbreader;


import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbCardReaderStandIn extends UsbLinkStandIn {

    /** The contact card in the slot: its ATR and its answers, by command APDU (hex). */
    public static class Card {
        public final byte[] atr;
        public final Map<String, String> answers = new HashMap<>();

        public Card(byte[] atr) {
            this.atr = atr;
        }
    }

    public Card card;
    /** Added to the sequence of every answer (0: answers carry the request's sequence). */
    public int sequenceShift;
    /** When set, the answers go out with a broken CRC. */
    public boolean breakCrc;
    public final List<Integer> requestSequences = new ArrayList<>();
    public final List<Integer> hostAcks = new ArrayList<>();
    final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();

    @Override
    public synchronized int send(byte[] data, int len) {
        if (!open) return -1;
        fromHost.write(data, 0, len);
        byte[] all = fromHost.toByteArray();
        int start = 0;
        while (all.length - start >= 14) {
            if (all[start] != 4 || all[start + 1] != 4 || all[start + 2] != 4) {
                start++;
                continue;
            }
            int length = ((all[start + 6] & 0xFF) << 8) | (all[start + 7] & 0xFF);
            int end = start + 11 + length;
            if (end > all.length) break;
            int crc = crc16(all, start + 3, start + 8 + length);
            if (all[start + 8 + length] == 3 && (byte) (crc >> 8) == all[end - 2] && (byte) crc == all[end - 1]) {
                int type = all[start + 3];
                int seq = all[start + 4] & 0xFF;
                byte command = all[start + 9];
                byte sub = all[start + 10];
                byte[] body = new byte[length - 3];
                System.arraycopy(all, start + 11, body, 0, body.length);
                if (type == 1) {
                    hostAcks.add(seq);
                } else {
                    requestSequences.add(seq);
                    packet(1, seq, (byte) '0', (byte) '0', new byte[0]);
                    packet(0, (seq + sequenceShift) & 0xFF, command, sub, answer(command, sub, body));
                }
            }
            start = end;
        }
        fromHost.reset();
        fromHost.write(all, start, all.length - start);
        return len;
    }

    byte[] answer(byte command, byte sub, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (command != (byte) 0xE1) {
            out.write(0);
            return out.toByteArray();
        }
        switch (sub) {
            case 0x03: // power on: status, ATR
                out.write(card == null ? 1 : 0);
                if (card != null) out.write(card.atr, 0, card.atr.length);
                break;
            case 0x05: { // APDU: slot, length (2), C-APDU -> status, length (2), R-APDU
                byte[] apdu = new byte[Math.max(0, body.length - 3)];
                System.arraycopy(body, 3, apdu, 0, apdu.length);
                if (card == null) {
                    out.write(1);
                    break;
                }
                String r = card.answers.get(hex(apdu));
                byte[] rapdu = unhex(r == null ? "6A82" : r);
                out.write(0);
                out.write(rapdu.length >> 8);
                out.write(rapdu.length);
                out.write(rapdu, 0, rapdu.length);
                break;
            }
            default: // power off and the rest: done
                out.write(0);
        }
        return out.toByteArray();
    }

    void packet(int type, int seq, byte command, byte sub, byte[] data) {
        int length = data.length + 3;
        byte[] p = new byte[11 + length];
        p[0] = p[1] = p[2] = 4;
        p[3] = (byte) type;
        p[4] = (byte) seq;
        p[5] = 4;
        p[6] = (byte) (length >> 8);
        p[7] = (byte) length;
        p[8] = 3;
        p[9] = command;
        p[10] = sub;
        System.arraycopy(data, 0, p, 11, data.length);
        p[8 + length] = 3;
        int crc = crc16(p, 3, 8 + length);
        p[9 + length] = (byte) (crc >> 8);
        p[10 + length] = (byte) (breakCrc && type == 0 ? ~crc : crc);
        for (byte b : p) toHost.add(b);
    }

    static int crc16(byte[] data, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i <= to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
