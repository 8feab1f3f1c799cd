// Stand-in for the Bluetooth/USB mPOS card reader at the other end of the link (the device is not here).
// It takes the request frames DeviceApi writes (through ApduParser.Channel, the link interface every
// transport implements) and answers each from the card the run presents, the PIN the run "types"
// and the keys loaded into it: card data as the reader's TLV, EMV tags asked for, ISO-0 PIN blocks
// under its PIN key, MACs under its MAC key, key loads checked against their check values.
package mposreader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.message2.ApduParser;
import app.message2.MessageUtil;

public class MposReaderStandIn implements ApduParser.Channel {

    /** A card the run presents to the reader. */
    public static class Card {
        /** 1 magnetic stripe, 2 contact chip, 3 contactless. */
        public int type;
        public String pan;
        /** Track 2 as digits with '=' or 'D' between PAN and expiry. */
        public String track2;
        public String track3;
        /** YYMM. */
        public String expiry;
        public String panSeq = "01";
        /** EMV data elements of a chip card: hex tag to hex value. */
        public final Map<String, String> tags = new LinkedHashMap<>();

        public Card(int type, String pan, String expiry, String serviceCode) {
            this.type = type;
            this.pan = pan;
            this.expiry = expiry;
            this.track2 = pan + "=" + expiry + serviceCode + "0000000000";
            if (type != 1) {
                tags.put("5A", pan.length() % 2 == 0 ? pan : pan + "F");
                tags.put("5F24", expiry + "31");
                tags.put("5F34", panSeq);
                tags.put("57", this.track2.replace('=', 'D') + (this.track2.length() % 2 == 0 ? "" : "F"));
                tags.put("82", "7C00");
                tags.put("84", "A000000333010101");
                tags.put("9F36", "0001");
                tags.put("9F10", "07010103A00000010A010000000000");
            }
        }
    }

    public Card card;
    /** The PIN the cardholder types on the reader's keypad; null means the cardholder cancels. */
    public String pin = null;
    /** The amount typed on the keypad when the reader asks for one (12 digits). */
    public String typedAmount = "000000000000";
    public String deviceSn = "MF0000000001";
    public String model = "MP63-V1.2.0";
    public String customerSn = "C0001";
    public String version = "V1.2.0";
    public String ksn = "FFFF9876543210E00001";
    public String psamNo = "PSAM00000001";
    public String tusn = "000052100000001";
    /** Charge level the reader reports with its device information. */
    public int battery = 4;
    /** The time set by the host (yyyyMMddHHmmss); the machine's time until then. */
    public String clock;
    public String storedTransaction;
    public final List<byte[]> aids = new ArrayList<>();
    public final List<byte[]> rids = new ArrayList<>();
    public String shownQr;
    /** Parameters the host keeps on the reader, by number (0 the terminal number, 1 the merchant number). */
    public final Map<Integer, String> params = new LinkedHashMap<>();

    /** Keys in clear: the main key (KEK) and the work keys it brings. */
    public byte[] mainKey;
    public byte[] pinKey;
    public byte[] macKey;
    public byte[] trackKey;
    /** The transport key last handed to the host under its RSA key. */
    public byte[] transportKey;
    /** The reader's random for the current read (changes every read). */
    public byte[] random = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    /** Card reads so far; the current read's order number. */
    public int reads;

    public boolean open = false;
    public final List<Integer> commands = new ArrayList<>();
    public final ArrayDeque<Byte> toHost = new ArrayDeque<>();
    public final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
    public static final Charset GBK = Charset.forName("GBK");

    // ------------------------------------------------------------------ the link

