package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerix.base.application.BaseBinder;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;
import app.payment.CapabilityConfig;
import app.payment.LogUtil;
import listener.PinpadListener;
import logging.Logger;
import app.pboc.PbocFlow;
import app.pos.device.HexUtil;
import app.pos.device.PosConfig;
import app.pos.device.TlvUtil;

/**
 * Bridges PosSecurityManager PIN events to one PinpadListener. For each event it first sets the
 * matching online, encrypted or plain verify result in PosEmvCoreManager, then calls the listener.
 */
public class PinpadBinder extends BaseBinder {
    private PinpadListener pinpad_listener = null;
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private PinEventListener pinEventListener = new PinEventListener();
    /**
     * 0 selects the shuffled-keypad handling in onKeyboardShow; any other value forwards the
     * device layout unchanged.
     */
    private int keyBoardMode = 1;
    private byte[] randomKeys = null;
    private int SpButtonNum = 0;
    private boolean ListenerLock = false;

    /**
     * Decides whether onPedPinBlockRet strips the leading length byte (false) or passes the block
     * through raw (true).
     */
    private boolean isDukptKey = false;


    /**
     * Every callback swallows its own exceptions, so a failure inside one never reaches the
     * security service. That also means a failed step can leave the listener without a callback.
     */
    public class PinEventListener implements PosSecurityManager.EventListener {
        private PinEventListener() {
        }

        @Override
        public void onHwSensorTriggered(PosSecurityManager posSecuritymanager, int i, byte[] abyte0, byte[] abyte1) {
            LogUtil.log("onHwSensorTriggered:", i, this.getClass());
        }

        @Override
        public void onInfo(PosSecurityManager posSecuritymanager, int i, int j) {
            Logger.debug(this.getClass(), "onKeyboardonInfo:" + i + " " + j);
        }

        @Override
        public void onHwSelfCheckRet(PosSecurityManager posSecuritymanager, int i, int j) {
            LogUtil.log("onHwSelfCheckRet:", i, this.getClass());
        }

