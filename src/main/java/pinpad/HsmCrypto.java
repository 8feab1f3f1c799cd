package pinpad;

import android.content.Context;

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

public class HsmCrypto implements PinpadDevice {

    public interface KeyInputListener {
        void onInputResult2(int retCode);

        void onSendKey(byte arg2);
    }

    public Timer timer;
    public boolean inputActive;
    public InputStateListener inputStateListener;
    public PinEntryListener pinEntryListener;
    public PinBuffer pinBuffer;
    public KeyEntryListener keyEntryListener;
    public OfflinePinListener offlinePinListener;
    public byte[] iv;
    public ExternalPinpad externalDevice;
    public PinpadSession session;
    public KeyInputListener keyInputListener;
    public PinInputListener2 inputCallback;
    public PinpadEventListener eventListener;
    public PinViewController pinViewController;
    public PinControl pinControl;
    public boolean chunkedMode;
    public CipherAlgorithm keyAlgorithm;
    public CipherAlgorithm2 cipherAlgorithm2;
    public DukptAesKeyType dukptAesKeyType;
    public CipherModeOwf cipherMode;
    public Transport transport;
    public int timeout;
    public int keySlot;
    public Context context;
    public KeyStorage deviceMode;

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
        this.chunkedMode = KeyConstants.isFirmwareSupported();
        Logger.info("{}", this.chunkedMode ? "supportNewInterface" : "not supportNewInterface");
        Logger.info("max mKey idx {}", KeyConstants.KEY_CAPACITY);
        this.deviceMode = KeyStorage.INTERNAL;
    }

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
        crypto.finishInput();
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

    public static int accessStartPinInput(HsmCrypto crypto, CipherAlgorithm algorithm, PinBlockFormat format, int keyIndex, String pan, byte[] data) {
        return crypto.startPinInput(algorithm, format, keyIndex, pan, data);
    }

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

    public static byte[] accessCryptWithMode(HsmCrypto crypto, int keyIndex, KeyType2 keyType, byte[] data, int dataSize, CryptoDirection direction) {
        return crypto.cryptWithMode(keyIndex, keyType, data, dataSize, direction);
    }

    public static byte[] setIv(HsmCrypto crypto, byte[] iv) {
        crypto.iv = iv;
        return iv;
    }

    public static void accessReleaseDevice(HsmCrypto crypto) {
        crypto.releaseDevice();
    }

    @Override // pinpad.PinpadDevice
    public int calcMacOwf(int keyIndex1, byte[] data, int length, int keyIndex2, OwfType owfType) {
        try {
            if (data != null && data.length > 0 && keyIndex1 >= 0 && keyIndex2 >= 0) {
                if (keyIndex1 < KeyConstants.KEY_CAPACITY && keyIndex2 < KeyConstants.KEY_CAPACITY && keyIndex1 != keyIndex2) {
                    if (length >= 8 && length % 8 <= 0 && length <= data.length) {
                        Logger.info("writeKek, kekIdx:{} keyDataLen:{} decMKeyIdx:{} algorithmEnum:{}", Integer.valueOf(keyIndex1), Integer.valueOf(length), Integer.valueOf(keyIndex2), owfType);
                        if (this.deviceMode == KeyStorage.EXTERNAL) {
                            return -5;
                        }
                        KeyDbAccess keyDbAccess = new KeyDbAccess();
                        KeySlot slot = keyDbAccess.findByIndex(keyIndex2);
                        if (slot == null) {
                            if (!this.chunkedMode) {
                                keyDbAccess.close();
                                return -7001;
                            }
                            Ddi.ddi_innerkey_open();
                            int g = Ddi.g(0, keyIndex2);
                            Ddi.ddi_innerkey_close();
                            if (g != 0) {
                                keyDbAccess.close();
                                return -7001;
                            }
                            Logger.info("底层存在索引为{}的主密钥，插入数据库", Integer.valueOf(keyIndex2));
                            slot = new KeySlot(keyIndex2, keyIndex2, 0);
                            keyDbAccess.insert(slot);
                        }
                        if (!this.chunkedMode) {
                            Logger.error("不支持新接口");
                            return -1;
                        }
                        if (KeyOperations.injectKek(keyIndex1, data, length, slot.getRealIndex(), owfType) == 0) {
                            keyDbAccess.insert(new KeySlot(keyIndex1, keyIndex1, 0));
                            keyDbAccess.close();
                            return 0;
                        }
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

    public final byte[] computeEcbMac(int keyIndex, byte[] data, KeyScope scope) {
        if (data == null) {
            return null;
        }
        int len = MathUtil.roundUp(data.length, 7, 8, 8);
        byte[] base = new byte[len];
        System.arraycopy(data, 0, base, 0, data.length);
        Logger.info("ecb srcData \n{}", HexUtil.toHexDump(base));
        byte[] xori = new byte[8];
        for (int i = 0; i < len / 8; i++) {
            xori = HexUtil.xor8(xori, Arrays.copyOfRange(base, i * 8, (i + 1) * 8));
            if (xori == null) {
                return null;
            }
        }
        Logger.info("final Xor8 result {}", HexUtil.toHexString(xori));
        byte[] arrEnc = decryptBlock(keyIndex, KeyType2.MACKEY, xori, 8, scope, CryptoDirection.ENCRYPT);
        if (arrEnc == null) {
            return null;
        }
        Logger.info("ecb {}", HexUtil.toHexString(arrEnc));
        return arrEnc;
    }

    @Override
    public int encryptPin(final int keyIndex, final int minLength, int maxLength, String str, int secureKeyEntry, final PinInputListener2 callback) {
        int res;
        byte[] keyValue = new byte[8];
        if (minLength < 4 || maxLength > 12) {
            Logger.error("inputPinExt pan err");
            res = -2;
        } else if (str != null && str.length() >= 13) {
            if (this.keyAlgorithm == CipherAlgorithm.DUKPT) {
                Logger.error("Not support dukpt");
                return -2;
            }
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
            int inputOnlinePin = this.externalDevice.inputOnlinePin(keyIndex, this.keyAlgorithm, minLength, maxLength, keyValue, secureKeyEntry, this.inputCallback);
            Logger.info("inputPinExt {}", inputOnlinePin);
            res = inputOnlinePin;
        } else {
            Logger.error("inputPinExt pan err");
            res = -2;
        }
        return res;
    }

    @Override
    public int writeKeyData(int keyIndex, byte[] keyData, int keyLength) {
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
            if (!this.chunkedMode) {
                if (this.keyAlgorithm == CipherAlgorithm.SM4) {
                    return -1;
                }
                int keyLengthType = keyLength == 8 ? 0 : 1;
                int open = Ddi.ddi_innerkey_open();
                if (open != 0) {
                    Logger.info("ddi_innerkey_open {}", Integer.valueOf(open));
                    return -1;
                }
                int keyRealIdx = KeyConstants.getRealIndex(0, keyLengthType, keyIndex);
                Logger.info("writeMKey mKeyIdx {} mKeyRealIdx {}", Integer.valueOf(keyIndex), Integer.valueOf(keyRealIdx));
                int ddi_innerkey_inject = Ddi.ddi_innerkey_inject(0, keyRealIdx, keyData);
                Ddi.ddi_innerkey_close();
                if (ddi_innerkey_inject == 0) {
                    KeyDbAccess keyDbAccess = new KeyDbAccess();
                    keyDbAccess.insert(new KeySlot(keyIndex, keyRealIdx, 0));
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
            int ddi_innerkey_update_mk = Ddi.ddi_innerkey_update_mk(getAlgorithmCode(this.keyAlgorithm, keyLength), keyIndex, keyData, keyLength);
            Logger.info("inject mk result:{}", Integer.valueOf(ddi_innerkey_update_mk));
            Ddi.ddi_innerkey_close();
            if (ddi_innerkey_update_mk == 0) {
                KeyDbAccess keyDbAccess2 = new KeyDbAccess();
                keyDbAccess2.insert(new KeySlot(keyIndex, keyIndex, 0));
                keyDbAccess2.close();
            }
            return ddi_innerkey_update_mk == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int loadKeyBlock(int keyIndex1, int keyIndex2, byte[] keyBlock) {
        if (keyBlock == null || keyBlock.length <= 0 || keyIndex1 < 0 || keyIndex2 < 0) {
            return -2;
        }
        if (keyIndex2 >= KeyConstants.KEY_CAPACITY || keyIndex2 >= 20) {
            return -7002;
        }
        try {
            int[] iArr = new int[10];
            int ddi_pinpad_opendevice = Ddi.ddi_pinpad_opendevice(0, iArr);
            Logger.info("ddi_pinpad_opendevice ret:{}", Integer.valueOf(ddi_pinpad_opendevice));
            if (ddi_pinpad_opendevice != 0) {
                return -7010;
            }
            // TLV-packed command: tag 1 key index, tag 2 bank, tag 3 slot in bank, tag 4 key block
            byte[] bArr = new byte[512];
            byte[] bArr2 = new byte[0];
            int[] iArr2 = new int[0];
            bArr[0] = 1;
            bArr[1] = 0;
            bArr[2] = 1;
            bArr[3] = (byte) keyIndex1;
            bArr[4] = 2;
            bArr[5] = 0;
            bArr[6] = 1;
            if (keyIndex2 < 10) {
                bArr[7] = 0;
            } else {
                bArr[7] = 1;
            }
            bArr[8] = 3;
            bArr[9] = 0;
            bArr[10] = 1;
            if (keyIndex2 < 10) {
                bArr[11] = (byte) keyIndex2;
            } else {
                bArr[11] = (byte) (keyIndex2 - 10);
            }
            int length = keyBlock.length;
            bArr[12] = 4;
            byte[] lengthBytes = HexUtil.shortToBytes((short) length);
            bArr[13] = lengthBytes[0];
            bArr[14] = lengthBytes[1];
            System.arraycopy(keyBlock, 0, bArr, 15, length);
            int i = length + 15;
            Logger.info("injectIpekWithTR31 Len:{}", Integer.valueOf(i));
            int ddi_pinpad_deal_cmd = Ddi.ddi_pinpad_deal_cmd(iArr[0], 19, 1, i, bArr, iArr2, bArr2);
            Logger.info("ddi_pinpad_deal_cmd ret:{}", Integer.valueOf(ddi_pinpad_deal_cmd));
            Logger.info("ddi_pinpad_closedevice ret:{}", Integer.valueOf(Ddi.ddi_pinpad_closedevice(0, iArr)));
            return ddi_pinpad_deal_cmd == 0 ? 0 : -1;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int inputPinAsync(int len, final InputComponentMode component, final KeyComponentListener callback) {
        try {
            if (this.deviceMode == KeyStorage.EXTERNAL) {
                return -2;
            }
            if (component == null || callback == null || len < 0) {
                cancelPinInput();
                return -2;
            }
            return inputPin(new int[]{this.timeout}, len, new KeyInputListener() {
                @Override
                public void onInputResult2(int retCode) {
                    Logger.info("onInputResult retCode:{}", Integer.valueOf(retCode));
                    if (retCode == 0) {
                        byte[] keyComponent = SecureKeyEntryUtil.processKeyComponent(component == InputComponentMode.MODE_INPUT_COMPONENT_A ? 1 : component == InputComponentMode.MODE_INPUT_COMPONENT_B ? 2 : 3);
                        int dataResult = keyComponent == null ? -1 : 0;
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

    @Override
    public int setKeyFlag(int y, int keyValue, boolean isActive, byte[] keyData) {
        return this.externalDevice.pinPadDisplay(y, keyValue, isActive, keyData);
    }

    public final byte[] cryptKeyIndex(int inputKeyIndex, KeyType2 keyType, byte[] inputData, int dataSize, CryptoDirection cryptoDirection) {
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            return this.externalDevice.cryptWithWorkKey(inputKeyIndex, keyType, inputData, dataSize, cryptoDirection);
        }
        if (!this.chunkedMode || inputData == null || inputData.length == 0 || dataSize > inputData.length) {
            return null;
        }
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
        int readIdx = keyType == KeyType2.MACKEY ? slot.getMacKeyIdx() : keyType == KeyType2.TDKEY ? slot.getTdKeyIdx() : keyType == KeyType2.PINKEY ? slot.getPinKeyIdx() : slot.getOtherKeyIdx();
        Logger.info("readIdx {}", Integer.valueOf(readIdx));
        int[] messageLength = new int[1];
        Ddi.ddi_innerkey_open();
        int result = -1;
        // data is processed in chunks of at most 512 bytes
        switch (this.cipherMode) {
            case CBC:
                byte[] statesHigh = this.iv;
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
                    if (result != 0) {
                        break;
                    }
                    System.arraycopy(output16, 0, output, blockOffset, blockLength);
                    // last cipher block chains into the next chunk
                    statesHigh = Arrays.copyOfRange(output16, blockLength - 16, blockLength);
                }
                this.iv = null;
                break;
            default:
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

    public final byte[] computeX9Mac(int keyIndex, byte[] data) {
        if (data == null) {
            return null;
        }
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
        byte[] asciiHex = HexUtil.asciiToBytes(HexUtil.toHexString(xorResult).toUpperCase());
        Logger.info("to asc {}", HexUtil.toHexString(asciiHex));
        byte[] encryptedFirst = cryptData(keyIndex, KeyType2.MACKEY, Arrays.copyOfRange(asciiHex, 0, 16), 16, CryptoDirection.ENCRYPT);
        if (encryptedFirst == null) {
            return null;
        }
        Logger.info("first 16 byte encrypt {}", HexUtil.toHexString(encryptedFirst));
        byte[] xorSlice = HexUtil.xor16(encryptedFirst, Arrays.copyOfRange(asciiHex, 16, 32));
        if (xorSlice == null) {
            return null;
        }
        Logger.info("xor last 16 byte {}", HexUtil.toHexString(xorSlice));
        Arrays.fill(encryptedFirst, (byte) 0);
        byte[] encryptedLast = cryptData(keyIndex, KeyType2.MACKEY, xorSlice, 16, CryptoDirection.ENCRYPT);
        if (encryptedLast == null) {
            return null;
        }
        Logger.info("last 16 byte encrypt {}", HexUtil.toHexString(encryptedLast));
        byte[] asciiResult = HexUtil.asciiToBytes(HexUtil.toHexString(encryptedLast).toUpperCase());
        Logger.info("to asc {}", HexUtil.toHexString(asciiResult));
        byte[] truncatedResult = Arrays.copyOfRange(asciiResult, 0, 8);
        Logger.info("ecb {}", HexUtil.toHexString(truncatedResult));
        return truncatedResult;
    }
}
