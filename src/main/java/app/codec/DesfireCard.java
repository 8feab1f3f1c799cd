/*
 * Exposes DESFire card commands from the native Ddi layer through the Protocol interface, with one
 * method per card command. Each method packs its arguments, makes one static Ddi call, and turns
 * the outcome into a Java value. Status-only calls pass the native code through mapStatus. Reads
 * pass one-element or fixed-size arrays as out slots and copy what the call left in them into
 * result objects, lists or trimmed arrays. Failures and thrown exceptions become -1, null or an
 * empty list or array, except where a switch runs before the try. The class keeps no card state of
 * its own, so any ordering between methods is left to the caller; the stepwise authentications
 * keep their three native steps in order inside a single method.
 */
package app.codec;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util3.Logger;

public class DesfireCard implements Protocol {

    public Context context;

    /**
     * Stores the given context reference. Every card operation below goes through static Ddi
     * methods, so constructing the object does not touch the card.
     */
    public DesfireCard(Context context)
    {
        this.context = context;
    }

    /**
     * These byte values are the same mode bytes that the three stepwise authentication methods
     * pass as literals: 0x0A in the native variant, 0x1A in the ISO variant and 0xAA in the AES
     * variant.
     */
    public static final byte AUTH_NATIVE = 0x0A;
    public static final byte AUTH_ISO = 0x1A;
    public static final byte AUTH_AES = (byte) 0xAA;

