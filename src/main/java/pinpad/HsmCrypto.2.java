package pinpad;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;
import app.device2.DeviceFeature;
import ju.KeypadLayout;
import mu.KeyDbAccess;
import sound.ClockSource;
import qu.KeySlot;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import app.util.HexUtil;
import util3.Logger;
import util3.PinBuffer;
import common.MathUtil;

public class HsmCrypto implements PinpadDevice {


    public PinPad externalDevice;

    /**
     * The IV for the next CBC master-key encryption; it is cleared after each use.
     */
    public byte[] iv;
    /**
     * Gates the DUKPT, KSN and SM4 paths, and selects chained DES calls over plain ones for
     * master-key encryption.
     */
    public boolean chunkedMode = false;
    public boolean ready;
    public KeyStorage deviceMode;
    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;
    public DukptAesKeyType dukptKeyType = null;
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;
    public PinInputListener2 inputCallback;
    public KeyInputListener inputListener;
    public PinBuffer pinBuffer;
    public KeypadView eventListener;
    public KeypadRandomMode randomMode;
    public PinControl pinControl = null;
    public ClockSource deviceMonitor;
    public Timer timer;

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
            // The mode code packs direction and chaining: REQUEST gives 0 and any other direction
            // 16, then ECB adds 0 and any other mode adds 1, so a non-request CBC call passes 17.
            int direct = MessageDirection.REQUEST.equals(direction) ? 0 : 16;
            int m = CipherMode.ECB.equals(mode) ? direct : direct + 1;
            int keyType = 0;
            // Indices 0 to 9 select key type 0 and 10 to 19 select key type 1 with the index
            // rebased, so index 13 becomes type 1, slot 3.
            if (keyIdx < 10) {
                keyType = 0;
            } else {
                keyType = 1;
                keyIdx = keyIdx - 10;
            }
            byte[] destBuf = new byte[dataLen];
            //填充为8字节字倍数添充位
            int fillLen = (dataLen + 7) / 8 * 8;
            byte[] localBuf = new byte[fillLen];
            System.arraycopy(srcData, 0, localBuf, 0, dataLen);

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

