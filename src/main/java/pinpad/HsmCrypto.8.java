package pinpad;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;
import common.MathUtil;
import database.KeyDbAccess;
import java.util.Arrays;
import java.util.Timer;
import model.KeySlot;
import app.util.HexUtil;
import util3.Logger;

/**
 * 密码键盘实现类
 */
public class HsmCrypto implements PinpadDevice {

    /**
     * Callback used with inputPin2. onSendKey is forwarded for each key, and onInputResult2
     * reports the outcome, where 0 means entry completed and anything else ends the input.
     */
    public interface KeyInputListener {
        void onSendKey(byte keyValue);

        void onInputResult2(int retCode);
    }

    public enum KeyPressType {
        NORMAL(0),
        CONFIRM(0),
        CANCEL(0),
        CLEAR(0),
        TIMEOUT(0),
        ERROR(0);

        /**
         * Every constant passes 0 and the constructor ignores it, so the constants differ only by
         * name and ordinal.
         */
        KeyPressType() {}

        KeyPressType(int code) {}
    }

    public Timer timer;

    //外设加密机的实现类
    public PinPad externalDevice;
    public PinControl pinControl = null;

    public boolean ready;

    //按键可见性
    public Visibility displayMode;

    public PinpadSettings settings;

    //是否使用新接口
    public boolean chunkedMode = false;

    //算法：DES / SM4 / DUKPT default:DES
    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;

    //算法：DUKPT DES/DUKPT AES
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;

    public DukptAesKeyType dukptKeyType = null;

    //模式：ECB / CBC default:ECB
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;

    //初始化矢量
    public byte iv[];

    public KeyStorage deviceMode;//主密钥的使用模式（内置还是外置）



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
            // At least 13 bytes are required because the PAN digits are cut 13 characters from the
            // end of the decoded string. A rejected call cancels any pending PIN input and returns
            // -2.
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

