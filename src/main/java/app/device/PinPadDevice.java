/*
 * Drives a PIN pad over a Transport, which connect obtains from UsbSerialHelper. It covers key
 * loading, PIN entry, work-key and master-key ciphering, MAC, random bytes, display text and
 * device details. Every operation builds a byte payload, which buildCommand wraps in a Frame with
 * a tag and command byte. execCmd then blocks until a reply or timeout, or startReceive waits on a
 * background thread and reports through a ResponseCallback. Replies reach execCmd through
 * temporary listeners on the shared StateFrameReader and are parked in pendingResponses. open must
 * run first, since it creates the reader and sets isNewModel, which picks between two payload
 * layouts in most operations.
 */
package app.device;

import android.content.Context;

import comm.frame.ChunkFrameHandler;
import comm.frame.StateFrameReader;
import comm.frame.Transport;

import common.MathUtil;

import protocol.Frame;
import protocol.ResponseCallback;

import usbserial.UsbSerialHelper;

import app.util.HexUtil;
import util3.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 密码键盘操作 使用，先 open()，再 xxx(), 最后 close()
 */
public class PinPadDevice implements Device {
    /**
     * Replies captured by execCmd's handler are stored here under the two-hex-digit text of the
     * request's command byte, then read and nulled by takeResponse. open and close empty the map.
     * Only one outstanding execCmd per command byte can be told apart.
     */
    public Map<String, Frame> pendingResponses = new HashMap<>();

    /*
     * 不同型号的密码键盘，命令不同
     */
    public boolean isNewModel = false; //是否是新的密码键盘
    /**
     * Set only by connect. When it is non-null, a further connect returns 0 without reopening.
     * close resets it.
     */
    public Transport autoCommInterface = null;

    /**
     * Transport used by open and by every request. isClosed treats null as closed.
     */
    public Transport commInterface;
    /**
     * Frame reader built over commInterface in open. execCmd and startReceive register a handler
     * on it for the length of one request.
     */
    public StateFrameReader channel;

    /**
     * Last context given to connect.
     */
    public Context context;
    /**
     * Eagerly created shared instance returned by getInstance. The class still has an implicit
     * public constructor, so other instances with their own state can exist.
     */
    public static PinPadDevice INSTANCE = new PinPadDevice();

    /**
     * Default USB identifiers passed to UsbSerialHelper.open by connect. setIds replaces them, and
     * the new values only matter for a later connect that actually reopens.
     */
    public int vendorId = 0x8A01; // 35329
    public int productId = 0x294A; // 10570

    public static final int KEY_SIZE = 16;
    /**
     * 8 bytes is used as the single-length block and key size, and 16 as the double-length or SM4
     * one. Key-length checks compare against these.
     */
    public static final int BLOCK_SIZE_SHORT = 8;
    public static final int BLOCK_SIZE_LONG = 16;

    public static PinPadDevice getInstance() {
        return INSTANCE;
    }

    /**
     * Returns -2 for a null transport. Otherwise it closes the transport, then requires
     * available() to return 0; any other value is returned as the error. On success pending
     * replies are dropped, a new reader is built and the model string is queried.
     */
    @Override
    public int open(Transport transport) {
        if (transport == null) {
            Logger.info("commInterface null");
            return -2;
        }
        commInterface = transport;
        commInterface.close();
        int ret = commInterface.available();
        if (ret != 0) {
            Logger.info("commOpen err = {}", ret);
            return ret;
        }
        pendingResponses.clear();
        // The reader must exist before getDeviceInfo, because isClosed checks it and execCmd
        // registers its handler on it.
        channel = new StateFrameReader(commInterface, 0);
        //获取设备型号，设置密码键盘的类型，根据类型采用不同的指令集
        String device = getDeviceInfo();
        Logger.debug("device = {}", device);
        // Uppercasing makes the match case-insensitive. A null or failed query leaves isNewModel
        // false, and open still returns 0.
        isNewModel = "4202SCPU".equals(device != null ? device.toUpperCase() : null);
        return ret;
    }

    /**
     * 关闭密码键盘
     */
    @Override
    public void close() {
        // Each step tolerates null fields, so close may be called on a pad that was never opened.
        if (commInterface != null) {
            commInterface.close();
        }
        // Clearing this lets the next connect open the USB device again.
        autoCommInterface = null;
        commInterface = null;

        if (channel != null) {
            // Drops every registered handler, so a request still waiting receives no further
            // frames.
            channel.clearListeners();
        }
        channel = null;

        pendingResponses.clear();
    }

    /**
     * 连接密码键盘
     * @param context 一般为界面上下文
     * @return 错误码(0:成功)
     */
    public int connect(Context context) {
        // Opens the pad over USB only when autoCommInterface is null; otherwise it returns 0
        // without checking the link. A null from UsbSerialHelper.open gives -1. An open failure
        // returns open's code and clears autoCommInterface, so the next call retries.
        this.context = context;
        if (autoCommInterface == null) {
            autoCommInterface = UsbSerialHelper.open(context, productId, vendorId);
            if (autoCommInterface == null) return -1;
            int r = open(autoCommInterface);
            if (r != 0) autoCommInterface = null;
            return r;
        }
        return 0;
    }

    /**
     * The parameter order is productId then vendorId, the reverse of the field order.
     */
    public void setIds(int productId, int vendorId){
        this.vendorId = vendorId;
        this.productId = productId;
    }

