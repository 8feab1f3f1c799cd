/*
 * Manages the user IC card slot and the PSAM slots through android.device.IccManager: powerUp
 * opens, detects and activates a card, exchangeApdu sends commands to a powered slot, and
 * powerDown deactivates, closes and discards the reader. Slot 0 uses mICReader while slots 1 and 2
 * share mPSAMRreader, and each reader has a power-up flag that exchangeApdu checks before
 * transmitting. The readers are static but the flags and the dataOut and apduSW buffers belong to
 * the instance, so the singleton from getInstance is what keeps them consistent. A powerUp whose
 * activate result is positive, with a non-null atr, must come before exchangeApdu can return data.
 */
package com.selderix.sdk.insertcard;

import android.device.IccManager;
import android.os.RemoteException;

import com.selderix.file.logfile;
import com.selderix.i9000s.api.emv.Funs;
import com.selderix.sdk.utils.SystemProperties;

import java.util.Arrays;

/**
 * @描述：IC卡与PSAM卡的操作
 *
 */
public class InsertCardHandlerImpl {
    private final static String TAG = "SELDERIX_printLog===>InsertCardHandlerImpl";
    /**
     * Reader for slot 0; powerUp and isCardIn replace it with a fresh instance and powerDown sets
     * it to null.
     */
    private static IccManager mICReader;
    /**
     * One reader serves both PSAM slots, so powering up either slot first closes whatever PSAM
     * session was open.
     */
    private static IccManager mPSAMRreader;
    public static InsertCardHandlerImpl insertCardHandler;
    public static final byte VOLT_3 = 1;
    public static final byte VOLT_5 = 2;
    public static final byte VOLT_18 = 3;
    /**
     * 2048-byte response buffer used by the two-argument exchangeApdu, zeroed after each exchange
     * that returns data.
     */
    byte[] dataOut = new byte[2048];
    /**
     * Receives the two status bytes from apduTransmit; they are only logged, since the array
     * returned to callers is copied from the response buffer.
     */
    byte[] apduSW = new byte[2];
    /**
     * Set only when PSAM activation returns a positive value with a non-null atr; cleared by
     * powerDown of slot 1 or 2.
     */
    private boolean IS_PSAM_POWER_UP = false;
    /**
     * Same rule for slot 0; exchangeApdu and isCardIn read it to decide whether the reader is
     * live.
     */
    private boolean IS_USER_POWER_UP = false;

    /**
     * Creates the singleton and both readers on first use; a reader that powerDown has nulled is
     * recreated here without being opened.
     */
    public static InsertCardHandlerImpl getInstance() {
        if (insertCardHandler == null) {
            insertCardHandler = new InsertCardHandlerImpl();
        }
        if (mICReader == null) {
            mICReader = new IccManager();
        }
        if(mPSAMRreader == null) {
            mPSAMRreader = new IccManager();
        }
        return insertCardHandler;
    }

