/*
 * Drives the pinpad's secure key entry and TR-31 work key loading through the Ddi native layer.
 * Most methods open pinpad device 0, send one or more commands through ddi_pinpad_deal_cmd and
 * close the device again. Each command buffer is a run of entries made of a tag byte, two length
 * bytes and the value. initPinpadSecureKeyEntry stores the key index, key type and component count
 * in static fields that setPinpadSecureKeyEntryMode later reads, so the init call must come first.
 * The device-opening methods report failure as negative codes, or as null from
 * processKeyComponent, and injectTr31WorkKey also reads and updates a KeyDbAccess record of master
 * keys and their work key slots.
 */
package pinpad;

import com.xinguodu.ddiinterface.Ddi;

import keydao.KeyDbAccess;
import keyentity.KeySlot;
import entry.EntryMode;
import entry.PinEntryMode;
import entry.SecureEntryKeyType;
import app.util.HexUtil;
import util3.Logger;

import java.util.Arrays;

public class SecureKeyEntryUtil {

    /**
     * Each of these is passed as the sub-command argument of ddi_pinpad_deal_cmd, as byte 0 of a
     * command buffer, or as both, so changing one changes the bytes sent to the device.
     */
    public static final int CMD_SET_PWD_CHECK = 0x01;
    public static final int CMD_GET_PWD_CHECK = 0x02;
    public static final int CMD_SET_INPUT_MODE = 0x03;
    public static final int CMD_SET_KEY = 0x04;

    public static final int CMD_SET_MANAGER = 0x05;
    public static final int CMD_PROCESS_MANAGER_PWD = 0x06;
    public static final int CMD_GET_KCV = 0x07;//获取KCV
    public static final int CMD_EXIT = 0x08;//退出安全密钥输入模式

    /**
     * Entry state written by initPinpadSecureKeyEntry and read by setPinpadSecureKeyEntryMode;
     * until init runs it stays at DES, two components and index 0.
     */
    public static SecureEntryKeyType keyType = SecureEntryKeyType.SECURE_ENTRY_KEY_TYPE_ENUM_DES;
    public static int keyComponentNum = 2;

    public static int keyIndex;

    public static final String TAG = "SecureKeyEntryUtil";
    public static final int DEVICE_INDEX = 0;
    public static final int MAX_BUF_LEN = 16;

    public static final int STATUS_OK_CODE = 0x01;
    public static final int MODE_CODE_2 = 2;
    public static final int MODE_CODE_3 = 3;
    public static final int MODE_CODE_4 = 4;
    public static final int MODE_CODE_5 = 5;
    public static final int MODE_CODE_6 = 6;
    public static final int MODE_CODE_7 = 7;
    public static final int MODE_CODE_8 = 8;
    public static final int MODE_CODE_9 = 9;

    /**
     * the POS work key type(tag)
     */
    public static final byte TAG_WORK_KEY_TYPE_1 = (byte) 0x01;
    public static final byte TAG_WORK_KEY_TYPE_2 = (byte) 0x02;
    public static final byte TAG_WORK_KEY_TYPE_3 = (byte) 0x03;
    public static final byte TAG_WORK_KEY_TYPE_4 = (byte) 0x04;
    public static final byte TAG_WORK_KEY_TYPE_5 = (byte) 0x05;
    public static final byte TAG_WORK_KEY_TYPE_6 = (byte) 0x06;
    public static final byte TAG_WORK_KEY_TYPE_7 = (byte) 0x07;
    public static final byte TAG_WORK_KEY_TYPE_8 = (byte) 0x08;
    public static final byte TAG_WORK_KEY_TYPE_9 = (byte) 0x09;
    public static final byte TAG_WORK_KEY_TYPE_10 = (byte) 0x0a;

    /**
     * the POS work key type(tag)
     */
    public static final byte TAG_WORK_KEY_TYPE_11 = (byte) 0x0b;

    public static final int FLAG_FALSE = 0x00;
    public static final int FLAG_TRUE = 0x01;
    public static final int FLAG_DEFAULT = 0x00;