        @Override
        public void onPedPinBlockRet(PosSecurityManager posSecuritymanager, int i, byte abyte[]) {
            try {
                byte abyte0[];
                Logger.debug(this.getClass(), "onPedPinBlockRet: length = " + abyte.length);

                if (!isDukptKey) {
                    // first byte holds the length of the PIN block that follows
                    abyte0 = new byte[abyte[0]];
                    System.arraycopy(abyte, 1, abyte0, 0, abyte[0]);
                    String pin = HexUtil.toString(abyte0, 0, abyte0.length);
                    // Unregister before reporting, so no further device callback for this finished
                    // entry reaches pinpad_listener.
                    mPosSecManager.unregisterListener(pinEventListener);
                    TlvUtil.clear();
                    PinBeepStart();
                    //设置联机PIN验证成功
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(pin.getBytes(), false);
                } else {
                    mPosSecManager.unregisterListener(pinEventListener);
                    TlvUtil.clear();
                    PinBeepStart();
                    //设置联机PIN验证成功
                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                    pinpad_listener.onConfirm(abyte, false);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onPedVerifyPin(PosSecurityManager posSecuritymanager, int i, byte abyte0[]) {
            try {
                Logger.debug(this.getClass(), "onPedVerifyPin:" + i);
                if (abyte0 != null)
                    Logger.debug(this.getClass(), "onPedVerifyPin:" + HexUtil.toHex(abyte0, abyte0.length));
                // A null array, or one shorter than three bytes, throws here. The catch below
                // swallows it, so neither the EMV core nor pinpad_listener hears a result.
                byte byte0 = (byte) abyte0[1];// onPedVerifyPin返回的卡片状态值
                byte byte1 = (byte) abyte0[2];// onPedVerifyPin返回的卡片状态值
                // This packs the two status bytes into one code: 0x63 0xC2 gives 0x63C2 = 25538. A
                // first byte of 0x80 or more overflows the short, so 0x90 0x00 logs as -28672.
                short word0 = (short) ((short) ((byte0 & 0xff) << 8) + (short) (byte1 & 0xff));
                Logger.debug(this.getClass(), "errorcode:" + word0);
                // 0x90 0x00 is the only status taken as success. The result setter is chosen by
                // pinVerifyType, where 1 means encrypted offline and anything else plain.
                if (byte0 == (byte) 0x90 && byte1 == 0x00) {
                    Logger.debug(this.getClass(), "脱机密文验证成功!设置内核验证结果标志为0");
                    if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(0);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(0);
                    }

                    pinpad_listener.onConfirm(null, true);
                } else if (byte0 == (byte) 0x63 && (byte1 & (byte) 0xC0) == (byte) 0xC0) {
                    Logger.debug(this.getClass(), "脱机密文验证失败!还有" + (byte) (byte1 - (byte) 0xc0) + "次机会!");
                    if (byte1 == (byte) 0xc0) {
                        Logger.debug(this.getClass(), "设置-22验证码");
                        if (PosConfig.getInstance().getPinVerifyType() == 1) { //脱机密文
                            PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                        } else {
                            PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                        }
                    } else {
                        if (PosConfig.getInstance().getPinVerifyType() == 1) {
                            if (PbocFlow.getInstance().getStatus() != 0) {
                                Logger.error(this.getClass(), "脱机密文随机码获取失败");
                                // 27013 is 0x6985 in the same two-byte form. This replaces the
                                // card status reported to pinpad_listener when the card random
                                // number step failed.
                                word0 = 27013;
                            }
                        }
                    }
                    pinpad_listener.onError(word0);
                } else if (byte0 == (byte) 0x69 && (byte1 == (byte) 0x83 || byte1 == (byte) 0x84)) {
                    Logger.error(this.getClass(), "脱机密文验证失败!69或83错误,设置-22验证码");
                    if (PosConfig.getInstance().getPinVerifyType() == 1) { //脱机密文
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-22);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-22);
                    }
                    pinpad_listener.onError(word0);
                } else {
                    Logger.error(this.getClass(), "脱机密文验证失败!设置-4验证码");
                    if (PosConfig.getInstance().getPinVerifyType() == 1) { //脱机密文
                        PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-4);
                    } else {
                        PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-4);
                    }
                    pinpad_listener.onError(word0);
                }
            } catch (Exception e) {

            }
        }

        /**
         * The listener is unregistered and the TLV cache cleared before the switch, so every error
         * code ends the current entry. Code i 131 is online PIN, and 134 and 135 are offline.
         * pinVerifyType 1 selects the encrypted offline result, 0 plain offline, 2 online.
         */
        @Override
        public void onError(PosSecurityManager posSecuritymanager, int i, int j) {
            Logger.debug(this.getClass(), "onError:" + i + " " + j);
            mPosSecManager.unregisterListener(pinEventListener);
            TlvUtil.clear();
            try {
                switch (j) {
                    case 2:
                        PinBeepStart();
                        if (i == 131) {//联机密码
                            Logger.debug(this.getClass(), "联机密码输入完成，验证码0");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                        }
                        pinpad_listener.onConfirm(null, true);
                        break;
                    case 64522:
                        if (i == 135 || i == 134) {
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                            }
                        }

                        pinpad_listener.onError(j);
                        return;
                    case 64519:
                        if (i == 135 || i == 134) {
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                            }
                        }

                        pinpad_listener.onError(j);
                        return;
                    case 64520:
                        if (i == 135 || i == 134) {
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-2);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-2);
                            }
                        }
                        pinpad_listener.onError(j);
                        return;
                    // These three codes are all treated as cancel. In E-Data mode with EMV load
                    // allowed, the cancel becomes a PIN bypass and is reported as a confirm.
                    // Otherwise the core gets -7 and the listener gets onCancel.
                    case 65533:
                    case 65531:
                    case 64524:
                        PinBeepStart();
                        if (CapabilityConfig.getInstance().isPinPadReady()) {
                            Logger.debug(this.getClass(), "Pinpad input Cancel E-Data Mode, pin verify type--" + PosConfig.getInstance().getPinVerifyType());
                            Logger.debug(this.getClass(), "Pinpad input Cancel E-Data Mode, is support pin by pass--" + CapabilityConfig.getInstance().isEmvLoadAllowed());
                            if (CapabilityConfig.getInstance().isEmvLoadAllowed()) {
                                if (PosConfig.getInstance().getPinVerifyType() == 1) {
                                    Logger.debug(this.getClass(), "脱机密文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 0) {
                                    Logger.debug(this.getClass(), "脱机明文pin直接确认输入,强制pin by pass，验证码 -14");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 2) {
                                    Logger.debug(this.getClass(), "联机pin直接确认输入,强制pin by pass，验证码 0");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                                }
                                pinpad_listener.onConfirm(null, true);
                            } else {
                                //按取消键
                                if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                    Logger.debug(this.getClass(), "脱机密文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 0) {//脱机明文
                                    Logger.debug(this.getClass(), "脱机明文pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                                } else if (PosConfig.getInstance().getPinVerifyType() == 2) { //联机密文
                                    Logger.debug(this.getClass(), "联机pin取消，验证码 -7");
                                    PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                                }
                                pinpad_listener.onCancel();
                            }
                        } else {
                            Logger.debug(this.getClass(), "Pinpad input Cancel common Mode");
                            //按取消键
                            if (i == 131) {//联机密码
                                Logger.debug(this.getClass(), "联机密码用户取消,验证码-7");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                            } else if (i == 135 || i == 134) {
                                Logger.debug(this.getClass(), "脱机密码用户取消,验证码-7");
                                if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                    PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-7);
                                } else {
                                    PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-7);
                                }
                            }
                            pinpad_listener.onCancel();
                        }

                        return;
                    // The confirm key was pressed with no digits. For online PIN this counts as
                    // bypass (0) only when emvLoadAllowed is set, otherwise -14. The listener is
                    // told confirm either way.
                    case 65532:
                        PinBeepStart();
                        if (i == 131) {//确认时按确认键
                            if (CapabilityConfig.getInstance().emvLoadAllowed) {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        }

                        pinpad_listener.onConfirm(null, true);
                        return;
                    case 65230:
                        if (i == 131) {//联机密码
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-7);
                        }
                        pinpad_listener.onError(j);
                        return;
                    // Same empty-confirm rule as 65532, except that offline entry also reports -14
                    // here.
                    case 65231:
                        if (i == 131) {//联机密码
                            if (CapabilityConfig.getInstance().emvLoadAllowed) {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,强制pin by pass，验证码 0");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(0);
                            } else {
                                Logger.debug(this.getClass(), "联机密码直接确认输入,验证码-14");
                                PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                            }
                        } else if (i == 134 || i == 135) {
                            Logger.debug(this.getClass(), "脱机密码直接确认，验证码-14");
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                            }

                        }
                        pinpad_listener.onConfirm(null, true);
                        return;
                    case 65229:
                        pinpad_listener.onError(j);
                        return;
                    case 65535:
                        if (i == 131) {//联机密码
                            Logger.error(this.getClass(), "联机密码输入超时,验证码-14");
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-14);
                        } else if (i == 134) {
                            Logger.error(this.getClass(), "脱机密码输入超时,验证码-14");
                            if (PosConfig.getInstance().getPinVerifyType() == 1) {//脱机密文
                                PosEmvCoreManager.getDefault().EmvSetEncryPinResult(-14);
                            } else {
                                PosEmvCoreManager.getDefault().EmvSetPlainVerifyResult(-14);
                            }
                        }
                        pinpad_listener.onError(j);
                        return;
                    // Any unlisted code gives online entry -13. Offline entry gets no core result,
                    // only the listener error.
                    default:
                        if (i == 131) {
                            PosEmvCoreManager.getDefault().EmvSetOnlinePinResult(-13);
                        }
                        pinpad_listener.onError(j);
                        return;
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onKeyboardInput(PosSecurityManager posSecuritymanager, int i) {
            LogUtil.log("onKeyboardInput:", i, this.getClass());
            // Only key codes 0 to 0x24 beep and are forwarded; anything else is logged and
            // dropped.
            if (0 <= i && i <= 0x24) {
                PinBeepStart();
                try {
                    pinpad_listener.onInput(i, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPedKeyManageRet(PosSecurityManager posSecuritymanager, int i) {
            LogUtil.log("onPedKeyManageRet:", i, this.getClass());
        }

        @Override
        public void onKeyboardShow(PosSecurityManager posSecuritymanager, byte abyte0[], int i) {
            byte abyte2[];
            int j;
            Logger.debug(this.getClass(), "onKeyboardShow: length = " + abyte0.length + " data = " + HexUtil.toHex(abyte0, abyte0.length));
            LogUtil.log("onKeyboardShow: timeout = ", i, this.getClass());
            // While ListenerLock is set, later layout events are dropped, so only the first layout
            // reaches pinpad_listener.
            if (ListenerLock) {
                return;
            }
            try {
                ListenerLock = true;
                // SpButtonNum records the layout size as sent by the device, before any
                // reordering.
                SpButtonNum = abyte0.length;
                // Mode 0 is the shuffled keypad. randomKeys keeps the real layout, and the copy
                // sent for display gets '1'..'9' at slots 0-8 and '0' at slot 10. Slot 9 and any
                // slot past 10 keep the device bytes. A layout shorter than 11 bytes throws, and
                // the catch means onPinpadShow is never called.
                if (keyBoardMode == 0) {
                    randomKeys = new byte[abyte0.length];
                    j = abyte0.length;
                    abyte2 = new byte[j];
                    System.arraycopy(abyte0, 0, randomKeys, 0, abyte0.length);
                    System.arraycopy(abyte0, 0, abyte2, 0, abyte0.length);
                    // keys shown in order: '1'..'9' then '0'
                    abyte2[0] = (byte) 49;
                    abyte2[1] = (byte) 50;
                    abyte2[2] = (byte) 51;
                    abyte2[3] = (byte) 52;
                    abyte2[4] = (byte) 53;
                    abyte2[5] = (byte) 54;
                    abyte2[6] = (byte) 55;
                    abyte2[7] = (byte) 56;
                    abyte2[8] = (byte) 57;
                    abyte2[10] = (byte) 48;
                    Logger.debug(this.getClass(), "onKeyboardShow: 乱序按键 " + HexUtil.toHex(randomKeys, randomKeys.length));
                    Logger.debug(this.getClass(), "onKeyboardShow: Random button " + HexUtil.toHex(randomKeys, randomKeys.length));
                    Logger.debug(this.getClass(), "onKeyboardShow: 顺序按键" + HexUtil.toHex(abyte2, j));
                    Logger.debug(this.getClass(), "onKeyboardShow: Sequence button " + HexUtil.toHex(abyte2, j));
                    pinpad_listener.onPinpadShow(abyte2);
                    return;
                }

                pinpad_listener.onPinpadShow(abyte0);
            } catch (Exception e) {
            }
        }


    }

    /**
     * This receiver acts only when the "state" extra is 1; a missing extra reads as -1 and is
     * ignored.
     */
    public class sensorBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.debug(this.getClass(), "进入sensorBroadcastReceiver");
            Logger.debug(this.getClass(), "Enter the sensorBroadcastReceiver");

            int level = intent.getIntExtra("state", -1);
            if (level != 1)
                return;
            try {
                String value = KeyTools.GetKeyString(1, 16);
                if (value != null) {
                    validateSdkVersion("2.1.26_20170608");
                    mPosSecManager.PedSetWriteKeyResult(1, 0);
                }

                // This runs whether or not a key string was found, but it is skipped if either
                // earlier call throws.
                KeyTools.deleteAllPersistFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
