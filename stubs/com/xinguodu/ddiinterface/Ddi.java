// Stand-in for the XGD N5 device driver interface com.xinguodu.ddiinterface.Ddi (native in the
// device firmware): LEDs, beeper, the MDB bus, the IC/PSAM and RF card slots (holding cards the run
// gives), the magnetic stripe reader (tracks the run gives) and the thermal printer (keeps what it
// printed). Only the members the N5 drivers call.
package com.xinguodu.ddiinterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Ddi {

    /** A card the run puts in a slot: it answers reset and APDUs. */
    public interface Card {
        byte[] atr();

        byte[] transmit(byte[] apdu);
    }

    // ---- system ----
    public static boolean sysInit;
    public static int sysTimeout;
    public static final List<Integer> beeps = new ArrayList<>();

    public static synchronized int ddi_ddi_sys_init() {
        sysInit = true;
        return 0;
    }

    public static synchronized int ddi_sys_set_timeout(int ms) {
        sysTimeout = ms;
        return 0;
    }

    /** Records the beep word (frequency in the upper 16 bits, duration in the lower when packed). */
    public static synchronized int ddi_sys_set_beep(int value) {
        beeps.add(value);
        return 0;
    }

    // ---- LEDs ----
    public static boolean ledOpen;
    public static final Map<Integer, Integer> leds = new HashMap<>();

    public static synchronized int ddi_led_open() {
        ledOpen = true;
        return 0;
    }

    public static synchronized int ddi_led_close() {
        ledOpen = false;
        return 0;
    }

    public static synchronized int ddi_led_sta_set(int led, int status) {
        if (!ledOpen) {
            return -1;
        }
        if (led < 1 || led > 12) {
            return -6;
        }
        leds.put(led, status);
        return 0;
    }

    // ---- general interface: the MDB bus (commands 27760 open, 27761 close, 27762 write, 27763 read) ----
    public static final Set<Integer> mdbOpen = new HashSet<>();
    /** Frames written on each MDB slot. */
    public static final Map<Integer, List<byte[]>> mdbSent = new HashMap<>();
    /** Bytes the peer on each slot has sent and the device has not read yet. */
    public static final Map<Integer, ArrayDeque<Byte>> mdbIncoming = new HashMap<>();

    /** The run's MDB peer sends bytes on a slot. */
    public static synchronized void mdbPeerSend(int slot, byte[] data) {
        ArrayDeque<Byte> q = mdbIncoming.computeIfAbsent(slot, k -> new ArrayDeque<>());
        for (byte b : data) {
            q.add(b);
        }
    }

    private static int beInt(byte[] b, int off) {
        return ((b[off] & 255) << 24) | ((b[off + 1] & 255) << 16) | ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
    }

    public static synchronized int ddi_general_interface(int cmd, int inLen, byte[] in, int[] outLen, byte[] out, int[] extra) {
        if (in == null || inLen < 4 || inLen > in.length) {
            return -6;
        }
        int slot = beInt(in, 0);
        switch (cmd) {
            case 27760:
                mdbOpen.add(slot);
                return 0;
            case 27761:
                return mdbOpen.remove(slot) ? 0 : -1;
            case 27762: {
                if (!mdbOpen.contains(slot) || inLen < 8) {
                    return -1;
                }
                int len = beInt(in, 4);
                if (len < 0 || 8 + len > inLen) {
                    return -6;
                }
                byte[] frame = new byte[len];
                System.arraycopy(in, 8, frame, 0, len);
                mdbSent.computeIfAbsent(slot, k -> new ArrayList<>()).add(frame);
                outLen[0] = len;
                return 0;
            }
            case 27763: {
                if (!mdbOpen.contains(slot) || inLen < 8) {
                    return -1;
                }
                int max = Math.min(beInt(in, 4), out.length);
                ArrayDeque<Byte> q = mdbIncoming.computeIfAbsent(slot, k -> new ArrayDeque<>());
                int n = 0;
                while (n < max && !q.isEmpty()) {
                    out[n++] = q.poll();
                }
                outLen[0] = n;
                return 0;
            }
            default:
                return -1;
        }
    }

    // ---- contact IC / PSAM slots ----
    public static final Map<Integer, Card> iccCards = new HashMap<>();
    public static final Set<Integer> iccOpened = new HashSet<>();
    public static final Set<Integer> iccPowered = new HashSet<>();

    /** The run inserts a card in IC/PSAM slot {@code slot} (0 = the IC card slot), or removes it with null. */
    public static synchronized void insertIcc(int slot, Card card) {
        if (card == null) {
            iccCards.remove(slot);
            iccPowered.remove(slot);
        } else {
            iccCards.put(slot, card);
        }
    }

    public static synchronized int ddi_iccpsam_open(int slot) {
        iccOpened.add(slot);
        return 0;
    }

    public static synchronized int ddi_iccpsam_close(int slot) {
        iccOpened.remove(slot);
        iccPowered.remove(slot);
        return 0;
    }

    /** 0 no card, 1 card present, 2 card powered. */
    public static synchronized int ddi_iccpsam_get_status(int slot) {
        if (!iccCards.containsKey(slot)) {
            return 0;
        }
        return iccPowered.contains(slot) ? 2 : 1;
    }

    /** Powers the card and copies its ATR into {@code atr}; returns the ATR length, or -1 with no card. */
    public static synchronized int ddi_iccpsam_poweron(int slot, byte[] atr) {
        Card card = iccCards.get(slot);
        if (card == null) {
            return -1;
        }
        iccPowered.add(slot);
        byte[] a = card.atr();
        System.arraycopy(a, 0, atr, 0, Math.min(a.length, atr.length));
        return a.length;
    }

    public static synchronized int ddi_iccpsam_poweroff(int slot) {
        iccPowered.remove(slot);
        return 0;
    }

    public static synchronized int ddi_iccpsam_exchange_apdu(int slot, byte[] capdu, int capduLen, byte[] rapdu, int[] rapduLen, int max) {
        Card card = iccCards.get(slot);
        if (card == null || !iccPowered.contains(slot)) {
            return -1;
        }
        return exchange(card, capdu, capduLen, rapdu, rapduLen, max);
    }

    private static int exchange(Card card, byte[] capdu, int capduLen, byte[] rapdu, int[] rapduLen, int max) {
        byte[] cmd = new byte[capduLen];
        System.arraycopy(capdu, 0, cmd, 0, capduLen);
        byte[] resp = card.transmit(cmd);
        if (resp == null || resp.length > max || resp.length > rapdu.length) {
            return -1;
        }
        System.arraycopy(resp, 0, rapdu, 0, resp.length);
        rapduLen[0] = resp.length;
        return 0;
    }

    // ---- RF (contactless) ----
    public static Card rfCard;
    public static boolean rfOpened;
    public static boolean rfPowered;
    public static boolean rfActive;

    /** The run holds a contactless card to the antenna, or takes it away with null. */
    public static synchronized void presentRf(Card card) {
        rfCard = card;
        if (card == null) {
            rfActive = false;
        }
    }

    public static synchronized int ddi_rf_open() {
        rfOpened = true;
        return 0;
    }

    public static synchronized int ddi_rf_close() {
        rfOpened = false;
        rfPowered = false;
        rfActive = false;
        return 0;
    }

    public static synchronized int ddi_rf_poweron(int type) {
        if (!rfOpened) {
            return -1;
        }
        rfPowered = true;
        return 0;
    }

    public static synchronized int ddi_rf_poweroff() {
        rfPowered = false;
        rfActive = false;
        return 0;
    }

    /** 0 field off, 1 no card in the field, 3 card present, 4 card active. */
    public static synchronized int ddi_rf_get_status() {
        if (!rfPowered) {
            return 0;
        }
        if (rfCard == null) {
            return 1;
        }
        return rfActive ? 4 : 3;
    }

    public static synchronized int ddi_rf_activate() {
        if (!rfPowered || rfCard == null) {
            return -1;
        }
        rfActive = true;
        return 0;
    }

    public static synchronized int ddi_rf_remove() {
        rfActive = false;
        return rfCard == null ? 0 : -1;
    }

    public static synchronized int ddi_rf_exchange_apdu(byte[] capdu, int capduLen, byte[] rapdu, int[] rapduLen, int max) {
        if (rfCard == null || !rfActive) {
            return -1;
        }
        return exchange(rfCard, capdu, capduLen, rapdu, rapduLen, max);
    }

    /** Sends a raw frame to the active contactless card (used by the card library stand-ins); null without one. */
    public static synchronized byte[] rfTransmit(byte[] frame) {
        if (rfCard == null || !rfActive) {
            return null;
        }
        return rfCard.transmit(frame);
    }

    /**
     * Card commands through the RF driver: 0x3F passes a frame (4-byte big-endian length, then the
     * bytes) to the card; 40..53 are the ISO 15693 commands, framed as flags 0x02, command code,
     * parameters (and the block data given in out/outLen for the writes). A card answer whose flags
     * byte has the error bit gives -7; no active card gives -6.
     */
    public static synchronized int ddi_rf_ioctl_for_java(int cmd, int paramLen, byte[] param, int[] outLen, byte[] out) {
        if (rfCard == null || !rfActive) {
            return -6;
        }
        if (cmd == 0x3F) {
            int len = beInt(param, 0);
            if (len < 0 || len + 4 > paramLen) {
                return -6;
            }
            byte[] frame = new byte[len];
            System.arraycopy(param, 4, frame, 0, len);
            byte[] resp = rfCard.transmit(frame);
            if (resp == null || resp.length > out.length) {
                return -1;
            }
            System.arraycopy(resp, 0, out, 0, resp.length);
            outLen[0] = resp.length;
            return 0;
        }
        // command code of each ioctl (40 get system info ... 53 lock DSFID)
        int[] codes = {0x2B, 0x2C, 0x21, 0x24, 0x20, 0x23, 0x25, 0x02, 0x26, 0x22, 0x27, 0x28, 0x29, 0x2A};
        if (cmd < 40 || cmd > 53) {
            return -1;
        }
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        req.write(0x02);
        req.write(codes[cmd - 40]);
        switch (cmd) {
            case 41: // security info: first block, count - 1
                req.write(param[1]);
                req.write(param[0] - 1);
                break;
            case 42: // write single block: block, data
                req.write(param[0]);
                req.write(out, 0, outLen[0]);
                break;
            case 43: // write multiple blocks: first block, count - 1, data
                req.write(param[0]);
                req.write(param[1] - 1);
                req.write(out, 0, outLen[0]);
                break;
            case 44: // read single block
                req.write(param[0]);
                break;
            case 45: // read multiple blocks: first block, count - 1
                req.write(param[0]);
                req.write(param[1] - 1);
                break;
            case 49: // lock block
                req.write(param[0]);
                break;
            case 50: // write AFI
            case 52: // write DSFID
                req.write(param[0]);
                break;
            default:
                break;
        }
        byte[] resp = rfCard.transmit(req.toByteArray());
        if (resp == null || resp.length == 0) {
            return -1;
        }
        if ((resp[0] & 0x01) != 0) {
            return -7;
        }
        int n = Math.min(resp.length - 1, out.length);
        System.arraycopy(resp, 1, out, 0, n);
        outLen[0] = n;
        return 0;
    }

    // ---- magnetic stripe ----
    public static boolean magOpened;
    public static String[] swipedTracks;

    /** The run swipes a card: tracks 1..3 (null for an empty track). */
    public static synchronized void swipe(String track1, String track2, String track3) {
        swipedTracks = new String[]{track1, track2, track3};
    }

    public static synchronized int ddi_mag_open() {
        magOpened = true;
        return 0;
    }

    public static synchronized int ddi_mag_close() {
        magOpened = false;
        return 0;
    }

    public static synchronized int ddi_mag_clear() {
        swipedTracks = null;
        return 0;
    }

    /** Copies the swiped tracks; the result packs status and track 1..3 errors (0xFF000000 = no swipe yet). */
    public static synchronized int ddi_mag_read(byte[] track1, byte[] track2, byte[] track3) {
        if (!magOpened || swipedTracks == null) {
            return 0xFF000000;
        }
        byte[][] out = {track1, track2, track3};
        int err = 0;
        for (int i = 0; i < 3; i++) {
            String t = swipedTracks[i];
            if (t == null || t.isEmpty()) {
                err |= 1 << (8 * (2 - i));
                continue;
            }
            byte[] b = t.getBytes();
            System.arraycopy(b, 0, out[i], 0, Math.min(b.length, out[i].length - 1));
        }
        swipedTracks = null;
        return err;
    }

    // ---- thermal printer ----
    public static boolean printerOpen;
    public static boolean paperOut;
    public static int printGray;
    public static int fedDots;
    /** The raster data printed so far (one-bit bitmap buffers as the driver sent them). */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    public static synchronized int ddi_thmprn_open() {
        printerOpen = true;
        return 0;
    }

    public static synchronized int ddi_thmprn_close() {
        printerOpen = false;
        return 0;
    }

    /** 1 ready, 3 out of paper, 0 not open. */
    public static synchronized int ddi_thmprn_get_status() {
        if (!printerOpen) {
            return 0;
        }
        return paperOut ? 3 : 1;
    }

    public static synchronized int ddi_thmprn_param_set(int gray, int a, int b, int c, int d) {
        printGray = gray;
        return 0;
    }

    public static synchronized int ddi_thmprn_feed_paper(int dots) {
        if (!printerOpen || paperOut) {
            return -1;
        }
        fedDots += dots;
        return 0;
    }

    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer(byte[] data, int len) {
        if (!printerOpen || paperOut) {
            return -1;
        }
        printed.write(data, 0, Math.min(len, data.length));
        return 0;
    }

    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(byte[] data, int len) {
        return ddi_thmprn_print_oneBitBMPImageByBuffer(data, len);
    }
}
