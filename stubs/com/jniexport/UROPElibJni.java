// Stand-in for com.jniexport.UROPElibJni, the JNI entry of the i9000s contact EMV L2 kernel (libUROPElib), absent
// here. A small EMV kernel in Java over the android.device readers (IccManager slot 0, PiccManager for qPBOC):
// keeps the terminal's AIDs and CAPKs (TLV blobs as EmvApi builds them), builds the candidate list (PSE, else a
// SELECT per terminal AID), selects, GET PROCESSING OPTIONS (PDOL filled from the data known), reads the AFL
// records, processing restrictions (expiry), CVM list (first supported rule: online PIN / offline plain PIN /
// signature), terminal risk (floor limit, forced online) and GENERATE AC with CDOL1/CDOL2; the card's CID
// decides: 203 offline approved, 223 go online, -229 declined. Return codes are the ones EmvApi reads.
package com.jniexport;

import android.device.IccManager;
import android.device.PiccManager;

import com.selderix.i9000s.api.emv.CAPK;
import com.selderix.i9000s.api.emv.EmvAidData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UROPElibJni {
    private static final Map<Integer, byte[]> TLV = new LinkedHashMap<>();
    private static final Map<Integer, byte[]> TERM = new LinkedHashMap<>();
    private static final List<Map<Integer, byte[]>> AIDS = new ArrayList<>();
    private static final List<Map<Integer, byte[]>> CAPKS = new ArrayList<>();
    private static final List<byte[]> CANDIDATES = new ArrayList<>();
    private static final List<String> LABELS = new ArrayList<>();
    private static final IccManager ICC = new IccManager();
    private static final PiccManager PICC = new PiccManager();
    private static boolean contactless;
    private static boolean forceOnline;
    private static int pinTries = 3;
    private static int cvmIndex;
    private static boolean cvmDone;
    private static byte[] lastApduResponse;

    // ---- set-up ----
    public static int SETPath(byte[] path, int len) {
        return 0;
    }

    public static int GetVers(byte[] out) {
        return put(out, "UROPE-STANDIN-1.0".getBytes());
    }

    public static int GetEMVLibVers(int type, byte[] out) {
        return put(out, "UROPE-STANDIN-1.0".getBytes());
    }

    public static int GMax3250Open() {
        return 0;
    }

    public static int PEDatasInit() {
        return 0;
    }

    public static void LogOutEnable(int enable) {
    }

    public static synchronized int ClearAID() {
        AIDS.clear();
        return 0;
    }

    public static synchronized int ClearCAPK() {
        CAPKS.clear();
        return 0;
    }

    public static synchronized int updateAID(byte[] buf, int len) {
        Map<Integer, byte[]> m = parse(buf, 0, len);
        if (m == null || !m.containsKey(0x9F06) || m.get(0x9F06).length < 5) return -1;
        AIDS.removeIf(a -> hex(a.get(0x9F06)).equals(hex(m.get(0x9F06))));
        AIDS.add(m);
        return 0;
    }

    public static synchronized int updateCAPK(byte[] buf, int len) {
        Map<Integer, byte[]> m = parse(buf, 0, len);
        if (m == null || !m.containsKey(0x9F06) || !m.containsKey(0x9F22) || !m.containsKey(0xDF02)) return -1;
        CAPKS.removeIf(c -> hex(c.get(0x9F06)).equals(hex(m.get(0x9F06))) && hex(c.get(0x9F22)).equals(hex(m.get(0x9F22))));
        CAPKS.add(m);
        return 0;
    }

    public static int updateExceptFile(int type, byte[] data, int len) {
        return 0;
    }

    /** AIDs separated by 0D 0A; returns their count. */
    public static synchronized int getAIDList(byte[] out) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Map<Integer, byte[]> a : AIDS) {
            b.write(a.get(0x9F06), 0, a.get(0x9F06).length);
            b.write(0x0D);
            b.write(0x0A);
        }
        put(out, b.toByteArray());
        return AIDS.size();
    }

    /** RID + index per key, separated by 0D 0A; returns their count. */
    public static synchronized int getCAPKList(byte[] out) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Map<Integer, byte[]> c : CAPKS) {
            b.write(c.get(0x9F06), 0, c.get(0x9F06).length);
            b.write(c.get(0x9F22), 0, c.get(0x9F22).length);
            b.write(0x0D);
            b.write(0x0A);
        }
        put(out, b.toByteArray());
        return CAPKS.size();
    }

    public static synchronized List<EmvAidData> getAIDDetail() {
        List<EmvAidData> l = new ArrayList<>();
        for (Map<Integer, byte[]> a : AIDS) {
            EmvAidData d = new EmvAidData();
            d.aid = hex(a.get(0x9F06));
            l.add(d);
        }
        return l;
    }

    public static synchronized List<CAPK> getCAPKDetail() {
        List<CAPK> l = new ArrayList<>();
        for (Map<Integer, byte[]> c : CAPKS) {
            CAPK k = new CAPK();
            k.rid = hex(c.get(0x9F06));
            k.index = hex(c.get(0x9F22));
            k.modulus = hex(c.get(0xDF02));
            k.exponent = c.containsKey(0xDF04) ? hex(c.get(0xDF04)) : null;
            k.checksum = c.containsKey(0xDF03) ? hex(c.get(0xDF03)) : null;
            l.add(k);
        }
        return l;
    }

    /** Terminal data: country 9F1A, currency 5F2A, terminal id 9F1C, merchant id 9F16, terminal type 9F35. */
    public static synchronized int initTermConfig(byte[] country, byte[] currency, byte[] termId, int termIdLen, byte[] merchantName,
                                                  byte[] merchantId, byte termType, byte[] capabilities, byte a, byte b, byte c, byte d,
                                                  byte e, byte f) {
        if (country != null && country.length > 0) TERM.put(0x9F1A, country.clone());
        if (currency != null && currency.length > 0) TERM.put(0x5F2A, currency.clone());
        TERM.put(0x9F1C, java.util.Arrays.copyOf(termId, termIdLen));
        if (merchantId != null && merchantId.length > 0) TERM.put(0x9F16, merchantId.clone());
        TERM.put(0x9F35, new byte[]{termType});
        if (capabilities != null && capabilities.length == 3) TERM.put(0x9F33, capabilities.clone());
        return 0;
    }

    public static synchronized int EmvUpdateTerminalSetting(byte[] tlv, int len) {
        Map<Integer, byte[]> m = parse(tlv, 0, len);
        if (m == null) return -1;
        TERM.putAll(m);
        return 0;
    }

    public static synchronized int EmvGetTerminalSeting(int tag, byte[] out) {
        byte[] v = TERM.get(tag);
        return v == null ? -1 : put(out, v);
    }

    public static synchronized int CCsetIFD(byte[] tlv, int len) {
        return EmvUpdateTerminalSetting(tlv, len);
    }

    public static synchronized int CCgetIFD(byte[] out) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : TERM.entrySet()) writeTlv(b, e.getKey(), e.getValue());
        return put(out, b.toByteArray());
    }

    public static int CCsetQpbocPPSE(byte[] data, int len) {
        return 0;
    }

    // ---- transaction ----
    public static synchronized int initTrans(byte qpboc, byte b, byte c, byte d, byte transType, byte forceOnlineFlag, long amount, long cashback) {
        TLV.clear();
        CANDIDATES.clear();
        LABELS.clear();
        cvmIndex = 0;
        pinTries = 3;
        contactless = qpboc == 1;
        forceOnline = forceOnlineFlag == 1;
        TLV.put(0x9C, new byte[]{transType});
        SetAmt(amount, cashback);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        TLV.put(0x9A, bcd(String.format("%02d%02d%02d", cal.get(java.util.Calendar.YEAR) % 100, cal.get(java.util.Calendar.MONTH) + 1, cal.get(java.util.Calendar.DAY_OF_MONTH))));
        TLV.put(0x9F21, bcd(String.format("%02d%02d%02d", cal.get(java.util.Calendar.HOUR_OF_DAY), cal.get(java.util.Calendar.MINUTE), cal.get(java.util.Calendar.SECOND))));
        byte[] un = new byte[4];
        new java.security.SecureRandom().nextBytes(un);
        TLV.put(0x9F37, un);
        TLV.put(0x95, new byte[5]);
        TLV.put(0x9B, new byte[2]);
        return 0;
    }

    public static synchronized int SetAmt(long amount, long cashback) {
        TLV.put(0x9F02, bcd(String.format("%012d", amount)));
        TLV.put(0x9F03, bcd(String.format("%012d", cashback)));
        TLV.put(0x81, new byte[]{(byte) (amount >> 24), (byte) (amount >> 16), (byte) (amount >> 8), (byte) amount});
        return 0;
    }

    public static synchronized int setCurrencyCode(byte[] code) {
        TLV.put(0x5F2A, new byte[]{code[0], code[1]});
        return 0;
    }

    public static synchronized int SetTlv(int tag, byte[] value, int len) {
        TLV.put(tag, java.util.Arrays.copyOf(value, len));
        return 0;
    }

    /** Returns the value length, or -1 when the tag is unknown. */
    public static synchronized int GetTlv(int tag, byte[] out) {
        byte[] v = TLV.containsKey(tag) ? TLV.get(tag) : TERM.get(tag);
        return v == null ? -1 : put(out, v);
    }

    // ---- readers ----
    public static int ICCOpen() {
        return ICC.open((byte) 0, (byte) 1, (byte) 1);
    }

    public static int ICCClose() {
        ICC.deactivate();
        return ICC.close();
    }

    /** 0 while a card sits in the user slot (the slot is opened on first use). */
    public static int ICCCheck(byte[] atr) {
        if (ICC.detect() != 0) ICC.open((byte) 0, (byte) 1, (byte) 1);
        return ICC.detect();
    }

    public static int IccReset(byte[] atr, int[] len) {
        int n = ICC.activate(atr);
        if (n < 0) return -201;
        len[0] = n;
        return 0;
    }

    public static int PIccOpen() {
        return PICC.open();
    }

    public static int PIccClose() {
        return PICC.close();
    }

    public static int PIccCheck() {
        byte[] mode = new byte[1], atqa = new byte[2];
        return PICC.request(mode, atqa) > 0 ? 0 : -1;
    }

    /** Sends an APDU to the card of the transaction; responseApdu gives its answer with SW. */
    public static synchronized int sendApdu(byte[] apdu, int len) {
        lastApduResponse = exchange(java.util.Arrays.copyOf(apdu, len));
        return lastApduResponse == null ? -201 : 0;
    }

    public static synchronized int responseApdu(byte[] out, int[] len) {
        if (lastApduResponse == null) return -1;
        len[0] = put(out, lastApduResponse);
        return 0;
    }

    private static byte[] exchange(byte[] apdu) {
        byte[] rsp = new byte[512], sw = new byte[2];
        int n = contactless ? PICC.apduTransmit(apdu, apdu.length, rsp, sw) : ICC.apduTransmit(apdu, apdu.length, rsp, sw) - 2;
        if (n < 0) return null;
        if (sw[0] == 0x61) {
            return exchange(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, sw[1]});
        }
        if (sw[0] == 0x6C) {
            byte[] again = java.util.Arrays.copyOf(apdu, 5);
            again[4] = sw[1];
            return exchange(again);
        }
        byte[] r = java.util.Arrays.copyOf(rsp, n + 2);
        r[n] = sw[0];
        r[n + 1] = sw[1];
        return r;
    }

    private static boolean ok(byte[] r) {
        return r != null && r.length >= 2 && r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0x00;
    }

    private static byte[] select(byte[] name) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x00);
        b.write(0xA4);
        b.write(0x04);
        b.write(0x00);
        b.write(name.length);
        b.write(name, 0, name.length);
        b.write(0x00);
        return exchange(b.toByteArray());
    }

    // ---- application selection ----
    /** 0 with candidates, -216 with none, -201 when the card does not answer. */
    public static synchronized int CreateAppLists() {
        CANDIDATES.clear();
        LABELS.clear();
        byte[] pse = select((contactless ? "2PAY.SYS.DDF01" : "1PAY.SYS.DDF01").getBytes());
        if (pse == null) return -201;
        if (ok(pse)) {
            Map<Integer, byte[]> fci = parse(pse, 0, pse.length - 2);
            if (contactless && fci != null && fci.containsKey(0xBF0C)) {
                addEntries(fci.get(0xBF0C));
            } else if (fci != null && fci.containsKey(0x88)) {
                int sfi = fci.get(0x88)[0];
                for (int rec = 1; rec < 16; rec++) {
                    byte[] r = exchange(new byte[]{0x00, (byte) 0xB2, (byte) rec, (byte) ((sfi << 3) | 4), 0x00});
                    if (!ok(r)) break;
                    Map<Integer, byte[]> m = parse(r, 0, r.length - 2);
                    if (m != null && m.containsKey(0x70)) addEntries(m.get(0x70));
                }
            }
        }
        if (CANDIDATES.isEmpty()) {
            for (Map<Integer, byte[]> a : AIDS) {
                byte[] r = select(a.get(0x9F06));
                if (r == null) return -201;
                if (ok(r)) {
                    Map<Integer, byte[]> m = parse(r, 0, r.length - 2);
                    byte[] df = m != null && m.containsKey(0x84) ? m.get(0x84) : a.get(0x9F06);
                    CANDIDATES.add(df);
                    LABELS.add(m != null && m.containsKey(0x50) ? new String(m.get(0x50)) : hex(df));
                }
            }
        }
        return CANDIDATES.isEmpty() ? -216 : 0;
    }

    private static void addEntries(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int[] h = header(data, i);
            if (h == null) return;
            if (h[0] == 0x61) {
                Map<Integer, byte[]> e = parse(data, h[2], h[1]);
                if (e != null && e.containsKey(0x4F) && supported(e.get(0x4F))) {
                    CANDIDATES.add(e.get(0x4F));
                    LABELS.add(e.containsKey(0x50) ? new String(e.get(0x50)) : hex(e.get(0x4F)));
                }
            }
            i = h[2] + h[1];
        }
    }

    private static boolean supported(byte[] cardAid) {
        String c = hex(cardAid);
        for (Map<Integer, byte[]> a : AIDS) {
            String t = hex(a.get(0x9F06));
            boolean partial = a.containsKey(0xDF01) && a.get(0xDF01)[0] == 0;
            if (c.equals(t) || (partial && c.startsWith(t))) return true;
        }
        return false;
    }

    /** The labels separated by 0D 0A; returns the candidate count. */
    public static synchronized int GetManyApps(byte[] out) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String l : LABELS) {
            byte[] x = l.getBytes();
            b.write(x, 0, x.length);
            b.write(0x0D);
            b.write(0x0A);
        }
        put(out, b.toByteArray());
        return CANDIDATES.size();
    }

    public static synchronized int AppSel(int index) {
        if (index < 0 || index >= CANDIDATES.size()) return -240;
        byte[] r = select(CANDIDATES.get(index));
        if (r == null) return -201;
        if (!ok(r)) return -216;
        flatten(r, 0, r.length - 2);
        byte[] df = TLV.get(0x84);
        TLV.put(0x4F, df);
        TLV.put(0x9F06, df);
        for (Map<Integer, byte[]> a : AIDS) {
            if (hex(df).startsWith(hex(a.get(0x9F06)))) {
                for (Map.Entry<Integer, byte[]> e : a.entrySet()) if (!TLV.containsKey(e.getKey()) || e.getKey() == 0x9F09) TLV.put(e.getKey(), e.getValue());
            }
        }
        return 0;
    }

    // ---- read application data ----
    public static synchronized int ReadApp() {
        byte[] pdol = dol(TLV.get(0x9F38));
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x80);
        cmd.write(0xA8);
        cmd.write(0);
        cmd.write(0);
        cmd.write(pdol.length + 2);
        cmd.write(0x83);
        cmd.write(pdol.length);
        cmd.write(pdol, 0, pdol.length);
        cmd.write(0);
        byte[] r = exchange(cmd.toByteArray());
        if (r == null) return -201;
        if (!ok(r)) return -1;
        if (r[0] == (byte) 0x80) {
            int[] h = header(r, 0);
            TLV.put(0x82, new byte[]{r[h[2]], r[h[2] + 1]});
            TLV.put(0x94, java.util.Arrays.copyOfRange(r, h[2] + 2, h[2] + h[1]));
        } else {
            flatten(r, 0, r.length - 2);
        }
        byte[] afl = TLV.get(0x94);
        for (int i = 0; afl != null && i + 4 <= afl.length; i += 4) {
            int sfi = (afl[i] & 0xFF) >> 3;
            for (int rec = afl[i + 1]; rec <= afl[i + 2]; rec++) {
                byte[] x = exchange(new byte[]{0x00, (byte) 0xB2, (byte) rec, (byte) ((sfi << 3) | 4), 0x00});
                if (x == null) return -201;
                if (!ok(x)) return -1;
                flatten(x, 0, x.length - 2);
            }
        }
        if (!TLV.containsKey(0x5A) && TLV.containsKey(0x57)) {
            String t2 = hex(TLV.get(0x57));
            TLV.put(0x5A, bcd(t2.substring(0, t2.indexOf('D')).length() % 2 == 0 ? t2.substring(0, t2.indexOf('D')) : t2.substring(0, t2.indexOf('D')) + "F"));
        }
        return TLV.containsKey(0x5A) && TLV.containsKey(0x8C) ? 0 : -1;
    }

    // ---- authentication, restrictions, CVM ----
    /** Offline data authentication is not performed here: TVR byte 1 bit 8 is set. */
    public static synchronized int CardAuth() {
        TLV.get(0x95)[0] |= (byte) 0x80;
        return 0;
    }

    public static int QPbocFDDA() {
        return CardAuth();
    }

    public static synchronized int ProcRestric() {
        byte[] exp = TLV.get(0x5F24);
        if (exp != null && hex(exp).compareTo(hex(TLV.get(0x9A))) < 0) TLV.get(0x95)[1] |= 0x40;
        byte[] eff = TLV.get(0x5F25);
        if (eff != null && hex(eff).compareTo(hex(TLV.get(0x9A))) > 0) TLV.get(0x95)[1] |= 0x20;
        return 0;
    }

    /** Next CVM of the card's list: 0x32 online PIN, 0x33 offline plain PIN, 0x30 signature, 0 none. */
    public static synchronized int CVMStart() {
        cvmIndex = 0;
        cvmDone = false;
        return CVMContinue();
    }

    public static synchronized int CVMContinue() {
        byte[] list = TLV.get(0x8E);
        if (cvmDone) return 0;
        if (list == null || list.length < 10) {
            TLV.put(0x9F34, new byte[]{0x3F, 0x00, 0x00});
            return 0;
        }
        for (int i = 8 + cvmIndex * 2; i + 1 < list.length; i += 2) {
            cvmIndex++;
            int code = list[i] & 0x3F;
            TLV.put(0x9F34, new byte[]{list[i], list[i + 1], 0x00});
            switch (code) {
                case 0x02:
                    return 0x32;
                case 0x01:
                    return pinTries > 0 ? 0x33 : CVMContinue();
                case 0x1E:
                    return 0x30;
                case 0x1F:
                    return 0;
                default:
                    if ((list[i] & 0x40) == 0) {
                        TLV.get(0x95)[2] |= (byte) 0x80;
                        return 0;
                    }
            }
        }
        TLV.get(0x95)[2] |= (byte) 0x80;
        return 0;
    }

    public static int CVMContinueOfflinePIN(int result) {
        return CVMContinue();
    }

    /** Online PIN entered (1) or bypassed (0). */
    public static synchronized int SetPinCVR(int entered) {
        byte[] cvr = TLV.get(0x9F34);
        if (cvr != null) cvr[2] = (byte) (entered == 1 ? 0x00 : 0x01);
        cvmDone = entered == 1;
        if (entered == 1) TLV.get(0x95)[2] |= 0x04;
        else TLV.get(0x95)[2] |= 0x08;
        return 0;
    }

    public static synchronized int CheckPinCnt() {
        byte[] r = exchange(new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x17, 0x00});
        if (ok(r) && r.length >= 6) pinTries = r[3];
        return pinTries;
    }

    /** VERIFY with a plaintext PIN block: 0 verified, the tries left (2..15) when wrong, -1 blocked. */
    public static synchronized int ProcOfflinePlantPin(byte[] pin, int len) {
        byte[] block = new byte[8];
        java.util.Arrays.fill(block, (byte) 0xFF);
        block[0] = (byte) (0x20 | len);
        for (int i = 0; i < len; i++) {
            int d = pin[i] - '0';
            if (i % 2 == 0) block[1 + i / 2] = (byte) ((d << 4) | 0x0F);
            else block[1 + i / 2] = (byte) ((block[1 + i / 2] & 0xF0) | d);
        }
        byte[] r = exchange(new byte[]{0x00, 0x20, 0x00, (byte) 0x80, 0x08, block[0], block[1], block[2], block[3], block[4], block[5], block[6], block[7]});
        if (r == null) return -201;
        if (ok(r)) {
            TLV.get(0x9F34)[2] = 0x02;
            cvmDone = true;
            return 0;
        }
        if (r[r.length - 2] == 0x63) {
            pinTries = r[r.length - 1] & 0x0F;
            TLV.get(0x95)[2] |= (byte) (pinTries == 0 ? 0x20 : 0);
            return pinTries == 0 ? -1 : (pinTries < 2 ? 2 : pinTries);
        }
        TLV.get(0x95)[2] |= 0x20;
        return -1;
    }

    /** Enciphered offline PIN needs the card's ICC PIN key (offline data authentication), which this kernel does not do. */
    public static int ProcEncryptPin(byte[] pin, int len) {
        return -1;
    }

    public static int GetPublicKey(byte[] key, int[] keyLen, byte[] exp, int[] expLen) {
        return -1;
    }

    // ---- risk management and card action ----
    public static synchronized int ProcRiskActAnalyse() {
        byte[] floor = TLV.get(0x9F1B);
        long amt = Long.parseLong(hex(TLV.get(0x9F02)));
        if (floor != null && amt >= new java.math.BigInteger(1, floor).longValue()) TLV.get(0x95)[3] |= (byte) 0x80;
        int p1 = forceOnline || (TLV.get(0x95)[3] & 0x80) != 0 || (TLV.get(0x95)[2] & 0x04) != 0 ? 0x80 : 0x40;
        if (forceOnline) TLV.get(0x95)[3] |= 0x08;
        int cid = generateAc(p1, TLV.get(0x8C));
        if (cid == -201) return -201;
        if (cid < 0) return -225;
        switch (cid & 0xC0) {
            case 0x40:
                return 203;
            case 0x80:
                return 223;
            default:
                return -229;
        }
    }

    private static int generateAc(int p1, byte[] cdol) {
        byte[] data = dol(cdol);
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x80);
        cmd.write(0xAE);
        cmd.write(p1);
        cmd.write(0);
        cmd.write(data.length);
        cmd.write(data, 0, data.length);
        cmd.write(0);
        byte[] r = exchange(cmd.toByteArray());
        if (r == null) return -201;
        if (!ok(r)) return -1;
        if (r[0] == (byte) 0x80) {
            int[] h = header(r, 0);
            TLV.put(0x9F27, new byte[]{r[h[2]]});
            TLV.put(0x9F36, new byte[]{r[h[2] + 1], r[h[2] + 2]});
            TLV.put(0x9F26, java.util.Arrays.copyOfRange(r, h[2] + 3, h[2] + 11));
            if (h[1] > 11) TLV.put(0x9F10, java.util.Arrays.copyOfRange(r, h[2] + 11, h[2] + h[1]));
        } else {
            flatten(r, 0, r.length - 2);
        }
        return TLV.get(0x9F27)[0] & 0xFF;
    }

    /**
     * The host's answer (field 55 of the response: 91, 8A, 71/72 scripts). online = 0: host reached, the card's
     * second GENERATE AC decides (TC -> 0, AAC -> -1); online = 1: host unreachable, 8A = "Z3" and the card is asked
     * for a TC (default action) and a refusal gives -223.
     */
    public static synchronized int SetProcF55(byte[] data, int len, int online) {
        if (data != null && len > 0) {
            Map<Integer, byte[]> m = parse(data, 0, len);
            if (m == null) return -1;
            TLV.putAll(m);
        }
        if (online != 0) TLV.put(0x8A, "Z3".getBytes());
        if (!TLV.containsKey(0x8A)) return -1;
        boolean approved = "00".equals(new String(TLV.get(0x8A))) || "Y3".equals(new String(TLV.get(0x8A)));
        if (TLV.containsKey(0x91) && !contactless) {
            byte[] iad = TLV.get(0x91);
            byte[] cmd = new byte[5 + iad.length];
            cmd[1] = (byte) 0x82;
            cmd[4] = (byte) iad.length;
            System.arraycopy(iad, 0, cmd, 5, iad.length);
            byte[] r = exchange(cmd);
            if (!ok(r)) TLV.get(0x95)[4] |= 0x40;
        }
        int cid = generateAc(approved || online != 0 ? 0x40 : 0x00, TLV.get(0x8D));
        if (cid == -201) return -201;
        if (cid < 0) return -1;
        if ((cid & 0xC0) == 0x40) {
            if (online != 0) TLV.put(0x8A, "Y3".getBytes());
            return 0;
        }
        return online != 0 ? -223 : -1;
    }

    // ---- output ----
    private static final int[] F55 = {0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02, 0x5F2A, 0x82, 0x9F1A, 0x9F03,
            0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41, 0x5F34};

    public static synchronized int GetF55ForOnlineTx(byte[] out, int[] len) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int t : F55) {
            byte[] v = TLV.containsKey(t) ? TLV.get(t) : TERM.get(t);
            if (v != null) writeTlv(b, t, v);
        }
        if (b.size() == 0) return -1;
        len[0] = put(out, b.toByteArray());
        return 0;
    }

    public static int GetF55ForOnlineTxForJio(byte[] out, int[] len) {
        return GetF55ForOnlineTx(out, len);
    }

    public static int GetF55ForOnlineTxForSAMA(byte[] out, int[] len) {
        return GetF55ForOnlineTx(out, len);
    }

    /** The issuer script results (9F5B), if any. */
    public static synchronized int GetF55ForScript(byte[] out, int[] len) {
        byte[] v = TLV.get(0x9F5B);
        if (v == null) return -1;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeTlv(b, 0x9F5B, v);
        len[0] = put(out, b.toByteArray());
        return 0;
    }

    /** Track 2 equivalent data (57) as ASCII with '=' as separator. */
    public static synchronized int GetFormatEmvTrack(byte[] out, int[] len) {
        byte[] t2 = TLV.get(0x57);
        if (t2 == null) return -1;
        String s = hex(t2).replace('D', '=');
        if (s.endsWith("F")) s = s.substring(0, s.length() - 1);
        len[0] = put(out, s.getBytes());
        return 0;
    }

    // ---- TLV / DOL helpers ----
    private static byte[] dol(byte[] dol) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int i = 0;
        while (dol != null && i < dol.length) {
            int tag = dol[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (dol[i] & 0xFF);
                } while ((dol[i++] & 0x80) != 0);
            }
            int n = dol[i++] & 0xFF;
            byte[] v = TLV.containsKey(tag) ? TLV.get(tag) : TERM.get(tag);
            byte[] f = new byte[n];
            if (v != null) {
                if (v.length >= n) System.arraycopy(v, 0, f, 0, n);
                else System.arraycopy(v, 0, f, n - v.length, v.length);
            }
            b.write(f, 0, n);
        }
        return b.toByteArray();
    }

    /** {tag, length, value offset} of the TLV at i, or null. */
    private static int[] header(byte[] d, int i) {
        if (i >= d.length) return null;
        int tag = d[i++] & 0xFF;
        if ((tag & 0x1F) == 0x1F) {
            do {
                if (i >= d.length) return null;
                tag = (tag << 8) | (d[i] & 0xFF);
            } while ((d[i++] & 0x80) != 0);
        }
        if (i >= d.length) return null;
        int len = d[i++] & 0xFF;
        if (len > 0x80) {
            int k = len & 0x7F;
            len = 0;
            for (int j = 0; j < k; j++) len = (len << 8) | (d[i++] & 0xFF);
        }
        return new int[]{tag, len, i};
    }

    private static Map<Integer, byte[]> parse(byte[] d, int off, int len) {
        Map<Integer, byte[]> m = new LinkedHashMap<>();
        int i = off, end = off + len;
        while (i < end) {
            if (d[i] == 0 || d[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int[] h = header(d, i);
            if (h == null || h[2] + h[1] > end) return null;
            m.put(h[0], java.util.Arrays.copyOfRange(d, h[2], h[2] + h[1]));
            i = h[2] + h[1];
        }
        return m;
    }

    /** Puts every primitive TLV (and each constructed one) of d into the transaction data. */
    private static void flatten(byte[] d, int off, int len) {
        int i = off, end = off + len;
        while (i < end) {
            if (d[i] == 0 || d[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int[] h = header(d, i);
            if (h == null || h[2] + h[1] > end) return;
            int first = h[0];
            while (first > 0xFF) first >>= 8;
            TLV.put(h[0], java.util.Arrays.copyOfRange(d, h[2], h[2] + h[1]));
            if ((first & 0x20) != 0) flatten(d, h[2], h[1]);
            i = h[2] + h[1];
        }
    }

    private static void writeTlv(ByteArrayOutputStream b, int tag, byte[] v) {
        if (tag > 0xFFFF) b.write(tag >> 16);
        if (tag > 0xFF) b.write(tag >> 8);
        b.write(tag);
        if (v.length > 0x7F) {
            b.write(0x81);
        }
        b.write(v.length);
        b.write(v, 0, v.length);
    }

    private static int put(byte[] out, byte[] v) {
        int n = Math.min(out.length, v.length);
        System.arraycopy(v, 0, out, 0, n);
        return n;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        if (b != null) for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private static byte[] bcd(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