    @Override
    public synchronized int write(byte[] data, int offset, int length) {
        if (!open) return -1;
        fromHost.write(data, offset, length);
        byte[] all = fromHost.toByteArray();
        // A request: 'M' 'F' LL LL '/' id id seq body.. 02 xor (LL in BCD covers '/' .. body).
        while (all.length >= 4) {
            int start = 0;
            while (start + 1 < all.length && !(all[start] == 'M' && all[start + 1] == 'F')) start++;
            if (start + 4 > all.length) break;
            int len = MessageUtil.fromBcd(all[start + 2]) * 100 + MessageUtil.fromBcd(all[start + 3]);
            int end = start + 4 + len + 2;
            if (end > all.length) break;
            byte[] checked = MessageUtil.slice(all, start + 2, len + 3);
            if (all[end - 2] == 2 && MessageUtil.checksum(checked, checked.length) == all[end - 1]) {
                int id = ((all[start + 5] & 0xFF) << 8) | (all[start + 6] & 0xFF);
                byte seq = all[start + 7];
                byte[] body = MessageUtil.slice(all, start + 8, len - 4);
                commands.add(id);
                answer(id, seq, body);
            }
            byte[] rest = new byte[all.length - end];
            System.arraycopy(all, end, rest, 0, rest.length);
            all = rest;
        }
        fromHost.reset();
        fromHost.write(all, 0, all.length);
        return length;
    }

    @Override
    public synchronized int read(byte[] data, int offset, int length) {
        int n = 0;
        while (n < length && !toHost.isEmpty()) data[offset + n++] = toHost.poll();
        return n;
    }

