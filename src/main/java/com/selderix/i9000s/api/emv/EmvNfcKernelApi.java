/*
 * Exposes one process-wide facade over two card kernels: an EmvApi for contact (ICC) cards and a
 * PayPassApi for contactless (PICC) cards, created together on first getInstance. Most calls ask
 * mEmvApi.getCardSlot() which slot the current transaction uses and forward to the matching
 * kernel, returning a fixed fallback such as false, -1, 0 or null when the call has no meaning for
 * that slot. Configuration calls (AIDs, CAPKs, terminal parameters, listener, log level) can write
 * to both kernels. The expected order is getInstance, then setContext/setListener and parameter
 * loading, then startKernel, after which the PIN, selection and online-result methods answer
 * kernel events.
 */
package com.selderix.i9000s.api.emv;

import android.content.Context;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.List;

/**
 * EMV+NFC 内核相关API
 */
public class EmvNfcKernelApi {
    /**
     * Lazily built singleton; volatile so the double-checked locking in getInstance never
     * publishes a partly constructed instance.
     */
    private static volatile EmvNfcKernelApi KernelApi = null;

    /**
     * Static and volatile, so every instance shares the same two kernels and a second construction
     * would reuse them.
     */
    private static volatile EmvApi mEmvApi = null;
    private static volatile PayPassApi mNfcApi = null;
    /**
     * The contact kernel must exist before the contactless one, because PayPassApi is built with
     * the EmvApi reference; each is guarded by its own class-level lock.
     */
    private EmvNfcKernelApi() {
        if (mEmvApi == null) {
            synchronized (EmvApi.class) {
                if (mEmvApi == null) {
                    mEmvApi = new EmvApi();
                    // SetModelName runs once, inside the lock, right after creation and before any
                    // other caller can see mEmvApi.
                    mEmvApi.SetModelName();
                }
            }
        }
        if (mNfcApi == null) {
            synchronized (PayPassApi.class) {
                if (mNfcApi == null) {
                    mNfcApi = new PayPassApi(mEmvApi);
                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, the
     * second test inside the lock stops two threads from each building an instance.
     */
    public static EmvNfcKernelApi getInstance() {
        if (KernelApi == null) {
            synchronized (EmvNfcKernelApi.class) {
                if (KernelApi == null) {
                    KernelApi = new EmvNfcKernelApi();
                }
            }
        }
        return KernelApi;
    }

    /**
     * 检查IC卡或者NFC卡是否拔卡
     *
     * @param delayms 延迟毫秒
     */
    public boolean CheckCardIsOut(long delayms) {
        // Forwarded to the contact kernel whatever the slot, so it serves both card types.
        return mEmvApi.CheckCardIsOut(delayms);
    }

    /**
     * 交易过程中检查IC卡是否拔卡，非接触卡槽时返回 false
     *
     * @param delayms 延迟毫秒
     */
    public synchronized boolean CheckCardIsOutDuringTrans(long delayms) {
        // Synchronized so concurrent polls do not interleave; for any non-ICC slot it reports
        // false, meaning "not removed", without touching the kernel.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return mEmvApi.CheckCardIsOutDuringTrans(delayms);
        } else {
            return false;
        }
    }

    /**
     * 关闭循环检查是否拔卡
     *
     * @return 内核返回的关闭结果
     */
    public boolean CloseCheckCardIsOutDuringTrans() {
        return mEmvApi.CloseCheckCardIsOutDuringTrans();
    }

    /**
     * 获取sama卡所需55域
     */
    public String GetField55ForSAMA() {
        return mEmvApi.GetField55ForSAMA();
    }

    /**
     * 内核日志控制并设置内核日志打印级别
     *
     * @param level 日志控制及级别
     */
    public void LogOutEnable(int level) {
        // The same level goes to both kernels so their logging stays in step.
        mEmvApi.LogOutEnable(level);
        mNfcApi.LogOutEnable(level);
    }

    /**
     * 联机密码处理
     */
    public void ProcOnlinePinAgain() {
        // A slot that is neither ICC nor PICC does nothing.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.ProcOnlinePinAgain();
        } else if (mEmvApi.getCardSlot() == ContantPara.CardSlot.PICC) {
            mNfcApi.ProcOnlinePinAgain();
        }
    }

    /**
     * 设置指定tag及其value到内核
     *
     * @param tag    the tag
     * @param buff   the buff
     * @param buffLen the buffLen
     * @return int 内核返回值，非接触卡槽时为 -1
     */
    public int SetTLV(int tag, byte[] buff, int buffLen) {
        // Only the contact kernel accepts tags here; -1 tells the caller the value was not stored.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return mEmvApi.SetTLV(tag, buff, buffLen);
        } else {
            return -1;
        }
    }

    /**
     * 中止 Kernel 流程
     */
    public void abortKernel() {
        // Only the contactless kernel is aborted; a running contact flow is not stopped by this
        // call.
        mNfcApi.abortPayPass();
    }

    /**
     * 绕过密码输入
     */
    public void bypassPinEntry() {
        // For ICC the card-removal polling is closed before the bypass is handed to the kernel;
        // the same ordering appears in cancelPinEntry, sendOfflinePINVerifyResult and
        // sendPinEntry.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            mEmvApi.bypassPinEntry();
        } else {
            mNfcApi.bypassPinEntry();
        }
    }