    /**
     * 下载工作密钥
     * @param mKeyIdx  主密钥号
     * @param wKeyIdx  工作密钥号
     * @param wk       工作密钥(数据)
     * @param awKeyIdx 为 1 时使用扩展指令，仅支持 16 字节密钥
     * @return 错误码(0:成功)
     */
    public int writeWorkKey(int/*MKey*/ mKeyIdx, int/*WKey*/ wKeyIdx,
                            final byte[] wk, int awKeyIdx) {
        // Loads a work key into slot wKeyIdx under master key mKeyIdx. A null key or a length
        // other than 8 or 16 returns -2. On new pads one 0xDD command does the job: 0 is returned
        // when the status byte is 0, else -1. Older pads take two steps, logged as DECRYPT_WK
        // (0xF9, or 0xDC when extended) and UPDATE_WK (0xF8 or 0xDC). A negative execCmd result
        // from either step is returned.
        byte[] req = new byte[128];
        byte[] resp = new byte[128];
        int len = 0;
        Logger.debug("Enter writeWorkKey");
        Logger.debug("mKeyIdx = {}; wKeyIdx = {}", mKeyIdx, wKeyIdx);
        if (isClosed()) return -1;
        if (wk == null) {
            Logger.info("wk null");
            return -2;
        }
        int wkLen = wk.length;
        if (wkLen != 8 && wkLen != 16) {
            Logger.info("wk len err {}", wkLen);
            return -2;
        }
        if (isNewModel) {
            req[len++] = (byte) 0x91;
            // Key-type byte: 3 when awKeyIdx is 1, otherwise 0 for an 8-byte key and 1 for 16
            // bytes. For example, a 16-byte key with awKeyIdx 0 gives 0x01.
            req[len++] = (byte) (1 == awKeyIdx ? 0x03 : (wk.length == BLOCK_SIZE_SHORT ? 0x00 : 0x01));
            req[len++] = (byte) mKeyIdx;
            req[len++] = (byte) wKeyIdx;
            req[len++] = 0x00;
            req[len++] = (byte) wk.length;
            req[len++] = 0x00;
            req[len++] = 0x00;
            System.arraycopy(wk, 0, req, len, wk.length);

            // Params are the 8 header bytes plus the key, for example 24 bytes for a 16-byte key.
            // Mode 1 makes execCmd skip 0x20 frames and wait up to 3 s for the status reply.
            final byte[] params = Arrays.copyOf(req, len + wk.length);
            int r = execCmd(1, (byte) 0x12, (byte) 0xDD, params, resp, 3000);
            // r is the count of reply bytes copied. r > 0 means resp[0] came from the pad rather
            // than from the zero-filled buffer.
            if (r > 0 && resp[0] == 0) {
                return 0;
            }
            Logger.debug(" result = {}", resp[0]);
            return -1;
        } else {
            // Double-length keys address the master slot offset by 103, so mKeyIdx 2 becomes 105;
            // 8-byte keys keep the index. The byte cast wraps sums past 255, for example 153 + 103
            // becomes 0.
            len = 0;
            // 8：单倍长，16：双倍长
            byte mKeyIdx2 = (byte) (wk.length != 8
                    ? mKeyIdx + 103
                    : mKeyIdx);
            if (1 == awKeyIdx) {
                if (wkLen != 16) {
                    Logger.info("wk len err {}", wkLen);
                    return -2;
                }
                req[len++] = 0x01;
                req[len++] = 0x11;
                req[len++] = 0x10;
                req[len++] = 0x20;
            }
            // Written twice: slot, length, key, a padding-length byte (8 or 16) and that many zero
            // bytes. 0x2A sits between the two copies and 0x2B ends the payload. A 16-byte key
            // gives 56 bytes, or 76 with the extended 01 11 10 20 prefix, which fits the 128-byte
            // buffer.
            req[len++] = mKeyIdx2;
            req[len++] = (byte) wkLen;
            System.arraycopy(wk, 0, req, len, wkLen);
            len += wkLen;
            // 长度字节后留出同样长度的空字节
            if (1 == awKeyIdx) {
                // The zero bytes are never written; skipping len over them relies on req still
                // being all zero from allocation.
                req[len++] = 0x10;
                len += 16;
            } else {
                req[len++] = 0x08;
                len += 8;
            }
            req[len++] = (byte) 0x2A;
            req[len++] = mKeyIdx2;
            req[len++] = (byte) wkLen;
            System.arraycopy(wk, 0, req, len, wkLen);
            len += wkLen;
            if (1 == awKeyIdx) {
                req[len++] = 0x10;
                len += 16;
            } else {
                req[len++] = 0x08;
                len += 8;
            }
            req[len++] = (byte) 0x2B;
            int r;
            if (1 == awKeyIdx) {
                r = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(req, len), resp, 1000);
            } else {
                r = execCmd(1, (byte) 0x12, (byte) 0xF9, Arrays.copyOf(req, len), resp, 1000);
            }
            Logger.info("DECRYPT_WK {}", r);
            // Only a negative result stops here; a zero-length reply counts as success for this
            // step.
            if (r < 0) return r;
        }

        // req is reused for the second step, so it is cleared first. The new-model branch returns
        // earlier and never reaches this step.
        Arrays.fill(req, (byte) 0x00);
        len = 0;
        if (1 == awKeyIdx) {
            req[len++] = 0x01;
            req[len++] = 0x11;
            req[len++] = 0x10;
            req[len++] = 0x21;
        }
        // The second payload is 0x2A and the work slot, twice, for example 2A 05 2A 05 for wKeyIdx
        // 5. The extended form adds the 01 11 10 21 prefix.
        req[len++] = (byte) 0x2A;
        req[len++] = (byte) wKeyIdx;
        req[len++] = (byte) 0x2A;
        req[len++] = (byte) wKeyIdx;

        int r;
        if (1 == awKeyIdx) {
            r = execCmd(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(req, len), resp, 1000);
        } else {
            r = execCmd(1, (byte) 0x12, (byte) 0xF8, Arrays.copyOf(req, len), resp, 1000);
        }
        Logger.info("UPDATE_WK {}", r);
        // Any non-negative reply length counts as success.
        if (r < 0) return r;

