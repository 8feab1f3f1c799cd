package pinpad;

import android.content.Context;

import app.device2.DeviceFeature;
import comm.frame.Transport;
import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.pincontrol.PinControl;
import common.MathUtil;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import keydata.KeySlot;
import keydb.KeyDbAccess;
import app.util.HexUtil;
import util3.Logger;
import util3.PinBuffer;

/**
 * PIN entry and key operations on the built-in key store through Ddi, or through an external
 * pinpad when deviceMode is EXTERNAL.
 */
public class HsmCrypto implements PinpadDevice {

    public PinControl pinControl = null;
    public Timer timer;
    public Context context;
    public boolean ready;
    public KeypadLayout randomMode;
    public KeyboardKey clearMode;
    public PinBuffer pinBuffer;
    public Visibility displayMode;
    public KeyStorage deviceMode;
    public KeypadView eventListener;
    public PinPad externalDevice;//外接密码键盘
    public KeyInputListener inputListener;
    public PinInputListener2 inputCallback;
    public boolean chunkedMode = false;
    public byte[] iv;
    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;
    public Transport configSource = null;

    public interface KeyInputListener {
        /**
         * @param retCode 0 success;
         *                -7003 no PIN;
         *                -7004 PIN input canceled;
         *                -7009 keyboard error;
         *                -7999 other error.
         */
        void onInputResult2(int retCode);

        /**
         * @param key pressed button:
         *            0x08 for backspace;
         *            0xFE for clear;
         *            0x2A for a digit on the on-screen pad;
         *            otherwise the key code read from the keypad.
         */
        void onSendKey(byte key);
    }

