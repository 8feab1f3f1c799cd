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

    // ---- device identity and custom info ----
    /** The device serial number (DSN) the run gives the terminal. */
    public static String serialNumber = "";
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
}
