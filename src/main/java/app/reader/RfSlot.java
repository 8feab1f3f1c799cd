package app.reader;

import android.os.Build;

import com.xinguodu.ddiinterface.Ddi;

import smartcard.CardPowerRegistry;
import util3.Logger;

/**
 * represents RF (radio frequency) card slot for contactless cards
 */
public class RfSlot implements CardSlot {

    // callback for reporting search results
    public final SlotCallback callback;

    // holder of card info
    public final ReaderSession cardInfo;

    // card status listener/receiver
    public CardListener listener;

    // whether RF module has been powered on
    public boolean powered = false;

    // optional reference to external serial card reader
    public SerialCardReader serialReader = null;

    // specifies which mode to poweron RF in
    public boolean cpuMode;

    // data passed to the RF module in CPU mode
    public byte[] atr;
    public byte[] ppsData;
    // type of card to search for
    public CardType cardType;

    // antenna position (inner module or outer device)
    public AntennaPosition antennaMode = AntennaPosition.INNER;

    /**
     * constructs RF card slot
     * @param slotCallback callback for search results
     * @param cardListener listener for card events
     * @param reader external serial reader (if outer mode, otherwise null)
     * @param cpuModeRequested true to use CPU mode, false otherwise
     * @param atrValue ATR bytes used in CPU mode
     * @param ppsDataValue PPS bytes used in CPU mode
     * @param typeOfCard card type filter for search
     */
    public RfSlot(SlotCallback slotCallback, CardListener cardListener, SerialCardReader reader,
                  boolean cpuModeRequested, byte[] atrValue, byte[] ppsDataValue, CardType typeOfCard) {
        this.listener = cardListener;
        this.cpuMode = cpuModeRequested;
        this.atr = atrValue;
        this.ppsData = ppsDataValue;
        this.cardType = typeOfCard;
        this.cardInfo = new ReaderSession();
        this.callback = slotCallback;

        // outer reader is powered off so the search starts idle; the inner module is closed so
        // run() opens it afresh
        if (reader != null) {
            // outer antenna reader via serial communication
            this.serialReader = reader;
            this.antennaMode = AntennaPosition.OUTER;
            this.serialReader.powerOff();
        } else {
            // inner antenna via RF module
            Ddi.ddi_rf_close();
        }
        Logger.info("开启非接卡槽寻卡");
    }

    /**
     * gets RF protocol code based on card type
     * @return protocol code (1 type A, 2 type B, 4 FeliCa or CPU mode, otherwise 3)
     */
    public final int getRfProtocol() {
        // these three filters override cpuMode; any other type or null falls back to cpuMode, so
        // FELICA and CPU mode both give 4
        if (this.cardType != null) {
            switch (this.cardType) {
                case TYPE_A_CPU:
                    return 1;

                case TYPE_B_CPU:
                    return 2;

                case FELICA:
                    return 4;
            }
        }

        if (!cpuMode) {
            return 3;
        }
        return 4;
    }
    /**
     * closes RF slot, powers off module (or closes serial card), and cleans up resources
     */
    @Override
    public void close() {
        CardPowerRegistry.Holder.INSTANCE.setState(SlotType.RF, false);
        Logger.info("非接卡槽关闭");

        // OUTER is only set together with a non-null serialReader, so this branch never sees null
        if (this.antennaMode == AntennaPosition.OUTER) {
            this.serialReader.powerOff();
        } else {
            Ddi.ddi_rf_remove();
            Ddi.ddi_rf_poweroff();
            Ddi.ddi_rf_close();
        }
    }

    /**
     * powers the RF module (if not already powered) and polls for card detection
     * repeats for up to 100ms or until card detected
     */
    @Override
    public void run() {
        // polls for about 100 ms per call so the search thread can reach other slots and its
        // cancel and timeout checks; one outer search alone may wait 500 ms, so a call can run
        // longer
        long startTime = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - startTime > 100) {
                break;
            }

