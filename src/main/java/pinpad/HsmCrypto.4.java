package pinpad;

import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;

import comm.frame.Transport;
import keydb.KeyDbAccess;
import keymodel.KeySlot;
import pinentry.KeyParams2;
import pinentry.PinEntryMode;
import app.util.HexUtil;
import util3.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Timer;

/**
 * Device-side key and PIN operations done through the Ddi native calls. Every native call sits
 * inside a catch that includes NoSuchMethodError and UnsatisfiedLinkError, so a device without the
 * native library gets an error code or null instead of a crash.
 */
public class HsmCrypto implements PinpadDevice {
    public KeyStorage openMode;
    public PinPad pinPad;
    public Timer timer;
    public PinControl pinControl = null;
    public byte[] iv;
    public SerialKeyInjector keyStore;
    public Transport configSource;
    public CipherModeOwf cipherMode;
    public CipherAlgorithm keyAlgorithm;
    public boolean ready;
    public CipherAlgorithm2 dukptAlgorithm;
    public boolean chunkedMode;
    public DukptAesKeyType dukptKeyType;
    public interface KeyInputListener {
        void onInputResult2(int retCode);
        void onSendKey(byte key);
    }

    /**
     * Defaults are DES keys, DES DUKPT and ECB mode. The device is not ready until ready is set
     * elsewhere, and calcPinBlock, verifyMac and sendPinBlock refuse to run until then.
     */
    public HsmCrypto() {
        this.ready = false;
        this.keyAlgorithm = CipherAlgorithm.DES;
        this.dukptAlgorithm = CipherAlgorithm2.DES;
        this.dukptKeyType = null;
        this.cipherMode = CipherModeOwf.ECB;
        this.configSource = null;
    }

