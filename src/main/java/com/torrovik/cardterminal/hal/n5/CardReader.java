/*
 * Wraps the terminal's contact, contactless and magnetic stripe readers behind one card reader
 * interface. enable opens the chosen readers and remembers which ones, so disable later closes
 * exactly those and powers off any card. When cardInserted or ctlsCardTapped detects a card, it
 * records the slot and polls a card handle, which resetICC, exchangeAPDU and powerOffCard then
 * use, so one of them must succeed before an exchange. A successful swipe stores the three tracks
 * in a field shared by all instances, which readMagneticCard copies out and clears.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.common.APDUCommand;
import com.xinguodu.ddiinterface.Ddi;

import app.device2.DeviceApi;

import smartcard.ApduCommand;
import smartcard.CardSlot;

import app.log.Logger;

import app.reader.SlotType;

import app.error.ApduLogger;

public class CardReader implements BaseCardReader {
    private static final String TAG=CardReader.class.getName();
    /**
     * Static, so track data from a swipe on one instance is seen by every instance; it is set only
     * when a read succeeds.
     */
    private  static MagneticCardInfo magneticCardInfo;

    private SlotType cardType=null;
    private boolean enableMagnetic;
    private boolean enableICC;
    private boolean enableCTLS;
    private final DeviceApi deviceEngine;
    private final app.reader.CardReader cardReader;
    private CardSlot cpuCardHandler;
    /**
     * Whether the contactless card has been activated since the last disable; exchangeAPDU
     * activates it once and disable resets it.
     */
    private boolean activated;

    public CardReader(app.reader.CardReader cardReader, DeviceApi deviceEngine){
        this.cardReader=cardReader;
        this.deviceEngine=deviceEngine;
    }
    
    @Override
    public boolean cardInserted() {
        // Each call polls the reader again, and on detection the slot type and a newly polled card
        // handle replace the earlier ones.
        if(cardReader.waitForCard(SlotType.ICC1)) {
            cardType= SlotType.ICC1;
            cpuCardHandler=deviceEngine.pollCard(SlotType.ICC1);
            return true;
        }
        return false;
    }

    /**
     * Определяет: находится ли карта в картридере или нет.
     *
     * @return <code>true</code> если карта находится в картридере, <code>false</code> если нет.
     */

    @Override
    public boolean cardInside() {
        // Goes through cardInserted, so checking presence also switches the current slot to ICC1
        // and polls the handle again when a card is found.
        return cardInserted();
    }

    @Override
    public boolean ctlsCardTapped() {
        if(cardReader.waitForCard(SlotType.RF)) {
            cardType= SlotType.RF;
            cpuCardHandler=deviceEngine.pollCard(SlotType.RF);
            return true;
        }
        return false;
    }
    

    @Override
    public boolean magneticCardSwiped() {
        // Each track buffer holds 512 bytes; a non-negative result code means the read succeeded,
        // and on failure the last stored tracks stay in place.
        byte[] track1 = new byte[512];
        byte[] track2 = new byte[512];
        byte[] track3 = new byte[512];
        int resultCode = Ddi.ddi_mag_read(track1, track2, track3);
        if(resultCode>=0) {
            magneticCardInfo = new MagneticCardInfo();
            magneticCardInfo.setTrack1(track1);
            magneticCardInfo.setTrack2(track2);
            magneticCardInfo.setTrack3(track3);
        }
        return resultCode >= 0;
    }
    
    /**
     * Включение определенных ридеров, необходимых для работы приложения
     */
    @SuppressWarnings("")
    @Override
    public void enable(boolean useMSR, boolean useICC, boolean useCTLS) {
        enableMagnetic=useMSR;
        enableICC=useICC;
        enableCTLS=useCTLS;

        // The stripe reader is closed, opened and cleared on every call, even when it is already
        // open.
        if (useMSR) {
            Ddi.ddi_mag_close();
            Ddi.ddi_mag_open();
            Ddi.ddi_mag_clear();
       }
      if (useICC)
            cardReader.openSlot(SlotType.ICC1);
      if (useCTLS)
            cardReader.openSlot(SlotType.RF);
    }

    /**
     * Отключение всех картридеров в устройстве с целью освобождения ресурсов
     */
    @Override
    public void disable() {
        // Clearing activated makes the next contactless exchange activate the card again; only the
        // readers enabled by the last enable call are closed, using the saved flags.
        activated=false;
        if(enableMagnetic) {
            Ddi.ddi_mag_clear();
            Ddi.ddi_mag_close();
        }
        if(enableICC)
            cardReader.closeSlot(SlotType.ICC1);
        if(enableCTLS)
            cardReader.closeSlot(SlotType.RF);
        powerOffCard();
    }

    /**
     * Предоставление информации с магнитной карты;
     *
     * @param magneticCardInfo структура, в которую V_API дополнительно
     */
    public void readMagneticCard(MagneticCardInfo magneticCardInfo) {
        // Requires a successful magneticCardSwiped first, since the shared field is null until
        // then; after copying, the stored tracks are cleared.
        magneticCardInfo.setTrack1(this.magneticCardInfo.getTrack1());
        magneticCardInfo.setTrack2(this.magneticCardInfo.getTrack2());
        magneticCardInfo.setTrack3(this.magneticCardInfo.getTrack3());
        this.magneticCardInfo.clear();
    }


    public void powerOffCard()  {
        // A contact card handle is closed while a contactless one is removed; with no handle
        // nothing happens.
        if(cpuCardHandler!=null) {
            if (cardType == SlotType.ICC1)
                cpuCardHandler.close();
            else
                cpuCardHandler.remove();
        }
    }

    /**
     * Холодный сброс ЕСIР-карты в ридере
     */
    @SuppressWarnings("")
    @Override
    public int resetICC() {
        AtrData atrData=new AtrData();
        // Returns -1 when no card was detected, the current slot is not ICC1, or power-on with
        // AtrData's buffer fails, and 0 otherwise.
        if(cpuCardHandler==null || cardType!=SlotType.ICC1 || !cpuCardHandler.powerOn(atrData.getAtrData()))
            return -1;
        return 0;
    }

    /**
     * Получение информации о возможности подключения функции бесконтактной транзакции
     *
     * @param context системный контекст
     * @return <code>true</code>, если Android установлен на терминале и с пришедшим контекстом можно
     * получить доступ к PinPad устройству, <code>false</code> - иначе
     */


    @Override
    public boolean isEnableContactlessReader(Context context) {
        // Always reports the contactless reader as unavailable, whatever the context.
        return false;
    }

    @Override
    public void logApdu(APDUCommand apduCommand,boolean send) {
        Logger.getInstance().debug(TAG,apduCommand,new ApduLogger(send));
    }

    /**
     * реализация обмена данными с картой на уровне N5
     * Параметры запроса с картой и ответ карты хранится в классе ApduCommand
     *
     * @param apduCommand класс для хранения APDU
     * @return код успеха или ошибки операции
     */
    @SuppressWarnings("")
    @Override
    public int exchangeAPDU(APDUCommand apduCommand) {
        // A contactless card is activated once before its first exchange after enable, or after a
        // failed exchange that reset the readers.
        if(cardType==SlotType.RF) {
            if(!activated) {
                cpuCardHandler.activate();
                activated =true;
            }
        }
        ApduCommand apdu=new ApduCommand();
        apdu.p1=apduCommand.getP1();
        apdu.p2=apduCommand.getP2();
        apdu.lc=apduCommand.getLc();
        // An Le of 255 is sent as 0; for example getLe() of 255 gives apdu.le 0, while any other
        // value passes unchanged.
        apdu.le=apduCommand.getLe()==255?0:apduCommand.getLe();
        apdu.ins=apduCommand.getIns();
        apdu.cla=apduCommand.getCla();
        Logger.getInstance().debug(TAG,apduCommand, new ApduLogger(true));
        // Copies at most the target buffer's size, so command data longer than apdu.data is cut
        // off.
        System.arraycopy(apduCommand.getDataIn(),0,apdu.data,0,Math.min(apduCommand.getDataIn().length,apdu.data.length));
        int resultCode=cpuCardHandler.sendCommand(apdu);
        // Lc, Le, the status words and the response length are copied back into the caller's
        // command, which then carries the card's answer.
        apduCommand.setLc(apdu.lc);
        apduCommand.setLe(apdu.le);
        apduCommand.setSwa(apdu.sw1);
        apduCommand.setSwb(apdu.sw2);
        apduCommand.setDataOutLen(apdu.responseLength);
        // The response copy is bounded by the smaller buffer; the length reported by the card is
        // set separately above.
        System.arraycopy(apdu.response,0,apduCommand.getDataOut(),0,Math.min(apduCommand.getDataOut().length,apdu.response.length));
        Logger.getInstance().debug(TAG,apduCommand, new ApduLogger(false));
        // A failed contactless exchange resets the readers by disable then enable with the saved
        // flags, which also powers off the card; the error code is still returned.
        if(resultCode<0 && cardType== SlotType.RF) {
            disable();
            enable(enableMagnetic, enableICC, enableCTLS);
        }
        return resultCode;
    }
}
