package pinpad;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;
import app.device2.DeviceFeature;
import common.MathUtil;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import keydao.KeyDbAccess;
import keyentity.KeySlot;
import settings.PinpadSettings;
import sound.ClockSource;
import app.util.HexUtil;
import util3.Logger;
import util3.PinBuffer;
import workmode.EntryMode;

public class HsmCrypto implements PinpadDevice {

    public Timer timer;
    public boolean ready;
    public KeypadLayout randomMode;
    public KeyboardKey clearMode;
    public PinBuffer pinBuffer;
    public Visibility displayMode;
    public byte[] iv;
    public ExternalPinpad externalDevice;
    public SerialKeyInjector keyStore;
    public KeyInputListener inputListener;
    public PinEntryHandler pinEntryHandler;
    public KeyEventHandler keyEventHandler;
    public ClockSource deviceMonitor;
    public PinControl pinControl = null;
    public boolean chunkedMode = false;
    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;
    public DukptAesKeyType dukptKeyType = null;
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;
    public PinpadSettings pinpadSettings = null;
    public int keyLength = 32;
    public int keyOffset = 0;
    public DeviceMode deviceMode;

    public interface KeyInputListener {

        void onInputResult2(int errCode);

        void onSendKey(byte key);
    }

    @Override
    public byte[] signData(int keyIndex, CipherMode2 sm, byte[] srcData) {
        switch (keyAlgorithm) {
            case DES:
            case SM4: {
                return deriveKey(keyIndex, sm, KeyScope.KEY_ALL, srcData);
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
        if (deviceMode == DeviceMode.EXTERNAL) {
            int srcLen = MathUtil.alignUp(src.length, 7, 8, 8);
            byte[] src_data = new byte[srcLen];
            System.arraycopy(src, 0, src_data, 0, src.length);
            Logger.debug("cbc srcData \n{}", HexUtil.toHex(src_data));
            return externalDevice.calcMacE99(keyIndex, KeyType2.MACKEY, src_data, srcLen);
        }
        byte MacResultBuf[] = new byte[8];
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

    @Override
    public byte[] unwrapKey(int sm, MessageDirection mode, byte[] data, int length) {
        return decryptData(sm, mode, data, length, DataCipherMode.ECB, null);
    }

    @Override
    public byte[] encryptBuffer(int scenario, byte[] n) {
        Logger.debug("injectTR31WK");
        Logger.debug("mKeyIdx:{} tr31Data:{}", scenario, HexUtil.toHex(n));
        byte[] keyData = new byte[16];
        int nRet = SecureKeyEntryUtil.injectTr31WorkKey(scenario, n, keyData);
        Logger.debug("injectTR31WK result:{}", nRet);
        return nRet > 0 ? Arrays.copyOf(keyData, nRet) : null;
    }

    @Override
    public int setWorkMode(EntryMode mode) {
        if (deviceMode == DeviceMode.EXTERNAL) {
            return -2;
        }
        if (mode == null) {
            return -2;
        }
        return SecureKeyEntryUtil.setPinpadSecureKeyEntryMode(mode);
    }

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

    @Override
    public int computeCipher(int keyType, CipherAlgorithm alg, int scenario, int nInAppKeyLen, int mode, byte[] n, int n2) {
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
        int ret = Ddi.ddi_pinpad_loadmkdata(mDeviceHandle[0], scenario, ucKeyAlgthm, keyType, nInAppKeyLen, mode, n2, n);
        Ddi.ddi_pinpad_closedevice(0, mDeviceHandle);
        return ret < 0 ? -1 : ret;
    }

    public final int inputPin2(final int[] allowedPinLengths, final int timeoutSeconds, final KeyInputListener listener) {
        try {
            Logger.debug("call inputPin, timeout:{}", timeoutSeconds);
            Arrays.sort(allowedPinLengths);
            if (allowedPinLengths[Math.max(0, allowedPinLengths.length - 1)] > 12 || listener == null) {
                cancelPinInput();
                return -2;
            }
            if (isReady()) {
                // 上次调用，暂时还未返回结果
                return -1;
            }

            this.inputListener = listener;
            startPinInput(allowedPinLengths, timeoutSeconds);

            timer = new Timer();
            TimerTask task = DeviceFeature.isPinControlSupported() && !ready ? new TimerTask() {
                public int result;
                public int[] eventType = new int[1];
                public int[] eventLen = new int[1];
                public byte[] eventData = new byte[1024];
                @Override
                public void run() {
                    if ((result = pinControl.get_next_event(eventType, eventLen, eventData)) > 0) {
                        switch (eventType[0]) {
                            case 4:
                            case 5:
                                //key events
                                clearKeyState();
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
                            case 1:
                                //Cancel event, return -7004
                                clearKeyState();
                                pinControl.exit_check();
                                // 隐藏密文显示
                                pinControl.hide_surface();

                                cancelPinInput();
                                listener.onInputResult2(-7004);
                                break;
                            case 2:
                            case 3:
                                //check the input length, stop input when it matches an allowed length
                                clearKeyState();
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
                                            listener.onInputResult2(pinBuffer.toBytes().length > 0 ? 0 : -7003);
                                            return;
                                        }
                                    }
                                }
                                break;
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
                            clearKeyState();
                            cancelPinInput();
                            listener.onInputResult2(-7004);
                            break;
                        case 0:
                            //Handle key events
                            clearKeyState();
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

    @Override
    public void setListener(DukptAesKeyType algorithm) {
        this.dukptKeyType = algorithm;
    }

    public final byte[] aesCrypt(int keyIdx, KeyType2 mode, byte[] srcData, int dataLen, CryptoDirection direction) {
        if (deviceMode == DeviceMode.EXTERNAL) {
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
            KeySlot slot = dao.queryByIndex(keyIdx);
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
                realIdx = slot.getKeyIndex();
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
                ret = Ddi.ddi_innerkey_aes_encrypt(1, realIdx, (byte) cipherMode.ordinal(), iv, fixData, byteLen, out);
            } else {
                ret = Ddi.ddi_innerkey_aes_decrypt(1, realIdx, 0, (byte) cipherMode.ordinal(), iv, fixData, byteLen, out);
            }
            Ddi.ddi_innerkey_close();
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

    @Override
    public void setKeypadLayout(KeypadLayout mode) {
        if (mode == null) {
            return;
        }
        randomMode = mode;
    }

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

    public final byte[] cryptDirect(int keyIdx, KeyType2 mode, byte[] srcData, int dataLen, CryptoDirection direction) {
        if (deviceMode == DeviceMode.EXTERNAL) {
            return externalDevice.cryptDesWithWorkKey(keyIdx, mode, srcData, dataLen, KeyScope.KEY_ALL, direction);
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
            KeySlot slot = dao.queryByIndex(keyIdx);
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
                realIdx = slot.getKeyIndex();
            }
            Logger.debug("realIdx {}", realIdx);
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
                            if (direction == CryptoDirection.ENCRYPT) {
                                iv_prev = Arrays.copyOfRange(outBuf, fragmentEnd - 8, fragmentEnd);
                            } else {
                                iv_prev = Arrays.copyOfRange(inBuf, fragmentEnd - 8, fragmentEnd);
                            }
                        }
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
}