    /**
     * A null value is ignored and the previous iv is kept. readPinData uses the stored iv once and
     * then clears it. calcPinBlock replaces it whenever the mode is ECB.
     */
    @Override
    public void setSerial(byte[] newIv) {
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
    public int readPinData(int gkmKeyIndex, byte[] gkmKeyData, int gkmKeyDataLen, int kekIndex) {
        try {
            if ((gkmKeyData == null) || gkmKeyData.length <= 0 || gkmKeyIndex < 0 || kekIndex < 0) {
                return -2;
            }
            // Returns -7002 when an index is out of range or both indexes name the same slot.
            // Length errors are checked after this, so they surface only once the indexes are
            // valid.
            if (gkmKeyIndex >= KeyConstants.KEY_CAPACITY || kekIndex >= KeyConstants.KEY_CAPACITY) {
                return -7002;
            }
            if (gkmKeyIndex == kekIndex) {
                return -7002;
            }
            if (gkmKeyDataLen < 8 || gkmKeyDataLen % 8 > 0 || gkmKeyDataLen > gkmKeyData.length) {
                return -7008;
            }
            Logger.debug("writeGkmKey, gkmKeyIndex:{} gkmKeyData:{} gkmKeyDataLen:{} kekIndex:{}", gkmKeyIndex, HexUtil.toHex(gkmKeyData), gkmKeyDataLen, kekIndex);
            // Key writes are refused when keys are stored externally, after every argument check
            // has passed.
            if (openMode == KeyStorage.EXTERNAL) {
                return -5;
            }
            int ret = KeyOperations.writeGkmKey(kekIndex, gkmKeyIndex, gkmKeyData, this.iv);
            // The iv applies to a single write, so a later write must call setSerial again.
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
            if (decKeyIdx < 0 || dukptKeyTypeEnum == null || (macKeyIdx < 0)) {
                return -2;
            }
            if (pinBlock == null || panTxnCtr == null || calcModeEnum == null) {
                return -2;
            }
            int keyLen = pinBlock.length;
            Logger.debug("dukptKeyIdx:{} decKeyIdx:{} DukptKeyTypeEnum:{} keyLen:{}", decKeyIdx, macKeyIdx, dukptKeyTypeEnum, keyLen);
            Logger.debug("WorkKeyTypeEnum:{} CalcModeEnum:{} KSN:{}", wkKeyTypeEnum, calcModeEnum, HexUtil.toHex(panTxnCtr));
            if (keyLen != 16 && keyLen != 24) {
                Logger.debug("Key length error");
                return -2;
            }
            if (!ready) {
                return -1;
            }
            // Only DUKPT indexes 0..19 exist. The range is split into two groups of ten further
            // down.
            if (decKeyIdx > 19) {
                return -7002;
            }

            int ret = -7999;
            byte[] cipherAttr = new byte[4];

            Arrays.fill(cipherAttr, (byte) 0);
            // cipherAttr[3] selects the algorithm: 0x04 for AES, 0x03 for SM4, 0x00 otherwise.
            // cipherAttr[0] carries the mode and direction bits. ECB encrypt leaves it at 0.
            if (keyAlgorithm == CipherAlgorithm.AES) {
                cipherAttr[3] = 0x04;
            } else if (keyAlgorithm == CipherAlgorithm.SM4) {
                cipherAttr[3] = 0x03;
            } else {
                cipherAttr[3] = 0x00;
            }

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
            // When a work key type is given, macKeyIdx is treated as a master key record index. It
            // is replaced by the stored physical slot of that work key, and cipherAttr[2] flags
            // this.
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
                    macKeyIdx = key.getEncryptionKeyIndex();
                }
                Logger.debug("realIdx {}", macKeyIdx);
            }

            byte[] keyIndex = HexUtil.intToBytes(macKeyIdx);

            // ECB, or a missing iv, overwrites the stored iv with zeros of the block size: 16
            // bytes for AES and SM4, 8 for DES. CBC requires an iv that was set beforehand with
            // exactly that length.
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


            // Index 13, for example, becomes IPEK group 1 and base index 3. Indexes 0..9 map to
            // group 0 with the same base index.
            final int baseKeyIdx = (decKeyIdx < 10 ? decKeyIdx : (decKeyIdx - 10));
            int ipekKeyIdx = (decKeyIdx < 10 ? 0 : 1);

            // A KSN shorter than 10 bytes is right-aligned and padded on the left with 0xFF. An
            // 8-byte KSN therefore gets two leading 0xFF bytes. Bytes past the tenth are dropped.
            byte[] arrKsn = new byte[10];
            if (panTxnCtr.length >= 10) {
                System.arraycopy(panTxnCtr, 0, arrKsn, 0, 10);
            } else {
                Arrays.fill(arrKsn, (byte) -1);
                System.arraycopy(panTxnCtr, 0, arrKsn, arrKsn.length - panTxnCtr.length, panTxnCtr.length);
            }

            // Layout: type, group, base index, key length, key bytes, KSN length (0x0a = 10), then
            // the 10 KSN bytes. A 16-byte key gives 4 + 16 + 1 + 10 = 31 bytes, which is keyLen +
            // 15.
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

                // The device is closed whenever it opened, whatever the command returns. If the
                // open fails, the method returns -7999.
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

    @Override
    public int configureKeyType(int gKeyIdx, PinEntryMode mode, KeyParams2 parameters) {
        try {
            if (openMode == KeyStorage.EXTERNAL) {
                return -2;
            }
            // Any pending PIN entry is cancelled before the argument error is returned.
            if (mode == null || parameters == null || gKeyIdx < 0) {
                cancelPinInput();
                return -2;
            }
            return inputPin(new int[]{8}, gKeyIdx, new KeyInputListener() {

                @Override
                public void onSendKey(byte keyChar) {
                    parameters.onSendKey(keyChar);
                }

                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", retCode);
                    // On success the result of finishInput replaces retCode. Input is cancelled on
                    // both paths, and entered data is cleared only on failure.
                    if (retCode == 0) {
                        retCode = SecureKeyEntryUtil.finishInput(mode);
                        Ddi.ddi_pin_input_cancel();
                        parameters.onResult(retCode);
                        return;
                    }
                    Ddi.ddi_pin_input_cancel();
                    SecureKeyEntryUtil.clear();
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
        try {
            // The last byte of the first keyLen bytes is always left unencrypted.
            if (keyIdx < 0 || input == null || input.length == 0 || input.length < keyLen || keyLen <= 0) {
                return null;
            }

            byte[] data = null;
            byte[] data1 = null;
            boolean pad = false;
            int len = 0;
            switch (keyAlgorithm) {
                case DES:
                    // DES encrypts the 8 bytes just before the last byte and writes them back in
                    // place. With keyLen 20, bytes 11..18 are encrypted and byte 19 is kept.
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
                    // Short SM4 input puts every byte but the last into a 16-byte block filled
                    // with 0xFF. The 16-byte result then has the kept last byte appended, for 17
                    // bytes.
                    if (input.length < 17) {
                        data1 = new byte[16];

                        Arrays.fill(data1, (byte) 0xFF);
                        System.arraycopy(data, 0, data1, 0, data.length - 1);
                        pad = true;
                    } else {
                        len = data.length - 17;
                        data1 = Arrays.copyOfRange(data, len, data.length - 1);
                    }
                    break;
                default:
                    return null;
            }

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

    @Override
    public int verifyMac(int dukptKeyIdx, DukptBaseKeyType dukptKeyTypeEnum, byte[] ipek, int ipekLen, byte[] ksn) {
        try {
            if (dukptKeyIdx < 0 || dukptKeyTypeEnum == null || ipek == null || ipek.length == 0 || ipek.length < ipekLen || ksn == null) {
                return -2;
            }
            if (!ready) {
                return -1;
            }

            if (dukptKeyIdx > 19) {
                return -7002;
            }
            final int ipekKeyIdx = (dukptKeyIdx < 10 ? 0 : 1);
            final int baseKeyIdx = (dukptKeyIdx < 10 ? dukptKeyIdx : (dukptKeyIdx - 10));
            // AES DUKPT uses a 12-byte KSN and the other algorithm uses 10. Shorter input is
            // left-padded with 0xFF as in calcPinBlock.
            int ksnLen = 10;
            if (this.dukptAlgorithm == CipherAlgorithm2.AES) {
                ksnLen = 12;
            }
            byte[] arrKsn = new byte[ksnLen];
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
                        ksn, this.dukptKeyType);
            } else {
                Ddi.ddi_dukpt_open();
                // BDK is passed as type 2 and any other base key type as 1. The dukpt device is
                // closed right after the inject call.
                ret = Ddi.ddi_dukpt_inject((byte) ipekKeyIdx, (byte) baseKeyIdx,
                        (dukptKeyTypeEnum == DukptBaseKeyType.BDK ? 2 : 1),
                        Arrays.copyOfRange(ipek, 0, ipekLen), (byte) ipekLen, arrKsn,
                        (byte) arrKsn.length);
                Ddi.ddi_dukpt_close();
            }

            Logger.debug("dukpt key inject return:{}", ret);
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

    @Override
    public int sendPinBlock(int kekIdx, byte[] keyData, int keyDataLen, int tmkIndex, KeyType2 keyType, OwfType algorithm) {
        try {
            if (keyData == null || keyData.length <= 0 || tmkIndex < 0 || kekIdx < 0) {
                return -2;
            }
            if (keyDataLen < 8 || keyDataLen % 8 > 0 || keyDataLen > keyData.length) {
                return -7008;
            }
            if (tmkIndex >= KeyConstants.KEY_CAPACITY || kekIdx == tmkIndex) {
                return -7002;
            }
            Logger.debug("writeWKeyByKek, kekIdx:{} keyData:{} keyDataLen:{} tmkIndex:{} keyType:{} algorithmEnum:{}", kekIdx, HexUtil.toHex(keyData), keyDataLen, tmkIndex, keyType, algorithm);
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot key = keyDbAccess.findByIndex(tmkIndex);
            // When the database has no record but the hardware reports a master key at this index,
            // a record is created that maps the index to itself.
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

            Logger.debug("writeWKey mKeyIdx {} realmKeyIdx {}", tmkIndex, key.getRealMasterKeyIndex());
            if (!ready) {
                Logger.error("不支持新接口");
                return -1;
            }

            // 每个主密钥对应4个工作密钥位置：TAK、TPK、TDK、TEK
            int decKeyIdx = tmkIndex * 4;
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
                key.setEncryptionKeyIndex(decKeyIdx);
                Logger.debug("wKey is tek,idx {}", decKeyIdx);
            }

            // The new slot index is saved to the database only after the hardware write succeeds.
            // On failure the stored record keeps its old slot.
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

    @Override
    public int selectAlgorithm(Transport transport) {
        // A null transport selects the default PinPad, and configSource is set to null.
        if (transport != null) {
            this.pinPad = new PinPad(transport);
        } else {
            this.pinPad = new PinPad();
        }
        this.configSource = transport;
        return 0;
    }

    @Override
    public void reset() {
        // Stops the injector and drops it. Calling this again is harmless.
        if (keyStore != null) {
            keyStore.stop();
            keyStore = null;
        }
    }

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
            if (KeyType2.MACKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getMacKeyIndex()) != 0 ? false : true;
            } else if (KeyType2.TDKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getTdKeyIndex()) != 0 ? false : true;
            } else if (KeyType2.ENCRYPTIONKEY == keyType) {
                result = Ddi.ddi_innerkey_delete_key(1, key.getEncryptionKeyIndex()) != 0 ? false : true;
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

    public final int loadPinpadMode() {
        try {
            // Returns 0 when the resource is absent, has no mode entry, or cannot be read.
            InputStream is = getClass().getResourceAsStream("/assets/pinpad.properties");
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

}
