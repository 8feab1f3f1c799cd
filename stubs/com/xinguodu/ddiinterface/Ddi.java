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

    public Ddi() {
    }

    /** GeneralDdi makes one instance; its members are static. */
    public Ddi(int mode) {
    }

    /** A card the run puts in a slot: it answers reset and APDUs. */
    public interface Card {
        byte[] atr();

        byte[] transmit(byte[] apdu);

        /** The contactless card's UID (null for a contact card). */
        default byte[] uid() {
            return null;
        }

        /** The contactless card's SAK. */
        default int sak() {
            return 0x20;
        }

        /** The contactless card's kind: 'A' (ISO 14443 type A), 'B' (type B) or 'F' (FeliCa). */
        default char rfType() {
            return 'A';
        }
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

    /** 0 slot not open, 1 no card, 2 card present, 3 card powered. */
    public static synchronized int ddi_iccpsam_get_status(int slot) {
        if (!iccOpened.contains(slot)) {
            return 0;
        }
        if (!iccCards.containsKey(slot)) {
            return 1;
        }
        return iccPowered.contains(slot) ? 3 : 2;
    }

    /** Powers the card and puts its ATR, length first, into {@code atr}; -1 with no card. */
    public static synchronized int ddi_iccpsam_poweron(int slot, byte[] atr) {
        Card card = iccCards.get(slot);
        if (card == null) {
            return -1;
        }
        iccPowered.add(slot);
        byte[] a = card.atr();
        atr[0] = (byte) a.length;
        System.arraycopy(a, 0, atr, 1, Math.min(a.length, atr.length - 1));
        return 0;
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

    /**
     * 0 field off, 1 no card in the field; with a card: 3 type A CPU card, 4 type B card, 7 FeliCa,
     * 5 a type A memory card (its SAK tells which).
     */
    public static synchronized int ddi_rf_get_status() {
        if (!rfPowered) {
            return 0;
        }
        if (rfCard == null) {
            return 1;
        }
        switch (rfCard.rfType()) {
            case 'B':
                return 4;
            case 'F':
                return 7;
            default:
                return (rfCard.sak() & 0x20) != 0 ? 3 : 5;
        }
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
        if (rfCard == null || !rfPowered) {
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
        if (rfCard == null || !rfPowered) {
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
        if (cmd == 40) {
            // system info: info flags, UID, then DSFID, AFI, memory size and IC reference as the
            // info flags announce; handed on as flags, UID, DSFID, AFI, block count and block size
            // (2 bytes each, big-endian), IC reference
            int info = resp[1] & 0xFF;
            int i = 10;
            byte[] r = new byte[16];
            r[0] = (byte) info;
            System.arraycopy(resp, 2, r, 1, 8);
            if ((info & 0x01) != 0) {
                r[9] = resp[i++];
            }
            if ((info & 0x02) != 0) {
                r[10] = resp[i++];
            }
            if ((info & 0x04) != 0) {
                int blocks = (resp[i++] & 0xFF) + 1;
                int size = (resp[i++] & 0x1F) + 1;
                r[11] = (byte) (blocks >> 8);
                r[12] = (byte) blocks;
                r[13] = (byte) (size >> 8);
                r[14] = (byte) size;
            }
            if ((info & 0x08) != 0) {
                r[15] = resp[i];
            }
            System.arraycopy(r, 0, out, 0, r.length);
            outLen[0] = r.length;
            return 0;
        }
        int n = Math.min(resp.length - 1, out.length);
        System.arraycopy(resp, 1, out, 0, n);
        outLen[0] = n;
        return 0;
    }

    // ---- MIFARE Classic through the RF reader (the card gets reader-level frames: 60/61 auth,
    // 30 read, A0 write, C1/C0/C2 increment/decrement/restore, B0 transfer; 0x00 or 0x0A acks) ----

    private static int m1(byte[] frame, byte[] out) {
        byte[] r = rfTransmit(frame);
        if (r == null) {
            return -6;
        }
        if (out != null) {
            if (r.length < out.length) {
                return -7;
            }
            System.arraycopy(r, 0, out, 0, out.length);
            return 0;
        }
        return r.length >= 1 && (r[0] == 0x00 || r[0] == 0x0A) ? 0 : -7;
    }

    private static byte[] le4(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 255);
        }
        return v;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    /** Authenticates a block: priority is 0x60 (key A) or 0x61 (key B), status the block, aid the key, appLabel the UID. */
    public static synchronized int D(apdu.AidRecord p) {
        return m1(concat(new byte[]{p.priority, p.status}, java.util.Arrays.copyOf(p.aid, 6), java.util.Arrays.copyOf(p.appLabel, 4)), null);
    }

    /** Reads the 16 bytes of a block. */
    public static synchronized int e(byte block, byte[] out) {
        return m1(new byte[]{0x30, block}, out);
    }

    /** Writes the 16 bytes of a block. */
    public static synchronized int V(byte block, byte[] data) {
        return m1(concat(new byte[]{(byte) 0xA0, block}, java.util.Arrays.copyOf(data, 16)), null);
    }

    /** Reads a value block (value, inverted value, value; -7 when it is not in value format). */
    public static synchronized int f(byte block, int[] value) {
        byte[] b = new byte[16];
        int ret = e(block, b);
        if (ret != 0) {
            return ret;
        }
        int v = le(b, 0, 4);
        if (le(b, 4, 4) != ~v || le(b, 8, 4) != v) {
            return -7;
        }
        value[0] = v;
        return 0;
    }

    /** Writes a value block in value format (address byte = the block). */
    public static synchronized int g0(byte block, int value) {
        return V(block, concat(le4(value), le4(~value), le4(value), new byte[]{block, (byte) ~block, block, (byte) ~block}));
    }

    /** Increments a value block and transfers the result back to it. */
    public static synchronized int U(byte block, int value) {
        int ret = m1(concat(new byte[]{(byte) 0xC1, block}, le4(value)), null);
        return ret != 0 ? ret : m1(new byte[]{(byte) 0xB0, block}, null);
    }

    /** Decrements a value block and transfers the result back to it. */
    public static synchronized int d(byte block, int value) {
        int ret = m1(concat(new byte[]{(byte) 0xC0, block}, le4(value)), null);
        return ret != 0 ? ret : m1(new byte[]{(byte) 0xB0, block}, null);
    }

    /** Copies a value block to the target block (restore, then transfer). */
    public static synchronized int T(byte block, byte target) {
        int ret = m1(concat(new byte[]{(byte) 0xC2, block}, le4(0)), null);
        return ret != 0 ? ret : m1(new byte[]{(byte) 0xB0, target}, null);
    }

    // ---- DESFire through the RF reader: native DESFire frames (command byte, data) to the card,
    // answers status byte + data (0x00 done, 0xAF more frames). No card: -1; a card status: -2;
    // bad parameters: -6. ----

    /** Sends a command and gathers the data of every 0xAF continuation; null on a failure (status in desfireStatus). */
    public static int desfireStatus;

    private static byte[] df(int cmd, byte[]... data) {
        byte[] frame = concat(new byte[]{(byte) cmd}, concat(data));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        while (true) {
            byte[] r = rfTransmit(frame);
            if (r == null || r.length == 0) {
                desfireStatus = -1;
                return null;
            }
            o.write(r, 1, r.length - 1);
            if ((r[0] & 255) == 0xAF) {
                frame = new byte[]{(byte) 0xAF};
                continue;
            }
            desfireStatus = r[0] == 0 ? 0 : -2;
            return r[0] == 0 ? o.toByteArray() : null;
        }
    }

    private static int dfRet(int cmd, byte[]... data) {
        df(cmd, data);
        return desfireStatus;
    }

    private static byte[] le3(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16)};
    }

    private static byte[] bytes(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    private static int dfList(byte[] r, int unit, byte[] count, byte[] out) {
        if (r == null) {
            return desfireStatus;
        }
        int n = Math.min(r.length / unit, out.length / unit);
        System.arraycopy(r, 0, out, 0, n * unit);
        count[0] = (byte) n;
        return 0;
    }

    public static synchronized int ddi_rf_desfire_get_card_uid(byte[] uid) {
        if (rfCard == null || rfCard.uid() == null) {
            return -1;
        }
        System.arraycopy(rfCard.uid(), 0, uid, 0, Math.min(rfCard.uid().length, uid.length));
        return 0;
    }

    public static synchronized int ddi_rf_desfire_select_application(byte[] aid) {
        return aid == null || aid.length < 3 ? -6 : dfRet(0x5A, java.util.Arrays.copyOf(aid, 3));
    }

    public static synchronized int ddi_rf_desfire_delete_application(byte[] aid) {
        return aid == null || aid.length < 3 ? -6 : dfRet(0xDA, java.util.Arrays.copyOf(aid, 3));
    }

    /** Creates an application: key settings, key count, key algorithm (1 3K3DES, 2 AES), ISO file id and DF name when flagged. */
    public static synchronized int ddi_rf_desfire_create_application(byte[] aid, byte keySettings, byte numKeys, byte algorithm,
                                                                   byte useIsoFid, byte useDfName, byte[] isoFid, byte dfNameLen, byte[] dfName, byte rfu) {
        int keys = (numKeys & 0x0F) | (algorithm == 1 ? 0x40 : algorithm == 2 ? 0x80 : 0) | (useIsoFid == 1 ? 0x20 : 0);
        return dfRet(0xCA, java.util.Arrays.copyOf(aid, 3), bytes(keySettings, keys), useIsoFid == 1 ? java.util.Arrays.copyOf(isoFid, 2) : new byte[0],
                useDfName == 1 ? java.util.Arrays.copyOf(dfName, dfNameLen) : new byte[0]);
    }

    public static synchronized int ddi_rf_desfire_get_application_ids(byte[] count, byte[] aids) {
        return dfList(df(0x6A), 3, count, aids);
    }

    /** Each DF name as a 24-byte record: AID (3), ISO file id (2), name length (1), name (16), padding. */
    public static synchronized int ddi_rf_desfire_get_dfnames(byte[] count, byte[] out) {
        byte[] frame = {0x6D};
        int n = 0;
        while (true) {
            byte[] r = rfTransmit(frame);
            if (r == null || r.length == 0) {
                return -1;
            }
            if (r[0] != 0 && (r[0] & 255) != 0xAF) {
                return -2;
            }
            if (r.length > 6 && (n + 1) * 24 <= out.length) {
                System.arraycopy(r, 1, out, n * 24, 5);
                out[n * 24 + 5] = (byte) Math.min(16, r.length - 6);
                System.arraycopy(r, 6, out, n * 24 + 6, Math.min(16, r.length - 6));
                n++;
            }
            if (r[0] == 0) {
                count[0] = (byte) n;
                return 0;
            }
            frame = new byte[]{(byte) 0xAF};
        }
    }

    public static synchronized int ddi_rf_desfire_get_fid(byte[] count, byte[] fids) {
        return dfList(df(0x6F), 1, count, fids);
    }

    public static synchronized int ddi_rf_desfire_free_memory(int[] free) {
        byte[] r = df(0x6E);
        if (r == null || r.length < 3) {
            return r == null ? desfireStatus : -2;
        }
        free[0] = le(r, 0, 3);
        return 0;
    }

    public static synchronized int ddi_rf_desfire_format_picc() {
        return dfRet(0xFC);
    }

    public static synchronized int ddi_rf_desfire_set_configuration(byte option, byte len, byte[] data) {
        return len < 0 ? -6 : dfRet(0x5C, bytes(option), java.util.Arrays.copyOf(data, len));
    }

    public static synchronized int ddi_rf_desfire_get_key_settings(byte[] settings, byte[] maxKeys) {
        byte[] r = df(0x45);
        if (r == null || r.length < 2) {
            return r == null ? desfireStatus : -2;
        }
        settings[0] = r[0];
        maxKeys[0] = r[1];
        return 0;
    }

    public static synchronized int ddi_rf_desfire_change_key_settings(byte settings) {
        return dfRet(0x54, bytes(settings));
    }

    public static synchronized int ddi_rf_desfire_get_key_version(byte keyNo, byte[] version) {
        byte[] r = df(0x64, bytes(keyNo));
        if (r == null || r.length < 1) {
            return r == null ? desfireStatus : -2;
        }
        version[0] = r[0];
        return 0;
    }

    /** Changes an application key: the key number, the new key and (when it differs) the old one, and the key version. */
    public static synchronized int ddi_rf_desfire_change_app_key(byte algorithm, byte keyNo, byte[] newKey, byte[] oldKey, byte version) {
        return dfRet(0xC4, bytes(keyNo | (algorithm == 2 ? 0x80 : algorithm == 1 ? 0x40 : 0)), newKey, oldKey == null ? new byte[0] : oldKey, bytes(version));
    }

    public static synchronized int ddi_rf_desfire_change_picc_masterkey(byte algorithm, byte[] newKey, byte version) {
        return dfRet(0xC4, bytes(algorithm == 2 ? 0x80 : algorithm == 1 ? 0x40 : 0), newKey, bytes(version));
    }

    /** File settings; value files give lower/upper limit and limited credit value in rid/wid/rwid and its enable flag in backup. */
    public static synchronized int ddi_rf_desfire_get_filesetting(byte fileNo, byte[] fileId, byte[] fileType, byte[] comm, byte[] rwKey,
                                                                byte[] changeKey, byte[] writeKey, int[] rid, int[] wid, int[] rwid,
                                                                int[] fileSize, byte[] backup, int[] maxSize, int[] usedSize, int[] maxRecords) {
        byte[] r = df(0xF5, bytes(fileNo));
        if (r == null || r.length < 7) {
            return r == null ? desfireStatus : -2;
        }
        fileId[0] = fileNo;
        fileType[0] = r[0];
        comm[0] = r[1];
        rwKey[0] = (byte) ((r[3] >> 4) & 15);
        changeKey[0] = (byte) (r[3] & 15);
        writeKey[0] = (byte) (r[2] & 15);
        int readKey = (r[2] >> 4) & 15;
        if (r[0] == 2 && r.length >= 17) {
            rid[0] = le(r, 4, 4);
            wid[0] = le(r, 8, 4);
            rwid[0] = le(r, 12, 4);
            backup[0] = r[16];
        } else {
            rid[0] = readKey;
            wid[0] = writeKey[0];
            rwid[0] = rwKey[0];
            fileSize[0] = le(r, 4, 3);
            backup[0] = (byte) (r[0] == 1 ? 1 : 0);
            if (r.length >= 13) {
                maxSize[0] = le(r, 7, 3);
                maxRecords[0] = maxSize[0];
                usedSize[0] = le(r, 10, 3);
            }
        }
        return 0;
    }

    public static synchronized int ddi_rf_desfire_change_filesettings(byte fileNo, byte comm, byte readKey, byte writeKey, byte rwKey, byte changeKey) {
        return dfRet(0x5F, bytes(fileNo, comm, (readKey << 4) | (writeKey & 15), (rwKey << 4) | (changeKey & 15)));
    }

    private static byte[] dfAccess(byte read, byte write, byte rw, byte change) {
        return bytes((read << 4) | (write & 15), (rw << 4) | (change & 15));
    }

    private static int dataFile(int cmd, byte fileNo, byte useIsoFid, byte[] isoFid, byte comm, byte read, byte write, byte rw, byte change, int size) {
        return dfRet(cmd, bytes(fileNo), useIsoFid == 1 ? java.util.Arrays.copyOf(isoFid, 2) : new byte[0], bytes(comm), dfAccess(read, write, rw, change), le3(size));
    }

    public static synchronized int ddi_rf_desfire_create_std_datafile(byte fileNo, byte useIsoFid, byte[] isoFid, byte comm, byte read, byte write, byte rw, byte change, int size) {
        return dataFile(0xCD, fileNo, useIsoFid, isoFid, comm, read, write, rw, change, size);
    }

    public static synchronized int ddi_rf_desfire_create_backup_datafile(byte fileNo, byte useIsoFid, byte[] isoFid, byte comm, byte read, byte write, byte rw, byte change, int size) {
        return dataFile(0xCB, fileNo, useIsoFid, isoFid, comm, read, write, rw, change, size);
    }

    private static int recordFile(int cmd, byte fileNo, byte useIsoFid, byte[] isoFid, byte comm, byte read, byte write, byte rw, byte change, int recordSize, int maxRecords) {
        return dfRet(cmd, bytes(fileNo), useIsoFid == 1 ? java.util.Arrays.copyOf(isoFid, 2) : new byte[0], bytes(comm), dfAccess(read, write, rw, change), le3(recordSize), le3(maxRecords));
    }

    public static synchronized int ddi_rf_desfire_create_linear_recordfile(byte fileNo, byte useIsoFid, byte[] isoFid, byte read, byte write, byte rw, byte change,
                                                                         byte comm, int recordSize, int maxRecords, byte rfu, int rfu2) {
        return recordFile(0xC1, fileNo, useIsoFid, isoFid, comm, read, write, rw, change, recordSize, maxRecords);
    }

    public static synchronized int ddi_rf_desfire_create_cyclic_recordfile(byte fileNo, byte useIsoFid, byte[] isoFid, byte read, byte write, byte rw, byte change,
                                                                         byte comm, int recordSize, int maxRecords, byte rfu, int rfu2) {
        return recordFile(0xC0, fileNo, useIsoFid, isoFid, comm, read, write, rw, change, recordSize, maxRecords);
    }

    public static synchronized int ddi_rf_desfire_create_valuefile(byte fileNo, byte comm, byte read, byte write, byte rw, byte change,
                                                                 int lower, int upper, int value, byte limitedCredit) {
        return dfRet(0xCC, bytes(fileNo, comm), dfAccess(read, write, rw, change), le4(lower), le4(upper), le4(value), bytes(limitedCredit));
    }

    public static synchronized int ddi_rf_desfire_delete_file(byte fileNo) {
        return dfRet(0xDF, bytes(fileNo));
    }

    public static synchronized int ddi_rf_desfire_clear_recordfile(byte fileNo) {
        return dfRet(0xEB, bytes(fileNo));
    }

    public static synchronized int ddi_rf_desfire_commit_transaction() {
        return dfRet(0xC7);
    }

    public static synchronized int ddi_rf_desfire_abort_transaction() {
        return dfRet(0xA7);
    }

    public static synchronized int ddi_rf_desfire_get_value(byte fileNo, byte comm, int[] value) {
        byte[] r = df(0x6C, bytes(fileNo));
        if (r == null || r.length < 4) {
            return r == null ? desfireStatus : -2;
        }
        value[0] = le(r, 0, 4);
        return 0;
    }

    public static synchronized int ddi_rf_desfire_credit(byte fileNo, byte comm, int amount) {
        return amount < 0 ? -6 : dfRet(0x0C, bytes(fileNo), le4(amount));
    }

    public static synchronized int ddi_rf_desfire_debit(byte fileNo, byte comm, int amount) {
        return amount < 0 ? -6 : dfRet(0xDC, bytes(fileNo), le4(amount));
    }

    public static synchronized int ddi_rf_desfire_limited_credit(byte fileNo, byte comm, int amount) {
        return amount < 0 ? -6 : dfRet(0x1C, bytes(fileNo), le4(amount));
    }

    private static int dfRead(int cmd, byte fileNo, int offset, int length, int[] outLen, byte[] out) {
        byte[] r = df(cmd, bytes(fileNo), le3(offset), le3(length));
        if (r == null) {
            return desfireStatus;
        }
        int n = Math.min(r.length, out.length);
        System.arraycopy(r, 0, out, 0, n);
        outLen[0] = n;
        return 0;
    }

    public static synchronized int ddi_rf_desfire_read_data(byte fileNo, byte comm, int offset, int length, int[] outLen, byte[] out) {
        return dfRead(0xBD, fileNo, offset, length, outLen, out);
    }

    public static synchronized int ddi_rf_desfire_read_records(byte fileNo, byte comm, int offset, int count, int recordSize, int[] outLen, byte[] out) {
        return dfRead(0xBB, fileNo, offset, count, outLen, out);
    }

    public static synchronized int ddi_rf_desfire_write_data(byte fileNo, byte comm, int offset, int length, byte[] data) {
        return length < 0 || length > data.length ? -6 : dfRet(0x3D, bytes(fileNo), le3(offset), le3(length), java.util.Arrays.copyOf(data, length));
    }

    public static synchronized int ddi_rf_desfire_write_record(byte fileNo, byte comm, int offset, int length, byte[] data) {
        int n = Math.min(Math.max(length, 0), data.length);
        return dfRet(0x3B, bytes(fileNo), le3(offset), le3(n), java.util.Arrays.copyOf(data, n));
    }

    /** Version: hardware and software frames (vendor, type, subtype, major, minor, storage, protocol) and UID, batch, week, year. */
    public static synchronized int ddi_rf_desfire_get_version(byte[] length, byte[] vendor, byte[] hwType, byte[] hwVersion, byte[] swType,
                                                            byte[] swVersion, byte[] hwStorage, byte[] swStorage, byte[] protocol, byte[] year,
                                                            byte[] week, byte[] failTimes, byte[] mainKeyVersion, byte[] authKeyVersion,
                                                            byte[] uid, byte[] batch, byte[] randomAlgorithm, byte[] supportBit) {
        byte[] r = df(0x60);
        if (r == null || r.length < 28) {
            return r == null ? desfireStatus : -2;
        }
        length[0] = (byte) r.length;
        vendor[0] = r[0];
        hwType[0] = r[1];
        hwVersion[0] = r[3];
        swType[0] = r[8];
        swVersion[0] = r[10];
        hwStorage[0] = r[5];
        swStorage[0] = r[12];
        protocol[0] = r[6];
        System.arraycopy(r, 14, uid, 0, Math.min(7, uid.length));
        System.arraycopy(r, 21, batch, 0, Math.min(5, batch.length));
        week[0] = r[26];
        year[0] = r[27];
        return 0;
    }

    // Stepwise authentication: 0x0A (native DES), 0x1A (ISO 3DES), 0xAA (AES) with the key number.
    /** Asks the card for its enciphered challenge (rndB). */
    public static synchronized int ddi_rf_desfire_authenticate_rndB(byte mode, byte keyNo, byte[] rndB, int[] rndBLen) {
        byte[] r = rfTransmit(bytes(mode, keyNo));
        if (r == null || r.length == 0) {
            return -1;
        }
        if ((r[0] & 255) != 0xAF) {
            return -2;
        }
        System.arraycopy(r, 1, rndB, 0, r.length - 1);
        rndBLen[0] = r.length - 1;
        return 0;
    }

    /** Sends the reader's answer and hands back the card's enciphered rndA'. */
    public static synchronized int ddi_rf_desfire_authenticate_rndAB(byte mode, byte keyNo, byte[] answer, int len, byte[] out, int[] outLen) {
        byte[] r = rfTransmit(concat(new byte[]{(byte) 0xAF}, java.util.Arrays.copyOf(answer, len)));
        if (r == null || r.length == 0) {
            return -1;
        }
        if (r[0] != 0) {
            return -2;
        }
        System.arraycopy(r, 1, out, 0, r.length - 1);
        outLen[0] = r.length - 1;
        return 0;
    }

    /** Whole authentication with the key: rndB = D(ekB); sends E(rndA | rndB<<<8) chained (legacy DES: deciphered); checks the card's rndA<<<8. */
    private static int desfireAuth(int mode, byte keyNo, byte[] key) {
        try {
            boolean aes = mode == 0xAA;
            int bs = aes ? 16 : 8;
            javax.crypto.spec.SecretKeySpec k = aes ? new javax.crypto.spec.SecretKeySpec(key, "AES")
                    : new javax.crypto.spec.SecretKeySpec(key.length == 8 ? concat(key, key, key) : key.length == 16 ? concat(key, java.util.Arrays.copyOf(key, 8)) : key, "DESede");
            String alg = aes ? "AES/CBC/NoPadding" : "DESede/CBC/NoPadding";
            byte[] ekB = new byte[64];
            int[] n = new int[1];
            int ret = ddi_rf_desfire_authenticate_rndB((byte) mode, keyNo, ekB, n);
            if (ret != 0) {
                return ret;
            }
            ekB = java.util.Arrays.copyOf(ekB, n[0]);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(alg);
            byte[] iv = new byte[bs];
            c.init(javax.crypto.Cipher.DECRYPT_MODE, k, new javax.crypto.spec.IvParameterSpec(iv));
            byte[] rndB = c.doFinal(ekB);
            byte[] rndA = new byte[rndB.length];
            new java.security.SecureRandom().nextBytes(rndA);
            byte[] rotB = concat(java.util.Arrays.copyOfRange(rndB, 1, rndB.length), new byte[]{rndB[0]});
            byte[] answer = concat(rndA, rotB);
            if (mode == 0x0A) { // legacy DES "send mode": each block deciphered after XOR with the previous result
                javax.crypto.Cipher ecb = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
                ecb.init(javax.crypto.Cipher.DECRYPT_MODE, k);
                for (int i = 0; i < answer.length; i += 8) {
                    for (int j = 0; i > 0 && j < 8; j++) {
                        answer[i + j] ^= answer[i - 8 + j];
                    }
                    System.arraycopy(ecb.doFinal(answer, i, 8), 0, answer, i, 8);
                }
            } else {
                iv = java.util.Arrays.copyOfRange(ekB, ekB.length - bs, ekB.length);
                c.init(javax.crypto.Cipher.ENCRYPT_MODE, k, new javax.crypto.spec.IvParameterSpec(iv));
                answer = c.doFinal(answer);
            }
            byte[] ekA = new byte[64];
            ret = ddi_rf_desfire_authenticate_rndAB((byte) mode, keyNo, answer, answer.length, ekA, n);
            if (ret != 0) {
                return ret;
            }
            iv = mode == 0x0A ? new byte[bs] : java.util.Arrays.copyOfRange(answer, answer.length - bs, answer.length);
            c.init(javax.crypto.Cipher.DECRYPT_MODE, k, new javax.crypto.spec.IvParameterSpec(iv));
            byte[] rotA = c.doFinal(java.util.Arrays.copyOf(ekA, n[0]));
            return java.util.Arrays.equals(rotA, concat(java.util.Arrays.copyOfRange(rndA, 1, rndA.length), new byte[]{rndA[0]})) ? 0 : -2;
        } catch (java.security.GeneralSecurityException e) {
            return -6;
        }
    }

    public static synchronized int ddi_rf_desfire_authenticate(byte keyNo, byte[] key) {
        return desfireAuth(0x0A, keyNo, key);
    }

    public static synchronized int ddi_rf_desfire_authenticate_iso(byte keyNo, byte[] key) {
        return desfireAuth(0x1A, keyNo, key);
    }

    public static synchronized int ddi_rf_desfire_authenticate_aes(byte keyNo, byte[] key) {
        return desfireAuth(0xAA, keyNo, key);
    }

    // ---- device identity and custom info ----
    /** The device serial number (DSN): the device's own, unless the run gives the terminal another. */
    public static String serialNumber = "N5-0001";
    public static final Map<Integer, byte[]> customInfo = new HashMap<>();

    public static synchronized int ddi_sys_read_dsn(byte[] dsn) {
        byte[] b = serialNumber.getBytes();
        if (b.length == 0) {
            return -1;
        }
        System.arraycopy(b, 0, dsn, 0, Math.min(b.length, dsn.length));
        return 0;
    }

    /** The THK88 security chip's version the run gives the terminal (null: no chip). */
    public static String thk88Version;

    public static synchronized int ddi_thk88_read_version(byte[] out, int len) {
        if (thk88Version == null) {
            return -1;
        }
        byte[] b = thk88Version.getBytes();
        System.arraycopy(b, 0, out, 0, Math.min(b.length, Math.min(len, out.length)));
        return 0;
    }

    /** No PCI (UnionPay) terminal record on this device. */
    public static int ddi_get_pci_unipay_terminfo(byte[] out, int flag) {
        return -1;
    }

    public static int ddi_get_pci_unipay_cipher_info(byte[] cardId, int len, byte[] cipherInfo, byte[] keyNumber, int flag) {
        return -1;
    }

    public static synchronized int ddi_write_custom_info(int id, byte[] data, int len) {
        if (id < 0 || data == null || len < 0 || len > data.length || len > 128) {
            return -6;
        }
        customInfo.put(id, java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public static synchronized int ddi_read_custom_info(int id, byte[] out, int[] outLen) {
        byte[] b = customInfo.get(id);
        if (b == null) {
            return -1;
        }
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        outLen[0] = b.length;
        return 0;
    }

    // ---- inner key store: SM2 key pairs and SM3 (computed with BouncyCastle) ----
    public static boolean innerkeyOpen;
    /** SM2 private keys by index; the public key is derived from them. */
    public static final Map<Integer, java.math.BigInteger> sm2Keys = new HashMap<>();
    private static org.bouncycastle.crypto.digests.SM3Digest sm3;
    private static final org.bouncycastle.asn1.x9.X9ECParameters SM2 =
            org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    public static synchronized int ddi_innerkey_open() {
        innerkeyOpen = true;
        return 0;
    }

    public static synchronized int ddi_innerkey_close() {
        innerkeyOpen = false;
        return 0;
    }

    private static byte[] fixed32(java.math.BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, r, 32 - n, n);
        return r;
    }

    private static byte[] publicXY(org.bouncycastle.math.ec.ECPoint p) {
        p = p.normalize();
        byte[] r = new byte[64];
        System.arraycopy(fixed32(p.getAffineXCoord().toBigInteger()), 0, r, 0, 32);
        System.arraycopy(fixed32(p.getAffineYCoord().toBigInteger()), 0, r, 32, 32);
        return r;
    }

    private static org.bouncycastle.math.ec.ECPoint point(byte[] xy) {
        byte[] enc = new byte[65];
        enc[0] = 0x04;
        System.arraycopy(xy, 0, enc, 1, 64);
        return SM2.getCurve().decodePoint(enc);
    }

    /**
     * mode 3 makes a new key pair at the index and hands out both halves (public X||Y 64 bytes,
     * private 32 bytes); 0 hands out the public key, 1 the private key; 4 only tells whether the
     * index holds a pair.
     */
    public static synchronized int ddi_innerkey_nes_sm2_gen_keypair(int mode, int index, byte[] pub, byte[] priv) {
        if (!innerkeyOpen) {
            return -1;
        }
        if (mode == 3) {
            java.math.BigInteger d;
            do {
                d = new java.math.BigInteger(256, RANDOM);
            } while (d.signum() == 0 || d.compareTo(SM2.getN().subtract(java.math.BigInteger.ONE)) >= 0);
            sm2Keys.put(index, d);
        }
        java.math.BigInteger d = sm2Keys.get(index);
        if (d == null) {
            return -1;
        }
        if (mode == 0 || mode == 3) {
            System.arraycopy(publicXY(SM2.getG().multiply(d)), 0, pub, 0, 64);
        }
        if (mode == 1 || mode == 3) {
            System.arraycopy(fixed32(d), 0, priv, 0, 32);
        }
        return mode == 0 || mode == 1 || mode == 3 || mode == 4 ? 0 : -6;
    }

    public static synchronized int ddi_innerkey_nes_sm2_delete_key(int index) {
        return sm2Keys.remove(index) != null ? 0 : -1;
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) of GM/T 0003. */
    public static synchronized int ddi_innerkey_nes_sm3_id_hash(int index, byte[] pub, int pubLen, byte[] id, int idLen, byte[] hash) {
        if (pubLen != 64 || idLen <= 0 || idLen > 8191) {
            return -6;
        }
        org.bouncycastle.crypto.digests.SM3Digest z = new org.bouncycastle.crypto.digests.SM3Digest();
        int bits = idLen * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(id, 0, idLen);
        for (java.math.BigInteger v : new java.math.BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger()}) {
            z.update(fixed32(v), 0, 32);
        }
        z.update(pub, 0, 64);
        z.doFinal(hash, 0);
        return 0;
    }

    /** SM2 signature r || s over the given digest e with the given private key. */
    public static synchronized int ddi_innerkey_nes_sm2_sign(int index, byte[] digest, int len, byte[] priv, int privLen, byte[] sign) {
        if (privLen != 32 || len <= 0) {
            return -6;
        }
        java.math.BigInteger n = SM2.getN();
        java.math.BigInteger d = new java.math.BigInteger(1, java.util.Arrays.copyOf(priv, 32));
        java.math.BigInteger e = new java.math.BigInteger(1, java.util.Arrays.copyOf(digest, len));
        java.math.BigInteger r;
        java.math.BigInteger sv;
        do {
            java.math.BigInteger k = new java.math.BigInteger(256, RANDOM).mod(n);
            if (k.signum() == 0) {
                continue;
            }
            java.math.BigInteger x1 = SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                sv = java.math.BigInteger.ZERO;
                continue;
            }
            sv = d.add(java.math.BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (sv.signum() != 0) {
                System.arraycopy(fixed32(r), 0, sign, 0, 32);
                System.arraycopy(fixed32(sv), 0, sign, 32, 32);
                return 0;
            }
        } while (true);
    }

    public static synchronized int ddi_innerkey_nes_sm2_verify(int index, byte[] digest, int len, byte[] sign, int signLen, byte[] pub) {
        if (signLen != 64 || pub == null || pub.length < 64) {
            return -6;
        }
        java.math.BigInteger n = SM2.getN();
        java.math.BigInteger r = new java.math.BigInteger(1, java.util.Arrays.copyOfRange(sign, 0, 32));
        java.math.BigInteger sv = new java.math.BigInteger(1, java.util.Arrays.copyOfRange(sign, 32, 64));
        if (r.signum() == 0 || sv.signum() == 0 || r.compareTo(n) >= 0 || sv.compareTo(n) >= 0) {
            return -1;
        }
        java.math.BigInteger t = r.add(sv).mod(n);
        if (t.signum() == 0) {
            return -1;
        }
        java.math.BigInteger e = new java.math.BigInteger(1, java.util.Arrays.copyOf(digest, len));
        java.math.BigInteger x1 = SM2.getG().multiply(sv).add(point(pub).multiply(t)).normalize().getAffineXCoord().toBigInteger();
        return e.add(x1).mod(n).equals(r) ? 0 : -1;
    }

    /** SM2 encryption with the index's public key: C1 (X||Y, 64 bytes) || C3 (32) || C2. */
    public static synchronized int ddi_innerkey_nes_sm2_encrypt(int index, byte[] msg, int len, byte[] out, int[] outLen) {
        java.math.BigInteger d = sm2Keys.get(index);
        if (d == null) {
            return -1;
        }
        try {
            org.bouncycastle.crypto.engines.SM2Engine engine = new org.bouncycastle.crypto.engines.SM2Engine(org.bouncycastle.crypto.engines.SM2Engine.Mode.C1C3C2);
            org.bouncycastle.crypto.params.ECDomainParameters dom = new org.bouncycastle.crypto.params.ECDomainParameters(SM2);
            engine.init(true, new org.bouncycastle.crypto.params.ParametersWithRandom(
                    new org.bouncycastle.crypto.params.ECPublicKeyParameters(SM2.getG().multiply(d), dom), RANDOM));
            byte[] c = engine.processBlock(msg, 0, len);
            System.arraycopy(c, 1, out, 0, c.length - 1);
            outLen[0] = c.length - 1;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static synchronized int ddi_innerkey_nes_sm2_decrypt(int index, byte[] msg, int len, byte[] out, int[] outLen) {
        java.math.BigInteger d = sm2Keys.get(index);
        if (d == null || len <= 96) {
            return -1;
        }
        try {
            org.bouncycastle.crypto.engines.SM2Engine engine = new org.bouncycastle.crypto.engines.SM2Engine(org.bouncycastle.crypto.engines.SM2Engine.Mode.C1C3C2);
            engine.init(false, new org.bouncycastle.crypto.params.ECPrivateKeyParameters(d, new org.bouncycastle.crypto.params.ECDomainParameters(SM2)));
            byte[] c = new byte[len + 1];
            c[0] = 0x04;
            System.arraycopy(msg, 0, c, 1, len);
            byte[] p = engine.processBlock(c, 0, c.length);
            System.arraycopy(p, 0, out, 0, p.length);
            outLen[0] = p.length;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** SM3 over one call (mode 0) or over several: 1 first part, 2 middle parts, 3 last part (hash out). */
    public static synchronized int ddi_innerkey_nes_sm3_hash(byte mode, byte[] data, int len, byte[] out) {
        if (len < 0 || len > data.length) {
            return -6;
        }
        if (mode == 0 || mode == 1) {
            sm3 = new org.bouncycastle.crypto.digests.SM3Digest();
        } else if (sm3 == null) {
            return -1;
        }
        sm3.update(data, 0, len);
        if (mode == 0 || mode == 3) {
            sm3.doFinal(out, 0);
            sm3 = null;
        }
        return 0;
    }

    // ---- PIN pad RSA keys (the run loads them as a key-loading tool would) ----
    public static final Map<Integer, java.security.interfaces.RSAPrivateCrtKey> rsaKeys = new HashMap<>();
    public static final Map<Integer, byte[]> rsaSignInfo = new HashMap<>();
    public static boolean pinpadOpen;

    public static synchronized int ddi_pinpad_opendevice(int type, int[] handle) {
        pinpadOpen = true;
        handle[0] = 1;
        return 0;
    }

    public static synchronized int ddi_pinpad_closedevice(int type, int[] handle) {
        pinpadOpen = false;
        return 0;
    }

    private static java.security.interfaces.RSAPrivateCrtKey rsa(int handle, int index, int expBytes) {
        java.security.interfaces.RSAPrivateCrtKey k = rsaKeys.get(index);
        if (!pinpadOpen || handle != 1 || k == null) {
            return null;
        }
        return (k.getPublicExponent().toByteArray().length <= (expBytes & 0xFF)) ? k : null;
    }

    public static synchronized int ddi_pinpad_querykey(int handle, int index, int modulusBytes, byte expBytes) {
        java.security.interfaces.RSAPrivateCrtKey k = rsa(handle, index, expBytes);
        return k != null && (k.getModulus().bitLength() + 7) / 8 == modulusBytes ? 0 : -1;
    }

    /** The public key: modulus (modulusBytes) then the exponent (expBytes), big-endian. */
    public static synchronized int ddi_pinpad_getrsadata(int handle, int index, int modulusBytes, int expBytes, int[] outLen, byte[] out) {
        java.security.interfaces.RSAPrivateCrtKey k = rsa(handle, index, expBytes);
        if (k == null || (k.getModulus().bitLength() + 7) / 8 != modulusBytes) {
            return -1;
        }
        byte[] m = k.getModulus().toByteArray();
        byte[] e = k.getPublicExponent().toByteArray();
        byte[] r = new byte[modulusBytes + expBytes];
        System.arraycopy(m, m.length - modulusBytes, r, 0, modulusBytes);
        int el = Math.min(e.length, expBytes);
        System.arraycopy(e, e.length - el, r, r.length - el, el);
        System.arraycopy(r, 0, out, 0, r.length);
        outLen[0] = r.length;
        return 0;
    }

    /** The private-key operation (raw RSA) on a block of the modulus length. */
    public static synchronized int ddi_pinpad_rsacaldata(int handle, int index, int modulusBytes, byte expBytes, int inLen, byte[] in, int[] outLen, byte[] out) {
        java.security.interfaces.RSAPrivateCrtKey k = rsa(handle, index, expBytes);
        if (k == null || inLen != modulusBytes) {
            return -1;
        }
        java.math.BigInteger x = new java.math.BigInteger(1, java.util.Arrays.copyOf(in, inLen));
        if (x.compareTo(k.getModulus()) >= 0) {
            return -6;
        }
        byte[] y = x.modPow(k.getPrivateExponent(), k.getModulus()).toByteArray();
        byte[] r = new byte[modulusBytes];
        int n = Math.min(y.length, modulusBytes);
        System.arraycopy(y, y.length - n, r, modulusBytes - n, n);
        System.arraycopy(r, 0, out, 0, modulusBytes);
        outLen[0] = modulusBytes;
        return 0;
    }

    public static synchronized int ddi_pinpad_readsigninfo(int handle, int index, byte expBytes, int[] outLen, byte[] out) {
        byte[] info = rsaSignInfo.get(index);
        if (rsa(handle, index, expBytes) == null || info == null) {
            return -1;
        }
        System.arraycopy(info, 0, out, 0, info.length);
        outLen[0] = info.length;
        return 0;
    }

    /** RF settings given before power-on (raw-data mode): configuration bytes and parameter. */
    public static byte[] rfConfig;
    public static int rfParam;
    /** Card mode set per IC/PSAM slot. */
    public static final Map<Integer, Integer> iccModes = new HashMap<>();
    public static final Map<Integer, Integer> magOptions = new HashMap<>();

    public static synchronized int t0(byte[] config) {
        rfConfig = config.clone();
        return 0;
    }

    public static synchronized int f0(byte param) {
        rfParam = param;
        return 0;
    }

    /** Sets the card mode of an IC/PSAM slot. */
    public static synchronized int c(byte slot, byte mode) {
        iccModes.put((int) slot, (int) mode);
        return 0;
    }

    /** The SAK of the card in the field. */
    public static synchronized int q0(byte[] sak) {
        if (rfCard == null || !rfPowered) {
            return -1;
        }
        sak[0] = (byte) rfCard.sak();
        return 0;
    }

    /** The UID of the card in the field, its length first. */
    public static synchronized int r0(byte[] serial) {
        byte[] uid = rfCard == null || !rfPowered ? null : rfCard.uid();
        if (uid == null) {
            return -1;
        }
        serial[0] = (byte) uid.length;
        System.arraycopy(uid, 0, serial, 1, uid.length);
        return 0;
    }

    /** A transparent exchange with the card in the field. */
    public static synchronized int H(apdu.ReceiveBuffer in, apdu.ReceiveBuffer out) {
        if (rfCard == null || !rfPowered) {
            return -1;
        }
        byte[] resp = rfCard.transmit(java.util.Arrays.copyOf(in.data, in.length));
        if (resp == null) {
            return -1;
        }
        out.data = resp;
        out.length = resp.length;
        return 0;
    }

    /** Card information records are not kept by this stand-in. */
    public static int E(apdu.TlvHolder holder) {
        return -1;
    }

    /** Card byte records are not kept by this stand-in. */
    public static int F(apdu.ApduHolder holder) {
        return -1;
    }

    public static synchronized int ddi_mag_ioctl_for_java(int cmd, int paramLen, byte[] param, int[] outLen, byte[] out) {
        magOptions.put(cmd, paramLen > 0 ? (int) param[0] : 0);
        return 0;
    }

    /** Command 0 reads the driver version. */
    public static int ddi_iccpsam_ioctl_for_java(int cmd, int paramLen, byte[] param, int[] outLen, byte[] out) {
        if (cmd != 0) {
            return -1;
        }
        byte[] v = "DDI stand-in 1.0".getBytes();
        System.arraycopy(v, 0, out, 0, Math.min(v.length, out.length));
        outLen[0] = v.length;
        return 0;
    }

    // ---- serial (COM) ports: what the driver writes is kept, what the peer sends is read ----
    public static final Map<Integer, apdu.LimitSet> comOpen = new HashMap<>();
    public static final Map<Integer, ByteArrayOutputStream> comSent = new HashMap<>();
    public static final Map<Integer, ArrayDeque<Byte>> comIncoming = new HashMap<>();

    /** The run's peer on a COM port sends bytes. */
    public static synchronized void comPeerSend(int port, byte[] data) {
        ArrayDeque<Byte> q = comIncoming.computeIfAbsent(port, k -> new ArrayDeque<>());
        for (byte b : data) {
            q.add(b);
        }
    }

    /** Opens a COM port with its settings (min baud rate, max data bits, warn parity, alert stop bits). */
    public static synchronized int i(int port, apdu.LimitSet config) {
        if (config == null) {
            return -6;
        }
        comOpen.put(port, config);
        return 0;
    }

    public static synchronized int ddi_com_close(int port) {
        return comOpen.remove(port) != null ? 0 : -1;
    }

    public static synchronized int ddi_com_clear(int port) {
        ArrayDeque<Byte> q = comIncoming.get(port);
        if (q != null) {
            q.clear();
        }
        return 0;
    }

    public static synchronized int ddi_com_write(int port, byte[] data, int len) {
        if (!comOpen.containsKey(port)) {
            return -1;
        }
        comSent.computeIfAbsent(port, k -> new ByteArrayOutputStream()).write(data, 0, len);
        return len;
    }

    /** Returns the count read, -1 when nothing is waiting, -2 on a closed port. */
    public static synchronized int ddi_com_read(int port, byte[] buf, int len) {
        if (!comOpen.containsKey(port)) {
            return -2;
        }
        ArrayDeque<Byte> q = comIncoming.computeIfAbsent(port, k -> new ArrayDeque<>());
        if (q.isEmpty()) {
            return -1;
        }
        int n = 0;
        while (n < len && !q.isEmpty()) {
            buf[n++] = q.poll();
        }
        return n;
    }

    // ---- memory cards in the contact slot (SLE4442, SLE4428, AT24Cxx) ----
    /** A memory card the run inserts: its memory, its PSC and the PSC error counter. */
    public static class MemoryCard {
        public final byte[] memory;
        public byte[] psc;
        public int errorCounter;
        public final int maxErrors;
        public boolean unlocked;

        public MemoryCard(int size, byte[] psc, int maxErrors) {
            this.memory = new byte[size];
            this.psc = psc;
            this.errorCounter = maxErrors;
            this.maxErrors = maxErrors;
        }
    }

    public static MemoryCard memoryCard;
    public static boolean memoryCardPowered;

    /** The run inserts a memory card in the contact slot, or removes it with null. */
    public static synchronized void insertMemoryCard(MemoryCard card) {
        memoryCard = card;
        memoryCardPowered = false;
    }

    private static int resetMemoryCard() {
        if (memoryCard == null) {
            return -1;
        }
        memoryCardPowered = true;
        memoryCard.unlocked = false;
        return 0;
    }

    private static int verifyPsc(byte[] psc) {
        MemoryCard c = memoryCard;
        if (c == null || !memoryCardPowered || psc == null || c.errorCounter == 0) {
            return -1;
        }
        if (java.util.Arrays.equals(java.util.Arrays.copyOf(psc, c.psc.length), c.psc)) {
            c.errorCounter = c.maxErrors;
            c.unlocked = true;
            return 0;
        }
        c.errorCounter--;
        c.unlocked = false;
        return -1;
    }

    private static int errorCounter(int[] sw) {
        if (memoryCard == null || !memoryCardPowered) {
            return -1;
        }
        sw[0] = memoryCard.errorCounter;
        return 0;
    }

    private static int changePsc(byte[] psc, int[] sw) {
        MemoryCard c = memoryCard;
        if (c == null || !memoryCardPowered || !c.unlocked || psc == null || psc.length < c.psc.length) {
            return -1;
        }
        c.psc = java.util.Arrays.copyOf(psc, c.psc.length);
        sw[0] = c.errorCounter;
        return 0;
    }

    private static int readMemory(int offset, int length, int capacity, byte[] data, int[] sw) {
        MemoryCard c = memoryCard;
        if (c == null || !memoryCardPowered || offset < 0 || length < 0 || offset + length > Math.min(capacity, c.memory.length)
                || length > data.length) {
            return -1;
        }
        System.arraycopy(c.memory, offset, data, 0, length);
        sw[0] = length;
        return 0;
    }

    /** Writing needs the PSC presented first (the AT24C EEPROMs have none). */
    private static int writeMemory(int offset, int length, int capacity, boolean needsPsc, byte[] data, int len) {
        MemoryCard c = memoryCard;
        if (c == null || !memoryCardPowered || (needsPsc && !c.unlocked) || offset < 0 || length < 0 || length > len
                || offset + length > Math.min(capacity, c.memory.length)) {
            return -1;
        }
        System.arraycopy(data, 0, c.memory, offset, length);
        return 0;
    }

    /** Power off of the memory card. */
    public static synchronized int e0() {
        memoryCardPowered = false;
        if (memoryCard != null) {
            memoryCard.unlocked = false;
        }
        return 0;
    }

    /** SLE4442: reset, error counter, PSC check, PSC change, read, write (256 bytes). */
    public static synchronized int l0() {
        return resetMemoryCard();
    }

    public static synchronized int d0(int[] sw) {
        return errorCounter(sw);
    }

    public static synchronized int m0(byte[] psc) {
        return verifyPsc(psc);
    }

    public static synchronized int c0(byte[] psc, int[] sw) {
        return changePsc(psc, sw);
    }

    public static synchronized int L(apdu.Sle4442Params p, byte[] data, int[] sw) {
        return readMemory(p.offset, p.length, 256, data, sw);
    }

    public static synchronized int K(apdu.Sle4442Params p, byte[] data, int len) {
        return writeMemory(p.offset, p.length, 256, true, data, len);
    }

    /** SLE4428: the same operations on 1024 bytes. */
    public static synchronized int j0() {
        return resetMemoryCard();
    }

    public static synchronized int P(int[] sw) {
        return errorCounter(sw);
    }

    public static synchronized int k0(byte[] psc) {
        return verifyPsc(psc);
    }

    public static synchronized int O(byte[] psc, int[] sw) {
        return changePsc(psc, sw);
    }

    public static synchronized int J(apdu.Sle4428Params p, byte[] data, int[] sw) {
        return readMemory(p.offset, p.length, 1024, data, sw);
    }

    public static synchronized int I(apdu.Sle4428Params p, byte[] data, int len) {
        return writeMemory(p.offset, p.length, 1024, true, data, len);
    }

    /** AT24C01..AT24C64 EEPROMs: limit 0..6 gives the size, 128 bytes doubled per step; no PSC, no reset. */
    public static synchronized int o(apdu.CounterSet p, byte[] data, int[] sw) {
        if (memoryCard != null && !memoryCardPowered) {
            memoryCardPowered = true;
        }
        return readMemory(p.count, p.max, 128 << p.limit, data, sw);
    }

    public static synchronized int n(apdu.CounterSet p, byte[] data, int len) {
        if (memoryCard != null && !memoryCardPowered) {
            memoryCardPowered = true;
        }
        return writeMemory(p.count, p.max, 128 << p.limit, false, data, len);
    }

    // The AT88SC101/102, IS23SC1604 and AT88SC153/1608 families are not held by this stand-in.
    public static int R() {
        return -1;
    }

    public static int b(byte variant) {
        return -1;
    }

    public static int v(apdu.ConfigRecord p) {
        return -1;
    }

    public static int w(apdu.ConfigRecord p, byte[] data, int len) {
        return -1;
    }

    public static int x(apdu.ConfigRecord p, byte[] data, int[] sw) {
        return -1;
    }

    public static int y(apdu.ThresholdSet p, int[] sw) {
        return -1;
    }

    public static int z(apdu.ShortBuffer p) {
        return -1;
    }

    public static int A(apdu.ShortBuffer p, int[] sw) {
        return -1;
    }

    public static int p(apdu.TimerState p, byte[] data, int len) {
        return -1;
    }

    public static int q(apdu.TimerState p, byte[] data, int[] sw) {
        return -1;
    }

    public static int r(apdu.StatusRegister p, int[] sw) {
        return -1;
    }

    public static int s(apdu.KeyInfo2 p) {
        return -1;
    }

    public static int t(apdu.KeyInfo2 p, int[] sw) {
        return -1;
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

    /** Copies the swiped tracks; the result packs status and track 1..3 errors (0 = read well, 0xFF000000 = no swipe yet). */
    public static synchronized int ddi_mag_read(byte[] track1, byte[] track2, byte[] track3) {
        if (!magOpened || swipedTracks == null) {
            return 0xFF000000;
        }
        byte[][] out = {track1, track2, track3};
        int err = 0;
        for (int i = 0; i < 3; i++) {
            String t = swipedTracks[i];
            if (t == null || t.isEmpty()) {
                continue; // an empty track is no error, it just holds no data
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

    public static int printLineSpacing;
    /** The text lines printed so far (GB2312 text of Ddi.G) and the self tests run. */
    public static final List<String> printedText = new ArrayList<>();

    /** The printer's self test: prints its test page, or -1 out of paper. */
    public static synchronized int ddi_thmprn_test() {
        if (paperOut) {
            return -1;
        }
        printedText.add("SELF TEST");
        return 0;
    }

    /** Sets the print density (gray level 0-4). */
    public static synchronized int h0(int level) {
        printGray = level;
        return 0;
    }

    /** 1 sets the gray level, 2 feeds the given dots (end of print), 3 sets the line spacing. */
    public static synchronized int ddi_thmprn_ioctl(int cmd, int a, int b) {
        switch (cmd) {
            case 1:
                printGray = a;
                return 0;
            case 2:
                return ddi_thmprn_feed_paper(a);
            case 3:
                printLineSpacing = a;
                return 0;
            default:
                return -6;
        }
    }

    /** Prints GB2312 text with the font settings of the parameter block. */
    public static synchronized int G(apdu.TerminalParams font, byte[] text) {
        if (text == null) {
            return -6;
        }
        if (!printerOpen || paperOut) {
            return -1;
        }
        printedText.add(new String(text, java.nio.charset.Charset.forName("GB2312")));
        return 0;
    }

    // ---- PIN pad: key store (master keys kind 0, work keys kind 1), PIN entry, PIN blocks, MACs
    // and TDES DUKPT, all computed with BouncyCastle from the keys the run or the program loaded ----
    public static final Map<Integer, byte[]> masterKeys = new HashMap<>();
    public static final Map<Integer, byte[]> workKeys = new HashMap<>();
    /** Raw key codes the run presses for ddi_key_read. */
    public static final ArrayDeque<Integer> keyEvents = new ArrayDeque<>();
    /** Keys the run presses during PIN entry: '0'-'9', 13 enter, 24 cancel, 8 clear. */
    public static final ArrayDeque<Character> pinKeys = new ArrayDeque<>();
    /** Device firmware version: bytes 8-13 hold the decimal build number. */
    public static String firmwareVersion = "XGD-N5  200101";
    public static boolean keyOpen, dukptOpen, pinMode, pinEntry;
    public static int pinRandomMode, pinClearMode, beepVolumeMode, beepVolume;
    public static int[] pinLayout;
    public static final List<byte[]> pinpadCommands = new ArrayList<>();
    private static final StringBuilder PIN = new StringBuilder();
    private static int pinMax;
    private static long pinDeadline;
    private static byte[] lastDecrypted;

    private static Map<Integer, byte[]> keys(int kind) {
        return kind == 0 ? masterKeys : workKeys;
    }

    /** alg: 3 SM4, 4 AES, otherwise DES / TDES by key length. Data is zero-padded to whole blocks. */
    public static byte[] crypt(int alg, byte[] key, boolean enc, boolean cbc, byte[] iv, byte[] data, int len) {
        org.bouncycastle.crypto.BlockCipher e = alg == 3 ? new org.bouncycastle.crypto.engines.SM4Engine()
                : alg == 4 ? new org.bouncycastle.crypto.engines.AESEngine()
                : key.length == 8 ? new org.bouncycastle.crypto.engines.DESEngine() : new org.bouncycastle.crypto.engines.DESedeEngine();
        int bs = e.getBlockSize();
        org.bouncycastle.crypto.params.KeyParameter kp = new org.bouncycastle.crypto.params.KeyParameter(key);
        if (cbc) {
            e = new org.bouncycastle.crypto.modes.CBCBlockCipher(e);
            e.init(enc, new org.bouncycastle.crypto.params.ParametersWithIV(kp, iv == null ? new byte[bs] : java.util.Arrays.copyOf(iv, bs)));
        } else {
            e.init(enc, kp);
        }
        int n = Math.max(bs, (len + bs - 1) / bs * bs);
        byte[] in = new byte[n];
        byte[] out = new byte[n];
        System.arraycopy(data, 0, in, 0, Math.min(len, data.length));
        for (int i = 0; i < n; i += bs) {
            e.processBlock(in, i, out, i);
        }
        return out;
    }

    private static int keyCrypt(int kind, int index, int alg, boolean enc, boolean cbc, byte[] iv, byte[] in, int len, byte[] out) {
        byte[] k = keys(kind).get(index);
        if (k == null || in == null || out == null) {
            return -1;
        }
        byte[] r = crypt(alg, k, enc, cbc, iv, in, len);
        System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
        lastDecrypted = enc ? null : java.util.Arrays.copyOf(r, len);
        return 0;
    }

    /** 0 when the key store holds a key of the kind at the index. */
    public static synchronized int g(int kind, int index) {
        return keys(kind).containsKey(index) ? 0 : -1;
    }

    /** Stores the key the last inner-key decryption produced at the index. */
    public static synchronized int X(int kind, int index) {
        if (lastDecrypted == null) {
            return -1;
        }
        keys(kind).put(index, lastDecrypted);
        return 0;
    }

    public static synchronized int ddi_innerkey_inject(int kind, int index, byte[] key) {
        if (key == null || key.length == 0) {
            return -6;
        }
        keys(kind).put(index, key.clone());
        return 0;
    }

    public static synchronized int ddi_innerkey_update_mk(byte alg, int index, byte[] key, int len) {
        return ddi_innerkey_inject(0, index, java.util.Arrays.copyOf(key, len));
    }

    public static synchronized int ddi_innerkey_delete_key(int kind, int index) {
        return keys(kind).remove(index) != null ? 0 : -1;
    }

    /** Master-key crypt; mode 1 is SM4, otherwise DES / TDES. */
    public static synchronized int ddi_innerkey_encrypt(int mode, int index, int len, byte[] in, byte[] out) {
        return keyCrypt(0, index, mode == 1 ? 3 : 0, true, false, null, in, len, out);
    }

    public static synchronized int ddi_innerkey_decrypt(int mode, int index, int len, byte[] in, byte[] out) {
        return keyCrypt(0, index, mode == 1 ? 3 : 0, false, false, null, in, len, out);
    }

    public static synchronized int ddi_innerkey_des_encrypt(int kind, int index, int cbc, byte[] iv, byte[] in, int len, byte[] out) {
        return keyCrypt(kind, index, 0, true, cbc == 1, iv, in, len, out);
    }

    /** Decrypts; a master-key decryption also stores the result as master key target. */
    public static synchronized int ddi_innerkey_des_decrypt(int kind, int index, int target, int cbc, byte[] iv, byte[] in, int len, byte[] out) {
        int r = keyCrypt(kind, index, 0, false, cbc == 1, iv, in, len, out);
        return r == 0 && kind == 0 ? X(0, target) : r;
    }

    public static synchronized int ddi_innerkey_nes_sm4_encrypt(int kind, int index, byte cbc, byte[] iv, byte[] in, int len, byte[] out, int[] outLen) {
        int r = keyCrypt(kind, index, 3, true, cbc == 1, iv, in, len, out);
        outLen[0] = (len + 15) / 16 * 16;
        return r;
    }

    public static synchronized int ddi_innerkey_nes_sm4_decrypt(int kind, int index, int target, byte cbc, byte[] iv, byte[] in, int len, byte[] out, int[] outLen) {
        int r = keyCrypt(kind, index, 3, false, cbc == 1, iv, in, len, out);
        outLen[0] = (len + 15) / 16 * 16;
        return r;
    }

    public static synchronized int ddi_innerkey_aes_encrypt(int kind, int index, byte cbc, byte[] iv, byte[] in, int len, byte[] out) {
        return keyCrypt(kind, index, 4, true, cbc == 1, iv, in, len, out);
    }

    public static synchronized int ddi_innerkey_aes_decrypt(int kind, int index, int target, byte cbc, byte[] iv, byte[] in, int len, byte[] out) {
        return keyCrypt(kind, index, 4, false, cbc == 1, iv, in, len, out);
    }

    /** Decrypts a work key under master key mk, stores it at wk and hands out its check value (zeros encrypted). */
    public static synchronized int ddi_innerkey_update_wk(byte alg, int mk, int wk, byte cbc, byte[] iv, byte[] cipherKey, int len, byte[] check, int checkLen) {
        byte[] plain = new byte[len];
        if (keyCrypt(0, mk, alg, false, cbc == 1, iv, cipherKey, len, plain) != 0) {
            return -1;
        }
        workKeys.put(wk, plain);
        if (check != null) {
            byte[] kcv = crypt(alg, plain, true, false, null, new byte[16], 16);
            System.arraycopy(kcv, 0, check, 0, Math.min(checkLen, check.length));
        }
        return 0;
    }

    /** Decrypts a master key under master key dec and stores it at index. */
    public static synchronized int ddi_innerkey_update_mk_cipher(byte alg, byte dec, byte index, byte cbc, byte[] iv, byte[] cipherKey, int len, byte kind, byte[] out) {
        byte[] plain = new byte[len];
        if (keyCrypt(0, dec & 0xFF, alg, false, cbc == 1, iv, cipherKey, len, plain) != 0) {
            return -1;
        }
        masterKeys.put(index & 0xFF, plain);
        return 0;
    }

    /** Key-store crypt of a TransferBuffer: encrypt (Z) or decrypt (u) inBuffer with the key into outBuffer; mode 0 uses the key's first half. */
    public static synchronized int Z(apdu.TransferBuffer t) {
        return transfer(t, true);
    }

    public static synchronized int u(apdu.TransferBuffer t) {
        return transfer(t, false);
    }

    private static int transfer(apdu.TransferBuffer t, boolean enc) {
        byte[] k = keys(t.useMasterKey == 1 ? 0 : 1).get(t.keyIndex);
        if (k == null) {
            return -1;
        }
        byte[] r = crypt(0, t.mode == 0 ? java.util.Arrays.copyOf(k, 8) : k, enc, false, null, t.inBuffer, t.length);
        t.outBuffer = java.util.Arrays.copyOf(r, Math.max(r.length, t.length));
        return 0;
    }

    /** Crypt with the key at keyIndex: mklt 0 first half, 1 last half, 2 whole key; dir 0 encrypt. */
    public static synchronized int ddi_auk_data_process(byte dir, byte alg, byte keyIndex, int mklt, byte cbc, byte[] iv, byte[] in, int len, byte[] out) {
        byte[] k = masterKeys.get(keyIndex & 0xFF);
        if (k == null) {
            return -1;
        }
        byte[] key = mklt == 2 || alg == 3 ? k : java.util.Arrays.copyOfRange(k, mklt * 8, mklt * 8 + 8);
        byte[] r = crypt(alg, key, dir == 0, cbc == 1, iv, in, len);
        System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
        return 0;
    }

    /** Loads key data as a key of the kind (0 master) at index idx. */
    public static synchronized int ddi_pinpad_loadmkdata(int handle, int scenario, byte alg, int kind, int len, int mode, int idx, byte[] data) {
        if (!pinpadOpen || data == null || len > data.length) {
            return -1;
        }
        keys(kind).put(idx, java.util.Arrays.copyOf(data, len));
        return 0;
    }

    /** Records the secure-keypad command; the stand-in keypad answers with an empty reply. */
    public static synchronized int ddi_pinpad_deal_cmd(int handle, int cmd, int sub, int len, byte[] data, int[] outLen, byte[] out) {
        if (!pinpadOpen) {
            return -1;
        }
        pinpadCommands.add(java.util.Arrays.copyOf(data, len));
        outLen[0] = 0;
        return 0;
    }

    /** ioctl 9: MAC (algorithm 4 CBC, 5 X9.19) with the work key at the index packed in the request. */
    public static synchronized int ddi_innerkey_ioctl_for_java(int cmd, int len, byte[] buf, int[] rlen, byte[] out) {
        if (cmd != 9 || len < 13) {
            return -6;
        }
        int index = java.nio.ByteBuffer.wrap(buf, 5, 4).getInt();
        int dataLen = java.nio.ByteBuffer.wrap(buf, 9, 4).getInt();
        byte[] k = workKeys.get(index);
        if (k == null) {
            return -1;
        }
        byte[] mac = mac(k, java.util.Arrays.copyOfRange(buf, 13, 13 + dataLen), buf[0] == 5);
        System.arraycopy(mac, 0, out, 0, 8);
        rlen[0] = 8;
        return 0;
    }

    /** CBC-MAC with single DES (left key half), finished with the whole key when x919 (ANSI X9.19). */
    public static byte[] mac(byte[] key, byte[] data, boolean x919) {
        byte[] left = java.util.Arrays.copyOf(key, 8);
        byte[] c = crypt(0, x919 ? left : key, true, true, null, data, data.length);
        byte[] last = java.util.Arrays.copyOfRange(c, c.length - 8, c.length);
        if (x919 && key.length > 8) {
            last = crypt(0, java.util.Arrays.copyOfRange(key, 8, 16), false, false, null, last, 8);
            last = crypt(0, left, true, false, null, last, 8);
        }
        return last;
    }

    public static synchronized int ddi_security_rand(int len, byte[] out) {
        byte[] r = new byte[len];
        RANDOM.nextBytes(r);
        System.arraycopy(r, 0, out, 0, len);
        return 0;
    }

    public static synchronized int ddi_sys_get_firmwarever(byte[] out, int type) {
        byte[] v = firmwareVersion.getBytes();
        System.arraycopy(v, 0, out, 0, Math.min(v.length, out.length));
        return 0;
    }

    public static synchronized int ddi_write_custom_beep_volum(int mode, int volume) {
        beepVolumeMode = mode;
        beepVolume = volume;
        return 0;
    }

    // ---- keys and PIN entry ----
    public static synchronized int ddi_key_open() {
        keyOpen = true;
        return 0;
    }

    public static synchronized int ddi_key_close() {
        keyOpen = false;
        return 0;
    }

    public static synchronized int ddi_key_clear() {
        keyEvents.clear();
        return 0;
    }

    /** 1 and the raw key code in event[0] when a key was pressed, 0 when none. */
    public static synchronized int ddi_key_read(int[] event) {
        if (!keyOpen) {
            return -1;
        }
        Integer k = keyEvents.poll();
        if (k == null) {
            return 0;
        }
        event[0] = k;
        return 1;
    }

    public static synchronized int ddi_enter_pinMode(int mode, int[] layout) {
        pinMode = true;
        pinLayout = layout;
        return 0;
    }

    public static synchronized int ddi_exit_pinMode() {
        pinMode = false;
        return 0;
    }

    public static synchronized int ddi_pin_set_random_mode(int mode) {
        pinRandomMode = mode;
        return 0;
    }

    public static synchronized int ddi_pin_set_clear_mode(int mode) {
        pinClearMode = mode;
        return 0;
    }

    /** The digit on each of the ten keypad positions: in order, or shuffled in random mode. */
    public static synchronized int ddi_pin_getPinRandom(byte[] out) {
        List<Byte> d = new ArrayList<>();
        for (byte i = 0; i < 10; i++) {
            d.add(i);
        }
        if (pinRandomMode == 1) {
            java.util.Collections.shuffle(d, RANDOM);
        }
        for (int i = 0; i < 10 && i < out.length; i++) {
            out[i] = d.get(i);
        }
        return 0;
    }

    /** Starts a PIN entry of min..max digits; timeout in seconds. */
    public static synchronized int ddi_pin_input(int min, int max, int timeout, int mode) {
        PIN.setLength(0);
        pinMax = max;
        pinDeadline = System.currentTimeMillis() + timeout * 1000L;
        pinEntry = true;
        return 0;
    }

    /**
     * Next key of the PIN entry: 0 with '*' for a digit, 13 enter, 24 cancel or 0xFE clear in
     * key[0]; -3 when no key is waiting, -5 on timeout, -1 when no entry runs.
     */
    public static synchronized int ddi_pin_input_press(byte[] key) {
        if (!pinEntry) {
            return -1;
        }
        Character c = pinKeys.poll();
        if (c == null) {
            return System.currentTimeMillis() > pinDeadline ? -5 : -3;
        }
        if (c >= '0' && c <= '9') {
            if (PIN.length() >= pinMax) {
                return -3;
            }
            PIN.append(c);
            key[0] = '*';
        } else if (c == 8) {
            PIN.setLength(pinClearMode == 1 && PIN.length() > 0 ? PIN.length() - 1 : 0);
            key[0] = (byte) 0xFE;
        } else {
            key[0] = (byte) c.charValue();
        }
        return 0;
    }

    /** The digits of the PIN last entered (for the AES DUKPT stand-in, which builds its own blocks). */
    public static synchronized String enteredPin() {
        return PIN.toString();
    }

    public static synchronized int ddi_pin_input_cancel() {
        pinEntry = false;
        return 0;
    }

    /** The ISO 9564 PIN field of the entered PIN (format 0/3 'F'/random pad, 1 random pad, 2 'F' pad). */
    private static byte[] pinField(int format) {
        if (PIN.length() < 4) {
            return null;
        }
        StringBuilder s = new StringBuilder().append(format).append(Integer.toHexString(PIN.length())).append(PIN);
        while (s.length() < 16) {
            s.append(format == 1 || format == 3 ? Integer.toHexString(format == 1 ? RANDOM.nextInt(16) : 10 + RANDOM.nextInt(6)) : "F");
        }
        return org.bouncycastle.util.encoders.Hex.decode(s.toString());
    }

    /** The 8-byte PAN field: 6 BCD bytes get two leading zero bytes, 8 bytes are taken as they are. */
    private static byte[] panField(byte[] pan) {
        byte[] f = new byte[8];
        if (pan != null) {
            int n = Math.min(pan.length, 8);
            System.arraycopy(pan, 0, f, 8 - n, n);
        }
        return f;
    }

    private static byte[] pinBlock(int format, byte[] pan) {
        byte[] p = pinField(format);
        if (p == null) {
            return null;
        }
        if (format != 1) {
            byte[] f = panField(pan);
            for (int i = 0; i < 8; i++) {
                p[i] ^= f[i];
            }
        }
        return p;
    }

    /** Format-0 PIN block of the entered PIN under the work key tpk. */
    public static synchronized int ddi_pin_getonlinepinblock(int mode, int tpk, int panLen, byte[] pan, byte[] out) {
        byte[] p = pinBlock(0, pan);
        byte[] k = workKeys.get(tpk);
        if (p == null || k == null) {
            return p == null ? -7003 : -1;
        }
        System.arraycopy(crypt(0, k, true, false, null, p, 8), 0, out, 0, 8);
        return 0;
    }

    public static synchronized int ddi_innerkey_get_pinblock_encrypt(byte kind, int tpk, byte cbc, byte[] iv, int panLen, byte[] pan, int[] outLen, byte[] out) {
        byte[] p = pinBlock(0, pan);
        byte[] k = workKeys.get(tpk);
        if (p == null || k == null) {
            return p == null ? -7003 : -1;
        }
        System.arraycopy(crypt(0, k, true, cbc == 1, iv, p, 8), 0, out, 0, 8);
        outLen[0] = 8;
        return 0;
    }

    /**
     * PIN block of the entered PIN under the work key: mode bits 8-11 the ISO format (0-3), low
     * byte the algorithm (0 DES, 3 SM4, the 8-byte block zero-padded). pan holds the PAN digits.
     */
    public static synchronized int ddi_pinpad_getpinblock(int handle, int mode, int x, int keyIndex, int panLen, byte[] pan, int[] outLen, byte[] out) {
        int format = (mode >> 8) & 0x0F;
        int alg = mode & 0xFF;
        byte[] k = workKeys.get(keyIndex);
        if (!pinpadOpen || k == null || format > 3 || (alg != 0 && alg != 3)) {
            return -1;
        }
        String digits = new String(pan, 0, panLen);
        String pan12 = digits.length() >= 13 ? digits.substring(digits.length() - 13, digits.length() - 1) : "";
        byte[] p = pinBlock(format, org.bouncycastle.util.encoders.Hex.decode("0000" + String.format("%12s", pan12).replace(' ', '0')));
        if (p == null) {
            return -7003;
        }
        byte[] c = crypt(alg, k, true, false, null, p, 8);
        System.arraycopy(c, 0, out, 0, Math.min(c.length, out.length));
        outLen[0] = c.length;
        return 0;
    }

    // ---- TDES DUKPT (ANSI X9.24-1): slots by group (0/1) and index ----
    /** IPEK and KSN (10 bytes, counter in the low 21 bits) of each DUKPT slot, key group * 100 + index. */
    public static final Map<Integer, byte[][]> dukpt = new HashMap<>();

    public static synchronized int ddi_dukpt_open() {
        dukptOpen = true;
        return 0;
    }

    public static synchronized int ddi_dukpt_close() {
        dukptOpen = false;
        return 0;
    }

    private static final byte[] C0 = org.bouncycastle.util.encoders.Hex.decode("C0C0C0C000000000C0C0C0C000000000");

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = a.clone();
        for (int i = 0; i < r.length && i < b.length; i++) {
            r[i] ^= b[i];
        }
        return r;
    }

    /** Injects an IPEK (kind 1) or a BDK (kind 2, the IPEK is derived) with its initial KSN. */
    public static synchronized int ddi_dukpt_inject(byte group, byte index, int kind, byte[] key, byte keyLen, byte[] ksn, byte ksnLen) {
        if (key == null || ksn == null || ksnLen != 10 || keyLen != 16) {
            return -6;
        }
        byte[] k = java.util.Arrays.copyOf(key, 16);
        byte[] reg = java.util.Arrays.copyOf(ksn, 8);
        reg[7] &= (byte) 0xE0;
        if (kind == 2) {
            byte[] l = crypt(0, k, true, false, null, reg, 8);
            byte[] r = crypt(0, xor(k, C0), true, false, null, reg, 8);
            k = org.bouncycastle.util.Arrays.concatenate(l, r);
        }
        dukpt.put(group * 100 + index, new byte[][]{k, java.util.Arrays.copyOf(ksn, 10)});
        return 0;
    }

    private static byte[] nrkgp(byte[] key, byte[] reg) {
        byte[] kl = java.util.Arrays.copyOf(key, 8);
        byte[] kr = java.util.Arrays.copyOfRange(key, 8, 16);
        byte[] cr = xor(crypt(0, kl, true, false, null, xor(reg, kr), 8), kr);
        byte[] k2 = xor(key, C0);
        byte[] kl2 = java.util.Arrays.copyOf(k2, 8);
        byte[] kr2 = java.util.Arrays.copyOfRange(k2, 8, 16);
        byte[] cl = xor(crypt(0, kl2, true, false, null, xor(reg, kr2), 8), kr2);
        return org.bouncycastle.util.Arrays.concatenate(cl, cr);
    }

    /** The current transaction key of the slot XOR the variant. */
    private static byte[] dukptKey(int group, int index, String variant) {
        byte[][] s = dukpt.get(group * 100 + index);
        if (s == null) {
            return null;
        }
        byte[] ksn = s[1];
        int counter = ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
        byte[] reg = java.util.Arrays.copyOfRange(ksn, 2, 10);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = s[0];
        for (int bit = 1 << 20; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >> 16);
                reg[6] |= (byte) (bit >> 8);
                reg[7] |= (byte) bit;
                key = nrkgp(key, reg);
            }
        }
        return xor(key, org.bouncycastle.util.encoders.Hex.decode(variant));
    }

    public static synchronized int ddi_dukpt_getksn(int group, int index, int[] len, byte[] ksn) {
        byte[][] s = dukpt.get(group * 100 + index);
        if (s == null) {
            return -1;
        }
        System.arraycopy(s[1], 0, ksn, 0, 10);
        if (len != null && len.length > 0) {
            len[0] = 10;
        }
        return 0;
    }

    /** Advances the KSN counter by n. */
    public static synchronized int ddi_dukpt_add_ksncnt(int group, int index, byte n) {
        byte[][] s = dukpt.get(group * 100 + index);
        if (s == null) {
            return -1;
        }
        byte[] ksn = s[1];
        int counter = (((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF)) + n;
        if (counter > 0x1FFFFF) {
            return -1;
        }
        ksn[7] = (byte) ((ksn[7] & 0xE0) | (counter >> 16));
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        return 0;
    }

    private static final String DATA_REQUEST = "0000000000FF00000000000000FF0000";
    private static final String DATA_RESPONSE = "000000FF00000000000000FF00000000";

    /** Data crypt with the DUKPT data key (request or response variant, dir 0 request). */
    public static synchronized int ddi_dukpt_encrypt(int group, int index, byte cbc, byte[] iv, int dir, byte[] in, int len, byte[] out) {
        byte[] k = dukptKey(group, index, dir == 0 ? DATA_REQUEST : DATA_RESPONSE);
        if (k == null) {
            return -1;
        }
        byte[] r = crypt(0, k, dir == 0, cbc == 1, iv, in, len);
        System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
        return 0;
    }

    /** mode: bit 4 the direction (0 request, encrypt), bit 0 CBC. */
    public static synchronized int ddi_innerkey_account_encrypt(int mode, int group, int index, byte[] in, int len, byte[] iv, byte[] out) {
        return ddi_dukpt_encrypt(group, index, (byte) (mode & 1), iv, (mode & 16) == 0 ? 0 : 1, in, len, out);
    }

    /** MAC with the DUKPT MAC key (request variant): algMode 1 X9.19, otherwise CBC-MAC. */
    public static synchronized int ddi_dukpt_get_mac(byte group, int index, int mode, int algMode, byte[] data, int len, byte[] out) {
        byte[] k = dukptKey(group, index, "000000000000FF00000000000000FF00");
        if (k == null) {
            return -1;
        }
        System.arraycopy(mac(k, java.util.Arrays.copyOf(data, len), algMode == 1), 0, out, 0, 8);
        return 0;
    }

    /** Format-0 PIN block of the entered PIN under the DUKPT PIN key; pan holds 6 BCD bytes. */
    public static synchronized int ddi_dukpt_get_pin(byte group, int index, int mode, byte[] pan, byte[] out) {
        byte[] k = dukptKey(group, index, "00000000000000FF00000000000000FF");
        byte[] p = pinBlock(0, pan);
        if (k == null || p == null) {
            return p == null ? -7003 : -1;
        }
        System.arraycopy(crypt(0, k, true, false, null, p, 8), 0, out, 0, 8);
        return 0;
    }
}
