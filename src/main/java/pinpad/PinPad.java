/*
 * Drives an external PIN pad through a byte Transport: by default a serial port opened by handle
 * through Ddi, or any Transport handed to a constructor. Every constructor builds two channels
 * over the same transport: commandChannel carries the PIN, display, key loading, MAC and cipher
 * frames, and sessionChannel carries only the signature exchange. The key methods derive device
 * slot bytes in two ways: from getActiveKeyIndex for working keys, and from idx + KEY_OFFSET + 2
 * for 16 and 24-byte master keys. loadEncryptedMasterKey unwraps a key with decryptMasterKeyBlob,
 * then stores it with writeMasterKey. signData and cancelCommand share the signInProgress flag,
 * which decides which channel a cancel goes to.
 */
package pinpad;

import app.protocol.CommandChannel;
import app.protocol.FrameListener;
import app.protocol.PinPadComm;
import apdu.LimitSet;
import calc.IndexMath;
import comm.frame.Transport;
import com.dorvovan.libpboc.EmvCore;
import com.dorvovan.libpboc.EmvL2;
import com.xinguodu.ddiinterface.Ddi;
import common.MathUtil;
import device.model.DeviceStatus;
import util3.CryptoUtil;
import app.util.HexUtil;
import util3.Logger;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * Wrapper around an external PinPad reached over a serial port through
 * {@link com.xinguodu.ddiinterface.Ddi}.
 *
 * <p>Exposes PIN capture, signature capture, MAC calculation, key loading
 * and symmetric cryptographic operations.</p>
 */
public class PinPad {
    /**
     * Passed to the LimitSet constructor that creates the initial serialConfig; the default
     * constructor then overwrites its values in configureSerialPort.
     */
    public static final int    MODE_DEFAULT = 0;
    public static final byte[] DEFAULT_SEED  = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Slot offset for 16 and 24-byte master keys and for master-key cipher operations: slot = idx
     * + KEY_OFFSET + 2, so idx 5 gives slot 108, while 8-byte keys use idx itself.
     */
    public static final int    KEY_OFFSET    = 101;
    /**
     * Inclusive upper bound for every key index check, giving 21 indexes from 0 to 20; several
     * methods compare against the literal 20, which is the same bound.
     */
    public static final int    MAX_KEY_INDEX = 20;


    public static final int BLOCK_16  = 0x10;
    public static final int KEY_LEN_8  = 8;
    public static final int KEY_LEN_24 = 24;

    /**
     * Port handle read by the default transport on each call, so changing it later redirects all
     * following traffic; configureSerialPort resets it to 0.
     */
    public               int         portHandle;
    /**
     * Channel for all framed commands except the signature exchange; it shares the transport with
     * sessionChannel.
     */
    public PinPadComm commandChannel;
    /**
     * Serial parameters handed with the handle to Ddi.i in available(); set by configureSerialPort
     * or copied from a DeviceStatus.
     */
    public LimitSet    serialConfig = new LimitSet(MODE_DEFAULT);

    /**
     * True from a successful signature init until the signature callback runs or the async request
     * fails; cancelCommand reads it to pick the channel to cancel.
     */
    public boolean   signInProgress = false;
    /**
     * Channel used only by signData and by cancelCommand while a signature is pending.
     */
    public CommandChannel sessionChannel;
    /**
     * Default transport built when the object is created; as an inner class it reads portHandle
     * and serialConfig from this object at each call, not at creation.
     */
    public Transport transport        = new Transport() {

        @Override
        public void close() {
            Ddi.ddi_com_close(portHandle);
        }

        @Override
        public int  available() {
            Logger.debug("mCon =  {}", portHandle);
            return Ddi.i(portHandle, serialConfig);
        }

        @Override
        public void reset() {
            Logger.debug("clear buffer");
            Ddi.ddi_com_clear(portHandle);

        }

        @Override
        public int  send(byte[] buffer, int len) {
            return Ddi.ddi_com_write(portHandle, buffer, len);

        }

        @Override
        public int  read(byte[] buffer, int len) {
            Logger.debug("len:{}", len);
            // Remaps the Ddi read result: -1 becomes 0, any other non-positive value becomes -1,
            // and positive byte counts pass through, so a raw 0 is reported as -1 and a raw -1 as
            // 0.
            int ret = Ddi.ddi_com_read(portHandle, buffer, len);
            if (ret == -1) {
                ret = 0;
            } else if (ret <= 0) {
                ret = -1;
            }
            return ret;

        }
    };

    /**
     * Constructs the helper with the default serial parameters.
     */
    public PinPad() {
        // Serial defaults are applied before the channels are built.
        configureSerialPort();
        commandChannel = new PinPadComm(transport);
        sessionChannel = new CommandChannel(transport);
    }

    /**
     * Initializes the wrapper with an externally managed transport. A
     * non-null {@link Transport} replaces the default Ddi serial transport.
     */
    public PinPad(Transport transport) {
        // A null argument keeps the Ddi serial transport, but unlike the default constructor this
        // one never calls configureSerialPort, so serialConfig keeps its MODE_DEFAULT values and
        // portHandle stays 0.
        if (transport != null) {
            this.transport = transport;
        }
        // The channels are created after the transport choice, so both of them wrap the
        // replacement when one is given.
        commandChannel = new PinPadComm(this.transport);
        sessionChannel = new CommandChannel(this.transport);

    }