    /**
     * 计算 MAC
     *
     * @param keyType MAC 类型
     * @param type    计算类型
     * @param len     消息长度
     * @param msg     信息
     * @param mac     MAC 结果
     * @param idx     密钥索引
     */
    public int calcMac(int keyType, int type, int len, byte[] msg, byte[] mac, int idx) {
        // Always uses the contact kernel, independent of the current slot.
        return mEmvApi.calcMac(keyType, type, len, msg, mac, idx);
    }

    /**
     * 取消 PIN 输入
     */
    public void cancelPinEntry() {
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            mEmvApi.cancelPinEntry();
        } else {
            mNfcApi.cancelPinEntry();
        }
    }

    /**
     * 取消选择 Application
     */
    public void cancelSelectApplication() {
        // Application selection is a contact-only step, so other slots ignore the cancel.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.cancelSelectApplication();
        }
    }

    /**
     * 获取 AID 列表
     *
     * @param slot 卡槽
     * @return AID 列表
     */
    public List<String> getAIDList(ContantPara.CardSlot slot) {
        // Unlike most methods, the slot is given by the caller instead of read from the kernel, so
        // lists can be read before a card is present; any other slot yields null.
        if (slot == ContantPara.CardSlot.ICC) {
            return mEmvApi.getAIDList();
        } else if (slot == ContantPara.CardSlot.PICC) {
            return mNfcApi.getAIDList();
        } else {
            return null;
        }
    }

    /**
     * 获取 CAPK 列表
     *
     * @param slot 卡槽
     * @return CAPK 列表
     */
    public List<CAPK> getCAPKDetail(ContantPara.CardSlot slot) {
        if (slot == ContantPara.CardSlot.ICC) {
            return mEmvApi.getCAPKDetail();
        } else if (slot == ContantPara.CardSlot.PICC) {
            return mNfcApi.getCAPKDetail();
        } else {
            return null;
        }
    }

    /**
     * 获取 CAPK 摘要列表
     *
     * @param slot 卡槽
     * @return CAPK列表HASH值
     */
    public List<Hashtable<String, String>> getCAPKList(ContantPara.CardSlot slot) {
        if (slot == ContantPara.CardSlot.ICC) {
            return mEmvApi.getCAPKList();
        } else if (slot == ContantPara.CardSlot.PICC) {
            return mNfcApi.getCAPKList();
        } else {
            return null;
        }
    }

    /**
     * 获取设备类型
     *
     * @return 接触卡槽时为 0，否则为非接内核返回的卡类型
     */
    public int getDeviceType() {
        // Returns 0 for contact; every other slot reports the contactless kernel's card type.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return 0;
        } else {
            return mNfcApi.getCardType();
        }
    }

    /**
     * 获取 EMV 内核版本
     *
     * @param slot 卡槽
     * @return EMV 内核版本
     */
    public String getEMVLibVers(ContantPara.CardSlot slot) {
        // Any slot other than ICC, not only PICC, gets the contactless kernel's version string.
        if (slot == ContantPara.CardSlot.ICC) {
            return mEmvApi.getNewEMVLibVers();
        } else {
            return mNfcApi.getEMVjarVers();
        }
    }

    /**
     * 获取 EMV jar 版本
     * @return EMV jar 版本
     */
    public String getEMVjarVers() {
        return mEmvApi.getEMVjarVers();
    }

    /**
     * 获取 AID 详细信息
     *
     * @return AID 相关信息
     */
    public List<EmvAidData> getEmvAIDDetail() {
        return mEmvApi.getAIDDetail();
    }

    /**
     * 获取 金融 TAG 信息
     *
     * @return TAG 相关信息
     */
    public Hashtable<String, String> getField55ForJIO(int module) {
        // Tag data comes from whichever kernel matches the current slot, keyed by the caller's
        // module value.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return mEmvApi.getField55ForJIO(module);
        } else {
            return mNfcApi.getField55ForJIO(module);
        }
    }

    /**
     * 获取脚本执行结果
     * @return true:脚本执行成功 false:脚本执行失败
     */
    public boolean getIssuerScriptResult() {
        // The kernel signals success with 0; every non-zero code and every non-ICC slot map to
        // false.
        if(mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC){
            if (mEmvApi.getIssuerScriptResult() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取磁条开关
     */
    public int getMstripFlag() {
        // Contact returns a fixed 0; only the contactless kernel keeps this flag.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return 0;
        } else {
            return mNfcApi.GetMstripFlag();
        }
    }

    /**
     * 获取非接模块版本
     *
     * @param nlFlag 非联模块确认标志
     */
    public String getNFCLibVers(byte nlFlag) {
        return mNfcApi.getNFCLibVers(nlFlag);
    }

    /**
     * 获取 AID 详细信息
     *
     * @return AID 相关信息
     */
    public List<ContactlessAidData> getNfcAIDDetail() {
        return mNfcApi.getAIDDetail();
    }

    /**
     * 获取密码剩余次数
     */
    public int getOfflinePinTryTimes() {
        // Offline PIN tries are only tracked for contact cards; other slots report 0.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return mEmvApi.getOfflinePinTryTimes();
        } else {
            return 0;
        }
    }

    /**
     * GetTLV 从 Kernel 核中获取所需 Tag Data
     *
     * @param tags :  TAG 列表
     * @return         tag+len+value of getted
     */
    public String getTlvByTagLists(List<String> tags) {
        String valResult;
        valResult = mEmvApi.getTlvByTagLists(tags);
        // Non-empty results are uppercased so hex compares consistently, e.g. "9f0206000000000100"
        // becomes "9F0206000000000100"; null and "" are returned unchanged.
        return (!TextUtils.isEmpty(valResult)) ? valResult.toUpperCase() : valResult;
    }

    /**
     * 获取指定 TAG 的信息
     *
     * @param tag : Tag name
     * @return value of tag
     */
    public String getValByTag(int tag) {
        String result;

        result = mEmvApi.getValByTag(tag);
        // Same normalisation as getTlvByTagLists: only non-empty values are uppercased.
        return (!TextUtils.isEmpty(result)) ? result.toUpperCase() : result;
    }

    /**
     * 多应用选择处理
     *
     * @param value AID 的序号(0-x)
     */
    public void selectApplication(final int value) {
        // Non-ICC slots ignore the choice. The index is the zero-based position in the application
        // list the kernel offered.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            // The selection runs on a new thread, so this method returns before the kernel has
            // taken the choice.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEmvApi.selectApplication(value);
                }
            }).start();
        }
    }

    /**
     * 发送卡号确认结果
     *
     * @param flag true:接受卡号 false:不接受卡号
     */
    public void sendConfirmCardnoResult(boolean flag) {
        // Only the contact kernel asks for card-number confirmation; other slots drop the answer.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.sendConfirmCardnoResult(flag);
        }
    }

    /**
     * 发送最终确认结果
     *
     * @param flag true:接受 false:不接受
     */
    public void sendFinalConfirmResult(boolean flag) {
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.sendFinalConfirmResult(flag);
        }
    }

    /**
     * 脱机密码校验完成，返回脱机 PIN 检验结果
     *
     * @param retryNum 密码剩余输入次数
     * @return 内核返回值，非接触卡槽时为 -1
     */
    public int sendOfflinePINVerifyResult(int retryNum) {
        // -1 on non-ICC slots means no verify result was delivered.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            return mEmvApi.sendOfflinePINVerifyResult(retryNum);
        } else {
            return -1;
        }
    }

    /**
     * 联机处理结果，返回联机交易结果
     *
     * @param bSucc  联机是否成功
     * @param field55 后台响应55域
     * @return true:处理成功 false:处理失败
     */
    public Boolean sendOnlineProcessResult(final Boolean bSucc, final String field55) {
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            // The contact kernel returns 0 on success, mapped to true.
            if (mEmvApi.sendOnlineProcessResult(bSucc, field55) == 0) {
                return true;
            } else {
                return false;
            }
        } else if (mEmvApi.getCardSlot() == ContantPara.CardSlot.PICC) {
            // The contactless result is imported on a background thread, so true here only means
            // the hand-off started, not that the kernel accepted the response.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String respcode;
                    // Tag 8A is looked up in the host's field 55 hex string and its value
                    // converted by Funs.convertHexToString before import; the full field55 is also
                    // passed on.
                    respcode = Funs.TLV_Find("8A", field55);
                    mNfcApi.importOnlineResp(bSucc, Funs.convertHexToString(respcode), field55);
                }
            }).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送 PIN 输入结果
     */
    public void sendPinEntry() {
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            mEmvApi.CloseCheckCardIsOutDuringTrans();
            // Contact kernel gets an empty PIN-result string, while contactless gets the fixed hex
            // string below.
            mEmvApi.sendPinEntryResult("");
        } else if (mEmvApi.getCardSlot() == ContantPara.CardSlot.PICC) {
            mNfcApi.importPin("303030303030");
        }
    }

    /**
     * 设置授权金额
     *
     * @param authorAmountStr  授权金额
     * @param currencyStr 交易币种
     * @return true:设置成功, false:设置失败
     */
    public boolean setAmountEx(String authorAmountStr, String currencyStr) {
        // Only contact transactions accept an amount; false elsewhere means the amount was not
        // set.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return mEmvApi.setAmountEx(authorAmountStr, currencyStr);
        } else {
            return false;
        }
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     */
    public void setContext(Context context) {
        // Only the contact kernel receives the Context.
        mEmvApi.emv_setContext(context);
    }

    /**
     * 注册事件监听器
     *
     * @param lis 监听器
     */
    public void setListener(EmvListener lis) {
        // One listener is registered on both kernels, so events from either arrive at the same
        // object.
        mEmvApi.SetListener(lis);
        mNfcApi.SetListener(lis);
    }

    /**
     * Start Kernel
     *
     * @param transdata 交易参数
     */
    public synchronized void startKernel(final Hashtable<String, Object> transdata) {
        // Synchronized so two starts cannot interleave; both kernels receive the same parameter
        // table before the contactless kernel is started with it.
        mNfcApi.setTransParams(transdata);
        mEmvApi.setTransParams(transdata);
        mNfcApi.startNfcKernel(transdata);
        LOG.d("emvlog", "startKernel end------");
    }

    /**
     * 更新 AID 信息
     *
     * @param mode    ContantPara.Operation:ADD;CLEAR;CLEAR_EMV_AID;CLEAR_NFC_AID;
     * @param AIDdata AID信息
     * @return true:设置成功, false:设置失败
     */
    public boolean updateAID(ContantPara.Operation mode, Hashtable<String, String> AIDdata) {
        // ADD needs data; CLEAR modes ignore AIDdata, so null is allowed there.
        if (mode == ContantPara.Operation.ADD && AIDdata == null) {
            return false;
        }

        // CLEAR empties both kernels; the contactless side is cleared through updateAID with code
        // 3 and no data, the same call used by CLEAR_NFC_AID.
        if (mode == ContantPara.Operation.CLEAR) {
            mEmvApi.clearAID();
            mNfcApi.updateAID(3, null);

            return true;
        }
        if (mode == ContantPara.Operation.CLEAR_EMV_AID) {
            mEmvApi.clearAID();

            return true;
        }
        if (mode == ContantPara.Operation.CLEAR_NFC_AID) {
            mNfcApi.updateAID(3, null);

            return true;
        }
        if (mode == ContantPara.Operation.ADD) {
            String CardType;
            // "CardType" picks the kernel: exactly "IcCard" goes to contact, any other non-null
            // value to contactless, and a missing key fails.
            CardType = AIDdata.get("CardType");
            if (CardType == null) {
                return false;
            }

            if (CardType.equals("IcCard")) {
                return mEmvApi.updateAID(AIDdata);
            } else {
                return mNfcApi.updateAID(AIDdata);
            }
        }

        // Any mode not handled above is rejected.
        return false;
    }

    /**
     * 更新 CA 公钥
     *
     * @param mode     ContantPara.Operation:ADD;CLEAR;
     * @param capkdata key信息
     * @return true:设置成功, false:设置失败
     */
    public boolean updateCAPK(ContantPara.Operation mode, Hashtable<String, String> capkdata) {
        // Any mode other than CLEAR needs data; a null table fails before any kernel is touched.
        if (mode != ContantPara.Operation.CLEAR && capkdata == null) {
            return false;
        }
        if (mode == ContantPara.Operation.CLEAR) {
            mEmvApi.clearCAPK();
            mNfcApi.updateCAPK(3, null);

            return true;
        }
        if (mode == ContantPara.Operation.ADD) {
            String rid;
            rid = capkdata.get("Rid");
            // An empty or missing "Rid" rejects the key before either kernel changes.
            if (TextUtils.isEmpty(rid)) {
                return false;
            }
            // The contact kernel takes a CAPK object built from five string fields; any missing
            // field stays null in it.
            CAPK capk = new CAPK();
            capk.rid = capkdata.get("Rid");
            capk.index = capkdata.get("Index");
            capk.exponent = capkdata.get("Exponent");
            capk.modulus = capkdata.get("Modulus");
            capk.checksum = capkdata.get("Checksum");

            String ArithInd;
            ArithInd = capkdata.get("ArithInd");
            // ArithInd "04" loads only through updateCAPK_SM on the contact kernel and returns
            // that result; the contactless kernel is not updated in this branch.
            if (!TextUtils.isEmpty(ArithInd) && ArithInd.equals("04")) {
                boolean result;
                result = mEmvApi.updateCAPK_SM(capk);
                LOG.d("emvlog", "updateCAPK_SM:" + result);
                return result;
            } else {
                boolean result;
                result = mEmvApi.updateCAPK(capk);
                // Contact is written first; if it fails the contactless kernel is left untouched.
                if (!result) {
                    return result;
                }

                // keys of RID A000000333 are only loaded into the contact kernel
                if (!rid.equals("A000000333")) {
                    // The contactless kernel receives the raw table, not the CAPK object.
                    result = mNfcApi.updateCAPK(capkdata);
                    if (!result) {
                        return result;
                    }
                }
                return result;
            }
        }

        // Modes other than ADD and CLEAR return false with no change.
        return false;
    }

    /**
     * 更新 EMV 异常文件
     *
     * @param filenumber 操作的文件号
     * @param exceptPAN 异常卡号数据
     * @return 异常文件的处理结果 true:处理正确     false:处理错误
     */
    public boolean updateExceptFile(int filenumber, String exceptPAN) {
        // Forwarded unchanged to the contact kernel; the slot is not checked.
        return mEmvApi.updateExceptFile(filenumber, exceptPAN);

    }

    /**
     * 更新终端信息
     *
     * @param pType 卡槽
     * @param tlv 终端信息
     * @return true:设置成功, false:设置失败
     */
    public boolean updateTerminalParamters(ContantPara.CardSlot pType, String tlv) {

        // Slot ICC updates only contact; PICC only contactless; any other slot updates both,
        // contact first.
        if (pType == ContantPara.CardSlot.ICC) {
            return mEmvApi.updateTerminalSetting(tlv);
        } else if (pType == ContantPara.CardSlot.PICC) {
            // Ten EMV tags are pulled from the TLV hex string; only tags found with a non-empty
            // value are set, others keep the TermParaData defaults.
            TermParaData mnfcTermPara = new TermParaData();
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F01", tlv))) {
                mnfcTermPara.setAcquirerIdentifier_9F01(Funs.TLV_Find("9F01", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1E", tlv))) {
                mnfcTermPara.setIFDsn_9F1E(Funs.TLV_Find("9F1E", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F40", tlv))) {
                mnfcTermPara.setTermAddCap_9F40(Funs.TLV_Find("9F40", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F33", tlv))) {
                mnfcTermPara.setTermCap_9F33(Funs.TLV_Find("9F33", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1A", tlv))) {
                mnfcTermPara.setTermCode_9F1A(Funs.TLV_Find("9F1A", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F35", tlv))) {
                mnfcTermPara.setTermTpye_9F35(Funs.TLV_Find("9F35", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1C", tlv))) {
                mnfcTermPara.setTerminalId_9F1C(Funs.TLV_Find("9F1C", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F15", tlv))) {
                mnfcTermPara.setMerchantCategoryCode_9F15(Funs.TLV_Find("9F15", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F16", tlv))) {
                mnfcTermPara.setMerchantIdentifier_9F16(Funs.TLV_Find("9F16", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F4E", tlv))) {
                mnfcTermPara.setMerchantName_9F4E(Funs.TLV_Find("9F4E", tlv));
            }
            // The contactless kernel reports success as 0.
            return (mNfcApi.setTermPara(mnfcTermPara) == 0);
        } else {
            boolean ret;
            // If the contact update fails, the contactless kernel is not updated and false is
            // returned.
            ret = mEmvApi.updateTerminalSetting(tlv);
            if (!ret) {
                return ret;
            }
            // Same ten-tag extraction as the PICC branch, applied after the contact update
            // succeeded.
            TermParaData mnfcTermPara = new TermParaData();
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F01", tlv))) {
                mnfcTermPara.setAcquirerIdentifier_9F01(Funs.TLV_Find("9F01", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1E", tlv))) {
                mnfcTermPara.setIFDsn_9F1E(Funs.TLV_Find("9F1E", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F40", tlv))) {
                mnfcTermPara.setTermAddCap_9F40(Funs.TLV_Find("9F40", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F33", tlv))) {
                mnfcTermPara.setTermCap_9F33(Funs.TLV_Find("9F33", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1A", tlv))) {
                mnfcTermPara.setTermCode_9F1A(Funs.TLV_Find("9F1A", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F35", tlv))) {
                mnfcTermPara.setTermTpye_9F35(Funs.TLV_Find("9F35", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F1C", tlv))) {
                mnfcTermPara.setTerminalId_9F1C(Funs.TLV_Find("9F1C", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F15", tlv))) {
                mnfcTermPara.setMerchantCategoryCode_9F15(Funs.TLV_Find("9F15", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F16", tlv))) {
                mnfcTermPara.setMerchantIdentifier_9F16(Funs.TLV_Find("9F16", tlv));
            }
            if (!TextUtils.isEmpty(Funs.TLV_Find("9F4E", tlv))) {
                mnfcTermPara.setMerchantName_9F4E(Funs.TLV_Find("9F4E", tlv));
            }
            // True only if both kernels accepted; a contactless failure here leaves the contact
            // settings already changed.
            return (mNfcApi.setTermPara(mnfcTermPara) == 0);
        }
    }

    /**
     * 设置授权金额
     *
     * @param authorAmountStr  授权金额
     * @param currencyStr 交易币种
     * @return true:设置成功, false:设置失败
     */
    public boolean setAmountEx(Long authorAmountStr, Long currencyStr) {
        // Long overload of setAmountEx with the same rule: contact slot only, false otherwise.
        if (mEmvApi.getCardSlot() == ContantPara.CardSlot.ICC) {
            return mEmvApi.setAmountEx(authorAmountStr, currencyStr);
        } else {
            return false;
        }
    }
}
