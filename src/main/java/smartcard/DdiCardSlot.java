/*
 * Implements CardSlot for one slot type. RF calls are routed to a SerialCardReader when the
 * antenna mode is OUTER; all other calls go to the native Ddi library, with non-RF slots mapped to
 * a PSAM index through CardTypes. Each method catches exceptions, missing native methods and link
 * errors, prints them, and returns null, false or -1 rather than throwing. Activation, power-on,
 * removal and closing record their outcome in the shared CardPowerRegistry singleton.
 */
package smartcard;

import android.content.Context;

import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

import apdu.ReceiveBuffer;

import app.reader.AntennaPosition;
import app.reader.CardTypes;
import app.reader.SerialCardReader;
import app.reader.SlotType;

import app.util.HexUtil;
import util3.Logger;

public class DdiCardSlot implements CardSlot {
    public SlotType slotType;
    public Context context;
    /**
     * Defaults to INNER, so RF calls go to Ddi until setMode(OUTER) is called.
     */
    public AntennaPosition mode = AntennaPosition.INNER;
    public SerialCardReader externalReader = new SerialCardReader();

    public DdiCardSlot(Context context, SlotType slotType) {
        this.context = context;
        this.slotType = slotType;
    }

    @Override
    public String getSerialNumber() {
        try {
            byte[] serialNumber = new byte[64];
            // A length byte of 8 returns bytes 1 to 8 as a hex string; a length byte above 127 is
            // negative as a Java byte, so copyOfRange throws and the method returns null.
            if (Ddi.r0(serialNumber) == 0) {
                // first byte holds the length
                return HexUtil.bytesToString(Arrays.copyOfRange(serialNumber, 1, serialNumber[0] + 1));
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void close() {
        try {
            // For RF in OUTER mode only the external reader is powered off; in INNER mode the
            // native RF field is powered off and then closed.
            if (slotType == SlotType.RF) {
                Logger.debug("非接卡槽关闭");
                if (mode == AntennaPosition.OUTER) {
                    externalReader.powerOff();
                } else {
                    Ddi.ddi_rf_poweroff();
                    Ddi.ddi_rf_close();
                }
            } else {
                Ddi.ddi_iccpsam_poweroff(CardTypes.getPsamSlotIndex(slotType));
                Ddi.ddi_iccpsam_close(CardTypes.getPsamSlotIndex(slotType));
            }
            // The registry entry is removed only if the calls above did not throw.
            CardPowerRegistry.getInstance().setState(slotType, false);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(AntennaPosition mode) {
        this.mode = mode;
    }

    @Override
    public int sendCommand(ApduCommand apduCommand) {
        if (apduCommand == null) {
            return -2;
        }
        try {
            Logger.debug("APDU数据\n" +
                    "getCla:" + HexUtil.bytesToHex(new byte[]{apduCommand.getCla()}) + "\n" +
                    "getIns:" + HexUtil.bytesToHex(new byte[]{apduCommand.getIns()}) + "\n" +
                    "getLc:" + apduCommand.getLc() + "\n" +
                    "getLe:" + apduCommand.getLe() + "\n" +
                    "getP1:" + HexUtil.bytesToHex(new byte[]{apduCommand.getP1()}) + "\n" +
                    "getP2:" + HexUtil.bytesToHex(new byte[]{apduCommand.getP2()}) + "\n" +
                    "getDataIn:" + HexUtil.bytesToHex(apduCommand.getData()));
            // The buffer sizes for the longest case: 4 header bytes, 1 Lc byte, Lc data bytes and
            // 1 Le byte.
            byte[] cApdu = new byte[6 + apduCommand.getLc()];
            byte[] rApdu = new byte[2048];
            int[] rApduLen = new int[1];
            int ddiRet;
            int cApduLen = 4;
            cApdu[0] = apduCommand.getCla();
            cApdu[1] = apduCommand.getIns();
            cApdu[2] = apduCommand.getP1();
            cApdu[3] = apduCommand.getP2();
            // For example, Lc 5 produces CLA INS P1 P2 05 d0..d4 and a length of 10.
            if ((apduCommand.getLc() & 0xFF) > 0) {
                cApdu[4] = (byte) (apduCommand.getLc() & 0xFF);
                System.arraycopy(apduCommand.getData(), 0, cApdu, 5, apduCommand.getLc());
                cApduLen += 1 + apduCommand.getLc();
            }
            // The low byte of Le is appended whenever le is not -1; Le 0 in the example above adds
            // a trailing 00 and gives a length of 11.
            if ((apduCommand.getLe() != -1) && ((apduCommand.getLe() & 0xFF) >= 0)) {
                cApdu[cApduLen] = (byte) (apduCommand.getLe() & 0xFF);
                cApduLen += 1;
            }
            Logger.debug("cApdu:{},length:{}", HexUtil.bytesToHex(cApdu), cApduLen);
            if (slotType == SlotType.RF) {
                if (mode == AntennaPosition.OUTER) {
                    // The external reader gets an exact-length copy with a 10_000 timeout, while
                    // the native calls get the whole buffer, the used length and a response limit
                    // of 2047.
                    ddiRet = externalReader.exchangeApdu(Arrays.copyOf(cApdu, cApduLen), rApdu, rApduLen, 10_000);
                    Logger.debug("externalReader.exchangeApdu return:{}", ddiRet);
                } else {
                    ddiRet = Ddi.ddi_rf_exchange_apdu(cApdu, cApduLen, rApdu, rApduLen, 2048 - 1);
                    Logger.debug("ddi_rf_exchange_apdu return:{}", ddiRet);
                }
            } else {
                ddiRet = Ddi.ddi_iccpsam_exchange_apdu(CardTypes.getPsamSlotIndex(slotType), cApdu, cApduLen, rApdu, rApduLen, 2048 - 1);
                Logger.debug("ddi_iccpsam_exchange_apdu return:{}", ddiRet);
            }
            if (ddiRet == 0) {
                Logger.debug("rApdu:{}", HexUtil.bytesToHex(Arrays.copyOfRange(rApdu, 0, rApduLen[0])));
                // The last two bytes become SW1 and SW2, and the rest becomes the response; for
                // example, 6F 00 90 00 gives a response of 6F 00, a length of 2 and SW 90 00. A
                // reply shorter than 2 bytes returns -1 and leaves the command untouched.
                if (rApduLen[0] >= 2) {
                    byte sw1 = rApdu[rApduLen[0] - 2];
                    byte sw2 = rApdu[rApduLen[0] - 1];
                    apduCommand.setSw1(sw1);
                    apduCommand.setSw2(sw2);
                    apduCommand.setResponse(Arrays.copyOfRange(rApdu, 0, rApduLen[0] - 2));
                    apduCommand.setResponseLength(rApduLen[0] - 2);
                    return 0;
                } else {
                    return -1;
                }
            } else {
                Logger.debug("exchangeAPDUCmd fail");
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean activate() {
        try {
            CardPowerRegistry registry = CardPowerRegistry.getInstance();
            // An already-powered slot returns true without touching hardware, but the new entry
            // records powered as false, so the next activate call goes to the hardware.
            if (registry.isPowered(slotType)) {
                registry.putState(slotType, true, false);
                return true;
            }
            int ddiRet;
            // The branch depends only on mode, not on the slot type, so in INNER mode even a
            // non-RF slot calls ddi_rf_activate.
            if (mode == AntennaPosition.OUTER) {
                ddiRet = externalReader.ping();
            } else {
                ddiRet = Ddi.ddi_rf_activate();
                Logger.debug("activate return:{}", ddiRet);
            }
            if (ddiRet == 0) {
                registry.setState(slotType, true);
                return true;
            } else {
                return false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            Logger.debug("active fail");
        }
        return false;
    }

    @Override
    public boolean powerOn(byte[] atr) {
        // A null atr fails before any work. RF slots report success without powering anything or
        // updating the registry.
        if (atr == null) {
            return false;
        }
        try {
            if (slotType == SlotType.RF) {
                return true;
            }
            byte[] atrbuf = new byte[64];
            int ddiRet = Ddi.ddi_iccpsam_poweron(CardTypes.getPsamSlotIndex(slotType), atrbuf);
            Logger.debug("ddi_iccpsam_poweron return:{}", ddiRet);
            if (ddiRet == 0) {
                CardPowerRegistry.getInstance().setState(slotType, true);
                Logger.debug("atr:{}", HexUtil.bytesToHex(atrbuf));
                // Copies the length byte plus the ATR; for example, atrbuf[0] of 12 copies 13
                // bytes. An atr array that is too short throws here and returns false, even though
                // the registry already marks the slot active.
                System.arraycopy(atrbuf, 0, atr, 0, atrbuf[0] + 1);
                return true;
            } else {
                Logger.debug("poweron fail");
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean remove() {
        try {
            int ddiRet;
            // In OUTER mode removal succeeds without any hardware call; in INNER mode every slot
            // type calls ddi_rf_remove.
            if (mode == AntennaPosition.OUTER) {
                ddiRet = 0;
            } else {
                ddiRet = Ddi.ddi_rf_remove();
            }
            Logger.debug("remove return:{}", ddiRet);
            if (ddiRet == 0) {
                CardPowerRegistry.getInstance().setState(slotType, false);
                return true;
            } else {
                return false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            Logger.debug("remove fail");
        }
        return false;
    }

    @Override
    public byte[] transceiveApdu(byte[] apdu) {
        if (apdu == null) {
            return null;
        }
        try {
            Logger.debug("in apdu:{}", HexUtil.bytesToString(apdu));
            // The caller's array is passed in directly, and out.data is returned as is; out.length
            // is only logged.
            ReceiveBuffer in = new ReceiveBuffer();
            ReceiveBuffer out = new ReceiveBuffer();
            in.length = apdu.length;
            in.data = apdu;
            int result = Ddi.H(in, out);
            Logger.debug("result:{}", result);
            if (result == 0) {
                Logger.debug("out len:{}", out.length);
                Logger.debug("out apdu:{}", HexUtil.bytesToString(out.data));
                return out.data;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] exchangeApdu(byte[] apdu) {
        try {
            // Unlike sendCommand, the raw bytes are sent unchanged, and the full reply including
            // the status bytes is returned, trimmed to the reported length; the registry is not
            // touched.
            if (apdu == null || apdu.length <= 0) {
                return null;
            }
            byte[] rdata = new byte[2048];
            int[] rdataLen = new int[1];
            int ddiRet;

            if (slotType == SlotType.RF) {
                if (mode == AntennaPosition.OUTER) {
                    ddiRet = externalReader.exchangeApdu(apdu, rdata, rdataLen, 10_000);
                    Logger.debug("externalReader.exchangeApdu return:{}", ddiRet);
                } else {
                    ddiRet = Ddi.ddi_rf_exchange_apdu(apdu, apdu.length, rdata, rdataLen, 2048 - 1);
                    Logger.debug("ddi_rf_exchange_apdu return:{}", ddiRet);
                }
            } else {
                ddiRet = Ddi.ddi_iccpsam_exchange_apdu(CardTypes.getPsamSlotIndex(slotType), apdu, apdu.length, rdata, rdataLen, 2048 - 1);
                Logger.debug("ddi_iccpsam_exchange_apdu return:{}", ddiRet);
            }

            if (ddiRet == 0) {
                Logger.debug("rApdu:{}", HexUtil.bytesToHex(Arrays.copyOfRange(rdata, 0, rdataLen[0])));
                return Arrays.copyOfRange(rdata, 0, rdataLen[0]);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }
}