                    // A non-zero retCode cancels the input and is passed through unchanged with a
                    // zeroed 8-byte block.
                    if (retCode == 0) {
                        int result = -1;
                        byte[] pinBlock = new byte[8];
                        KeyDbAccess dbAccess = new KeyDbAccess();
                        KeySlot keySlot = dbAccess.queryByIndex(keyIndex);
                        dbAccess.close();
                        int tpkIdx = 0;
                        // DUKPT addresses keys by keyIndex itself, so a missing database slot is
                        // an error only for the other algorithms. In that case tpkIdx stays 0.
                        if (keySlot == null && !CipherAlgorithm.DUKPT.equals(keyAlgorithm)) {
                            Logger.info("没有tpk密钥");
                            result = -7001;
                        } else {
                            if (keySlot != null) {
                                tpkIdx = keySlot.getKeyIndex();
                                Logger.debug("tpkIdx {}", tpkIdx);
                            }

                            //处理panBlock，取PAN右数12位（不含校验位）转为BCD格式
                            byte[] panBcdOnly = new byte[8];
                            if (panBlock != null) {
                                Logger.debug("panBlock {}", HexUtil.toHexString(panBlock));
                                String panStr = HexUtil.bcdToString(panBlock);
                                // Takes the 12 digits before the final check digit. For a digit
                                // string ending in 4000001234567899 this gives 000123456789.
                                String panStrPad = panStr.substring(panStr.length() - 13, panStr.length() - 1);//右数除校验位
                                byte[] pan = HexUtil.stringToBcd(panStrPad);
                                // The 6 BCD bytes go to offsets 2 to 7 behind two zero bytes,
                                // giving the 8-byte block 0000 followed by the 12 digits.
                                System.arraycopy(pan, 0, panBcdOnly, 2, 6);
                                Logger.debug("pan {}", HexUtil.toHexString(panBcdOnly));
                            }
                            // Without chunked mode only DES is computed. SM4 and DUKPT end as -1,
                            // which the listener receives as -7999.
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
                                // innerkey is opened once for every algorithm and closed after the
                                // switch, including on the DUKPT branch.
                                Ddi.ddi_innerkey_open();
                                switch (keyAlgorithm) {
                                    case DES:
                                        // Mode byte is 0x00 for ECB and 0x01 for CBC, which uses
                                        // iv.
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
                                        // The IV serves one call only. After clearing, the next
                                        // call sends null unless iv is set again.
                                        iv = null;
                                        break;
                                    case SM4:
                                        byte[] panBcdOnly16 = new byte[16];//填充 0000 0000 0000 0000 + PAN
                                        pinBlock = new byte[16];
                                        // SM4 works on 16-byte blocks: 8 zero bytes followed by
                                        // the same 8-byte PAN block. pinBlock is enlarged to 16
                                        // bytes to match.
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
                                        // Indexes 0 to 9 select group 0, and 10 upward select
                                        // group 1 at index minus 10. For example, keyIndex 13
                                        // gives group 1, slot 3.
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
                                            // DUKPT DES takes only the 6 PAN bytes, without the
                                            // two leading zero bytes.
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

                        // Only 0 and -7001 are passed through. Any other failure becomes -7999
                        // with a zeroed 8-byte block.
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
        // Reached only when an exception or linkage error is thrown. Otherwise the result of
        // inputPin2 is returned.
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
                        KeySlot keySlot = dbAccess.queryByIndex(keyIndex);
                        dbAccess.close();
                        // Same rule as in verifyPinBlock: a missing slot fails only when the
                        // algorithm is not DUKPT.
                        if (keySlot == null && !CipherAlgorithm.DUKPT.equals(keyAlgorithm)) {
                            Logger.info("没有tpk密钥");
                            //结束
                            Ddi.ddi_pin_input_cancel();
                            listener.onKeyResult(-7999, new int[10]);
                        } else {
                            if(keySlot != null) {
                                Logger.debug("tpkIdx {}", keySlot.getKeyIndex());
                            }
                            // Opening the external pinpad needs chunked mode. Otherwise the input
                            // is cancelled and -7999 is reported.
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

                                // On success devHandle[0] goes to the listener. The device is not
                                // closed and the PIN input is not cancelled here.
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
            KeySlot keySlot = dbAccess.queryByIndex(keyIndex);
            // A key present in hardware but absent from the database is recorded with keyIndex as
            // both indexes, so later lookups find it.
            if (keySlot == null) {
                Ddi.ddi_innerkey_open();
                int result = Ddi.g(0, keyIndex);
                Ddi.ddi_innerkey_close();
                if (result != 0) {
                    dbAccess.close();
                    return null;
                } else {
                    Logger.debug("底层存在索引为{}的主密钥，插入数据库", keyIndex);
                    dbAccess.insert(new KeySlot(keyIndex, keyIndex, 0));
                }
            }

            int[] devHandle = new int[10];
            //打开外设密码键盘
            int result = Ddi.ddi_pinpad_opendevice(0, devHandle);
            Logger.debug("ddi_pinpad_opendevice ret:{}", result);
            if (result != 0) {//如果返回为0表示OK其它值都是错误
                return null;
            }
            //输入
            byte[] inMsgBuffer = new byte[512];

            // The request is 11 header bytes plus data. The key index sits in byte 3, cast to its
            // low 8 bits, the data length in bytes 9 and 10, and the data from byte 11.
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

            // The buffer holds 512 bytes, so data longer than 501 bytes makes arraycopy throw, and
            // the catch returns null.
            System.arraycopy(plain, 0, inMsgBuffer, 11, dataLen);//数据


            Logger.debug("HMAC Len:{} data:{}", 11 + dataLen, HexUtil.toHexString(Arrays.copyOf(inMsgBuffer, 11 + dataLen)));
            byte[] tmpResult = new byte[256];

            int[] tmpResultLen = new int[1];
            //获取HMAC
            result = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 21, 1, 11 + dataLen, inMsgBuffer, tmpResultLen, tmpResult);
            Logger.debug("ddi_pinpad_deal_cmd ret:{}", result);
            if (result != 0) {
                Logger.debug("ddi_pin_input_cancel result:{}", result);
                return null;
            }
            Logger.debug("HAMC tmpResult {}", HexUtil.toHexString(tmpResult));
            Logger.debug("HAMC len {}", tmpResultLen[0]);

            //跳过返回数据的前3字节
            if (tmpResultLen[0] <= 3) {
                return null;
            }

            // For example, a reported length of 11 yields an 8-byte result.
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
            // External mode probes for the key by encrypting 16 zero bytes. A null result counts
            // as no key.
            if (deviceMode == KeyStorage.EXTERNAL) {

                if (externalDevice.decryptMasterKeyBlob(keyIdx, plain, plain.length, CipherAlgorithm.DES, CryptoDirection.ENCRYPT) == null) {
                    result = false;
                }
            } else {
                KeyDbAccess dbAccess = new KeyDbAccess();
                KeySlot keySlot = dbAccess.queryByIndex(keyIdx);
                if (keySlot == null) {
                    // Without chunked mode only the database counts. With it, the hardware is
                    // queried and a key found there is recorded, as in encryptBlock.
                    if (!chunkedMode) {
                        result = false;
                        dbAccess.close();
                    } else {
                        //查询密钥槽
                        Ddi.ddi_innerkey_open();
                        int iRet = Ddi.g(0, keyIdx);
                        Ddi.ddi_innerkey_close();
                        if (iRet == 0) {
                            dbAccess.insert(new KeySlot(keyIdx, keyIdx, 0));
                            dbAccess.close();
                        } else {
                            result = false;
                        }
                    }

                }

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
        // 0 is the only return value read as open.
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
            // Fills bytes in place with random data, so the caller's array carries the result.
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
            // In chunked mode the value is used as a DUKPT key index from 0 to 19, split into
            // group and slot as in verifyPinBlock. Other values, and non-chunked mode, do nothing.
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
                    // Advances the KSN counter of that DES DUKPT key by 1.
                    Ddi.ddi_dukpt_add_ksncnt(groupIdx, keyIdx, (byte) 1);
                    Ddi.ddi_dukpt_close();
                }

            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }


    /**
     * CBC-MAC over mac with key macKeyNo: the data is zero-padded, chained block by block through
     * processCrypto, and the first 8 bytes of the last output are kept. Null input gives null.
     */
    public final byte[] cbcMac(int macKeyNo, byte[] mac) {
        if (mac == null) {
            return null;
        }

        int paddingLength = MathUtil.roundUp(
                mac.length,
                15,
                16,
                16);
        // Bytes past mac.length stay zero and serve as the padding.
        byte[] srcData = new byte[paddingLength];
        System.arraycopy(mac, 0, srcData, 0, mac.length);
        Logger.debug("cbc srcData \n{}", HexUtil.toHexDump(srcData));
        byte[] cbc = new byte[16];
        // Each 16-byte block is XORed with the previous cipher output, which is zero for the first
        // block, and then encrypted. A remainder of paddingLength that is not a whole block is not
        // processed.
        for (int i = 0; i < paddingLength / 16; i++) {
            byte[] srcDataTmp = HexUtil.xor(
                    cbc,
                    Arrays.copyOfRange(srcData, i * 16,
                            (i + 1) * 16));
            if (srcDataTmp == null) {
                return null;
            }
            // Clears the previous chain value before the reference is replaced.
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
        // cbc is null when processCrypto fails on the last block, and null is then returned.
        if (cbc != null) {
            encodedMAC = Arrays.copyOfRange(cbc, 0, 8);
            Logger.debug("cbc {}", HexUtil.toHexString(encodedMAC));
        }
        return encodedMAC;
    }


}
