// Stand-in for the vendor JNI bridge com.ex.trans.api.jni.JFun of the P30 / P2000L pin pad and
// terminal board (libjfun): keeps keys and computes DES/3DES, MACs, PIN blocks and SM4 with the
// JDK and BouncyCastle; keeps files under a directory; talks to a card, a scanner and a PIN
// keyboard that the run hands in. Devices the run does not hand in answer with an error status.
package com.ex.trans.api.jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JFun {
    /** A card in a reader: takes a raw command APDU, gives the raw response (data + SW1 SW2). */
    public interface Card {
        byte[] atr();

        byte[] transmit(byte[] apdu);
    }

    /** A PIN entered on the keyboard; null means nobody enters one (the call times out). */
    public interface PinSource {
        String enterPin(int minLength, int maxLength);
    }

    public static final int OK = 0;
    public static final int ERR_NO_DEVICE = -1;
    public static final int ERR_NO_KEY = 1;
    public static final int ERR_TIMEOUT = 2;
    public static final int ERR_PARAM = 238;

    public static Card iccCard;
    public static Card piccCard;
    public static PinSource pinSource;
    public static String scannedCode;
    public static File fileDir = new File(System.getProperty("java.io.tmpdir"), "jfun-files");

    public static final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
    /** Work keys (PPWriteWKey) apart from the master keys: PPDes mode 2, PPMac and PPGetPwd use them. */
    public static final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();
    public static final String[] screenLines = new String[8];
    public static int ledMask;
    public static int backlight;
    public static int font;
    public static int baudRate = 9600;
    public static boolean powered = true;
    public static byte[] serialNumber = new byte[0];
    public static byte[] pendingPan;
    private static boolean piccOpen;
    private static boolean scanOpen;
    private static int scanType;

    private static byte[] des(byte[] key, byte[] data, int len, boolean encrypt) {
        try {
            byte[] k = key.length == 8 ? key : Arrays.copyOf(key, 24);
            if (key.length == 16) {
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher c = Cipher.getInstance(key.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(k, key.length == 8 ? "DES" : "DESede"));
            return c.doFinal(Arrays.copyOf(data, (len + 7) / 8 * 8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String cString(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, Charset.forName("GBK"));
    }

    private static void writeIntLE(byte[] dst, int v) {
        for (int i = 0; i < 4 && i < dst.length; i++) {
            dst[i] = (byte) (v >> (8 * i));
        }
    }

    // ---- keys, DES, MAC, PIN ----

    public static int PPWriteMKey_jni(int keyIndex, int keyLength, byte[] key) {
        if (key == null || key.length < 8) {
            return ERR_PARAM;
        }
        keys.put(keyIndex, Arrays.copyOf(key, key.length >= 16 ? 16 : 8));
        return OK;
    }

    /** The work key comes encrypted under the key in masterKeyIndex. */
    public static int PPWriteWKey_jni(int masterKeyIndex, int workKeyIndex, int keyLength, byte[] workKey) {
        byte[] master = keys.get(masterKeyIndex);
        if (master == null) {
            return ERR_NO_KEY;
        }
        if (workKey == null || workKey.length < 8) {
            return ERR_PARAM;
        }
        workKeys.put(workKeyIndex, des(master, workKey, workKey.length >= 16 ? 16 : 8, false));
        return OK;
    }

    public static int PPWriteKey_jni(int keyType, int keyIndex, byte[] key, int keyLength, int mode, byte[] checkValue) {
        if (key == null || key.length < 8) {
            return ERR_PARAM;
        }
        keys.put(keyIndex, Arrays.copyOf(key, key.length >= 16 ? 16 : 8));
        return OK;
    }

    /** Writes key (encrypted under the key in keyIndex) to keyType's slot. */
    public static int PPWriteIcBcKey_jni(byte[] key, int keyIndex, int keyType, int mode, int keyLength, int flag, byte[] checkValue) {
        return PPWriteWKey_jni(keyIndex, keyType, keyLength, key);
    }

    /** mode 1 uses a master key, 2 a work key; bit 0x80 of keyType decrypts; 8-byte ECB blocks. */
    public static int PPDes_jni(int keyIndex, int keyType, int mode, byte[] input, int inputLength, byte[] output) {
        byte[] key = (mode == 2 ? workKeys : keys).get(keyIndex);
        if (key == null) {
            return ERR_NO_KEY;
        }
        byte[] r = des(key, input, inputLength, (keyType & 0x80) == 0);
        if (r == null) {
            return ERR_PARAM;
        }
        System.arraycopy(r, 0, output, 0, Math.min(r.length, output.length));
        return OK;
    }

    /** ANSI X9.19 retail MAC (single-DES CBC, 3DES on the last block) over data. */
    public static int PPMac_jni(int keyIndex, int mode, byte[] data, int dataLength, byte[] mac, int flag) {
        byte[] key = workKeys.get(keyIndex);
        if (key == null) {
            return ERR_NO_KEY;
        }
        byte[] left = Arrays.copyOf(key, 8);
        byte[] padded = Arrays.copyOf(data, Math.max(8, (dataLength + 7) / 8 * 8));
        byte[] block = new byte[8];
        for (int off = 0; off < padded.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] ^= padded[off + i];
            }
            block = des(off + 8 < padded.length || key.length == 8 ? left : key, block, 8, true);
        }
        System.arraycopy(block, 0, mac, 0, Math.min(8, mac.length));
        return OK;
    }

    public static int PPPreGetPwd_jni(byte[] pan, int panLength, byte[] output, int timeout) {
        pendingPan = pan == null ? null : Arrays.copyOf(pan, Math.min(panLength, pan.length));
        return OK;
    }

    /** Reads a PIN from the keyboard and gives the ISO 9564 format 0 block under keyIndex's key. */
    public static int PPGetPwd_jni(int keyIndex, int minLength, int maxLength, byte[] pan, byte[] pinBlock, int timeout) {
        byte[] key = workKeys.get(keyIndex);
        if (key == null) {
            return ERR_NO_KEY;
        }
        String pin = pinSource == null ? null : pinSource.enterPin(minLength, maxLength);
        if (pin == null) {
            return ERR_TIMEOUT;
        }
        String digits = cString(pan).replaceAll("[^0-9]", "");
        String pan12 = digits.length() > 12 ? digits.substring(digits.length() - 13, digits.length() - 1) : "000000000000";
        String field = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF";
        byte[] block = new byte[8];
        String panField = "0000" + pan12;
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16));
        }
        System.arraycopy(des(key, block, 8, true), 0, pinBlock, 0, 8);
        return OK;
    }

    public static int PPGetExpress_jni(byte[] express) {
        return ERR_NO_DEVICE;
    }

    /** SM4 in ECB: mode 1 encrypts, other modes decrypt. */
    public static int Sm4Calc_jni(byte[] input, int length, byte[] key, byte[] output, int mode) {
        try {
            Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            c.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "SM4"));
            byte[] r = c.doFinal(input, 0, length);
            System.arraycopy(r, 0, output, 0, r.length);
            return OK;
        } catch (Exception e) {
            return ERR_PARAM;
        }
    }

    // ---- pin pad housekeeping ----

    /** The pin pad application version PPGetVersion_jni reports. */
    public static String pinpadAppVersion = "JFUN-STANDIN-1.0";

    /**
     * version gets one record: a 20-byte name (PINPAD_APPVER), a length byte and the value;
     * versionLength the number of records (little-endian int).
     */
    public static int PPGetVersion_jni(byte[] version, byte[] versionLength) {
        byte[] v = pinpadAppVersion.getBytes();
        byte[] record = new byte[21 + v.length];
        System.arraycopy("PINPAD_APPVER".getBytes(), 0, record, 0, 13);
        record[20] = (byte) v.length;
        System.arraycopy(v, 0, record, 21, v.length);
        System.arraycopy(record, 0, version, 0, Math.min(record.length, version.length));
        writeIntLE(versionLength, 1);
        return OK;
    }

    public static int PPReadPinPadSn_jni(byte[] sn) {
        System.arraycopy(serialNumber, 0, sn, 0, Math.min(serialNumber.length, sn.length));
        return serialNumber.length == 0 ? ERR_NO_KEY : OK;
    }

    public static int PPSavePinPadSn_jni(byte[] sn) {
        serialNumber = cString(sn).getBytes();
        return OK;
    }

    public static int PPSetBaude_jni(int baud) {
        baudRate = baud;
        return OK;
    }

    public static void PPPowerOn_jni() {
        powered = true;
    }

    public static void PPPowerOff_jni() {
        powered = false;
    }

    public static void PPScrCls_jni() {
        Arrays.fill(screenLines, null);
    }

    public static int PPDisAmt_jni(byte[] amount, int mode) {
        screenLines[0] = cString(amount);
        return OK;
    }

    public static int CoveDispAmt(byte[] amount, byte[] label) {
        screenLines[0] = cString(label);
        screenLines[1] = cString(amount);
        return OK;
    }

    // ---- screen and LEDs ----

    public static int ScrClsEx_jni() {
        Arrays.fill(screenLines, null);
        return OK;
    }

    public static int ScrClrLineEx_jni(int startLine, int endLine) {
        for (int i = Math.max(0, startLine); i <= endLine && i < screenLines.length; i++) {
            screenLines[i] = null;
        }
        return OK;
    }

    public static int ScrDispEx_jni(int line, int column, byte[] text, int mode) {
        if (line < 0 || line >= screenLines.length) {
            return ERR_PARAM;
        }
        screenLines[line] = cString(text);
        return OK;
    }

    public static int ScrDispSetEx_jni(int mode, byte[] first, byte[] second) {
        screenLines[0] = cString(first);
        screenLines[1] = cString(second);
        return OK;
    }

    public static int ScrBackLightEx_jni(int level) {
        backlight = level;
        return OK;
    }

    public static int ScrFontSetEx_jni(int f) {
        font = f;
        return OK;
    }

    public static int ScrFrameSetColorEx_jni(int red, int green, int blue) {
        return OK;
    }

    public static int ScrGrayEx_jni(int level) {
        return OK;
    }

    public static int LedLightOnEx_jni(int mask) {
        ledMask |= mask;
        return OK;
    }

    public static int LedLightOffEx_jni(int mask) {
        ledMask &= ~mask;
        return OK;
    }

    // ---- contact and contactless cards ----

    /** Request layout of apdu.ApduRequest.toBytes; reply layout of apdu.ApduResponse2 (status 1 = done). */
    private static void exchange(Card card, byte[] req, byte[] out) {
        if (card == null) {
            out[0] = (byte) ERR_NO_DEVICE;
            return;
        }
        int lc = (req[4] & 0xFF) << 8 | (req[5] & 0xFF);
        int le = (req[6 + lc] & 0xFF) << 8 | (req[7 + lc] & 0xFF);
        byte[] apdu = Arrays.copyOf(req, 4 + (lc > 0 ? 1 + lc : 0) + (le > 0 ? 1 : 0));
        if (lc > 0) {
            apdu[4] = (byte) lc;
            System.arraycopy(req, 6, apdu, 5, lc);
        }
        if (le > 0) {
            apdu[apdu.length - 1] = (byte) le;
        }
        byte[] rsp = card.transmit(apdu);
        int n = rsp.length - 2;
        out[0] = 1;
        out[1] = (byte) (n >> 8);
        out[2] = (byte) n;
        System.arraycopy(rsp, 0, out, 3, n);
        out[3 + n] = rsp[n];
        out[4 + n] = rsp[n + 1];
    }

    public static int IccDetectEx_jni(int slot) {
        return iccCard != null ? OK : ERR_NO_DEVICE;
    }

    public static int IccInitEx_jni(int slot, int voltage, byte[] input, byte[] atr) {
        if (iccCard == null) {
            return ERR_NO_DEVICE;
        }
        byte[] a = iccCard.atr();
        atr[0] = (byte) a.length;
        System.arraycopy(a, 0, atr, 1, Math.min(a.length, atr.length - 1));
        return OK;
    }

    public static int IccIsoCommandEx_jni(int slot, byte[] req, byte[] out) {
        exchange(iccCard, req, out);
        return OK;
    }

    public static int IccPowerOffEx_jni(int slot) {
        return OK;
    }

    public static int PiccOpenEx_jni() {
        piccOpen = true;
        return OK;
    }

    public static int PiccCloseEx_jni() {
        piccOpen = false;
        return OK;
    }

    /** cardType gets 'A', serialNo its length byte then the UID (taken from the ATR). */
    public static int PiccCheckEx_jni(int mode, byte[] cardType, byte[] serialNo) {
        if (!piccOpen || piccCard == null) {
            return ERR_NO_DEVICE;
        }
        byte[] uid = piccCard.atr();
        cardType[0] = 'A';
        serialNo[0] = (byte) uid.length;
        System.arraycopy(uid, 0, serialNo, 1, Math.min(uid.length, serialNo.length - 1));
        return OK;
    }

    public static int PiccIsoCommandEx_jni(byte[] req, byte[] out) {
        exchange(piccOpen ? piccCard : null, req, out);
        return OK;
    }

    /** 0 once the card has left the field. */
    public static int PiccRemoveEx_jni() {
        return piccCard == null ? OK : 1;
    }

    public static int PiccQPBOCBalanceEx_jni(byte[] balance) {
        return ERR_NO_DEVICE;
    }

    public static int PiccQPBOCDetailEx_jni(byte[] detail) {
        return ERR_NO_DEVICE;
    }

    public static int PiccQPBOCSaleEx_jni(int amount, byte[] detail) {
        return ERR_NO_DEVICE;
    }

    // ---- files ----

    private static File file(byte[] name) {
        fileDir.mkdirs();
        return new File(fileDir, cString(name));
    }

    public static int DelFileEx_jni(byte[] name) {
        return file(name).delete() ? OK : ERR_NO_DEVICE;
    }

    public static int GetFileSizeEx_jni(byte[] name) {
        File f = file(name);
        return f.exists() ? (int) f.length() : ERR_NO_DEVICE;
    }

    public static int ReNameFileEx_jni(byte[] oldName, byte[] newName) {
        return file(oldName).renameTo(file(newName)) ? OK : ERR_NO_DEVICE;
    }

    /** Reads up to lenIn bytes; lenOut gets the count (little-endian int). */
    public static int ReadFileEx_jni(byte[] name, byte[] out, int lenIn, byte[] lenOut) {
        try (RandomAccessFile f = new RandomAccessFile(file(name), "r")) {
            int n = f.read(out, 0, Math.min(lenIn, out.length));
            writeIntLE(lenOut, Math.max(n, 0));
            return OK;
        } catch (Exception e) {
            return ERR_NO_DEVICE;
        }
    }

    public static int SaveWholeFileEx_jni(byte[] name, byte[] in, int len) {
        try (FileOutputStream f = new FileOutputStream(file(name))) {
            f.write(in, 0, len);
            return OK;
        } catch (Exception e) {
            return ERR_NO_DEVICE;
        }
    }

    public static int WriteFileEx_jni(byte[] name, byte[] in, int pos, int len) {
        try (RandomAccessFile f = new RandomAccessFile(file(name), "rw")) {
            f.seek(pos);
            f.write(in, 0, len);
            return OK;
        } catch (Exception e) {
            return ERR_NO_DEVICE;
        }
    }

    // ---- scanner ----

    public static int ScanOpenEx_jni() {
        scanOpen = true;
        return OK;
    }

    public static int ScanCloseEx_jni() {
        scanOpen = false;
        return OK;
    }

    public static int ScanSetTypeEx_jni(int type) {
        scanType = type;
        return OK;
    }

    /** Copies the code the run scanned (zero-terminated) and returns its length. */
    public static int ScanGetDataEx_jni(byte[] data, int timeout) {
        if (!scanOpen || scannedCode == null) {
            return ERR_TIMEOUT;
        }
        byte[] b = scannedCode.getBytes();
        int n = Math.min(b.length, data.length - 1);
        System.arraycopy(b, 0, data, 0, n);
        data[n] = 0;
        scannedCode = null;
        return n;
    }

    public static int ScanBcr128BmpEx_jni(byte[] content, byte[] fileName) {
        return ERR_NO_DEVICE;
    }

    public static int ScanBcr39BmpEx_jni(byte[] content, byte[] fileName) {
        return ERR_NO_DEVICE;
    }

    // ---- signature pad, images, certificates: not on this machine ----

    public static int SPadOpenEx_jni(int mode, int timeout) {
        return ERR_NO_DEVICE;
    }

    public static int SPadCloseEx_jni() {
        return ERR_NO_DEVICE;
    }

    public static int SPadCalEx_jni() {
        return ERR_NO_DEVICE;
    }

    public static int SPadStatusEx_jni(byte[] status, byte[] info) {
        return ERR_NO_DEVICE;
    }

    public static int SPadMakeSignEx_jni(byte[] fileName, int timeout, byte[] data, int length) {
        return ERR_NO_DEVICE;
    }

    public static int JBIGEncode_jni(byte[] input, int inputLength, byte[] output, byte[] outputInfo) {
        return ERR_NO_DEVICE;
    }

    public static int JBIGMemDecode_jni(byte[] input, int inputLength, byte[] output, byte[] lineLength, byte[] width, byte[] height) {
        return ERR_NO_DEVICE;
    }

    public static int ToMakeBimap_jni(byte[] target, byte[] source) {
        return 0;
    }

    public static int ImageLower_jni(byte[] source, byte[] target) {
        return ERR_NO_DEVICE;
    }

    public static int BmpTurn240To80_jni(byte[] source, byte[] target) {
        return ERR_NO_DEVICE;
    }

    public static int SslGenCSR_jni(byte[] reqBody, int secType, long keyLength, int certType, byte[] csr, byte[] certPath) {
        return ERR_NO_DEVICE;
    }

    public static int SslParsePKCS7_Api(byte[] in, int flag) {
        return ERR_NO_DEVICE;
    }

    public static int SslSaveCertS_Api(byte[] file) {
        return ERR_NO_DEVICE;
    }

    public static int SslSignPKCS7_Api(byte[] authInfo, byte[] date, int authTimeout, byte[] random, byte[] signed) {
        return ERR_NO_DEVICE;
    }
}