        return 0;
    }

    /**
     * 注入明文主密钥
     * @param mKeyIdx 主密钥号
     * @param mk 主密钥(数据)
     * @return 错误码(0:成功)
     */
    public int updateMasterKey(int/*MKey*/ mKeyIdx, final byte[] mk) {
        // Injects a plaintext master key with two mode-0 commands. First 0xEE carries 03 followed
        // by eight FF bytes. Only if that returns exactly 0 does 0xFB follow, with the slot byte
        // and the key. With out null, execCmd returns 0 for any accepted reply. The same sequence
        // is sent whatever isNewModel is. The slot is not offset, and the key must be at most 127
        // bytes to fit req.
        byte[] req = new byte[128];
        int len;
        Logger.debug("Enter writeEncMasterKey");
        if (isClosed()) return -1;

        //密钥注入模式
        byte cmd = (byte) 0xEE;
        req[0] = 0x03;
        Arrays.fill(req, 1, 9, (byte) 0xFF);

        int r = execCmd(0, (byte) 0x12, cmd, Arrays.copyOf(req, 9), null, 500);
        Logger.info("UPDATE_MK_MODE {}", r);
        if (0 == r) {
            //注入密钥
            cmd = (byte) 0xFB;
            len = 0;
            req[len++] = (byte) mKeyIdx;
            System.arraycopy(mk, 0, req, len, mk.length);
            len += mk.length;
            r = execCmd(0, (byte) 0x12, cmd, Arrays.copyOf(req, len), null, 500);
            Logger.info("UPDATE_MK {}", r);
            return r;
        }
        return r;
    }

    /**
     * 注入密文主密钥
     * @param mKeyIdx 主密钥号
     * @param wKeyIdx  工作密钥号
     * @param awKeyIdx 密钥类型，为 1 时使用扩展指令
     * @param mk 主密钥(数据)
     * @return 错误码(0:成功)
     */
    public int writeEncMasterKey(final int /*MKey*/ mKeyIdx, final int /*MAC*/ wKeyIdx,
                                   int awKeyIdx, final byte[]  mk) {
        // Loads a master key that arrives encrypted under the key in wKeyIdx. New pads take one
        // 0xDD command: header 0x97 when awKeyIdx is 1 or 0x93 otherwise, the two slots, a
        // one-byte length at offset 6, then the key. 0 is returned when the status byte is 0.
        // Older pads first run mk through desByMasterKey (engine 1, fm = awKeyIdx), then store the
        // output in slot mKeyIdx through writeMasterKey.
        byte[] resp = new byte[1024];
        byte[] req = new byte [128];
        Logger.debug("Enter writeEncMasterKey");
        if (isClosed()) return -1;
        int r;
        if (isNewModel) {
            req[0] = (byte) (1 == awKeyIdx ? 0x97: 0x93);
            req[1] = 0x00;
            req[2] = (byte) wKeyIdx;
            req[3] = (byte) mKeyIdx;
            req[4] = 0x00;
            req[5] = 0x00;
            req[6] = (byte) mk.length;
            req[7] = 0x00;
            System.arraycopy(mk, 0, req, 8, mk.length);
            r = execCmd(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(req, mk.length + 8), resp, 3000);
            byte retCode = resp[0];
            if (r > 0 && retCode == 0) {
                r = 0;
            } else {
                Logger.debug(" result = {}", retCode);
            }
        } else {
            byte[] data = desByMasterKey(wKeyIdx, mk, awKeyIdx, 1);
            // desByMasterKey returns null on an older-model failure, and that is mapped to -1.
            if (data == null) return -1;
            r = writeMasterKey(mKeyIdx, data, awKeyIdx);
        }
        Logger.info("writeEncMasterKey ret = {}", r);
        return r;
    }

    /**
     * PIN密码输入
     * @param mode    PIN模式
     * @param algMode PIN算法：1：SM4
     * @param pinMinLen 输入密码的最小位数 4~12
     * @param pinMaxLen 输入密码的最大位数
     * @param pan 卡号
     * @param timeOut 超时时间(秒)
     * @param callback 结果回调
     * @return 错误码(0:成功)
     */
    public int inputPin(int mode, int algMode, int pinMinLen, int pinMaxLen, String pan,
                        int timeOut, final ResponseCallback callback) {
        // Starts PIN entry and returns at once; the outcome arrives later through callback. The
        // return is -1 when closed, and -2 for bad lengths (minimum 4, maximum at most 12 and not
        // below the minimum), a negative timeout or a null callback. Otherwise startReceive's 0 is
        // returned once the wait thread is started.
        byte[] req = new byte[128];
        byte[] result = new byte[8];
        int len = 0;
        if (isClosed()) return -1;
        if (pan != null && pan.length() > 12) {
            Logger.debug("pan length = {}", pan.length());
            // For PANs longer than 12 characters, the 12 characters before the last one are
            // hex-decoded into result[2..7], and result[0..1] stay zero. For example,
            // 1234567890123456 yields 456789012345. Shorter or null PANs leave all 8 bytes zero.
            byte[] bytes = HexUtil.hexToBytes(pan.substring(pan.length() - 13, pan.length() - 1));
            System.arraycopy(bytes, 0, result, 2, 6);
        }
        // Wraps the caller's callback. On older pads a successful reply is followed by cancel(),
        // which sends 0x8C and clears the reader's listeners. On new pads with SM4, data[0] is
        // mapped to 0 or -1 and bytes from index 2 are passed on. Otherwise a first byte of 1
        // passes data from index 1, and any other first byte yields null with ret 0. Nonzero ret
        // codes pass through with null data.
        ResponseCallback callbackProxy = new ResponseCallback() {
            @Override
            public void onResponse(int ret, byte[] data) {
                Logger.debug("retCode = {}", ret);
                if (!hasNewModel(PinPadDevice.this) && ret == 0) {
                    cancel();
                }
                byte[] newResult = null;
                if (ret == 0) {
                    if (isNewModel && algMode == 1) {
                        ret = data[0] == 0 ? 0 : -1;
                        if (data.length > 2) {
                            newResult = Arrays.copyOfRange(data, 2, data.length);
                        }
                    } else if (data[0] == 1) {
                        newResult = Arrays.copyOfRange(data, 1, data.length);
                    }
                }
                callback.onResponse(ret, newResult);
            }
        };
        Logger.debug("Enter inputPin");
        // Validation runs after the proxy is built, but nothing has been sent yet, so a null
        // callback is never invoked.
        if (pinMinLen > pinMaxLen || pinMinLen < 4 || pinMaxLen > 12 || timeOut < 0 || callback == null) {
            Logger.debug("param error");
            return -2;
        }
        Arrays.fill(req, (byte) 0);
        if (isNewModel && algMode == 1) {
            // New-model SM4 layout: A5 03 00, mode, min, max, the timeout in seconds as one byte,
            // 01 01, the PAN length, then the PAN characters rather than the packed block. A
            // 16-digit PAN gives 26 bytes. Timeouts above 255 are truncated in the byte, while the
            // host still waits the full timeOut*1000 ms.
            req[len++] = (byte) 0xA5;
            req[len++] = 0x03;
            req[len++] = 0x00;
            req[len++] = (byte) mode;
            req[len++] = (byte) pinMinLen;
            req[len++] = (byte) pinMaxLen;
            req[len++] = (byte) timeOut;
            req[len++] = 0x01;
            req[len++] = 0x01;

            if (pan == null) {
                req[len++] = 0x00;// 卡号长度
            } else {
                req[len++] = (byte) (pan.length() & 0xFF);//卡号数据长度
                // getBytes uses the platform charset; for digit-only PANs that gives one byte per
                // character, matching the length byte.
                System.arraycopy(pan.getBytes(), 0, req, len, pan.length());
                len += pan.length();
            }
            byte[] params = Arrays.copyOf(req, len);
            int r = startReceive(buildCommand((byte) 0x12, (byte) 0xDD, params),
                    timeOut * 1000, callbackProxy);
            Logger.info("inputPin {}", r);
            return r;
        } else {
            // Layout used in every other case: mode, an algorithm byte (0x04 for SM4, 0x00
            // otherwise), for SM4 eight zero bytes, the 8-byte PAN block, then 01 min max. That is
            // 21 bytes for SM4 and 13 otherwise.
            req[len++] = (byte) mode;
            if (algMode == 1) {
                Logger.info("Alg SM4 pin");
                req[len++] = 0x04;
                // As in the check above, pan is parsed only when it is longer than 12 characters;
                // otherwise the card number block stays zero.
                if (pan != null && pan.length() > 12) {
                    byte[] bytes = HexUtil.hexToBytes(pan.substring(pan.length() - 13, pan.length() - 1));
                    System.arraycopy(bytes, 0, result, 2, 6);
                }
                // SM4 方式卡号数据从第 10 字节开始
                len += 8;
                System.arraycopy(result, 0, req, len, result.length);
                len += result.length;
                req[len++] = 0x01;
                req[len++] = (byte) pinMinLen;
                req[len++] = (byte) pinMaxLen;
            } else {
                req[len++] = 0x00;
                System.arraycopy(result, 0, req, len, result.length);
                len += result.length;
                req[len++] = 1;
                req[len++] = (byte) pinMinLen;
                req[len++] = (byte) pinMaxLen;
            }
            byte[] params = Arrays.copyOf(req, len);
            // The callback gets -3 if no final frame arrives within timeOut*1000 ms.
            int r = startReceive(buildCommand((byte) 0x12, (byte) 0xE9, params),
                    timeOut * 1000, callbackProxy);
            Logger.info("inputPin {}", r);
            return r;
        }
    }

    /**
     * Shows text on a display line. line is 1-based, is sent as line-1 and must be positive; a
     * null text gives -2. Payload: A0, line, mode, 00, centre flag, the text and a 0 terminator.
     * It is sent in mode 1, so a 0x20 frame is not taken as the answer. Any non-negative reply
     * counts as success. The text must be at most 122 bytes to fit the 128-byte buffer.
     */
    public int lcdDisplay(int line, int mode, boolean center, byte[] bytes) {
        byte[] req = new byte[128];
        byte[] resp = new byte[128];
        int len = 0;
        Logger.debug("Enter lcdDisplay");
        if (isClosed()) return -1;

        if (line <= 0 || bytes == null) {
            return -2;
        }

        req[len++] = (byte) 0xA0;
        req[len++] = (byte) (line - 1);
        req[len++] = (byte) mode;
        req[len++] = 0x00;
        if (center) {
            req[len++] = 0x01;
        } else {
            req[len++] = 0x00;
        }

        System.arraycopy(bytes, 0, req, len, bytes.length);
        len += bytes.length;

        req[len++] = 0x00;

        int r = execCmd(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(req, len), resp, 1000);
        Logger.info("lcdDisplay {}", r);
        if (r < 0) {
            return -1;
        }
        return 0;
    }

    /*
     * 获取设备版本信息
     */
    public String getDeviceInfo() {
        // Sends tag 0x13, command 0xAF with no data in mode 0 and waits 300 ms. Up to 48 reply
        // bytes become a String in the platform charset. A failed call yields null, and an empty
        // reply yields an empty string.
        byte[] resp = new byte[48];
        String deviceName = null;
        Logger.debug("Enter getDeviceInfo");
        if (isClosed()) return null;

        int r = execCmd(0, (byte) 0x13, (byte) 0xAF, null, resp, 300);
        if (r < 0) {
            deviceName = null;
            Logger.debug("execCmd = {}", r);
        } else {
            deviceName = new String(Arrays.copyOfRange(resp, 0, r));
        }
        return deviceName ;
    }

    public String getDeviceSn() {
        // Sends command 0xDB with the single byte 04. The reply must echo 04 followed by status
        // 00; bytes 2 through 12 then form an 11-character serial. The execCmd result is only
        // logged: on failure resp stays zero, so the echo check fails and null is returned.
        byte[] req = new byte[16];
        byte[] resp = new byte[64];
        Logger.debug("Enter getDeviceSn");
        if (isClosed()) return null;

        req[0] = 0x04;
        int r = execCmd(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(req, 1), resp, 1000);
        Logger.info("getDeviceSn | execCmd = {}", r);
        if (resp[0] != 0x04 || resp[1] != 0x00) {
            return null;
        }
        String deviceSn = new String(Arrays.copyOfRange(resp, 2, 13));
        Logger.info("SN = {}", deviceSn);
        return deviceSn;
    }

    /**
     * Runs data through the pad with work key keyIdx. mode 1 selects the other direction value:
     * 0x97 instead of 0x96 on new pads, flag 1 instead of 0 on older ones. The wait is at least 3
     * s and grows to data.length ms for inputs over 3000 bytes.
     */
    public byte[] sm4ByWorkKey(int keyIdx, byte[] data, int mode) {
        int len = 0;
        Logger.debug("Enter sm4ByWorkKey");
        if (data == null) {
            Logger.info("data null");
            return null;
        }
        if (isClosed()) return null;
        if (isNewModel) {
            byte cmd = (byte) 0xDD;
            final byte result = mode == 1 ? (byte) 0x97 : (byte) 0x96;
            // New-model header: direction byte, 01, slot, 00, a two-byte big-endian data length,
            // 00. For example, 300 bytes gives the length bytes 01 2C.
            byte[] req = new byte[data.length + 16];
            req[len++] = result;
            req[len++] = 0x01;
            req[len++] = (byte) keyIdx;
            req[len++] = 0x00;
            req[len++] = (byte) (data.length / 256);
            req[len++] = (byte) (data.length % 256);
            req[len++] = 0x00;

            System.arraycopy(data, 0, req, len, data.length);
            byte[] params = Arrays.copyOf(req, len + data.length);
            byte[] resp = new byte[data.length + 1];

            int r = execCmd(1, (byte) 0x12, cmd, params, resp, Math.max(data.length, 3000));
            Logger.info(" execCmd = {}", r);
            // When nothing arrives or the status byte is nonzero, the buffer is returned whole,
            // status byte included. Success drops the status byte, leaving data.length bytes.
            if (r <= 0 || resp[0] != 0) {
                Logger.debug(" result = {}", resp[0]);
                return resp;
            } else {
                return Arrays.copyOfRange(resp, 1, resp.length);
            }
        } else {
            byte cmd = (byte) 0xDC;
            // Older pads use the extended 0x15/0xDC command with prefix 01 11 10 26, the ECB flag,
            // the slot, then 01 10. The first 5 reply bytes are skipped, so the result is
            // data.length bytes.
            int dukptEcbMode = mode == 1 ? 1 : 0;
            byte[] req = new byte[data.length + 16];
            byte[] resp = new byte[data.length + 5];
            req[len++] = 0x01;
            req[len++] = 0x11;
            req[len++] = 0x10;
            req[len++] = 0x26;
            req[len++] = (byte) dukptEcbMode;
            req[len++] = (byte) keyIdx;
            req[len++] = 0x01;
            req[len++] = 0x10;

            System.arraycopy(data, 0, req, len, data.length);
            byte[] params = Arrays.copyOf(req, len + data.length);

            int r = execCmd(1, (byte) 0x15, cmd, params, resp, Math.max(data.length, 3000));
            Logger.info("sm4ByWorkKey ret {}", r);
            if (r < 0) return null;
            return Arrays.copyOfRange(resp, 5, resp.length);
        }
    }

    // 主密钥运算
    public byte[] desByMasterKey(int mKeyIdx, byte[] data, int fm, int engine) {
        // Runs data through a master key. New pads use header 0x96 (fm 1) or 0x92 with a two-byte
        // length, and the status byte is handled as in sm4ByWorkKey. Older pads offset the slot by
        // 103. fm 1 uses extended 0x15/0xDC (01 11 10 25, engine, slot, 01 00) and skips 5 reply
        // bytes. Other fm values use 0x12/0xDD with 0x42 (engine 1) or 0x41, then 00 01 and the
        // slot. Older pads return null unless r > 0.
        int len = 0;
        Logger.debug("Enter calcByMasterKey");
        if (isClosed()) return null;
        if (data == null) {
            Logger.info("data null");
            return null;
        }
        byte[] req = new byte[data.length + 16];
        if (isNewModel) {
            byte cmd = (byte) 0xDD;
            final byte result = fm == 1 ? (byte) 0x96 : (byte) 0x92;
            req[len++] = result;
            req[len++] = 0x00;
            req[len++] = (byte) mKeyIdx;
            req[len++] = 0x00;
            req[len++] = (byte) (data.length / 256);
            req[len++] = (byte) (data.length % 256);
            req[len++] = 0x00;
            System.arraycopy(data, 0, req, len, data.length);
            byte[] params = Arrays.copyOf(req, len + data.length);
            byte[] resp = new byte[data.length + 1];
            int r = execCmd(1, (byte) 0x12, cmd, params, resp, 3000);
            if (r <= 0 || resp[0] != 0) {
                Logger.debug(" result = {}", resp[0]);
                return resp;
            } else {
                return Arrays.copyOfRange(resp, 1, resp.length);
            }
        } else {
            byte[] buf;
            int reqLen;
            int r;
            int flag = 5;
            mKeyIdx += 103;
            if (1 == fm) {
                // data is copied into a zero-filled buffer sized by MathUtil.alignUp, so any bytes
                // past data.length are zero padding.
                buf = new byte[MathUtil.alignUp(data.length, 15, BLOCK_SIZE_LONG, BLOCK_SIZE_LONG)];
                System.arraycopy(data, 0, buf, 0, data.length);
                req[len++] = 0x01;
                req[len++] = 0x11;
                req[len++] = 0x10;
                req[len++] = 0x25;
                req[len++] = (byte) engine;
                req[len++] = (byte) mKeyIdx;
                req[len++] = 0x01;
                req[len++] = 0x00;
                System.arraycopy(buf, 0, req, len, buf.length);
                len += buf.length;
                byte[] params = Arrays.copyOf(req, len);
                // reqLen is the size of the reply buffer, not of the request.
                reqLen = data.length + 5;
                buf = new byte[reqLen];
                r = execCmd(1, (byte) 0x15, (byte) 0xDC, params, buf, 3000);
            } else {
                buf = new byte[MathUtil.alignUp(data.length, 7, BLOCK_SIZE_SHORT, BLOCK_SIZE_SHORT)];
                System.arraycopy(data, 0, buf, 0, data.length);
                req[len++] = engine == 1 ? (byte) 0x42 : (byte) 0x41;
                req[len++] = 0x00;
                req[len++] = 1;
                req[len++] = (byte) mKeyIdx;
                System.arraycopy(buf, 0, req, len, buf.length);
                len += buf.length;
                byte[] params = Arrays.copyOf(req, len);
                reqLen = data.length + 1;
                buf = new byte[reqLen];
                r = execCmd(1, (byte) 0x12, (byte) 0xDD, params, buf, 3000);
            }
            // flag starts at 5 and becomes 1 only when fm is 0; it is the count of leading reply
            // bytes dropped.
            if (fm == 0) {
                flag = 1;
            }
            if (r > 0) {
                Logger.info("desByWorkKey {}", flag);
                return Arrays.copyOfRange(buf, flag, buf.length);
            }
            Logger.info("desByWorkKey {}", r);
            return null;
        }
    }

    /**
     * 计算MAC，仅新型号密码键盘支持
     * @param wKeyIdx 工作密钥号
     * @param aid 附加数据，可为 null
     * @param data 待计算数据
     * @param fm 0：8字节分组，其他：16字节分组
     * @param engine MAC算法：0、1、2
     * @return MAC值，失败返回 null
     */
    public byte[] calcMac(int wKeyIdx, byte[] aid, byte[] data, int fm, int engine){
        // Works on new pads only. It returns null when closed, on an older model, for null data,
        // for an engine outside 0 to 2, or for engine 1 or 2 with fm 1. Engine 0 is computed by
        // calcEcbMac, which uses the pad only for block encryption. Engines 1 and 2 are one 0xDD
        // command.
        Logger.debug("Enter calcMac");
        if (data == null || isClosed() || !isNewModel) {
            Logger.info("data null");
            return null;
        }
        if (engine != 0 && engine != 1 && engine != 2) {
            Logger.info("Mac alg not support");
            return null;
        }
        if(engine ==1 || engine == 2){
            if(fm==1){
                return null;
            }
        }
        byte cmd = (byte) 0xDD;
        if (engine == 0) {
            return calcEcbMac(wKeyIdx, fm, data);
        }
        // 数据按分组长度补齐
        int alignment = 8;
        if (fm != 0) {
            alignment = BLOCK_SIZE_LONG;
        }
        // Pads data to whole blocks. For example, 20 bytes with fm 0 become 3 blocks of 8, so 24
        // bytes with 4 trailing zeros.
        int numBlocks = (data.length + alignment - 1) / alignment;
        byte[] input = new byte[numBlocks * alignment];
        System.arraycopy(data, 0, input, 0, data.length);
        byte[] req = new byte[16 + numBlocks * alignment];
        byte[] resp = new byte[16];
        int len = 0;
        // Payload: A6, slot, 00 for engine 1 or 01 for engine 2, the two-byte padded length, the
        // AID length (0 when null), the AID, then the padded data. req has 16 bytes beyond the
        // data and the header takes 6, so the AID may be at most 10 bytes.
        req[len++] = (byte) 0xA6;
        req[len++] = (byte) wKeyIdx;
        req[len++] = (byte) (engine == 1 ? 0x00 : 0x01);
        req[len++] = (byte) ((numBlocks * alignment) / 256);
        req[len++] = (byte) ((numBlocks * alignment) % 256);
        if (aid == null) {
            req[len++] = 0;
        } else {
            req[len++] = (byte) aid.length;
            System.arraycopy(aid, 0, req, len, aid.length);
            len += aid.length;
        }
        System.arraycopy(input, 0, req, len, input.length);
        len += input.length;
        byte[] params = Arrays.copyOf(req, len);
        int r = execCmd(1, (byte) 0x12, cmd, params, resp, Math.max(input.length, 3000));
        Logger.info(" execCmd = {}", r);
        if (r <= 0 || resp[0] != 0) {
            Logger.debug(" result = {}", resp[0]);
            return null;
        } else {
            // r is at most 16 because resp is 16 bytes, and byte 0 is the status. At most 15 MAC
            // bytes come back.
            return Arrays.copyOfRange(resp, 1, Math.min(resp.length, r));
        }
    }

    /**
     * ECB mac计算
     * @param aid 工作密钥号
     * @param mode 0：8字节分组(DES)，1：16字节分组(SM4)
     * @param data 待计算数据
     * @return MAC值，失败返回 null
     */
    public final byte[] calcEcbMac(int aid, int mode, byte[] data){
        // Computes a MAC on the host. Data is zero-padded to whole blocks (8 bytes for mode 0, 16
        // otherwise), and all blocks are XORed into one. The uppercase hex text of that value, as
        // bytes, is split into two halves. The first half is encrypted with work key aid, XORed
        // with the second half and encrypted again. The result is the first BLOCK_SIZE bytes of
        // the uppercase hex of that output. Mode 1 encrypts with sm4ByWorkKey; any other mode uses
        // desByWorkKey. For example, 10 bytes in mode 0 pad to 16, and two 8-byte blocks XOR into
        // 8 bytes.
        if(data == null){
            return null;
        }
        int BLOCK_SIZE = BLOCK_SIZE_SHORT;
        if(mode != 0){ //mode = 0 单倍长密钥,mode != 0 双倍长密钥
            BLOCK_SIZE = BLOCK_SIZE_LONG;
        }
        int blockNum = (data.length+BLOCK_SIZE-1)/BLOCK_SIZE;
        int dataLen = blockNum*BLOCK_SIZE;
        byte[] data2 = new byte[dataLen];
        System.arraycopy(data, 0, data2, 0, data.length);
        Logger.info("ecb srcData \n{}", HexUtil.toHexDump(data2));
        byte iv[] = new byte[BLOCK_SIZE];
        byte buffer[];
        for(int i=0;i<dataLen/BLOCK_SIZE;i++){
            iv = HexUtil.xor(iv, Arrays.copyOfRange(data2, i * BLOCK_SIZE, (i * BLOCK_SIZE) + BLOCK_SIZE));
            // XOR starts from the zero-filled iv, so after the loop iv holds the XOR of every
            // block. A null from HexUtil.xor aborts with null.
            if(iv == null){
                return null;
            }
        }
        Logger.info("final Xor result {}", HexUtil.bytesToHex(iv));
        //xor result change to upper case ASCII
        byte[] asciiBytes = HexUtil.toAsciiBytes(HexUtil.bytesToHex(iv).toUpperCase());
        Logger.info("to asc {}", HexUtil.bytesToHex(asciiBytes));
        //first block encrypt
        if(mode == 1){
            buffer = sm4ByWorkKey(aid, Arrays.copyOfRange(asciiBytes, 0, BLOCK_SIZE), 0);
        }else{
            buffer = desByWorkKey(aid, Arrays.copyOfRange(asciiBytes, 0, BLOCK_SIZE), 0, 0);
        }
        if (buffer != null) {
            Logger.info("first {} byte encrypt {}", BLOCK_SIZE, HexUtil.bytesToHex(buffer));
            byte[] xored = HexUtil.xor(buffer, Arrays.copyOfRange(asciiBytes, BLOCK_SIZE, BLOCK_SIZE * 2));
            if(xored == null){
                return null;
            }
            Logger.info("xor last {} byte {}", BLOCK_SIZE, HexUtil.bytesToHex(xored));
            // Only the first encryption's output is zeroed before buffer is reassigned.
            Arrays.fill(buffer,(byte) 0);
            //last block encrypt
            if(mode == 1){
                buffer = sm4ByWorkKey(aid, xored, 0);
            }else{
                buffer = desByWorkKey(aid, xored, 0, 0);
            }
        }
        // buffer is null here if either encryption failed.
        if(buffer != null){
            Logger.info("last {} byte encrypt {}", BLOCK_SIZE, HexUtil.bytesToHex(buffer));
            buffer = HexUtil.toAsciiBytes(HexUtil.bytesToHex(buffer).toUpperCase());
            Logger.info("to asc {}", HexUtil.bytesToHex(buffer));
            buffer = Arrays.copyOfRange(buffer, 0, BLOCK_SIZE);
            Logger.info("ecb {}", HexUtil.bytesToHex(buffer));
            return buffer;
        }
        return null;
    }

    public int writeMasterKey(int mKeyIdx, byte[] data, int mode) {
        // Writes a plaintext master key. New pads take one 0xDD command with 0x90, a key type (3
        // when mode is 1, else 0 for 8 bytes and 1 otherwise), the slot, the length and the key. 0
        // comes back only when at least one reply byte arrives and it is 0. Older pads ignore
        // mode: they send 0xEE with nine FF bytes (100 ms), then 0xFB with the slot and key. Any
        // nonzero result from the first step is returned.
        byte[] req = new byte[128];
        byte[] resp = new byte[64];
        Logger.debug("Enter writeMasterKey");
        if (isClosed()) return -1;

        if (isNewModel) {
            byte cmd = (byte) 0xDD;
            int tmp = (1 == mode ? 3 : (data.length == BLOCK_SIZE_SHORT ? 0x00 : 0x01));
            byte info = (byte)tmp;
            req[0] = (byte) 0x90;
            req[1] = info;
            req[2] = (byte) mKeyIdx;
            req[3] =(byte) data.length;
            System.arraycopy(data, 0, req, 4, data.length);
            int r = execCmd(1, (byte) 0x12, cmd, Arrays.copyOf(req, 4 + data.length), resp, 3000);
            byte retCode = resp[0];
            Logger.info("execCmd {}", r);
            if (r < 1 || retCode != 0x00) {
                return -1;
            }
            return 0;
        } else {

            byte cmd;
            // keyLen holds the slot, not a length. It is offset by 103 for keys that are not 8
            // bytes, so slot 1 with a 16-byte key becomes 104.
            int len = 0;
            //0: 单倍长  其他: 双倍长
            byte keyLen = (byte) (data.length != BLOCK_SIZE_SHORT ? 103 + mKeyIdx : mKeyIdx);
            //密钥注入模式
            cmd = (byte) 0xEE;
            Arrays.fill(req, 0, 9, (byte) 0xFF);
            int r = execCmd(0, (byte) 0x12, cmd, Arrays.copyOf(req, 9), null, 100);
            Logger.info("UPDATE_MK_MODE {}", r);
            if (r != 0) {
                return r;
            }
            //注入密钥
            cmd = (byte) 0xFB;
            req[len++] = keyLen;
            System.arraycopy(data, 0, req, len, data.length);
            len += data.length;
            r = execCmd(0, (byte) 0x12, cmd, Arrays.copyOf(req, len), null, 500);
            Logger.info("UPDATE_MK {}", r);
            return r;
        }
    }

    /***
     * RSA加密PIN输入
     * @param modulus  RSA 公钥模 长度不固定
     * @param aid 保留字段，按 4 字节发送
     * @param pinMinLen 输入密码的最小位数 4~12
     * @param pinMaxLen 输入密码的最大位数
     * @param pan  卡号
     * @param timeOut 超时时间(秒)
     * @param callback 结果回调
     * @return 错误码(0:成功)
     */
    public int inputPinRsa(byte[] modulus, int aid, int pinMinLen, int pinMaxLen, String pan, int timeOut, final ResponseCallback callback) {
        // Starts PIN entry with a public-key modulus sent to the pad. It returns like inputPin,
        // with -2 also for a null modulus or one longer than 0xFFFF bytes. Payload (0x15/0xE9): 00
        // 05, the 8-byte PAN block, 01 min max, a two-byte modulus length, the modulus, then four
        // bytes from aid. The callback passes data from index 1 when data[0] is 1, and null
        // otherwise.
        byte[] req = new byte[1024];
        byte[] result = new byte[8];
        int len = 0;
        //参数校验
        if (isClosed()) return -1;
        if (modulus == null || modulus.length > 0xFFFF) {
            Logger.debug("pkModule param err");
            return -2;
        }
        if (pan != null && pan.length() > 12) {
            Logger.debug("pan length = {}", pan.length());
            byte[] bytes = HexUtil.hexToBytes(pan.substring(pan.length() - 13, pan.length() - 1));
            System.arraycopy(bytes, 0, result, 2, 6);
        }
        ResponseCallback callbackSub = new ResponseCallback() {
            @Override
            public void onResponse(int ret, byte[] data) {
                Logger.debug("retCode = {}", ret);
                if (!hasNewModel(PinPadDevice.this) && ret == 0) {
                    cancel();
                }
                byte[] newResult = null;
                if (ret == 0) {
                    if (data[0] == 1) {
                        newResult = Arrays.copyOfRange(data, 1, data.length);
                    }
                }
                callback.onResponse(ret, newResult);
            }
        };

        Logger.debug("Enter inputPinRsa");
        if (pinMinLen > pinMaxLen ||
                pinMinLen < 4 || pinMaxLen > 12 || timeOut < 0 ||
                callback == null) {
            Logger.debug("param error");
            return -2;
        }
        Arrays.fill(req, (byte) 0x00);
        req[len++] = (byte) 0x00;
        req[len++] = (byte) 0x05;
        System.arraycopy(result, 0, req, len, result.length);
        len += result.length;
        req[len++] = 1;
        req[len++] = (byte) pinMinLen;
        req[len++] = (byte) pinMaxLen;

        //PIN加密密钥
        final byte pinKeyA[] = HexUtil.intToBytes(modulus.length);
        // The length is bytes 2 and 3 of the four from HexUtil.intToBytes. The 19 fixed bytes plus
        // the modulus must fit the 1024-byte buffer, so the modulus may be at most 1005 bytes.
        System.arraycopy(pinKeyA, 2, req, len, 2);
        len += 2;
        System.arraycopy(modulus, 0, req, len, modulus.length);
        len += modulus.length;

        //保留字段
        final byte pinKeyB[] = HexUtil.intToBytes(aid);

        System.arraycopy(pinKeyB, 0, req, len, 4);
        len += 4;
        byte[] params = Arrays.copyOf(req, len);

        //指令消息执行
        int r = startReceive(buildCommand((byte) 0x15, (byte) 0xE9, params), timeOut * 1000, callbackSub);
        Logger.info("inputPin {}", r);
        return r;
    }

    /***
     * 获取随机数
     * @param out 随机数输出缓冲区
     * @return 错误码(0:成功)
     */
    public int getRandom(byte[] out) {
        // Fills out with random bytes from new pads only; older pads get -1. The request is A7 and
        // a two-byte count, and the reply is a status byte followed by the bytes. The return is -2
        // for a null out. It is -1 when closed, when nothing returns, or when the status is
        // nonzero.
        int r = 0;
        Logger.debug("Enter getRandom");
        if (out == null) {
            Logger.info("rand null");
            return -2;
        }
        if (isClosed()) return -1;
        if (isNewModel) {
            byte[] req = new byte[16];
            byte[] resp = new byte[out.length + 1];
            byte cmd = (byte) 0xDD;
            int len = 0;
            req[len++] = (byte) 0xA7;           //Tag
            req[len++] = (byte) (out.length / 256);    //length
            req[len++] = (byte) (out.length % 256);
            byte[] params = Arrays.copyOf(req, len);
            r = execCmd(1, (byte) 0x12, cmd, params, resp, 3000);
            Logger.info(" execCmd = {}", r);
            if (r <= 0 || resp[0] != 0) {
                Logger.debug(" result = {}", resp[0]);
                r = -1;
            } else {
                System.arraycopy(resp, 1, out, 0, out.length);
                r = 0;
            }
        }
        else {
            r  =  -1;
        }
        return r;
    }

    /**
     * 密码键盘取消
     */
    public void cancel() {
        // Sends 0x13/0x8C, waits 20 ms and only logs the outcome. It then clears all listeners on
        // the reader, ending delivery to any handler still registered by execCmd or startReceive.
        byte[] resp = new byte[16];
        if (isClosed()) return;

        Logger.debug("Enter cancel");
        byte cmd = (byte) 0x8C;
        int r = execCmd(0, (byte) 0x13, cmd, null, resp, 20);
        Logger.info("cancel ret = {}", r);
        channel.clearListeners();
    }

    public byte[] desByWorkKey(int wKeyIdx, byte[] data, int mode, int engine) {
        // Runs data through work key wKeyIdx with command 0xDD. The control byte ORs 0x80 when
        // engine is 0 with 1 or 2 from mode, so engine 0 and mode 1 give 0x81. Inputs over 128
        // bytes switch the tag from 0x12 to 0x15. The wait is at least 1 s and grows to
        // data.length ms for inputs over 1000 bytes. The first reply byte is dropped, and null
        // comes back only when execCmd fails.
        int len = 0;
        Logger.debug("Enter desByWorkKey");
        if (data == null) {
            Logger.info("data null");
            return null;
        }
        if (isClosed()) return null;
        byte defValue = 0;
        if (engine == 0) {
            defValue |= (byte) 0x80;
        }
        if (mode == 1) {
            defValue |= 0x1;
        } else if (mode == 2) {
            defValue |= 0x2;
        }
        byte[] req = new byte[data.length + 16];
        byte[] resp = new byte[data.length + 1];
        req[len++] = 0x21;
        req[len++] = defValue;
        req[len++] = (byte) wKeyIdx;
        req[len++] = 1;
        req[len++] = 0x00;
        System.arraycopy(data, 0, req, len, data.length);
        len += data.length;
        byte[] params = Arrays.copyOf(req, len);
        int r = execCmd(1, data.length > 128 ? (byte) 0x15 : (byte) 0x12, (byte) 0xDD, params, resp, Math.max(data.length, 1000));
        if (r < 0) {
            Logger.info("desByWorkKey {}", r);
            return null;
        }
        return Arrays.copyOfRange(resp, 1, resp.length);
    }

    /**
     * Static bridge that lets the anonymous handlers in execCmd store a reply in pendingResponses.
     */
    public static void storeResponse(PinPadDevice pinPad, String key, Frame resp) {
        pinPad.putResponse(key, resp);
    }

    private void putResponse(String key, Frame resp) {
        pendingResponses.put(key, resp);
    }

    /**
     * Every request frame carries type 1 and device 3 with the caller's tag and command. data may
     * be null, as in getDeviceInfo and cancel.
     */
    private Frame buildCommand(byte tag, byte cmd, byte[] data) {
        Frame frame = new Frame(0);
        frame.type = 1;
        frame.device = 3;
        frame.command = cmd;
        frame.tag = tag;
        frame.data = data;
        return frame;
    }

    //合并发送指令到密码键盘以及接收返回
    public final int startReceive(final Frame frame, final int timOut, final ResponseCallback callback) {
        // Asynchronous counterpart of execCmd, used for PIN entry. It returns -2 for null
        // arguments; otherwise it starts a max-priority thread and returns 0 at once. The thread
        // registers a handler, sends the frame and waits up to timOut ms. Results reach the
        // callback from the handler or the thread.
        if (frame == null || callback == null) return -2;
        Thread thread = new Thread("receive thread") {
            public int result;
            public boolean receive = false;
            public final CountDownLatch latch = new CountDownLatch(1);
            @Override
            public void run() {
                super.run();
                // 0x20 is only logged and waiting continues. 0x2F and 0xE4 give -1, and 0x8C and
                // 0xBC give -6. 0xE5 and every other command give 0 with the frame data. Every
                // case except 0x20 releases the latch.
                final ChunkFrameHandler observer = new ChunkFrameHandler(getCommInterface(PinPadDevice.this)) {
                    @Override
                    public void handlePacket(Frame resp) {
                        Logger.info(String.format(Locale.US, "notifyMessage cmd = %02X", resp.command));
                        switch (resp.command) {
                            case 0x20:
                                Logger.info("notifyMessage Ok data");
                                break;
                            case 0x2F:
                            case (byte) 0xE4:
                                Logger.debug("response Data error");
                                callback.onResponse(-1, null);
                                latch.countDown();
                                break;
                            case (byte) 0x8C:
                            case (byte) 0xBC:
                                Logger.debug("response cancel");
                                callback.onResponse(-6, null);
                                latch.countDown();
                                break;
                            case (byte) 0xE5:
                                Logger.debug("response CMD_PIN_INPUT_OK");
                                callback.onResponse(0, resp.data);
                                latch.countDown();
                                break;
                            default:
                                callback.onResponse(0, resp.data);
                                latch.countDown();
                                break;
                        }
                    }
                };
                // 注册监听
                channel.addListener(observer);
                // On a send failure the handler is removed and the callback gets -1 without any
                // wait.
                result = observer.sendPacket(frame);
                if (result < 0) {
                    Logger.info("sendData err = {}", result);
                    channel.removeListener(observer);
                    callback.onResponse(-1, null);
                    return;
                }

                Logger.info("execCmd | registerObserver ret = {}", result);
                try {
                    // An interrupt leaves receive false, so it is reported like a timeout with -3.
                    receive = latch.await(timOut, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 移除监听
                Logger.info("execCmd | removeObserver");
                channel.removeListener(observer);
                if (!receive) {
                    callback.onResponse(-3, null);
                }
            }
        };
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        return 0;
    }

    /**
     * msg 指令集执行
     * @param mode 0：接收 0x20 应答数据，其他：忽略 0x20 应答
     * @param tag 指令类型
     * @param cmd 指令
     * @param data 指令数据，可为 null
     * @param out 应答数据输出缓冲区，可为 null
     * @param timeout 超时时间(毫秒)
     * @return 应答数据长度，失败返回负数
     */
    public final int execCmd(int mode, byte tag, byte cmd, byte[] data, byte[] out, int timeout) {
        // The key is the command byte as hex text; handlePacket stores under it and takeResponse
        // reads it. The return is -1 on send failure or a 0xF3/0x2F reply, and -3 on timeout,
        // interrupt or no stored reply. Otherwise it is the count of data bytes copied into out,
        // capped at out.length, or 0 when out or the reply data is null.
        final String key = HexUtil.byteToHex(cmd);
        final CountDownLatch latch = new CountDownLatch(1);
        Logger.debug("timeOut = {}", timeout);

        final ChunkFrameHandler msgFrameHandler = new ChunkFrameHandler(commInterface) {
            @Override
            public void handlePacket(Frame resp) {
                // Every frame except a 0x20 skipped in nonzero mode is stored and releases the
                // latch; a later frame before removal overwrites it. 0xF4, 0xF3 and 0x2F differ
                // here only in logging, and the status is judged after the wait.
                switch (resp.command) {
                    case 0x20:
                        if (mode != 0) return;
                        storeResponse(PinPadDevice.this, key, resp);
                        latch.countDown();
                        break;
                    case 0x2F:
                        Logger.debug("response Data error");
                        storeResponse(PinPadDevice.this, key, resp);
                        latch.countDown();
                        break;
                    case (byte) 0xF4:
                        storeResponse(PinPadDevice.this, key, resp);
                        Logger.debug("cmd exec ok");
                        latch.countDown();
                        break;
                    case (byte) 0xF3:
                        Logger.debug("cmd exec error");
                        storeResponse(PinPadDevice.this, key, resp);
                        latch.countDown();
                        break;
                    default:
                        storeResponse(PinPadDevice.this, key, resp);
                        latch.countDown();
                        break;
                }
            }
        };

        channel.addListener(msgFrameHandler);
        int result = msgFrameHandler.sendPacket(buildCommand(tag, cmd, data));
        if (result < 0) {
            Logger.info("sendData err = {}", result);
            channel.removeListener(msgFrameHandler);
            return -1;
        }

        boolean receive = false;
        try {
            receive = latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Removing the handler before reading means it can no longer store anything once the reply
        // is taken.
        channel.removeListener(msgFrameHandler);
        Frame resp = takeResponse(key);
        // A reply stored after the wait expired is still consumed, and the call reports -3 because
        // receive is false.
        if (!receive || resp == null) {
            Logger.info("time out");
            return -3;
        }
        if (resp.command == (byte) 0xF3
                || resp.command == 0x2F) {
            return -1;
        }

        if (resp.data != null && out != null) {
            int n = Math.min(resp.data.length, out.length);
            System.arraycopy(resp.data, 0, out, 0, n);
            return n;
        } else {
            return 0;
        }
    }

    /**
     * Sets the entry to null instead of removing it, so each stored reply is returned once. A key
     * never stored also yields null.
     */
    private Frame takeResponse(String key) {
        Frame data = pendingResponses.get(key);
        if (data != null) {
            pendingResponses.put(key, null);
        }
        return data;
    }

    /**
     * Static accessors used by the anonymous handlers and callbacks to reach this instance's
     * state.
     */
    public static boolean hasNewModel(PinPadDevice pinPad) {
        return pinPad.isNewModel;
    }

    public static Transport getCommInterface(PinPadDevice pinPad) {
        return pinPad.commInterface;
    }

    public static StateFrameReader getChannel(PinPadDevice pinPad) {
        return pinPad.channel;
    }

    /**
     * Reports closed when either the transport or the reader is null, as before open or after
     * close. Operations call this before sending and then return -1 or null.
     */
    @Override
    public boolean isClosed() {
        if (commInterface == null || channel == null) {
            Logger.info("Device is closed!");
            return true;
        }
        return false;
    }

}
