/*
 * Implements CardReader over the native Ddi calls, keeping settings in fields that the setters
 * fill and later steps read. openSlot, waitForCard and closeSlot drive the RF, ICC/PSAM and
 * magnetic devices directly, while beginTransaction copies the stored settings onto the shared
 * CardSearcher singleton and starts a search that release stops. computeRfPowerOnType derives the
 * RF power-on value from cardTypeFilter, rawData and options. Methods that call native code, apart
 * from the two driver-version getters, catch Exception, NoSuchMethodError and UnsatisfiedLinkError
 * and print the trace, so a missing library surfaces as -1, null or false instead of a crash.
 */
package app.reader;

import android.content.Context;

import apdu.ApduHolder;
import apdu.TlvHolder;
import com.xinguodu.ddiinterface.Ddi;
import smartcard.CardPowerRegistry;
import app.util.HexUtil;
import util3.Logger;

import java.util.Arrays;
import java.util.HashSet;

public class DdiCardReader implements CardReader {

    /**
     * Raw ddi_rf_get_status values that pollCard maps to the SRT512 and CTS512 card types; both
     * exceed 1, so waitForCard also counts them as a card present.
     */
    public static final int STATUS_SRT512 = 1537;

    public static final int STATUS_CTS512 = 1538;

    public final int offsetB = 0;
    public final int offsetA = 0;
    /**
     * openSlot pushes cfgBytes and keyData to Ddi only when rawData is true, whereas
     * beginTransaction always forwards them to CardSearcher's setPpsData and setAtr.
     */
    public byte[] cfgBytes;
    public AntennaPosition mode = AntennaPosition.INNER;
    /**
     * Exists only after setMode(OUTER) has been called.
     */
    public SerialCardReader externalReader;
    public boolean rawData;
    public boolean magRawOn;
    /**
     * Null means no filter; TYPE_A_CPU, TYPE_B_CPU and FELICA also fix the RF power-on value in
     * computeRfPowerOnType.
     */
    public CardType cardTypeFilter;
    public byte[] keyData;
    public ReaderOptions options;
    public Context context;

    public DdiCardReader(Context context) {
        this.context = context;
    }