    public final byte[] encryptByMasterKey(int mKeyIdx, byte[] srcData, int dataLen) {
        try {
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
                if (!chunkedMode) {
                    db.close();
                    return null;
                }
                // A key missing from the database but present on the device is recorded with its
                // real index equal to the requested one and algorithm 0.
                Ddi.ddi_innerkey_open();
                int ret = Ddi.g(0, mKeyIdx);
                Ddi.ddi_innerkey_close();
                if (ret != 0) {
                    return null;
                }
                Logger.info("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                mKeySlot = new KeySlot(mKeyIdx, mKeyIdx, 0);
                db.insert(mKeySlot);
                db.close();
            }

            int mKeyAlgorithm = 0;
            // Only a stored algorithm of 1 is passed through; any other value is treated as 0.
            if (mKeySlot.getAlgorithm() == 1) {
                mKeyAlgorithm = 1;
            } else {
                mKeyAlgorithm = 0;
            }

            Logger.info("encryptByMKey mKeyRealIdx {}", mKeySlot.getRealIndex());
            byte[] destBuf = new byte[localBuf.length];
            int ret = -1;

            // Without chunked mode the cipherMode field plays no part, and every chunk is
            // encrypted on its own through the plain inner-key call.
            if (!chunkedMode) {
                Ddi.ddi_innerkey_open();
                // Data goes to the device in chunks of at most 512 bytes, so 1100 padded bytes
                // become chunks of 512, 512 and 80.
                int nts = (localBuf.length + 512 - 1) / 512;
                for (int pos = 0; pos < nts; pos++) {
                    int length = (pos * 512 + 512 > localBuf.length ? (localBuf.length - pos * 512) : 512);
                    byte[] srcBytes = Arrays.copyOfRange(localBuf, pos * 512, pos * 512 + length);
                    byte[] dstBytes = new byte[length];
                    ret = Ddi.ddi_innerkey_encrypt(mKeyAlgorithm, mKeySlot.getRealIndex(), length, srcBytes, dstBytes);
                    if (ret != 0) {
                        // A failed chunk stops the loop with ret nonzero, and the partly filled
                        // output is then discarded in favour of null.
                        break;
                    }
                    System.arraycopy(dstBytes, 0, destBuf, pos * 512, length);
                }
                Ddi.ddi_innerkey_close();
            } else {
                Ddi.ddi_innerkey_open();
                switch (cipherMode) {
                    case CBC:
                        // The chain starts from the field iv and then continues from the last 8
                        // ciphertext bytes of each chunk, so all chunks form one CBC stream rather
                        // than independent ones.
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
                            // Every chunk length is a multiple of 8 because fillLen and 512 both
                            // are, so the last 8 bytes are always one whole block.
                            enc = Arrays.copyOfRange(dstBytes, length - 8, length);
                        }
                        // The IV is used once: it is cleared after every CBC run, so the next CBC
                        // call starts from null unless iv is set again.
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
            if (ret == 0) {
                return destBuf;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] encryptDataByDukpt(int keyIdx, MessageDirection direction, byte[] srcData, int dataLen, CipherMode mode, byte[] initVector) {
        try {

            if (keyIdx < 0 || keyIdx > 19 || srcData == null || srcData.length == 0
                    || srcData.length < dataLen || direction == null || mode == null) {
                return null;
            }
            if (!chunkedMode) {
                return null;
            }
            Logger.info("dukptAlgorithmModeEnum:{} dukptAESGenerateKeyTypeEnum:{}", dukptAlgorithm, dukptKeyType);
            // AES DUKPT skips the index split below and needs a key type; without one the call
            // fails with null.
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
            // Here direction is passed as 0 for REQUEST and 1 otherwise, unlike the 0 or 16 used
            // by encryptData.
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

    @Override
    public int startKeyInput(int keyIdx, PinInputListener2 listener, PinInputMode mode) {
        // Returns -2 for bad arguments, -1 when restricted, already active or failing, -5 for
        // external key storage and 0 once polling has started.
        if (listener == null || keyIdx < 0 || mode == null) {
            return -2;
        }
        try {
            if (!isReady()) {
                if (DeviceFeature.isRestricted()) {
                    return -1;
                }
                if (deviceMode == KeyStorage.EXTERNAL) {
                    return -5;
                }
                initKeyStore();
                timer = new Timer();
                TimerTask readPinTask = new TimerTask() {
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
                                    // Enter hands over the buffered keys and ends the session;
                                    // cancel ends it with -7004 and no data.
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
                                    case -2:
                                        //退格
                                        pinBuffer.removeLast();
                                        break;
                                    default:
                                        pinBuffer.append(keyCode);
                                        break;
                                }

                                // The real digit is already in the buffer, and only the echo to
                                // the listener is masked as '*' in password mode.
                                if (mode == PinInputMode.PASSWORD) {
                                    if ((keyCode >= '0' && keyCode <= '9')) {
                                        keyCode = 42;
                                    }
                                }
                                listener.onSendKey(keyCode);
                                break;
                            // A timeout reports -7009, a device cancel -7004, and any other
                            // unknown result -7999; each of these stops polling.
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
                // The keypad is polled immediately and then every 200 ms until a terminal result
                // clears the input state.
                timer.schedule(readPinTask, 0, 200);
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    public final void startDeviceMonitor() {
        // Creation happens under the lock so concurrent callers share one monitor; start runs
        // outside it on a local copy of the field.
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

    @Override
    public boolean isReady() {
        try {
            // Ready means either a key listener with a running timer or a PIN callback is present.
            return ((inputListener != null && timer != null) || inputCallback != null);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public int verifyPin(int[] keyIdxSet, int panBlock, PinInputListener2 pinInputListener) {
        try {
            // Invalid arguments also cancel any PIN entry in progress before returning -2.
            if (pinInputListener == null || keyIdxSet == null || keyIdxSet.length == 0 || panBlock < 0) {
                cancelPinInput();
                return -2;
            }
            if (deviceMode == KeyStorage.EXTERNAL) {
                // The first and last entries of keyIdxSet are passed as the two key index bounds.
                return externalDevice.inputOfflinePin(keyIdxSet[0], keyIdxSet[keyIdxSet.length - 1], panBlock, new PinInputListener2() {
                    @Override
                    public void onSendKey(byte keyCode) {
                    }

                    @Override
                    public void onInputResult(int retcode, byte[] pinBlock) {
                        Logger.info("retCode:{} data:{}", retcode, HexUtil.toHexString(pinBlock));
                        // The caller never receives the PIN block from this path: it always gets 8
                        // zero bytes with the result code.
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
                        // The internal path reports only a code, so the caller likewise gets 8
                        // zero bytes.
                        pinInputListener.onInputResult(retcode, new byte[8]);
                    }
                });
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public byte[] getKsn(int keyIdx) {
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
            // The counter written to icv is not returned; only the 10-byte KSN is.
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

    @Override
    public void setDisplayView(KeypadView listener) {
        // A null view is ignored, and the previous one stays in place.
        if (listener == null) {
            return;
        }
        this.eventListener = listener;

    }

    @Override
    public void setDukptAlgorithm(CipherAlgorithm2 algorithm) {
        // A null algorithm is ignored, keeping the current one.
        if (algorithm != null) {
            this.dukptAlgorithm = algorithm;
        }

    }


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
            // Every 16-byte block of the padded data is XORed into one 16-byte value, and a null
            // XOR result aborts with null.
            xor = HexUtil.xor(xor, Arrays.copyOfRange(buf, pos * 16, pos * 16 + 16));
            if (xor == null) return null;
        }
        Logger.info("final Xor16 result {}", HexUtil.toHexString(xor));

        byte[] encBuf = processCrypto(keyIdx, KeyType2.MACKEY, xor, 16, CryptoDirection.ENCRYPT);
        if (encBuf != null) {
            Logger.info("last 16 byte encrypt {}", HexUtil.toHexString(encBuf));
            // Only the first 8 bytes of the encrypted 16-byte XOR value form the returned MAC.
            byte[] ecb = Arrays.copyOfRange(encBuf, 0, 8);
            Logger.info("ecb {}", HexUtil.toHexString(ecb));
            return ecb;
        }
        return null;
    }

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
                    return null;
                }
                Logger.info("底层存在索引为{}的主密钥，插入数据库", mKeyIdx);
                mKeySlot = new KeySlot(mKeyIdx, mKeyIdx, 0);
                db.insert(mKeySlot);
                db.close();
            }

            Logger.info("encryptByMKey mKeyRealIdx {}", mKeySlot.getRealIndex());
            int[] destLen = new int[1];
            byte[] destBuf = new byte[localBuf.length];
            int ret = -1;
            Ddi.ddi_innerkey_open();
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
                        // SM4 works on 16-byte blocks, so the chain continues from the last 16
                        // ciphertext bytes; each chunk is a multiple of 16 because fillLen and 512
                        // both are.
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

                // Any mode other than CBC or ECB leaves ret at -1, so the method returns null.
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

    @Override
    public byte[] readDeviceData(KeypadLayout mode) {
        try {
            if (deviceMode == KeyStorage.EXTERNAL) {
                return null;
            }
            if (mode == null) {
                return null;
            }
            int flag = -1;
            // The array holds 15 rectangles of four values in the fixed order marked on each row;
            // slots 44 to 47 and 52 to 55 hold -1 for rectangles that are not present.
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

            try {
                // FIXED maps to 1 and any other value to 0; a null mode leaves the device setting
                // as it is.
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
            // Success marks the device ready and returns 10 random bytes; any failure returns null
            // and leaves ready unchanged.
            if (SecureKeyEntryUtil.getPinRandom(randomNum) == 0) {
                ready = true;
                return randomNum;
            }
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Result callback for internal PIN entry: it carries only a code, with each key echoed through
     * onSendKey.
     */
    public interface KeyInputListener {
        void onInputResult2(int retCode);

        void onSendKey(byte keyCode);
    }


}
