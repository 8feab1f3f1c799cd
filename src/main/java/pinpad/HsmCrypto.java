/*
 * Drives a terminal's secure key store and PIN keypad through the Ddi native calls. It loads
 * master, work, KEK, GKM, B-seed, DUKPT and TR-31 keys, encrypts data, computes MACs and PIN
 * blocks, and runs keypad entry of PINs and key components. A typical key call validates its
 * arguments and defers to the external PinPad when deviceMode is EXTERNAL. Otherwise it maps a
 * logical master-key index to device positions through a KeySlot from KeyDbAccess and wraps the
 * native call in an inner-key open and close. chunkedMode selects between two families of native
 * calls. iv, cipherMode, keyAlgorithm and ready carry over between calls, and the internal entry
 * paths poll the keypad on a Timer every 200 ms.
 */
package pinpad;

import android.content.Context;
import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;
import comm.frame.Transport;
import common.MathUtil;
import java.util.Arrays;
import java.util.Timer;
import keydao.KeyDbAccess;
import keyentity.KeySlot;
import keyinput.InputComponentMode;
import keyinput.KeyComponentListener;
import pinui.PinViewController;
import app.util.HexUtil;
import util3.Logger;
import util3.PinBuffer;
import app.device2.DeviceFeature;
import sound.ClockSource;
import java.util.TimerTask;
import device.model.DeviceStatus;
import keyentry.KeyComponentCount;
import keyentry.KeyLengthType;
import entry.SecureEntryKeyType;
import entry.PinEntryListener;
import entry.KeyTypeConfig;
import entry.PinEntryMode;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import apdu.TransferBuffer;
import java.util.List;
import settings.PinpadSettings;
import entry.EntryMode;

/**
 * 密码键盘实现类
 *
 * PIN entry and key operations on the built-in key store through Ddi, or through an external
 * pinpad when deviceMode is EXTERNAL.
 *
 * Device-side key and PIN operations done through the Ddi native calls. Every native call sits
 * inside a catch that includes NoSuchMethodError and UnsatisfiedLinkError, so a device without the
 * native library gets an error code or null instead of a crash.
 */
public class HsmCrypto implements PinpadDevice {

    /**
     * Contract between inputPin2 and the public entry methods. onSendKey reports each key while an
     * entry runs, and onInputResult2 carries the code the entry ended with. The methods that call
     * inputPin2 wrap their own caller's listener in one of these and turn a 0 code into follow-up
     * work, such as building a PIN block or reading a key component.
     */
    public interface KeyInputListener {
        /**
         * @param retCode 0 success;
         *                -7003 no PIN;
         *                -7004 PIN input canceled;
         *                -7009 keyboard error;
         *                -7999 other error.
         */
        void onInputResult2(int retCode);

        /**
         * @param key pressed button:
         *            0x08 for backspace;
         *            0xFE for clear;
         *            0x2A for a digit on the on-screen pad;
         *            otherwise the key code read from the keypad.
         */
        void onSendKey(byte key);
    }

    /**
     * Polling timer of the running entry. startKeyInput and inputPin2 create it, and
     * clearInputState and cancelPinInput cancel it and reset it to null. isReady reads it to
     * refuse a second entry.
     */
    public Timer timer;
    public boolean inputActive;
    public InputStateListener inputStateListener;
    public PinEntryListener pinEntryListener;
    /**
     * Keys gathered by the running entry. Each start replaces it, in startPinInput and
     * initKeyStore. inputPin2 only compares its length with the allowed lengths, and the on-screen
     * pad path stores the placeholder 42 for each digit instead of the digit.
     */
    public PinBuffer pinBuffer;
    public KeyEntryListener keyEntryListener;
    public OfflinePinListener offlinePinListener;
    /**
     * IV for the next CBC call, set through setIv or the setIv static helper. Most CBC users read
     * it once and then set it to null, so a caller has to set it again before each such call.
     * calcPinBlock, aesCrypt and getKeyCheckValue substitute a zero IV when it is null.
     */
    public byte[] iv;
    public PinpadSession session;
    public KeyInputListener keyInputListener;
    /**
     * Wrapped listener of an external-pad entry started by encryptPin. While it is non-null,
     * isReady reports busy, which is why the wrapper clears it after delivering the result.
     * isPinComplete sends -7004 to it when cancelling in EXTERNAL mode.
     */
    public PinInputListener2 inputCallback;
    public PinViewController pinViewController;
    /**
     * Native on-screen pad handle. startPinInput creates it only when pin control is supported and
     * ready is false, and cancelPinInput closes it under those same conditions.
     */
    public PinControl pinControl = null;
    /**
     * True when KeyConstants reports firmware support, decided once in the context constructor. It
     * selects the newer family of inner-key calls, and many methods return null or an error code
     * when it is false.
     */
    public boolean chunkedMode = false;
    //算法：DES / SM4 / DUKPT default:DES
    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;
    /**
     * Read through accessCipherAlgorithm2; the DUKPT code of this class decides by dukptAlgorithm
     * instead.
     */
    public CipherAlgorithm2 cipherAlgorithm2;
    /**
     * Read and set through the static helpers; the DUKPT code of this class passes dukptKeyType
     * instead.
     */
    public DukptAesKeyType dukptAesKeyType;
    //模式：ECB / CBC default:ECB
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;
    public Transport transport;
    /**
     * Starts at 32 in the context constructor; inputPinAsync passes it into inputPin2.
     */
    public int timeout;
    public int keySlot;
    public Context context;
    public KeyStorage deviceMode;//主密钥的使用模式（内置还是外置）
    public PinPad externalDevice;//外接密码键盘
    /**
     * Set true once readDeviceData or getKeypadLayout has accepted a keypad layout. cancelPinInput
     * and setKeyStorage reset it. startPinInput and cancelPinInput branch on it for the keypad,
     * and calcPinBlock, verifyMac, writeWorkKeyByKek and checkKeyValid refuse to run while it is
     * false.
     */
    public boolean ready;
    //算法：DUKPT DES/DUKPT AES
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;
    /**
     * AES key type for DukptApi. The AES branches fail when it is null, while the DES branch of
     * formatPinBlock fills in DUKPT_AES_MODE_KEY_TYPE_2TDEA before use.
     */
    public DukptAesKeyType dukptKeyType = null;
    /**
     * Listener of the entry run by inputPin2. Only isPinComplete clears it, so isReady also needs
     * timer to be non-null before it counts an internal entry as busy.
     */
    public KeyInputListener inputListener;
    /**
     * Supplies the pad mode through its ordinal when the properties file yields 0.
     */
    public KeypadView keypadView;
    /**
     * Created lazily by startDeviceMonitor, and only on devices where DeviceFeature.isSupported()
     * is true.
     */
    public ClockSource deviceMonitor;
    /**
     * Serial key reader created by setTimeout; reset stops it and drops the reference.
     */
    public SerialKeyInjector keyStore;
    public PinpadConfig pinpadConfig;
    /**
     * Target index stored by startPinEntry, read later by getKeyInfo when it records the entered
     * key.
     */
    public int keyIndex = 0;
    /**
     * startPinEntry stores 16, 48 or 32 according to the key length type, and getKeyInfo passes
     * half of it to KeyConstants.getRealIndex.
     */
    public int inputTimeout = 32;
    /**
     * When non-null, FIXED sends 1 to ddi_pin_set_random_mode and any other value sends 0.
     * setKeyStorage resets it to RANDOM.
     */
    public KeypadLayout randomMode;
    public KeyStorage openMode;
    /**
     * PinPad built by setTransport; the external calls in this class go through externalDevice
     * instead.
     */
    public PinPad pinPad;
    /**
     * Transport remembered by setTransport so that setKeyStorage can build externalDevice from it.
     */
    public Transport configSource = null;
    /**
     * With BACKSPACE the clear key removes one key; any other value empties the buffer. pressKey
     * also forwards the choice to the device.
     */
    public KeyboardKey clearMode;
    //按键可见性
    public Visibility displayMode;
    public PinEntryHandler pinEntryHandler;
    public KeyEventHandler keyEventHandler;
    public PinpadSettings pinpadSettings = null;
    public int keyLength = 32;
    public int keyOffset = 0;
    public PinpadSettings settings;

    /**
     * Builds an instance bound to an Android context, for the built-in key store. The first
     * assignments repeat the field initializers. chunkedMode is then read from the firmware and
     * deviceMode set to INTERNAL.
     */
    public HsmCrypto(Context contexto) {
        this.pinControl = null;
        this.chunkedMode = false;
        this.keyAlgorithm = CipherAlgorithm.DES;
        this.cipherAlgorithm2 = CipherAlgorithm2.DES;
        this.dukptAesKeyType = null;
        this.cipherMode = CipherModeOwf.ECB;
        this.transport = null;
        this.timeout = 32;
        this.keySlot = 0;
        this.context = contexto;
        // Has to be decided before any key call, since the key operations branch on it to pick
        // their native family; the two log lines only report it and the slot capacity.
        this.chunkedMode = KeyConstants.isFirmwareSupported();
        Logger.info("{}", this.chunkedMode ? "supportNewInterface" : "not supportNewInterface");
        Logger.info("max mKey idx {}", KeyConstants.KEY_CAPACITY);
        this.deviceMode = KeyStorage.INTERNAL;
    }

    /**
     * Defaults are DES keys, DES DUKPT and ECB mode. The device is not ready until ready is set
     * elsewhere, and calcPinBlock, verifyMac and writeWorkKeyByKek refuse to run until then.
     */
    public HsmCrypto() {
        // This constructor leaves context null, chunkedMode false and deviceMode null. The code
        // compares deviceMode only against EXTERNAL, so a null value takes the built-in paths.
        this.ready = false;
        this.keyAlgorithm = CipherAlgorithm.DES;
        this.dukptAlgorithm = CipherAlgorithm2.DES;
        this.dukptKeyType = null;
        this.cipherMode = CipherModeOwf.ECB;
        this.configSource = null;
    }

    /**
     * Static bridges to an instance's state. Each one reads a field, writes a field and returns
     * the written value, or forwards to one instance method with the same arguments, adding no
     * checks of its own.
     */
    public static byte[] accessIv(HsmCrypto crypto) {
        return crypto.iv;
    }

    public static CipherAlgorithm2 accessCipherAlgorithm2(HsmCrypto crypto) {
        return crypto.cipherAlgorithm2;
    }

    public static DukptAesKeyType accessDukptAesKeyType(HsmCrypto crypto) {
        return crypto.dukptAesKeyType;
    }

    public static void accessFinishInput(HsmCrypto crypto) {
        crypto.clearInputState();
    }

    public static void accessCancelPinInput(HsmCrypto crypto) {
        crypto.cancelPinInput();
    }

    public static PinEntryListener accessPinEntryListener(HsmCrypto crypto) {
        return crypto.pinEntryListener;
    }

    public static PinControl accessPinControl(HsmCrypto crypto) {
        return crypto.pinControl;
    }

    public static KeyEntryListener accessKeyEntryListener(HsmCrypto crypto) {
        return crypto.keyEntryListener;
    }

    public static CipherAlgorithm accessKeyAlgorithm(HsmCrypto crypto) {
        return crypto.keyAlgorithm;
    }

    public static boolean accessChunkedMode(HsmCrypto crypto) {
        return crypto.chunkedMode;
    }

    public static CipherModeOwf accessCipherMode(HsmCrypto crypto) {
        return crypto.cipherMode;
    }

    /**
     * Forwards to calculatePinBlock, which opens and closes the pinpad device itself.
     */
    public static int accessStartPinInput(HsmCrypto crypto, CipherAlgorithm algorithm, PinBlockFormat format, int keyIndex, String pan, byte[] data) {
        return crypto.calculatePinBlock(algorithm, format, keyIndex, pan, data);
    }

    /**
     * The setters among these helpers return the value they stored, so a caller can use the
     * assignment as an expression.
     */
    public static KeyStorage setDeviceMode(HsmCrypto crypto, KeyStorage deviceMode) {
        crypto.deviceMode = deviceMode;
        return deviceMode;
    }

    public static DukptAesKeyType setDukptAesKeyType(HsmCrypto crypto, DukptAesKeyType dukptAesKeyType) {
        crypto.dukptAesKeyType = dukptAesKeyType;
        return dukptAesKeyType;
    }

    public static PinInputListener2 setInputCallback(HsmCrypto crypto, PinInputListener2 inputCallback) {
        crypto.inputCallback = inputCallback;
        return inputCallback;
    }

    public static PinBuffer accessPinBuffer(HsmCrypto crypto) {
        return crypto.pinBuffer;
    }

    /**
     * Forwards to processCrypto, so keyAlgorithm picks the cipher path.
     */
    public static byte[] accessCryptWithMode(HsmCrypto crypto, int keyIndex, KeyType2 keyType, byte[] data, int dataSize, CryptoDirection direction) {
        return crypto.processCrypto(keyIndex, keyType, data, dataSize, direction);
    }

    public static byte[] setIv(HsmCrypto crypto, byte[] iv) {
        crypto.iv = iv;
        return iv;
    }

    /**
     * Forwards to reset, which stops the serial key reader.
     */
    public static void accessReleaseDevice(HsmCrypto crypto) {
        crypto.reset();
    }