    /**
     * Configures the serial port from the given {@link DeviceStatus}
     * descriptor and stores the port handle.
     *
     * @param port   DDI port handle.
     * @param status DeviceStatus containing serial parameters or {@code null}
     *               to fall back to defaults.
     */
    public PinPad(int port, DeviceStatus status) {
        // With no descriptor this behaves like the default constructor for serial settings, but
        // portHandle is still taken from the argument afterwards.
        if (status == null) {
            this.configureSerialPort();
        } else {
            this.serialConfig.min = status.getStatus();
            // The flag character is mapped to the warn value: 'n' gives 0, 'o' gives 1, 'e' gives
            // 2, and any other character also gives 1.
            switch (status.getFlag()) {
                case 'n':
                    this.serialConfig.setWarn(0);
                    break;
                case 'o':
                    this.serialConfig.setWarn(1);
                    break;
                case 'e':
                    this.serialConfig.setWarn(2);
                    break;
                default:
                    this.serialConfig.setWarn(1);
            }

            this.serialConfig.setMax(status.getCount());
            this.serialConfig.setAlert(status.getLevel());
        }

        // Set after configureSerialPort, so the zero it writes is always replaced by the given
        // handle.
        this.portHandle = port;
        this.commandChannel = new PinPadComm(this.transport);
        this.sessionChannel = new CommandChannel(this.transport);

    }