    @Override
    public synchronized void clearBuffer() {
        toHost.clear();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean connect(String address) {
        open = true;
        return true;
    }

    @Override
    public void close() {
        open = false;
    }

    public int lastCommand() {
        return commands.isEmpty() ? -1 : commands.get(commands.size() - 1);
    }

    // ------------------------------------------------------------------ answers

    void answer(int id, byte seq, byte[] body) {
        Body in = new Body(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String status = "00";
        switch (id) {
            case 0x1C01: // device info
                text(out, deviceSn);
                text(out, model);
                text(out, customerSn);
                out.write(0);
                out.write(battery);
                break;
            case 0x1C04: // set the clock: yyyyMMddHHmmss in BCD
                clock = toHex(body);
                break;
            case 0x1C05: // the clock
                out.write(hex(clock != null ? clock
                        : new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new java.util.Date())), 0, 7);
                break;
            case 0x1C02: // version
                text(out, version);
                break;
            case 0x800D:
                if (body.length == 0) { // KSN and PSAM number
                    bytes(out, hex(ksn));
                    text(out, psamNo);
                } else { // amount typed on the keypad: timeout, prompt
                    out.write(typedAmount == null ? 1 : 0);
                    if (typedAmount != null) out.write(typedAmount.getBytes(GBK), 0, 12);
                }
                break;
            case 0x9014: { // reader identity for a card: tusn, random, encrypted SN
                if (!isDigits(body)) { // or a host RSA modulus: a new transport key under it, with its check value
                    transportKey = next(concat(random, random));
                    byte[] enc = rsaEncrypt(body, transportKey);
                    if (enc == null) {
                        status = "02";
                        break;
                    }
                    out.write(kcv(transportKey), 0, 4);
                    out.write(enc, 0, enc.length);
                    break;
                }
                String pan = new String(body, GBK);
                byte[] sn = crypt(true, trackKey != null ? trackKey : new byte[16], pad8((tusn + pan).getBytes(GBK)));
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                entry(tlv, 1, tusn.getBytes(GBK));
                entry(tlv, 2, toHex(random).getBytes(GBK));
                entry(tlv, 3, toHex(sn).getBytes(GBK));
                bytes(out, tlv.toByteArray());
                break;
            }
            case 0x1A21: // read card
                readCard(in, out);
                break;
            case 0x1A35: // wait for a card (or, with one byte, wait for a swipe)
                if (body.length == 1) {
                    out.write(card != null && card.type == 1 ? 1 : 0);
                } else {
                    out.write(card == null ? 5 : card.type);
                }
                break;
            case 0x1A41: // sale: start the card's EMV flow
                out.write(card == null ? 0xFF : card.type == 1 ? 2 : 3);
                break;
            case 0x1A42: { // EMV data of the tags asked for
                in.skip(1);
                int count = in.next();
                List<String> asked = new ArrayList<>();
                for (int i = 0; i < count; i++) asked.add(toHex(in.prefixed()));
                bytes(out, emvData(asked));
                bytes(out, random);
                break;
            }
            case 0x1A36: { // magnetic stripe data of the swiped card: track format, mask mode
                if (card == null || card.type != 1) {
                    status = "06";
                    break;
                }
                int sep = card.track2.indexOf('=');
                text(out, card.pan);
                text(out, card.expiry);
                text(out, card.track2.substring(sep + 5, sep + 8));
                bytes(out, hex(card.track2.replace('=', 'D') + (card.track2.length() % 2 == 0 ? "" : "F")));
                bytes(out, card.track3 == null ? new byte[0] : hex(card.track3));
                bytes(out, random);
                break;
            }
            case 0x1A43: // chip card data
                if (card == null) {
                    status = "06";
                    break;
                }
                bytes(out, hex(card.panSeq));
                bytes(out, hex(card.pan.length() % 2 == 0 ? card.pan : card.pan + "F"));
                bytes(out, hex(card.expiry));
                bytes(out, hex(card.track2.replace('=', 'D')));
                bytes(out, toHex(random).getBytes(GBK));
                break;
            case 0x9010: { // card.ktc's function (a TLV body, tag 0 first) or PIN entry: max length, seconds, mode, PAN
                if (body.length > 1 && body[0] == 0 && body[1] == 0) {
                    ktc(body, out);
                    break;
                }
                in.skip(3);
                String pan = new String(in.rest(), GBK);
                if (pin == null) {
                    out.write(0x06);
                    out.write(0);
                    bytes(out, new byte[0]);
                    bytes(out, new byte[0]);
                } else {
                    byte[] block = pinKey == null ? new byte[8] : crypt(true, pinKey, iso0(pin, pan));
                    out.write(0x00);
                    out.write(pin.length());
                    bytes(out, new byte[0]);
                    bytes(out, block);
                }
                break;
            }
            case 0x3A27: { // MAC: algorithm, length, data
                int alg = in.next();
                in.skip(2);
                byte[] data = in.prefixed();
                if (macKey == null) {
                    status = "02";
                    break;
                }
                out.write(mac(alg, data), 0, 8);
                out.write(random, 0, 8);
                break;
            }
            case 0x3A28: { // main key: kind, index, mode, type, two halves, check value
                in.skip(3);
                int type = in.next(); // p13a: type 1/2/3 brings the PIN/MAC/track key under the main key
                byte[] first = in.prefixed();
                byte[] second = in.prefixed();
                byte[] check = in.prefixed();
                byte[] key = concat(first, second);
                if (type != 0 && mainKey != null && key.length == 16) key = crypt(false, mainKey, key);
                if (key.length != 16 || !startsWith(kcv(key), check)) {
                    status = "02";
                    break;
                }
                if (type == 1) pinKey = key;
                else if (type == 2) macKey = key;
                else if (type == 3) trackKey = key;
                else mainKey = key;
                break;
            }
            case 0x9013: { // p13a: a PIN the host gives, as an ISO-0 block under the PIN key: PIN, PAN
                String given = new String(in.prefixed(), GBK);
                String pan = new String(in.prefixed(), GBK);
                if (pinKey == null || given.isEmpty()) {
                    status = "02";
                    break;
                }
                bytes(out, crypt(true, pinKey, iso0(given, pan)));
                break;
            }
            case 0x3A29: { // work keys under the main key: index, mode, length, block of [key 16][kcv 4]...
                in.skip(4);
                byte[] block = in.prefixed();
                out.write(loadWorkKeys(block) ? 0 : 1);
                break;
            }
            case 0x3A21: { // online result for the card
                boolean approved = in.next() == 0;
                out.write(card == null ? 0xFF : approved ? 0x01 : 0x04);
                break;
            }
            case 0x1D09: // keep a transaction record
                storedTransaction = new String(body, GBK);
                out.write(0);
                break;
            case 0x1D0A: // the kept record
                out.write(storedTransaction == null ? 1 : 0);
                text(out, storedTransaction == null ? "" : storedTransaction);
                break;
            case 0x3A30:
            case 0x3A31: { // AID / RID list: action, length, data
                int action = in.next();
                in.skip(2);
                List<byte[]> list = id == 0x3A30 ? aids : rids;
                if (action == 1) list.clear();
                else if (action == 2) list.add(in.prefixed());
                break;
            }
            case 0x1D04: // show a QR text: seconds, text
                shownQr = new String(body, 1, body.length - 1, GBK);
                break;
            case 0x8007: // serial: 20 + 16 characters
                out.write(String.format("%-20s", deviceSn).getBytes(GBK), 0, 20);
                out.write(String.format("%-16s", psamNo).getBytes(GBK), 0, 16);
                break;
            case 0x8005: // tracks (empty request) or the encrypted swipe read (serial, badge data)
            case 0x8006: // encrypted SN of a PAN (digits) or the encrypted chip read (serial, badge, tags)
                if (body.length == 0 || isDigits(body)) {
                    String src = body.length == 0 ? (card == null ? "" : card.track2) : new String(body, GBK);
                    bytes(out, crypt(true, trackKey != null ? trackKey : new byte[16], pad8(src.getBytes(GBK))));
                } else if (card == null) {
                    out.write(1);
                } else {
                    encryptedRead(id == 0x8006, out);
                }
                break;
            case 0xF102: // keep a parameter: number, text
                params.put(in.next(), new String(in.prefixed(), GBK));
                break;
            case 0xF101: { // a kept parameter
                String value = params.get(in.next());
                if (value == null) status = "06";
                else text(out, value);
                break;
            }
            case 0x1C08: // terminal and merchant numbers
                text(out, params.getOrDefault(0, ""));
                text(out, params.getOrDefault(1, ""));
                break;
            case 0x1A30: // a card in the chip slot or on the field: 0 none, 1 contact, 2 contactless
                out.write(card == null || card.type == 1 ? 0 : card.type - 1);
                break;
            case 0x1A31: // power the chip on
                if (card == null || card.type == 1) status = "06";
                break;
            case 0x1A33: { // an APDU (hex text) to the chip: READ BINARY reads its data elements from the offset
                in.skip(1);
                byte[] apdu = hex(new String(in.prefixed(), GBK));
                byte[] file = emvData(card == null ? new ArrayList<>() : new ArrayList<>(card.tags.keySet()));
                int from = apdu.length > 4 ? (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF) : 0;
                int le = apdu.length > 6 ? (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF) : apdu.length > 4 ? apdu[4] & 0xFF : 0;
                if (le == 0) le = apdu.length > 6 ? 65536 : 256; // Le 00 (0000 in the extended form) asks for the most
                if (apdu.length < 5 || apdu[1] != (byte) 0xB0) bytes(out, hex("6D00"));
                else if (from > file.length) bytes(out, hex("6B00"));
                else bytes(out, concat(MessageUtil.slice(file, from, Math.min(le, file.length - from)), hex("9000")));
                break;
            }
            case 0x1D08: // cancel, close the reader, beep, LED, reset, home screen, clear the QR, show an image, power off: done
            case 0x1A34:
            case 0x1C06:
            case 0x1C07:
            case 0x1C03:
            case 0x1D01:
            case 0x1D05:
            case 0x1D06:
            case 0x1A32:
                break;
            default: // a command the reader does not know
                status = "01";
                break;
        }
        frame(id, seq, status, out.toByteArray());
    }

    /**
     * card.ktc's function: entries of a 2-byte tag, 2-byte length and value, tag 0 the function
     * (a little-endian int). The answer: tag 0 its return code (0 done, 1 not), its data under tag 1.
     */
    void ktc(byte[] body, ByteArrayOutputStream out) {
        Map<Integer, byte[]> in = new LinkedHashMap<>();
        for (int p = 0, n; p + 4 <= body.length; p += 4 + n) {
            n = (body[p + 2] & 0xFF) << 8 | (body[p + 3] & 0xFF);
            in.put((body[p] & 0xFF) << 8 | (body[p + 1] & 0xFF), MessageUtil.slice(body, p + 4, n));
        }
        // readCardInfo (4): the cardholder's PIN, then the card's EMV tags to read (hex); the other functions are not offered
        boolean read = in.get(0)[0] == 4 && card != null && new String(in.get(1), GBK).equals(pin);
        out.write(0);
        entry(out, 0, new byte[]{(byte) (read ? 0 : 1), 0, 0, 0});
        if (read) {
            out.write(0);
            entry(out, 1, emvData(splitTags(hex(new String(in.get(2), GBK)))));
        }
    }

    void readCard(Body in, ByteArrayOutputStream out) {
        // msgType, timeout, 1, [display name], [amount], flag, amount(6), other(6), function, [tags] ...
        in.skip(3);
        in.prefixed();
        in.prefixed();
        in.skip(14);
        byte[] tagList = in.prefixed();
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        if (card == null) {
            entry(tlv, 0x01, new byte[]{5});
        } else {
            random = next(random);
            entry(tlv, 0x01, new byte[]{(byte) card.type});
            entry(tlv, 0x02, card.pan.getBytes(GBK));
            entry(tlv, 0x03, hex(card.track2.replace('=', 'D') + (card.track2.length() % 2 == 0 ? "" : "F")));
            if (card.track3 != null) entry(tlv, 0x04, hex(card.track3));
            entry(tlv, 0x05, card.expiry.getBytes(GBK));
            entry(tlv, 0x07, card.panSeq.getBytes(GBK));
            if (card.type != 1) entry(tlv, 0x08, emvData(splitTags(tagList)));
            entry(tlv, 0x09, hex(ksn));
            entry(tlv, 0x14, random);
            // the encrypted read: sequence, card data under the track key, IC flag, its length, ATC, PIN flag
            byte[] cardEnc = crypt(true, trackKey != null ? trackKey : new byte[16], pad8(hex(card.track2.replace('=', 'D'))));
            entry(tlv, 0x15, version.getBytes(GBK));
            entry(tlv, 0x16, cardEnc);
            entry(tlv, 0x17, new byte[]{(byte) (card.type == 1 ? 0 : 1)});
            entry(tlv, 0x18, new byte[]{0, (byte) cardEnc.length});
            entry(tlv, 0x19, MessageUtil.slice(random, 0, 4));
            entry(tlv, 0x1A, new byte[]{(byte) (pin != null && card.type != 1 ? 1 : 0)});
            // the swiper's MAC payload fields: a swipe's track data under the track key, the PAN (BCD), the PIN
            // block, the read's order number, and the separator (a space, as hex text)
            if (card.type == 1) entry(tlv, 0x0C, cardEnc);
            entry(tlv, 0x0D, hex(card.pan));
            if (pin != null) entry(tlv, 0x0A, pinKey == null ? new byte[8] : crypt(true, pinKey, iso0(pin, card.pan)));
            entry(tlv, 0x0F, String.format("%012d", ++reads).getBytes(GBK));
            entry(tlv, 0x12, "20".getBytes(GBK));
        }
        bytes(out, tlv.toByteArray());
    }

    /**
     * The encrypted read of a swiper: version (36), card data under the track key, its type and
     * flags, 4 bytes of random, the PAN, 2 bytes of PAN sequence, a 3-character flag and an
     * 8-byte MAC of the card data; a chip read adds the PIN block and the chip data.
     */
    void encryptedRead(boolean chip, ByteArrayOutputStream out) {
        random = next(random);
        byte[] key = trackKey != null ? trackKey : new byte[16];
        byte[] cardEnc = crypt(true, key, pad8(hex(card.track2.replace('=', 'D'))));
        if (!chip) out.write(0); // a swipe read starts with its result byte (0 read)
        out.write(String.format("%-36s", model + deviceSn).getBytes(GBK), 0, 36);
        bytes(out, cardEnc);
        out.write(1);
        out.write(1);
        out.write(1);
        out.write(random, 0, 4);
        bytes(out, hex(card.pan));
        byte[] seq = hex(String.format("%4s", card.panSeq).replace(' ', '0'));
        out.write(seq, 0, 2);
        out.write("000".getBytes(GBK), 0, 3);
        out.write(macKey == null ? new byte[8] : mac(0x0b, cardEnc), 0, 8);
        if (chip) {
            bytes(out, pin == null || pinKey == null ? new byte[0] : crypt(true, pinKey, iso0(pin, card.pan)));
            bytes(out, emvData(new ArrayList<>(card.tags.keySet())));
        }
    }

    /** PKCS#1 v1.5 encryption under the public key (modulus, exponent 65537); null when it is no key. */
    static byte[] rsaEncrypt(byte[] modulus, byte[] data) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.RSAPublicKeySpec(new java.math.BigInteger(1, modulus), java.math.BigInteger.valueOf(65537)));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isDigits(byte[] b) {
        for (byte x : b) if (x < '0' || x > '9') return false;
        return true;
    }