    /**
     * Cancels PIN entry and reports -7004 to the key listener, which is then dropped so it is not
     * told twice. In external mode the external pad command is also cancelled and inputCallback
     * gets -7004. Returns false if any step throws, including a missing or unlinked native method.
     */
    @Override
    public boolean isPinComplete() {
        try {
            cancelPinInput();
            if (inputListener != null) {
                inputListener.onInputResult2(-7004);
                inputListener = null;
            }
            if (deviceMode == KeyStorage.EXTERNAL) {
                Logger.debug("cancel ext pin pad");
                externalDevice.cancelCommand();

                if (inputCallback != null) {
                    inputCallback.onInputResult(-7004, null);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends a MAC request through ioctl 9 and returns its status. retData receives the device
     * output and must be large enough for it. Returns -6 for a mode other than CBC or X919, and -1
     * when keyIndex has no key slot.
     */
    public final int calcMac(CipherMode2 mode, int keyIndex, KeyType2 keyType, byte[] data, byte[] retData) {
        int[] rlen = new int[1];
        // The 64 spare bytes cover the 13-byte header in front of the data.
        final byte[] buf = new byte[data.length + 64];
        int writeIndex;
        int algorithm;
        switch (mode) {
            case CBC:
                algorithm = 0x04;
                break;
            case X919:
                algorithm = 0x05;
                break;
            default:
                return -6;
        }
        // Byte 0 is the algorithm code; bytes 1 to 4 stay zero.
        buf[0] = (byte) algorithm;
        buf[1] = (byte) 0;
        buf[2] = (byte) 0;
        buf[3] = (byte) 0;
        buf[4] = (byte) 0;

        KeyDbAccess db = new KeyDbAccess();
        KeySlot slot = db.getKeySlot(keyIndex);
        db.close();
        if (slot == null) {
            return -1;
        }
        // The key type picks which index of the slot is used. Any other type falls back to the
        // slot's default index.
        if (keyType == KeyType2.MACKEY) {
            writeIndex = slot.getMacKeyIndex();
        } else if (keyType == KeyType2.TDKEY) {
            writeIndex = slot.getDataKeyIndex();
        } else if (keyType == KeyType2.PINKEY) {
            writeIndex = slot.getPinKeyIndex();
        } else {
            writeIndex = slot.getDefaultKeyIndex();
        }
        Logger.debug("readIdx {}", writeIndex);

        // offset 5: 4 bytes key index, offset 9: 4 bytes data length, offset 13: data
        byte[] writeindexBytes = HexUtil.intToBytes(writeIndex);
        byte[] dataLenByte = HexUtil.intToBytes(data.length);

        System.arraycopy(writeindexBytes, 0, buf, 5, 4);
        System.arraycopy(dataLenByte, 0, buf, 9, 4);
        int cmdOffset = 13;
        System.arraycopy(data, 0, buf, cmdOffset, data.length);
        // cmdOffset ends as the packet length, e.g. 16 bytes of data give 29.
        cmdOffset += data.length;

        int ret;
        // The key store is opened only for the ioctl and closed right after, whatever the result.
        Ddi.ddi_innerkey_open();
        //按格式发送数据包
        ret = Ddi.ddi_innerkey_ioctl_for_java(9, cmdOffset, buf, rlen, retData);
        Ddi.ddi_innerkey_close();
        Logger.debug("ddi_innerkey_ioctl_for_java ret:{} wlen:{}", ret, rlen[0]);
        return ret;
    }

    /**
     * 非回调的方式
     */
    @Override
    public byte[] getPinData(int pinKeyIndex, int[] devHandle, byte[] pinBlock) {
        // Sends a tag-length-value request built from the PIN key index, cipher mode, optional IV
        // and the first 6 bytes of pinBlock. It goes as command 11 to handle devHandle[0] and
        // returns 8 bytes of the reply. Returns null for a null handle, a missing key slot or a
        // failing command, and cancels PIN input in the last two cases.
        if (devHandle == null) {
            return null;
        }

        KeyDbAccess db = new KeyDbAccess();
        KeySlot slot = db.getKeySlot(pinKeyIndex);
        db.close();
        if (slot == null) {
            Logger.warn("没有tpk密钥");
            Ddi.ddi_pin_input_cancel();
            return null;
        }
        int tpkIdx = slot.getPinKeyIndex();

        Logger.debug("tpkIdx {}", tpkIdx);
        // records of a 1-byte tag, a 2-byte length and the value
        byte[] kekGroup0 = new byte[512];

        // Tag 01, length 1, value 01.
        kekGroup0[0] = 0x01;
        kekGroup0[1] = 0x00;
        kekGroup0[2] = 0x01;
        kekGroup0[3] = 0x01;

        // Tag 02, length 2: the high byte is always 0 and the low byte is the PIN key index cut to
        // 8 bits.
        kekGroup0[4] = 0x02;
        kekGroup0[5] = 0x00;
        kekGroup0[6] = 0x02;
        kekGroup0[7] = 0x00;
        kekGroup0[8] = (byte) tpkIdx;

        // Tag 03, length 1: 1 for CBC, 0 for any other mode.
        kekGroup0[9] = 0x03;
        kekGroup0[10] = 0x00;
        kekGroup0[11] = 0x01;
        kekGroup0[12] = (byte) (cipherMode == CipherModeOwf.CBC ? 1 : 0);
        int offset = 13;
        // Tag 04 carries the IV only in CBC mode with a non-empty IV. Otherwise it is left out and
        // tag 05 starts at offset 13; with an 8-byte IV it starts at 24.
        if (cipherMode == CipherModeOwf.CBC) {
            if (iv != null && iv.length != 0) {
                kekGroup0[13] = 0x04;
                byte[] ivlen = HexUtil.shortToBytes((short) iv.length);
                kekGroup0[14] = ivlen[0];
                kekGroup0[15] = ivlen[1];
                System.arraycopy(iv, 0, kekGroup0, 16, iv.length);
                offset = 16 + iv.length;
            }
        }

        // Tag 05, length 6, so pinBlock must hold at least 6 bytes. Without an IV the request is
        // 22 bytes; with an 8-byte IV it is 33.
        kekGroup0[offset++] = 0x05;
        kekGroup0[offset++] = 0x00;
        kekGroup0[offset++] = 0x06;
        System.arraycopy(pinBlock, 0, kekGroup0, offset, 6);
        offset += 6;


        Logger.debug("kekLen:{} data:{}", offset, HexUtil.toHex(kekGroup0));
        byte[] retData = new byte[128];

        int[] wlen = new int[1];
        int status = Ddi.ddi_pinpad_deal_cmd(devHandle[0], 11, 1, offset, kekGroup0, wlen, retData);
        if (status != 0) {
            status = Ddi.ddi_pin_input_cancel();
            Logger.debug("ddi_pin_input_cancel result:{}", status);
            return null;
        }
        Logger.debug("pinblock {}", "<masked>");
        Logger.debug("ddi_pinpad_opendevice devhandle:{}", devHandle[0]);
        byte[] ret = new byte[8];
        // The PIN block is the 8 bytes that follow the first 3 bytes of the reply.
        System.arraycopy(retData, 3, ret, 0, 8);
        return ret;
    }

    /**
     * Min and max lengths come from a sorted copy, so the caller's order does not matter here;
     * pinLen must not be empty.
     */
    public final void startPinInput(final int[] pinLen, int timeout) {
        final int[] sortedPinLen = Arrays.copyOf(pinLen, pinLen.length);
        Arrays.sort(sortedPinLen);
        final int minPinLen = sortedPinLen[0];
        final int maxPinLen = sortedPinLen[Math.max(0, sortedPinLen.length - 1)];
        Logger.debug("doOnStartGetPinPress min {}", minPinLen);
        Logger.debug("doOnStartGetPinPress max {}", maxPinLen);

        // activate keyboard pin input
        int result = Ddi.ddi_pin_input(minPinLen, maxPinLen, timeout, 1);
        Logger.debug("ddi_pin_input return {}", result);

        // A missing native entry point for the random-mode call is logged and entry continues.
        // FIXED maps to 1, RANDOM to 0, and a null randomMode leaves the device setting as is.
        try {
            if (randomMode != null) {
                switch (randomMode) {
                    case FIXED:
                        Ddi.ddi_pin_set_random_mode(1);
                        break;
                    case RANDOM:
                    default:
                        Ddi.ddi_pin_set_random_mode(0);
                        break;
                }
            }
        } catch (NoSuchMethodError | UnsatisfiedLinkError ex) {
            Logger.error("ddi_pin_set_random_mode error: {}", ex);
        }

        if (ready) {
            Ddi.ddi_key_open();
        }

        // A fresh buffer on each start drops digits from an earlier entry.
        pinBuffer = new PinBuffer();

        // The on-screen pad is opened only when the device supports it and ready is false, the
        // same case in which inputPin2 polls pad events.
        if (DeviceFeature.supportsPinControl()) {
            if (!ready) {
                pinControl = new PinControl(0);
                pinControl.open_pincontrol();
                pinControl.set_asterisk_count(minPinLen, maxPinLen);
                int mode = loadPinpadMode();
                // A stored pad mode of 0 falls back to the eventListener ordinal when one is set.
                if (0 == mode) {
                    if (null != eventListener) {
                        mode = eventListener.ordinal();
                    }
                }
                pinControl.set_pinmode(mode);
                pinControl.show_new_pad();
            }
        }

    }

    /**
     * Polls for keys every 200 ms and reports the outcome through listener. Returns 0 once polling
     * is scheduled, -2 for a null listener after cancelling entry, and -1 when isReady() is true
     * or starting fails.
     */
    public final int inputPin2(final int[] pinLen, final int timeout, final KeyInputListener listener) {
        try {
            Logger.debug("call inputPin, timeout:{}", timeout);
            // Sorts the caller's array in place.
            Arrays.sort(pinLen);
            if (listener == null) {
                cancelPinInput();
                return -2;
            } else if (isReady()) {
                return -1;
            }
            inputListener = listener;
            startPinInput(pinLen, timeout);
            timer = new Timer();
            // Hardware key polling is used when the device lacks pin control or ready is true;
            // otherwise events come from the on-screen pad opened in startPinInput.
            TimerTask task = !DeviceFeature.supportsPinControl() || ready ? new TimerTask() {
                int ret;

                @Override
                public void run() {

                    Arrays.fill(keyBuf, (byte) 0x00);
                    ret = Ddi.ddi_pin_input_press(keyBuf);
                    Logger.debug("ddi_pin_input_press ret:{}", ret);
                    switch (ret) {

                        case 0:
                            clearKeyState();

                            // Enter finishes only when the buffered length equals one of the
                            // allowed lengths; otherwise the key is ignored and polling goes on.
                            // An allowed length of 0 reports -7003.
                            if (keyBuf[0] == 0x0D) {
                                // enter: finish only when the entered length is one of the allowed lengths
                                for (int len : pinLen) {
                                    if (len == pinBuffer.getBytes().length) {
                                        cancelPinInput();
                                        listener.onInputResult2(pinBuffer.getBytes().length > 0 ? 0 : -7003);
                                        return;
                                    }
                                }
                            } else if (keyBuf[0] == 0x18) {
                                // cancel
                                cancelPinInput();
                                listener.onInputResult2(-7004);
                                return;
                            } else if (keyBuf[0] == (byte) 0xFE) {
                                // clear
                                if (KeyboardKey.BACKSPACE.equals(clearMode)) {
                                    pinBuffer.backspace();
                                    listener.onSendKey((byte) 0x08);
                                } else {
                                    pinBuffer.clear();
                                    listener.onSendKey((byte) 0xFE);
                                }
                            } else {
                                // digit
                                pinBuffer.append(keyBuf[0]);
                                listener.onSendKey(keyBuf[0]);
                            }
                            break;
                        // -2 and 1 are keyboard errors (-7009). -3 is skipped so the next tick
                        // polls again, and -5 counts as a cancel.
                        case -2:
                        case 1:
                            cancelPinInput();
                            listener.onInputResult2(-7009);
                            break;
                        case -3:
                            break;
                        case -5:
                            clearKeyState();
                            cancelPinInput();
                            listener.onInputResult2(-7004);
                            break;
                        default:
                            cancelPinInput();
                            listener.onInputResult2(-7999);
                    }
                }

                byte[] keyBuf = new byte[2];
            } : new TimerTask() {
                int ret;
                int[] ptype = new int[1];
                int[] plen = new int[1];
                byte[] pdata = new byte[1024];

                @Override
                public void run() {
                    ret = pinControl.get_next_event(ptype, plen, pdata);
                    // Only a positive return carries an event; anything else waits for the next
                    // tick.
                    if (ret > 0) {
                        switch (ptype[0]) {
                            // Type 4 is a digit and type 5 a clear. Digits are stored as '*', so
                            // pinBuffer only tracks the count here. Asterisks are redrawn only
                            // when displayMode is VISIBLE.
                            case 4:
                            case 5:
                                clearKeyState();
                                if (ptype[0] == 5) {
                                    if (KeyboardKey.BACKSPACE.equals(clearMode)) {
                                        pinBuffer.backspace();
                                        if (Visibility.VISIBLE.equals(displayMode)) {
                                            pinControl.display_asterisk(pinBuffer.getBytes().length);
                                        }
                                        listener.onSendKey((byte) 0x08);
                                    } else {
                                        pinBuffer.clear();
                                        if (Visibility.VISIBLE.equals(displayMode)) {
                                            pinControl.display_asterisk(pinBuffer.getBytes().length);
                                        }
                                        listener.onSendKey((byte) 0xFE);
                                    }
                                } else {
                                    pinBuffer.append((byte) '*');
                                    if (Visibility.VISIBLE.equals(displayMode)) {
                                        pinControl.display_asterisk(pinBuffer.getBytes().length);
                                    }
                                    listener.onSendKey((byte) '*');
                                }
                                break;
                            // Type 1 cancels and type 6 reports a keyboard error; both close the
                            // pad first.
                            case 1:
                                clearKeyState();
                                pinControl.exit_check();
                                pinControl.hide_surface();
                                cancelPinInput();
                                listener.onInputResult2(-7004);
                                break;
                            case 6:
                                pinControl.exit_check();
                                pinControl.hide_surface();
                                cancelPinInput();
                                listener.onInputResult2(-7009);
                                break;
                            // Types 2 and 3 confirm. As with hardware keys, only a length listed
                            // in pinLen ends entry, and the break leaves only the length loop.
                            case 2:
                            case 3:
                                clearKeyState();
                                if (pinLen == null) {
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    cancelPinInput();
                                    listener.onInputResult2(pinBuffer.getBytes().length > 0 ? 0 : -7003);
                                } else {
                                    for (int len : pinLen) {
                                        if (len == pinBuffer.getBytes().length) {
                                            pinControl.exit_check();
                                            pinControl.hide_surface();
                                            Logger.debug("上报确认按键");
                                            cancelPinInput();
                                            listener.onInputResult2(pinBuffer.getBytes().length > 0 ? 0 : -7003);
                                            break;
                                        }
                                    }
                                }
                                break;
                            default:
                                pinControl.exit_check();
                                pinControl.hide_surface();
                                cancelPinInput();
                                listener.onInputResult2(-7999);
                                break;
                        }
                    }
                }
            };
            // The first poll runs immediately.
            timer.schedule(task, 0, 200);
        } catch (Exception ex) {
            cancelPinInput();
            if (listener != null) {
                listener.onInputResult2(-7999);
            }
            ex.printStackTrace();
            return -1;
        } catch (NoSuchMethodError ex) {
            cancelPinInput();
            if (listener != null) {
                listener.onInputResult2(-7999);
            }
            ex.printStackTrace();
            return -1;
        } catch (UnsatisfiedLinkError e) {
            cancelPinInput();
            if (listener != null) {
                listener.onInputResult2(-7999);
            }
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * A null algorithm leaves the current one in place.
     */
    @Override
    public void setAlgorithm(CipherAlgorithm algorithm) {
        if (algorithm == null) {
            return;
        }
        this.keyAlgorithm = algorithm;
    }

    /**
     * Collects a PIN and returns an 8-byte encrypted block through callback. After validation,
     * failures report an 8-byte zero array rather than null. Returns -2 on bad arguments, -1 if
     * starting throws, and otherwise the result of starting input.
     */
    @Override
    public int verifyOnline(final int[] pinLen, final int timeout, final byte[] panBlock, final int keyIndex, final PinInputListener2 callback) {
        try {
            // panBlock must be exactly 6 bytes, pinLen non-empty, and timeout and keyIndex
            // non-negative.
            if (panBlock == null || panBlock.length != 6 || pinLen == null || pinLen.length == 0 || timeout < 0 || keyIndex < 0 || callback == null) {
                Logger.warn("panBlock error");
                cancelPinInput();
                return -2;
            }

            if (deviceMode == KeyStorage.EXTERNAL) {
                Logger.debug("keyIndex:{} TransactionISN:{}", keyIndex, HexUtil.toHex(panBlock));
                // The first and last elements are passed as min and max, so pinLen must already be
                // sorted ascending.
                return externalDevice.inputOfflinePinWithKey(pinLen[0], pinLen[pinLen.length-1], timeout, panBlock, new PinInputListener2() {
                    @Override
                    public void onInputResult(int retCode, byte[] arpc) {
                        if (retCode == 0 && arpc != null && arpc.length == 8) {
                            // deviceMode reads INTERNAL only while cryptDirect runs and is
                            // restored right after.
                            deviceMode = KeyStorage.INTERNAL;
                            byte[] ret = cryptDirect(keyIndex, KeyType2.PINKEY, arpc, arpc.length, CryptoDirection.ENCRYPT);
                            deviceMode = KeyStorage.EXTERNAL;
                            Logger.debug("pb:{}", ret != null ? "<masked>" : null);
                            if (ret != null) {
                                callback.onInputResult(0, ret);
                            } else {
                                callback.onInputResult(-1, new byte[8]);
                            }
                        } else {
                            callback.onInputResult(retCode, new byte[8]);
                        }
                    }

                    @Override
                    public void onSendKey(byte keyCode) {
                    }
                });
            }

            return inputPin(pinLen, timeout, new KeyInputListener() {
                @Override
                public void onInputResult2(int retCode) {
                    Logger.debug("onInputResult retCode:{}", retCode);
                    if (retCode == 0) {

                        KeyDbAccess db = new KeyDbAccess();
                        KeySlot slot = db.getKeySlot(keyIndex);
                        db.close();
                        // A missing slot is allowed only for DUKPT, in which case key index 0 is
                        // sent.
                        if (slot == null && !CipherAlgorithm.DUKPT.equals(keyAlgorithm)) {
                            Logger.warn("没有tpk密钥");
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        int tpkIdx = 0;
                        if (slot != null) {
                            tpkIdx = slot.getPinKeyIndex();
                            Logger.debug("tpkIdx {}", tpkIdx);
                        }

                        // Requires chunkedMode; without it the entered PIN is discarded and -7999
                        // reported.
                        boolean ret_new = chunkedMode;
                        if (!ret_new) {
                            Logger.warn("should support new API");
                            Ddi.ddi_pin_input_cancel();
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        int[] dev = new int[10];
                        int retLoad = Ddi.ddi_pinpad_opendevice(0, dev);
                        Logger.debug("ddi_pinpad_opendevice ret:{}", retLoad);
                        Logger.debug("ddi_pinpad_opendevice devhandle:{}", dev[0]);
                        if (retLoad != 0) {
                            int tmpret = Ddi.ddi_pin_input_cancel();
                            Logger.debug("ddi_pin_input_cancel result:{}", tmpret);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        // records of a 1-byte tag, a 2-byte length and the value
                        byte[] kekGroup0 = new byte[512];

                        kekGroup0[0] = 0x01;
                        kekGroup0[1] = 0x00;
                        kekGroup0[2] = 0x01;
                        kekGroup0[3] = 0x01;

                        kekGroup0[4] = 0x02;
                        kekGroup0[5] = 0x00;
                        kekGroup0[6] = 0x02;
                        kekGroup0[7] = 0x00;
                        kekGroup0[8] = (byte) tpkIdx;

                        kekGroup0[9] = 0x03;
                        kekGroup0[10] = 0x00;
                        kekGroup0[11] = 0x01;
                        kekGroup0[12] = (byte) (cipherMode == CipherModeOwf.CBC ? 1 : 0);
                        int offset = 13;
                        if (cipherMode == CipherModeOwf.CBC) {
                            if (iv != null && iv.length != 0) {
                                kekGroup0[13] = 0x04;
                                byte[] ivlen = HexUtil.shortToBytes((short) iv.length);
                                kekGroup0[14] = ivlen[0];
                                kekGroup0[15] = ivlen[1];
                                System.arraycopy(iv, 0, kekGroup0, 16, iv.length);
                                offset = 16 + iv.length;
                            }
                        }

                        // Same request layout as getPinData, with panBlock in tag 05.
                        kekGroup0[offset++] = 0x05;
                        kekGroup0[offset++] = 0x00;
                        kekGroup0[offset++] = 0x06;
                        System.arraycopy(panBlock, 0, kekGroup0, offset, 6);
                        offset += 6;


                        Logger.debug("kekLen:{} data:{}", offset, HexUtil.toHex(kekGroup0));
                        byte[] retData = new byte[128];

                        int[] wlen = new int[1];
                        int status = Ddi.ddi_pinpad_deal_cmd(dev[0], 11, 1, offset, kekGroup0, wlen, retData);
                        if (status != 0) {
                            int tmpret = Ddi.ddi_pin_input_cancel();
                            Logger.debug("ddi_pin_input_cancel result:{}", tmpret);
                            callback.onInputResult(-7999, new byte[8]);
                            return;
                        }
                        // The device is closed and PIN input cancelled only after the reply has
                        // been read.
                        int tmpret = Ddi.ddi_pinpad_closedevice(0, dev);
                        Logger.debug("ddi_pinpad_closedevice ret:{}", tmpret);
                        Logger.debug("pinblock {}", "<masked>");
                        Logger.debug("ddi_pinpad_opendevice devhandle:{}", dev[0]);

                        status = Ddi.ddi_pin_input_cancel();
                        Logger.debug("ddi_pin_input_cancel result:{}", status);

                        byte[] ret = new byte[8];
                        System.arraycopy(retData, 3, ret, 0, 8);
                        callback.onInputResult(0, ret);
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        callback.onInputResult(retCode, new byte[8]);
                    }
                }

                @Override
                public void onSendKey(byte keyCode) {
                    callback.onSendKey(keyCode);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Each call resets ready, layout, clear key and visibility to their defaults. The external pad
     * is created once, from configSource when set, and reused by later calls.
     */
    @Override
    public int setKeyStorage(KeyStorage mode) {
        if (mode == null) {
            return -2;
        }
        ready = false;
        randomMode = KeypadLayout.RANDOM;
        clearMode = KeyboardKey.CLEAR;
        displayMode = Visibility.INVISIBLE;
        deviceMode = mode;

        if (mode == KeyStorage.EXTERNAL && externalDevice == null) {
            if (configSource != null) {
                externalDevice = new PinPad(configSource);
            } else {
                externalDevice = new PinPad();
            }
        }
        return 0;
    }

    /**
     * clearMode is kept even if the native call fails. CLEAR maps to 0, any other key to 1.
     */
    @Override
    public void pressKey(KeyboardKey keyboardKey) {
        if (keyboardKey == null) {
            return;
        }
        clearMode = keyboardKey;
        try {
            Ddi.ddi_pin_set_clear_mode(KeyboardKey.CLEAR.equals(keyboardKey) ? 0 : 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encryptWithKey(final int keyIndex, final byte[] data, final int len, final KeyScope scope, final CryptoDirection direction) {
        // Only key indexes up to 0x09 are accepted, and len must be positive and no larger than
        // data.
        if (keyIndex > 0x09 || data == null || data.length < len || len <= 0 || scope == null || direction == null) {
            return null;
        }

        // total is the padded length handed to the device. _src is zero past len, and the whole
        // padded result is returned, not just len bytes.
        final int total = MathUtil.roundUp(len, 0x0007, 0x0008, 0x08);
        final byte[] _src = new byte[total];
        System.arraycopy(data, 0, _src, 0, len);

        // Every direction other than ENCRYPT maps to 0.
        final int crypt_dir;
        switch (direction) {
            case ENCRYPT:
                crypt_dir = 0x01;
                break;
            default:
                crypt_dir = 0x00;
                break;
        }

        // Only DES (0) and SM4 (3) are handled; any other algorithm returns null before the key
        // store is opened.
        final int algo;
        switch (keyAlgorithm) {
            case DES:
                algo = 0;
                break;
            case SM4:
                algo = 3;
                break;
            default:
                return null;
        }

        // KEY_FIRST maps to 0, KEY_LAST to 1 and every other scope to 2.
        final int mklt;
        switch (scope) {
            case KEY_FIRST:
                mklt = 0;
                break;
            case KEY_LAST:
                mklt = 1;
                break;
            default:
                mklt = 2;
                break;
        }

        final byte[] retval = new byte[total];
        int ret = 0;

        Ddi.ddi_innerkey_open();
        switch (cipherMode) {
            case CBC:
                ret = Ddi.ddi_auk_data_process((byte) crypt_dir, (byte) algo, (byte) keyIndex, mklt, cipherModeFlag(cipherMode), iv, _src, total, retval);
                // The IV serves one CBC call and is cleared afterwards, so the next CBC call gets
                // a null IV unless iv is assigned again.
                iv = null;
                break;
            default:
                // Starts at -1 so the method returns null if no chunk succeeds.
                ret = -1;
                // process in chunks of at most 512 bytes
                for (int i = 0; ((total + 511) / 512) > i; ++i) {
                    // Chunks are 512 bytes each and the last takes the rest, e.g. total 1200 gives
                    // 512, 512 and 176. Each chunk is sent with mode flag 0 and no IV, so chunks
                    // are processed independently, and the first failing chunk ends the loop with
                    // a null result.
                    final int off = i * 512;
                    final int ck_len = off + 512 > total ? total - off : 512;
                    final byte[] cipher_in = Arrays.copyOfRange(_src, off, off + ck_len);
                    final byte[] cipher_out = new byte[ck_len];
                    ret = Ddi.ddi_auk_data_process((byte) crypt_dir, (byte) algo, (byte) keyIndex, mklt, (byte) 0, null, cipher_in, ck_len, cipher_out);
                    if (0 == ret) {
                        System.arraycopy(cipher_out, 0, retval, i * 512, ck_len);
                    } else {
                        break;
                    }
                }
                break;
        }
        Ddi.ddi_innerkey_close();

        return 0 == ret ? retval : null;
    }
}
