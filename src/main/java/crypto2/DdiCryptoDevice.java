/*
 * Implements the device interface over the static Ddi native calls. SM2 and SM3 work goes through
 * the inner key module, which each method opens just before its call and closes just after, so no
 * session is left open between methods. RSA work opens PIN pad device 0, uses the handle it
 * returns, and closes it again. Output comes back through fixed-size buffers plus one-element int
 * arrays holding lengths, and is trimmed to the reported length. Failures become null, false or
 * negative codes, with -2 for bad arguments where a method tells that case apart.
 */
package crypto2;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

import app.util.HexUtil;
import util3.Logger;

public class DdiCryptoDevice implements CryptoDevice2 {
    /**
     * Methods that range-check keyId accept 0 through 15.
     */
    public static final int MAX_KEY_INDEX = 15;
    public Context context;

    public DdiCryptoDevice(Context context) {
        this.context = context;
    }

    /**
     * @return 0:success     错误码：-1:其他错误     -2:参数输入有误
     */
    @Override
    public int checkKey(int keyId) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX) {
            return -2;
        }
        Ddi.ddi_innerkey_open();
        // Mode 4 is called with one-byte buffers, so no key data is read back; only the result
        // code matters, and any nonzero code becomes -1.
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(4, keyId, new byte[1], new byte[1]);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * SM2 签名中 Z 值计算再 hash 得到的值，是用户签名或验签计算中的一步，
     * 获取计算结果后可传入签名函数中做最后的签名运算
     */
    @Override
    public byte[] computeIdHash(
            int keyId,
            byte[] userPublicKey,
            byte[] idStr) {
        // Invalid arguments return null before the inner key module is opened.
        if (keyId < 0 || keyId > MAX_KEY_INDEX || userPublicKey == null || userPublicKey.length == 0 || idStr == null || idStr.length == 0) {
            return null;
        }
        Ddi.ddi_innerkey_open();
        // The digest buffer is fixed at 32 bytes and returned whole on success.
        byte[] hash = new byte[32];
        int ret = Ddi.ddi_innerkey_nes_sm3_id_hash(keyId, userPublicKey, userPublicKey.length, idStr, idStr.length, hash);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return hash;
        } else {
            return null;
        }
    }

    @Override
    public byte[] sign(int keyId, byte[] dataDigest, byte[] userPrivateKey) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX || userPrivateKey == null || userPrivateKey.length == 0 || dataDigest == null || dataDigest.length == 0) {
            return null;
        }
        // The signature buffer is fixed at 64 bytes and returned whole, since the device reports
        // no length here.
        byte[] sign = new byte[64];
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_sign(keyId, dataDigest, dataDigest.length, userPrivateKey, userPrivateKey.length, sign);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return sign;
        }
        return null;
    }

    /**
     * @param userPublicKey 用户公钥
     */
    @Override
    public int exportKeyPair(int keyId, byte[] userPublicKey, byte[] userPrivateKey) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX) {
            return -1;
        }
        Ddi.ddi_innerkey_open();
        // Mode 3 receives both caller buffers for the device to fill, so the caller sizes them and
        // reads the keys from them; the method itself returns only 0 or -1.
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(3, keyId, userPublicKey, userPrivateKey);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public int exportPublicKey(int keyId, byte[] userPublicKey) {
        // keyId reaches the device without a range check, so an out-of-range id shows up only as a
        // nonzero device result and -1.
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(0, keyId, userPublicKey, new byte[1]);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] decrypt(int keyId, byte[] message) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX || message == null || message.length < 96) {
            return null;
        }
        // Output is sized 96 bytes smaller than the input, which is why inputs under 96 bytes are
        // rejected; for example, a 116-byte message gets a 20-byte buffer.
        byte[] out = new byte[message.length - 96];
        int[] outLen = new int[1];
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_decrypt(keyId, message, message.length, out, outLen);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            // Only the first outLen[0] bytes the device reported are returned.
            return Arrays.copyOfRange(out, 0, outLen[0]);
        }
        return null;
    }

    @Override
    public String readCustomInfo(int keyId) {
        if (keyId < 0) {
            return null;
        }
        // Any exception, NoSuchMethodError or UnsatisfiedLinkError from the native layer is
        // swallowed, and the method then returns null.
        try {
            // The device writes at most 128 bytes; a larger reported length is treated as failure
            // below.
            byte[] outBuffer = new byte[128];
            int[] outLenActual = new int[1];
            if (0 == Ddi.ddi_read_custom_info(keyId, outBuffer, outLenActual)) {
                if (outLenActual[0] > outBuffer.length) {
                    return null;
                }
                // Bytes are decoded with the platform default charset.
                String customInfo = new String
                        (Arrays.copyOfRange(outBuffer, 0, outLenActual[0]));
                return customInfo;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {

        }
        return null;
    }

    /**
     * @return 0:success     错误码：-1:其他错误     -2:参数输入有误
     */
    @Override
    public int deleteKey(int keyId) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX) {
            return -2;
        }
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_delete_key(keyId);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public int exportPrivateKey(int keyId, byte[] userPrivateKey) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX) {
            return -1;
        }
        Ddi.ddi_innerkey_open();
        // This uses the same key pair routine as exportKeyPair but mode 1, with a one-byte public
        // key buffer, so only userPrivateKey is filled.
        int ret = Ddi.ddi_innerkey_nes_sm2_gen_keypair(1, keyId, new byte[1], userPrivateKey);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public byte[] encrypt(int keyId, byte[] message) {
        if (keyId < 0 || keyId > MAX_KEY_INDEX || message == null || message.length == 0) {
            return null;
        }
        // Output is sized 96 bytes larger than the input, for example 116 bytes for a 20-byte
        // message, and is then trimmed to outLen[0].
        byte[] out = new byte[message.length + 96];
        int[] outLen = new int[1];
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_encrypt(keyId, message, message.length, out, outLen);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return Arrays.copyOfRange(out, 0, outLen[0]);
        }
        return null;
    }

    @Override
    public int verify(int keyId, byte[] dataDigest, byte[] sign, byte[] pubKey) {
        // Any bad argument yields -2, while a failed or rejected verification yields -1.
        if (keyId < 0 || keyId > MAX_KEY_INDEX || sign == null || sign.length == 0 || dataDigest == null || dataDigest.length == 0 || pubKey == null || pubKey.length == 0) {
            return -2;
        }
        Ddi.ddi_innerkey_open();
        int ret = Ddi.ddi_innerkey_nes_sm2_verify(keyId, dataDigest, dataDigest.length, sign, sign.length, pubKey);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public byte[] getRsaData(int keyIndex, int modulusBytes, int expBytes) {
        int[] deviceInfo = new int[1];
        int[] outLen = new int[1];
        byte[] rsaData = new byte[2048];
        // deviceInfo[0] receives the handle; if opening fails, nothing is closed and null is
        // returned.
        int ret = Ddi.ddi_pinpad_opendevice(0, deviceInfo);
        if (ret != 0) {
            return null;
        }
        ret = Ddi.ddi_pinpad_getrsadata(deviceInfo[0], keyIndex, modulusBytes, expBytes, outLen, rsaData);
        // The device is closed before the result is checked, so it is released on both success and
        // failure.
        Ddi.ddi_pinpad_closedevice(0, deviceInfo);
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(rsaData, 0, outLen[0]);
    }

    @Override
    public int writeCustomInfo(int keyId, String customInfo) {
        if (keyId < 0) {
            return -1;
        }
        try {
            // A null customInfo throws here and is caught below, giving -1; the text is encoded
            // with the platform default charset.
            byte[] inBytes = customInfo.getBytes();
            if (0 == Ddi.ddi_write_custom_info(keyId, inBytes, inBytes.length)) {
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {

        }
        return -1;
    }

    @Override
    public boolean hasPinKey(int keyIndex, int modulusBytes, int expBytes) {
        int[] deviceInfo = new int[1];
        int ret = Ddi.ddi_pinpad_opendevice(0, deviceInfo);
        if (ret != 0) {
            return false;
        }
        // expBytes is narrowed to a byte, so values above 127 reach the device as negative
        // numbers.
        ret = Ddi.ddi_pinpad_querykey(deviceInfo[0], keyIndex, modulusBytes, (byte) expBytes);
        Ddi.ddi_pinpad_closedevice(0, deviceInfo);
        return ret == 0;
    }

    @Override
    public byte[] calculateRsa(int keyIndex, int modulusBytes, int expBytes, byte[] inBytes, int inLen) {
        int[] handle = new int[1];
        int[] outLen = new int[1];
        // The 2048-byte output buffer is trimmed to the length the device reports.
        byte[] out = new byte[2048];
        int ret = Ddi.ddi_pinpad_opendevice(0, handle);
        if (ret != 0) {
            return null;
        }
        ret = Ddi.ddi_pinpad_rsacaldata(handle[0], keyIndex, modulusBytes, (byte) expBytes, inLen, inBytes, outLen, out);
        Ddi.ddi_pinpad_closedevice(0, handle);
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(out, 0, outLen[0]);
    }

    @Override
    public byte[] readSignInfo(int keyIndex, int modulusBytes, int expBytes) {
        int[] handle = new int[1];
        int[] outLen = new int[1];
        byte[] out = new byte[2048];
        int ret = Ddi.ddi_pinpad_opendevice(0, handle);
        if (ret != 0) {
            return null;
        }
        // As in hasPinKey, expBytes is narrowed to a byte.
        ret = Ddi.ddi_pinpad_readsigninfo(handle[0], keyIndex, (byte) expBytes, outLen, out);
        Ddi.ddi_pinpad_closedevice(0, handle);
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(out, 0, outLen[0]);
    }

    @Override
    public byte[] hashWithMode(Sm3Mode sm3Mode, byte[] data) {
        if (sm3Mode == null || data == null || data.length == 0) {
            return null;
        }

        Ddi.ddi_innerkey_open();
        byte[] out = new byte[32];
        // The mode byte is the Sm3Mode constant's ordinal (TOTAL 0, FIRST 1, MID 2, LAST 3), so
        // reordering the enum changes what the device receives.
        int ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) sm3Mode.ordinal(), data, data.length, out);
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return out;
        } else {
            return null;
        }
    }

    @Override
    public TerminalInfo getTerminalInfo(int flag, byte[] cardId) {
        // Fields start null and stay null where a read below fails.
        TerminalInfo terminalInfo = new TerminalInfo(0);
        try {
            byte[] terminfo = new byte[256];
            int ret = Ddi.ddi_get_pci_unipay_terminfo(terminfo, flag);
            Logger.debug("ddi_get_pci_unipay_terminfo {}", HexUtil.toHex(terminfo));
            if (ret == 0) {
                // The info block holds a length at byte 39 followed by the terminal type, and a
                // length at byte 44 followed by the serial number; for example, a value of 2 at
                // byte 39 takes bytes 40 and 41.
                byte[] terminalType_Out = Arrays.copyOfRange(terminfo, 40, 40 + terminfo[39]);
                byte[] mac = Arrays.copyOfRange(terminfo, 45, 45 + terminfo[44]);
                if (terminalType_Out.length > 0) {
                    terminalInfo.terminalType = new String(terminalType_Out);
                } else {
                    // Terminal type falls back to "04" when the field is empty or the info read
                    // fails.
                    terminalInfo.terminalType = "04";
                }
                terminalInfo.serialNumber = new String(mac);
            } else {
                // When the info read fails, the serial number comes from the device DSN read into
                // 64 bytes, and stays null if that read also fails.
                terminalInfo.terminalType = "04";
                byte[] dsn = new byte[64];
                ret = Ddi.ddi_sys_read_dsn(dsn);
                if (ret == 0) {
                    terminalInfo.serialNumber = HexUtil.bytesToString(dsn);
                }
            }

            if (cardId != null) {
                // Flag 0 expects a 6-byte cardId and an 8-byte result, flag 1 a 16-byte cardId and
                // 16 bytes; other flags skip the length check and use 16 bytes.
                byte[] cipherInfo = new byte[flag == 0 ? 8 : 16];
                byte[] keyNumber = new byte[4];
                // A wrong cardId length discards the terminal data already read and returns null.
                if (flag == 0 && cardId.length != 6) {
                    return null;
                } else if (1 == flag && cardId.length != 16) {
                    return null;
                }

                ret = Ddi.ddi_get_pci_unipay_cipher_info(cardId, cardId.length, cipherInfo, keyNumber, flag);
                Logger.debug("{}", ret);
                if (ret == 0) {
                    terminalInfo.cipherInfo = cipherInfo;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            // This is reached on any exception or missing native method, including a negative
            // length byte that makes copyOfRange throw; it resets type and serial to the DSN
            // fallback and keeps any cipherInfo already set.
            terminalInfo.terminalType = "04";
            byte[] dsn = new byte[64];
            int ret = Ddi.ddi_sys_read_dsn(dsn);
            if (ret == 0) {
                terminalInfo.serialNumber = HexUtil.bytesToString(dsn);
            }
        }


        return terminalInfo;
    }


    @Override
    public byte[] hash(byte[] message) {
        if (message == null || message.length == 0) {
            return null;
        }
        Ddi.ddi_innerkey_open();
        // The inner key module is opened here because sm3Hash makes several device calls that must
        // share one open session.
        byte[] hash = sm3Hash(message);
        Ddi.ddi_innerkey_close();
        return hash;
    }

    /**
     * Runs the SM3 hash of message on the inner key device, which the caller has opened.
     * Returns null if a device call fails.
     */
    private byte[] sm3Hash(byte[] message) {
        int ret;
        byte[] hash = new byte[32];
        // Messages of up to 64 bytes go to the device in one TOTAL call.
        if(message.length <= 64){
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) (Sm3Mode.SM3_TOTAL.ordinal()), message, message.length, hash);
            if (ret != 0) {
                Logger.info("Sm3GroupModeEnum.SM3_TOTAL  ret = {}", ret);
                return null;
            }
        }else if(message.length <= 128){
            // For 65 to 128 bytes, the first 64 go as FIRST and the remaining 1 to 64 as LAST; for
            // example, 100 bytes splits into 64 and 36.
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) (Sm3Mode.SM3_FIRST.ordinal()), message, 64, hash);
            if (ret != 0) {
                Logger.info("Sm3GroupModeEnum.SM3_FIRST  ret = {}", ret);
                return null;
            }
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) (Sm3Mode.SM3_LAST.ordinal()), Arrays.copyOfRange(message, 64, message.length), message.length-64, hash);
            if (ret != 0) {
                Logger.info("Sm3GroupModeEnum.SM3_LAST  ret = {}", ret);
                return null;
            }

        }else{
            // Longer messages go as FIRST for bytes 0 to 63, then MID for each full 64-byte group,
            // then LAST for the 1 to 64 bytes left; for example, 200 bytes gives FIRST [0,64), MID
            // [64,128), MID [128,192) and LAST [192,200).
            int offset = 0;
            int groupSize = 64;
            byte[] rets;
            ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) (Sm3Mode.SM3_FIRST.ordinal()), message, 64, hash);
            if (ret != 0) {
                Logger.info("Sm3GroupModeEnum.SM3_FIRST  ret = {}", ret);
                return null;
            }
            offset += 64;

            while(true){
                rets = Arrays.copyOfRange(message, offset, offset + groupSize);
                Logger.info("offset {}, data = {}", offset, new String(rets));
                ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) (Sm3Mode.SM3_MID.ordinal()), rets, 64, hash);
                if (ret != 0) {
                    Logger.info("Sm3GroupModeEnum.SM3_MID  ret = {}", ret);
                    return null;
                }

                // Jumping two groups ahead tests whether the bytes after the group just hashed are
                // the final group; if they are not, the decrement below brings offset back to one
                // group further on.
                offset += groupSize *2;
                if(message.length <= offset){
                    // The last group starts one group back from offset and runs to the end; for
                    // 192 bytes it is [128,192), all 64 bytes, and for 129 bytes it is [128,129).
                    rets = Arrays.copyOfRange(message, offset-groupSize, message.length);
                    Logger.info("offset {}, data = {} data len = {}", offset-64, new String(rets), rets.length);
                    ret = Ddi.ddi_innerkey_nes_sm3_hash((byte) (Sm3Mode.SM3_LAST.ordinal()),rets , rets.length, hash);
                    if (ret != 0) {
                        Logger.info("Sm3GroupModeEnum.SM3_FIRST  ret = {}", ret);
                        return null;
                    }
                    break;
                }
                // the next group starts right after the one just hashed
                offset -= groupSize;
            }
        }
        // Each device call updates the same 32-byte buffer, so after LAST it holds the digest of
        // the whole message.
        return hash;
    }
}