    /**
     * IC卡传输数据
     *
     * @param cardSlot 卡槽选择，0=iccCard,1=samSlot1,2=samSlot2
     * @param apdu 发送的apdu指令
     * @return 指令响应数据及指令响应状态代码
     * @throws RemoteException
     */
    public byte[] exchangeApdu(byte cardSlot, byte[] apdu) throws RemoteException {
        // Returns null for an empty command, an unknown slot, a slot that is not powered up, or a
        // transmit result below 2; otherwise returns a copy of the first ret bytes of dataOut.
        logfile.printLog(TAG + "===exchangeApdu");
        if (apdu == null || apdu.length == 0) {
            logfile.printLog(TAG + "===apdu is null");
            return null;
        }
        logfile.printLog(TAG + "===cardSlot: " + cardSlot);
        byte[] response;
        int ret = 0;
        if (cardSlot == 0) {
            if (mICReader == null) {
                logfile.printLog(TAG + "===IC card is NULL");
                return null;
            }
            if (!IS_USER_POWER_UP) {
                logfile.printLog(TAG + "===mICReader is not power up");
                return null;
            }
            logfile.printLog(TAG + "===apdu:" + Funs.bytesToHexString(apdu));
            ret = mICReader.apduTransmit(apdu, apdu.length, dataOut, apduSW);
            logfile.printLog(TAG + "===exchangeApdu response ret: " + ret);
            // ret is taken as the response length, so ret 2 yields a 2-byte array; below 2 nothing
            // is copied and the buffers are not cleared.
            if (ret >= 2) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(apduSW));
                response = new byte[ret];
                System.arraycopy(dataOut, 0, response, 0, ret);
                logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(response));
                Arrays.fill(dataOut, (byte) 0x00);
                Arrays.fill(apduSW, (byte) 0x00);
                return response;
            }
        } else if (1 == cardSlot || 2 == cardSlot) {
            if (mPSAMRreader != null) {
                if (!IS_PSAM_POWER_UP) {
                    logfile.printLog(TAG + "===PSAM is not power up");
                    return null;
                }
                logfile.printLog(TAG + "===apdu:" + Funs.bytesToHexString(apdu));
                ret = mPSAMRreader.apduTransmit(apdu, apdu.length, dataOut, apduSW);
                logfile.printLog(TAG + "===exchangeApdu apduTransmit:" + ret);
                if (ret >= 2) {
                    logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(apduSW));
                    response = new byte[ret];
                    System.arraycopy(dataOut, 0, response, 0, ret);
                    logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(response));
                    Arrays.fill(dataOut, (byte) 0x00);
                    Arrays.fill(apduSW, (byte) 0x00);
                    return response;
                }
            }
        }
        return null;
    }

    /**
     * 获取多SIM卡配置
     *
     * @return 多SIM卡配置（大写）
     */
    public String getSIMConfig() {
        // The result is upper-cased, and a null from the lookup would fail at toUpperCase, so this
        // method never returns null.
        String SIM_CONFIG = SystemProperties.getSystemProperty("persist.radio.multisim.config", "")
                .toUpperCase();
        logfile.printLog(TAG + "===getSIMConfig: " + SIM_CONFIG);
        return SIM_CONFIG;
    }


    /**
     * 检测用户卡卡槽中是否有卡
     *
     * @return true 有卡
     * @throws RemoteException
     */
    public boolean isCardIn() throws RemoteException {
        logfile.printLog(TAG + "===isCardIn");
        // 未上电时临时打开读卡器检测，检测后再关闭
        if (mICReader == null || !IS_USER_POWER_UP) {
            // Any earlier reader is closed before being replaced, so the temporary open starts
            // from a closed device.
            if (mICReader != null) {
                mICReader.close();
            }
            mICReader = new IccManager();
            // The open result is only logged; detect runs whatever open returned.
            int open = mICReader.open((byte) 0, (byte) 1, (byte) 1);
            logfile.printLog(TAG + "===open: " + open);
        }
        int detect = mICReader.detect();
        logfile.printLog(TAG + "===detect: " + detect);
        // Repeats the test above, so a reader opened here only for detection is powered down
        // again, while one already powered up by powerUp stays live.
        if (mICReader == null || !IS_USER_POWER_UP) {
            powerDown((byte) 0);
        }
        // Only a detect result of 0 counts as a card present; any other code reads as no card.
        if (detect == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断SAM卡是否已插入
     *
     * @param cardSlot 1=samSlot1,2=samSlot2
     * @return true 已插入
     * @throws RemoteException
     */
    public boolean isPSAMCardExists(byte cardSlot) throws RemoteException {
        logfile.printLog(TAG + "===isPSAMCardExists, cardSlot: " + cardSlot);
        if (1 == cardSlot || 2 == cardSlot) {

            // With the PSAM reader live, detect is asked directly and only 0 counts as present.
            if (mPSAMRreader != null && IS_PSAM_POWER_UP) {

                int detect = mPSAMRreader.detect();
                logfile.printLog(TAG + "===detect: " + detect);

                if (detect == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Otherwise the slot is powered up into a throwaway 256-byte ATR buffer and
                // powered down again, so a positive activate result means present and the probe
                // always ends with the PSAM reader closed and mPSAMRreader null.
                int power = powerUp(cardSlot, new byte[256]);
                powerDown(cardSlot);
                return (power > 0 ? true : false);
            }
        } else {
            // Slot 0 and any other value report false here.
            return false;
        }
    }

    /**
     * 关闭卡片的通信连接
     *
     * @param cardSlot 卡槽选择，0=iccCard,1=samSlot1,2=samSlot2
     * @return true 成功
     * @throws RemoteException
     */
    public boolean powerDown(byte cardSlot) throws RemoteException {
        logfile.printLog(TAG + "===powerDown, cardSlot: " + cardSlot);
        // Success is judged only by close returning 0; the deactivate result is just logged, and
        // the reader and flag are cleared whether or not close succeeds.
        if (0 == cardSlot) {
            if (mICReader == null) {
                logfile.printLog(TAG + "===mICReader is NULL ");
                return false;
            }
            boolean bOpen = false;
            int deactivate = mICReader.deactivate();
            logfile.printLog(TAG + "===deactivate: " + deactivate);

            int close = mICReader.close();
            logfile.printLog(TAG + "===close: " + close);

            mICReader = null;
            IS_USER_POWER_UP = false;
            if (close == 0) {
                bOpen = true;
            }
            return bOpen;
        } else if (1 == cardSlot || 2 == cardSlot) {
            if (mPSAMRreader != null) {
                boolean bOpen = false;
                int deactivate = mPSAMRreader.deactivate();
                logfile.printLog(TAG + "===deactivate: " + deactivate);

                int close = mPSAMRreader.close();
                logfile.printLog(TAG + "===close: " + close);

                mPSAMRreader = null;
                IS_PSAM_POWER_UP = false;
                if (close == 0) {
                    bOpen = true;
                }

                return bOpen;
            } else {
                return false;
            }
        }
        // Any other slot value returns false without touching either reader.
        return false;
    }

    /**
     * 卡片的通信连接
     *
     * @param cardSlot 卡槽选择, 0=iccCard,1=samSlot1,2=samSlot2
     * @return 标准返回代码
     * @throws RemoteException
     */
    public int powerUp(byte cardSlot, byte[] atr) throws RemoteException {
        logfile.printLog(TAG + "===powerUp: " + cardSlot);
        // Powering down first discards any reader left open for this slot, so each powerUp starts
        // from a fresh IccManager and a failed powerUp also leaves the slot unpowered.
        powerDown(cardSlot);
        if (0 == cardSlot) {

            int open = 0;
            mICReader = new IccManager();
            // Returns open's code when it is non-zero, detect's code when that is non-zero, else
            // activate's result; e.g. open 0, detect 0, activate 12 returns 12 and sets
            // IS_USER_POWER_UP.
            open = mICReader.open(cardSlot, (byte) 1, (byte) 1);

            logfile.printLog(TAG + "===open: " + open);
            if (open == 0) {
                // detect card
                int detect = mICReader.detect();
                logfile.printLog(TAG + "===detect: " + detect);
                if (detect == 0) {
                    int activate = mICReader.activate(atr);
                    logfile.printLog(TAG + "===powerUp, activate: " + activate);
                    // A zero or negative activate result is still returned, but the flag stays
                    // false, so exchangeApdu keeps refusing this slot.
                    if (activate > 0 && atr != null) {
                        logfile.printLog("===atr: " + Funs.bytesToHexString(atr));
                        IS_USER_POWER_UP = true;
                    }
                    return activate;
                } else {
                    return detect;
                }
            } else {
                return open;
            }

        } else if (1 == cardSlot || 2 == cardSlot) {

            mPSAMRreader = new IccManager();

            // The SIM configuration is only logged; it does not change which path is taken.
            logfile.printLog(TAG + "===simConfig: " + getSIMConfig());
            {
                int open = mPSAMRreader.open(cardSlot, (byte) 1, (byte) 1);
                logfile.printLog(TAG + "===open: " + open);
                if (open == 0) {
                    // detect card
                    int detect = mPSAMRreader.detect();
                    logfile.printLog(TAG + "===detect: " + detect);

                    // Unlike slot 0, activate runs even when detect reports no card; the detect
                    // result is only logged.
                    int activate = mPSAMRreader.activate(atr);
                    logfile.printLog(TAG + "===activate: " + activate);

                    if (atr != null && activate > 0) {
                        IS_PSAM_POWER_UP = true;
                        logfile.printLog(TAG + "===atr: " + Funs.bytesToHexString(atr));
                    }
                    return activate;
                } else {
                    return open;
                }
            }
        } else {
            // Unknown slots return -1 after powerDown has already run, which does nothing for
            // them.
            logfile.printLog(TAG + "===powerUp error mode: " + cardSlot);
            return -1;
        }
    }


    /**
     * IC卡传输数据
     *
     * @param cardSlot      卡槽选择，0=iccCard,1=samSlot1,2=samSlot2
     * @param apdu          发送的apdu指令
     * @param expectRspLen  指令响应的期望长度
     * @return 指令响应数据及指令响应状态代码
     * @throws RemoteException
     */
    public byte[] exchangeApdu(byte cardSlot, byte[] apdu, int expectRspLen) throws RemoteException {
        // Same result rules as the other overload, but each call uses its own response buffer
        // instead of dataOut; e.g. expectRspLen 4096 gives a 4096-byte buffer while 100 still
        // gives 2048.
        if (apdu == null || apdu.length == 0) {
            logfile.printLog(TAG + "===exchangeApdu error apdu");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(TAG);
        builder.append("===cardSlot: ");
        builder.append(cardSlot);
        builder.append(", apdu:");
        logfile.printLog(builder.append(Funs.bytesToHexString(apdu)).append(", expectRspLen:").append(expectRspLen).toString());
        int ret = 0;

        // The response buffer is at least as large as dataOut, or expectRspLen when that is
        // larger, and apduSW is still the shared buffer.
        byte[] response = new byte[Math.max(expectRspLen, dataOut.length)];
        if (cardSlot == 0) {
            if (mICReader == null) {
                logfile.printLog(TAG + "===IC card is NULL");
                return null;
            }
            if (!IS_USER_POWER_UP) {
                logfile.printLog(TAG + "===mICReader is not power up");
                return null;
            }

            ret = mICReader.apduTransmit(apdu, apdu.length, response, apduSW);
            logfile.printLog(TAG + "===exchangeApdu response ret: " + ret);
            if (ret >= 2) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(apduSW));
                byte[] apduResp = new byte[ret];
                System.arraycopy(response, 0, apduResp, 0, ret);
                logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(apduResp));
                // apduSW is cleared as well because both overloads share it.
                Arrays.fill(response, (byte) 0x00);
                Arrays.fill(apduSW, (byte) 0x00);
                return apduResp;
            }

        } else if (1 == cardSlot || 2 == cardSlot) {
            if (mPSAMRreader != null) {
                if (!IS_PSAM_POWER_UP) {
                    logfile.printLog(TAG + "===PSAM is not power up");
                    return null;
                }
                ret = mPSAMRreader.apduTransmit(apdu, apdu.length, response, apduSW);
                logfile.printLog(TAG + "===exchangeApdu apduTransmit: " + ret);
                if (ret >= 2) {
                    logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(apduSW));
                    byte[] apduResp = new byte[ret];
                    System.arraycopy(response, 0, apduResp, 0, ret);
                    logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(apduResp));
                    Arrays.fill(response, (byte) 0x00);
                    Arrays.fill(apduSW, (byte) 0x00);
                    return apduResp;
                }
            }
        }
        // An unknown slot, a missing PSAM reader, or ret below 2 all end here with null.
        return null;
    }


}
