package pinpad;

import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;
import app.device2.DeviceFeature;
import common.MathUtil;
import device.model.DeviceStatus;
import keydb.KeyDbAccess;
import keyentity.KeySlot;
import keyentry.KeyComponentCount;
import keyentry.KeyLengthType;
import keyentry.SecureEntryKeyType;
import app.util.HexUtil;
import util3.Logger;
import util3.PinBuffer;
import java.util.Arrays;
import java.util.Timer;

public class HsmCrypto implements PinpadDevice {

    public boolean ready;

    public KeyStorage deviceMode;

    public PinPad externalDevice;

    public SerialKeyInjector keyStore;

    public PinControl pinControl = null;

    public PinpadConfig pinpadConfig;

    public PinBuffer pinBuffer;

    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;
    public DukptAesKeyType dukptKeyType = null;
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;

    /**
     * Consumed by the next key update or PIN block calculation and then set back to null.
     */
    public byte[] iv;

    public int keyIndex = 0;
    public int inputTimeout = 32;

    public KeypadLayout randomMode;

    /**
     * Selects the innerkey command set. Several algorithms are available only when this is true.
     */
    public boolean chunkedMode = false;

    public interface KeyInputListener {
        void onInputResult2(int retCode);
        void onSendKey(byte paramChar);
    }