    @Override
    public void openSlot(SlotType slot) {
        try {
            if (slot != null) {
                switch (slot) {
                    case RF:
                        Logger.debug("非接卡槽打开");
                        // In OUTER mode the serial reader does the search and the Ddi RF calls are
                        // skipped.
                        if (mode == AntennaPosition.OUTER) {
                            byte[] resetInfo = new byte[16];
                            int ret = externalReader.searchCard(60000, resetInfo);
                            Logger.debug("mExternalReader.powerOn ret:{}", ret);
                        } else {
                            Ddi.ddi_rf_open();
                            // The raw-data settings are sent between ddi_rf_open and power-on, and
                            // only keyData[0] is passed.
                            if (rawData) {
                                if (null != cfgBytes) {
                                    Ddi.t0(cfgBytes);
                                }
                                if (null != keyData) {
                                    Ddi.f0(keyData[0]);
                                }
                            }
                            int ret = Ddi.ddi_rf_poweron(computeRfPowerOnType());
                            Logger.debug("ddi_rf_poweron ret:{}", ret);
                        }
                        break;
                    case PSAM1:
                    case PSAM2:
                    case PSAM3:
                    case PSAM4:
                    case ICC1:
                    case ICC2:
                    case ICC3:
                        // ICC1-ICC3 all resolve to index 0 here, PSAM1-PSAM4 to 1-4.
                        Ddi.ddi_iccpsam_open(CardTypes.getPsamSlotIndex(slot));
                        break;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e)  {
            e.printStackTrace();
        }


    }

    /**
     * Reads the RF status up to five times back to back with no delay; 0 and 1 mean read again,
     * and five such reads end in null. Any slot other than RF returns null at once.
     */
    @Override
    public CardType pollCard(SlotType slot) {
        try {
            if (slot != null) {
                if (slot == SlotType.RF) {
                    for (int i = 0; i < 5; i++) {
                        final int status = Ddi.ddi_rf_get_status();
                        Logger.debug("ddi_rf_get_status {}", status);
                        if (status <= 1) {
                            continue;
                        }
                        switch (status) {
                            case 2: {
                                return null;
                            }
                            case 3: {
                                return CardType.TYPE_A_CPU;
                            }
                            case 4: {
                                return CardType.TYPE_B_CPU;
                            }
                            case 7: {
                                return CardType.FELICA;
                            }
                            case STATUS_SRT512: {
                                return CardType.CARD_TYPE_B_SRT512;
                            }
                            case STATUS_CTS512: {
                                return CardType.CARD_TYPE_B_CTS512;
                            }
                            // Any other status above 1 is resolved through the one-byte SAK
                            // buffer, e.g. 0x18 yields S70; a non-zero return from Ddi.q0 gives
                            // null.
                            default: {
                                final byte[] sak = new byte[1];
                                final int ret = Ddi.q0(sak);
                                Logger.debug("sak:{}", HexUtil.bytesToHex(sak));
                                return ret != 0 ? null : CardTypes.toCardType(sak[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setRawData(boolean enabled) {
        rawData = enabled;
    }

    /**
     * The magnetic device is opened just for the ioctl and closed in finally; magRawOn is set
     * before the ioctl, so it records the request even if that call throws.
     */
    @Override
    public void setMagRawEnabled(boolean enabled) {
        try {
            Ddi.ddi_mag_open();
            if (enabled) {
                magRawOn = true;
                Logger.debug("开启数据原始数据");
                Ddi.ddi_mag_ioctl_for_java(21, 1, new byte[]{(byte) 1}, new int[1], new byte[20]);
            } else {
                magRawOn = false;
                Logger.debug("关闭读原始数据");
                Ddi.ddi_mag_ioctl_for_java(21, 1, new byte[]{(byte) 0}, new int[1], new byte[20]);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        } finally {
            Ddi.ddi_mag_close();
        }

    }

    /**
     * Only stops the CardSearcher singleton; slots opened by openSlot or waitForCard stay open
     * until closeSlot.
     */
    @Override
    public void release() {
        try {
            CardSearcher.getInstance().stopSearch();
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the slot and checks its status up to five times; a value above 1 returns true and
     * leaves the slot open for the caller, otherwise the slot is closed and false returned. SWIPE
     * falls through to false without touching hardware.
     */
    @Override
    public boolean waitForCard(SlotType slot) {
        if (slot == null) {
            return false;
        }
        try {
            switch (slot) {
                case RF:
                    openSlot(slot);
                    for (int i = 0; i < 5; i++) {
                        final int status = Ddi.ddi_rf_get_status();
                        Logger.debug("ddi_rf_get_status {}", status);
                        if (status > 1) {
                            return true;
                        }
                    }
                    closeSlot(slot);
                    return false;

                case PSAM1:
                case PSAM2:
                case PSAM3:
                case PSAM4:
                case ICC1:
                case ICC2:
                case ICC3:
                    openSlot(slot);
                    for (int i = 0; i < 5; i++) {
                        final int status = Ddi.ddi_iccpsam_get_status(CardTypes.getPsamSlotIndex(slot));
                        Logger.debug("ddi_iccpsam_get_status {}", status);
                        if (status > 1) {
                            return true;
                        }
                    }
                    closeSlot(slot);
                    return false;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Each OUTER call builds a new SerialCardReader; going back to INNER keeps the old instance,
     * but beginTransaction then hands CardSearcher null instead.
     */
    @Override
    public int setMode(AntennaPosition mode) {
        this.mode = mode;
        if (mode == AntennaPosition.OUTER) {
            externalReader = new SerialCardReader();
        }
        return 0;
    }

    @Override
    public int setOptions(ReaderOptions options) {
        if (options == null) {
            return -1;
        }
        this.options = options;
        return 0;
    }

    /**
     * After Ddi.E(bean) returns 0, copies value trimmed to bean.length bytes and payload trimmed
     * to bean.type bytes; a zero count leaves that field of info unchanged. Returns -1 on a
     * non-zero result or any caught error.
     */
    @Override
    public int readCardInfo(CardInfo info) {
        try {
            final TlvHolder bean = new TlvHolder();
            int ret = Ddi.E(bean);
            if (ret == 0) {
                if (bean.length > 0) {
                    info.value = Arrays.copyOfRange(bean.value, 0, bean.length);

                }
                info.tag = bean.tag;
                info.header = bean.header;
                if (bean.type > 0) {
                    info.payload = Arrays.copyOfRange(bean.payload, 0, bean.type);
                }
                return 0;
            } else {
                return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Undoes openSlot: ICC/PSAM are powered off before closing, and INNER-mode RF calls
     * ddi_rf_remove, ddi_rf_poweroff and ddi_rf_close in that order.
     */
    @Override
    public void closeSlot(SlotType slot) {
        try {
            if (slot != null) {
                switch (slot) {
                    case ICC1:
                    case ICC2:
                    case ICC3:
                    case PSAM1:
                    case PSAM2:
                    case PSAM3:
                    case PSAM4:
                        final int slotIndex = CardTypes.getPsamSlotIndex(slot);
                        Ddi.ddi_iccpsam_poweroff(slotIndex);
                        Ddi.ddi_iccpsam_close(slotIndex);
                        break;
                    case RF:
                        if (mode == AntennaPosition.OUTER) {
                            externalReader.powerOff();
                        } else {
                            Ddi.ddi_rf_remove();
                            Ddi.ddi_rf_poweroff();
                            Logger.debug("非接卡槽关闭");
                            Ddi.ddi_rf_close();
                        }

                        break;
                    case SWIPE:
                        Ddi.ddi_mag_close();
                        break;
                }
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * After Ddi.F(bean) returns 0, copies bean.cla bytes of commandData and bean.ins bytes of
     * responseData; a zero count leaves that field as it was.
     */
    @Override
    public int readCardBytes(ApduData data) {
        try {
            final ApduHolder bean = new ApduHolder();
            int ret = Ddi.F(bean);
            if (ret == 0) {
                if (bean.cla > 0) {
                    data.commandData = Arrays.copyOfRange(bean.commandData, 0, bean.cla);
                }
                if (bean.ins > 0) {
                    data.responseData = Arrays.copyOfRange(bean.responseData, 0, bean.ins);
                }
                return 0;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError  e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns -2 for a null or empty slot set, a negative timeout, a null listener or any PSAM
     * slot, 0 once the search is started, and -1 if a call throws; a timeout of 0 is accepted.
     */
    @Override
    public int beginTransaction(HashSet<SlotType> slotTypes, int timeoutMillis, CardListener listener) {
        int ret = -1;
        try {
            if (slotTypes != null && slotTypes.size() != 0 && timeoutMillis >= 0 && listener != null) {
                if (slotTypes.contains(SlotType.PSAM1) || slotTypes.contains(SlotType.PSAM2) || slotTypes.contains(SlotType.PSAM3) || slotTypes.contains(SlotType.PSAM4)) {
                    return -2;
                }

                // The settings live on the CardSearcher singleton, so each call replaces whatever
                // a previous call stored there.
                CardPowerRegistry.Holder.INSTANCE.reset();
                CardSearcher.getInstance().setEnabled(rawData);
                CardSearcher.getInstance().setPpsData(cfgBytes);
                CardSearcher.getInstance().setAtr(keyData);
                CardSearcher.getInstance().setCardType(cardTypeFilter);
                CardSearcher.getInstance().setPowerOnFlag(magRawOn);
                CardSearcher.getInstance().setSerialReader(mode == AntennaPosition.OUTER ? externalReader : null);
                CardSearcher.getInstance().startSearch(slotTypes, timeoutMillis, listener);
                return 0;
            }
            return -2;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError  e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public void setCardTypeFilter(CardType cardType) {
        cardTypeFilter = cardType;
    }

    /**
     * TYPE_A_CPU, TYPE_B_CPU and FELICA filters return 1, 2 or 4 at once, ignoring options.
     * Otherwise the base is 4 with rawData on and 3 with it off, then bit 8 is set for the CPU
     * option and bit 9 for the magnetic one. Example: no filter, rawData off, both options on
     * gives 3 | 256 | 512 = 771; rawData on with only CPU gives 4 | 256 = 260.
     */
    public final int computeRfPowerOnType() {
        int rfPowerOnCardType = 4;
        if (cardTypeFilter != null) {
            switch (cardTypeFilter) {
                case TYPE_A_CPU:
                    return 1;
                case TYPE_B_CPU:
                    return 2;
                case FELICA:
                    return 4;
            }
        }

        if (!rawData) {
            rfPowerOnCardType = 3;
        }

        if (options != null) {
            if (options.isCpuEnabled()) {
                rfPowerOnCardType |= 1 << 8;
            }
            if (options.isMagEnabled()) {
                rfPowerOnCardType |= 1 << 9;
            }
        }
        Logger.debug("rfPowerOnCardType type:{}", rfPowerOnCardType);
        return rfPowerOnCardType;
    }


    @Override
    public void setCfgBytes(byte[] cfgBytes) {
        this.cfgBytes = cfgBytes;
    }

    /**
     * Returns null on a non-zero ioctl result; trim() drops the unused zero bytes at the end of
     * the 64-byte buffer because it removes all characters up to U+0020. Native errors are not
     * caught here and reach the caller.
     */
    @Override
    public String getIccDriverVersion() {
        byte[] buffer = new byte[64];
        int[] reobject_len = new int[1];
        byte[] driver_version = new byte[64];
        int ret = Ddi.ddi_iccpsam_ioctl_for_java(0, 0, buffer, reobject_len, driver_version);
        if (ret != 0) {
            return null;
        }
        Logger.debug("getIccDriverVersion  :{}", HexUtil.bytesToHex(driver_version));
        Logger.debug("getIccDriverVersion  :{}", new String(driver_version).trim());
        return new String(driver_version).trim();
    }

    /**
     * openSlot reads only keyData[0]; beginTransaction forwards the whole one-element array.
     */
    @Override
    public void setKeyData(byte keyByte) {
        byte[] temp = new byte[1];
        temp[0] = keyByte;
        keyData = temp;
    }

    @Override
    public String getRfDriverVersion() {
        byte[] buffer = new byte[64];
        int[] reobject_len = new int[1];
        byte[] driver_version = new byte[64];
        int ret = Ddi.ddi_rf_ioctl_for_java(0, 0, buffer, reobject_len, driver_version);
        if (ret != 0) {
            return null;
        }
        Logger.debug("getRfDriverVersion  :{}", HexUtil.bytesToHex(driver_version));
        Logger.debug("getRfDriverVersion  :{}", new String(driver_version).trim());
        return new String(driver_version).trim();
    }


    /**
     * Opens the slot before Ddi.c; the mode is cast to a byte, so values above 127 wrap, e.g. 200
     * becomes -56.
     */
    @Override
    public void setSlotParam(SlotType slot, int iccCardMode) {
        if (slot == null || iccCardMode < 0) {
            return;
        }
        try {
            openSlot(slot);
            Ddi.c((byte) CardTypes.getPsamSlotIndex(slot), ((byte) iccCardMode));
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