    /**
     * Loads a KEK that arrives encrypted under the master key at decMKeyIndex, and records it in
     * the database. The protecting key must be known to the database or, in chunkedMode, found on
     * the device. The data then goes to KeyOperations.injectKek with the protecting key's device
     * position, and on success the KEK is saved as a record whose device position equals kekIndex.
     */
    @Override // pinpad.PinpadDevice
    public int writeKek(int kekIndex, byte[] keyData, int keyDataLen, int decMKeyIndex, OwfType owfType) {
        try {
            // Error codes are checked in a fixed order. -2 means missing data or negative indices.
            // -7002 means indices at or beyond KEY_CAPACITY, or equal indices. -7008 means a
            // length under 8, not a multiple of 8, or past the array end.
            if (keyData != null && keyData.length > 0 && kekIndex >= 0 && decMKeyIndex >= 0) {
                if (kekIndex < KeyConstants.KEY_CAPACITY && decMKeyIndex < KeyConstants.KEY_CAPACITY && kekIndex != decMKeyIndex) {
                    // Example: keyDataLen 16 with a 16-byte array passes. 12 fails with -7008
                    // because 12 % 8 is 4, and 24 with a 16-byte array fails because it runs past
                    // the data.
                    if (keyDataLen >= 8 && keyDataLen % 8 <= 0 && keyDataLen <= keyData.length) {
                        Logger.info("writeKek, kekIdx:{} keyDataLen:{} decMKeyIdx:{} algorithmEnum:{}", Integer.valueOf(kekIndex), Integer.valueOf(keyDataLen), Integer.valueOf(decMKeyIndex), owfType);
                        // EXTERNAL mode answers -5 only after the arguments have passed, so bad
                        // arguments still report their own code.
                        if (this.deviceMode == KeyStorage.EXTERNAL) {
                            return -5;
                        }
                        KeyDbAccess keyDbAccess = new KeyDbAccess();
                        KeySlot slot = keyDbAccess.findByIndex(decMKeyIndex);
                        // A missing record is not final in chunkedMode. The device is asked
                        // through the inner-key session with key type 0, and a 0 result recreates
                        // the record as new KeySlot(index, index, 0) so later calls find it in the
                        // database.
                        if (slot == null) {
                            if (!this.chunkedMode) {
                                keyDbAccess.close();
                                return -7001;
                            }
                            Ddi.ddi_innerkey_open();
                            int ret = Ddi.g(0, decMKeyIndex);
                            Ddi.ddi_innerkey_close();
                            if (ret != 0) {
                                keyDbAccess.close();
                                return -7001;
                            }
                            Logger.info("底层存在索引为{}的主密钥，插入数据库", Integer.valueOf(decMKeyIndex));
                            slot = new KeySlot(decMKeyIndex, decMKeyIndex, 0);
                            keyDbAccess.save(slot);
                        }
                        // Reached only with a record in hand. Without chunkedMode there is no KEK
                        // call, so -1 is returned.
                        if (!this.chunkedMode) {
                            Logger.error("不支持新接口");
                            keyDbAccess.close();
                            return -1;
                        }
                        // On success the KEK gets its own record, with device position equal to
                        // kekIndex.
                        if (KeyOperations.injectKek(kekIndex, keyData, keyDataLen, slot.getRealIndex(), owfType) == 0) {
                            keyDbAccess.save(new KeySlot(kekIndex, kekIndex, 0));
                            keyDbAccess.close();
                            return 0;
                        }
                        keyDbAccess.close();
                        return -1;
                    }
                    return -7008;
                }
                return -7002;
            }
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * MAC for MAC9606 with DES, used by getMac. All 8-byte blocks of the zero-padded data are
     * XORed together, and the 8-byte result is encrypted once with the MAC key through
     * decryptBlock, with scope passed through unchanged.
     */
    public final byte[] computeEcbMac(int keyIndex, byte[] data, KeyScope scope) {
        if (data == null) {
            return null;
        }
        // base is zero-filled beyond data.length because Java arrays start at zero. The loop reads
        // len / 8 whole blocks, so len has to be a multiple of 8. Example: with 10 data bytes and
        // a 16-byte len, the second block is data[8], data[9] and six zero bytes.
        int len = MathUtil.roundUp(data.length, 7, 8, 8);
        byte[] base = new byte[len];
        System.arraycopy(data, 0, base, 0, data.length);
        Logger.info("ecb srcData \n{}", HexUtil.toHexDump(base));
        byte[] xori = new byte[8];
        for (int i = 0; i < len / 8; i++) {
            xori = HexUtil.xor8(xori, Arrays.copyOfRange(base, i * 8, (i + 1) * 8));
            // A null from the XOR helper ends the MAC with null instead of continuing with a
            // partial value.
            if (xori == null) {
                return null;
            }
        }
        Logger.info("final Xor8 result {}", HexUtil.toHexString(xori));
        // Only the final XOR is encrypted, and only once. A null from decryptBlock, for example
        // when there is no record or the native call fails, becomes the method's null result.
        byte[] arrEnc = decryptBlock(keyIndex, KeyType2.MACKEY, xori, 8, scope, CryptoDirection.ENCRYPT);
        if (arrEnc == null) {
            return null;
        }
        Logger.info("ecb {}", HexUtil.toHexString(arrEnc));
        return arrEnc;
    }

    /**
     * Starts an online PIN entry on the external pad. It checks the length range and PAN, refuses
     * DUKPT, builds an 8-byte PAN block and hands it with a wrapped callback to
     * externalDevice.inputOnlinePin, returning that call's code. externalDevice must already
     * exist, which setKeyStorage with EXTERNAL or initExternalPinpad arranges.
     */
    @Override
    public int encryptPin(final int keyIndex, final int minLength, int maxLength, String str, int secureKeyEntry, final PinInputListener2 callback) {
        int res;
        byte[] keyValue = new byte[8];
        // Lengths outside 4 to 12 and PANs shorter than 13 characters both give -2 before any
        // listener is installed.
        if (minLength < 4 || maxLength > 12) {
            Logger.error("inputPinExt pan err");
            res = -2;
        } else if (str != null && str.length() >= 13) {
            // DUKPT is also refused with -2, but only after the PAN has passed.
            if (this.keyAlgorithm == CipherAlgorithm.DUKPT) {
                Logger.error("Not support dukpt");
                return -2;
            }
            // The wrapper turns -6 into the cancel code -7004. It clears inputCallback after the
            // result, since a non-null inputCallback keeps isReady reporting busy. Key events are
            // not forwarded.
            this.inputCallback = new PinInputListener2() {
                @Override
                public void onInputResult(int kk, byte[] pin) {
                    if (kk == -6) {
                        kk = -7004;
                    }
                    callback.onInputResult(kk, pin);
                    inputCallback = null;
                }

                @Override
                public void onSendKey(byte kk) {
                }
            };
            // PAN digits without the check digit, packed after two zero bytes
            System.arraycopy(HexUtil.hexToBytes(str.substring(str.length() - 13, str.length() - 1)), 0, keyValue, 2, 6);
            // keyValue, filled just above, is 00 00 followed by the 12 PAN digits before the check
            // digit, packed as 6 bytes. Example: PAN 1234567890123456 gives digits 456789012345
            // and the block 00 00 45 67 89 01 23 45.
            int inputOnlinePin = this.externalDevice.inputOnlinePin(keyIndex, this.keyAlgorithm, minLength, maxLength, keyValue, secureKeyEntry, this.inputCallback);
            Logger.info("inputPinExt {}", inputOnlinePin);
            res = inputOnlinePin;
        } else {
            Logger.error("inputPinExt pan err");
            res = -2;
        }
        return res;
    }

    /**
     * Writes a plaintext master key at keyIndex. EXTERNAL mode sends the first keyLength bytes to
     * the external pad. Internally, the older family maps the index to a device position chosen by
     * key length and injects there. The newer family updates the key at keyIndex itself with an
     * algorithm code. Both record the position only when the device accepts the key.
     */
    @Override
    public int writeKeyData(int keyIndex, byte[] keyData, int keyLength) {
        // Checks run in the order -2, -7002, -7008, so a null array with a large index still
        // reports -2.
        if (keyData == null || keyData.length <= 0 || keyIndex < 0 || keyLength < 0) {
            return -2;
        }
        if (keyIndex >= KeyConstants.KEY_CAPACITY) {
            return -7002;
        }
        if (keyLength > keyData.length || keyLength < 8 || keyLength % 8 > 0) {
            return -7008;
        }
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            int writeMasterKey = this.externalDevice.writeMasterKey(keyIndex, Arrays.copyOf(keyData, keyLength));
            Logger.info("writeMasterKey mKeyIdx = {} result = {}", Integer.valueOf(keyIndex), Integer.valueOf(writeMasterKey));
            return writeMasterKey;
        }
        try {
            // The older family has no SM4 path, so SM4 keys fail with -1 here.
            if (!this.chunkedMode) {
                if (this.keyAlgorithm == CipherAlgorithm.SM4) {
                    return -1;
                }
                // An 8-byte key is type 0 and any longer valid length is type 1; for example, 16
                // and 24 bytes both give 1. The type takes part in the position computed by
                // KeyConstants.getRealIndex.
                int keyLengthType = keyLength == 8 ? 0 : 1;
                int open = Ddi.ddi_innerkey_open();
                if (open != 0) {
                    Logger.info("ddi_innerkey_open {}", Integer.valueOf(open));
                    return -1;
                }
                int keyRealIdx = KeyConstants.getRealIndex(0, keyLengthType, keyIndex);
                Logger.info("writeMKey mKeyIdx {} mKeyRealIdx {}", Integer.valueOf(keyIndex), Integer.valueOf(keyRealIdx));
                int ddi_innerkey_inject = Ddi.ddi_innerkey_inject(0, keyRealIdx, keyData);
                // The session is closed before the result is checked, so it is released on both
                // outcomes.
                Ddi.ddi_innerkey_close();
                if (ddi_innerkey_inject == 0) {
                    // The record maps keyIndex to the computed device position, which the encrypt
                    // and work-key calls later read as the real index.
                    KeyDbAccess keyDbAccess = new KeyDbAccess();
                    keyDbAccess.save(new KeySlot(keyIndex, keyRealIdx, 0));
                    keyDbAccess.close();
                }
                return ddi_innerkey_inject == 0 ? 0 : -1;
            }
            int open2 = Ddi.ddi_innerkey_open();
            Logger.info("open result:{}", Integer.valueOf(open2));
            if (open2 != 0) {
                Logger.info("ddi_innerkey_open {}", Integer.valueOf(open2));
                return -1;
            }
            // getAlgorithmCode picks the code. For example, DES with 16 bytes gives 1, DES with 24
            // gives 2, and SM4 gives 3.
            int ddi_innerkey_update_mk = Ddi.ddi_innerkey_update_mk(getAlgorithmCode(this.keyAlgorithm, keyLength), keyIndex, keyData, keyLength);
            Logger.info("inject mk result:{}", Integer.valueOf(ddi_innerkey_update_mk));
            Ddi.ddi_innerkey_close();
            if (ddi_innerkey_update_mk == 0) {
                // In this family the device position is keyIndex itself, so the record maps the
                // index to itself.
                KeyDbAccess keyDbAccess2 = new KeyDbAccess();
                keyDbAccess2.save(new KeySlot(keyIndex, keyIndex, 0));
                keyDbAccess2.close();
            }
            return ddi_innerkey_update_mk == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends a key block to the pinpad device as one TLV command, number 19, and returns 0 when the
     * device accepts it. keyIndex2 selects a bank and a slot inside it: indices 0 to 9 are bank 0
     * and 10 to 19 are bank 1.
     */
    @Override
    public int loadKeyBlock(int keyIndex1, int keyIndex2, byte[] keyBlock) {
        if (keyBlock == null || keyBlock.length <= 0 || keyIndex1 < 0 || keyIndex2 < 0) {
            return -2;
        }
        // Both bounds apply: the index must be below KEY_CAPACITY and below 20, the two banks of
        // ten.
        if (keyIndex2 >= KeyConstants.KEY_CAPACITY || keyIndex2 >= 20) {
            return -7002;
        }
        try {
            int[] devHandle = new int[10];
            int openRet = Ddi.ddi_pinpad_opendevice(0, devHandle);
            Logger.info("ddi_pinpad_opendevice ret:{}", Integer.valueOf(openRet));
            // Opening the device is the first native step; a failed open gives -7010 and nothing
            // is sent.
            if (openRet != 0) {
                return -7010;
            }
            // TLV-packed command: tag 1 key index, tag 2 bank, tag 3 slot in bank, tag 4 key block
            byte[] cmdData = new byte[512];
            // The reply buffers are zero-length arrays; only the return code of the command is
            // used.
            byte[] outData = new byte[0];
            int[] outLen = new int[0];
            cmdData[0] = 1;
            cmdData[1] = 0;
            cmdData[2] = 1;
            cmdData[3] = (byte) keyIndex1;
            cmdData[4] = 2;
            cmdData[5] = 0;
            cmdData[6] = 1;
            // Example: keyIndex2 13 gives bank byte 1 and slot byte 3, while keyIndex2 7 gives
            // bank 0 and slot 7.
            if (keyIndex2 < 10) {
                cmdData[7] = 0;
            } else {
                cmdData[7] = 1;
            }
            cmdData[8] = 3;
            cmdData[9] = 0;
            cmdData[10] = 1;
            if (keyIndex2 < 10) {
                cmdData[11] = (byte) keyIndex2;
            } else {
                cmdData[11] = (byte) (keyIndex2 - 10);
            }
            // The block length goes into two bytes after tag 4, and the block starts at offset 15.
            // The buffer holds 512 bytes, so a block longer than 497 bytes raises an index
            // exception, which the catch turns into -1.
            int length = keyBlock.length;
            cmdData[12] = 4;
            byte[] lengthBytes = HexUtil.shortToBytes((short) length);
            cmdData[13] = lengthBytes[0];
            cmdData[14] = lengthBytes[1];
            System.arraycopy(keyBlock, 0, cmdData, 15, length);
            int cmdLen = length + 15;
            Logger.info("injectIpekWithTR31 Len:{}", Integer.valueOf(cmdLen));
            int ret = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 19, 1, cmdLen, cmdData, outLen, outData);
            Logger.info("ddi_pinpad_deal_cmd ret:{}", Integer.valueOf(ret));
            // The device is closed after the command whatever its result; only the command's
            // result decides between 0 and -1.
            Logger.info("ddi_pinpad_closedevice ret:{}", Integer.valueOf(Ddi.ddi_pinpad_closedevice(0, devHandle)));
            return ret == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs a key-component entry on the built-in keypad and reports the result through callback.
     * On success the component is read from SecureKeyEntryUtil by its number and passed on. On any
     * other code, secure key entry is left and the code is passed on with null.
     */
    @Override
    public int inputPinAsync(int len, final InputComponentMode component, final KeyComponentListener callback) {
        try {
            // EXTERNAL mode is refused before the arguments are checked, with the same -2 as bad
            // arguments.
            if (this.deviceMode == KeyStorage.EXTERNAL) {
                return -2;
            }
            // Bad arguments also cancel any entry in progress, so a failed call can stop an
            // earlier one.
            if (component == null || callback == null || len < 0) {
                cancelPinInput();
                return -2;
            }
            // The listener below runs on the Timer thread that inputPin2 starts, not on the
            // caller's thread.
            return inputPin2(new int[]{this.timeout}, len, new KeyInputListener() {
                @Override
                public void onInputResult2(int retCode) {
                    Logger.info("onInputResult retCode:{}", Integer.valueOf(retCode));
                    if (retCode == 0) {
                        // Component A is read as 1, B as 2 and any other mode as 3. A null
                        // component becomes -1 for the callback, and the data stays null.
                        byte[] keyComponent = SecureKeyEntryUtil.processKeyComponent(component == InputComponentMode.MODE_INPUT_COMPONENT_A ? 1 : component == InputComponentMode.MODE_INPUT_COMPONENT_B ? 2 : 3);
                        int dataResult = keyComponent == null ? -1 : 0;
                        // Pin input is cancelled before the callback, so the keypad is released
                        // before the caller reacts.
                        Ddi.ddi_pin_input_cancel();
                        callback.onComplete(dataResult, keyComponent);
                        return;
                    }
                    Ddi.ddi_pin_input_cancel();
                    SecureKeyEntryUtil.exitSecureKeyEntry();
                    callback.onComplete(retCode, null);
                }

                @Override
                public void onSendKey(byte kk) {
                    callback.onSendKey(kk);
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Passes straight to the external pad's display call and returns its code. There is no
     * internal path, so externalDevice must exist.
     */
    @Override
    public int setKeyFlag(int y, int keyValue, boolean isActive, byte[] keyData) {
        return this.externalDevice.pinPadDisplay(y, keyValue, isActive, keyData);
    }

    /**
     * Encrypts or decrypts with the SM4 work key of the given type under master index
     * inputKeyIndex. EXTERNAL mode hands the call to the external pad. Otherwise the data is
     * zero-padded, the work-key position is taken from the KeySlot, and the buffer goes through
     * the SM4 native calls in pieces of at most 512 bytes, chained in CBC.
     */
    public final byte[] cryptKeyIndex(int inputKeyIndex, KeyType2 keyType, byte[] inputData, int dataSize, CryptoDirection cryptoDirection) {
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            return this.externalDevice.cryptWithWorkKey(inputKeyIndex, keyType, inputData, dataSize, cryptoDirection);
        }
        // Requires chunkedMode. An empty array, or a dataSize past the end of the array, gives
        // null.
        if (!this.chunkedMode || inputData == null || inputData.length == 0 || dataSize > inputData.length) {
            return null;
        }
        // data is zero-filled past dataSize, and len is the padded size used for both buffers and
        // for the piece loop.
        int len = MathUtil.roundUp(dataSize, 15, 16, 16);
        byte[] data = new byte[len];
        System.arraycopy(inputData, 0, data, 0, dataSize);
        KeyDbAccess keyDbAccess = new KeyDbAccess();
        KeySlot slot = keyDbAccess.findByIndex(inputKeyIndex);
        keyDbAccess.close();
        if (slot == null) {
            return null;
        }
        byte[] output = new byte[len];
        // MACKEY, TDKEY and PINKEY each pick their own position; every other type, ENCRYPTIONKEY
        // included, uses the encryption-key position.
        int readIdx = keyType == KeyType2.MACKEY ? slot.getMacKeyIndex() : keyType == KeyType2.TDKEY ? slot.getTdKeyIndex() : keyType == KeyType2.PINKEY ? slot.getPinKeyIndex() : slot.getEncKeyIndex();
        Logger.info("readIdx {}", Integer.valueOf(readIdx));
        int[] messageLength = new int[1];
        // The inner-key session is opened once for all pieces and closed after the switch.
        Ddi.ddi_innerkey_open();
        int result = -1;
        // data is processed in chunks of at most 512 bytes
        switch (this.cipherMode) {
            case CBC:
                byte[] statesHigh = this.iv;
                // Example: a padded length of 1008 makes (1008 + 511) / 512 = 2 pieces, of 512 and
                // 496 bytes. The second piece uses bytes 496 to 511 of the first piece's
                // ciphertext as its IV.
                for (int chunk = 0; chunk < (len + 511) / 512; chunk++) {
                    int blockOffset = chunk * 512;
                    int blockLength = blockOffset + 512 > len ? len - blockOffset : 512;
                    byte[] input16 = Arrays.copyOfRange(data, blockOffset, blockLength + blockOffset);
                    byte[] output16 = new byte[blockLength];
                    if (cryptoDirection == CryptoDirection.ENCRYPT) {
                        result = Ddi.ddi_innerkey_nes_sm4_encrypt(1, readIdx, (byte) 1, statesHigh, input16, blockLength, output16, messageLength);
                    } else {
                        result = Ddi.ddi_innerkey_nes_sm4_decrypt(1, readIdx, 0, (byte) 1, statesHigh, input16, blockLength, output16, messageLength);
                    }
                    // A failure stops the loop. The earlier pieces stay in output, but the
                    // non-zero result makes the method return null.
                    if (result != 0) {
                        break;
                    }
                    System.arraycopy(output16, 0, output, blockOffset, blockLength);
                    // last cipher block chains into the next chunk
                    statesHigh = Arrays.copyOfRange(cryptoDirection == CryptoDirection.ENCRYPT ? output16 : input16, blockLength - 16, blockLength);
                }
                // The caller's IV serves this call only.
                this.iv = null;
                break;
            default:
                // ECB pieces are independent of each other, so no IV is passed.
                for (int chunk2 = 0; chunk2 < (len + 511) / 512; chunk2++) {
                    int blockOffset2 = chunk2 * 512;
                    int blockLength2 = blockOffset2 + 512 > len ? len - blockOffset2 : 512;
                    byte[] input17 = Arrays.copyOfRange(data, blockOffset2, blockLength2 + blockOffset2);
                    byte[] output17 = new byte[blockLength2];
                    if (cryptoDirection == CryptoDirection.ENCRYPT) {
                        result = Ddi.ddi_innerkey_nes_sm4_encrypt(1, readIdx, (byte) 0, null, input17, blockLength2, output17, messageLength);
                    } else {
                        result = Ddi.ddi_innerkey_nes_sm4_decrypt(1, readIdx, 0, (byte) 0, null, input17, blockLength2, output17, messageLength);
                    }
                    if (result != 0) {
                        break;
                    }
                    System.arraycopy(output17, 0, output, blockOffset2, blockLength2);
                }
                break;
        }
        Ddi.ddi_innerkey_close();
        if (result == 0) {
            return output;
        }
        return null;
    }

    /**
     * Removes the key at keyIndex and reports whether the removal took effect. The database record
     * is deleted first. In chunkedMode the master key at that index is then deleted on the device,
     * and that result decides; otherwise the result is whether any record was deleted.
     */
    @Override
    public boolean isKeyPresent(int keyIndex) {
        if (keyIndex < 0) {
            return false;
        }
        try {
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            int deleted = keyDbAccess.delete(keyIndex);
            keyDbAccess.close();
            if (this.chunkedMode) {
                Ddi.ddi_innerkey_open();
                int ddi_innerkey_delete_key = Ddi.ddi_innerkey_delete_key(0, keyIndex);
                Ddi.ddi_innerkey_close();
                return ddi_innerkey_delete_key == 0;
            }
            return deleted > 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * SM4 form of the ASCII MAC, used by getMac for ECB. It XORs all 16-byte blocks and writes the
     * result as 32 upper-case hex characters. It encrypts the first 16 characters, XORs the result
     * with the last 16, encrypts again and returns the first 8 hex characters of that result. Both
     * encryptions go through cryptKeyIndex with the MAC key.
     */
    public final byte[] computeX9Mac(int keyIndex, byte[] data) {
        if (data == null) {
            return null;
        }
        // base is zero-padded past the data, and the loop reads length / 16 whole blocks.
        int length = MathUtil.roundUp(data.length, 15, 16, 16);
        byte[] base = new byte[length];
        System.arraycopy(data, 0, base, 0, data.length);
        Logger.info("ecb srcData \n{}", HexUtil.toHexDump(base));
        byte[] xorResult = new byte[16];
        for (int i = 0; i < length / 16; i++) {
            xorResult = HexUtil.xor16(xorResult, Arrays.copyOfRange(base, i * 16, (i + 1) * 16));
            if (xorResult == null) {
                return null;
            }
        }
        Logger.info("final Xor16 result {}", HexUtil.toHexString(xorResult));
        // Example: an XOR byte 0x3A becomes the characters '3' and 'A', that is 0x33 0x41, so 16
        // bytes become 32 ASCII bytes.
        byte[] asciiHex = HexUtil.asciiToBytes(HexUtil.toHexString(xorResult).toUpperCase());
        Logger.info("to asc {}", HexUtil.toHexString(asciiHex));
        byte[] encryptedFirst = cryptKeyIndex(keyIndex, KeyType2.MACKEY, Arrays.copyOfRange(asciiHex, 0, 16), 16, CryptoDirection.ENCRYPT);
        if (encryptedFirst == null) {
            return null;
        }
        Logger.info("first 16 byte encrypt {}", HexUtil.toHexString(encryptedFirst));
        // The encrypted first half is XORed with characters 16 to 31, which chains the two halves.
        byte[] xorSlice = HexUtil.xor16(encryptedFirst, Arrays.copyOfRange(asciiHex, 16, 32));
        if (xorSlice == null) {
            return null;
        }
        Logger.info("xor last 16 byte {}", HexUtil.toHexString(xorSlice));
        // The intermediate value is zeroed once it has been used.
        Arrays.fill(encryptedFirst, (byte) 0);
        byte[] encryptedLast = cryptKeyIndex(keyIndex, KeyType2.MACKEY, xorSlice, 16, CryptoDirection.ENCRYPT);
        if (encryptedLast == null) {
            return null;
        }
        Logger.info("last 16 byte encrypt {}", HexUtil.toHexString(encryptedLast));
        // The final 16 bytes become 32 hex characters, and only the first 8 are kept. Example: a
        // ciphertext starting C1 07 9E 55 returns the ASCII of C1079E55.
        byte[] asciiResult = HexUtil.asciiToBytes(HexUtil.toHexString(encryptedLast).toUpperCase());
        Logger.info("to asc {}", HexUtil.toHexString(asciiResult));
        byte[] truncatedResult = Arrays.copyOfRange(asciiResult, 0, 8);
        Logger.info("ecb {}", HexUtil.toHexString(truncatedResult));
        return truncatedResult;
    }

    /**
     * Encrypts with a DUKPT key in the device, for key indices 0 to 19 split into two groups of
     * ten. Direction and mode become one native mode value. The data is zero-padded to a multiple
     * of 8 and sent in one call with initVector. Bad arguments, a missing chunkedMode or a native
     * error give null.
     */
    @Override
    public byte[] encryptData(int keyIdx, MessageDirection direction, byte[] srcData, int dataLen, CipherMode mode, byte[] initVector) {
        try {

            if (keyIdx < 0 || keyIdx > 19 || srcData == null || srcData.length == 0
                    || srcData.length < dataLen || direction == null || mode == null) {
                return null;
            }

            if (!chunkedMode) {
                return null;
            }
            // Example: REQUEST with ECB gives 0, REQUEST with CBC gives 1, RESPONSE with ECB gives
            // 16, and RESPONSE with CBC gives 17.
            int direct = MessageDirection.REQUEST.equals(direction) ? 0 : 16;
            int m = CipherMode.ECB.equals(mode) ? direct : direct + 1;
            int keyType = 0;
            // Indices 0 to 9 are group 0 and stay unchanged. Indices 10 to 19 are group 1 with 10
            // subtracted, so index 14 becomes group 1, key 4.
            if (keyIdx < 10) {
                keyType = 0;
            } else {
                keyType = 1;
                keyIdx = keyIdx - 10;
            }
            // destBuf and localBuf share the padded size: dataLen 13 gives 16, and dataLen 16
            // stays 16.
            byte[] destBuf = new byte[(dataLen + 7) / 8 * 8];
            //填充为8字节字倍数添充位
            int fillLen = (dataLen + 7) / 8 * 8;
            byte[] localBuf = new byte[fillLen];
            System.arraycopy(srcData, 0, localBuf, 0, dataLen);

            // The DUKPT session, not the inner-key session, wraps this call.
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_innerkey_account_encrypt(m, keyType, keyIdx, localBuf, localBuf.length, initVector, destBuf);
            Ddi.ddi_dukpt_close();
            if (ret != 0) {
                return null;
            }
            return destBuf;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts data with a DES master key. The record for mKeyIdx supplies the device position and
     * an algorithm flag, found with the same device fallback as the key loaders in chunkedMode.
     * The zero-padded data then goes through the native encrypt in pieces of at most 512 bytes,
     * chained through the last 8 ciphertext bytes in CBC.
     */
    public final byte[] encryptByMasterKey(int mKeyIdx, byte[] srcData, int dataLen) {
        try {
            // Padding is to a multiple of 8, so dataLen 20 gives 24 bytes. A dataLen beyond the
            // array gives null.
            if (srcData == null || srcData.length == 0 || dataLen > srcData.length) {
                return null;
            }

            //填充为8字节字倍数添充位
            int fillLen = (dataLen + 7) / 8 * 8;
            byte[] localBuf = new byte[fillLen];
            System.arraycopy(srcData, 0, localBuf, 0, dataLen);

            Logger.info("encryptByMKey mKeyIdx {}", mKeyIdx);
            KeyDbAccess db = new KeyDbAccess();
            KeySlot mKeySlot = db.findByIndex(mKeyIdx);
            if (mKeySlot == null) {
                // Without chunkedMode, an unknown index is final and gives null.
                if (!chunkedMode) {
                    db.close();
                    return null;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.g(0, mKeyIdx);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    db.close();
                    return null;
                }
                Logger.info("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                mKeySlot = new KeySlot(mKeyIdx, mKeyIdx, 0);
                db.save(mKeySlot);
            }
            db.close();

            // A record whose algorithm value is 1 selects mode 1 for the native call; any other
            // value selects 0.
            int mKeyAlgorithm = 0;
            if (mKeySlot.getAlgorithm() == 1) {
                mKeyAlgorithm = 1;
            } else {
                mKeyAlgorithm = 0;
            }

            Logger.info("encryptByMKey mKeyRealIdx {}", mKeySlot.getRealIndex());
            byte[] destBuf = new byte[localBuf.length];
            int ret = -1;

            // The older family takes no mode or IV, so cipherMode and iv are ignored on this path.
            if (!chunkedMode) {
                Ddi.ddi_innerkey_open();
                // Example: 600 padded bytes give two pieces, of 512 and 88 bytes.
                int nts = (localBuf.length + 512 - 1) / 512;
                for (int pos = 0; pos < nts; pos++) {
                    int length = (pos * 512 + 512 > localBuf.length ? (localBuf.length - pos * 512) : 512);
                    byte[] srcBytes = Arrays.copyOfRange(localBuf, pos * 512, pos * 512 + length);
                    byte[] dstBytes = new byte[length];
                    ret = Ddi.ddi_innerkey_encrypt(mKeyAlgorithm, mKeySlot.getRealIndex(), length, srcBytes, dstBytes);
                    if (ret != 0) {
                        break;
                    }
                    System.arraycopy(dstBytes, 0, destBuf, pos * 512, length);
                }
                Ddi.ddi_innerkey_close();
            } else {
                Ddi.ddi_innerkey_open();
                switch (cipherMode) {
                    case CBC:
                        byte[] enc = iv;
                        int nts = (localBuf.length + 512 - 1) / 512;
                        for (int pos = 0; pos < nts; pos++) {
                            int length = (pos * 512 + 512 > localBuf.length ? (localBuf.length - pos * 512) : 512);
                            byte[] srcBytes = Arrays.copyOfRange(localBuf, pos * 512, pos * 512 + length);
                            byte[] dstBytes = new byte[length];
                            ret = Ddi.ddi_innerkey_des_encrypt(mKeyAlgorithm, mKeySlot.getRealIndex(), 1, enc, srcBytes, length, dstBytes);
                            if (ret != 0) {
                                break;
                            }
                            System.arraycopy(dstBytes, 0, destBuf, pos * 512, length);
                            // The last 8 bytes of each encrypted piece become the IV of the next,
                            // so the whole buffer encrypts as one CBC stream. For the second
                            // piece, that IV is ciphertext bytes 504 to 511.
                            enc = Arrays.copyOfRange(dstBytes, length - 8, length);
                        }
                        // The IV serves this call only.
                        iv = null;
                        break;

                    default:
                        nts = (localBuf.length + 512 - 1) / 512;
                        for (int pos = 0; pos < nts; pos++) {
                            int length = (pos * 512 + 512 > localBuf.length ? (localBuf.length - pos * 512) : 512);
                            byte[] srcBytes = Arrays.copyOfRange(localBuf, pos * 512, pos * 512 + length);
                            byte[] dstBytes = new byte[length];
                            ret = Ddi.ddi_innerkey_des_encrypt(mKeyAlgorithm, mKeySlot.getRealIndex(), 0, null, srcBytes, length, dstBytes);
                            if (ret != 0) {
                                break;
                            }
                            System.arraycopy(dstBytes, 0, destBuf, pos * 512, length);
                        }
                        break;

                }
                Ddi.ddi_innerkey_close();
            }
            // ret holds the last native result; any failure stops the loop and gives null.
            if (ret == 0) {
                return destBuf;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the DUKPT data call for key indices 0 to 19. With AES DUKPT the call goes to
     * DukptApi.encryptData and needs dukptKeyType. Otherwise the index is split into group and
     * key, and the data is zero-padded to a multiple of 8. It is then passed to ddi_dukpt_encrypt
     * with flags from mode and direction.
     */
    @Override
    public byte[] decryptData(int keyIdx, MessageDirection direction, byte[] srcData, int dataLen, CipherMode mode, byte[] initVector) {
        try {

            if (keyIdx < 0 || keyIdx > 19 || srcData == null || srcData.length == 0
                    || srcData.length < dataLen || direction == null || mode == null) {
                return null;
            }
            if (!chunkedMode) {
                return null;
            }
            Logger.info("dukptAlgorithmModeEnum:{} dukptAESGenerateKeyTypeEnum:{}", dukptAlgorithm, dukptKeyType);
            // AES DUKPT without a key type gives null instead of using a default.
            if (dukptAlgorithm == CipherAlgorithm2.AES) {
                if (dukptKeyType != null) {
                    return DukptApi.encryptData(keyIdx, direction, srcData, dataLen, mode, initVector, dukptKeyType);
                }
                Logger.warn("DukptAESGenerateKeyTypeEnum is null");
                return null;
            }
            int keyType = 0;
            if (keyIdx < 10) {
                keyType = 0;
            } else {
                keyType = 1;
                keyIdx = keyIdx - 10;
            }
            //填充为8字节字倍数添充位
            int fillLen = (dataLen + 7) / 8 * 8;
            byte[] destBuf = new byte[fillLen];

            byte[] localBuf = new byte[fillLen];
            System.arraycopy(srcData, 0, localBuf, 0, dataLen);
            Ddi.ddi_dukpt_open();
            // ECB gives 0 and any other mode 1; REQUEST gives 0 and any other direction 1. The
            // padded length, not dataLen, is passed.
            int ret = Ddi.ddi_dukpt_encrypt(keyType, keyIdx, (byte) (CipherMode.ECB.equals(mode) ? 0 : 1), initVector, MessageDirection.REQUEST.equals(direction) ? 0 : 1, localBuf, localBuf.length, destBuf);
            Ddi.ddi_dukpt_close();
            if (ret == 0) {
                return destBuf;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a plain key-read entry that reports keys through listener and ends on enter, cancel,
     * timeout or an error code. It starts only when no entry is running. It then opens the key
     * device, starts a fresh buffer and polls ddi_key_read every 200 ms on a new timer. A running
     * entry gives -1.
     */
    @Override
    public int startKeyInput(int keyIdx, PinInputListener2 listener, PinInputMode mode) {
        if (listener == null || keyIdx < 0 || mode == null) {
            return -2;
        }
        try {
            if (!isReady()) {
                // Restricted devices give -1 and EXTERNAL mode gives -5.
                if (DeviceFeature.isRestricted()) {
                    return -1;
                }
                if (deviceMode == KeyStorage.EXTERNAL) {
                    return -5;
                }
                initKeyStore();
                timer = new Timer();
                TimerTask readPinTask = new TimerTask() {
                    // The task keeps its state in fields, so the last read code, key and event
                    // survive between polls.
                    public int readRet = 0;
                    public byte keyCode = 0;
                    public int[] event1 = new int[2];

                    @Override
                    public void run() {
                        readRet = Ddi.ddi_key_read(event1);
                        switch (readRet) {
                            case 1://按键按下
                                keyCode = KeyConstants.getKeyCode(event1[0]);
                                switch (keyCode) {
                                    // Enter returns the buffered keys and ends the entry. Like
                                    // cancel, it returns before onSendKey, so neither key is
                                    // reported as a key press.
                                    case 13://ENT
                                        {
                                            listener.onInputResult(0, pinBuffer.getData());
                                            clearInputState();
                                        }
                                        return;
                                    case '\030': //取消
                                        {
                                            listener.onInputResult(-7004, null);
                                            clearInputState();
                                        }
                                        return;
                                    // Backspace removes one buffered key and every other key is
                                    // appended; both are still reported through onSendKey below.
                                    case -2:
                                        //退格
                                        pinBuffer.removeLast();
                                        break;
                                    default:
                                        pinBuffer.append(keyCode);
                                        break;
                                }

                                // In PASSWORD mode, digit keys 0 to 9 are reported as 42 while the
                                // buffer keeps the real code.
                                if (mode == PinInputMode.PASSWORD) {
                                    if ((keyCode >= '0' && keyCode <= '9')) {
                                        keyCode = 42;
                                    }
                                }
                                listener.onSendKey(keyCode);
                                break;
                            // Read code -2 ends the entry with -7009 and -5 with -7004. 0 means no
                            // key and keeps polling, and any other code ends with -7999.
                            case -2://超时
                                listener.onInputResult(-7009, null);
                                clearInputState();
                                break;
                            case -5://取消
                                listener.onInputResult(-7004, null);
                                clearInputState();
                                break;
                            case 0://无按键按下
                                break;
                            default:
                                listener.onInputResult(-7999, null);
                                clearInputState();
                                break;
                        }
                    }
                };
                timer.schedule(readPinTask, 0, 200);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Creates the monitor once, under the instance lock, on supported devices, then starts it with
     * 40 outside the lock. Reading the field into a local makes the start call use the instance
     * that was checked for null.
     */
    public final void startDeviceMonitor() {
        synchronized (this) {
            if (this.deviceMonitor == null && DeviceFeature.isSupported()) {
                this.deviceMonitor = new ClockSource();
            }
        }
        ClockSource monitor = this.deviceMonitor;
        if (monitor != null) {
            monitor.start(40);
        }
    }

    /**
     * Reports whether an entry is running. An internal entry has both inputListener and timer set,
     * and an external one has inputCallback set. The entry methods use this to refuse a second
     * entry.
     */
    @Override
    public boolean isReady() {
        try {
            return ((inputListener != null && timer != null) || inputCallback != null);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs an offline PIN entry and reports its code with an 8-byte zero array in place of PIN
     * data. In EXTERNAL mode, the first and last entries of keyIdxSet and panBlock go to
     * externalDevice.inputOfflinePin. Internally, keyIdxSet is handed to inputPin2 as the allowed
     * PIN lengths and panBlock as its timeout in seconds.
     */
    @Override
    public int verifyPin(int[] keyIdxSet, int panBlock, PinInputListener2 pinInputListener) {
        try {
            // Bad arguments cancel any entry in progress and give -2.
            if (pinInputListener == null || keyIdxSet == null || keyIdxSet.length == 0 || panBlock < 0) {
                cancelPinInput();
                return -2;
            }
            if (deviceMode == KeyStorage.EXTERNAL) {
                return externalDevice.inputOfflinePin(keyIdxSet[0], keyIdxSet[keyIdxSet.length - 1], panBlock, new PinInputListener2() {
                    @Override
                    public void onSendKey(byte keyCode) {
                    }

                    @Override
                    public void onInputResult(int retcode, byte[] pinBlock) {
                        Logger.info("retCode:{} data:{}", retcode, HexUtil.toHexString(pinBlock));
                        // The external result is logged and replaced by zeros before it reaches
                        // the caller.
                        pinInputListener.onInputResult(retcode, new byte[8]);
                    }
                });
            } else {
                return inputPin2(keyIdxSet, panBlock, new KeyInputListener() {

                    @Override
                    public void onSendKey(byte keyCode) {
                        pinInputListener.onSendKey(keyCode);
                    }

                    @Override
                    public void onInputResult2(int retcode) {
                        pinInputListener.onInputResult(retcode, new byte[8]);
                    }
                });
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the current KSN of DUKPT key index 0 to 19. AES DUKPT asks DukptApi. Otherwise the
     * index is split into group and key, and ddi_dukpt_getksn fills a 10-byte KSN. A missing
     * chunkedMode, an index out of range or a native error gives null.
     */
    @Override
    public byte[] readKeyCheck(int keyIdx) {
        if (keyIdx < 0) {
            return null;
        }
        try {
            if (!chunkedMode) {
                return null;
            }
            if (keyIdx > 19) {
                return null;
            }
            if (dukptAlgorithm == CipherAlgorithm2.AES) {
                return DukptApi.readKsn(keyIdx);
            }

            int keyType = 0;
            if (keyIdx < 10) {
                keyType = 0;
            } else {
                keyType = 1;
                keyIdx = keyIdx - 10;
            }

            byte[] ksn = new byte[10];
            int[] icv = new int[1];
            Ddi.ddi_dukpt_open();
            int ret = Ddi.ddi_dukpt_getksn(keyType, keyIdx, icv, ksn);
            Ddi.ddi_dukpt_close();
            if (ret == 0) {
                return ksn;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null view is ignored and the previous one kept.
     */
    @Override
    public void setDisplayView(KeypadView view) {
        if (view == null) {
            return;
        }
        this.keypadView = view;

    }

    /**
     * A null algorithm is ignored and the current one kept.
     */
    @Override
    public void setDukptAlgorithm(CipherAlgorithm2 algorithm) {
        if (algorithm != null) {
            this.dukptAlgorithm = algorithm;
        }

    }

    /**
     * SM4 MAC for MAC9606. It XORs all 16-byte blocks of the zero-padded data, encrypts the
     * 16-byte result once with the MAC key through processCrypto, and keeps the first 8 bytes.
     * processCrypto picks the cipher from keyAlgorithm, so the result depends on that setting.
     */
    public final byte[] generateMac(int keyIdx, byte[] srcData) {
        if (srcData == null) {
            return null;
        }
        //16字节分段填充填充
        int fillLen = MathUtil.roundUp(srcData.length, 15, 16, 16);
        byte[] buf = new byte[fillLen];
        System.arraycopy(srcData, 0, buf, 0, srcData.length);
        Logger.info("ecb srcData \n{}", HexUtil.toHexDump(buf));
        //按16字节智能分段
        int nts = fillLen / 16;
        //每份异或
        byte[] xor = new byte[16];
        for (int pos = 0; pos < nts; pos++) {
            xor = HexUtil.xor(xor, Arrays.copyOfRange(buf, pos * 16, pos * 16 + 16));
            if (xor == null) return null;
        }
        Logger.info("final Xor16 result {}", HexUtil.toHexString(xor));

        // Only the final XOR is encrypted; a null from processCrypto gives null.
        byte[] encBuf = processCrypto(keyIdx, KeyType2.MACKEY, xor, 16, CryptoDirection.ENCRYPT);
        if (encBuf != null) {
            Logger.info("last 16 byte encrypt {}", HexUtil.toHexString(encBuf));
            byte[] ecb = Arrays.copyOfRange(encBuf, 0, 8);
            Logger.info("ecb {}", HexUtil.toHexString(ecb));
            return ecb;
        }
        return null;
    }

    /**
     * SM4 counterpart of encryptByMasterKey. It requires chunkedMode, pads to a multiple of 16,
     * and resolves the master-key record with the device fallback. It then encrypts in pieces of
     * at most 512 bytes, chaining the last 16 ciphertext bytes in CBC.
     */
    public final byte[] encryptSm4ByMasterKey(int mKeyIdx, byte[] srcData, int dataLen) {
        try {
            if (!chunkedMode) {
                return null;
            }
            if (srcData == null || srcData.length == 0 || dataLen > srcData.length) {
                return null;
            }

            //填充为16字节字倍数添充位
            int fillLen = (dataLen + 15) / 16 * 16;
            // Example: dataLen 20 pads to 32, and dataLen 32 stays 32.
            byte[] localBuf = new byte[fillLen];
            System.arraycopy(srcData, 0, localBuf, 0, dataLen);

            Logger.info("encryptByMKey mKeyIdx {}", mKeyIdx);
            KeyDbAccess db = new KeyDbAccess();
            KeySlot mKeySlot = db.findByIndex(mKeyIdx);
            if (mKeySlot == null) {
                if (!chunkedMode) {
                    db.close();
                    return null;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.g(0, mKeyIdx);
                Logger.info("ddi_innerkey_ioctl_key_check {}", ret);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    db.close();
                    return null;
                }
                Logger.info("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                mKeySlot = new KeySlot(mKeyIdx, mKeyIdx, 0);
                db.save(mKeySlot);
            }
            db.close();

            Logger.info("encryptByMKey mKeyRealIdx {}", mKeySlot.getRealIndex());
            int[] destLen = new int[1];
            byte[] destBuf = new byte[localBuf.length];
            int ret = -1;
            Ddi.ddi_innerkey_open();
            // Only ECB and CBC are handled; any other mode leaves ret at -1, so the method returns
            // null.
            switch (cipherMode) {
                case CBC:
                    byte[] enc = iv;
                    int nts = (localBuf.length + 512 - 1) / 512;
                    for (int pos = 0; pos < nts; pos++) {
                        int length = (pos * 512 + 512 > localBuf.length ? (localBuf.length - pos * 512) : 512);
                        byte[] srcBytes = Arrays.copyOfRange(localBuf, pos * 512, pos * 512 + length);
                        byte[] dstBytes = new byte[length];
                        ret = Ddi.ddi_innerkey_nes_sm4_encrypt(0x0000, mKeySlot.getRealIndex(), (byte) 0x01, enc, srcBytes, length, dstBytes, destLen);
                        if (ret != 0) {
                            break;
                        }
                        System.arraycopy(dstBytes, 0, destBuf, pos * 512, length);
                        // 16 bytes, the SM4 block size, chain into the next piece.
                        enc = Arrays.copyOfRange(dstBytes, length - 16, length);
                    }
                    iv = null;
                    break;

                case ECB:
                    nts = (localBuf.length + 512 - 1) / 512;
                    for (int pos = 0; pos < nts; pos++) {
                        int length = (pos * 512 + 512 > localBuf.length ? (localBuf.length - pos * 512) : 512);
                        byte[] srcBytes = Arrays.copyOfRange(localBuf, pos * 512, pos * 512 + length);
                        byte[] dstBytes = new byte[length];
                        ret = Ddi.ddi_innerkey_nes_sm4_encrypt(0x0000, mKeySlot.getRealIndex(), (byte) 0x00, null, srcBytes, length, dstBytes, destLen);
                        if (ret != 0) {
                            break;
                        }
                        System.arraycopy(dstBytes, 0, destBuf, pos * 512, length);
                    }
                    break;

                default:
                    break;

            }
            Ddi.ddi_innerkey_close();

            if (ret == 0) {
                return destBuf;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the keypad into PIN mode with the caller's key rectangles, applies randomMode, and
     * returns the 10 random bytes the device reports, setting ready on success. EXTERNAL mode, a
     * null layout, a refused layout or a failed random read give null.
     */
    @Override
    public byte[] readDeviceData(entry.KeypadLayout mode) {
        try {
            if (deviceMode == KeyStorage.EXTERNAL) {
                return null;
            }
            if (mode == null) {
                return null;
            }
            int flag = -1;
            // Each key takes four ints, left, top, right and bottom, in a fixed order. The two
            // unused positions hold -1 so that the later keys keep their offsets.
            flag = SecureKeyEntryUtil.enterPinMode(2, new int[]{
                    mode.getKey1Rect().left, mode.getKey1Rect().top, mode.getKey1Rect().right, mode.getKey1Rect().bottom,  //0-3
                    mode.getKey2Rect().left, mode.getKey2Rect().top, mode.getKey2Rect().right, mode.getKey2Rect().bottom, //4-7
                    mode.getKey3Rect().left, mode.getKey3Rect().top, mode.getKey3Rect().right, mode.getKey3Rect().bottom,//8-11
                    mode.getCancelKeyRect().left, mode.getCancelKeyRect().top, mode.getCancelKeyRect().right, mode.getCancelKeyRect().bottom,//12-15
                    mode.getKey4Rect().left, mode.getKey4Rect().top, mode.getKey4Rect().right, mode.getKey4Rect().bottom,//16-19
                    mode.getKey5Rect().left, mode.getKey5Rect().top, mode.getKey5Rect().right, mode.getKey5Rect().bottom,//20-23
                    mode.getKey6Rect().left, mode.getKey6Rect().top, mode.getKey6Rect().right, mode.getKey6Rect().bottom,//24-27
                    mode.getClearKeyRect().left, mode.getClearKeyRect().top, mode.getClearKeyRect().right, mode.getClearKeyRect().bottom,//28-31
                    mode.getKey7Rect().left, mode.getKey7Rect().top, mode.getKey7Rect().right, mode.getKey7Rect().bottom,//32-35
                    mode.getKey8Rect().left, mode.getKey8Rect().top, mode.getKey8Rect().right, mode.getKey8Rect().bottom,//36-39
                    mode.getKey9Rect().left, mode.getKey9Rect().top, mode.getKey9Rect().right, mode.getKey9Rect().bottom,//40-43
                    -1, -1, -1, -1, //44-47
                    mode.getKey0Rect().left, mode.getKey0Rect().top, mode.getKey0Rect().right, mode.getKey0Rect().bottom,//48-51
                    -1, -1, -1, -1, //52-55
                    mode.getEnterKeyRect().left, mode.getEnterKeyRect().top, mode.getEnterKeyRect().right, mode.getEnterKeyRect().bottom//56-59
            });

            if (flag != 0) {
                return null;
            }

            // A device without the random-mode call only logs the error and carries on.
            try {
                if (randomMode != null) {
                    switch (randomMode) {
                        case FIXED:
                            Ddi.ddi_pin_set_random_mode(1);
                            break;
                        default:
                            Ddi.ddi_pin_set_random_mode(0);
                            break;
                    }
                }
            } catch (NoSuchMethodError | UnsatisfiedLinkError ex) {
                Logger.error("ddi_pin_set_random_mode error: {}", ex);
            }
            byte[] randomNum = new byte[10];
            if (SecureKeyEntryUtil.getPinRandom(randomNum) == 0) {
                // ready marks that a layout is in place; startPinInput and cancelPinInput rely on
                // it.
                ready = true;
                return randomNum;
            }
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs an online PIN entry and then builds the PIN block. digitParams are the allowed PIN
     * lengths, and keyIdx is passed to inputPin2 as the timeout. slotIndex selects the master-key
     * record whose PIN key encrypts the block. Pin input is cancelled before the listener gets the
     * block, an error code, or the entry's own code when entry fails.
     */
    @Override
    public int formatPinBlock(final int[] digitParams, final int keyIdx, final String cardNumber, final int slotIndex, final PinBlockFormat pbType, final PinInputListener2 listener) {
        try {
            if (digitParams == null || digitParams.length == 0 || keyIdx < 0 || slotIndex < 0 || pbType == null || listener == null) {
                Logger.error("inputOnlinePin parameters error");
                cancelPinInput();
                return -2;
            }
            // Formats 0, 3 and 4 take the PAN, so an empty card number is refused before entry
            // starts.
            if ((pbType == PinBlockFormat.ISO9564FMT0
                    || pbType == PinBlockFormat.ISO9564FMT3
                    || pbType == PinBlockFormat.ISO9564FMT4)
                    && TextUtils.isEmpty(cardNumber)) {
                Logger.error("CardNumber need non-null");
                return -2;
            }
            return inputPin2(digitParams, keyIdx, new KeyInputListener() {
                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", Integer.valueOf(retCode));
                    if (retCode == 0) {
                        int ret;
                        byte[] pinBlock = new byte[8];
                        KeyDbAccess keyDbTransport = new KeyDbAccess();
                        KeySlot keySlot = keyDbTransport.findByIndex(slotIndex);
                        keyDbTransport.close();
                        // DUKPT works without a record, in which case its index stays 0.
                        if (keySlot == null && !CipherAlgorithm.DUKPT.equals(HsmCrypto.this.keyAlgorithm)) {
                            Logger.error("\u6ca1\u6709tpk\u5bc6\u94a5");
                            ret = -7001;
                        } else {
                            int tpkIdx = 0;
                            if (keySlot != null) {
                                tpkIdx = keySlot.getPinKeyIndex();
                                Logger.debug("tpkIdx {}", Integer.valueOf(tpkIdx));
                            }
                            // Example: card 6222021234567890123 keeps the 12 digits before its
                            // check digit, 123456789012, which gives the block 00 00 12 34 56 78
                            // 90 12. The substring needs at least 13 characters.
                            byte[] panBlock = new byte[8];
                            if (!TextUtils.isEmpty(cardNumber)) {
                                byte[] panBytes = cardNumber.getBytes();
                                Logger.debug("panBlock length {}", Integer.valueOf(panBytes.length));
                                String panText = HexUtil.toAsciiString(panBytes);
                                String panValidData = panText.substring(panText.length() - 13, panText.length() - 1);
                                byte[] panBytes2 = HexUtil.hexToBytes(panValidData);
                                System.arraycopy(panBytes2, 0, panBlock, 2, 6);
                            }
                            ret = -1;
                            // Without chunkedMode only DES has a path; other algorithms leave ret
                            // at -1 and end as -7999.
                            if (!HsmCrypto.this.chunkedMode) {
                                switch (HsmCrypto.this.keyAlgorithm) {
                                    case DES:
                                        ret = Ddi.ddi_pin_getonlinepinblock(0, tpkIdx, 8, panBlock, pinBlock);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                Ddi.ddi_innerkey_open();
                                switch (HsmCrypto.this.keyAlgorithm) {
                                    case SM4:
                                    case AES:
                                        // SM4 and AES use a 16-byte block, then continue as DES
                                        pinBlock = new byte[16];
                                    case DES: {
                                        // Format 4 takes a 16-byte block even with DES.
                                        if (pbType == PinBlockFormat.ISO9564FMT4) {
                                            pinBlock = new byte[16];
                                        }
                                        // This path passes the card number itself, not panBlock,
                                        // to calculatePinBlock, which opens the pinpad device. iv
                                        // is cleared afterwards.
                                        ret = HsmCrypto.this.calculatePinBlock(HsmCrypto.this.keyAlgorithm, pbType, tpkIdx, cardNumber, pinBlock);
                                        HsmCrypto.this.iv = null;
                                        break;
                                    }
                                    case DUKPT: {
                                        int dukptIndex = 0;
                                        // The slot index doubles as the DUKPT index: 0 to 9 is
                                        // group 0, and 10 to 19 is group 1 with 10 subtracted.
                                        int dukptCode = slotIndex;
                                        if (dukptCode >= 10) {
                                            dukptIndex = 1;
                                            dukptCode -= 10;
                                        }
                                        if (HsmCrypto.this.dukptAlgorithm == CipherAlgorithm2.AES) {
                                            if (HsmCrypto.this.dukptKeyType != null) {
                                                ret = DukptApi.calculatePinBlock(dukptIndex, dukptCode, pbType, HsmCrypto.this.dukptKeyType, CipherAlgorithm2.AES, panBlock, pinBlock);
                                            } else {
                                                Logger.error("dukptAESGenerateKeyTypeEnum is null");
                                                ret = -1;
                                            }
                                        } else {
                                            // DES DUKPT falls back to the 2TDEA key type when none
                                            // was set, and that default stays in the field for
                                            // later calls.
                                            if (HsmCrypto.this.dukptKeyType == null) {
                                                HsmCrypto.this.dukptKeyType = DukptAesKeyType.DUKPT_AES_MODE_KEY_TYPE_2TDEA;
                                            }
                                            ret = DukptApi.calculatePinBlock(dukptIndex, dukptCode, pbType, HsmCrypto.this.dukptKeyType, CipherAlgorithm2.DES, panBlock, pinBlock);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                Ddi.ddi_innerkey_close();
                            }
                            Logger.debug("ddi_pin_getonlinepinblock return {}", Integer.valueOf(ret));
                            Logger.debug("pinblock length {}", Integer.valueOf(pinBlock.length));
                        }
                        Logger.debug("ddi_pin_input_cancel result:{}", Integer.valueOf(Ddi.ddi_pin_input_cancel()));
                        // Only 0 returns the block. -7001 is passed on, and every other code is
                        // reported as -7999 with zeros.
                        if (ret == 0) {
                            listener.onInputResult(0, pinBlock);
                        } else if (ret == -7001) {
                            listener.onInputResult(-7001, new byte[8]);
                        } else {
                            listener.onInputResult(-7999, new byte[8]);
                        }
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        listener.onInputResult(retCode, new byte[8]);
                    }
                }

                @Override
                public void onSendKey(byte c) {
                    listener.onSendKey(c);
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Variant of readDeviceData that takes a LayoutRects and calls ddi_enter_pinMode and
     * ddi_pin_getPinRandom directly. It returns the 10 random bytes and sets ready. EXTERNAL mode,
     * a null argument or a native failure give null.
     */
    @Override
    public byte[] getKeypadLayout(LayoutRects positions) {
        try {
            if (this.deviceMode == KeyStorage.EXTERNAL || positions == null) {
                return null;
            }
            Logger.debug("setPinpadLayout===A");
            // Rectangles run keys 0 to 9, back, an unused -1 group, cancel, another -1 group and
            // enter, four ints each, so the array holds 60 values.
            int[] arry = {
                    positions.key0Rect.left, positions.key0Rect.top, positions.key0Rect.right, positions.key0Rect.bottom,
                    positions.key1Rect.left, positions.key1Rect.top, positions.key1Rect.right, positions.key1Rect.bottom,
                    positions.key2Rect.left, positions.key2Rect.top, positions.key2Rect.right, positions.key2Rect.bottom,
                    positions.key3Rect.left, positions.key3Rect.top, positions.key3Rect.right, positions.key3Rect.bottom,
                    positions.key4Rect.left, positions.key4Rect.top, positions.key4Rect.right, positions.key4Rect.bottom,
                    positions.key5Rect.left, positions.key5Rect.top, positions.key5Rect.right, positions.key5Rect.bottom,
                    positions.key6Rect.left, positions.key6Rect.top, positions.key6Rect.right, positions.key6Rect.bottom,
                    positions.key7Rect.left, positions.key7Rect.top, positions.key7Rect.right, positions.key7Rect.bottom,
                    positions.key8Rect.left, positions.key8Rect.top, positions.key8Rect.right, positions.key8Rect.bottom,
                    positions.key9Rect.left, positions.key9Rect.top, positions.key9Rect.right, positions.key9Rect.bottom,
                    positions.backRect.left, positions.backRect.top, positions.backRect.right, positions.backRect.bottom,
                    -1, -1, -1, -1,
                    positions.cancelRect.left, positions.cancelRect.top, positions.cancelRect.right, positions.cancelRect.bottom,
                    -1, -1, -1, -1,
                    positions.enterRect.left, positions.enterRect.top, positions.enterRect.right, positions.enterRect.bottom};
            Logger.debug("setPinpadLayout===B");
            int ret = Ddi.ddi_enter_pinMode(2, arry);
            if (ret != 0) {
                return null;
            }
            Logger.debug("setPinpadLayout===C");
            try {
                if (this.randomMode != null) {
                    switch (this.randomMode) {
                        case FIXED:
                            Ddi.ddi_pin_set_random_mode(1);
                            break;
                        default:
                            Ddi.ddi_pin_set_random_mode(0);
                            break;
                    }
                }
            } catch (NoSuchMethodError | UnsatisfiedLinkError e) {
                Logger.warn("ddi_pin_set_random_mode error: {}", e);
            }
            Logger.debug("setPinpadLayout===D");
            byte[] randomArry = new byte[10];
            ret = Ddi.ddi_pin_getPinRandom(randomArry);
            if (ret == 0) {
                Logger.debug("setPinpadLayout===E");
                this.ready = true;
                return randomArry;
            }
            return null;
        } catch (UnsatisfiedLinkError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * X9.19 MAC with the DES MAC key. Internally it first asks the device through calcMac. If that
     * fails, it computes the MAC itself: CBC over the zero-padded 8-byte blocks with KEY_FIRST,
     * then a decrypt with KEY_LAST and an encrypt again with KEY_FIRST. EXTERNAL mode pads the
     * data and passes it to externalDevice.calcMacE919.
     */
    public final byte[] calcX919Mac(int keyIndex, byte[] iData) {
        if (iData == null) {
            return null;
        }
        if (this.deviceMode != KeyStorage.EXTERNAL) {
            byte[] mac = new byte[8];
            int ret = calcMac(CipherMode2.X919, keyIndex, KeyType2.MACKEY, iData, mac);
            Logger.debug("ddi_innerkey_ioctl_calc_mac x919 ret:{}", Integer.valueOf(ret));
            if (ret == 0) {
                return mac;
            }
            byte[] data = iData;
            int len = MathUtil.alignLength(data.length, 7, 8, 8);
            byte[] srcData = new byte[len];
            System.arraycopy(data, 0, srcData, 0, data.length);
            Logger.debug("x919 srcData \n{}", HexUtil.toHexDump(srcData));
            byte[] result = new byte[8];
            // Each step XORs the running value with the next block and encrypts the result, so 16
            // padded bytes take two encryptions before the final step.
            for (int i = 0; i < len / 8; i++) {
                byte[] halfB = Arrays.copyOfRange(srcData, i * 8, (i * 8) + 8);
                byte[] xored = HexUtil.xor(result, halfB);
                if (xored == null) {
                    return null;
                }
                Arrays.fill(result, (byte) 0);
                result = decryptBlock(keyIndex, KeyType2.MACKEY, xored, xored.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                if (result == null) {
                    return null;
                }
            }
            // The final step runs only when the chain succeeded; a null there gives a null result.
            byte[] cbcMac = decryptBlock(keyIndex, KeyType2.MACKEY, result, result.length, KeyScope.KEY_LAST, CryptoDirection.DECRYPT);
            if (cbcMac != null) {
                byte[] cbcMac2 = decryptBlock(keyIndex, KeyType2.MACKEY, cbcMac, cbcMac.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                cbcMac = cbcMac2;
            }
            Logger.debug("cbc {}", HexUtil.toHexString(cbcMac));
            return cbcMac;
        }
        byte[] data2 = iData;
        int len2 = MathUtil.alignLength(data2.length, 7, 8, 8);
        byte[] srcData2 = new byte[len2];
        System.arraycopy(data2, 0, srcData2, 0, data2.length);
        Logger.debug("E919 srcData \n{}", HexUtil.toHexString(srcData2));
        return this.externalDevice.calcMacE919(keyIndex, KeyType2.MACKEY, srcData2, len2);
    }

    /**
     * Closes the pinpad device for the given handle array and cancels pin input, logging both
     * results. It returns 0 whenever the array is non-null.
     */
    @Override
    public int countKeys(int[] keyBlockXLengths) {
        if (keyBlockXLengths == null) {
            return -1;
        }
        int ret = Ddi.ddi_pinpad_closedevice(0, keyBlockXLengths);
        Logger.debug("ddi_pinpad_closedevice ret:{}", Integer.valueOf(ret));
        ret = Ddi.ddi_pin_input_cancel();
        Logger.debug("ddi_pin_input_cancel result:{}", Integer.valueOf(ret));
        return 0;
    }

    /**
     * Starts a SerialKeyInjector, in SM4 mode or not, and reads a key from serial with working as
     * its second argument. t is only checked for being non-negative.
     */
    @Override
    public int setTimeout(int t, int working) {
        if (t < 0 || working < 0) {
            return -2;
        }
        try {
            this.keyStore = new SerialKeyInjector(this.keyAlgorithm == CipherAlgorithm.SM4);
            int ret = this.keyStore.readKeyFromSerial(0, working);
            if (ret == 0) {
                return 0;
            }
            // Reader code -2 becomes -3, -3 becomes -7004, 0 stays 0, and any other code becomes
            // -1.
            if (ret == -2) {
                return -3;
            }
            if (ret == -3) {
                return -7004;
            }
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Stops an internal entry by closing the key device and cancelling the timer. It does not exit
     * PIN mode or reset ready; cancelPinInput does that.
     */
    public final void clearInputState() {
        Ddi.ddi_key_close();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Encrypts data with the master key at kidx. EXTERNAL mode uses the external pad, DES uses
     * encryptByMasterKey and SM4 uses encryptSm4ByMasterKey; any other algorithm gives null.
     */
    @Override
    public byte[] encryptKeyData(int kidx, byte[] mainKey, int dataLen) {
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            return this.externalDevice.decryptMasterKeyBlob(kidx, mainKey, dataLen, this.keyAlgorithm, CryptoDirection.ENCRYPT);
        }
        switch (this.keyAlgorithm) {
            case DES:
                return encryptByMasterKey(kidx, mainKey, dataLen);
            case SM4:
                return encryptSm4ByMasterKey(kidx, mainKey, dataLen);
            case DUKPT:
            default:
                return null;
        }
    }

    /**
     * Prepares secure entry of a key by components at index key_type: three components for
     * COMPONENT_3 and two otherwise. The key length type is stored in inputTimeout and the index
     * in keyIndex, so that getKeyInfo can record the key once entry is done.
     */
    @Override
    public int startPinEntry(boolean online, int key_type, SecureEntryKeyType key_set_type, KeyComponentCount component, KeyLengthType pin_key_len_flagenum) {
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            return -2;
        }
        int keyGroupCount = 1;
        if (key_type < 0 || key_type >= KeyConstants.KEY_CAPACITY || component == null || pin_key_len_flagenum == null) {
            return -2;
        }
        if (component == KeyComponentCount.COMPONENT_3) {
            keyGroupCount = 3;
        } else {
            keyGroupCount = 2;
        }
        // LEN_ENUM_DES stores 16, the two 24-byte types store 48, and every other type stores 32.
        if (pin_key_len_flagenum == KeyLengthType.LEN_ENUM_DES) {
            this.inputTimeout = 16;
        } else if (pin_key_len_flagenum == KeyLengthType.LEN_ENUM_DES_24 || pin_key_len_flagenum == KeyLengthType.LEN_ENUM_AES_24) {
            this.inputTimeout = 48;
        } else {
            this.inputTimeout = 32;
        }
        this.keyIndex = key_type;
        return SecureKeyEntryUtil.initPinpadSecureKeyEntry(online, key_type, key_set_type, keyGroupCount);
    }

    /**
     * Replaces any existing external pad with a new one built from the arguments, and returns 0.
     */
    @Override
    public int initExternalPinpad(int data, DeviceStatus errorCode) {
        this.externalDevice = new PinPad(data, errorCode);
        return 0;
    }

    /**
     * Chooses a MAC routine by block mode and keyAlgorithm and returns its result. Missing
     * arguments, combinations without a routine, or an exception give null. DUKPT goes to wrapKey
     * with REQUEST for ECB, CBC and X919, and AES has no routine here.
     */
    @Override
    public byte[] getMac(int index, CipherMode2 mode, KeyScope scope, byte[] data) {
        try {
            if (data == null || data.length == 0 || index < 0 || scope == null || mode == null) {
                return null;
            }
            Logger.debug("getMac mKeyIdx {} dataLength {}", Integer.valueOf(index), Integer.valueOf(data.length));
            // ECB: DES uses computeEcbMac2, and SM4 uses computeX9Mac when chunkedMode is set.
            // CBC: DES uses computeCbcMac, and SM4 uses cbcMac under the same condition.
            switch (mode) {
                case ECB:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return computeEcbMac2(index, data, scope);
                        case SM4:
                            if (this.chunkedMode) {
                                return computeX9Mac(index, data);
                            }
                            return null;
                        case DUKPT:
                            return wrapKey(index, mode, MessageDirection.REQUEST, data);
                        default:
                            return null;
                    }
                case CBC:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return computeCbcMac(index, data, scope);
                        case SM4:
                            if (this.chunkedMode) {
                                return cbcMac(index, data);
                            }
                            return null;
                        case DUKPT:
                            return wrapKey(index, mode, MessageDirection.REQUEST, data);
                        default:
                            return null;
                    }
                // X919 has only a DES routine; SM4 is logged and refused.
                case X919:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return calcX919Mac(index, data);
                        case SM4:
                            Logger.debug("SM4 not support x919");
                            return null;
                        case DUKPT:
                            return wrapKey(index, mode, MessageDirection.REQUEST, data);
                        default:
                            return null;
                    }
                // MAC9606 uses computeEcbMac for DES and generateMac for SM4.
                case MAC9606:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return computeEcbMac(index, data, scope);
                        case SM4:
                            return generateMac(index, data);
                        default:
                            return null;
                    }
                default:
                    break;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ends any entry. It stops the timer and closes the native on-screen pad when that pad was in
     * use. When a layout was active, it also exits PIN mode, closes the key device and clears
     * ready. Every result path of inputPin2 calls it, so a layout set by readDeviceData or
     * getKeypadLayout lasts for one entry.
     */
    public final void cancelPinInput() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (DeviceFeature.supportsPinControl() && !this.ready && this.pinControl != null) {
            this.pinControl.exit_check();
            this.pinControl.hide_surface();
            this.pinControl.close_pincontrol();
        }
        if (this.ready) {
            Ddi.ddi_exit_pinMode();
            Ddi.ddi_key_close();
            this.ready = false;
        }
    }

    /**
     * Loads a work key encrypted under the master key at working_key_id. EXTERNAL mode sends the
     * first working_key_infor_index bytes to the external pad. Internally the master record must
     * exist, with the device fallback in chunkedMode. Each master index owns four work-key
     * positions, at offsets 0 for MAC, 1 for PIN, 2 for TD and 3 for any other type, and the
     * record stores the chosen position.
     */
    @Override
    public int updateKey(int working_key_id, KeyType2 key_type, byte[] pLmkEnv, int working_key_infor_index) {
        try {
            if (pLmkEnv == null || pLmkEnv.length <= 0 || working_key_id < 0) {
                return -2;
            }
            // working_key_infor_index is the key length, and it is checked before the index range,
            // so a bad length is reported before a bad index.
            if (working_key_infor_index < 8 || working_key_infor_index % 8 > 0 || working_key_infor_index > pLmkEnv.length) {
                return -7008;
            }
            if (working_key_id >= KeyConstants.KEY_CAPACITY) {
                return -7002;
            }
            Logger.debug("writeWKey keyDataLen {},keyType {}", Integer.valueOf(pLmkEnv.length), key_type);
            if (this.deviceMode == KeyStorage.EXTERNAL) {
                byte[] tempData = Arrays.copyOf(pLmkEnv, working_key_infor_index);
                int writemak = this.externalDevice.updateWorkKey(working_key_id, key_type, tempData, this.keyAlgorithm);
                Logger.debug("writeWorkKey mKeyIdx = {}; result = {} ", Integer.valueOf(working_key_id), Integer.valueOf(writemak));
                return writemak;
            }
            KeyDbAccess keyDbTransport = new KeyDbAccess();
            KeySlot keySlot = keyDbTransport.findByIndex(working_key_id);
            if (keySlot == null) {
                if (this.chunkedMode) {
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.g(0, working_key_id);
                    Ddi.ddi_innerkey_close();
                    if (ret == 0) {
                        Logger.debug("\u5e95\u5c42\u5b58\u5728\u7d22\u5f15\u4e3a{}\u7684\u4e3b\u5bc6\u94a5\uff0c\u63d2\u5165\u6570\u636e\u5e93", working_key_id);
                        keySlot = new KeySlot(working_key_id, working_key_id, 0);
                        keyDbTransport.save(keySlot);
                    } else {
                        keyDbTransport.close();
                        return -7001;
                    }
                } else {
                    keyDbTransport.close();
                    return -7001;
                }
            }
            Logger.debug("writeWKey mKeyIdx {} realmKeyIdx {}", Integer.valueOf(working_key_id), Integer.valueOf(keySlot.getRealIndex()));
            // Older family: SM4 is refused with -1. Otherwise the key is decrypted with the master
            // key and then loaded at a position derived from working_key_id * 4.
            if (!this.chunkedMode) {
                if (this.keyAlgorithm != CipherAlgorithm.SM4) {
                    byte[] decryptedKeyData = new byte[working_key_infor_index];
                    Ddi.ddi_innerkey_open();
                    int mode = keySlot.getAlgorithm() == 1 ? 1 : 0;
                    int ret2 = Ddi.ddi_innerkey_decrypt(mode, keySlot.getRealIndex(), working_key_infor_index, pLmkEnv, decryptedKeyData);
                    if (ret2 == 0) {
                        int lenType = working_key_infor_index != 8 ? 1 : 0;
                        // Example: working_key_id 3 with a 16-byte PIN key starts from
                        // getRealIndex(1, 1, 12) and adds 1.
                        int realwKeyIdx = KeyConstants.getRealIndex(1, lenType, working_key_id * 4);
                        if (key_type == KeyType2.MACKEY) {
                            keySlot.setMacKeyIndex(realwKeyIdx);
                            Logger.debug("wKey is tak,idx {}", Integer.valueOf(realwKeyIdx));
                        } else if (key_type == KeyType2.PINKEY) {
                            realwKeyIdx++;
                            keySlot.setPinKeyIndex(realwKeyIdx);
                            Logger.debug("wKey is tpk,idx {}", Integer.valueOf(realwKeyIdx));
                        } else if (key_type == KeyType2.TDKEY) {
                            realwKeyIdx += 2;
                            keySlot.setTdKeyIndex(realwKeyIdx);
                            Logger.debug("wKey is tdk,idx {}", Integer.valueOf(realwKeyIdx));
                        } else {
                            realwKeyIdx += 3;
                            keySlot.setEncKeyIndex(realwKeyIdx);
                            Logger.debug("wKey is tek,idx {}", Integer.valueOf(realwKeyIdx));
                        }
                        Logger.debug("loadWKey realwKeyIdx {}", Integer.valueOf(realwKeyIdx));
                        // A master record with algorithm 1 injects the decrypted key; any other
                        // record takes the other native call with the position.
                        if (keySlot.getAlgorithm() == 1) {
                            ret2 = Ddi.ddi_innerkey_inject(1, realwKeyIdx, decryptedKeyData);
                        } else {
                            ret2 = Ddi.X(1, realwKeyIdx);
                        }
                        // The record is saved only when loading succeeded.
                        if (ret2 == 0) {
                            keyDbTransport.save(keySlot);
                        }
                    }
                    Ddi.ddi_innerkey_close();
                    keyDbTransport.close();
                    if (ret2 == 0) {
                        return 0;
                    }
                }
                return -1;
            } else {
                byte[] checkValue = new byte[16];
                Ddi.ddi_innerkey_open();
                // Newer family: the position is plain working_key_id * 4 plus the offset, so id 3
                // with a TD key gives 14.
                int realwKeyIdx2 = working_key_id * 4;
                if (key_type == KeyType2.MACKEY) {
                    keySlot.setMacKeyIndex(realwKeyIdx2);
                    Logger.debug("wKey is tak,idx {}", Integer.valueOf(realwKeyIdx2));
                } else if (key_type == KeyType2.PINKEY) {
                    realwKeyIdx2++;
                    keySlot.setPinKeyIndex(realwKeyIdx2);
                    Logger.debug("wKey is tpk,idx {}", Integer.valueOf(realwKeyIdx2));
                } else if (key_type == KeyType2.TDKEY) {
                    realwKeyIdx2 += 2;
                    keySlot.setTdKeyIndex(realwKeyIdx2);
                    Logger.debug("wKey is tdk,idx {}", Integer.valueOf(realwKeyIdx2));
                } else {
                    realwKeyIdx2 += 3;
                    keySlot.setEncKeyIndex(realwKeyIdx2);
                    Logger.debug("wKey is tek,idx {}", Integer.valueOf(realwKeyIdx2));
                }
                // The device decrypts and loads in one call, using the master key's device
                // position, the cipherMode flag and iv. The 16-byte check value it returns is only
                // logged, and iv is cleared.
                int ret3 = Ddi.ddi_innerkey_update_wk(getAlgorithmCode(this.keyAlgorithm, working_key_infor_index), keySlot.getRealIndex(), realwKeyIdx2, cipherModeFlag(this.cipherMode), this.iv, pLmkEnv, working_key_infor_index, checkValue, 16);
                this.iv = null;
                Logger.debug("checkValue:{}", HexUtil.toHexString(checkValue));
                Ddi.ddi_innerkey_close();
                if (ret3 == 0) {
                    keyDbTransport.save(keySlot);
                }
                keyDbTransport.close();
                return ret3 == 0 ? 0 : -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Routes work-key encryption by keyAlgorithm: DES to cryptDirect, SM4 to cryptKeyIndex and AES
     * to aesCrypt. DUKPT and anything else give null.
     */
    @Override
    public byte[] processCrypto(int mKeyIdx, KeyType2 mode, byte[] data, int len, CryptoDirection direction) {
        Logger.debug("algMode {}", this.keyAlgorithm);
        switch (this.keyAlgorithm) {
            case DES:
                return cryptDirect(mKeyIdx, mode, data, len, direction);
            case SM4:
                return cryptKeyIndex(mKeyIdx, mode, data, len, direction);
            case AES:
                return aesCrypt(mKeyIdx, mode, data, len, direction);
            case DUKPT:
            default:
                return null;
        }
    }

    /**
     * Opens and clears the key device and starts a new buffer, ready for startKeyInput's polling
     * task.
     */
    public final void initKeyStore() {
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        pinBuffer = new PinBuffer();
    }

    /**
     * Loads master-key data at keyIndex through ddi_innerkey_update_mk_cipher, passing command as
     * a byte along with the algorithm code, the cipherMode flag and iv. EXTERNAL mode sends the
     * first keyLength bytes to the external pad. Internally, the record for keyIndex is created
     * only after the device accepts the data.
     */
    @Override
    public int sendCommand(int keyIndex, byte[] keyData, int keyLength, int command) {
        try {
            if (keyData == null || keyData.length <= 0 || keyIndex < 0 || command < 0) {
                return -2;
            }
            // command must be 0 to 9 and keyIndex below KEY_CAPACITY. Both go to the device as
            // bytes.
            if (keyIndex >= KeyConstants.KEY_CAPACITY || command > 9) {
                return -7002;
            }
            if (keyLength < 8 || keyLength % 8 > 0 || keyLength > keyData.length) {
                return -7008;
            }
            if (this.deviceMode == KeyStorage.EXTERNAL) {
                // Only the first keyLength bytes are sent to the external device.
                byte[] tempData = Arrays.copyOf(keyData, keyLength);
                return this.externalDevice.updateMasterKey(keyIndex, tempData);
            }
            Ddi.ddi_innerkey_open();
            // iv is cleared whether or not the call succeeds; the last buffer is a fresh array of
            // keyLength bytes.
            int ret = Ddi.ddi_innerkey_update_mk_cipher(getAlgorithmCode(this.keyAlgorithm, keyLength), (byte) command, (byte) keyIndex, cipherModeFlag(this.cipherMode), this.iv, keyData, keyLength, (byte) 0, new byte[keyLength]);
            this.iv = null;
            Ddi.ddi_innerkey_close();
            if (ret != 0) {
                return -1;
            }
            KeyDbAccess keyDbTransport = new KeyDbAccess();
            KeySlot keySlot = new KeySlot(keyIndex, keyIndex, 0);
            keyDbTransport.save(keySlot);
            keyDbTransport.close();
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A null value is ignored and the previous iv is kept. writeGkmKey uses the stored iv once and
     * then clears it. calcPinBlock replaces it whenever the mode is ECB.
     */
    @Override
    public void setIv(byte[] newIv) {
        if (newIv == null) {
            return;
        }
        iv = newIv;
    }

    /**
     * 写入GKM密钥
     *
     * @param gkmKeyIndex   密钥索引，不可与保护密钥的索引相同
     * @param gkmKeyData    加密的密钥密文
     * @param gkmKeyDataLen 密文的长度，至少为8且为8的倍数
     * @param kekIndex      保护密钥索引
     * @return 负数代表错误码
     */
    @Override
    public int writeGkmKey(int gkmKeyIndex, byte[] gkmKeyData, int gkmKeyDataLen, int kekIndex) {
        try {
            if ((gkmKeyData == null) || gkmKeyData.length <= 0 || gkmKeyIndex < 0 || kekIndex < 0) {
                return -2;
            }
            if (gkmKeyIndex >= KeyConstants.KEY_CAPACITY || kekIndex >= KeyConstants.KEY_CAPACITY) {
                return -7002;
            }
            // Equal GKM and KEK indices are refused with the same code as out-of-range ones.
            if (gkmKeyIndex == kekIndex) {
                return -7002;
            }
            if (gkmKeyDataLen < 8 || gkmKeyDataLen % 8 > 0 || gkmKeyDataLen > gkmKeyData.length) {
                return -7008;
            }
            Logger.debug("writeGkmKey, gkmKeyIndex:{} gkmKeyData:{} gkmKeyDataLen:{} kekIndex:{}", gkmKeyIndex, HexUtil.toHex(gkmKeyData), gkmKeyDataLen, kekIndex);
            if (deviceMode == KeyStorage.EXTERNAL) {
                return -5;
            }
            // KeyOperations takes the KEK index first, then the GKM index, the data and iv.
            int ret = KeyOperations.writeGkmKey(kekIndex, gkmKeyIndex, gkmKeyData, this.iv);
            // The iv applies to a single write, so a later write must call setIv again.
            this.iv = null;
            return ret;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return 0：成功，负数：错误码
     */
    @Override
    public int calcPinBlock(int decKeyIdx, int macKeyIdx, KeyType2 wkKeyTypeEnum, DukptBaseKeyType dukptKeyTypeEnum, CryptoDirection calcModeEnum, byte[] pinBlock, byte[] panTxnCtr) {
        try {
            // Arguments are checked before the device state, so a missing argument reports -2 even
            // while ready is false.
            if (decKeyIdx < 0 || dukptKeyTypeEnum == null || (macKeyIdx < 0)) {
                return -2;
            }
            if (pinBlock == null || panTxnCtr == null || calcModeEnum == null) {
                return -2;
            }
            // pinBlock carries the key data here and must be 16 or 24 bytes long; panTxnCtr
            // carries the KSN.
            int keyLen = pinBlock.length;
            Logger.debug("dukptKeyIdx:{} decKeyIdx:{} DukptKeyTypeEnum:{} keyLen:{}", decKeyIdx, macKeyIdx, dukptKeyTypeEnum, keyLen);
            Logger.debug("WorkKeyTypeEnum:{} CalcModeEnum:{} KSN:{}", wkKeyTypeEnum, calcModeEnum, HexUtil.toHex(panTxnCtr));
            if (keyLen != 16 && keyLen != 24) {
                Logger.debug("Key length error");
                return -2;
            }
            // Nothing is sent until ready is set.
            if (!ready) {
                return -1;
            }
            // Indices above 19 fall outside both DUKPT groups.
            if (decKeyIdx > 19) {
                return -7002;
            }

            int ret = -7999;
            byte[] cipherAttr = new byte[4];

            Arrays.fill(cipherAttr, (byte) 0);
            // The last attribute byte is the algorithm code: 4 for AES, 3 for SM4 and 0 otherwise.
            if (keyAlgorithm == CipherAlgorithm.AES) {
                cipherAttr[3] = 0x04;
            } else if (keyAlgorithm == CipherAlgorithm.SM4) {
                cipherAttr[3] = 0x03;
            } else {
                cipherAttr[3] = 0x00;
            }

            // The first attribute byte combines mode and direction: 0x00 for ECB encrypt, 0x80 for
            // ECB decrypt, 0x40 for CBC encrypt and 0xC0 for CBC decrypt.
            if (cipherMode == CipherModeOwf.ECB) {
                if (calcModeEnum == CryptoDirection.DECRYPT) {
                    cipherAttr[0] = (byte) 0x80;
                }
            } else if (cipherMode == CipherModeOwf.CBC) {
                if (calcModeEnum == CryptoDirection.ENCRYPT) {
                    cipherAttr[0] = (byte) 0x40;
                } else {
                    cipherAttr[0] = (byte) 0xc0;
                }
            } else {
                Logger.debug("CipherModeEnum " + calcModeEnum + " is not support");
                return -7999;
            }
            // With a work-key type, the third attribute byte is set and macKeyIdx is replaced by
            // that type's position from its master record. Without one, macKeyIdx is sent as
            // given.
            if (wkKeyTypeEnum != null) {
                cipherAttr[2] = 0x01;
                KeyDbAccess keyDbAccess = new KeyDbAccess();
                KeySlot key = keyDbAccess.findByIndex(macKeyIdx);
                keyDbAccess.close();

                if (key == null) {
                    return -7001;
                }
                if (wkKeyTypeEnum == KeyType2.MACKEY) {
                    macKeyIdx = key.getMacKeyIndex();
                } else if (wkKeyTypeEnum == KeyType2.TDKEY) {
                    macKeyIdx = key.getTdKeyIndex();
                } else if (wkKeyTypeEnum == KeyType2.PINKEY) {
                    macKeyIdx = key.getPinKeyIndex();
                } else {
                    macKeyIdx = key.getEncKeyIndex();
                }
                Logger.debug("realIdx {}", macKeyIdx);
            }

            // The index goes out as four bytes from HexUtil.intToBytes.
            byte[] keyIndex = HexUtil.intToBytes(macKeyIdx);

            // ECB or a missing IV uses zeros, 16 bytes for AES and SM4 and 8 for DES. A stored CBC
            // IV of the wrong length gives -2. This method does not clear iv afterwards.
            if (this.iv == null || cipherMode == CipherModeOwf.ECB) {
                if ((keyAlgorithm == CipherAlgorithm.AES) || (keyAlgorithm == CipherAlgorithm.SM4)) {
                    this.iv = new byte[16];
                } else {
                    this.iv = new byte[8];
                }
            } else {
                Logger.debug("mIv:{} mIv.length:{}", HexUtil.toHex(this.iv), this.iv.length);
                if (((keyAlgorithm == CipherAlgorithm.AES) || (keyAlgorithm == CipherAlgorithm.SM4)) && this.iv.length != 16) {
                    return -2;
                } else if (keyAlgorithm == CipherAlgorithm.DES && this.iv.length != 8) {
                    return -2;
                }
            }


            // Example: decKeyIdx 12 gives group 1 and base index 2, while decKeyIdx 5 gives group
            // 0 and index 5.
            final int baseKeyIdx = (decKeyIdx < 10 ? decKeyIdx : (decKeyIdx - 10));
            int ipekKeyIdx = (decKeyIdx < 10 ? 0 : 1);

            byte[] arrKsn = new byte[10];
            // A KSN shorter than 10 bytes is right-aligned over 0xFF bytes, so 8 bytes give FF FF
            // followed by the 8. Longer input keeps its first 10 bytes.
            if (panTxnCtr.length >= 10) {
                System.arraycopy(panTxnCtr, 0, arrKsn, 0, 10);
            } else {
                Arrays.fill(arrKsn, (byte) -1);
                System.arraycopy(panTxnCtr, 0, arrKsn, arrKsn.length - panTxnCtr.length, panTxnCtr.length);
            }

            // data holds the key type (0 for BDK, 1 otherwise), group, index, key length, the key
            // bytes, 0x0A and then the 10 KSN bytes, keyLen + 15 bytes in all.
            byte[] data = new byte[keyLen + 15];
            data[0] = (dukptKeyTypeEnum == DukptBaseKeyType.BDK) ? (byte) 0x00 : (byte) 0x01;//dukptKeyType
            data[1] = (byte) ipekKeyIdx;
            data[2] = (byte) baseKeyIdx;
            data[3] = (byte) keyLen;
            System.arraycopy(pinBlock, 0, data, 4, keyLen);
            data[4 + keyLen] = (byte) 0x0a;
            System.arraycopy(arrKsn, 0, data, 4 + keyLen + 1, 10);
            final int[] devHandle = new int[10];
            ret = Ddi.ddi_pinpad_opendevice(0, devHandle);
            Logger.debug("ddi_pinpad_opendevice ret:{}", ret);
            Logger.debug("ddi_pinpad_opendevice devhandle:{}", devHandle[0]);

            if (ret == 0) {
                // TLV: 01 算法属性, 02 密钥索引, 03 IV, 04 DUKPT数据
                byte[] data1 = new byte[512];
                // Example: with a DES IV and a 16-byte key, the attribute record takes 7 bytes,
                // the index 7 and the IV 11. Tag 4 adds a 3-byte header and 31 data bytes, 59 in
                // all, which is the 20 + iv.length + data.length sent below.
                data1[0] = (byte) 0x01;
                data1[1] = (byte) 0x00;
                data1[2] = (byte) cipherAttr.length;
                System.arraycopy(cipherAttr, 0, data1, 3, cipherAttr.length);
                data1[7] = (byte) 0x02;
                data1[8] = (byte) 0x00;
                data1[9] = (byte) 4;
                System.arraycopy(keyIndex, 0, data1, 10, 4);
                data1[14] = (byte) 0x03;
                data1[15] = (byte) 0x00;
                data1[16] = (byte) iv.length;
                System.arraycopy(iv, 0, data1, 17, iv.length);
                data1[17 + iv.length] = (byte) 0x04;
                data1[18 + iv.length] = (byte) 0x00;
                data1[19 + iv.length] = (byte) data.length;
                System.arraycopy(data, 0, data1, 20 + iv.length, data.length);

                Logger.debug("DataLen:{} data:{}", 20 + iv.length + data.length, HexUtil.toHex(data1));
                byte[] rbuf = new byte[128];
                int[] rsplen = new int[1];

                ret = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 0xf, 1, 20 + iv.length + data.length, data1, rsplen, rbuf);
                Logger.debug("deal cmd ret:{}", ret);

                // The device is closed before the result is mapped: 0 stays 0 and any other code
                // becomes -1. A failed open gives -7999.
                Ddi.ddi_pinpad_closedevice(0, devHandle);
                if (ret == 0) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                Logger.debug("pinpad open device fail");
            }

            return -7999;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Runs an 8-digit entry for a manager password and hands the result to parameters. gKeyIdx
     * goes to inputPin2 as the timeout. On success,
     * SecureKeyEntryUtil.processManagerPassword(mode) decides the code; otherwise secure key entry
     * is left and the entry code is passed on.
     */
    @Override
    public int configureKeyType(int gKeyIdx, PinEntryMode mode, KeyTypeConfig parameters) {
        try {
            if (deviceMode == KeyStorage.EXTERNAL) {
                return -2;
            }
            if (mode == null || parameters == null || gKeyIdx < 0) {
                cancelPinInput();
                return -2;
            }
            return inputPin2(new int[]{8}, gKeyIdx, new KeyInputListener() {

                @Override
                public void onSendKey(byte keyChar) {
                    parameters.onSendKey(keyChar);
                }

                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {
                        retCode = SecureKeyEntryUtil.processManagerPassword(mode);
                        Ddi.ddi_pin_input_cancel();
                        parameters.onResult(retCode);
                        return;
                    }
                    Ddi.ddi_pin_input_cancel();
                    SecureKeyEntryUtil.exitSecureKeyEntry();
                    parameters.onResult(retCode);
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 用TDK加密数据末字节之前的一个分组
     */
    @Override
    public byte[] encryptKeyWithDukpt(int keyIdx, byte[] input, int keyLen) {
        // The data is first cut to keyLen, and the result has that length except for the short SM4
        // case below.
        try {
            if (keyIdx < 0 || input == null || input.length == 0 || input.length < keyLen || keyLen <= 0) {
                return null;
            }

            byte[] data = null;
            byte[] data1 = null;
            boolean pad = false;
            int len = 0;
            switch (keyAlgorithm) {
                case DES:
                    // DES example: keyLen 20 keeps data bytes 0 to 19 and gives len 11. The
                    // encrypted block is bytes 11 to 18, and byte 19 stays as it was. Input under
                    // 9 bytes gives null.
                    if (input.length >= 9 && keyLen >= 9 && input.length >= keyLen) {
                        data = Arrays.copyOfRange(input, 0, keyLen);
                        len = data.length - 9;
                        data1 = Arrays.copyOfRange(data, len, data.length - 1);
                    } else {
                        return null;
                    }
                    break;
                case SM4:
                    data = Arrays.copyOfRange(input, 0, keyLen);
                    // SM4 input under 17 bytes builds a 16-byte block of 0xFF and copies all but
                    // the last data byte into it. The result is the 16 encrypted bytes followed by
                    // that last byte, 17 bytes whatever the input length.
                    if (input.length < 17) {
                        data1 = new byte[16];

                        Arrays.fill(data1, (byte) 0xFF);
                        System.arraycopy(data, 0, data1, 0, data.length - 1);
                        pad = true;
                    } else {
                        // Longer SM4 input encrypts the 16 bytes before the last byte, so keyLen
                        // 40 encrypts bytes 23 to 38.
                        len = data.length - 17;
                        data1 = Arrays.copyOfRange(data, len, data.length - 1);
                    }
                    break;
                default:
                    return null;
            }

            // processCrypto picks the cipher from keyAlgorithm, so this follows the same DES or
            // SM4 path as the switch.
            byte[] result = processCrypto(keyIdx, KeyType2.TDKEY, data1, data1.length, CryptoDirection.ENCRYPT);
            if (result != null) {
                if (pad) {
                    byte[] ppk = new byte[17];
                    System.arraycopy(result, 0, ppk, 0, result.length);
                    ppk[16] = data[data.length - 1];
                    return ppk;
                }
                System.arraycopy(result, 0, data, len, result.length);
                return data;
            } else {
                return null;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a DUKPT initial key at index 0 to 19, split into group and index. AES DUKPT goes to
     * DukptApi.injectDukptKey with dukptKeyType. Otherwise ddi_dukpt_inject gets the key type (2
     * for BDK, 1 otherwise), the first ipekLen key bytes and the KSN.
     */
    @Override
    public int verifyMac(int dukptKeyIdx, DukptBaseKeyType dukptKeyTypeEnum, byte[] ipek, int ipekLen, byte[] ksn) {
        try {
            if (dukptKeyIdx < 0 || dukptKeyTypeEnum == null || ipek == null || ipek.length == 0 || ipek.length < ipekLen || ksn == null) {
                return -2;
            }
            // Loading waits for ready, as calcPinBlock does.
            if (!ready) {
                return -1;
            }

            if (dukptKeyIdx > 19) {
                return -7002;
            }
            final int ipekKeyIdx = (dukptKeyIdx < 10 ? 0 : 1);
            final int baseKeyIdx = (dukptKeyIdx < 10 ? dukptKeyIdx : (dukptKeyIdx - 10));
            // AES DUKPT takes a 12-byte KSN and DES a 10-byte one.
            int ksnLen = 10;
            if (this.dukptAlgorithm == CipherAlgorithm2.AES) {
                ksnLen = 12;
            }
            byte[] arrKsn = new byte[ksnLen];
            // A shorter KSN is right-aligned over 0xFF, so a 7-byte KSN in DES mode becomes FF FF
            // FF followed by the 7 bytes.
            if (ksn.length >= ksnLen) {
                System.arraycopy(ksn, 0, arrKsn, 0, ksnLen);
            } else {
                Arrays.fill(arrKsn, (byte) -1);
                System.arraycopy(ksn, 0, arrKsn, arrKsn.length - ksn.length, ksn.length);
            }
            int ret = -1;
            Logger.debug("dukptAlgorithmModeEnum:{}", this.dukptAlgorithm);
            if (this.dukptAlgorithm == CipherAlgorithm2.AES) {
                if (this.dukptKeyType == null) {
                    Logger.error("DukptAESGenerateKeyTypeEnum is null");
                    return -1;
                }
                ret = DukptApi.injectDukptKey(ipekKeyIdx, baseKeyIdx, dukptKeyTypeEnum, ipek, ipekLen,
                        arrKsn, this.dukptKeyType);
            } else {
                Ddi.ddi_dukpt_open();
                ret = Ddi.ddi_dukpt_inject((byte) ipekKeyIdx, (byte) baseKeyIdx,
                        (dukptKeyTypeEnum == DukptBaseKeyType.BDK ? 2 : 1),
                        Arrays.copyOfRange(ipek, 0, ipekLen), (byte) ipekLen, arrKsn,
                        (byte) arrKsn.length);
                Ddi.ddi_dukpt_close();
            }

            Logger.debug("dukpt key inject return:{}", ret);
            // Any non-zero native or DukptApi code becomes -1.
            if (ret == 0) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads a work key encrypted under a KEK and records its position under master index tmkIndex.
     * The master record must exist or be found on the device. The position is tmkIndex * 4 plus 0
     * for MAC, 1 for PIN, 2 for TD and 3 otherwise, and KeyOperations loads the key there.
     */
    @Override
    public int writeWorkKeyByKek(int kekIdx, byte[] keyData, int keyDataLen, int tmkIndex, KeyType2 keyType, OwfType algorithm) {
        try {
            if (keyData == null || keyData.length <= 0 || tmkIndex < 0 || kekIdx < 0) {
                return -2;
            }
            if (keyDataLen < 8 || keyDataLen % 8 > 0 || keyDataLen > keyData.length) {
                return -7008;
            }
            // Equal KEK and master indices are refused with -7002.
            if (tmkIndex >= KeyConstants.KEY_CAPACITY || kekIdx == tmkIndex) {
                return -7002;
            }
            Logger.debug("writeWKeyByKek, kekIdx:{} keyData:{} keyDataLen:{} tmkIndex:{} keyType:{} algorithmEnum:{}", kekIdx, HexUtil.toHex(keyData), keyDataLen, tmkIndex, keyType, algorithm);
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot key = keyDbAccess.findByIndex(tmkIndex);
            // Both the device lookup here and the write below need ready; without it, an unknown
            // master index gives -7001.
            if (key == null) {
                if (!ready) {
                    keyDbAccess.close();
                    return -7001;
                }
                Ddi.ddi_innerkey_open();
                int ret = Ddi.g(0, tmkIndex);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    keyDbAccess.close();
                    return -7001;
                }

                Logger.debug("底层存在索引为{}的主密钥，插入数据库", tmkIndex);
                key = new KeySlot(tmkIndex, tmkIndex, 0);
                keyDbAccess.save(key);
            }

            Logger.debug("writeWKey mKeyIdx {} realmKeyIdx {}", tmkIndex, key.getRealIndex());
            if (!ready) {
                Logger.error("不支持新接口");
                return -1;
            }

            // 每个主密钥对应4个工作密钥位置：TAK、TPK、TDK、TEK
            int decKeyIdx = tmkIndex * 4;
            // Example: tmkIndex 5 with a TD key gives position 22, and with a PIN key 21.
            if (keyType == KeyType2.MACKEY) {
                key.setMacKeyIndex(decKeyIdx);
                Logger.debug("wKey is tak,idx {}", decKeyIdx);
            } else if (keyType == KeyType2.PINKEY) {
                decKeyIdx++;
                key.setPinKeyIndex(decKeyIdx);
                Logger.debug("wKey is tpk,idx {}", decKeyIdx);
            } else if (keyType == KeyType2.TDKEY) {
                decKeyIdx += 2;
                key.setTdKeyIndex(decKeyIdx);
                Logger.debug("wKey is tdk,idx {}", decKeyIdx);
            } else {
                decKeyIdx += 3;
                key.setEncKeyIndex(decKeyIdx);
                Logger.debug("wKey is tek,idx {}", decKeyIdx);
            }

            // The record is saved only after the device accepts the key.
            int ret = KeyOperations.writeWorkKeyByKek(kekIdx, keyData, keyDataLen, decKeyIdx, algorithm);
            if (ret == 0) {
                keyDbAccess.save(key);
                keyDbAccess.close();
                return 0;
            }
            keyDbAccess.close();
            return -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds pinPad on the given transport, or a default one for null, and remembers the transport
     * for setKeyStorage. Returns 0.
     */
    @Override
    public int setTransport(Transport transport) {
        if (transport != null) {
            this.pinPad = new PinPad(transport);
        } else {
            this.pinPad = new PinPad();
        }
        this.configSource = transport;
        return 0;
    }

    /**
     * Stops and drops the serial key reader if there is one; no other state changes.
     */
    @Override
    public void reset() {
        if (keyStore != null) {
            keyStore.stop();
            keyStore = null;
        }
    }

    /**
     * When ready is set, deletes the device work key of keyType under master index keyIdx and
     * returns whether the delete succeeded. It returns false when ready is not set or on an
     * exception.
     */
    @Override
    public boolean checkKeyValid(int keyIdx, KeyType2 keyType) {
        if (keyIdx < 0) {
            return false;
        }
        try {
            boolean result = false;
            KeyDbAccess kd = new KeyDbAccess();
            KeySlot key = kd.findByIndex(keyIdx);
            if (!ready) {
                return false;
            }
            Ddi.ddi_innerkey_open();
            // Each of the four types maps to its own position from the record; any other type
            // leaves result false.
            if (KeyType2.MACKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getMacKeyIndex()) != 0 ? false : true;
            } else if (KeyType2.TDKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getTdKeyIndex()) != 0 ? false : true;
            } else if (KeyType2.ENCRYPTIONKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getEncKeyIndex()) != 0 ? false : true;
            } else if (KeyType2.PINKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getPinKeyIndex()) != 0 ? false : true;
            }
            kd.close();
            Ddi.ddi_innerkey_close();
            return result;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the mode property from /assets/pinpad.properties on the class path. A missing file, an
     * empty value or a read error gives 0, which startPinInput treats as unset.
     */
    public final int loadPinpadMode() {
        try (InputStream is = getClass().getResourceAsStream("/assets/pinpad.properties")) {
            if (is != null) {
                Properties p = new Properties();
                p.load(is);
                String mode = p.getProperty("mode");
                if (!TextUtils.isEmpty(mode)) {
                    return Integer.valueOf(mode);
                }
            }
        } catch (IOException | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps algorithm and key length to the device's algorithm code. DES gives 0 for 8 bytes, 1 for
     * 16 and 2 for any other length such as 24. SM4 gives 3, and every other algorithm 0.
     */
    public final byte getAlgorithmCode(CipherAlgorithm algorithmMode,int keyLen){
        switch (algorithmMode){
            case DES:
                if (keyLen == 8){
                    return 0;
                }else if (keyLen == 16){
                    return 1;
                }else {
                    return 2;
                }
            case SM4:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Loads a master key at idx from data encrypted under the master key at kekIdx. EXTERNAL mode
     * passes the first keyLen bytes to the external pad. Otherwise the protecting record must
     * exist or be found on the device. The older family decrypts and stores at a position chosen
     * by key length, while the newer family decrypts into idx with the DES or SM4 call.
     */
    @Override
    public int writeWorkingKey(int idx, byte[] cipherKey, int keyLen, int kekIdx) {
        //名称交换
        int  mkIndex = idx;
        // The locals rename the arguments: idx is the key being loaded and kekIdx the key that
        // protects it.
        int decMKeyIdx = kekIdx;
        int keyMode;
        byte[] mkeyData = cipherKey;
        int  mkeyDataLen = keyLen;

        try {
            //check
            if (mkeyData == null|| mkeyData.length <= 0||mkIndex<0||decMKeyIdx<0){
                return -2;
            }
            if (mkIndex >= KeyConstants.KEY_CAPACITY
                    || decMKeyIdx >= KeyConstants.KEY_CAPACITY) {
                return -7002;
            }
            if (mkeyDataLen < 8
                    || (mkeyDataLen %8) > 0
                    || mkeyDataLen> mkeyData.length){
                return -7008;
            }
            Logger.debug("writeMKey cipher keyData {}", HexUtil.encodeHex(mkeyData));

            if (deviceMode == KeyStorage.EXTERNAL){
                return externalDevice.loadEncryptedMasterKey(mkIndex,Arrays.copyOf(mkeyData,mkeyDataLen),decMKeyIdx,keyAlgorithm);
            }
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = keyDbAccess.findByIndex(decMKeyIdx);
            //如果用于解密的密钥不存在，返回错误
            if (keySlot == null){
                if(chunkedMode){//底层加密，需判断，密钥对应的索引是否存在
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.g(0, decMKeyIdx);//KeyType 0：用于存放主密钥
                    Ddi.ddi_innerkey_close();
                    if (ret==0){
                        Logger.debug("底层存在索引为{}的主密钥，插入数据库",decMKeyIdx);
                        keySlot = new KeySlot(decMKeyIdx, decMKeyIdx, 0);
                        keyDbAccess.save(keySlot);
                    }else {//索引不存在
                        keyDbAccess.close();
                        return -7001;
                    }

                }else {
                    keyDbAccess.close();
                    return -7001;
                }
            }
            // Older family: SM4 is refused. An 8-byte key is mode 0 and longer keys are mode 1,
            // which picks the position through KeyConstants.getRealIndex.
            if (!chunkedMode){
                if (keyAlgorithm == CipherAlgorithm.SM4){
                    return -1;
                }
                byte[] tempResult = new byte[mkeyDataLen];
                /**
                 * 根据传入的key数据，判断是单倍还是双倍密钥
                 */
                if (mkeyDataLen ==8){
                    keyMode = 0;//单倍长密钥
                }else {
                    keyMode = 1;//双倍长密钥
                }

                int ret;
                Logger.debug("writeMKey decMKeyIdx {} decMKeyRealIdx {}",decMKeyIdx,keySlot.getRealIndex());
                //解密
                Ddi.ddi_innerkey_open();

                // The protecting key's record chooses mode 1 when its algorithm is 1, and 0
                // otherwise.
                ret = Ddi.ddi_innerkey_decrypt(keySlot.getAlgorithm() == 1 ? 1 : 0, keySlot.getRealIndex(), mkeyDataLen, mkeyData, tempResult);
                if (ret == 0){
                    int mKeyRealIdx = KeyConstants.getRealIndex(0, keyMode, mkIndex);
                    Logger.debug("writeMKey mKeyRealIdx {}", mKeyRealIdx);
                    //InnerkeyType_0:用于保存主密钥
                    ret = Ddi.X(0, mKeyRealIdx);

                    // The record for idx keeps the computed position as its device position, and
                    // is saved only on success.
                    if (ret == 0) {
                        keySlot = new KeySlot(mkIndex, mKeyRealIdx,0);
                        keyDbAccess.save(keySlot);
                    }

                }
                Ddi.ddi_innerkey_close();
                keyDbAccess.close();
                if (ret!=0){
                    return -1;
                }
            }else {
                /**
                 * 另走一套逻辑，按当前算法调用sdk解密
                 */
                byte[] outData = new byte[mkeyDataLen];
                int[] outDataLenInOut  =  new int[1];
                int ret;
                Ddi.ddi_innerkey_open();
                switch (keyAlgorithm){
                    case DES:
                        // The DES and SM4 calls take the protecting key's position, idx as target,
                        // the cipherMode flag and iv, and iv is cleared after either one. Other
                        // algorithms give -1.
                        ret = Ddi.ddi_innerkey_des_decrypt(0,
                                keySlot.getRealIndex()
                                , mkIndex
                                , this.cipherModeFlag(cipherMode)
                                , iv
                                , cipherKey
                                , keyLen
                                , outData);
                        iv =  null;
                        break;
                    case SM4:
                        ret = Ddi.ddi_innerkey_nes_sm4_decrypt(0,
                                keySlot.getRealIndex()
                                , mkIndex
                                , this.cipherModeFlag(cipherMode)
                                , iv
                                , cipherKey
                                , keyLen
                                , outData
                                , outDataLenInOut);
                        iv =  null;
                        break;
                    default:
                        ret = -1;
                        break;
                }

                if (ret ==0){
                    // In this family the record maps idx to itself.
                    keySlot = new KeySlot(mkIndex, mkIndex,0);
                    keyDbAccess.save(keySlot);
                }
                keyDbAccess.close();
                Ddi.ddi_innerkey_close();
                if (ret!=0){
                    return -1;
                }
            }
            return 0;
        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e ){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Computes a DUKPT MAC for key index 0 to 19. AES DUKPT goes to DukptApi.calculateMac with the
     * full index and dukptKeyType. Otherwise the index is split into group and key, mode and
     * direction become native values, and ddi_dukpt_get_mac fills an 8-byte MAC.
     */
    @Override
    public byte[] wrapKey(int keyIndex, CipherMode2 algMode, MessageDirection algDirection, byte[] data) {
        // chunkedMode is checked before the arguments.
        if(!chunkedMode){
            return null;
        }
        //check
        if (keyIndex > 19
                ||data == null
                || keyIndex < 0
                || algMode == null
                || algDirection == null){
            return null;
        }
        // 0-9 和 10-19 分属两组DUKPT密钥
        int dukptKeyType;
        int  innerKeyIndex;
        if (keyIndex < 10){
            innerKeyIndex = keyIndex;
            dukptKeyType = 0;
        }else {
            innerKeyIndex = keyIndex - 10;
            dukptKeyType = 1;
        }
        if (dukptAlgorithm == CipherAlgorithm2.AES){
            DukptAesKeyType aesKeyType = this.dukptKeyType;
            if (aesKeyType != null){
                return DukptApi.calculateMac(keyIndex, algDirection, data, algMode, aesKeyType);
            }
            Logger.debug("dukptAESGenerateKeyTypeEnum is null");
            return null;
        }else {//DES

            int mode;
            // CBC is 4, X919 is 5 and every other mode 3; RESPONSE is 1 and every other direction
            // 0.
            switch (algMode){
                case CBC:
                    mode =  4;
                    break;
                case X919:
                    mode =  5;
                    break;
                default:
                    mode =  3;
                    break;
            }
            int pKeyAlgMode;
            switch (algDirection){
                case RESPONSE:
                    pKeyAlgMode =  0x01;
                    break;
                default:
                    pKeyAlgMode =  0x00;
                    break;
            }

            byte[] output = new byte[8];
            Ddi.ddi_dukpt_open();
            Logger.debug("alg {},mode {}",mode,pKeyAlgMode);
            // The data goes unpadded, with its own length.
            int ret = Ddi.ddi_dukpt_get_mac((byte) dukptKeyType, innerKeyIndex, mode, pKeyAlgMode, data, data.length, output);
            Ddi.ddi_dukpt_close();
            if (ret == 0){
                return output;
            }
            return null;

        }
    }

    /**
     * Finishes component entry by reading the result with mode 0. When a value comes back,
     * keyIndex is recorded with a position computed from half of inputTimeout. The returned bytes
     * reach the caller as given, null included.
     */
    @Override
    public byte[] getKeyInfo() {
        if (deviceMode == KeyStorage.EXTERNAL){
            return null;
        }
        int mode =  0;
        byte[] kcvAfterWrite = SecureKeyEntryUtil.processKeyComponent(mode);
        if (kcvAfterWrite!=null){
            // Example: after startPinEntry with LEN_ENUM_DES, inputTimeout is 16 and 8 is passed;
            // the default of 32 passes 16.
            int realIndex = KeyConstants.getRealIndex(0, inputTimeout / 2, keyIndex);
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = new KeySlot(keyIndex, realIndex, 0);
            keyDbAccess.save(keySlot);
            keyDbAccess.close();
        }
        return kcvAfterWrite;
    }

    /**
     * Loads a B-seed key encrypted under the KEK at kekIndex through KeyOperations, using iv once.
     * Validation follows the usual order of -2, -7002 and -7008, and EXTERNAL mode gives -5 only
     * afterwards.
     */
    @Override
    public int writeBseedKey(int bseedKeyIndex, byte[] bseedKeyData, int bseedKeyDataLen, int kekIndex) {

        try {
            if(bseedKeyData == null || bseedKeyData.length <= 0
                    || bseedKeyIndex < 0 || kekIndex < 0){
                return -2;
            }
            if (bseedKeyIndex >= KeyConstants.KEY_CAPACITY || kekIndex >= KeyConstants.KEY_CAPACITY
                    || bseedKeyIndex == kekIndex ) {
                return -7002;
            }
            if (bseedKeyDataLen < 8 || (bseedKeyDataLen%8) > 0 || bseedKeyDataLen > bseedKeyData.length){
                return -7008;
            }
            Logger.debug("writeBseedKey, bseedKeyIndex:{} bseedKeyData:{} bseedKeyDataLen:{} kekIndex:{}",
                    bseedKeyIndex, HexUtil.toHexString(bseedKeyData), bseedKeyDataLen, kekIndex);


            if (deviceMode == KeyStorage.EXTERNAL) {//外置模块无此功能
                return -5;
            }
            // KeyOperations takes the KEK index first, and iv is cleared after the call whatever
            // the result.
            int result =  KeyOperations.writeBseedKey(kekIndex, bseedKeyIndex, bseedKeyData, iv);
            iv =  null;
            return result;
        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e ) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the code from leaving secure key entry; calling it also leaves secure key entry.
     */
    @Override
    public int getStatus() {
        return SecureKeyEntryUtil.exitSecureKeyEntry();
    }

    /**
     * Reports whether a work key of keyType is usable under master index keyIndex. EXTERNAL mode
     * encrypts 16 zero bytes with it and treats a non-null result as present. Internally, the
     * record's position for the type goes to the native call with key type 1, and 0 means true.
     */
    @Override
    public boolean checkKey(int keyIndex, KeyType2 keyType) {
        if (keyIndex <0 || keyType == null){
            return false;
        }
        try {
            if (deviceMode == KeyStorage.EXTERNAL) {
                byte[] codes = new byte [16];
                byte[] result = externalDevice.cryptDesWithWorkKey(keyIndex, keyType, codes,  codes.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
                if (result == null){
                    return false;
                }
                return true;
            }
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = keyDbAccess.findByIndex(keyIndex);
            keyDbAccess.close();

            if (keySlot == null){
                return false;
            }

            int ret;
            Ddi.ddi_innerkey_open();
            // KeyType_1：工作密钥
            switch (keyType){
                case PINKEY:
                    ret = Ddi.g(1, keySlot.getPinKeyIndex());
                    break;
                case MACKEY:
                    ret = Ddi.g(1, keySlot.getMacKeyIndex());
                    break;
                case TDKEY:
                    ret = Ddi.g(1, keySlot.getTdKeyIndex());
                    break;
                case ENCRYPTIONKEY:
                    ret = Ddi.g(1, keySlot.getEncKeyIndex());
                    break;
                // A type outside the four gives false.
                default:
                    ret =  -1;
                    break;
            }
            Ddi.ddi_innerkey_close();
            if (ret == 0){
                return true;
            }else {
                return false;
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Passes the GKM index, B-seed index, csn, can, trun, iv, wKeyType, sKeyIndex, cipherMode and
     * calcMode to KeyOperations.generateSessionKey and returns its code. iv is cleared afterwards.
     */
    @Override
    public int runCrypto(int sKeyIndex, KeyType2 wKeyType,byte[] csn, byte[] can, byte[] trun, int gkmKeyIndex, int bseedKeyIndex, CryptoDirection calcMode) {
        if (csn == null || can == null || trun == null || wKeyType == null || sKeyIndex < 0 || gkmKeyIndex < 0 ||bseedKeyIndex < 0){
            return -2;
        }
        try {
            //check
            if (cipherMode == null || calcMode == null){
                return -2;
            }
            // csn and can must be 8 bytes and trun 16 bytes; other lengths give -7008.
            if (csn.length != 8 || can.length != 8 || trun.length != 16){
                return -7008;
            }
            if (sKeyIndex >= KeyConstants.KEY_CAPACITY || gkmKeyIndex >= KeyConstants.KEY_CAPACITY){
                return -7002;
            }
            Logger.debug("generateSessionKey, sessionKeyIndex:{} wKeyType:{} gkmKeyIndex:{} bseedKeyIndex:{}",
                    sKeyIndex, wKeyType, gkmKeyIndex, bseedKeyIndex);
            Logger.debug("csn:{} can:{} trnCrn:{}",
                    HexUtil.toHexString(csn), HexUtil.toHexString(can), HexUtil.toHexString(trun));
            Logger.debug("CipherMode:{} CalcMode:{}",cipherMode, calcMode);


            if (deviceMode == KeyStorage.EXTERNAL) {//外置模块无此功能
                return -5;
            }
            int result =  KeyOperations.generateSessionKey(gkmKeyIndex, bseedKeyIndex, csn, can, trun,iv, wKeyType, sKeyIndex, cipherMode, calcMode);
            iv =  null;
            return result;
        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A null mode is ignored and the current one kept.
     */
    @Override
    public void setBlockMode(CipherModeOwf ucCbcMode) {

        if (ucCbcMode == null){
            return;
        }
        cipherMode = ucCbcMode;
    }

    /**
     * Deletes the keys the database knows of, then the records. In chunkedMode, for each record it
     * deletes the device master key at both its index and its device position, then its four
     * work-key positions, ignoring the results. Without chunkedMode only the records are deleted.
     * It returns false only on an exception.
     */
    @Override
    public boolean format() {
        try {
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            if (chunkedMode) {
                List<KeySlot> mkeyList = keyDbAccess.queryAll();
                    if (mkeyList != null){
                        Ddi.ddi_innerkey_open();
                        for (KeySlot keySlot : mkeyList){
                            Logger.debug("del mkey idx {},{}",keySlot.getIndex(),keySlot.getRealIndex());
                            //KeyType_0:主密钥
                            Ddi.ddi_innerkey_delete_key(0, keySlot.getIndex());
                            // 删除主密钥保存的真实索引
                            Ddi.ddi_innerkey_delete_key(0, keySlot.getRealIndex());
                            //KeyType_1：工作密钥
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getMacKeyIndex());
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getTdKeyIndex());
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getEncKeyIndex());
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getPinKeyIndex());

                        }
                        Ddi.ddi_innerkey_close();
                    }
            }
            keyDbAccess.deleteAll();
            keyDbAccess.close();

            return true;
        } catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads an encrypted work key at a position under master index wKeyIndex with one TLV pinpad
     * command (0x15, 0x02), and records the position on success. The device reply is only logged;
     * the method returns 0 or an error code.
     */
    @Override
    public int getKeyCheckValue(int wKeyIndex, KeyType2 wKeyType, byte[] wrapKey, int wrapKeyLen) {
        //名称交换
        int  Index = wKeyIndex;
        // algMode stays 0 and goes into tag 07.
        int  algMode =  0;
        KeyType2 keyType = wKeyType;
        byte[] pbInKeyData = wrapKey;
        int  pIntKeyLen = wrapKeyLen;
        try {
            //check
            if (pbInKeyData == null||pbInKeyData.length <=0||Index<0){
                return -2;
            }
            if (pIntKeyLen < 8 || (pIntKeyLen %8) >  0||pIntKeyLen >  pbInKeyData.length){
                return -7008;
            }
            if (Index >= KeyConstants.KEY_CAPACITY){
                return -7002;
            }

            Logger.debug("writeWKey keyData {},keyType {}", HexUtil.encodeHex(pbInKeyData),keyType);
            //1、写入密钥
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = keyDbAccess.findByIndex(Index);
            //如果用于解密的密钥不存在，返回错误
            if (keySlot == null){
                if(chunkedMode){//底层加密，需判断，密钥对应的索引是否存在
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.g(0, Index);//KeyType 0：用于存放主密钥
                    Ddi.ddi_innerkey_close();
                    if (ret==0){
                        Logger.debug("底层存在索引为{}的主密钥，插入数据库",Index);
                        keySlot = new KeySlot(Index, Index, 0);
                        keyDbAccess.save(keySlot);
                    }else {//索引不存在
                        keyDbAccess.close();
                        return -7001;
                    }

                }else {
                    keyDbAccess.close();
                    return -7001;
                }
            }
            int keyIndex ;
            Ddi.ddi_innerkey_open();
            // The position is wKeyIndex * 4 plus 0 for MAC, 1 for PIN, 2 for TD and 3 otherwise,
            // so index 2 with a PIN key gives 9.
            if (keyType == KeyType2.MACKEY){
                keyIndex = Index * 4;
                keySlot.setMacKeyIndex(keyIndex);
                Logger.debug("wKey is tak,idx {}",keyIndex);
            }else if (keyType == KeyType2.PINKEY) {
                keyIndex = Index * 4 + 1;
                keySlot.setPinKeyIndex(keyIndex);
                Logger.debug("wKey is tpk,idx {}",keyIndex);
            }else if (keyType == KeyType2.TDKEY){
                keyIndex = Index * 4 + 2;
                keySlot.setTdKeyIndex(keyIndex);
                Logger.debug("wKey is tdk,idx {}",keyIndex);
            }else {//其余工作密钥规划到第4个片区
                keyIndex = Index * 4 + 3;
                keySlot.setEncKeyIndex(keyIndex);
                Logger.debug("wKey is tek,idx {}",keyIndex);
            }

            int[] devHandle = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0,devHandle);//pinType:0
            Logger.debug("ddi_pinpad_opendevice ret:{}",ret);

            // A failed open closes the database and the inner-key session before returning -1.
            if (ret!=0){
                keyDbAccess.close();//       释放数据库连接权
                Ddi.ddi_innerkey_close();
                return -1;
            }
            // Tags 01, 02, 05, 06 and 07 each take a 0x00 byte and a one-byte length of 1, holding
            // the master position, 0, the mode flag, the work position and algMode. Tag 08 instead
            // has a two-byte length before the key bytes.
            byte[] tempWrapKey = new byte[512];
            int tempIndex =  0;
            tempWrapKey[tempIndex++] = (byte) 0x01;
            tempWrapKey[tempIndex++] = (byte) 0x00;
            tempWrapKey[tempIndex++] = (byte) 0x01;
            tempWrapKey[tempIndex++] = (byte) keySlot.getRealIndex();

            tempWrapKey[tempIndex++] = 0x02;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            tempWrapKey[tempIndex++] = 0x00;

            tempWrapKey[tempIndex++] = 0x05;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            if (cipherMode == CipherModeOwf.CBC){
                tempWrapKey[tempIndex++] = 0x01;//使用CBC模式
            }else {
                tempWrapKey[tempIndex++] = 0x00;//使用ECB模式
            }

            tempWrapKey[tempIndex++] = 0x06;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            tempWrapKey[tempIndex++] = (byte) keyIndex;

            tempWrapKey[tempIndex++] = 0x07;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            tempWrapKey[tempIndex++] = (byte) algMode;
            tempWrapKey[tempIndex++] = 0x08;

            byte[] msgKeyLenHex = HexUtil.shortToBytes((short) pIntKeyLen);
            tempWrapKey[tempIndex++] = msgKeyLenHex[0];
            tempWrapKey[tempIndex++] = msgKeyLenHex[1];
            System.arraycopy(pbInKeyData, 0, tempWrapKey, tempIndex, pIntKeyLen);
            tempIndex += pIntKeyLen;

            //CBC模式下，用iv解密
            if (cipherMode == CipherModeOwf.CBC){
                //iv拼上去
                if (iv == null||iv.length<8){
                    // CBC needs an 8-byte IV. A null or short iv is replaced by zeros and kept in
                    // the field, and iv is not cleared afterwards.
                    iv = new byte[8];
                    Arrays.fill(iv, (byte) 0x00);
                }
                tempWrapKey[tempIndex++] = 0x09;
                tempWrapKey[tempIndex++] = 0x00;
                tempWrapKey[tempIndex++] = (byte) 0x08;
                System.arraycopy(iv, 0, tempWrapKey, tempIndex, 8);
                tempIndex += 8;
            }

            // Tag 0A carries 16 zero bytes.
            byte[] kcvData = new byte[16];
            Arrays.fill(kcvData, (byte) 0x00);
            tempWrapKey[tempIndex++] = 0x0A;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = (byte) 16;
            System.arraycopy(kcvData, 0, tempWrapKey, tempIndex, 16);
            tempIndex += 16;

            // Example: ECB with a 16-byte key gives 20 bytes of short tags, 19 for tag 08 and 19
            // for tag 0A, 58 in all; CBC adds 11 for tag 09.
            Logger.debug("wk Len:{} data:{}",tempIndex,HexUtil.toHexString(Arrays.copyOf(tempWrapKey, tempIndex)));
            byte[] tmpResult = new byte[256];
            int[] outLen = new int[1];
            ret = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 0x15, 0x02, tempIndex, tempWrapKey, outLen, tmpResult);
            Logger.debug("ddi_pinpad_deal_cmd ret:{}",ret);
            Logger.debug("ddi_pinpad_deal_cmd tmpResult:{}",HexUtil.toHexString(tmpResult));
            // The inner-key session closes before the result is checked, and the device is closed
            // on both outcomes.
            Ddi.ddi_innerkey_close();


            if (ret==0){
                //写入密钥数据
                keyDbAccess.save(keySlot);
                keyDbAccess.close();
                ret = Ddi.ddi_pinpad_closedevice(0,devHandle);
                Logger.debug("ddi_pinpad_closedevice ret:{}",ret);
                return 0;//succ
            }else {
                keyDbAccess.close();
                Ddi.ddi_pinpad_closedevice(0,devHandle);
                return -1;
            }

        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Encrypts or decrypts with the work key of keyType, with the route chosen as follows.
     * EXTERNAL mode goes to the external pad and KEY_ALL to cryptDirect. Any other scope goes
     * through the TransferBuffer calls in pieces of at most 512 bytes, with mode 0 for KEY_FIRST
     * and 1 otherwise.
     */
    @Override
    public byte[] decryptBlock(int keyIndex, KeyType2 keyType, byte[] input, int inputLen, KeyScope keyScope,CryptoDirection direction) {
        if (deviceMode == KeyStorage.EXTERNAL) {
            return externalDevice.cryptDesWithWorkKey(keyIndex,keyType,input,inputLen,keyScope,direction);
        }
        if (keyScope == KeyScope.KEY_ALL){
            return cryptDirect(keyIndex, keyType, input, inputLen, direction);
        }
        // These checks come after the EXTERNAL and KEY_ALL hand-offs, which do their own.
        if (input == null || input.length ==0||keyIndex<0||keyScope ==null||direction ==null){
            return null;
        }
        if (inputLen > input.length){
            return null;
        }
        // src is zero-filled past inputLen, and finalLen is the padded size.
        int finalLen = MathUtil.roundUp(inputLen, 7, 8, 8);
        byte[] src = new byte[finalLen];
        System.arraycopy(input, 0, src, 0, inputLen);
        KeyDbAccess keyDbAccess = new KeyDbAccess();
        KeySlot slot = keyDbAccess.findByIndex(keyIndex);
        keyDbAccess.close();
        if (slot == null){
            return null;
        }
        byte[] result = new byte[finalLen];
        int ret = -1;
        int keyRealIndex;
        // MACKEY, TDKEY and PINKEY pick their positions; any other type uses the encryption-key
        // position.
        if (keyType == KeyType2.MACKEY){
             keyRealIndex = slot.getMacKeyIndex();
        } else if (keyType == KeyType2.TDKEY) {
            keyRealIndex = slot.getTdKeyIndex();
        }else if (keyType == KeyType2.PINKEY){
            keyRealIndex = slot.getPinKeyIndex();
        }else {
            keyRealIndex = slot.getEncKeyIndex();

        }
        Logger.debug("realIdx {}", keyRealIndex);
        //使用工作密钥加解密,按512字节分块处理
        Ddi.ddi_innerkey_open();
        int DATA_BLOCK_MAX_SIZE = 512;
        // Example: a finalLen of 520 gives two pieces, of 512 and 8 bytes.
        int blockCount = (finalLen+DATA_BLOCK_MAX_SIZE-1)/DATA_BLOCK_MAX_SIZE;
        TransferBuffer transferBuffer = null;

            for (int i = 0;i < blockCount;i++){
                int blockLen = DATA_BLOCK_MAX_SIZE;
                int from = i*blockLen;
                int to = from + blockLen;
                if (to > finalLen){
                    blockLen = finalLen - from;
                    to = finalLen;
                }
                byte[] dataBlock = Arrays.copyOfRange(src, from,to);
                transferBuffer = new TransferBuffer();
                transferBuffer.keyIndex = keyRealIndex;
                transferBuffer.inBuffer = dataBlock;
                transferBuffer.length = blockLen;
                transferBuffer.mode = keyScope == KeyScope.KEY_FIRST ? 0 : 1;
                transferBuffer.useMasterKey = 1;//总是使用主密钥
                // ENCRYPT picks one native call and any other direction the other.
                if (direction == CryptoDirection.ENCRYPT){//encrypt
                    ret = Ddi.Z(transferBuffer);
                }else {//decrypt
                    ret = Ddi.u(transferBuffer);
                }
                // Each piece's output is copied from outBuffer; a failure stops the loop and gives
                // null.
                if (ret == 0){//success
                    System.arraycopy(transferBuffer.outBuffer,0,result,from,blockLen);
                }else {//fail
                    break;
                }
            }
        Ddi.ddi_innerkey_close();
        if (ret!=0){
            return null;
        }


        return result;
    }

    /**
     * Builds a PIN block with the pinpad device. It opens the device, encodes algorithm and format
     * in one mode word, and calls ddi_pinpad_getpinblock with the key index, the card number bytes
     * and pinBlock as output. It then closes the device and returns the native code.
     */
    public final int calculatePinBlock(CipherAlgorithm AlgorithmMode, PinBlockFormat PinMode, int keyIndex, String cardNumber, byte[] pinBlock){
        Logger.debug("calculatePinBlock AlgorithmMode:{} PinMode:{} keyIndex:{}",AlgorithmMode, PinMode,keyIndex);
        Logger.debug("calculatePinBlock cardNumber:{}",cardNumber);

        int algorithmMode = 0;
        int pinMode       = 0;
        byte[] cardNo     = null;
        int[] extAgrLen = new int[1];
        int[] devHandle = new int[10];
        // A failed open gives -7010 before anything else runs.
        int ret = Ddi.ddi_pinpad_opendevice(0,devHandle);//pinType:0
        Logger.debug("ddi_pinpad_opendevice ret:{}",ret);
        if (ret != 0){
            return -7010;
        }

        // DES is 0, AES 4 and SM4 3. DUKPT or any other value gives -2 at once, after the device
        // has been opened.
        switch (AlgorithmMode){
            case DES:
                algorithmMode  =  0;
                break;
            case AES:
                algorithmMode  =  4;
                break;
            case SM4:
                algorithmMode  =  3;
                break;
            default:
                return -2;
        }

        // Formats 1 to 4 go in the second byte; format 0 and a null format leave it 0.
        if (PinMode != null){
            switch (PinMode){
                case ISO9564FMT1:
                    pinMode  =  1 << 8;
                    break;
                case ISO9564FMT2:
                    pinMode  =  2 << 8;
                    break;
                case ISO9564FMT3:
                    pinMode  =  3 << 8;
                    break;
                case ISO9564FMT4:
                    pinMode  =  4 << 8;
                    break;
                default:

                    break;
            }
        }

        // Example: SM4 with format 3 gives 0x80000000 | 0x300 | 3 = 0x80000303.
        int mode = 0x80000000|pinMode|algorithmMode;
        cardNo = cardNumber == null ? new byte[0] : cardNumber.getBytes();
        // The buffer length goes in as the size limit. The card number is passed as its raw
        // characters, or as an empty array for null.
        extAgrLen[0] = pinBlock.length;
        ret = Ddi.ddi_pinpad_getpinblock(devHandle[0],mode, 0, keyIndex, cardNo.length, cardNo, extAgrLen,pinBlock);
        Logger.debug("ddi_pinpad_getpinblock ret:{}",ret);
        Ddi.ddi_pinpad_closedevice(0,devHandle);
        return ret;
    }

    /**
     * Cancels the running entry, notifies its listener with -7004 and clears the listener. In
     * EXTERNAL mode it also cancels the external command and notifies inputCallback. Returns true
     * unless an exception occurs.
     */
    @Override
    public boolean isPinComplete() {
        try {
            cancelPinInput();
            if (inputListener != null) {
                inputListener.onInputResult2(-7004);
                inputListener = null;
            }
            if (deviceMode == KeyStorage.EXTERNAL) {
                Logger.debug("cancel ext pin pad");
                externalDevice.cancelCommand();

                if (inputCallback != null) {
                    inputCallback.onInputResult(-7004, null);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks the inner-key device to compute a CBC or X919 MAC with one ioctl, code 9, writing the
     * MAC into retData and returning the native code. The buffer holds the algorithm byte and four
     * zero bytes, then the work key's position and the data length as four bytes each, then the
     * data.
     */
    public final int calcMac(CipherMode2 mode, int keyIndex, KeyType2 keyType, byte[] data, byte[] retData) {
        int[] rlen = new int[1];
        final byte[] buf = new byte[data.length + 64];
        int writeIndex;
        int algorithm;
        switch (mode) {
            case CBC:
                algorithm = 0x04;
                break;
            case X919:
                algorithm = 0x05;
                break;
            // Modes other than CBC and X919 give -6 before the database is read.
            default:
                return -6;
        }
        buf[0] = (byte) algorithm;
        buf[1] = (byte) 0;
        buf[2] = (byte) 0;
        buf[3] = (byte) 0;
        buf[4] = (byte) 0;

        KeyDbAccess db = new KeyDbAccess();
        KeySlot slot = db.findByIndex(keyIndex);
        db.close();
        // A missing record gives -1, which makes calcX919Mac and computeCbcMac fall back to their
        // own computation.
        if (slot == null) {
            return -1;
        }
        if (keyType == KeyType2.MACKEY) {
            writeIndex = slot.getMacKeyIndex();
        } else if (keyType == KeyType2.TDKEY) {
            writeIndex = slot.getTdKeyIndex();
        } else if (keyType == KeyType2.PINKEY) {
            writeIndex = slot.getPinKeyIndex();
        } else {
            writeIndex = slot.getEncKeyIndex();
        }
        Logger.debug("readIdx {}", writeIndex);

        // offset 5: 4 bytes key index, offset 9: 4 bytes data length, offset 13: data
        byte[] writeindexBytes = HexUtil.intToBytes(writeIndex);
        byte[] dataLenByte = HexUtil.intToBytes(data.length);

        // Example: 20 data bytes make a 33-byte request, 13 header bytes plus the data, inside a
        // buffer with 64 spare bytes.
        System.arraycopy(writeindexBytes, 0, buf, 5, 4);
        System.arraycopy(dataLenByte, 0, buf, 9, 4);
        int cmdOffset = 13;
        System.arraycopy(data, 0, buf, cmdOffset, data.length);
        cmdOffset += data.length;

        int ret;
        Ddi.ddi_innerkey_open();
        //按格式发送数据包
        ret = Ddi.ddi_innerkey_ioctl_for_java(9, cmdOffset, buf, rlen, retData);
        Ddi.ddi_innerkey_close();
        Logger.debug("ddi_innerkey_ioctl_for_java ret:{} wlen:{}", ret, rlen[0]);
        return ret;
    }

    /**
     * 非回调的方式
     */
    @Override
    public byte[] getPinData(int pinKeyIndex, int[] devHandle, byte[] pinBlock) {
        // Uses a pinpad handle that is already open, such as the one recordKeyStroke hands to its
        // listener. This method does not close it.
        if (devHandle == null) {
            return null;
        }

        // A missing record cancels pin input and gives null.
        KeyDbAccess db = new KeyDbAccess();
        KeySlot slot = db.findByIndex(pinKeyIndex);
        db.close();
        if (slot == null) {
            Logger.warn("没有tpk密钥");
            Ddi.ddi_pin_input_cancel();
            return null;
        }
        int tpkIdx = slot.getPinKeyIndex();

        Logger.debug("tpkIdx {}", tpkIdx);
        // records of a 1-byte tag, a 2-byte length and the value
        byte[] kekGroup0 = new byte[512];

        // Record 01 holds 1 and record 02 holds the PIN-key position in two bytes, high byte 0.
        // Record 03 holds the mode flag, 04 holds iv, and 05 holds six bytes of pinBlock.
        kekGroup0[0] = 0x01;
        kekGroup0[1] = 0x00;
        kekGroup0[2] = 0x01;
        kekGroup0[3] = 0x01;

        kekGroup0[4] = 0x02;
        kekGroup0[5] = 0x00;
        kekGroup0[6] = 0x02;
        kekGroup0[7] = 0x00;
        kekGroup0[8] = (byte) tpkIdx;

        kekGroup0[9] = 0x03;
        kekGroup0[10] = 0x00;
        kekGroup0[11] = 0x01;
        kekGroup0[12] = (byte) (cipherMode == CipherModeOwf.CBC ? 1 : 0);
        int offset = 13;
        // The IV record appears only in CBC with a non-empty iv; otherwise record 05 follows at
        // offset 13.
        if (cipherMode == CipherModeOwf.CBC) {
            if (iv != null && iv.length != 0) {
                kekGroup0[13] = 0x04;
                byte[] ivlen = HexUtil.shortToBytes((short) iv.length);
                kekGroup0[14] = ivlen[0];
                kekGroup0[15] = ivlen[1];
                System.arraycopy(iv, 0, kekGroup0, 16, iv.length);
                offset = 16 + iv.length;
            }
        }

        // Example: ECB gives 13 + 3 + 6 = 22 bytes, and CBC with an 8-byte IV gives 16 + 8 + 9 =
        // 33. Only the first 6 bytes of pinBlock are sent.
        kekGroup0[offset++] = 0x05;
        kekGroup0[offset++] = 0x00;
        kekGroup0[offset++] = 0x06;
        System.arraycopy(pinBlock, 0, kekGroup0, offset, 6);
        offset += 6;


        Logger.debug("kekLen:{} data:{}", offset, HexUtil.toHex(kekGroup0));
        byte[] retData = new byte[128];

        int[] wlen = new int[1];
        // Command 11; a failure cancels pin input and gives null.
        int status = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 11, 1, offset, kekGroup0, wlen, retData);
        if (status != 0) {
            status = Ddi.ddi_pin_input_cancel();
            Logger.debug("ddi_pin_input_cancel result:{}", status);
            return null;
        }
        Logger.debug("pinblock {}", "<masked>");
        Logger.debug("ddi_pinpad_opendevice devhandle:{}", devHandle[0]);
        // The 8 result bytes follow the first 3 bytes of the reply.
        byte[] ret = new byte[8];
        System.arraycopy(retData, 3, ret, 0, 8);
        return ret;
    }

    /**
     * Starts native PIN input between the smallest and largest allowed lengths with the given
     * timeout, and applies randomMode. It opens the key device when a layout is active and resets
     * the buffer. On pin-control devices without a layout, it also opens and shows the native
     * on-screen pad.
     */
    public final void startPinInput(final int[] pinLen, int timeout) {
        // A sorted copy leaves the caller's array as it was; for example {6, 4, 12} gives min 4
        // and max 12.
        final int[] sortedPinLen = Arrays.copyOf(pinLen, pinLen.length);
        Arrays.sort(sortedPinLen);
        final int minPinLen = sortedPinLen[0];
        final int maxPinLen = sortedPinLen[Math.max(0, sortedPinLen.length - 1)];
        Logger.debug("doOnStartGetPinPress min {}", minPinLen);
        Logger.debug("doOnStartGetPinPress max {}", maxPinLen);

        // activate keyboard pin input
        int result = Ddi.ddi_pin_input(minPinLen, maxPinLen, timeout, 1);
        Logger.debug("ddi_pin_input return {}", result);

        try {
            if (randomMode != null) {
                switch (randomMode) {
                    case FIXED:
                        Ddi.ddi_pin_set_random_mode(1);
                        break;
                    case RANDOM:
                    default:
                        Ddi.ddi_pin_set_random_mode(0);
                        break;
                }
            }
        } catch (NoSuchMethodError | UnsatisfiedLinkError ex) {
            Logger.error("ddi_pin_set_random_mode error: {}", ex);
        }

        // The key device opens here only with a layout; cancelPinInput closes it under the same
        // condition.
        if (ready) {
            Ddi.ddi_key_open();
        }

        pinBuffer = new PinBuffer();

        if (DeviceFeature.supportsPinControl()) {
            if (!ready) {
                // The pad is opened and given the asterisk range min to max before its mode is set
                // and it is shown.
                pinControl = new PinControl(0);
                pinControl.open_pincontrol();
                pinControl.set_asterisk_count(minPinLen, maxPinLen);
                int mode = loadPinpadMode();
                // A stored pad mode of 0 falls back to the keypadView ordinal when one is set.
                if (0 == mode) {
                    if (null != keypadView) {
                        mode = keypadView.ordinal();
                    }
                }
                pinControl.set_pinmode(mode);
                pinControl.show_new_pad();
            }
        }

    }

    @Override
    public void setAlgorithm(CipherAlgorithm algorithm) {
        if (algorithm == null) {
            return;
        }
        this.keyAlgorithm = algorithm;
    }

    /**
     * Runs a PIN entry and returns an 8-byte PIN block for the 6-byte panBlock. EXTERNAL mode
     * takes an 8-byte value from the external pad's offline entry and encrypts it with the
     * internal PIN key. Otherwise inputPin2 runs the entry, and pinpad command 11 builds the block
     * with the PIN key of keyIndex.
     */
    @Override
    public int verifyOnline(final int[] pinLen, final int timeout, final byte[] panBlock, final int keyIndex, final PinInputListener2 callback) {
        try {
            // panBlock must be exactly 6 bytes here; any bad argument cancels an entry in progress
            // and gives -2.
            if (panBlock == null || panBlock.length != 6 || pinLen == null || pinLen.length == 0 || timeout < 0 || keyIndex < 0 || callback == null) {
                Logger.warn("panBlock error");
                cancelPinInput();
                return -2;
            }

            if (deviceMode == KeyStorage.EXTERNAL) {
                Logger.debug("keyIndex:{} TransactionISN:{}", keyIndex, HexUtil.toHex(panBlock));
                // The external pad gets pinLen's first and last entries as min and max.
                return externalDevice.inputOfflinePinWithKey(pinLen[0], pinLen[pinLen.length-1], timeout, panBlock, new PinInputListener2() {
                    @Override
                    public void onInputResult(int retCode, byte[] arpc) {
                        if (retCode == 0 && arpc != null && arpc.length == 8) {
                            // deviceMode is switched to INTERNAL for the cryptDirect call, so that
                            // call uses the built-in PIN key, and is then set back to EXTERNAL.
                            deviceMode = KeyStorage.INTERNAL;
                            byte[] ret = cryptDirect(keyIndex, KeyType2.PINKEY, arpc, arpc.length, CryptoDirection.ENCRYPT);
                            deviceMode = KeyStorage.EXTERNAL;
                            Logger.debug("pb:{}", ret != null ? "<masked>" : null);
                            if (ret != null) {
                                callback.onInputResult(0, ret);
                            } else {
                                callback.onInputResult(-1, new byte[8]);
                            }
                        } else {
                            callback.onInputResult(retCode, new byte[8]);
                        }
                    }

                    @Override
                    public void onSendKey(byte keyCode) {
                    }
                });
            }

            return inputPin2(pinLen, timeout, new KeyInputListener() {
                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {

                        KeyDbAccess db = new KeyDbAccess();
                        KeySlot slot = db.findByIndex(keyIndex);
                        db.close();
                        // Outside DUKPT, a missing record ends with -7999 after pin input is
                        // cancelled.
                        if (slot == null && !CipherAlgorithm.DUKPT.equals(keyAlgorithm)) {
                            Logger.warn("没有tpk密钥");
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        int tpkIdx = 0;
                        if (slot != null) {
                            tpkIdx = slot.getPinKeyIndex();
                            Logger.debug("tpkIdx {}", tpkIdx);
                        }

                        // The command needs chunkedMode; without it the result is -7999.
                        boolean ret_new = chunkedMode;
                        if (!ret_new) {
                            Logger.warn("should support new API");
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        int[] dev = new int[10];
                        int retLoad = Ddi.ddi_pinpad_opendevice(0, dev);
                        Logger.debug("ddi_pinpad_opendevice ret:{}", retLoad);
                        Logger.debug("ddi_pinpad_opendevice devhandle:{}", dev[0]);
                        if (retLoad != 0) {
                            int tmpret = Ddi.ddi_pin_input_cancel();
                            Logger.debug("ddi_pin_input_cancel result:{}", tmpret);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        // records of a 1-byte tag, a 2-byte length and the value
                        byte[] kekGroup0 = new byte[512];

                        // Same request layout as getPinData, with panBlock as record 05.
                        kekGroup0[0] = 0x01;
                        kekGroup0[1] = 0x00;
                        kekGroup0[2] = 0x01;
                        kekGroup0[3] = 0x01;

                        kekGroup0[4] = 0x02;
                        kekGroup0[5] = 0x00;
                        kekGroup0[6] = 0x02;
                        kekGroup0[7] = 0x00;
                        kekGroup0[8] = (byte) tpkIdx;

                        kekGroup0[9] = 0x03;
                        kekGroup0[10] = 0x00;
                        kekGroup0[11] = 0x01;
                        kekGroup0[12] = (byte) (cipherMode == CipherModeOwf.CBC ? 1 : 0);
                        int offset = 13;
                        if (cipherMode == CipherModeOwf.CBC) {
                            if (iv != null && iv.length != 0) {
                                kekGroup0[13] = 0x04;
                                byte[] ivlen = HexUtil.shortToBytes((short) iv.length);
                                kekGroup0[14] = ivlen[0];
                                kekGroup0[15] = ivlen[1];
                                System.arraycopy(iv, 0, kekGroup0, 16, iv.length);
                                offset = 16 + iv.length;
                            }
                        }

                        kekGroup0[offset++] = 0x05;
                        kekGroup0[offset++] = 0x00;
                        kekGroup0[offset++] = 0x06;
                        System.arraycopy(panBlock, 0, kekGroup0, offset, 6);
                        offset += 6;


                        Logger.debug("kekLen:{} data:{}", offset, HexUtil.toHex(kekGroup0));
                        byte[] retData = new byte[128];

                        int[] wlen = new int[1];
                        int status = Ddi.ddi_pinpad_deal_cmd(dev[0], 11, 1, offset, kekGroup0, wlen, retData);
                        if (status != 0) {
                            int tmpret = Ddi.ddi_pin_input_cancel();
                            Logger.debug("ddi_pin_input_cancel result:{}", tmpret);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        // On success the device is closed and pin input cancelled before the
                        // block, bytes 3 to 10 of the reply, is delivered.
                        int tmpret = Ddi.ddi_pinpad_closedevice(0, dev);
                        Logger.debug("ddi_pinpad_closedevice ret:{}", tmpret);
                        Logger.debug("pinblock {}", "<masked>");
                        Logger.debug("ddi_pinpad_opendevice devhandle:{}", dev[0]);

                        status = Ddi.ddi_pin_input_cancel();
                        Logger.debug("ddi_pin_input_cancel result:{}", status);

                        byte[] ret = new byte[8];
                        System.arraycopy(retData, 3, ret, 0, 8);
                        callback.onInputResult(0, ret);
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        callback.onInputResult(retCode, new byte[8]);
                    }
                }

                @Override
                public void onSendKey(byte keyCode) {
                    callback.onSendKey(keyCode);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Switches between built-in and external storage and resets the keypad options: ready false,
     * random layout, clear key CLEAR, keys invisible. Switching to EXTERNAL creates externalDevice
     * only if none exists, on configSource when one is set.
     */
    @Override
    public int setKeyStorage(KeyStorage mode) {
        if (mode == null) {
            return -2;
        }
        ready = false;
        randomMode = KeypadLayout.RANDOM;
        clearMode = KeyboardKey.CLEAR;
        displayMode = Visibility.INVISIBLE;
        deviceMode = mode;

        if (mode == KeyStorage.EXTERNAL && externalDevice == null) {
            if (configSource != null) {
                externalDevice = new PinPad(configSource);
            } else {
                externalDevice = new PinPad();
            }
        }
        return 0;
    }

    /**
     * Stores the clear-key behaviour and sends the device 0 for CLEAR and 1 for anything else. A
     * device without the call only prints the error.
     */
    @Override
    public void pressKey(KeyboardKey keyboardKey) {
        if (keyboardKey == null) {
            return;
        }
        clearMode = keyboardKey;
        try {
            Ddi.ddi_pin_set_clear_mode(KeyboardKey.CLEAR.equals(keyboardKey) ? 0 : 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts or decrypts data with the key at keyIndex through ddi_auk_data_process,
     * zero-padding the data to total bytes. CBC sends the whole buffer in one call with iv and
     * then clears iv. Any other mode sends pieces of at most 512 bytes with no IV.
     */
    @Override
    public byte[] encryptWithKey(final int keyIndex, final byte[] data, final int len, final KeyScope scope, final CryptoDirection direction) {
        if (keyIndex > 0x09 || data == null || data.length < len || len <= 0 || scope == null || direction == null) {
            return null;
        }

        final int total = MathUtil.roundUp(len, 0x0007, 0x0008, 0x08);
        final byte[] _src = new byte[total];
        System.arraycopy(data, 0, _src, 0, len);

        // ENCRYPT is 1 and any other direction 0. DES is 0 and SM4 3, and other algorithms give
        // null. KEY_FIRST is 0, KEY_LAST 1 and any other scope 2.
        final int crypt_dir;
        switch (direction) {
            case ENCRYPT:
                crypt_dir = 0x01;
                break;
            default:
                crypt_dir = 0x00;
                break;
        }

        final int algo;
        switch (keyAlgorithm) {
            case DES:
                algo = 0;
                break;
            case SM4:
                algo = 3;
                break;
            default:
                return null;
        }

        final int mklt;
        switch (scope) {
            case KEY_FIRST:
                mklt = 0;
                break;
            case KEY_LAST:
                mklt = 1;
                break;
            default:
                mklt = 2;
                break;
        }

        final byte[] retval = new byte[total];
        int ret = 0;

        Ddi.ddi_innerkey_open();
        switch (cipherMode) {
            case CBC:
                ret = Ddi.ddi_auk_data_process((byte) crypt_dir, (byte) algo, (byte) keyIndex, mklt, cipherModeFlag(cipherMode), iv, _src, total, retval);
                iv = null;
                break;
            // A failed piece stops the loop and gives null.
            default:
                ret = -1;
                // process in chunks of at most 512 bytes
                for (int i = 0; ((total + 511) / 512) > i; ++i) {
                    final int off = i * 512;
                    final int ck_len = off + 512 > total ? total - off : 512;
                    final byte[] cipher_in = Arrays.copyOfRange(_src, off, off + ck_len);
                    final byte[] cipher_out = new byte[ck_len];
                    ret = Ddi.ddi_auk_data_process((byte) crypt_dir, (byte) algo, (byte) keyIndex, mklt, (byte) 0, null, cipher_in, ck_len, cipher_out);
                    if (0 == ret) {
                        System.arraycopy(cipher_out, 0, retval, i * 512, ck_len);
                    } else {
                        break;
                    }
                }
                break;
        }
        Ddi.ddi_innerkey_close();

        return 0 == ret ? retval : null;
    }

    /**
     * DES and SM4 go to getMac with KEY_ALL, DUKPT goes to wrapKey with REQUEST, and anything else
     * gives null.
     */
    @Override
    public byte[] signData(int keyIndex, CipherMode2 sm, byte[] srcData) {
        switch (keyAlgorithm) {
            case DES:
            case SM4: {
                return getMac(keyIndex, sm, KeyScope.KEY_ALL, srcData);
            }
            case DUKPT: {
                return wrapKey(keyIndex, sm, MessageDirection.REQUEST, srcData);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Computes a CBC MAC with the MAC key; when the inner-key MAC call fails,
     * falls back to XOR and encryption block by block.
     */
    public final byte[] computeCbcMac(int keyIndex, byte[] src, KeyScope keyScope) {
        if (src == null) {
            return null;
        }
        // EXTERNAL mode pads the data and lets the external pad compute the MAC with calcMacE99.
        if (deviceMode == KeyStorage.EXTERNAL) {
            int srcLen = MathUtil.alignUp(src.length, 7, 8, 8);
            byte[] src_data = new byte[srcLen];
            System.arraycopy(src, 0, src_data, 0, src.length);
            Logger.debug("cbc srcData \n{}", HexUtil.toHex(src_data));
            return externalDevice.calcMacE99(keyIndex, KeyType2.MACKEY, src_data, srcLen);
        }
        byte MacResultBuf[] = new byte[8];
        // The device MAC is tried first; only a non-zero result leads to the block-by-block chain
        // below.
        int ret = calcMac(CipherMode2.CBC, keyIndex, KeyType2.MACKEY, src, MacResultBuf);
        Logger.debug("ddi_innerkey_ioctl_calc_mac cbc ret:{}", ret);
        if (ret == 0) {
            return MacResultBuf;
        }
        int len = MathUtil.alignUp(src.length, 7, 8, 8);
        byte[] src_data = new byte[len];
        System.arraycopy(src, 0, src_data, 0, src.length);
        Logger.debug("cbc srcData \n{}", HexUtil.toHex(src_data));

        int part_num = len / 8;
        byte[] resultBytes = new byte[8];
        // Each block is XORed with the running value and encrypted through decryptBlock with
        // keyScope; the last output is the MAC.
        for (int i = 0; i < part_num; i++) {
            byte[] temp = HexUtil.xor(resultBytes, Arrays.copyOfRange(src_data, i * 8, (i + 1) * 8));
            if (temp == null) {
                return null;
            }
            Arrays.fill(resultBytes, (byte) 0);
            resultBytes = decryptBlock(keyIndex, KeyType2.MACKEY, temp, 8, keyScope, CryptoDirection.ENCRYPT);
        }
        if (resultBytes != null) {
            Logger.debug("cbc {}", HexUtil.toHex(resultBytes));
            return resultBytes;
        }
        return null;
    }

    /**
     * Forwards to decryptData with ECB and no IV, using sm as the key index.
     */
    @Override
    public byte[] unwrapKey(int sm, MessageDirection mode, byte[] data, int length) {
        return decryptData(sm, mode, data, length, CipherMode.ECB, null);
    }

    /**
     * Passes the TR-31 data to SecureKeyEntryUtil with a 16-byte output buffer. A positive return
     * is the number of bytes to keep, so 4 returns the first 4 bytes; 0 or less gives null.
     */
    @Override
    public byte[] injectTr31WorkKey(int masterKeyIndex, byte[] tr31Data) {
        Logger.debug("injectTR31WK");
        Logger.debug("mKeyIdx:{} tr31Data:{}", masterKeyIndex, HexUtil.toHex(tr31Data));
        byte[] keyData = new byte[16];
        int nRet = SecureKeyEntryUtil.injectTr31WorkKey(masterKeyIndex, tr31Data, keyData);
        Logger.debug("injectTR31WK result:{}", nRet);
        return nRet > 0 ? Arrays.copyOf(keyData, nRet) : null;
    }

    /**
     * Refused with -2 in EXTERNAL mode or for null; otherwise the mode goes to SecureKeyEntryUtil.
     */
    @Override
    public int setWorkMode(EntryMode mode) {
        if (deviceMode == KeyStorage.EXTERNAL) {
            return -2;
        }
        if (mode == null) {
            return -2;
        }
        return SecureKeyEntryUtil.setPinpadSecureKeyEntryMode(mode);
    }

    /**
     * CBC gives 1; ECB and any other mode give 0.
     */
    public final byte cipherModeFlag(CipherModeOwf mode) {
        switch (mode) {
            case ECB:
                return 0;
            case CBC:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Loads master-key data through ddi_pinpad_loadmkdata on a freshly opened device, passing SM4
     * as 3 and any other algorithm as 0. A negative native code becomes -1; 0 and positive codes
     * pass through.
     */
    @Override
    public int computeCipher(int keyType, CipherAlgorithm alg, int scenario, int nInAppKeyLen, int mode, byte[] data, int index) {
        int[] mDeviceHandle = new int[1];
        if (Ddi.ddi_pinpad_opendevice(0, mDeviceHandle) != 0) {
            return -1;
        }
        byte ucKeyAlgthm = 0;
        switch (alg) {
            case SM4:
                ucKeyAlgthm = 3;
                break;
            default:
                ucKeyAlgthm = 0;
        }
        int ret = Ddi.ddi_pinpad_loadmkdata(mDeviceHandle[0], scenario, ucKeyAlgthm, keyType, nInAppKeyLen, mode, index, data);
        Ddi.ddi_pinpad_closedevice(0, mDeviceHandle);
        return ret < 0 ? -1 : ret;
    }

    /**
     * Core PIN entry. It validates lengths, refuses a second entry, stores listener, starts native
     * input, and schedules a task every 200 ms on a new Timer. On pin-control devices without a
     * layout the task reads on-screen pad events; otherwise it reads key presses with
     * ddi_pin_input_press. It returns 0 once the task is scheduled, and the result arrives later
     * through listener.
     */
    public final int inputPin2(final int[] allowedPinLengths, final int timeoutSeconds, final KeyInputListener listener) {
        try {
            Logger.debug("call inputPin, timeout:{}", timeoutSeconds);
            // The caller's array is sorted in place, so its last entry is the largest allowed
            // length; a largest length above 12 is refused.
            Arrays.sort(allowedPinLengths);
            if (allowedPinLengths[Math.max(0, allowedPinLengths.length - 1)] > 12 || listener == null) {
                cancelPinInput();
                return -2;
            }
            // An entry already running gives -1 and is left untouched.
            if (isReady()) {
                // 上次调用，暂时还未返回结果
                return -1;
            }

            // The listener is stored before input starts, so isReady reports busy from here on.
            this.inputListener = listener;
            startPinInput(allowedPinLengths, timeoutSeconds);

            timer = new Timer();
            // The task type is fixed at start, from pin-control support and ready.
            TimerTask task = DeviceFeature.supportsPinControl() && !ready ? new TimerTask() {
                public int result;
                public int[] eventType = new int[1];
                public int[] eventLen = new int[1];
                public byte[] eventData = new byte[1024];
                @Override
                public void run() {
                    if ((result = pinControl.get_next_event(eventType, eventLen, eventData)) > 0) {
                        switch (eventType[0]) {
                            // Event 4 is a digit: the buffer gets the placeholder 42, the
                            // asterisks are redrawn when visible, and the listener sees 42. Event
                            // 5 is the clear key, handled by clearMode, with 8 or -2 reported.
                            case 4:
                            case 5:
                                //key events
                                if (eventType[0] == 4) {
                                    pinBuffer.append((byte) 42);
                                    if (Visibility.VISIBLE.equals(displayMode)) {
                                        pinControl.display_asterisk(pinBuffer.toBytes().length);
                                    }
                                    listener.onSendKey((byte) 42);
                                } else {
                                    if (KeyboardKey.BACKSPACE.equals(clearMode)) {
                                        pinBuffer.removeLast();
                                        if (Visibility.VISIBLE.equals(displayMode)) {
                                            pinControl.display_asterisk(pinBuffer.toBytes().length);
                                        }
                                        listener.onSendKey((byte) 8);
                                    } else {
                                        pinBuffer.clear();
                                        if (Visibility.VISIBLE.equals(displayMode)) {
                                            pinControl.display_asterisk(pinBuffer.toBytes().length);
                                        }
                                        listener.onSendKey((byte) -2);
                                    }
                                }
                                break;
                            // Event 1 ends the entry with -7004.
                            case 1:
                                //Cancel event, return -7004
                                clearInputState();
                                pinControl.exit_check();
                                // 隐藏密文显示
                                pinControl.hide_surface();

                                cancelPinInput();
                                listener.onInputResult2(-7004);
                                break;
                            // Events 2 and 3 end the entry only when the buffer length equals one
                            // of the allowed lengths; otherwise they are ignored and entry
                            // continues. Example: with allowed lengths {4, 6}, 5 keys do nothing
                            // and 6 keys end the entry with 0.
                            case 2:
                            case 3:
                                //check the input length, stop input when it matches an allowed length
                                if (allowedPinLengths == null) {//no allowed lengths: finish on the confirm key
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    cancelPinInput();
                                    listener.onInputResult2(pinBuffer.toBytes().length > 0 ? 0 : -7003);
                                } else {
                                    for (int i : allowedPinLengths) {
                                        if (i == pinBuffer.toBytes().length) {
                                            pinControl.exit_check();
                                            pinControl.hide_surface();
                                            Logger.debug("上报确认按键");
                                            cancelPinInput();
                                            // An allowed length of 0 lets an empty entry end, with
                                            // -7003.
                                            listener.onInputResult2(pinBuffer.toBytes().length > 0 ? 0 : -7003);
                                            return;
                                        }
                                    }
                                }
                                break;
                            // Event 6 ends the entry with -7009, and any other event with -7999.
                            case 6:
                                //输入超时
                                pinControl.exit_check();
                                pinControl.hide_surface();
                                cancelPinInput();
                                listener.onInputResult2(-7009);
                                break;
                            default:
                                //Other error, return -7999
                                pinControl.exit_check();
                                pinControl.hide_surface();
                                cancelPinInput();
                                listener.onInputResult2(-7999);
                        }
                    }
                }
            } : new TimerTask() {

                public int result;
                public byte[] keyBuf = new byte[2];

                @Override
                public void run() {
                    Arrays.fill(keyBuf, (byte) 0);
                    // Results 1 and -2 end the entry with -7009, -3 means no key yet, and -5 ends
                    // it with -7004. 0 carries a key in keyBuf[0], and anything else ends the
                    // entry with -7999.
                    result = Ddi.ddi_pin_input_press(keyBuf);
                    Logger.debug("ddi_pin_input_press ret:{}", result);
                    switch (result) {
                        case 1:
                            //Input timed out
                            cancelPinInput();
                            listener.onInputResult2(-7009);
                            break;
                        case -2:
                            //Error returned
                            cancelPinInput();
                            listener.onInputResult2(-7009);
                            break;
                        case -3:
                            //No key entered, continue
                            break;
                        case -5:
                            //Cancel event. Returns -7004
                            clearInputState();
                            cancelPinInput();
                            listener.onInputResult2(-7004);
                            break;
                        // Key 13 confirms under the same length rule as the on-screen pad, and key
                        // 24 cancels with -7004.
                        case 0:
                            //Handle key events
                            if (keyBuf[0] == 13) {
                                for (int i : allowedPinLengths) {
                                    if (i == pinBuffer.toBytes().length) {
                                        cancelPinInput();
                                        listener.onInputResult2(pinBuffer.toBytes().length > 0 ? 0 : -7003);
                                        return;
                                    }
                                }
                            } else if (keyBuf[0] == 24) {
                                cancelPinInput();
                                listener.onInputResult2(-7004);
                            } else if (keyBuf[0] == -2) {
                                if (KeyboardKey.BACKSPACE.equals(clearMode)) {
                                    pinBuffer.removeLast();
                                    listener.onSendKey((byte) 8);
                                } else {
                                    pinBuffer.clear();
                                    listener.onSendKey((byte) -2);
                                }
                            } else {
                                pinBuffer.append(keyBuf[0]);
                                listener.onSendKey(keyBuf[0]);
                            }
                            break;
                        default:
                            //Other error, return -7999
                            cancelPinInput();
                            listener.onInputResult2(-7999);
                    }
                }
            };
            // The first poll runs at once, then every 200 ms until cancelPinInput cancels the
            // timer.
            timer.schedule(task, 0, 200);
            return 0;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            cancelPinInput();
            if (listener != null) {
                listener.onInputResult2(-7999);
            }
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void setDisplayVisibility(Visibility visibility) {
        if (visibility == null) {
            return;
        }
        displayMode = visibility;
    }

    /**
     * Unlike the other setters this one stores null, which makes the AES DUKPT paths fail until a
     * type is set again.
     */
    @Override
    public void setDukptKeyType(DukptAesKeyType keyType) {
        this.dukptKeyType = keyType;
    }

    /**
     * Encrypts or decrypts with an AES work key in one native call. It zero-pads the data to a
     * multiple of 8, takes the type's position from the master record, and passes iv, replaced by
     * 16 zero bytes when missing or short. EXTERNAL mode, a missing record or a native failure
     * give null.
     */
    public final byte[] aesCrypt(int keyIdx, KeyType2 mode, byte[] srcData, int dataLen, CryptoDirection direction) {
        if (deviceMode == KeyStorage.EXTERNAL) {
            return null;
        }
        try {
            Logger.debug("data {}", HexUtil.toHex(srcData));
            if (srcData == null || srcData.length == 0 || dataLen > srcData.length) {
                return null;
            }
            int byteLen = (dataLen + 7) / 8 * 8;
            final byte[] fixData = new byte[byteLen];
            System.arraycopy(srcData, 0, fixData, 0, dataLen);
            KeyDbAccess dao = new KeyDbAccess();
            KeySlot slot = dao.findByIndex(keyIdx);
            dao.close();
            if (slot == null) {
                return null;
            }
            int realIdx = 0;
            if (mode == KeyType2.MACKEY) {
                realIdx = slot.getMacKeyIndex();
            } else if (mode == KeyType2.TDKEY) {
                realIdx = slot.getTdKeyIndex();
            } else if (mode == KeyType2.PINKEY) {
                realIdx = slot.getPinKeyIndex();
            } else {
                realIdx = slot.getEncKeyIndex();
            }
            Logger.debug("realIdx {}", realIdx);

            byte[] out = new byte[byteLen];
            int ret = -1;
            if (iv == null || iv.length < 16) {
                iv = new byte[16];
                Arrays.fill(iv, (byte) 0);
            }

            Ddi.ddi_innerkey_open();
            Logger.debug("fixData {}", HexUtil.toHex(fixData));
            if (direction == CryptoDirection.ENCRYPT) {
                // cipherMode's ordinal is passed as the mode byte, so the declaration order of
                // CipherModeOwf matters here.
                ret = Ddi.ddi_innerkey_aes_encrypt(1, realIdx, (byte) cipherMode.ordinal(), iv, fixData, byteLen, out);
            } else {
                ret = Ddi.ddi_innerkey_aes_decrypt(1, realIdx, 0, (byte) cipherMode.ordinal(), iv, fixData, byteLen, out);
            }
            Ddi.ddi_innerkey_close();
            // iv is cleared after the call whatever the result.
            iv = null;
            if (ret == 0) {
                Logger.debug("aesResult {}", HexUtil.toHex(out));
                return out;
            }
            return null;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null layout is ignored.
     */
    @Override
    public void setKeypadLayout(KeypadLayout mode) {
        if (mode == null) {
            return;
        }
        randomMode = mode;
    }

    /**
     * DES ASCII MAC, used by getMac for ECB. It XORs all 8-byte blocks and writes the result as 16
     * upper-case hex characters. It encrypts the first 8 with the MAC key, XORs the result with
     * the last 8 and encrypts again. It returns the first 8 hex characters of that result as
     * ASCII.
     */
    public final byte[] computeEcbMac2(int keyIndex, byte[] src, KeyScope keyScope) {
        if (src == null) {
            return null;
        }
        int srcLen = MathUtil.alignUp(src.length, 7, 8, 8);
        byte[] src_data = new byte[srcLen];
        System.arraycopy(src, 0, src_data, 0, src.length);
        Logger.debug("ecb srcData \n{}", HexUtil.toHexDump(src_data));
        int part_num = srcLen / 8;
        byte[] resultBytes = new byte[8];
        for (int i = 0; i < part_num; i++) {
            resultBytes = HexUtil.xor(resultBytes, Arrays.copyOfRange(src_data, i * 8, (i + 1) * 8));
            if (resultBytes == null) {
                return null;
            }
        }
        Logger.debug("final Xor8 result {}", HexUtil.toHex(resultBytes));
        // Example: XOR bytes 12 34 AB give the text 1234AB, sent as the ASCII bytes 31 32 33 34 41
        // 42.
        String asc = HexUtil.toHex(resultBytes).toUpperCase();
        byte[] toAsc = HexUtil.toAsciiBytes(asc);
        Logger.debug("to asc {}", HexUtil.toHex(toAsc));

        resultBytes = decryptBlock(keyIndex, KeyType2.MACKEY, Arrays.copyOfRange(toAsc, 0, 8), 8, keyScope, CryptoDirection.ENCRYPT);
        if (resultBytes != null) {
            Logger.debug("first 8 byte encrypt {}", HexUtil.toHex(resultBytes));
            byte[] xorBytes = HexUtil.xor(resultBytes, Arrays.copyOfRange(toAsc, 8, 16));
            if (xorBytes == null) {
                return null;
            }
            Logger.debug("xor last 8 byte {}", HexUtil.toHex(xorBytes));
            // The first ciphertext is zeroed once it has been XORed.
            Arrays.fill(resultBytes, (byte) 0);

            resultBytes = decryptBlock(keyIndex, KeyType2.MACKEY, xorBytes, 8, keyScope, CryptoDirection.ENCRYPT);
        }
        if (resultBytes != null) {
            Logger.debug("last 8 byte encrypt {}", HexUtil.toHex(resultBytes));
            asc = HexUtil.toHex(resultBytes).toUpperCase();
            toAsc = HexUtil.toAsciiBytes(asc);
            Logger.debug("to asc {}", HexUtil.toHex(toAsc));
            byte[] ecbResult = Arrays.copyOfRange(toAsc, 0, 8);
            Logger.debug("ecb {}", HexUtil.toHex(ecbResult));
            return ecbResult;
        }

        return null;
    }

    /**
     * Encrypts 16 zero bytes with the work key of the given type under master index i through
     * processCrypto and returns the first 4 bytes. A bad index or a failure gives null.
     */
    @Override
    public byte[] getKeyValue(int i, KeyType2 type) {
        if (i < 0 || type == null) {
            return null;
        }
        try {
            if (i >= KeyConstants.KEY_CAPACITY) {
                return null;
            }
            byte[] srcData = new byte[16];
            byte[] ret = processCrypto(i, type, srcData, 16, CryptoDirection.ENCRYPT);
            if (ret != null) {
                return Arrays.copyOfRange(ret, 0, 4);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DES work-key encryption or decryption. EXTERNAL mode goes to the external pad with KEY_ALL.
     * Otherwise the data is zero-padded to a multiple of 8, and the type's position from the
     * master record is used in pieces of at most 512 bytes. Without chunkedMode the older calls
     * run; with it, the DES calls run in ECB or CBC.
     */
    public final byte[] cryptDirect(int keyIdx, KeyType2 mode, byte[] srcData, int dataLen, CryptoDirection direction) {
        if (deviceMode == KeyStorage.EXTERNAL) {
            return externalDevice.cryptDesWithWorkKey(keyIdx, mode, srcData, dataLen, KeyScope.KEY_ALL, direction);
        }
        try {
            Logger.debug("data {}", HexUtil.toHex(srcData));
            if (srcData == null || srcData.length == 0 || dataLen > srcData.length) {
                return null;
            }
            // dataLen 13 gives 16 bytes, so the result can be longer than the input.
            int byteLen = (dataLen + 7) / 8 * 8;
            final byte[] fixData = new byte[byteLen];
            System.arraycopy(srcData, 0, fixData, 0, dataLen);
            KeyDbAccess dao = new KeyDbAccess();
            KeySlot slot = dao.findByIndex(keyIdx);
            dao.close();
            if (slot == null) {
                return null;
            }
            byte[] out = new byte[byteLen];
            int ret = -1;

            int realIdx = 0;
            if (mode == KeyType2.MACKEY) {
                realIdx = slot.getMacKeyIndex();
            } else if (mode == KeyType2.TDKEY) {
                realIdx = slot.getTdKeyIndex();
            } else if (mode == KeyType2.PINKEY) {
                realIdx = slot.getPinKeyIndex();
            } else {
                realIdx = slot.getEncKeyIndex();
            }
            Logger.debug("realIdx {}", realIdx);
            // The older family takes no mode or IV.
            if (!chunkedMode) {
                Ddi.ddi_innerkey_open();
                int totalBlocks = (byteLen + 512 - 1) / 512;
                for (int i = 0; i < totalBlocks; i++) {
                    int fragmentStart = i * 512;
                    int fragmentEnd = 512;
                    if (fragmentStart + fragmentEnd > byteLen) {
                        fragmentEnd = byteLen - fragmentStart;
                    }
                    byte[] inBuf = Arrays.copyOfRange(fixData, fragmentStart, fragmentStart + fragmentEnd);
                    byte[] outBuf = new byte[fragmentEnd];
                    if (direction == CryptoDirection.ENCRYPT) {
                        ret = Ddi.ddi_innerkey_encrypt(1, realIdx, fragmentEnd, inBuf, outBuf);
                    } else {
                        ret = Ddi.ddi_innerkey_decrypt(1, realIdx, fragmentEnd, inBuf, outBuf);
                    }
                    if (ret != 0) {
                        break;
                    }
                    System.arraycopy(outBuf, 0, out, fragmentStart, fragmentEnd);
                }
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    return out;
                }
                return null;
            } else {
                Ddi.ddi_innerkey_open();
                // Only ECB and CBC are handled; any other mode leaves ret at -1, and the method
                // returns null.
                switch (cipherMode) {
                    case ECB:
                        Logger.debug("ECB mode");
                        int totalBlocks = (byteLen + 512 - 1) / 512;
                        for (int i = 0; i < totalBlocks; i++) {
                            int fragmentStart = i * 512;
                            int fragmentEnd = 512;
                            if (fragmentStart + fragmentEnd > byteLen) {
                                fragmentEnd = byteLen - fragmentStart;
                            }
                            byte[] inBuf = Arrays.copyOfRange(fixData, fragmentStart, fragmentStart + fragmentEnd);
                            byte[] outBuf = new byte[fragmentEnd];
                            Logger.debug("data {}, byteLen {}", HexUtil.toHex(inBuf), fragmentEnd);
                            if (direction == CryptoDirection.ENCRYPT) {
                                ret = Ddi.ddi_innerkey_des_encrypt(1, realIdx, 0, null, inBuf, fragmentEnd, outBuf);
                            } else {
                                ret = Ddi.ddi_innerkey_des_decrypt(1, realIdx, 0, 0, null, inBuf, fragmentEnd, outBuf);
                            }
                            if (ret != 0) {
                                break;
                            }
                            System.arraycopy(outBuf, 0, out, fragmentStart, fragmentEnd);
                        }
                        break;
                    case CBC:
                        Logger.debug("CBC mode, IV:{}", HexUtil.toHex(iv));
                        byte[] iv_prev = iv;
                        totalBlocks = (byteLen + 512 - 1) / 512;
                        for (int i = 0; i < totalBlocks; i++) {
                            int fragmentStart = i * 512;
                            int fragmentEnd = 512;
                            if (fragmentStart + fragmentEnd > byteLen) {
                                fragmentEnd = byteLen - fragmentStart;
                            }
                            byte[] inBuf = Arrays.copyOfRange(fixData, fragmentStart, fragmentStart + fragmentEnd);
                            byte[] outBuf = new byte[fragmentEnd];
                            if (direction == CryptoDirection.ENCRYPT) {
                                ret = Ddi.ddi_innerkey_des_encrypt(1, realIdx, 1, iv_prev, inBuf, fragmentEnd, outBuf);
                            } else {
                                ret = Ddi.ddi_innerkey_des_decrypt(1, realIdx, 0, 1, iv_prev, inBuf, fragmentEnd, outBuf);
                            }
                            if (ret != 0) {
                                break;
                            }
                            System.arraycopy(outBuf, 0, out, fragmentStart, fragmentEnd);
                            // The next piece's IV is the last 8 ciphertext bytes of this piece:
                            // the output when encrypting, the input when decrypting.
                            if (direction == CryptoDirection.ENCRYPT) {
                                iv_prev = Arrays.copyOfRange(outBuf, fragmentEnd - 8, fragmentEnd);
                            } else {
                                iv_prev = Arrays.copyOfRange(inBuf, fragmentEnd - 8, fragmentEnd);
                            }
                        }
                        // iv is cleared in CBC only; ECB leaves it for the next call.
                        iv = null;
                        break;
                }

                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    Logger.debug("desResult {}", HexUtil.toHex(out));
                    return out;
                }
                return null;
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both constructors ignore the code, so the constants differ only by name and ordinal.
     */
    public enum KeyPressType {
        NORMAL(0),
        CONFIRM(0),
        CANCEL(0),
        CLEAR(0),
        TIMEOUT(0),
        ERROR(0);

        KeyPressType() {}

        KeyPressType(int code) {}
    }

    /**
     * 以pin块形式返回密码
     *
     * @param handles  显示密码窗口索引
     * @param timeout  用户未输入取消倒计时
     * @param panBlock 账号块
     * @param keyIndex 密钥下标
     * @param cipherAlgorithm 秘钥算法
     * @param listener 事件回调
     */
    @Override
    public int verifyPinBlock(int[] handles, int timeout, final byte[] panBlock, final int keyIndex, final PinBlockFormat cipherAlgorithm, final PinInputListener2 listener) {
        try {
            if (panBlock == null || panBlock.length < 13 || handles == null || handles.length == 0 || timeout < 0 || keyIndex < 0 || cipherAlgorithm == null || listener == null) {
                Logger.info("panBlock error");
                cancelPinInput();//参数错误，取消输入
                return -2;
            }
            //输入

            return inputPin2(handles, timeout, new KeyInputListener() {
                @Override
                public void onSendKey(byte keyValue) {
                    listener.onSendKey(keyValue);
                }

                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", retCode);

                    if (retCode == 0) {
                        int result = -1;
                        byte[] pinBlock = new byte[8];
                        KeyDbAccess dbAccess = new KeyDbAccess();
                        KeySlot keySlot = dbAccess.findByIndex(keyIndex);
                        dbAccess.close();
                        int tpkIdx = 0;
                        if (keySlot == null && !CipherAlgorithm.DUKPT.equals(keyAlgorithm)) {
                            Logger.info("没有tpk密钥");
                            result = -7001;
                        } else {
                            if (keySlot != null) {
                                tpkIdx = keySlot.getPinKeyIndex();
                                Logger.debug("tpkIdx {}", tpkIdx);
                            }

                            //处理panBlock，取PAN右数12位（不含校验位）转为BCD格式
                            byte[] panBcdOnly = new byte[8];
                            if (panBlock != null) {
                                Logger.debug("panBlock {}", HexUtil.toHexString(panBlock));
                                String panStr = HexUtil.bcdToString(panBlock);
                                String panStrPad = panStr.substring(panStr.length() - 13, panStr.length() - 1);//右数除校验位
                                byte[] pan = HexUtil.stringToBcd(panStrPad);
                                System.arraycopy(pan, 0, panBcdOnly, 2, 6);
                                Logger.debug("pan {}", HexUtil.toHexString(panBcdOnly));
                            }
                            if (!chunkedMode) {

                                switch (keyAlgorithm) {
                                    case DES:
                                        result = Ddi.ddi_pin_getonlinepinblock(
                                                0,
                                                tpkIdx,
                                                8,
                                                panBcdOnly,
                                                pinBlock);
                                        break;
                                    case SM4:
                                    default:
                                        result = -1;
                                        break;

                                }
                            } else {
                                int[] pDecPinBlockLen = new int[1];
                                Ddi.ddi_innerkey_open();
                                switch (keyAlgorithm) {
                                    case DES:
                                        byte a = 0x00;
                                        if (cipherMode == CipherModeOwf.CBC) {
                                            a = 0x01;
                                        }
                                        result = Ddi.ddi_innerkey_get_pinblock_encrypt(
                                                (byte) 0,
                                                tpkIdx,
                                                a,
                                                iv,
                                                8,
                                                panBcdOnly,
                                                pDecPinBlockLen,
                                                pinBlock);
                                        iv = null;
                                        break;
                                    case SM4:
                                        byte[] panBcdOnly16 = new byte[16];//填充 0000 0000 0000 0000 + PAN
                                        pinBlock = new byte[16];
                                        System.arraycopy(panBcdOnly, 0, panBcdOnly16, 8, 8);
                                        byte b = 0x00;
                                        if (cipherMode == CipherModeOwf.CBC) {
                                            b = 0x01;
                                        }
                                        result = Ddi.ddi_innerkey_get_pinblock_encrypt(
                                                (byte) 3,
                                                tpkIdx,
                                                b,
                                                iv,
                                                16,
                                                panBcdOnly16,
                                                pDecPinBlockLen,
                                                pinBlock);
                                        iv = null;
                                        break;
                                    case DUKPT:
                                        int groupIdx = 0;
                                        int keyIdx = keyIndex;
                                        if (keyIdx >= 10) {
                                            groupIdx = 1;
                                            keyIdx = keyIndex - 10;
                                        }
                                        if (dukptAlgorithm == CipherAlgorithm2.AES) {
                                            if (dukptKeyType != null) {
                                                result = DukptApi.calculatePinBlock(groupIdx, keyIdx, cipherAlgorithm, dukptKeyType, CipherAlgorithm2.AES, panBcdOnly, pinBlock);
                                            } else {
                                                Logger.info("dukptAESGenerateKeyTypeEnum is null");
                                                result = -1;
                                            }
                                        } else {
                                            byte[] panBcdOnly6 = new byte[6];
                                            if (panBlock != null) {
                                                Logger.debug("panBlock {}", HexUtil.toHexString(panBlock));
                                                String panStr = HexUtil.bcdToString(panBlock);
                                                String panStrPad = panStr.substring(panStr.length() - 13, panStr.length() - 1);//右数除校验位
                                                byte[] pan = HexUtil.stringToBcd(panStrPad);
                                                System.arraycopy(pan, 0, panBcdOnly6, 0, 6);
                                                Logger.debug("pan {}", HexUtil.toHexString(panBcdOnly6));
                                            }

                                            Ddi.ddi_dukpt_open();
                                            result = Ddi.ddi_dukpt_get_pin(
                                                    (byte) groupIdx,
                                                    keyIdx,
                                                    0,
                                                    panBcdOnly6,
                                                    pinBlock);
                                            Ddi.ddi_dukpt_close();
                                        }
                                        break;
                                    default:
                                        result = -1;
                                }

                                Ddi.ddi_innerkey_close();
                            }


                            Logger.debug("ddi_pin_getonlinepinblock return {}", result);

                            Logger.debug("pinblock {}", HexUtil.toHexString(pinBlock));
                        }

                        //结束
                        int result2 = Ddi.ddi_pin_input_cancel();
                        Logger.debug("ddi_pin_input_cancel result:{}", result2);

                        if (result == 0) {
                            listener.onInputResult(0, pinBlock);
                        } else if (result == -7001) {
                            listener.onInputResult(-7001, new byte[8]);
                        } else {
                            listener.onInputResult(-7999, new byte[8]);
                        }
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        listener.onInputResult(retCode, new byte[8]);
                    }
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 等待密码输入后打开外设密码键盘
     *
     * @param handles 显示密码窗口索引
     * @param timeout 用户未输入取消倒计时
     * @param keyIndex 密钥下标
     * @param listener 事件回调
     */
    @Override
    public int recordKeyStroke(final int[] handles, final int timeout, final int keyIndex, final KeypadListener listener) {
        try {
            if (handles == null || handles.length == 0 || timeout < 0 || keyIndex < 0 || listener == null) {
                Logger.info("panBlock error");
                cancelPinInput();//参数错误，取消输入
                return -2;
            }
            //输入
            return inputPin2(handles, timeout, new KeyInputListener() {
                @Override
                public void onSendKey(byte keyValue) {
                    listener.onSendKey(keyValue);
                }

                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", retCode);

                    if (retCode == 0) {

                        //校验索引
                        KeyDbAccess dbAccess = new KeyDbAccess();
                        KeySlot keySlot = dbAccess.findByIndex(keyIndex);
                        dbAccess.close();
                        if (keySlot == null && !CipherAlgorithm.DUKPT.equals(keyAlgorithm)) {
                            Logger.info("没有tpk密钥");
                            //结束
                            Ddi.ddi_pin_input_cancel();
                            listener.onKeyResult(-7999, new int[10]);
                        } else {
                            if(keySlot != null) {
                                Logger.debug("tpkIdx {}", keySlot.getPinKeyIndex());
                            }
                            if (!chunkedMode) {
                                Logger.info("should support new API");
                                //结束
                                Ddi.ddi_pin_input_cancel();
                                listener.onKeyResult(-7999, new int[10]);
                            } else {
                                int[] devHandle = new int[10];
                                //打开外设密码键盘
                                int result = Ddi.ddi_pinpad_opendevice(0, devHandle);
                                Logger.debug("ddi_pinpad_opendevice ret:{}", result);
                                Logger.debug("ddi_pinpad_opendevice devhandle:{}", devHandle[0]);

                                if (result == 0) {
                                    listener.onKeyResult(0, devHandle);
                                } else {
                                    //结束
                                    int result2 = Ddi.ddi_pin_input_cancel();
                                    Logger.debug("ddi_pin_input_cancel result:{}", result2);
                                    listener.onKeyResult(-7999, new int[10]);
                                }
                            }

                        }


                    } else {
                        Ddi.ddi_pin_input_cancel();
                        listener.onKeyResult(retCode, new int[10]);
                    }
                }
            });
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 加密块
     *
     * @param keyIndex 密钥下标
     * @param plain   待加密数据
     * @return 外设返回的结果，失败返回null
     */
    @Override
    public byte[] encryptBlock(int keyIndex, byte[] plain) {

        // Validate input parameters
        if (plain == null || plain.length <= 0 || keyIndex < 0 || keyIndex > KeyConstants.KEY_CAPACITY) {
            return null;
        }

        try {
            //查询密钥槽
            KeyDbAccess dbAccess = new KeyDbAccess();
            KeySlot keySlot = dbAccess.findByIndex(keyIndex);
            if (keySlot == null) {
                Ddi.ddi_innerkey_open();
                int result = Ddi.g(0, keyIndex);
                Ddi.ddi_innerkey_close();
                if (result != 0) {
                    dbAccess.close();
                    return null;
                } else {
                    Logger.debug("底层存在索引为{}的主密钥，插入数据库", keyIndex);
                    dbAccess.save(new KeySlot(keyIndex, keyIndex, 0));
                }
            }
            dbAccess.close();

            int[] devHandle = new int[10];
            //打开外设密码键盘
            int result = Ddi.ddi_pinpad_opendevice(0, devHandle);
            Logger.debug("ddi_pinpad_opendevice ret:{}", result);
            if (result != 0) {//如果返回为0表示OK其它值都是错误
                return null;
            }
            //输入
            byte[] inMsgBuffer = new byte[512];

            inMsgBuffer[0] = 0x01;
            inMsgBuffer[1] = 0x00;
            inMsgBuffer[2] = 0x01;
            inMsgBuffer[3] = (byte) keyIndex;//密钥索引
            inMsgBuffer[4] = 0x02;
            inMsgBuffer[5] = 0x00;
            inMsgBuffer[6] = 0x01;
            inMsgBuffer[7] = 0x00;

            int dataLen = plain.length;
            inMsgBuffer[8] = 0x03;
            byte[] pinBlockLen = HexUtil.shortToBytes((short) dataLen);
            inMsgBuffer[9] = pinBlockLen[0];//数据长度
            inMsgBuffer[10] = pinBlockLen[1];//数据长度

            System.arraycopy(plain, 0, inMsgBuffer, 11, dataLen);//数据


            Logger.debug("HMAC Len:{} data:{}", 11 + dataLen, HexUtil.toHexString(Arrays.copyOf(inMsgBuffer, 11 + dataLen)));
            byte[] tmpResult = new byte[256];

            int[] tmpResultLen = new int[1];
            //获取HMAC
            result = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 21, 1, 11 + dataLen, inMsgBuffer, tmpResultLen, tmpResult);
            Logger.debug("ddi_pinpad_deal_cmd ret:{}", result);
            if (result != 0) {
                Logger.debug("ddi_pin_input_cancel result:{}", result);
                Ddi.ddi_pinpad_closedevice(0, devHandle);
                return null;
            }
            Logger.debug("HAMC tmpResult {}", HexUtil.toHexString(tmpResult));
            Logger.debug("HAMC len {}", tmpResultLen[0]);

            //跳过返回数据的前3字节
            if (tmpResultLen[0] <= 3) {
                Ddi.ddi_pinpad_closedevice(0, devHandle);
                return null;
            }

            byte[] encResult = null;
            encResult = new byte[tmpResultLen[0] - 3];
            System.arraycopy(tmpResult, 3, encResult, 0, encResult.length);

            //关闭外设密码键盘
            result = Ddi.ddi_pinpad_closedevice(0, devHandle);
            Logger.debug("ddi_pinpad_closedevice ret:{}", result);

            return encResult;


        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int loadKeyByName(String keyalias, int algorithmFlag, DataListener listener) {
        Logger.info("Enter elecSignature");
        if (keyalias == null || listener == null) {
            return -2;
        }
        return externalDevice.signData(keyalias, algorithmFlag, listener);
    }

    @Override
    public boolean isKeyLoaded(int keyIdx) {
        // Validate input parameters
        if (keyIdx < 0) {
            return false;
        }

        try {
            boolean result = true;
            byte[] plain = new byte[16];
            if (deviceMode == KeyStorage.EXTERNAL) {

                if (externalDevice.decryptMasterKeyBlob(keyIdx, plain, plain.length, CipherAlgorithm.DES, CryptoDirection.ENCRYPT) == null) {
                    result = false;
                }
            } else {
                KeyDbAccess dbAccess = new KeyDbAccess();
                KeySlot keySlot = dbAccess.findByIndex(keyIdx);
                if (keySlot == null) {
                    if (!chunkedMode) {
                        result = false;
                    } else {
                        //查询密钥槽
                        Ddi.ddi_innerkey_open();
                        int iRet = Ddi.g(0, keyIdx);
                        Ddi.ddi_innerkey_close();
                        if (iRet == 0) {
                            dbAccess.save(new KeySlot(keyIdx, keyIdx, 0));
                        } else {
                            result = false;
                        }
                    }

                }
                dbAccess.close();

            }
            return result;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isOpen() {
        int ret = externalDevice.getDeviceInfo();
        return (ret == 0) ? true : false;
    }

    @Override
    public String getVersion() {
        return externalDevice.getPinPadSn();
    }

    @Override
    public int writeBuffer(byte[] bytes) {
        // Validate input parameters
        if (bytes == null || bytes.length == 0) {
            return -2;
        }

        try {
            int result = Ddi.ddi_security_rand(bytes.length, bytes);
            if (result == 0) {
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void setMaxPinLength(int maxPinLen) {
        try {
            if (maxPinLen < 0) {
                return;
            }
            if (chunkedMode && maxPinLen <= 19) {
                if (dukptAlgorithm == CipherAlgorithm2.AES) {
                    DukptApi.resetKey(maxPinLen);
                } else {//DES
                    int groupIdx = 0;
                    int keyIdx = maxPinLen;
                    if (keyIdx >= 10) {
                        groupIdx = 1;
                        keyIdx = maxPinLen - 10;
                    }
                    Ddi.ddi_dukpt_open();
                    Ddi.ddi_dukpt_add_ksncnt(groupIdx, keyIdx, (byte) 1);
                    Ddi.ddi_dukpt_close();
                }

            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public final byte[] cbcMac(int macKeyNo, byte[] mac) {
        if (mac == null) {
            return null;
        }

        int paddingLength = MathUtil.roundUp(
                mac.length,
                15,
                16,
                16);
        byte[] srcData = new byte[paddingLength];
        System.arraycopy(mac, 0, srcData, 0, mac.length);
        Logger.debug("cbc srcData \n{}", HexUtil.toHexDump(srcData));
        byte[] cbc = new byte[16];
        for (int i = 0; i < paddingLength / 16; i++) {
            byte[] srcDataTmp = HexUtil.xor(
                    cbc,
                    Arrays.copyOfRange(srcData, i * 16,
                            (i + 1) * 16));
            if (srcDataTmp == null) {
                return null;
            }
            Arrays.fill(cbc, (byte) 0);
            cbc = processCrypto(
                    macKeyNo,
                    KeyType2.MACKEY,
                    srcDataTmp,
                    16,
                    CryptoDirection.ENCRYPT
            );
        }

        byte[] encodedMAC = null;
        if (cbc != null) {
            encodedMAC = Arrays.copyOfRange(cbc, 0, 8);
            Logger.debug("cbc {}", HexUtil.toHexString(encodedMAC));
        }
        return encodedMAC;
    }
}