            if (this.antennaMode == AntennaPosition.OUTER) {
                byte[] buffer = new byte[16];
                // 16 bytes because searchCard needs frame length minus 1 to fit
                int result = this.serialReader.searchCard(500, buffer);
                if (result == 0) {
                    // ping result is ignored; the card is reported either way
                    this.serialReader.ping();

                    CardPowerRegistry.Holder.INSTANCE.putState(SlotType.RF, true, true);

                    // buffer[0] holds the data length n and buffer[n] is the last frame byte, the
                    // sak, e.g. frame length 10 gives buffer[0] = 8 and buffer[8] = sak
                    this.cardInfo.cardType = CardTypes.toCardType(buffer[buffer[0]]);
                    this.cardInfo.slot = SlotType.RF;
                    this.cardInfo.flag = true;
                    this.callback.onSlotResult(this, new SearchResult(0, this.cardInfo, this.listener));
                    return;
                }
            } else {
                if (!this.powered) {
                    // open and power on the RF module
                    int ret = Ddi.ddi_rf_open();
                    Logger.info("非接卡槽打开");
                    // open results of 0 and up or -3 go on to power-on; any other value skips it
                    // but still counts as powered below
                    if (ret >= 0 || ret == -3) {
                        int type = 16;
                        // only a zero return marks RF powered in the registry, before poweron
                        if (Ddi.ddi_rf_ioctl_for_java(type, 1, new byte[]{1}, new int[1], new byte[1]) == 0) {
                            // auto activation succeeded; mark the RF slot as powered
                            Logger.info("底层自动激活成功，自动上电");
                            CardPowerRegistry.Holder.INSTANCE.putState(SlotType.RF, true, true);
                        }

                        // in CPU mode the atr and only the first PPS byte go to the module before
                        // poweron
                        if (this.cpuMode) {
                            if (this.atr != null) {
                                Ddi.t0(this.atr);
                            }
                            if (this.ppsData != null) {
                                Ddi.f0(this.ppsData[0]);
                            }
                        }

                        ret = Ddi.ddi_rf_poweron(getRfProtocol());
                        Logger.info("ddi_rf_poweron ret:{}", ret);
                    } else {
                        Logger.info("ddi_rf_open ret:{}", ret);
                    }
                    // on G870 powered stays false, so every pass reopens and powers the module and
                    // the block after the loop closes it
                    if (!Build.MODEL.equals("G870")) {
                        this.powered = true;
                    }
                }

                int status = Ddi.ddi_rf_get_status();
                // 0 and 1 mean no card; 2 calls onPending each pass and keeps polling; 3, 4 and 7
                // are fixed types; any other status asks for the SAK
                if (status > 1) {
                    if (status == 2) {
                        if (this.listener != null) {
                            this.listener.onPending();
                        }
                    } else {
                        CardType t;
                        if (status != 3) {
                            if (status != 4) {
                                if (status != 7) {
                                    byte[] sak = new byte[1];
                                    int ID = Ddi.q0(sak);
                                    Logger.debug("ddi_rf_ioctl_Sak ret:{}", ID);
                                    t = null;
                                    // a failed SAK query leaves cardType null but still reports
                                    // success
                                    if (ID == 0) {
                                        t = CardTypes.toCardType(sak[0]);
                                    }
                                } else {
                                    t = CardType.FELICA;
                                }
                            } else {
                                t = CardType.TYPE_B_CPU;
                            }
                        } else {
                            t = CardType.TYPE_A_CPU;
                        }
                        this.cardInfo.cardType = t;
                        this.cardInfo.slot = SlotType.RF;
                        this.cardInfo.flag = true;
                        // not closed here; the callback keeps this slot as the caller
                        this.callback.onSlotResult(this, new SearchResult(0, this.cardInfo, this.listener));
                        return;
                    }
                }
            }
        }

        // on G870 the RF module is closed after each polling round
        if (Build.MODEL.equals("G870")) {
            Ddi.ddi_rf_poweroff();
            Logger.info("非接卡槽关闭");
            Ddi.ddi_rf_close();
            this.powered = false;
        }
    }
}