    @Override
    public int formatPinBlock(final int[] digitParams, final int keyIdx, final String cardNumber, final int slotIndex, final PinBlockFormat pbType, final PinInputListener2 listener) {
        try {
            // On bad arguments any pending PIN entry is torn down before returning.
            if (digitParams == null || digitParams.length == 0 || keyIdx < 0 || slotIndex < 0 || pbType == null || listener == null) {
                Logger.error("inputOnlinePin parameters error");
                cancelPinInput();
                return -2;
            }
            // These block formats mix the PAN into the PIN block, so they cannot proceed without a
            // card number.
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
                        // Without a key slot there is no TPK index. That is an error only for
                        // non-DUKPT algorithms, because DUKPT derives its own key.
                        if (keySlot == null && !CipherAlgorithm.DUKPT.equals(HsmCrypto.this.keyAlgorithm)) {
                            Logger.error("\u6ca1\u6709tpk\u5bc6\u94a5");
                            ret = -7001;
                        } else {
                            int tpkIdx = 0;
                            if (keySlot != null) {
                                tpkIdx = keySlot.getTpkIndex();
                                Logger.debug("tpkIdx {}", Integer.valueOf(tpkIdx));
                            }
                            byte[] panBlock = new byte[8];
                            byte[] panBytes = cardNumber.getBytes();
                            Logger.debug("panBlock length {}", Integer.valueOf(panBytes.length));
                            String panText = HexUtil.toAsciiString(panBytes);
                            // Keeps the 12 PAN digits that precede the last character. For
                            // "4000123456789010" (16 chars) substring(3, 15) gives "012345678901",
                            // which becomes 6 bytes in panBlock[2..7] with the first two bytes
                            // left zero. cardNumber must have at least 13 characters or substring
                            // throws.
                            String panValidData = panText.substring(panText.length() - 13, panText.length() - 1);
                            byte[] panBytes2 = HexUtil.hexToBytes(panValidData);
                            System.arraycopy(panBytes2, 0, panBlock, 2, 6);
                            ret = -1;
                            // Outside chunked mode only DES is handled. Any other algorithm leaves
                            // ret at -1 and is reported as -7999.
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
                                    // The fall-through into DES is intended, so SM4 and AES reach
                                    // calculatePinBlock with the 16-byte buffer.
                                    case SM4:
                                    case AES:
                                        // SM4 and AES use a 16-byte block, then continue as DES
                                        pinBlock = new byte[16];
                                    case DES: {
                                        // Format 4 needs a 16-byte block even under DES.
                                        if (pbType == PinBlockFormat.ISO9564FMT4) {
                                            pinBlock = new byte[16];
                                        }
                                        ret = HsmCrypto.this.calculatePinBlock(HsmCrypto.this.keyAlgorithm, pbType, tpkIdx, cardNumber, pinBlock);
                                        // iv is used by one call only and is cleared so the next
                                        // operation does not inherit it.
                                        HsmCrypto.this.iv = null;
                                        break;
                                    }
                                    case DUKPT: {
                                        // Slot indexes from 10 up select the second DUKPT group.
                                        // For example slotIndex 12 gives group 1, key 2.
                                        int dukptIndex = 0;
                                        int dukptCode = slotIndex;
                                        if (dukptCode >= 10) {
                                            dukptIndex = 1;
                                            dukptCode -= 10;
                                        }
                                        // AES DUKPT has no default key type and fails with -1 when
                                        // none was chosen.
                                        if (HsmCrypto.this.dukptAlgorithm == CipherAlgorithm2.AES) {
                                            if (HsmCrypto.this.dukptKeyType != null) {
                                                ret = DukptApi.calculatePinBlock(dukptIndex, dukptCode, pbType, HsmCrypto.this.dukptKeyType, CipherAlgorithm2.AES, panBlock, pinBlock);
                                            } else {
                                                Logger.error("dukptAESGenerateKeyTypeEnum is null");
                                                ret = -1;
                                            }
                                        } else {
                                            // DES DUKPT falls back to the 2TDEA key type. The
                                            // field keeps that value, so later calls see it as
                                            // set.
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
                        // PIN entry is cancelled on every path that reached a result, before the
                        // listener is told.
                        Logger.debug("ddi_pin_input_cancel result:{}", Integer.valueOf(Ddi.ddi_pin_input_cancel()));
                        // Only 0 and -7001 are passed through. Every other failure is reported as
                        // -7999, and failures always come with an 8-byte zero block.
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

    @Override
    public byte[] getKeypadLayout(LayoutRects positions) {
        try {
            if (this.deviceMode == KeyStorage.EXTERNAL || positions == null) {
                return null;
            }
            Logger.debug("setPinpadLayout===A");
            // Fifteen key rectangles of four ints each, 60 values in order left, top, right,
            // bottom. Positions 11 and 13 are sent as -1 instead of a rectangle.
            int[] arry = {
                    positions.keyRect0().left, positions.keyRect0().top, positions.keyRect0().right, positions.keyRect0().bottom,
                    positions.keyRect1().left, positions.keyRect1().top, positions.keyRect1().right, positions.keyRect1().bottom,
                    positions.keyRect2().left, positions.keyRect2().top, positions.keyRect2().right, positions.keyRect2().bottom,
                    positions.keyRect3().left, positions.keyRect3().top, positions.keyRect3().right, positions.keyRect3().bottom,
                    positions.keyRect4().left, positions.keyRect4().top, positions.keyRect4().right, positions.keyRect4().bottom,
                    positions.keyRect5().left, positions.keyRect5().top, positions.keyRect5().right, positions.keyRect5().bottom,
                    positions.keyRect6().left, positions.keyRect6().top, positions.keyRect6().right, positions.keyRect6().bottom,
                    positions.keyRect7().left, positions.keyRect7().top, positions.keyRect7().right, positions.keyRect7().bottom,
                    positions.keyRect8().left, positions.keyRect8().top, positions.keyRect8().right, positions.keyRect8().bottom,
                    positions.keyRect9().left, positions.keyRect9().top, positions.keyRect9().right, positions.keyRect9().bottom,
                    positions.keyRect10().left, positions.keyRect10().top, positions.keyRect10().right, positions.keyRect10().bottom,
                    -1, -1, -1, -1,
                    positions.keyRect12().left, positions.keyRect12().top, positions.keyRect12().right, positions.keyRect12().bottom,
                    -1, -1, -1, -1,
                    positions.keyRect14().left, positions.keyRect14().top, positions.keyRect14().right, positions.keyRect14().bottom};
            Logger.debug("setPinpadLayout===B");
            // Pin mode must be entered before the random mode is set and the layout is read back.
            int ret = Ddi.ddi_enter_pinMode(2, arry);
            if (ret != 0) {
                return null;
            }
            Logger.debug("setPinpadLayout===C");
            try {
                // When randomMode is null the device setting is left as it is. FIXED maps to 1 and
                // every other layout maps to 0.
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
                // ready marks that pin mode was entered successfully. cancelPinInput relies on it
                // to choose between leaving pin mode and tearing down PinControl.
                this.ready = true;
                return randomArry;
            }
            return null;
        } catch (UnsatisfiedLinkError e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public final byte[] calcX919Mac(int keyIndex, byte[] iData) {
        if (iData == null) {
            return null;
        }
        if (this.deviceMode != KeyStorage.EXTERNAL) {
            byte[] mac = new byte[8];
            int ret = calcMac(CipherMode2.X919, keyIndex, KeyType2.MACKEY, iData, mac);
            Logger.debug("ddi_innerkey_ioctl_calc_mac x919 ret:{}", Integer.valueOf(ret));
            // The device MAC is tried first. On failure the MAC is chained in software from
            // single-block operations.
            if (ret == 0) {
                return mac;
            }
            byte[] data = iData;
            // Bytes past the input stay zero in srcData, which acts as zero padding up to the
            // aligned length.
            int len = MathUtil.alignLength(data.length, 7, 8, 8);
            byte[] srcData = new byte[len];
            System.arraycopy(data, 0, srcData, 0, data.length);
            Logger.debug("x919 srcData \n{}", HexUtil.toHexDump(srcData));
            byte[] result = new byte[8];
            // CBC chaining: each 8-byte block is XORed with the previous result and encrypted with
            // the first key part.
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
            // Final step of the X9.19 retail MAC: decrypt with the last key part, then encrypt
            // with the first. A null from either step is returned as is.
            byte[] cbcMac = decryptBlock(keyIndex, KeyType2.MACKEY, result, result.length, KeyScope.KEY_LAST, CryptoDirection.DECRYPT);
            if (cbcMac != null) {
                byte[] cbcMac2 = decryptBlock(keyIndex, KeyType2.MACKEY, cbcMac, cbcMac.length, KeyScope.KEY_FIRST, CryptoDirection.ENCRYPT);
                cbcMac = cbcMac2;
            }
            Logger.debug("cbc {}", HexUtil.toHexString(cbcMac));
            return cbcMac;
        }
        // External pinpads get the same zero-padded data and compute the MAC themselves.
        byte[] data2 = iData;
        int len2 = MathUtil.alignLength(data2.length, 7, 8, 8);
        byte[] srcData2 = new byte[len2];
        System.arraycopy(data2, 0, srcData2, 0, data2.length);
        Logger.debug("E919 srcData \n{}", HexUtil.toHexString(srcData2));
        return this.externalDevice.calcMacE919(keyIndex, KeyType2.MACKEY, srcData2, len2);
    }

    @Override
    public int countKeys(int[] keyBlockXLengths) {
        if (keyBlockXLengths == null) {
            return -1;
        }
        // The native results are only logged. Any non-null array yields 0.
        int ret = Ddi.ddi_pinpad_closedevice(0, keyBlockXLengths);
        Logger.debug("ddi_pinpad_closedevice ret:{}", Integer.valueOf(ret));
        ret = Ddi.ddi_pin_input_cancel();
        Logger.debug("ddi_pin_input_cancel result:{}", Integer.valueOf(ret));
        return 0;
    }


    @Override
    public int setTimeout(int t, int working) {
        if (t < 0 || working < 0) {
            return -2;
        }
        try {
            // The injector is built in SM4 mode when the current algorithm is SM4. t is checked
            // for sign only and is not passed on.
            this.keyStore = new SerialKeyInjector(this.keyAlgorithm == CipherAlgorithm.SM4);
            int ret = this.keyStore.readKeyFromSerial(0, working);
            if (ret == 0) {
                return 0;
            }
            // Maps injector codes to this interface's codes: -2 becomes -3, -3 becomes -7004, and
            // anything else nonzero becomes -1.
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
     * Closes the key device and stops any pending timer. The timer is set to null so a second call
     * does nothing.
     */
    public final void clearInputState() {
        Ddi.ddi_key_close();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public byte[] encryptKeyData(int kidx, byte[] mainKey, int block2) {
        // External devices use the same master-key call in the ENCRYPT direction. Locally only DES
        // and SM4 are handled; others return null.
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            return this.externalDevice.decryptMasterKeyBlob(kidx, mainKey, block2, this.keyAlgorithm, CryptoDirection.ENCRYPT);
        }
        switch (this.keyAlgorithm) {
            case DES:
                return encryptByMasterKey(kidx, mainKey, block2);
            case SM4:
                return encryptSm4ByMasterKey(kidx, mainKey, block2);
            case DUKPT:
            default:
                return null;
        }
    }

    public Timer timer;

    @Override
    public int startPinEntry(boolean online, int key_type, SecureEntryKeyType key_set_type, KeyComponentCount component, KeyLengthType pin_key_len_flagenum) {
        if (this.deviceMode == KeyStorage.EXTERNAL) {
            return -2;
        }
        int keyGroupCount = 1;
        // Rejected before any field changes, so a failed call leaves keyIndex and inputTimeout as
        // they were.
        if (key_type < 0 || key_type >= KeyConstants.KEY_CAPACITY || component == null || pin_key_len_flagenum == null) {
            return -2;
        }
        // Three components for COMPONENT_3; any other count is treated as two.
        if (component == KeyComponentCount.COMPONENT_3) {
            keyGroupCount = 3;
        } else {
            keyGroupCount = 2;
        }
        // inputTimeout is 16 for LEN_ENUM_DES, 48 for the two 24-length types, and 32 otherwise.
        if (pin_key_len_flagenum == KeyLengthType.LEN_ENUM_DES) {
            this.inputTimeout = 16;
        } else if (pin_key_len_flagenum == KeyLengthType.LEN_ENUM_DES_24 || pin_key_len_flagenum == KeyLengthType.LEN_ENUM_AES_24) {
            this.inputTimeout = 48;
        } else {
            this.inputTimeout = 32;
        }
        this.keyIndex = key_type;
        int result = SecureKeyEntryUtil.initPinpadSecureKeyEntry(online, key_type, key_set_type, keyGroupCount);
        return result;
    }

    @Override
    public int initExternalPinpad(int data, DeviceStatus errorCode) {
        this.externalDevice = new PinPad(data, errorCode);
        return 0;
    }

    @Override
    public byte[] deriveKey(int index, CipherMode2 mode, KeyScope scope, byte[] dataLength) {
        try {
            if (dataLength == null || dataLength.length == 0 || index < 0 || scope == null || mode == null) {
                return null;
            }
            Logger.debug("getMac mKeyIdx {} dataLength {}", Integer.valueOf(index), Integer.valueOf(dataLength.length));
            // Dispatch by MAC mode and algorithm. SM4 ECB and CBC run only in chunked mode. SM4
            // has no X9.19. DUKPT always goes through wrapKey as a request.
            switch (mode) {
                case ECB:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return computeEcbMac2(index, dataLength, scope);
                        case SM4:
                            if (this.chunkedMode) {
                                return computeX9Mac(index, dataLength);
                            }
                            return null;
                        case DUKPT:
                            return wrapKey(index, mode, MessageDirection.REQUEST, dataLength);
                        default:
                            return null;
                    }
                case CBC:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return computeCbcMac(index, dataLength, scope);
                        case SM4:
                            if (this.chunkedMode) {
                                return cbcMac(index, dataLength);
                            }
                            return null;
                        case DUKPT:
                            return wrapKey(index, mode, MessageDirection.REQUEST, dataLength);
                        default:
                            return null;
                    }
                case X919:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return calcX919Mac(index, dataLength);
                        case SM4:
                            Logger.debug("SM4 not support x919");
                            return null;
                        case DUKPT:
                            return wrapKey(index, mode, MessageDirection.REQUEST, dataLength);
                        default:
                            return null;
                    }
                case MAC9606:
                    switch (this.keyAlgorithm) {
                        case DES:
                            return computeEcbMac(index, dataLength, scope);
                        case SM4:
                            return generateMac(index, dataLength);
                        default:
                            return null;
                    }
                default:
                    break;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            // Exceptions and missing native methods end in a null MAC rather than propagating.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Safe to call in any state. The timer is stopped first, and ready is reset so pin mode is
     * exited only once.
     */
    public final void cancelPinInput() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // PinControl is torn down only when pin mode was never entered; once it was, leaving pin
        // mode is enough.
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

    @Override
    public int updateKey(int working_key_id, KeyType2 key_type, byte[] pLmkEnv, int working_key_infor_index) {
        try {
            if (pLmkEnv == null || pLmkEnv.length <= 0 || working_key_id < 0) {
                return -2;
            }
            // Key data length must be a positive multiple of 8 that fits in pLmkEnv. This is
            // checked before the index range, so a bad length wins over a bad index.
            if (working_key_infor_index < 8 || working_key_infor_index % 8 > 0 || working_key_infor_index > pLmkEnv.length) {
                return -7008;
            }
            if (working_key_id >= KeyConstants.KEY_CAPACITY) {
                return -7002;
            }
            Logger.debug("writeWKey keyDataLen {},keyType {}", Integer.valueOf(pLmkEnv.length), key_type);
            if (this.deviceMode == KeyStorage.EXTERNAL) {
                // Only the first working_key_infor_index bytes are sent to the external device.
                byte[] tempData = Arrays.copyOf(pLmkEnv, working_key_infor_index);
                int writemak = this.externalDevice.updateWorkKey(working_key_id, key_type, tempData, this.keyAlgorithm);
                Logger.debug("writeWorkKey mKeyIdx = {}; result = {} ", Integer.valueOf(working_key_id), Integer.valueOf(writemak));
                return writemak;
            }
            KeyDbAccess keyDbTransport = new KeyDbAccess();
            KeySlot keySlot = keyDbTransport.findByIndex(working_key_id);
            if (keySlot == null) {
                // In chunked mode a master key present on the device but missing from the database
                // is adopted. A slot mapping the index to itself is saved so later calls find it.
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
            Logger.debug("writeWKey mKeyIdx {} realmKeyIdx {}", Integer.valueOf(working_key_id), Integer.valueOf(keySlot.getRealMasterKeyIndex()));
            if (!this.chunkedMode) {
                // SM4 is not handled outside chunked mode and returns -1.
                if (this.keyAlgorithm != CipherAlgorithm.SM4) {
                    byte[] decryptedKeyData = new byte[working_key_infor_index];
                    Ddi.ddi_innerkey_open();
                    // The slot's key mode picks the decrypt mode and, below, whether the decrypted
                    // key is injected directly.
                    int mode = keySlot.getKeyMode() == 1 ? 1 : 0;
                    int ret2 = Ddi.ddi_innerkey_decrypt(mode, keySlot.getRealMasterKeyIndex(), working_key_infor_index, pLmkEnv, decryptedKeyData);
                    if (ret2 == 0) {
                        int lenType = working_key_infor_index != 8 ? 1 : 0;
                        // Each working key id owns four consecutive slots starting at id * 4: MAC
                        // key +0, PIN key +1, TD key +2, any other type +3. lenType is 0 for an
                        // 8-byte key and 1 otherwise.
                        int realwKeyIdx = KeyConstants.getRealIndex(1, lenType, working_key_id * 4);
                        if (key_type == KeyType2.MACKEY) {
                            keySlot.setTakIndex(realwKeyIdx);
                            Logger.debug("wKey is tak,idx {}", Integer.valueOf(realwKeyIdx));
                        } else if (key_type == KeyType2.PINKEY) {
                            realwKeyIdx++;
                            keySlot.setTpkIndex(realwKeyIdx);
                            Logger.debug("wKey is tpk,idx {}", Integer.valueOf(realwKeyIdx));
                        } else if (key_type == KeyType2.TDKEY) {
                            realwKeyIdx += 2;
                            keySlot.setTdkIndex(realwKeyIdx);
                            Logger.debug("wKey is tdk,idx {}", Integer.valueOf(realwKeyIdx));
                        } else {
                            realwKeyIdx += 3;
                            keySlot.setTekIndex(realwKeyIdx);
                            Logger.debug("wKey is tek,idx {}", Integer.valueOf(realwKeyIdx));
                        }
                        Logger.debug("loadWKey realwKeyIdx {}", Integer.valueOf(realwKeyIdx));
                        if (keySlot.getKeyMode() == 1) {
                            ret2 = Ddi.ddi_innerkey_inject(1, realwKeyIdx, decryptedKeyData);
                        } else {
                            ret2 = Ddi.X(1, realwKeyIdx);
                        }
                        // The slot with its new working-key index is saved only after the device
                        // accepted the key, so the database never points at an unloaded key.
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
                // Receives the check value from the device. It is only logged here.
                byte[] checkValue = new byte[16];
                Ddi.ddi_innerkey_open();
                // Same four-slot layout without the KeyConstants mapping. For working_key_id 5 the
                // slots are TAK 20, TPK 21, TDK 22 and TEK 23.
                int realwKeyIdx2 = working_key_id * 4;
                if (key_type == KeyType2.MACKEY) {
                    keySlot.setTakIndex(realwKeyIdx2);
                    Logger.debug("wKey is tak,idx {}", Integer.valueOf(realwKeyIdx2));
                } else if (key_type == KeyType2.PINKEY) {
                    realwKeyIdx2++;
                    keySlot.setTpkIndex(realwKeyIdx2);
                    Logger.debug("wKey is tpk,idx {}", Integer.valueOf(realwKeyIdx2));
                } else if (key_type == KeyType2.TDKEY) {
                    realwKeyIdx2 += 2;
                    keySlot.setTdkIndex(realwKeyIdx2);
                    Logger.debug("wKey is tdk,idx {}", Integer.valueOf(realwKeyIdx2));
                } else {
                    realwKeyIdx2 += 3;
                    keySlot.setTekIndex(realwKeyIdx2);
                    Logger.debug("wKey is tek,idx {}", Integer.valueOf(realwKeyIdx2));
                }
                int ret3 = Ddi.ddi_innerkey_update_wk(getAlgorithmCode(this.keyAlgorithm, working_key_infor_index), keySlot.getRealMasterKeyIndex(), realwKeyIdx2, cipherModeFlag(this.cipherMode), this.iv, pLmkEnv, working_key_infor_index, checkValue, 16);
                // Clear iv after the call so it applies to this update only.
                this.iv = null;
                Logger.debug("checkValue:{}", HexUtil.toHexString(checkValue));
                Ddi.ddi_innerkey_close();
                // The slot with its new working-key index is saved only after the device accepted
                // the key, so the database never points at an unloaded key.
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
     * Dispatch by algorithm. DUKPT and unknown algorithms return null.
     */
    @Override
    public byte[] processCrypto(int mKeyIdx, KeyType2 mode, byte[] data, int len, CryptoDirection direction) {
        Logger.debug("algMode {}", this.keyAlgorithm);
        switch (this.keyAlgorithm) {
            case DES:
                byte[] result = cryptDirect(mKeyIdx, mode, data, len, direction);
                return result;
            case SM4:
                byte[] result2 = cryptKeyIndex(mKeyIdx, mode, data, len, direction);
                return result2;
            case AES:
                byte[] readAESCryptData = aesCrypt(mKeyIdx, mode, data, len, direction);
                return readAESCryptData;
            case DUKPT:
            default:
                return null;
        }
    }

    /**
     * Opens and clears the key device and starts a fresh PIN buffer.
     */
    public final void initKeyStore() {
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        pinBuffer = new PinBuffer();
    }

    @Override
    public int sendCommand(int key_index, byte[] key_index_pwr, int key_header, int command) {
        try {
            if (key_index_pwr == null || key_index_pwr.length <= 0 || key_index < 0 || command < 0) {
                return -2;
            }
            // command must be 0 to 9 and key_index below KEY_CAPACITY. Both go to the device as
            // bytes.
            if (key_index >= KeyConstants.KEY_CAPACITY || command > 9) {
                return -7002;
            }
            // Key data length must be a positive multiple of 8 that fits in the buffer.
            if (key_header < 8 || key_header % 8 > 0 || key_header > key_index_pwr.length) {
                return -7008;
            }
            if (this.deviceMode == KeyStorage.EXTERNAL) {
                // Only the first key_header bytes are sent to the external device.
                byte[] tempData = Arrays.copyOf(key_index_pwr, key_header);
                int writemak = this.externalDevice.updateMasterKey(key_index, tempData);
                return writemak;
            }
            Ddi.ddi_innerkey_open();
            int ret = Ddi.ddi_innerkey_update_mk_cipher(getAlgorithmCode(this.keyAlgorithm, key_header), (byte) command, (byte) key_index, cipherModeFlag(this.cipherMode), this.iv, key_index_pwr, key_header, (byte) 0, new byte[key_header]);
            // Clear iv after the call so it applies to this update only.
            this.iv = null;
            Ddi.ddi_innerkey_close();
            if (ret != 0) {
                return -1;
            }
            // The database record is written only after the device stored the key. It maps the
            // index to itself with key mode 0.
            KeyDbAccess keyDbTransport = new KeyDbAccess();
            KeySlot keySlot = new KeySlot(key_index, key_index, 0);
            keyDbTransport.save(keySlot);
            keyDbTransport.close();
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

}