    /**
     * Exit password input mode
     *
     * @return 0:success other:error code
     */
    public static int exitSecureKeyEntry() {
        // Only element 0 of the handle array is read afterwards, once ddi_pinpad_opendevice has
        // filled it.
        int[] deviceHandle = new int[10];
        int iResult = Ddi.ddi_pinpad_opendevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_opendevice ret:{}", iResult);
        if (iResult != 0) {
            return -7999;
        }
        Logger.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        // Both buffers are new on each call, so any byte not set is zero.
        byte[] cmdData = new byte[512];
        byte[] recvBuf = new byte[128];
        int[] recvBufLen = new int[1];
        // One entry: tag 0x0B, length 0x0001 and a single zero value byte, four bytes in all,
        // which matches the length argument 4 below.
        cmdData[0] = (byte) 0x0B;
        cmdData[1] = 0x00;
        cmdData[2] = 0x01;
        cmdData[3] = 0x00;
        Logger.debug(TAG + "exitSecureKeyEntry data:{}", HexUtil.bytesToHexString(cmdData));
        iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, CMD_EXIT, 4, cmdData, recvBufLen, recvBuf);
        Logger.debug(TAG + "exitSecureKeyEntry result:{}", iResult);
        // A failed command still closes the device before returning; on success the close result
        // is only logged and 0 is returned.
        if (iResult != 0) {
            Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            return -7999;
        }
        iResult = Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_closedevice ret:{}", iResult);
        return 0;
    }

    /**
     * Inject work key as TR-31 block
     *
     * @param uMKeyIdx master key index
     * @param wkTr31   input tr31
     * @param outData  output enc(kcv)/kcv
     * @return > 0：Number of output data
     * < 0:error code
     */
    public static int injectTr31WorkKey(int uMKeyIdx, byte[] wkTr31, byte[] outData) {
        int iRet = 0;
        // The master key index must lie in 0 to KEY_CAPACITY - 1, otherwise -7002.
        if (uMKeyIdx < 0 || uMKeyIdx >= KeyConstants.KEY_CAPACITY) {
            return -7002;
        }

        // At least 8 bytes are required in each buffer, which also ensures that bytes 5 and 6 of
        // the block read below exist.
        if (wkTr31 == null || wkTr31.length < 8
                || outData == null || outData.length < 8) {
            return -2;
        }
        int realIdx = 0; //底层指定密钥类型所对应的密钥索引
        int offset = uMKeyIdx;
        // This store is closed before every return that follows.
        KeyDbAccess keyDb = new KeyDbAccess();

        // The master key slot is looked up in the store first. If it is absent, a zero result from
        // the Ddi call below creates and saves a new KeySlot for the index, and any other result
        // returns -7001.
        KeySlot keyMsg = keyDb.findByIndex(offset);
        if (null == keyMsg) { //缓存中没有主密钥，查看底层是否存在主密钥。If there is no master key in the cache, check if the master key exists in the underlying layer.
            // The inner key session stays open only around that single call.
            Ddi.ddi_innerkey_open();
            iRet = Ddi.g(DEVICE_INDEX, uMKeyIdx);
            Ddi.ddi_innerkey_close();
            if (0 == iRet) { //底层存在主密钥，但是缓存中不存在，则插入缓存.If the master key exists at the bottom layer but does not exist in the cache, it is inserted into the cache.
                Logger.debug("底层存在索引为{}的主密钥，插入数据库", uMKeyIdx);
                keyMsg = new KeySlot(uMKeyIdx, uMKeyIdx, 0);
                keyDb.save(keyMsg);
            } else {
                keyDb.close();
                return -7001;
            }

        }

        Logger.debug("injectTR31WK mKeyIdx {} realmKeyIdx {}", uMKeyIdx, keyMsg.getRealIndex());

        KeyType2 tr31KeyUsage;
        // Bytes 5 and 6 are read as the TR-31 key usage field. The pair 0x50,0x30 gives PINKEY,
        // 0x44,0x30 gives TDKEY, and 0x4D followed by 0x30 through 0x38 gives MACKEY. Any other
        // pair returns -2.
        if (wkTr31[5] == 0x50 && wkTr31[6] == 0x30) {
            tr31KeyUsage = KeyType2.PINKEY;
        } else if (wkTr31[5] == 0x44 && wkTr31[6] == 0x30) {
            tr31KeyUsage = KeyType2.TDKEY;  //作为数据加密密钥使用
        } else if (wkTr31[5] == 0x4D && (wkTr31[6] >= 0x30 && wkTr31[6] <= 0x38)) {
            tr31KeyUsage = KeyType2.MACKEY;
        } else {
            Logger.error("parse work key type error");
            keyDb.close();
            return -2;
        }
        Logger.debug("work key type：{}", tr31KeyUsage);

        // Each master key owns four consecutive device slots starting at index*4: offset 0 holds
        // the MAC key, 1 the PIN key and 2 the data key. For example, master index 3 gives slot
        // 12, 13 or 14. The slot is recorded on the KeySlot in memory here.
        if (tr31KeyUsage == KeyType2.MACKEY) {
            realIdx = uMKeyIdx * 4;
            keyMsg.setMacKeyIndex(realIdx);
            Logger.debug("wKey is tak,idx {}", realIdx);
        } else if (tr31KeyUsage == KeyType2.PINKEY) {
            realIdx = uMKeyIdx * 4 + 1;
            keyMsg.setPinKeyIndex(realIdx);
            Logger.debug("wKey is tpk,idx {}", realIdx);
        } else {
            // data encryption key
            realIdx = uMKeyIdx * 4 + 2;
            keyMsg.setTdKeyIndex(realIdx);
            Logger.debug("wKey is tdk,idx {}", realIdx);
        }
        Logger.debug("realIdx:{}", realIdx);

        int[] deviceHandle = new int[10];
        // 打开pinpad设备
        iRet = Ddi.ddi_pinpad_opendevice(DEVICE_INDEX, deviceHandle);
        Logger.debug("ddi_pinpad_opendevice ret:{}", iRet);
        if (iRet != 0) {
            keyDb.close();
            return -7999;
        }

        Logger.debug("ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        byte[] cmdData = new byte[512];
        int[] cmdLen = new int[1];
        byte[] recvBuf = new byte[128];
        int[] recvBufLen = new int[1];
        //存放密钥索引
        byte[] pointer = HexUtil.shortToBytes((short) uMKeyIdx);

        //初始化密钥
        cmdData[0] = (byte) 0x07;
        cmdData[1] = 0x00;
        cmdData[2] = 0x02;
        // The header entry has tag 0x07 and length 2, and its value is the master index as the two
        // bytes from HexUtil.shortToBytes, five bytes in all.
        cmdData[3] = pointer[0];
        cmdData[4] = pointer[1];
        cmdLen[0] = 5;
        //存放工作密钥TR31密钥块
        int k = 0;
        byte[] workKeyData = wkTr31;
        int tlvLen = 0;
        tlvLen = workKeyData.length;
        //将tr31密钥放在缓冲区
        byte[] dataLen = HexUtil.shortToBytes((short) tlvLen);
        // tag:0C
        cmdData[cmdLen[0] + k++] = 0x0C;
        // Tag 0x0C carries the whole TR-31 block, with its length in two bytes.
        cmdData[cmdLen[0] + k++] = dataLen[0];
        cmdData[cmdLen[0] + k++] = dataLen[1];
        System.arraycopy(workKeyData, 0, cmdData, cmdLen[0] + k, workKeyData.length);
        k += workKeyData.length;

        byte[] realWKTag = HexUtil.shortToBytes((short) realIdx);
        // Tag 0x0D carries the computed device slot, always two bytes long.
        cmdData[cmdLen[0] + k++] = 0x0D; // 真实的密钥索引 Tag
        cmdData[cmdLen[0] + k++] = 0x00;
        cmdData[cmdLen[0] + k++] = 0x02; //固定Value长度:2
        cmdData[cmdLen[0] + k++] = realWKTag[0];
        cmdData[cmdLen[0] + k++] = realWKTag[1];
        //总长度 = 头部（5）+ 之后写入的TLV数据
        cmdLen[0] += k;
        // cmdLen[0] is now 5 + (3 + block length) + 5; an 80-byte block gives 93, the length sent
        // below.
        Logger.debug("the end data:{}", HexUtil.bytesToHexString(Arrays.copyOfRange(cmdData, 0, cmdLen[0])));

        // The device is closed right after sub-command 9, before the result is checked, so it is
        // closed on both outcomes.
        iRet = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, 9, cmdLen[0], cmdData, recvBufLen, recvBuf);
        Logger.debug("ddi_pinpad_deal_cmd result:{}", iRet);
        Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
        if (iRet != 0) {
            keyDb.close();
            Logger.error("ddi_pinpad_deal_cmd return error");
            return -1;
        }
        // The KeySlot is saved only after the device accepted the key, so a failed load does not
        // store the new slot index.
        keyDb.save(keyMsg);
        keyDb.close();
        Logger.debug("KCV len:{}", recvBufLen[0]);
        // longer responses carry 3 leading bytes before the KCV data
        if (recvBufLen[0] < 7) {
            // For example, a 6-byte response is returned whole as 6 bytes.
            System.arraycopy(recvBuf, 0, outData, 0, recvBufLen[0]);
            return recvBufLen[0];
        }
        // For example, a 10-byte response yields 7 bytes, copied from offset 3.
        System.arraycopy(recvBuf, 3, outData, 0, recvBufLen[0] - 3);
        return (recvBufLen[0] - 3);
    }

    public static int enterPinMode(int mode, int[] pinLen) {
        // Passes the arguments straight to ddi_enter_pinMode without opening the pinpad device and
        // returns its result unchanged.
        int result = Ddi.ddi_enter_pinMode(mode, pinLen);
        Logger.debug("ddi_enter_pinMode ret:{}", result);
        return result;
    }

    /**
     * Processing Supervisor Password
     *
     * @param modeCode mode code
     * @return 0:success
     * -7014:验证经理密码失败
     * -7015:验证经理密码两次输入不一致
     * other:error code
     */
    public static int processManagerPassword(PinEntryMode modeCode) {
        int[] deviceHandle = new int[10];
        int iResult = Ddi.ddi_pinpad_opendevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_opendevice ret:{}", iResult);
        if (iResult != 0) {
            return -7999;
        }
        Logger.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        byte[] cmdData = new byte[512];
        byte[] recvBuf = new byte[128];
        int[] recvBufLen = new int[1];

        cmdData[0] = (byte) CMD_PROCESS_MANAGER_PWD;
        cmdData[1] = 0x00;
        cmdData[2] = 0x01;
        // The value byte is modeCode's declaration position in PinEntryMode, so reordering that
        // enum changes what the device receives.
        cmdData[3] = (byte) (modeCode.ordinal());

        Logger.debug(TAG + "processManagerPassword data:{}", HexUtil.bytesToHexString(cmdData));
        iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, MODE_CODE_5, 4, cmdData, recvBufLen, recvBuf);
        Logger.debug(TAG + "processManagerPassword result:{}", iResult);
        // The device is closed first. A failed command then maps by mode: second-entry modes give
        // -7015, verify modes give -7014 and any other mode gives -7999.
        if (iResult != 0) {
            Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            switch (modeCode) {
                case MODE_INPUT_PWD_A_SECOND:
                case MODE_INPUT_PWD_B_SECOND:
                case MODE_INPUT_PWD_C_SECOND:
                    return -7015;
                case MODE_INPUT_VERIFY_PWD_A:
                case MODE_INPUT_VERIFY_PWD_B:
                case MODE_INPUT_VERIFY_PWD_C:
                    return -7014;
                default:
                    return -7999;
            }
        }

        iResult = Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_closedevice ret:{}", iResult);
        return 0;
    }

    /**
     * Set mode selection if password required
     *
     * @param pinEntryMode mode code
     * @return 0:success other:error code
     */
    public static int setPinpadSecureKeyEntryMode(EntryMode pinEntryMode) {
        int[] deviceHandle = new int[10];
        Logger.debug(TAG + "setPinpadSecureKeyEntryMode secureKeyEntryMode:{}", pinEntryMode);
        int iResult = Ddi.ddi_pinpad_opendevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_opendevice ret:{}", iResult);
        if (iResult != 0) {
            return -7999;
        }
        Logger.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        byte[] cmdData = new byte[512];
        byte[] recvBuf = new byte[128];
        int[] recvBufLen = new int[1];

        // Password mode sends one entry (tag CMD_SET_MANAGER, value keyComponentNum) as
        // sub-command CMD_SET_KEY; every other mode sends three entries as sub-command 6.
        if (pinEntryMode == EntryMode.ENTRY_MODE_ENUM_PASSWORD) {

            cmdData[0] = (byte) CMD_SET_MANAGER;
            cmdData[1] = 0x00;
            cmdData[2] = 0x01;
            cmdData[3] = (byte) keyComponentNum;

            Logger.debug(TAG + "set MANAGER:{}", HexUtil.bytesToHexString(cmdData));
            iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, CMD_SET_KEY, 4, cmdData, recvBufLen, recvBuf);
            Logger.debug(TAG + "MANAGER result:{}", iResult);
            if (iResult != 0) {
                Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
                return -7999;
            }
        }
        else
        {
            // Three entries, 13 bytes (0x000D) in all. Tag CMD_GET_KCV carries 0x00 and the low
            // byte of keyIndex, tag 8 the component count, and tag 9 a key type flag, 0x04 for AES
            // and 0x00 otherwise. For example, keyIndex 5 with two AES components gives 07 00 02
            // 00 05 08 00 01 02 09 00 01 04.
            cmdData[0] = (byte) CMD_GET_KCV;
            cmdData[1] = 0x00;
            cmdData[2] = 0x02;
            cmdData[3] = 0x00;
            cmdData[4] = (byte) keyIndex;

            cmdData[5] = 8;
            cmdData[6] = 0x00;
            cmdData[7] = 0x01;
            cmdData[8] = (byte) keyComponentNum;

            cmdData[9] = 9;
            cmdData[10] = 0x00;
            cmdData[11] = 0x01;

            if (keyType == SecureEntryKeyType.SECURE_ENTRY_KEY_TYPE_ENUM_AES) {
                cmdData[12] = 0x04;
            } else {
                cmdData[12] = 0x00;
            }
            Logger.debug(TAG + "set key:{}", HexUtil.bytesToHexString(cmdData));
            iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, 6, 0x000D, cmdData, recvBufLen, recvBuf);
            Logger.debug(TAG + "set key result:{}", iResult);
            if (iResult != 0) {
                Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
                return -7999;
            }
        }

        // Both modes then send a second command on the same open handle: tag CMD_SET_PWD_CHECK
        // with value 0x00 for password mode and 0x01 otherwise.
        byte[] cmdData2 = new byte[512];
        cmdData2[0] = (byte) CMD_SET_PWD_CHECK;
        cmdData2[1] = 0x00;
        cmdData2[2] = 0x01;
        if (pinEntryMode == EntryMode.ENTRY_MODE_ENUM_PASSWORD) {
            cmdData2[3] = 0x00;
        }
        else
        {
            cmdData2[3] = 0x01;
        }
        byte[] recvBuf2 = new byte[128];
        int[] recvBufLen2 = new int[1];
        Logger.debug(TAG + "set input mode data:{}", HexUtil.bytesToHexString(cmdData2));
        iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, CMD_SET_PWD_CHECK, 4, cmdData2, recvBufLen2, recvBuf2);
        Logger.debug(TAG + "setPinpadSecureKeyEntryMode result:{}", iResult);
        if (iResult != 0) {
            Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            return -7999;
        }
        iResult = Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_closedevice ret:{}", iResult);

        return 0;
    }

    /**
     * Initialize password entry mode
     *
     * @param isCheckPassword      Whether the password needs to be checked
     * @param uMKeyIdx             master key index
     * @param secureKeyEntryType   the secure key entry type
     * @param secureKeyComponetNum the number of secure key components
     * @return 0:success;
     */
    public static int initPinpadSecureKeyEntry(boolean isCheckPassword, int uMKeyIdx, SecureEntryKeyType secureKeyEntryType, int secureKeyComponetNum) {

        int[] deviceHandle = new int[10];
        // The static state is set before the device is opened, so it keeps the new values even if
        // the open or a command fails.
        keyComponentNum = secureKeyComponetNum;
        keyIndex = uMKeyIdx;
        keyType = secureKeyEntryType;

        Logger.debug(TAG + "initPinpadSecureKeyEntry isCheckPassword:{}", isCheckPassword);
        Logger.debug(TAG + "initPinpadSecureKeyEntry keyIndex:{}", uMKeyIdx);
        Logger.debug(TAG + "initPinpadSecureKeyEntry keyTypeEnum:{}", secureKeyEntryType);
        Logger.debug(TAG + "initPinpadSecureKeyEntry keyComponentNum:{}", secureKeyComponetNum);

        int iResult = Ddi.ddi_pinpad_opendevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_opendevice ret:{}", iResult);
        if (iResult != 0) {
            return -7999;
        }
        Logger.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        byte[] cmdData = new byte[512];
        // The value is 0x00 when the password is to be checked and 0x01 when not, sent as
        // sub-command CMD_GET_PWD_CHECK.
        cmdData[0] = (byte) 0x02;
        cmdData[1] = 0x00;
        cmdData[2] = 0x01;
        if (isCheckPassword) {
            cmdData[3] = 0x00;
        } else {
            cmdData[3] = 0x01;
        }
        byte[] recvBuf = new byte[128];
        int[] recvBufLen = new int[1];
        Logger.debug(TAG + "set need password data:{}", HexUtil.bytesToHexString(cmdData));
        iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, CMD_GET_PWD_CHECK, 4, cmdData, recvBufLen, recvBuf);
        Logger.debug(TAG + "set need password result:{}", iResult);
        if (iResult != 0) {
            Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            return -7999;
        }

        boolean isFirstRun = false;
        // Only when checking: tag 0x04 with value 0 goes out as sub-command 3, and a zero in byte
        // 3 of the response marks isFirstRun.
        if (isCheckPassword) {
            byte[] cmdDataQueryMgrPWD = new byte[512];
            cmdDataQueryMgrPWD[0] = (byte) 0x04;
            cmdDataQueryMgrPWD[1] = 0x00;
            cmdDataQueryMgrPWD[2] = 0x01;
            cmdDataQueryMgrPWD[3] = 0x00;
            byte[] recvBufQueryMgrPWD = new byte[128];
            int[] recvBufLenQueryMgrPWD = new int[1];
            Logger.debug(TAG + "get status data:{}", HexUtil.bytesToHexString(cmdDataQueryMgrPWD));
            iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, 3, 4, cmdDataQueryMgrPWD, recvBufLenQueryMgrPWD, recvBufQueryMgrPWD);
            Logger.debug(TAG + "get status result:{}", iResult);
            if (iResult != 0) {
                Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
                return -7999;
            }
            Logger.debug(TAG + "get status tmpResult:{}", (HexUtil.bytesToHexString(recvBufQueryMgrPWD)));
            if (recvBufQueryMgrPWD[3] == 0x00) {
                isFirstRun = true;
            }
            Logger.debug(TAG + "get status isFirstRun:{}", isFirstRun);
            // On the check path the device is closed here, because the final branch closes it only
            // when no check was requested.
            iResult = Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            Logger.debug(TAG + "ddi_pinpad_closedevice ret:{}", iResult);
        }

        // With a check requested the method never returns 0: it returns -7012 when that status
        // byte was zero and -7013 otherwise.
        if (isCheckPassword) {
            if (isFirstRun) {
                return -7012;
            } else {
                return -7013;
            }
        } else {
            iResult = Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            Logger.debug(TAG + "ddi_pinpad_closedevice ret:{}", iResult);
            return 0;
        }
    }

    /**
     * Generate random number for clear text
     *
     * @param clear_random buffer receiving the random data
     * @return ddi result code
     */
    public static int getPinRandom(byte[] clear_random) {
        // Fills clear_random through ddi_pin_getPinRandom without opening the pinpad device.
        int result = Ddi.ddi_pin_getPinRandom(clear_random);
        Logger.debug("ddi_pin_getPinRandom ret:{}", result);
        return result;
    }

    /**
     * Process Key Component
     *
     * @param inputCount key component number
     * @return 4 bytes taken from the response, or null on failure
     */
    public static byte[] processKeyComponent(int inputCount) {
        int[] deviceHandle = new int[10];
        int iResult = Ddi.ddi_pinpad_opendevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_opendevice ret:{}", iResult);
        if (iResult != 0) {
            return null;
        }
        Logger.debug(TAG + "ddi_pinpad_opendevice devhandle:{}", deviceHandle[0]);
        byte[] cmdData = new byte[512];
        byte[] recvBuf = new byte[128];
        int[] recvBufLen = new int[1];

        // Tag 0x0a with the component number as its one value byte, sent as sub-command
        // CMD_GET_KCV.
        cmdData[0] = (byte) 0x0a;
        cmdData[1] = 0x00;
        cmdData[2] = 0x01;
        cmdData[3] = (byte) inputCount;

        Logger.debug(TAG + "processKeyComponent data:{}", HexUtil.bytesToHexString(cmdData));
        iResult = Ddi.ddi_pinpad_deal_cmd(deviceHandle[0], 16, CMD_GET_KCV, 4, cmdData, recvBufLen, recvBuf);
        Logger.debug(TAG + "get kcv result:{}", iResult);
        if (iResult != 0) {
            Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
            return null;
        }

        byte[] tmpResult = new byte[4];
        // Four bytes are taken from offset 3 of the response; recvBufLen is not consulted.
        System.arraycopy(recvBuf, 3, tmpResult, 0, 4);
        Logger.debug(TAG + "processKeyComponent tmpResult:{}", HexUtil.bytesToHexString(recvBuf));
        iResult = Ddi.ddi_pinpad_closedevice(DEVICE_INDEX, deviceHandle);
        Logger.debug(TAG + "ddi_pinpad_closedevice ret:{}", iResult);
        return tmpResult;
    }


    /**
     * Set Random Mode
     *
     * @param mode Random mode
     */
    public static void setRandomMode(int mode) {
        // Forwards mode to ddi_pin_set_random_mode; the return value is not passed back.
        Ddi.ddi_pin_set_random_mode(mode);
    }

}