    /**
     * Collects an offline PIN block using an 8-byte random session key and
     * passes the ciphertext to {@link EmvCore}/{@link EmvL2}.
     *
     * @param minLen   minimum PIN length (only logged).
     * @param maxLen   maximum PIN length (at most 12 digits).
     * @param timeout  user interaction timeout.
     * @param listener callback receiving either ciphertext or the error.
     * @return {@code 0} once the request succeeds asynchronously or an error
     * code when parameters are invalid / issuance fails.
     */
    public int inputOfflinePin(final int minLen, int maxLen, int timeout, final PinInputListener2 listener) {
        Logger.debug("External PinPad inputOfflinePin minLen:{} maxLen:{}", minLen, maxLen);
        // minLen is not checked here; only maxLen above 12, a negative timeout or a null listener
        // are rejected, with -2, before anything is sent.
        if (maxLen > 12 || timeout < 0 || listener == null) {
            Logger.error("param error");
            return -2;
        }
        // Eight random session bytes; the same array is sent to the pad first and later handed to
        // EmvCore and EmvL2 together with the returned ciphertext.
        final byte[] random = new byte[8];
        final Random  rand   = new SecureRandom();
        for (int i = 0; i < random.length; i++) {
            random[i] = (byte) rand.nextInt(255);
        }
        FrameListener packetListener             = new FrameListener() {
            @Override
            public void onData(int status, byte[] data) {
                // Any non-zero frame status first cancels the pending command, then reports that
                // status to the listener with no data.
                if (status != 0) {
                    cancelCommand();
                    listener.onInputResult(status, null);
                    return;
                }
                // A null payload with status 0 ends without any callback, so the listener is never
                // told of the result.
                if (data != null) {
                    switch (data[0]) {
                        case 0:
                            Logger.debug("PinPad_No_Pin_Input");
                            listener.onInputResult(-7003, null);
                            return;
                        case 1:
                            Logger.debug("PinPad_Input OK");
                            // The first payload byte is the result code; for code 1 a payload
                            // longer than 16 bytes yields the 16 bytes at 1..16, otherwise the 8
                            // bytes at 1..8, for example 17 bytes in gives 16 out and 9 bytes in
                            // gives 8 out.
                            if (data.length > 16) {
                                EmvCore.instance.setEmvOfflineCipher(random, Arrays.copyOfRange(data, 1, 17));
                                EmvL2.instance.setEmvOfflineCipher(random, Arrays.copyOfRange(data, 1, 17));
                                listener.onInputResult(0, Arrays.copyOfRange(data, 1, 17));
                            } else {
                                EmvCore.instance.setEmvOfflineCipher(random, Arrays.copyOfRange(data, 1, 9));
                                EmvL2.instance.setEmvOfflineCipher(random, Arrays.copyOfRange(data, 1, 9));
                                listener.onInputResult(0, Arrays.copyOfRange(data, 1, 9));

                            }


                            return;


                        // Any result code other than 0 or 1 is reported as status 0 with null
                        // data.
                        default:
                            Logger.debug("PinPad_ Other");
                            listener.onInputResult(0, null);

                    }


                }

            }
        };
        // Step one sends the session bytes with a wait of 10 and must return 0; otherwise its code
        // is returned and the PIN prompt is never started.
        int                 ret                  = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0x8b, random, null,
                                                                                    10);
        Logger.debug("send data ret:{}", ret);
        if (ret != 0) {
            return ret;
        }
        // Step two sends maxLen followed by the fixed byte 0x55; the return only says whether the
        // async request started, and the PIN arrives later in packetListener.
        final byte[] param = new byte[]{(byte) maxLen, (byte) 0x55};
        ret = commandChannel.sendAsync((byte) 0x12, (byte) 0xe9, param, timeout, packetListener);
        Logger.debug("inputOfflinePin ret:{}", ret);
        return ret;
    }

    /**
     * Offline PIN collection variant that decrypts the PIN with the session
     * key and returns a block made of "1234", the PIN digits left-padded with
     * zeros to six digits, and the supplied data.
     */
    public int inputOfflinePinWithKey(final int minLen, int maxLen, int timeout, final byte[] par,
            final PinInputListener2 listener) {
        Logger.debug("External PinPad inputOfflinePin minLen:{} maxLen:{}", minLen, maxLen);
        if (maxLen > 12 || timeout < 0 || listener == null) {
            Logger.error("param error");
            return -2;
        }
        final byte[] random = new byte[8];
        final Random  rand   = new SecureRandom();
        for (int i = 0; i < random.length; i++) {
            random[i] = (byte) rand.nextInt(255);
        }
        FrameListener packetListener             = new FrameListener() {
            @Override
            public void onData(int status, byte[] data) {
                if (status != 0) {
                    cancelCommand();
                    listener.onInputResult(status, null);
                    return;
                }
                if (data != null) {
                    switch (data[0]) {
                        case 0:
                            Logger.debug("PinPad_No_Pin_Input");
                            listener.onInputResult(-7003, null);
                            return;
                        case 1:
                            Logger.debug("PinPad_Input OK");
                            // Only payload bytes 1..8 are used and passed to CryptoUtil.decrypt
                            // with the session bytes as the key argument; copyOfRange zero-fills
                            // if the payload is shorter.
                            byte[] dt        = Arrays.copyOfRange(data, 1, 9);
                            byte[] decryptDt = CryptoUtil.decrypt(random, dt);
                            // The first decrypted byte is read as the digit count and the rest is
                            // turned into hex, so each hex character stands for one digit.
                            int    len       = decryptDt[0];
                            String pin       = HexUtil.toHexString(Arrays.copyOfRange(decryptDt, 1, decryptDt.length));
                            StringBuilder      pinBuffer = new StringBuilder("1234");
                            // Digits are fixed at six: with len 4 and hex "1234FF…", the buffer
                            // becomes "1234" + "00" + "1234"; with len 8 only the first six digits
                            // are kept.
                            if (len >= 6) {
                                pinBuffer.append(pin.substring(0, 6));
                            } else {
                                for (int i = 0; i < 6 - len; i++) {
                                    pinBuffer.append("0");
                                }
                                pinBuffer.append(pin.substring(0, len));
                            }
                            // The caller's bytes are formatted and appended after the PIN digits,
                            // and the whole string is converted back to bytes for the listener.
                            pinBuffer.append(HexUtil.formatBytes(par));

                            listener.onInputResult(0, HexUtil.hexToBytes(pinBuffer.toString()));


                            return;

                        default:
                            Logger.debug("PinPad_ Other");
                            listener.onInputResult(0, null);

                    }


                }

            }
        };
        int                 ret                  = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0x8b, random, null,
                                                                                    10);
        Logger.debug("send data ret:{}", ret);
        if (ret != 0) {
            return ret;
        }
        final byte[] param = new byte[]{(byte) maxLen, (byte) 0x55};
        ret = commandChannel.sendAsync((byte) 0x12, (byte) 0xe9, param, timeout, packetListener);
        Logger.debug("inputOfflinePin ret:{}", ret);
        return ret;


    }


    /**
     * Shows text on the PinPad display, then clears and closes the transport.
     */
    public int pinPadDisplay(int idx, int splitDisplay, boolean typeFace, byte[] content) {
        // The frame is built in a 128-byte buffer with a 6-byte header and terminator, so content
        // longer than 122 bytes makes arraycopy or the terminator write throw.
        byte[] data = new byte[128];
        if (idx < 1 || content == null) {
            return -2;
        }
        data[0] = (byte) 0xa0;
        // idx is 1-based for callers and sent 0-based, so idx 1 goes out as 0; values below 1 were
        // rejected above.
        data[1] = (byte) (idx - 1);
        data[2] = (byte) splitDisplay;
        data[3] = 0x04;
        if (typeFace) {
            data[4] = 0x01;
        } else {
            data[4] = 0x00;
        }
        System.arraycopy(content, 0, data, 5, content.length);
        data[5 + content.length] = 0;
        // Only the used part is sent: for 10 bytes of content the frame is 16 bytes, header plus
        // content plus the zero terminator.
        int ret = commandChannel.sendData((byte) 0x12, (byte) 0xdb, Arrays.copyOf(data, 6 + content.length));

        if (ret != 0) {
            Logger.debug("pinPadDisp err {}", ret);
            ret = -1;
        } else {
            // The ack is awaited only after a successful send, and any non-zero send or ack result
            // is turned into -1.
            ret = commandChannel.waitAck(100);
            if (ret != 0) {
                Logger.debug("Ack err ");
                ret = -1;
            }
        }
        // The transport is cleared and closed on every path, failed send and ack included.
        this.transport.reset();
        this.transport.close();
        return ret;
    }

    /**
     * Launches an online PIN capture under the PIN key that belongs to the
     * given master key index.
     *
     * @param keyIdx        master key index.
     * @param algorithm     PIN block algorithm.
     * @param minLen        minimum PIN length.
     * @param maxLen        maximum PIN length.
     * @param pan           8-byte PAN block.
     * @param timeout       user interaction timeout.
     * @param inputListener callback used to surface results to the caller.
     * @return {@code 0} if the asynchronous request has been accepted or an
     * error code.
     */
    public int inputOnlinePin(int keyIdx, CipherAlgorithm algorithm, int minLen, int maxLen, byte[] pan, int timeout,
            PinInputListener2 inputListener) {
        // data is the request buffer; the listener below shadows it with the response payload
        // inside onData.
        byte[]           random          = new byte[8];
        byte[]           data            = new byte[128];
        Random           random2         = new Random(System.currentTimeMillis());
        // Unlike the offline variants, a non-zero status is passed on without calling
        // cancelCommand first.
        FrameListener packetListener = new FrameListener() {
            @Override
            public void onData(int status, byte[] data) {
                if (status != 0) {
                    inputListener.onInputResult(status, null);
                    return;
                }
                if (data != null) {
                    switch (data[0]) {
                        case 0:
                            Logger.debug("PinPad_No_Pin_Input");
                            inputListener.onInputResult(-7003, null);
                            return;
                        case 1:
                            Logger.debug("PinPad_Input OK");
                            if (data.length > 16) {
                                inputListener.onInputResult(0, Arrays.copyOfRange(data, 1, 17));
                            } else {
                                inputListener.onInputResult(0, Arrays.copyOfRange(data, 1, 9));
                            }

                            return;

                        default:
                            Logger.debug("PinPad_ Other");
                            inputListener.onInputResult(0, null);

                    }


                }

            }
        };

        //KeyIndex check
        if (keyIdx > MAX_KEY_INDEX || keyIdx < 0) {
            Logger.debug("mKeyIdx err {}", keyIdx);
            return -2;
        }
        //Param verify
        if (minLen > maxLen || minLen < 4 || maxLen > 12 || timeout < 0 || inputListener == null) {
            Logger.error("param error");
            return -2;
        }
        for (int i = 0; i < random.length; i++) {
            random[i] = (byte) random2.nextInt(255);
        }
        // The PIN key slot is always taken from the isSM4 = true mapping, whichever algorithm is
        // chosen.
        int index = getActiveKeyIndex(keyIdx,KeyType2.PINKEY,true);
        Logger.debug("CMD_PIN_MODE TMK {}, TPK realIdx {}", keyIdx, index);
        Arrays.fill(data, (byte) 0);
        // pan must hold at least 8 bytes, or arraycopy throws; a null pan throws as well.
        data[0] = (byte) index;
        int len = 10;
        // SM4 frame of 21 bytes: slot, 0x04, eight zero bytes, the 8 PAN bytes at offset 10, then
        // 1, 0x04 and 0x12.
        if (algorithm == CipherAlgorithm.SM4) {
            Logger.debug("Alg SM4 pin");
            data[1] = (byte) 0x04; //SM4 mode
            System.arraycopy(pan, 0, data, 10, 8);
            data[18] = 1;
            data[19] = 0x04;
            data[20] = 0x12;
            len = 21;
        } else {
            // Non-SM4 frame of 10 bytes: slot, 0, then the 8 PAN bytes.
            data[1] = (byte) 0x0;
            System.arraycopy(pan, 0, data, 2, 8);
        }
        // The transport is reset before sending; with the default transport this clears the port
        // buffer through ddi_com_clear.
        transport.reset();
        int ret = commandChannel.sendAsync((byte) 0x12, (byte) 0xe9, Arrays.copyOf(data, len), timeout, packetListener);

        Logger.debug("CMD_PIN_MODE {}", ret);
        return ret;
    }

    /**
     * Maps a master key index and key type to the key slot on the PinPad.
     */
    public final int getActiveKeyIndex(int kIdx, KeyType2 key, boolean isSM4) {
        // Base of the slot group for this master key: kIdx 2 gives 2*4+54+1 = 63 with isSM4, or
        // 2*4+160+1 = 169 without.
        int wk;
        if (isSM4) {
            wk = kIdx * 4 + 54 + 1;
        } else {
            wk = kIdx * 4 + 160 + 1;
        }
        int ret = -2;
        if (key == KeyType2.PINKEY) {//PIN
            // PIN, TDK and ENK slots are combined by IndexMath.combine with offsets 1, 2 and 3.
            ret = IndexMath.combine(kIdx, 4, 1, wk);
            Logger.debug("Tmk {}, wKey is tpk,idx {}", kIdx, ret);
        } else if (key == KeyType2.MACKEY) { //MAC
            // MAC slot adds kIdx*4 again: kIdx 2 with isSM4 gives 8 + 63 = 71, without it 8 + 169
            // = 177.
            ret = kIdx * 4 + wk;
            Logger.debug("Tmk {}, wKey is tak,idx {}", kIdx, ret);
        } else if (key == KeyType2.TDKEY) {  //TDK
            ret = IndexMath.combine(kIdx, 4, 2, wk);
            Logger.debug("Tmk {}, wKey is tdk,idx {}", kIdx, ret);
        } else if (key == KeyType2.ENCRYPTIONKEY) {//ENK
            ret = IndexMath.combine(kIdx, 4, 3, wk);
            Logger.debug("Tmk {}, wKey is enk,idx {}", kIdx, ret);
        } else {
            // Any other key type leaves the result at -2, and callers send that value as a slot
            // byte without checking it.
            Logger.debug("Not support update {}", key);
        }
        return ret;
    }

    /**
     * Writes or replaces a working key (WK) using the master key hierarchy.
     *
     * <p>The method sends two commands: decryption of the WK under its
     * master key, then installation into the working key slot. Each step
     * may short-circuit the call if the corresponding command fails.</p>
     *
     * @param wkIdx     master key index the WK belongs to.
     * @param key       type of WK.
     * @param wk        WK ciphertext.
     * @param algorithm algorithm used to wrap/unwrap the WK.
     * @return {@code 0} on success or a DDI error code.
     */
    public int updateWorkKey(int wkIdx, KeyType2 key, byte[] wk, CipherAlgorithm algorithm) {
        byte[] data = new byte[128];

        //Key index check
        if (wkIdx > 20 || wkIdx < 0) {
            Logger.debug("mKeyIdx err {}", wkIdx);
            return -2;
        }
        //wk verify
        if (wk == null) {
            Logger.debug("wk null");
            return -2;
        }
        // A working key must be 8, 16 or 24 bytes; SM4 further narrows this to 16 bytes just
        // below.
        if (wk.length != 8 && wk.length != 16 && wk.length != 24) {
            Logger.debug("wk len err {}", wk.length);
            return -2;
        }

        int len = 0;
        // SM4 frames start with the four header bytes 1, 17, 16, 32, and the second command uses
        // 1, 17, 16, 33.
        if (algorithm == CipherAlgorithm.SM4) {
            if (wk.length != 16) {
                Logger.debug("wk len err {}", wk.length);
                return -2;
            }
            data[len++] = 1;
            data[len++] = 17;
            data[len++] = 16;
            data[len++] = 32;
        }
        // The isSM4 argument comes from key length here, so 16 and 24-byte keys use the base 54
        // slot table and 8-byte keys the base 160 table, whatever the algorithm.
        boolean keyFlag = wk.length == 16 || wk.length == 24;
        int index = getActiveKeyIndex(wkIdx, key, keyFlag);

        //1. Decrypt WK
        int ret = 0;

        // The slot byte is wkIdx for 8-byte keys and wkIdx + KEY_OFFSET + 2 otherwise, matching
        // the slot rule used when master keys are written.
        data[len++] = wk.length == 8 ? (byte) wkIdx : (byte) (wkIdx + KEY_OFFSET + 2);
        byte wkLen = (byte) wk.length;
        data[len++] = wkLen;
        System.arraycopy(wk, 0, data, len, wkLen);
        len += wkLen;
        //Block length followed by a zero-filled block
        if (algorithm == CipherAlgorithm.SM4) {
            // Block length byte, then len skips past it and 16 zero bytes for SM4, or 8 zero bytes
            // below for other algorithms; the buffer was freshly zeroed, so those bytes go out as
            // zeros.
            data[len] = 0x10;
            len += 17;
            data[len++] = 0x2a;

        } else {
            data[len] = 8;
            len += 9;
            data[len++] = 0x2a;
        }

        // The same slot, length and key record is repeated, this time ending with marker 0x2b; a
        // non-SM4 16-byte key at wkIdx 3 gives a 56-byte frame starting with slot 106.
        data[len++] = (byte) (wk.length != 8 ? wkIdx + KEY_OFFSET + 2 : wkIdx);
        data[len++] = wkLen;
        System.arraycopy(wk, 0, data, len, wkLen);
        len += wkLen;

        if (algorithm == CipherAlgorithm.SM4) {
            data[len] = 0x10;
            len += 17;
            data[len++] = 0x2b;

        } else {
            data[len] = 8;
            len += 9;
            data[len++] = 0x2b;

        }
        //1.2 Decrypt cmd
        if (algorithm == CipherAlgorithm.SM4) {
            // SM4 uses command group 0x15/0xdc, other algorithms use 0x12/0xf9, both with a wait
            // of 10.
            ret = commandChannel.sendFrameWithData((byte) 0x15, (byte) 0xdc, Arrays.copyOf(data, len), null, 10);

        } else {
            ret = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0xf9, Arrays.copyOf(data, len), null, 10);

        }

        Logger.debug("DECRYPT_WK {}", ret);
        // A failure in the first command returns its code and nothing is written to the working
        // key slot.
        if (ret != 0) {
            return ret;
        }
        //2. Write WK
        Arrays.fill(data, (byte) 0);
        len = 0;
        if (algorithm == CipherAlgorithm.SM4) {
            data[len++] = 1;
            data[len++] = 17;
            data[len++] = 16;
            data[len++] = 33;
        }
        // The second frame names the slot from getActiveKeyIndex twice, each time after 0x2a.
        data[len++] = 0x2a;
        data[len++] = (byte) index;
        data[len++] = 0x2a;
        data[len++] = (byte) index;

        if (algorithm == CipherAlgorithm.SM4) {
            // The SM4 write uses sendFrameAndReceive with a wait of 1000 and no response buffer;
            // the other algorithms use sendFrameWithData with 30.
            ret = commandChannel.sendFrameAndReceive((byte) 0x15, (byte) 0xdc, Arrays.copyOf(data, len), null, 1000);
        } else {
            ret = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0xf8, Arrays.copyOf(data, len), null, 30);
        }

        Logger.debug("UPDATE_WK {}", ret);
        return ret;
    }

    /**
     * Stores a plaintext master key in two commands, a 9-byte mode frame (3 then eight 0xff bytes)
     * followed by slot and key; index and length rules match writeMasterKey, which differs only in
     * the first mode byte.
     */
    public int updateMasterKey(int mkIdx, byte[] mk) {
        byte[] data = new byte[128];

        //1. Key index check
        if (mkIdx > 20 || mkIdx < 0) {
            Logger.debug("mKeyIdx err {}", mkIdx);
            return -2;
        }

        //Parameter verification
        if (mk == null) {
            Logger.debug("mk null");
            return -2;
        }
        if (mk.length != 8 && mk.length != 16 && mk.length != 24) {
            Logger.debug("mk len err {}", mk.length);
            return -2;
        }

        //Update mode
        data[0] = 3;
        Arrays.fill(data, 1, 9, (byte) 0xff);

        int ret = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0xee, Arrays.copyOf(data, 9), null, 10);
        Logger.debug("UPDATE_MK_MODE {}", ret);
        if (ret != 0) {
            return ret;
        }

        //Update MK
        //1.1 Key slot followed by the key
        data[0] = (byte) (mk.length != 8 ? mkIdx + KEY_OFFSET + 2 : mkIdx);
        System.arraycopy(mk, 0, data, 1, mk.length);
        ret = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0xfb, Arrays.copyOf(data, 1 + mk.length), null, 10);
        Logger.debug("UPDATE_MK {}", ret);
        return ret;

    }

    /**
     * Unwraps an encrypted master key with the master key at kekKeyIdx and stores the result at
     * mkIdx; both indexes must be within 0..MAX_KEY_INDEX.
     */
    public int loadEncryptedMasterKey(int mkIdx, byte[] mkEncrypted, int kekKeyIdx, CipherAlgorithm algorithm) {

        //Key index check
        if (mkIdx < 0 || mkIdx > MAX_KEY_INDEX || kekKeyIdx < 0 || kekKeyIdx > MAX_KEY_INDEX) {
            Logger.error("mk idx err");
            return -2;
        }
        //Parameter verification
        if (mkEncrypted == null) {
            Logger.debug("mk cipher null");
            return -2;
        }
        //Decrypt Encrypted master key
        byte[] dt = decryptMasterKeyBlob(kekKeyIdx, mkEncrypted, mkEncrypted.length, algorithm,
                CryptoDirection.DECRYPT);

        // A failed unwrap returns -1, apart from the -2 of validation; writeMasterKey then still
        // checks the plaintext, so an unwrapped length other than 8, 16 or 24 yields -2.
        if (dt == null) {
            return -1;
        }
        //Replacement mastery
        return writeMasterKey(mkIdx, dt);
    }

    /**
     * Computes an ANSI 9.19 MAC block under the supplied key reference.
     */
    public byte[] calcMacE919(int keyIdx, KeyType2 type, byte[] data, int dataLen) {
        Logger.debug("External Pinpad calcMacE919 keyIndex:{}", keyIdx);
        //1. Key index check
        if (keyIdx > MAX_KEY_INDEX || keyIdx < 0) {
            Logger.debug("mKeyIdx err {}", keyIdx);
            return null;
        }

        //2. Parameter verification
        if (data == null) {
            Logger.debug("data null");
            return null;
        }
        // dataLen may be below data.length, and only the first dataLen bytes are used.
        if (data.length < dataLen) {
            Logger.debug("data.length < dataLen");
            return null;
        }
        // dt is sized with room to spare, but only the slot byte plus dataLen bytes are sent.
        byte[] dt       = new byte[dataLen + 16];
        // The slot always comes from the isSM4 = true table, so keyIdx 2 with MACKEY gives slot
        // 71.
        int index = getActiveKeyIndex(keyIdx, type, true);
        byte[] outData = new byte[8 + 1];
        dt[0] = (byte) index;
        System.arraycopy(data, 0, dt, 1, dataLen);
        // Sub-command 0x26 of group 0x15/0xdd with a wait of 30; the response goes into the 9-byte
        // outData.
        int ret = commandChannel.sendExtFrame((byte) 0x15, (byte) 0xdd, (byte) 0x26, Arrays.copyOf(dt,
                dataLen + 1), 30,outData) ;
        Logger.debug("calcMacE919 ret:{}", ret);
        if (ret != 0) {
            return null;
        }
        // The first response byte is dropped, leaving the 8-byte MAC.
        return Arrays.copyOfRange(outData, 1, outData.length);
    }

    /**
     * Computes an E99 MAC block under the supplied key reference.
     */
    public byte[] calcMacE99(int keyIdx, KeyType2 type, byte[] data, int dataLen) {
        Logger.debug("External Pinpad calcMacE99 keyIndex:{}", keyIdx);
        byte[] outData;
        //1. Key index check
        if (keyIdx > MAX_KEY_INDEX || keyIdx < 0) {
            Logger.debug("mKeyIdx err {}", keyIdx);
            return null;
        }

        //2. Parameter verification
        if (data == null) {
            Logger.debug("data null");
            return null;
        }
        if (data.length < dataLen) {
            Logger.debug("data.length < dataLen");
            return null;
        }

        //3. Data processing
        byte[] dt       = new byte[dataLen + 16];
        // Same slot mapping and frame layout as calcMacE919; only the sub-command differs (0x22).
        int index = getActiveKeyIndex(keyIdx, type, true);
        outData = new byte[8 + 1];
        dt[0] = (byte) index;
        System.arraycopy(data, 0, dt, 1, dataLen);
        //Generate mac
        int ret = commandChannel.sendExtFrame((byte) 0x15, (byte) 0xdd, (byte) 0x22, Arrays.copyOf(dt,
                dataLen + 1), 30,outData) ;

        // outData is logged before the result check, so a failed call logs whatever the buffer
        // holds.
        Logger.debug("calcMacE99 ret:{} outData:{}", ret, HexUtil.toHexString(outData));
        if (ret != 0) {
            return null;
        }
        return Arrays.copyOfRange(outData, 1, outData.length);
    }

    /**
     * Stores a plaintext master key after a mode frame of nine 0xff bytes; used by
     * loadEncryptedMasterKey with the unwrapped key.
     */
    public int writeMasterKey(int mkIdx, byte[] mk) {
        byte[] data = new byte[128];

        //1. Key index check
        if (mkIdx > 20 || mkIdx < 0) {
            Logger.debug("mKeyIdx err {}", mkIdx);
            return -2;
        }

        //2. Parameter verification
        if (mk == null) {
            Logger.debug("mk null");
            return -2;
        }
        if (mk.length != 8 && mk.length != 16 && mk.length != 24) {
            Logger.debug("mk len err {}", mk.length);
            return -2;
        }

        //3. Mode
        Arrays.fill(data, 0, 9, (byte) 0xff);

        // A failed mode command returns its code and the key is not sent.
        int ret = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0xee, Arrays.copyOf(data, 9), null, 10);
        Logger.debug("UPDATE_MK_MODE {}", ret);
        if (ret != 0) {
            return ret;
        }

        //4. Key slot followed by the key
        data[0] = (byte) (mk.length != 8 ? mkIdx + KEY_OFFSET + 2 : mkIdx);
        // Slot byte followed by the key; frame length is 1 + key length, so 9, 17 or 25 bytes.
        System.arraycopy(mk, 0, data, 1, mk.length);
        ret = commandChannel.sendFrameWithData((byte) 0x12, (byte) 0xfb, Arrays.copyOf(data, 1 + mk.length), null, 10);
        Logger.debug("UPDATE_MK {}", ret);
        return ret;
    }

    /**
     * Requests the serial number with a single byte 4 and a wait of 1000, reading into a 64-byte
     * buffer.
     */
    public String getPinPadSn() {
        byte[] data = new byte[16];
        byte[] outData  = new byte[64];
        data[0] = 4;
        int ret = commandChannel.sendFrameAndReceive((byte) 0x12, (byte) 0xdb, Arrays.copyOf(data, 1), outData, 1000);
        Logger.debug("extPinPadGetSn {}", ret);
        // Accepted only when the call returns 0, the response echoes 4 in byte 0 and byte 1 is 0.
        if (ret == 0 && outData[0] == 4 && outData[1] == 0) {
            // The serial number is the 11 bytes at 2..12, decoded with the platform default
            // charset.
            return new String(Arrays.copyOfRange(outData, 2, 13));
        }
        return null;
    }

    /**
     * Issues the GET_DEVICE_INFO command and returns its result code.
     */
    public int getDeviceInfo() {
        // No payload, no response buffer and a wait of 1; the caller only learns the result code.
        int ret = commandChannel.sendFrameWithData((byte) 0x13, (byte) 0xbe, null, null, 1);
        Logger.debug("CMD_GET_DEVICE_INFO {}", ret);
        return ret;
    }

    /**
     * Initiates a two-phase signature exchange and returns the signed
     * payload asynchronously through {@link DataListener#onDataReceived(int, byte[])}.
     *
     * @param data arbitrary string forwarded to the PinPad.
     * @param iTimeOut timeout.
     * @param inputListener callback delivering status + payload.
     * @return {@code 0} on acceptance otherwise the underlying DDI code.
     */
    public int signData(String data, int iTimeOut, final DataListener inputListener) {
        // Receives the init reply; its contents are not used afterwards.
        byte[] input = new byte[8];
        Logger.debug("Enter signature");
        //Init sign
        int ret = sessionChannel.sendSync((byte) 0xd0, new byte[]{1}, (byte) 0xe0, input, 1);
        // A failed init returns before the flag is set, so cancelCommand keeps using
        // commandChannel.
        if (ret != 0) {
            Logger.error("Init err{}", ret);
            return ret;
        }
        // Set only after a successful init, so a cancel during the signature goes to
        // sessionChannel.
        signInProgress = true;

        FrameListener packetListener = new FrameListener() {

            @Override
            public void onData(int status, byte[] inputIn) {

                // Cleared first, before the callback, so a cancelCommand made from the callback
                // uses commandChannel.
                signInProgress = false;
                // On success the first three payload bytes are stripped; on failure the listener
                // gets null.
                byte[] ret = status == 0 ? Arrays.copyOfRange(inputIn, 3, inputIn.length) : null;
                inputListener.onDataReceived(status, ret);
                // After each result a closing 0xa3 command is sent synchronously, expecting 0xb3
                // and waiting up to 1000; its result is ignored.
                sessionChannel.sendSync((byte) 0xa3, null, (byte) 0xb3, null, 1000);
            }
        };
        // data must not be null and is encoded with the platform default charset; on success the
        // result only says the request started.
        ret = sessionChannel.sendAsync((byte) 0xa2, data.getBytes(), (byte) 0xb2, packetListener, iTimeOut);
        // If the async request fails, the flag is cleared again so later cancels do not target the
        // session.
        if (ret != 0) {
            Logger.error("call sign err{}", ret);
            signInProgress = false;
        }
        return ret;
    }


    /**
     * Cancels a running signature, or sends the cancel command and aborts
     * the pending read.
     */
    public void cancelCommand() {
        // While a signature is pending only the session is cancelled and no cancel frame goes to
        // the pad.
        if (signInProgress) {
            sessionChannel.cancel();
            return;
        }
        // The cancel frame result is only logged; cancelRead runs after it either way.
        int ret = commandChannel.sendFrameWithData((byte) 0x13, (byte) 0x8c, null, null, 1);
        Logger.debug("CMD_CANCEL {}", ret);
        commandChannel.cancelRead();
    }

    /**
     * Encrypts or decrypts an arbitrary payload with an SM4 working key.
     */
    public byte[] cryptWithWorkKey(int idx, KeyType2 key, byte[] input, int dataLen,
            CryptoDirection usage) {

        //1. Key index check
        if (idx > MAX_KEY_INDEX || idx < 0) {
            Logger.debug("mKeyIdx err {}", idx);
            return null;
        }

        //2. Parameter verification
        if (input == null) {
            Logger.debug("data null");
            return null;
        }
        if (input.length < dataLen) {
            Logger.debug("data.length < dataLen");
            return null;
        }

        //3. Work key
        byte[] dt    = new byte[dataLen + 16];
        // Slot from the isSM4 = true table; an unsupported key type sends -2 as the slot byte.
        int index = getActiveKeyIndex(idx, key, true);

        //Encryption and decryption mode
        int         pMode = (usage == CryptoDirection.DECRYPT ? 1 : 0);

        //Process data
        int         len   = 0;
        // Frame: header 1, 17, 16, 38, then the direction (1 for DECRYPT, 0 for anything else),
        // slot, 1, 0x10, then the data.
        dt[len++] = 1;
        dt[len++] = 17;
        dt[len++] = 16;
        dt[len++] = 38;
        dt[len++] = (byte) pMode;
        dt[len++] = (byte) index;
        dt[len++] = 1;
        dt[len++] = 0x10;
        System.arraycopy(input, 0, dt, len, dataLen);
        len += dataLen;

        // The response buffer is len - 3 = dataLen + 5 bytes, and the first five are dropped on
        // return.
        byte[] output = new byte[len - 3];

        int    ret = commandChannel.sendFrameWithData((byte) 0x15, (byte) 0xdc, Arrays.copyOf(dt, len), output, 30);
        Logger.debug("sm4ByWorkKey ret {}", ret);
        if (ret != 0) {
            return null;
        }

        // Worked sizes: dataLen 16 gives a 24-byte frame, a 21-byte response buffer and a 16-byte
        // result.
        return Arrays.copyOfRange(output, 5, output.length);
    }

    /**
     * Performs symmetric DES/3DES operations with a working key.
     */
    public byte[] cryptDesWithWorkKey(int idx, KeyType2 key, byte[] input, int dataLen,
            KeyScope part, CryptoDirection usage) {
        // Same index, null and length checks as cryptWithWorkKey, with the literal 20 as the index
        // bound.
        if (idx > 20 || idx < 0) {
            Logger.debug("mKeyIdx err {}", idx);
            return null;
        }

        //2. Parameter verification
        if (input == null) {
            Logger.debug("data null");
            return null;

        }

        if (input.length < dataLen) {
            Logger.debug("data.length < dataLen");
            return null;
        }

        //3. Working key index
        byte[] dt    = new byte[dataLen + 16];
        // The slot again comes from the isSM4 = true table, even for DES operations.
        int index = getActiveKeyIndex(idx, key, true);

        //4. Encrypt and decrypt
        byte   pMode = (usage == CryptoDirection.ENCRYPT ? (byte) 0x80 : (byte) 0x00);

        // The mode byte ORs scope bits onto the direction: ENCRYPT with KEY_LAST gives 0x82,
        // DECRYPT with KEY_FIRST gives 0x01; any other scope adds no bit.
        if (part == KeyScope.KEY_FIRST) {
            pMode = (byte) (pMode | (byte) 0x01);
        } else if (part == KeyScope.KEY_LAST) {
            pMode = (byte) (pMode | (byte) 0x02);
        }

        //Process data
        int         len   = 0;
        // Frame: mode, slot, 1, 0, then dataLen data bytes.
        dt[len++] = pMode;
        dt[len++] = (byte) index;
        dt[len++] = 1;
        dt[len++] = 0;
        System.arraycopy(input, 0, dt, len, dataLen);
        len += dataLen;

        // Response buffer of dataLen + 1 bytes; the first byte is dropped, so the result always
        // has dataLen bytes.
        byte[] outData = new byte[dataLen + 1];
        int    ret     = commandChannel.sendExtFrame((byte) 0x12, (byte) 0xdd, (byte) 0x21, Arrays.copyOf(dt, len), 30,
                outData);
        if (ret != 0) {
            Logger.debug("desByWorkKey {}", ret);
            return null;
        }
        return Arrays.copyOfRange(outData, 1, outData.length);
    }

    /**
     * Encrypts or decrypts data with the master key stored at the given
     * index; used to unwrap an encrypted master key.
     */
    public byte[] decryptMasterKeyBlob(int idx, byte[] input, int dataLen,
            CipherAlgorithm encAlgorithm, CryptoDirection direction) {

        //1. Key index check
        if (idx > 20 || idx < 0) {
            Logger.debug("mKeyIdx err {}", idx);
            return null;
        }

        //2. Parameter verification
        if (input == null) {
            Logger.debug("data null");
            return null;

        }

        if (input.length < dataLen) {
            Logger.debug("data.length < dataLen");
            return null;
        }
        byte[]  dt    = new byte[dataLen + 16];
        // Always addresses the KEY_OFFSET-based slot, so idx 0 uses slot 103 whatever the key
        // length.
        int     index = idx + KEY_OFFSET + 2;
        int     len   = 0;
        boolean isSM4 = encAlgorithm == CipherAlgorithm.SM4;

        //Pad the input to the cipher block size
        byte[] outputT;
        // SM4 frame: header 1, 17, 16, 37, direction (1 for DECRYPT), slot, 1, 0, then the padded
        // data.
        if (isSM4) {
            outputT = new byte[MathUtil.paddedLength(dataLen, 15, 16, 16)];
            System.arraycopy(input, 0, outputT, 0, dataLen);
            dt[len++] = 1;
            dt[len++] = 17;
            dt[len++] = 16;
            dt[len++] = 37;
            dt[len++] = (byte) (direction == CryptoDirection.DECRYPT ? 1 : 0);
            dt[len++] = (byte) index;
            dt[len++] = 1;
            dt[len++] = 0;
        } else {
            // Non-SM4 frame: 0, 1, slot, then the data padded with the 8-byte parameters.
            outputT = new byte[MathUtil.paddedLength(dataLen, 7, 8, 8)];
            System.arraycopy(input, 0, outputT, 0, dataLen);
            dt[len++] = 0;
            dt[len++] = 1;
            dt[len++] = (byte) index;
        }
        System.arraycopy(outputT, 0, dt, len, outputT.length);
        len += outputT.length;

        byte[] outData = null;
        int ret;
        if (isSM4) {
            // The SM4 response buffer keeps five header bytes before dataLen result bytes; the
            // other path keeps one.
            outData = new byte[dataLen + 5];
            ret = commandChannel.sendFrameWithData((byte) 0x15, (byte) 0xdc, Arrays.copyOf(dt, len), outData, 30);
        } else {
            outData = new byte[dataLen + 1];
            // Without SM4, DECRYPT selects sub-command 0x42 and ENCRYPT 0x41 in group 0x12/0xdd.
            int mode = direction == CryptoDirection.DECRYPT ? 0x42 : 0x41;
            ret = commandChannel.sendExtFrame((byte) 0x12, (byte) 0xdd, (byte) mode, Arrays.copyOf(dt, len), 30,
                    outData);
        }
        // The prefix is 1 byte only for DES and 5 for every other algorithm, SM4 included.
        int skipNum = encAlgorithm == CipherAlgorithm.DES ? 1 : 5;
        // Besides the return code, the last prefix byte must be 0; any other value means null.
        if (ret != 0 || outData[skipNum - 1] != 0) {
            Logger.debug("desByWorkKey {}", ret);
            return null;
        }
        // The result is cut to dataLen bytes, so padding added to the request is not returned: DES
        // with dataLen 16 reads a 17-byte buffer and returns 16 bytes.
        return Arrays.copyOfRange(outData, skipNum, outData.length);
    }

    /**
     * Final, so the call from the default constructor cannot reach a subclass override; it writes
     * min 38400, warn 0, max 8, alert 1 and resets portHandle to 0.
     */
    public final void configureSerialPort() {
        serialConfig.setMin(38400);
        serialConfig.setWarn(0);
        serialConfig.setMax(8);
        serialConfig.setAlert(1);
        portHandle = 0;
    }

}