    /**
     * 删除文件
     *
     * @param fileNo 文件号
     */
    @Override
    public int deleteFile(byte fileNo) {//删除文件
        // Every method catches UnsatisfiedLinkError and NoSuchMethodError along with Exception. A
        // missing native library or native method therefore produces the method's failure value
        // (-1, null or empty) instead of an error that ends the caller's thread.
        try {

            // The raw native code is not returned directly but is normalised by mapStatus. Callers
            // only see 0, -1, -2 or -3.
            int res = Ddi.ddi_rf_desfire_delete_file(fileNo);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 设置DESFire的配置
     *
     * @param option   配置项
     * @param keyBytes 设置DESFire的配置
     */
    @Override
    public int setConfiguration(byte option, byte[] keyBytes) {
        try {
            // The key length is taken from the array and cast to a byte before it is passed. A
            // null keyBytes throws NullPointerException inside the try, and the method returns -1.
            int res = Ddi.ddi_rf_desfire_set_configuration(option, (byte) keyBytes.length, keyBytes);
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取值文件的数值，失败返回-1
     */
    @Override
    public int getValue(byte fileNo, byte commSetting) {//读取值文件的数值
        try {
            // The one-element array is an out slot that is read back after the call. Its contents
            // are used only when the native result is 0.
            int[] data = new int[1];
            int result = Ddi.ddi_rf_desfire_get_value(fileNo, commSetting, data);
            // This method does not go through mapStatus. Any nonzero native code becomes -1,
            // whatever its value, so the result is either the file's value or -1.
            if (result == 0) return data[0];
            else return -1;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取文件设置
     *
     * @param fileNo 文件号
     */
    @Override
    public CardOperation getFileSettings(byte fileNo) {//获取文件设置
        try {
            // Fourteen one-element arrays are passed positionally as out slots. They must stay in
            // the exact order the native call's parameter list expects, because every slot is read
            // back by position after the call.
            byte[] fileId = new byte[1];
            byte[] fileType = new byte[1];
            byte[] communSetting = new byte[1];
            byte[] readWriteKeyNo = new byte[1];
            byte[] changeKeyNo = new byte[1];
            byte[] writeKeyNo = new byte[1];
            int[] rid = new int[1];
            int[] wid = new int[1];
            int[] rwid = new int[1];
            int[] fileSize = new int[1];
            byte[] backup = new byte[1];
            int[] maxSize = new int[1];
            int[] usedSize = new int[1];
            int[] maxNumOfDataRecords = new int[1];

            int result = Ddi.ddi_rf_desfire_get_filesetting(fileNo, fileId, fileType, communSetting, readWriteKeyNo, changeKeyNo, writeKeyNo, rid, wid, rwid, fileSize, backup, maxSize, usedSize, maxNumOfDataRecords);
            if (result == 0) {
                // The result object is built only after a 0 result. Each field is copied from
                // element 0 of its slot.
                CardOperation mifareFileSetting = new CardOperation();
                mifareFileSetting.setFileId(fileId[0]);
                mifareFileSetting.setFileType(fileType[0]);
                mifareFileSetting.setCommunSetting(communSetting[0]);
                mifareFileSetting.setReadWriteKeyNo(readWriteKeyNo[0]);
                mifareFileSetting.setChangeKeyNo(changeKeyNo[0]);
                mifareFileSetting.setWriteKeyNo(writeKeyNo[0]);
                mifareFileSetting.setRid(rid[0]);
                mifareFileSetting.setWid(wid[0]);
                mifareFileSetting.setRwid(rwid[0]);
                mifareFileSetting.setFileSize(fileSize[0]);
                // The backup flag is true only when the returned byte is exactly 1. A 0, a 2 or
                // any other value gives false.
                mifareFileSetting.setBackup(backup[0] == 1);
                mifareFileSetting.setMaxSize(maxSize[0]);
                mifareFileSetting.setUsedSize(usedSize[0]);
                mifareFileSetting.setMaxNumOfDataRecords(maxNumOfDataRecords[0]);
                return mifareFileSetting;
            }
            // A nonzero native result returns null, just as an exception does. The caller cannot
            // tell which of the two caused a null.
            return null;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更改密钥设置
     *
     * @param keySettings 新的密钥设置
     */
    @Override
    public int changeKeySettings(byte keySettings) {//更改密钥设置
        try {
            // The new settings byte is sent unchanged. The mapped status is the only feedback.
            int res = Ddi.ddi_rf_desfire_change_key_settings(keySettings);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 选择应用
     *
     * @param aid 应用AID
     */
    @Override
    public int selectApplication(byte[] aid) {//选择应用
        try {
            // The AID array is forwarded as given, with no length check on the Java side. A null
            // aid throws inside the try, and the method returns -1.
            int res = Ddi.ddi_rf_desfire_select_application(aid);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 删除应用
     *
     * @param aid aid目录名
     */
    @Override
    public int deleteApplication(byte[] aid) {//删除应用
        try {
            // Works the same way as selectApplication: the AID is passed through unchanged, and
            // the native code is mapped.
            int res = Ddi.ddi_rf_desfire_delete_application(aid);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取key设置
     */
    @Override
    public BytePair getKeySettings() {//获取key设置
        try {
            // Two one-element out slots are read back into a BytePair. The first holds the key
            // settings byte and the second holds the maximum key count. On any failure the method
            // returns null instead of a pair.
            byte[] keySettings = new byte[1];
            byte[] maxKeys = new byte[1];
            int result = Ddi.ddi_rf_desfire_get_key_settings(keySettings, maxKeys);
            if (result == 0) {
                BytePair bytePairValue = new BytePair();
                bytePairValue.setFirst(keySettings[0]);
                bytePairValue.setSecond(maxKeys[0]);
                return bytePairValue;
            } else return null;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取key版本
     *
     * @param keyNo 密钥号
     */
    @Override
    public byte getKeyVersion(byte keyNo) {//获取key版本
        try {
            byte[] value = new byte[1];
            // Returns the version byte on success and the byte -1 on failure. The value travels
            // back through a one-element out slot.
            int result = Ddi.ddi_rf_desfire_get_key_version(keyNo, value);
            if (result == 0) return value[0];
            else return -1;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 将底层返回码转换为统一的返回码
     */
    public final int mapStatus(int result) {
        // Worked cases: native 0 gives 0, native -2 gives -3, native -6 gives -2, and any other
        // code, for example -5 or 7, gives -1. The stepwise authentications also pass the
        // Transform's checksum result through this mapping.
        switch (result) {
            case 0:
                return 0;
            case -2:
                return -3;
            case -6:
                return -2;
            default:
                return -1;
        }
    }

    /**
     * AES方式分步认证
     *
     * @param keyNo         密钥号
     * @param calculationRa 随机数计算
     */
    @Override
    public int authenticateAesStepwise(byte keyNo, Transform calculationRa) {//AES认证
        // The length arrays have ten elements, but only element 0 is ever read. The 128-byte
        // buffers receive the card's challenge in step 1 and its answer in step 2.
        int[] rndBlen = new int[10];
        byte[] rndB = new byte[128];

        int[] rndABlen = new int[10];
        byte[] tempData = new byte[128];
        // The null check comes before any native call, so a missing Transform never starts an
        // authentication exchange with the card.
        if (calculationRa == null) {
            return -1;
        }
        try {
            // Step 1 asks the card for its challenge in AES mode. A nonzero result is mapped and
            // returned right away, so steps 2 and 3 run only after a successful step 1.
            int aesRndBResult = Ddi.ddi_rf_desfire_authenticate_rndB((byte) 0xAA, keyNo, rndB, rndBlen);
            Logger.log("ddi_rf_desfire_authenticate_aes_rndB result = {}", aesRndBResult);

            if (aesRndBResult != 0) {
                return mapStatus(aesRndBResult);
            }
            // The Transform receives the whole 128-byte buffer plus the valid length reported in
            // rndBlen[0]. A null reply ends the method with -1 before step 2 sends anything.
            byte[] reply = calculationRa.transformBlock(rndB, rndBlen[0]);
            Logger.log("authenticateRndB result = {}", aesRndBResult);
            if (reply == null) {
                return -1;
            }
            // Step 2 sends the reply with its own length. The card's answer lands in tempData, and
            // its length lands in rndABlen[0].
            int aesRndABResult = Ddi.ddi_rf_desfire_authenticate_rndAB((byte) 0xAA, keyNo, reply, reply.length, tempData, rndABlen);
            Logger.log("ddi_rf_desfire_authenticate_aes_rndAB result = {}", aesRndABResult);
            if (aesRndABResult != 0) {
                return mapStatus(aesRndABResult);
            } else {
                // Step 3 checks the card's answer locally. The checksum result goes through
                // mapStatus, so a return of 0 means success, while -6 would be reported as -2.
                int checksum = calculationRa.computeChecksum(tempData, rndABlen[0]);
                Logger.log("authenticateRndAB result = {}", checksum);
                return mapStatus(checksum);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 读IC卡的UID
     */
    @Override
    public byte[] getCardUid() {//读IC卡的UID
        try {
            // A fixed 7-byte buffer is returned whole on success. The result is always seven bytes
            // long, and the method returns null on failure.
            byte[] cid = new byte[7];
            int res = Ddi.ddi_rf_desfire_get_card_uid(cid);
            if (res == 0) {
                return cid;
            }
            return null;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更改文件设置
     *
     * @param fileNo 文件号
     */
    @Override
    public int changeFileSettings(byte fileNo, byte commSetting, byte readKeyNo, byte writeKeyNo, byte readWriteKeyNo, byte changeKeyNo) {//更改文件设置
        try {
            // All six arguments are forwarded positionally. Read, write, read-write and change key
            // numbers must be given in that order.
            int res = Ddi.ddi_rf_desfire_change_filesettings(fileNo, commSetting, readKeyNo, writeKeyNo, readWriteKeyNo, changeKeyNo);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;

        }
    }

    /**
     * 获取aid目录
     */
    @Override
    public List<byte[]> getApplicationIds() {//获取aid目录
        // The list is created before the try, so the method never returns null. On failure it
        // returns an empty list, or the entries added before an exception.
        List<byte[]> aids = new ArrayList<>();
        try {
            byte[] aidCount = new byte[1];
            final int aidLen = 3;
            // The 84-byte buffer holds 28 three-byte AIDs. AID i sits at bytes 3i to 3i+2; for
            // example, i = 2 reads bytes 6 to 8.
            byte[] aid = new byte[84];
            int result = Ddi.ddi_rf_desfire_get_application_ids(aidCount, aid);
            if (result == 0) {
                for (int i = 0; i < aidCount[0]; i++) {
                    // Each AID is copied into its own array, so later changes to the shared buffer
                    // do not affect the list entries.
                    aids.add(Arrays.copyOfRange(aid, i * aidLen, (i * aidLen) + aidLen));
                }
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return aids;
    }

    /**
     * 向值文件充值
     *
     * @param fileNo 文件号
     * @param amount 充值金额
     */
    @Override
    public int credit(byte fileNo, byte commSetting, int amount) {//向值文件充值
        try {
            // Sends the file number, communication setting and amount unchanged. The mapped native
            // status is returned.
            int res = Ddi.ddi_rf_desfire_credit(fileNo, commSetting, amount);
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取剩余空间
     */
    @Override
    public int freeMemory() {//获取剩余空间
        try {
            int[] remainingBytes = new int[1];
            // Returns the free byte count from the out slot on success. On failure it returns -1,
            // not a mapped status.
            int result = Ddi.ddi_rf_desfire_free_memory(remainingBytes);

            if (result == 0) return remainingBytes[0];
            else return -1;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 原生方式分步认证
     *
     * @param keyNo         密钥号
     * @param calculationRa 随机数计算
     */
    @Override
    public int authenticateNativeStepwise(byte keyNo, Transform calculationRa) {//原生认证
        int[] rndBlen = new int[10];
        byte[] rndB = new byte[128];

        int[] rndABlen = new int[10];
        byte[] tempData = new byte[128];
        if (calculationRa == null) {
            return -1;
        }
        try {
            // Step 1 in native mode 0x0A. It follows the same sequence as the AES variant:
            // challenge, Transform reply, card answer, then local checksum.
            int nativeRndBResult = Ddi.ddi_rf_desfire_authenticate_rndB((byte) 0x0A, keyNo, rndB, rndBlen);
            Logger.log("ddi_rf_desfire_authenticate_rndB result = {}", nativeRndBResult);
            if (nativeRndBResult != 0) {
                return mapStatus(nativeRndBResult);
            }
            // Unlike the AES and ISO variants, this variant does not log between the Transform
            // call and step 2. Otherwise the control flow is identical.
            byte[] reply = calculationRa.transformBlock(rndB, rndBlen[0]);
            if (reply == null) {
                return -1;
            }
            int nativeRndABResult = Ddi.ddi_rf_desfire_authenticate_rndAB((byte) 0x0A, keyNo, reply, reply.length, tempData, rndABlen);
            Logger.log("ddi_rf_desfire_authenticate_rndAB result = {}", nativeRndABResult);
            if (nativeRndABResult != 0) {
                return mapStatus(nativeRndABResult);
            } else {
                int checksum = calculationRa.computeChecksum(tempData, rndABlen[0]);
                Logger.log("authenticateRndAB result = {}", checksum);
                return mapStatus(checksum);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取卡片版本信息
     */
    @Override
    public AidParams getVersion() {//读取卡片版本信息
//        长度分别 1,1,1,1,1,1,1,1,1,1,1,1,1,1,7,5,1,1
        try {
            // Eighteen out slots are passed positionally. Sixteen are single bytes, cid has 7
            // bytes and fab_key has 5, matching the length list in the comment above. Each slot is
            // read back only when the call returns 0.
            byte[] versionLength = new byte[1];
            byte[] hardwareVender = new byte[1];
            byte[] hardwareType = new byte[1];
            byte[] hwVersion = new byte[1];
            byte[] swType = new byte[1];
            byte[] swVersion = new byte[1];
            byte[] nvbSize = new byte[1];
            byte[] barSize = new byte[1];
            byte[] productionType = new byte[1];
            byte[] productionYear = new byte[1];
            byte[] productionFinalWeekAndCalendarWeek = new byte[1];
            byte[] fail_times = new byte[1];
            byte[] main_key_version = new byte[1];
            byte[] auth_key_version = new byte[1];

            byte[] cid = new byte[7];
            byte[] fab_key = new byte[5];
            byte[] random_algorithm = new byte[1];
            byte[] support_bit = new byte[1];

            int result = Ddi.ddi_rf_desfire_get_version(versionLength, hardwareVender, hardwareType, hwVersion, swType,
                    swVersion, nvbSize, barSize, productionType, productionYear, productionFinalWeekAndCalendarWeek,
                    fail_times, main_key_version, auth_key_version, cid, fab_key, random_algorithm, support_bit);

            if (result == 0) {
                AidParams v = new AidParams();
                v.setVersionLength(versionLength[0]);
                v.setHardwareVender(hardwareVender[0]);
                v.setHardwareType(hardwareType[0]);
                v.setHwVersion(hwVersion[0]);
                v.setSwType(swType[0]);
                v.setSwVersion(swVersion[0]);
                v.setNvbSize(nvbSize[0]);
                v.setBarSize(barSize[0]);
                v.setProductionType(productionType[0]);
                v.setProductionYear(productionYear[0]);
                v.setProductionFinalWeekAndCalendarWeek(productionFinalWeekAndCalendarWeek[0]);
                v.setFailTimes(fail_times[0]);
                v.setMainKeyVersion(main_key_version[0]);
                v.setAuthKeyVersion(auth_key_version[0]);
                // The cid and fab_key arrays are handed to the result object as they are after the
                // call, without another copy. Their lengths are always 7 and 5.
                v.setCid(cid);
                v.setFabKey(fab_key);
                v.setRandomAlgorithm(random_algorithm[0]);
                v.setSupportBit(support_bit[0]);

                return v;
            } else return null;
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读DF名称列表
     */
    @Override
    public List<DfName> getDfNames() {//读DF名称列表
        // The list is created before the try, so an error or a nonzero result returns an empty or
        // partial list, never null.
        List<DfName> dfNames = new ArrayList<>();
        try {
            byte[] dfCount = new byte[1];

            final int aidLen = 3;
            final int fidLen = 2;
            final int dfNameLen = 16;

            // 每条记录24字节: aid(3) + 文件ID(2) + 名称长度(1) + 名称(16) + 填充
            final int dfDataLenUnit = 24;
            // The 672-byte buffer holds 28 records of 24 bytes each.
            byte[] dfData = new byte[672];

            int result = Ddi.ddi_rf_desfire_get_dfnames(dfCount, dfData);
            if (result == 0) {
                DfName dfName;
                for (int i = 0; i < dfCount[0]; i++) {
                    dfName = new DfName();
                    // Record i is cut out of the shared buffer at bytes 24i to 24i+23. For
                    // example, i = 1 gives bytes 24 to 47: AID at 24 to 26, file ID at 27 to 28,
                    // name length at 29, and the name field at 30 to 45.
                    byte[] temp = Arrays.copyOfRange(dfData, i * dfDataLenUnit, (i * dfDataLenUnit) + dfDataLenUnit);
                    int offset = 0;
                    dfName.aid = Arrays.copyOfRange(temp, offset, offset += aidLen);
                    dfName.fileId = Arrays.copyOfRange(temp, offset, offset += fidLen);
                    // The offset advances past the length byte, so it now points at the start of
                    // the 16-byte name field.
                    byte copyLen = temp[offset++];
                    // The name keeps only the first copyLen bytes of the 16-byte field; a length
                    // byte of 5 gives a 5-byte name. A value above 16 pads the name with zeros. A
                    // negative value makes copyOfRange throw, which ends the loop with the records
                    // read so far.
                    dfName.name = Arrays.copyOfRange(Arrays.copyOfRange(temp, offset, offset + dfNameLen), 0, copyLen);
                    dfNames.add(dfName);
                }
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return dfNames;
    }

    /**
     * 创建标准数据文件
     *
     * @param fileNo   文件号
     * @param paramSet 文件属性
     */
    @Override
    public int createStdDataFile(byte fileNo, ParamSet paramSet) {//创建标准数据文件
        try {
            // The ISO-file-ID boolean is sent as a byte, 1 or 0, and the other attributes are read
            // from paramSet in the native call's order. A null paramSet throws inside the try, and
            // the method returns -1.
            int res = Ddi.ddi_rf_desfire_create_std_datafile(fileNo, (byte) (paramSet.isUseIsoFileId() ? 1 : 0), paramSet.getIsoFileId(), paramSet.getCommSetting(), paramSet.getReadKeyNo(), paramSet.getWriteKeyNo(), paramSet.getReadWriteKeyNo(), paramSet.getChangeKeyNo(), paramSet.getFileSize());

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 提交事物
     */
    @Override
    public int commitTransaction() {//提交事物
        try {
            // Under the DESFire transaction model, this makes pending credit, debit and backup or
            // record file changes permanent. abortTransaction discards them instead.
            int res = Ddi.ddi_rf_desfire_commit_transaction();
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 执行有限度的充值
     *
     * @param fileNo 文件号
     * @param amount 充值金额
     */
    @Override
    public int limitedCredit(byte fileNo, byte commSetting, int amount) {//执行有限度的充值
        try {
            // Takes the same arguments as credit and maps the native status the same way.
            int res = Ddi.ddi_rf_desfire_limited_credit(fileNo, commSetting, amount);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取文件ID（每个1字节）
     */
    @Override
    public List<byte[]> getFileIds() {//读取文件ID
        List<byte[]> fids = new ArrayList<>();
        try {
            byte[] fidCount = new byte[1];
            // This variant treats each file ID as 1 byte, with a 32-byte buffer. getIsoFileIds
            // calls the same native function but reads 2-byte IDs from a 64-byte buffer.
            byte[] fidList = new byte[32];
            int result = Ddi.ddi_rf_desfire_get_fid(fidCount, fidList);
            if (result == 0) {
                // Each one-byte ID is wrapped in its own single-element array. This keeps the list
                // type the same as in getIsoFileIds.
                for (int i = 0; i < fidCount[0]; i++) {
                    fids.add(new byte[]{fidList[i]});
                }
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return fids;
    }

    /**
     * 创建应用
     *
     * @param appParams 应用参数
     */
    @Override
    public int createApplication(FrameHeader appParams) {//创建应用
        // The default code 0 is sent for any algorithm other than TDES_192 (1) and AES (2).
        int algorithmCode = 0;
        // This switch runs before the try. A null appParams or a null key algorithm throws
        // NullPointerException instead of returning -1.
        switch (appParams.getKeyAlgorithm()) {
            case TDES_192: {
                algorithmCode = 1;
                break;
            }
            case AES: {
                algorithmCode = 2;
                break;
            }
        }
        // The DF name is copied even when isUseDfName is false. A null DF name therefore throws
        // inside the try, and the method returns -1.
        try {
            // The DF name is copied into a fixed 16-byte buffer. A DF name longer than 16 bytes
            // throws inside the try and returns -1.
            byte[] dfNameBuffer = new byte[16];
            System.arraycopy(appParams.getDfName(), 0, dfNameBuffer, 0, appParams.getDfName().length);
            // The length sent is the DF name's own length, not the 16-byte buffer size. The trailing
            // byte is always 0.
            int res = Ddi.ddi_rf_desfire_create_application(appParams.getAid(), appParams.getKeySettings(),
                    appParams.getKeyCount(), (byte) algorithmCode, (byte) (appParams.isUseIsoFileId() ? 1 : 0), (byte) (appParams.isUseDfName() ? 1 : 0),
                    appParams.getIsoFileId(), (byte) appParams.getDfName().length, dfNameBuffer, (byte) 0);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 从记值文件中划掉扣款
     *
     * @param fileNo 文件号
     * @param amount 扣款金额
     */
    @Override
    public int debit(byte fileNo, byte commSetting, int amount) {//从记值文件中划掉扣款
        try {
            // Mirrors credit. The amount is passed as an int, and the native status is mapped.
            int res = Ddi.ddi_rf_desfire_debit(fileNo, commSetting, amount);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 更改应用密钥
     *
     * @param keyAlgorithm 密钥算法
     */
    @Override
    public int changeApplicationKey(KeyAlgorithm keyAlgorithm, byte keyNo, byte[] newKey, byte[] oldKey, byte keyVersion) {//更改应用密钥
        int algorithmCode = 0;
        // The switch is outside the try, so a null keyAlgorithm throws NullPointerException rather than
        // returning -1. The algorithmCode mapping is the same as in createApplication.
        switch (keyAlgorithm) {
            case TDES_192: {
                algorithmCode = 1;
                break;
            }
            case AES: {
                algorithmCode = 2;
                break;
            }
        }
        try {
            // The new and old keys are forwarded unchanged, together with the algorithm code
            // chosen above and the key version. Key lengths are not checked on the Java side.
            int res = Ddi.ddi_rf_desfire_change_app_key((byte) algorithmCode, keyNo, newKey, oldKey, keyVersion);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;

        }
    }

    /**
     * ISO方式分步认证
     *
     * @param keyNo         密钥号
     * @param calculationRa 随机数计算
     */
    @Override
    public int authenticateIsoStepwise(byte keyNo, Transform calculationRa) {//ISO认证
        // Same three-step flow as authenticateAesStepwise but in ISO mode 0x1A. Here the card's answer
        // length comes back in respLen, not rndABlen.
        int[] rndBlen = new int[10];
        byte[] rndB = new byte[128];

        int[] rndABlen = new int[10];
        int[] respLen = new int[10];
        byte[] tempData = new byte[128];
        if (calculationRa == null) {
            return -1;
        }
        try {
            int isoRndBResult = Ddi.ddi_rf_desfire_authenticate_rndB((byte) 0x1A, keyNo, rndB, rndBlen);
            Logger.log("ddi_rf_desfire_authenticate_iso_rndB result = {}", isoRndBResult);
            if (isoRndBResult != 0) {
                return mapStatus(isoRndBResult);
            }
            byte[] reply = calculationRa.transformBlock(rndB, rndBlen[0]);
            Logger.log("authenticateRndB result = {}", isoRndBResult);
            Logger.log("authenticateRndB rndABLen = {}", new Object[]{rndABlen});

            if (reply == null) {
                return -1;
            }
            // Before step 2, the reply length is written into rndABlen[0] and sent as the outgoing
            // length. The card's answer length comes back separately in respLen, which step 3
            // uses.
            rndABlen[0] = reply.length;
            int isoRndABResult = Ddi.ddi_rf_desfire_authenticate_rndAB((byte) 0x1A, keyNo, reply, rndABlen[0], tempData, respLen);
            Logger.log("ddi_rf_desfire_authenticate_iso_rndAB result = {}", isoRndABResult);
            if (isoRndABResult != 0) {
                return mapStatus(isoRndABResult);
            } else {
                // The checksum is computed over respLen[0] bytes of the answer and then mapped. A
                // return of 0 from the Transform means the authentication succeeded.
                int checksum = calculationRa.computeChecksum(tempData, respLen[0]);
                Logger.log("authenticateRndAB result = {}", checksum);
                return mapStatus(checksum);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 读多条记录
     *
     * @param fileNo     文件号
     * @param recordSize 每条记录大小，为0时使用4096字节缓冲
     */
    @Override
    public byte[] readRecords(byte fileNo, byte commSetting, int rangeN, int rangeM, int recordSize) {//读多条记录
        try {
            int[] readLen = new int[1];
            // The buffer is rangeN records of recordSize bytes each. For example, 3 records of 16 bytes
            // gives 48. With recordSize 0 a fixed 4096-byte buffer is used.
            byte[] readData = new byte[(recordSize == 0) ? 4096 : rangeN * recordSize];
            // The call reports how many bytes it actually filled in readLen[0]. That count, not
            // the buffer size, decides the length of the returned array.
            int res = Ddi.ddi_rf_desfire_read_records(fileNo, commSetting, rangeN, rangeM, recordSize, readLen, readData);
            if (res == 0) {
                // Only the filled prefix is returned. For example, a 48-byte buffer with readLen
                // 32 yields 32 bytes.
                return Arrays.copyOfRange(readData, 0, readLen[0]);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        // Every failure path ends here. A nonzero result, a thrown native call, or an array-size
        // exception from a negative or overflowing rangeN * recordSize all give an empty array,
        // never null.
        return new byte[]{};
    }

    /**
     * 读二进制
     *
     * @param fileNo 文件号
     * @param offset 偏移量
     * @param length 读取长度
     */
    @Override
    public byte[] readData(byte fileNo, byte commSetting, int offset, int length) {//读二进制
        try {
            int[] readLen = new int[1];
            // The buffer is sized exactly to the requested length. A negative length throws inside
            // the try, and the method falls through to return an empty array.
            byte[] readData = new byte[length];
            int res = Ddi.ddi_rf_desfire_read_data(fileNo, commSetting, offset, length, readLen, readData);
            if (res == 0) {
                // As in readRecords, the result is trimmed to the count the call reports. A short
                // read therefore returns fewer than length bytes.
                return Arrays.copyOfRange(readData, 0, readLen[0]);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return new byte[]{};
    }

    /**
     * 验证密钥
     *
     * @param keyNo     密钥号
     * @param secretKey 密钥
     */
    @Override
    public int authenticate(byte keyNo, byte[] secretKey) {//验证密钥
        try {
            // Authentication with the key bytes in a single native call, in contrast to the
            // stepwise methods that run a Transform between steps.
            int res = Ddi.ddi_rf_desfire_authenticate(keyNo, secretKey);
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 创建线性记录文件
     *
     * @param fileNo           文件号
     * @param recordFileParams 文件参数
     */
    @Override
    public int createLinearRecordFile(byte fileNo, ApduResponse2 recordFileParams) {//创建线性记录文件
        try {
            // Two flags are converted here: useIsoFileId is sent as a byte (1/0), and reservedFlag
            // as an int (1/0). The remaining record-file attributes follow the native parameter
            // order.
            int res = Ddi.ddi_rf_desfire_create_linear_recordfile(fileNo, (byte) (recordFileParams.getUseIsoFileId() ? 1 : 0), recordFileParams.getIsoFileId(), recordFileParams.getReadKeyNo(), recordFileParams.getWriteKeyNo(), recordFileParams.getReadWriteKeyNo(), recordFileParams.getChangeKeyNo(), recordFileParams.getCommSetting(), recordFileParams.getRecordSize(), recordFileParams.getMaxRecords(), recordFileParams.getReserved(), (recordFileParams.getReservedFlag() ? 1 : 0));
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 创建值文件
     *
     * @param fileNo          文件号
     * @param valueFileParams 文件参数
     */
    @Override
    public int createValueFile(byte fileNo, TransceiveParams valueFileParams) {//创建值文件
        try {
            // The limited-credit flag is sent as a byte, 1 or 0. The lower limit, upper limit and
            // initial value are passed through unchanged.
            int res = Ddi.ddi_rf_desfire_create_valuefile(fileNo, valueFileParams.getCommSetting(), valueFileParams.getReadKeyNo(), valueFileParams.getWriteKeyNo(), valueFileParams.getReadWriteKeyNo(), valueFileParams.getChangeKeyNo(), valueFileParams.getLowerLimit(), valueFileParams.getUpperLimit(), valueFileParams.getInitialValue(), (byte) (valueFileParams.getLimitedCreditEnabled() ? 1 : 0));

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 创建循环记录文件
     *
     * @param fileNo           文件号
     * @param recordFileParams 文件参数
     */
    @Override
    public int createCyclicRecordFile(byte fileNo, ApduResponse2 recordFileParams) {//创建循环记录文件
        try {
            // Uses the same argument order and flag conversions as createLinearRecordFile; only
            // the native command differs.
            int res = Ddi.ddi_rf_desfire_create_cyclic_recordfile(fileNo, (byte) (recordFileParams.getUseIsoFileId() ? 1 : 0), recordFileParams.getIsoFileId(), recordFileParams.getReadKeyNo(), recordFileParams.getWriteKeyNo(), recordFileParams.getReadWriteKeyNo(), recordFileParams.getChangeKeyNo(), recordFileParams.getCommSetting(), recordFileParams.getRecordSize(), recordFileParams.getMaxRecords(), recordFileParams.getReserved(), (recordFileParams.getReservedFlag() ? 1 : 0));
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 创建数据备份文件
     *
     * @param fileNo   文件号
     * @param paramSet 文件属性
     */
    @Override
    public int createBackupDataFile(byte fileNo, ParamSet paramSet) {//创建数据备份文件
        try {
            // Uses the same argument list as createStdDataFile, with the ISO-file-ID flag sent as
            // a byte, 1 or 0.
            int res = Ddi.ddi_rf_desfire_create_backup_datafile(fileNo, (byte) (paramSet.isUseIsoFileId() ? 1 : 0), paramSet.getIsoFileId(), paramSet.getCommSetting(), paramSet.getReadKeyNo(), paramSet.getWriteKeyNo(), paramSet.getReadWriteKeyNo(), paramSet.getChangeKeyNo(), paramSet.getFileSize());
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 更新二进制
     *
     * @param fileNo 文件号
     * @param offset 偏移量
     * @param data   内容
     */
    @Override
    public int writeData(byte fileNo, byte commSetting, int offset, byte[] data) {//更新二进制
        try {
            // The length sent is always data.length, so the whole array is written starting at
            // offset. A null data throws inside the try, and the method returns -1.
            int res = Ddi.ddi_rf_desfire_write_data(fileNo, commSetting, offset, data.length, data);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 更新记录
     *
     * @param fileNo 文件号
     * @param data   内容
     */
    @Override
    public int writeRecord(byte fileNo, byte commSetting, int offset, int length, byte[] data) {//更新记录
        try {
            // Unlike writeData, the length is passed separately from the array and is not compared
            // with data.length.
            int res = Ddi.ddi_rf_desfire_write_record(fileNo, commSetting, offset, length, data);
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 验证iso算法密钥
     *
     * @param keyNo     密钥号
     * @param secretKey 密钥
     */
    @Override
    public int authenticateIso(byte keyNo, byte[] secretKey) {//验证iso算法密钥
        try {

            // The ISO-mode counterpart of authenticate. It takes the key number and key bytes, and
            // the native status is mapped.
            int res = Ddi.ddi_rf_desfire_authenticate_iso(keyNo, secretKey);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 更改主密钥
     *
     * @param keyAlgorithm 密钥算法
     * @param newKey 新密钥
     */
    @Override
    public int changePiccMasterKey(KeyAlgorithm keyAlgorithm, byte[] newKey, byte keyVersion) {//更改主密钥
        int algorithmCode = 0;
        // The switch is outside the try, so a null keyAlgorithm throws NullPointerException. TDES_192
        // sends 1, AES sends 2, and anything else sends 0.
        switch (keyAlgorithm) {
            case TDES_192: {
                algorithmCode = 1;
                break;
            }
            case AES: {
                algorithmCode = 2;
                break;
            }
        }
        try {
            // The algorithm code is sent as a byte, together with the new key and key version. No
            // old key is passed, unlike changeApplicationKey.
            int res = Ddi.ddi_rf_desfire_change_picc_masterkey((byte) algorithmCode, newKey, keyVersion);
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 验证aes算法密钥
     *
     * @param keyNo     密钥号
     * @param secretKey 密钥
     */
    @Override
    public int authenticateAes(byte keyNo, byte[] secretKey) {//验证aes算法密钥
        try {
            // The AES counterpart of authenticate and authenticateIso, with the same argument
            // shape and status mapping.
            int res = Ddi.ddi_rf_desfire_authenticate_aes(keyNo, secretKey);
            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取文件ID列表（每个2字节）
     */
    @Override
    public List<byte[]> getIsoFileIds() {//获取文件ID列表
        List<byte[]> fids = new ArrayList<>();
        try {
            byte[] fidCount = new byte[1];
            // This variant reads 2-byte IDs from a 64-byte buffer, enough for 32 IDs. ID i sits at
            // bytes 2i and 2i+1; for example, i = 3 reads bytes 6 and 7.
            byte[] fidList = new byte[64];
            int result = Ddi.ddi_rf_desfire_get_fid(fidCount, fidList);
            if (result == 0) {
                int fidLen = 2;
                for (int i = 0; i < fidCount[0]; i++) {
                    fids.add(Arrays.copyOfRange(fidList, i * fidLen, (i * fidLen) + fidLen));
                }
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
        }
        return fids;
    }

    /**
     * 格式化DESFIRE卡片
     */
    @Override
    public int formatPicc() {//格式化DESFIRE卡片
        try {
            // Takes no arguments and returns the mapped native status of the format command.
            int res = Ddi.ddi_rf_desfire_format_picc();

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 回滚
     */
    @Override
    public int abortTransaction() {//回滚
        try {
            // Discards pending changes, the counterpart to commitTransaction. The result is mapped
            // the same way.
            int res = Ddi.ddi_rf_desfire_abort_transaction();

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 清除记录
     */
    @Override
    public int clearRecordFile(byte fileNo) {//清除记录
        try {
            // Forwards the file number and maps the native status, in the same shape as
            // deleteFile.
            int res = Ddi.ddi_rf_desfire_clear_recordfile(fileNo);

            return mapStatus(res);
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        }
    }

}