    byte[] emvData(List<String> asked) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        if (card == null) return new byte[0];
        for (String tag : asked) {
            String value = card.tags.get(tag.toUpperCase(Locale.ROOT));
            if (value == null) continue;
            byte[] t = hex(tag);
            byte[] v = hex(value);
            tlv.write(t, 0, t.length);
            tlv.write(v.length);
            tlv.write(v, 0, v.length);
        }
        return tlv.toByteArray();
    }

    /** Splits a run of BER tags (as ReadCardParam sends them) into their hex forms. */
    static List<String> splitTags(byte[] run) {
        List<String> tags = new ArrayList<>();
        int i = 0;
        while (i < run.length) {
            int n = (run[i] & 0x1F) == 0x1F ? 2 : 1;
            if (i + n > run.length) break;
            tags.add(toHex(MessageUtil.slice(run, i, n)));
            i += n;
        }
        return tags;
    }

    boolean loadWorkKeys(byte[] block) {
        if (mainKey == null) return false;
        byte[][] keys = new byte[block.length / 20][];
        for (int i = 0; i < keys.length; i++) {
            byte[] enc = MessageUtil.slice(block, i * 20, 16);
            byte[] check = MessageUtil.slice(block, i * 20 + 16, 4);
            byte[] clear = crypt(false, mainKey, enc);
            if (!startsWith(kcv(clear), check)) return false;
            keys[i] = clear;
        }
        if (keys.length > 0) pinKey = keys[0];
        if (keys.length > 1) macKey = keys[1];
        if (keys.length > 2) trackKey = keys[2];
        return keys.length > 0;
    }

    /** MAC of data under the MAC key: X9.9 (single DES CBC), X9.19, XOR, or the UnionPay ECB MAC. */
    byte[] mac(int alg, byte[] data) {
        byte[] padded = pad8(data);
        byte[] left = MessageUtil.slice(macKey, 0, 8);
        switch (alg) {
            case 0x01:
            case 0x0b: { // X9.9
                byte[] x = new byte[8];
                for (int i = 0; i < padded.length; i += 8) x = des(true, left, xor(x, MessageUtil.slice(padded, i, 8)));
                return x;
            }
            case 0x0c: { // X9.19
                byte[] x = new byte[8];
                for (int i = 0; i < padded.length; i += 8) x = des(true, left, xor(x, MessageUtil.slice(padded, i, 8)));
                return des(true, left, des(false, MessageUtil.slice(macKey, 8, 8), x));
            }
            case 0x0d: { // XOR
                byte[] x = new byte[8];
                for (int i = 0; i < padded.length; i += 8) x = xor(x, MessageUtil.slice(padded, i, 8));
                return x;
            }
            default: { // UnionPay ECB: XOR of blocks, as hex text; encrypt, XOR, encrypt
                byte[] x = new byte[8];
                for (int i = 0; i < padded.length; i += 8) x = xor(x, MessageUtil.slice(padded, i, 8));
                byte[] h = toHex(x).getBytes(GBK);
                byte[] e = crypt(true, macKey, MessageUtil.slice(h, 0, 8));
                e = crypt(true, macKey, xor(e, MessageUtil.slice(h, 8, 8)));
                return MessageUtil.slice(toHex(e).getBytes(GBK), 0, 8);
            }
        }
    }

    void frame(int id, byte seq, String status, byte[] body) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        int len = 4 + 2 + body.length;
        f.write('M');
        f.write('F');
        f.write(MessageUtil.toBcd(len / 100));
        f.write(MessageUtil.toBcd(len % 100));
        f.write('/');
        f.write(id >> 8);
        f.write(id);
        f.write(seq);
        f.write(status.charAt(0));
        f.write(status.charAt(1));
        f.write(body, 0, body.length);
        f.write(2);
        byte[] frame = f.toByteArray();
        byte x = MessageUtil.checksum(MessageUtil.slice(frame, 2, frame.length - 2), frame.length - 2);
        for (byte b : frame) toHost.add(b);
        toHost.add(x);
    }

    // ------------------------------------------------------------------ helpers

    /** Reads a request body field by field. */
    static class Body {
        final byte[] b;
        int p;

        Body(byte[] b) {
            this.b = b;
        }

        int next() {
            return p < b.length ? b[p++] & 0xFF : 0;
        }

        void skip(int n) {
            p = Math.min(b.length, p + n);
        }

        /** A field with a two-byte BCD length in front. */
        byte[] prefixed() {
            if (p + 2 > b.length) return new byte[0];
            int n = MessageUtil.fromBcd(b[p]) * 100 + MessageUtil.fromBcd(b[p + 1]);
            p += 2;
            n = Math.min(n, b.length - p);
            byte[] v = MessageUtil.slice(b, p, n);
            p += n;
            return v;
        }

        byte[] rest() {
            byte[] v = MessageUtil.slice(b, p, b.length - p);
            p = b.length;
            return v;
        }
    }

    static void text(ByteArrayOutputStream out, String s) {
        bytes(out, s.getBytes(GBK));
    }

    static void bytes(ByteArrayOutputStream out, byte[] v) {
        out.write(MessageUtil.toBcd(v.length / 100));
        out.write(MessageUtil.toBcd(v.length % 100));
        out.write(v, 0, v.length);
    }

    static void entry(ByteArrayOutputStream tlv, int tag, byte[] v) {
        tlv.write(tag);
        tlv.write(v.length >> 8);
        tlv.write(v.length);
        tlv.write(v, 0, v.length);
    }

    /** ISO 9564 format 0: the PIN field XOR the 12 PAN digits before the check digit. */
    static byte[] iso0(String pin, String pan) {
        String p = String.format(Locale.ROOT, "0%X%s", pin.length(), pin);
        while (p.length() < 16) p += "F";
        String digits = pan.length() >= 13 ? pan.substring(pan.length() - 13, pan.length() - 1) : String.format("%12s", pan).replace(' ', '0');
        return xor(hex(p), hex("0000" + digits));
    }

    public static byte[] kcv(byte[] key) {
        return MessageUtil.slice(crypt(true, key, new byte[8]), 0, 4);
    }

    /** Triple DES (two-key) ECB. */
    public static byte[] crypt(boolean encrypt, byte[] key, byte[] data) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] des(boolean encrypt, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] pad8(byte[] data) {
        byte[] p = new byte[Math.max(8, (data.length + 7) / 8 * 8)];
        System.arraycopy(data, 0, p, 0, data.length);
        return p;
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static boolean startsWith(byte[] a, byte[] prefix) {
        if (prefix.length == 0 || prefix.length > a.length) return false;
        for (int i = 0; i < prefix.length; i++) if (a[i] != prefix[i]) return false;
        return true;
    }

    static byte[] next(byte[] r) {
        byte[] n = r.clone();
        for (int i = n.length - 1; i >= 0; i--) if (++n[i] != 0) break;
        return n;
    }

    public static byte[] hex(String s) {
        if (s.length() % 2 == 1) s = s + "F";
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }
}
