/*
 * Detects cards on the contact, contactless and magnetic readers and exchanges APDUs with a
 * detected chip card. enable starts a search on the requested readers with listeners that call
 * stopSearch and, on success, set the dipped, tapped or swiped flag that cardInserted,
 * ctlsCardTapped and magneticCardSwiped return. Swiped tracks go into a static store that
 * readMagneticCard copies out and clears. exchangeAPDU picks a CpuCardHandler for the reader whose
 * flag is set, powers the card on once until powerOffCard resets the handler, and copies each
 * command into a CpuApdu and the response back. disable clears the flags and calls stopSearch and
 * powerOffCard.
 */
package com.torrovik.cardterminal.hal.morefun;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.morefun.yapi.device.reader.icc.e_2;
import com.morefun.yapi.device.reader.mag.d_2;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.error.ApduLogger;
import app.cpucard.CpuApdu;
import app.cpucard.CpuCardHandler;
import app.log.Logger;

public class CardReader implements BaseCardReader {

    private static final String TAG = CardReader.class.getName();
    private static final String LOGIN = "00000000";

    /**
     * Volatile so that a flag set in a listener callback is visible to whichever thread calls the
     * polling getters.
     */
    volatile Boolean tapped = Boolean.FALSE;
    volatile Boolean dipped = Boolean.FALSE;
    volatile Boolean swiped = Boolean.FALSE;
    /**
     * True once the chosen card handler has powered on the card in exchangeAPDU; powerOffCard sets
     * it back to false so the next exchange powers on again.
     */
    Boolean handlerIsActive = Boolean.FALSE;

    /**
     * Static, so every CardReader instance shares one track store, and a swipe seen by any
     * instance overwrites it.
     */
    private static MagneticCardInfo magneticCardInfo = new MagneticCardInfo();

    com.morefun.yapi.device.reader.icc.b_2 icReader;
    com.morefun.yapi.device.reader.icc.b_2 rfReader;
    com.morefun.yapi.device.reader.mag.b_2 magReader;

    private CpuCardHandler cpuCardHandler;

    private final d_2 magListener;

    private final e_2 rfListener;
    private final e_2 icListener;


    public CardReader(){
        try {
            Context context = StateRouter.getInstance().getGlobalManager().getStore().getContext();
            icReader = DeviceHelper.getIccCardReader(1, context);
            rfReader = DeviceHelper.getIccCardReader(7, context);
            magReader = DeviceHelper.getMagCardReader(context);
            magReader.yg(true);

            DeviceHelper.getDeviceService(context).df(new Bundle(), LOGIN);

            magListener = new d_2.b_2() {
                @Override
                public void onSearchResult(int retCode, com.morefun.yapi.device.reader.mag.a_2 magData) throws RemoteException {
                    // stopSearch runs before the result is checked, so a failed read also ends the
                    // search, and no flag is set for it.
                    stopSearch();
                    if (retCode == 0) {
                        // The shared store is cleared first and only the tracks that are present
                        // are stored, so a missing track stays empty.
                        magneticCardInfo.clear();
                        if (magData.x() != null) {
                            magneticCardInfo.setTrack1(magData.x().getBytes());
                        }
                        if (magData.D() != null) {
                            magneticCardInfo.setTrack2(magData.D().getBytes());
                        }
                        if (magData.H() != null) {
                            magneticCardInfo.setTrack3(magData.H().getBytes());
                        }
                        swiped = Boolean.TRUE;
                    }
                }
            };

            rfListener = new e_2.b_2() {
                @Override
                public void onSearchResult(int i, Bundle bundle) throws RemoteException {
                    stopSearch();
                    // Only a successful CPUCARD result sets the flag; any other result still ends
                    // the search.
                    if (i == 0 && "CPUCARD".equals(bundle.getString("CardType"))) {
                        Logger.getInstance().verbose(TAG, "Card tapped");
                        tapped = Boolean.TRUE;
                    }
                }
            };
            icListener = new e_2.b_2() {
                @Override
                public void onSearchResult(int i, Bundle bundle) throws RemoteException {
                    stopSearch();
                    if (i == 0 && "CPUCARD".equals(bundle.getString("CardType"))) {
                        Logger.getInstance().verbose(TAG, "Card dipped");
                        dipped = Boolean.TRUE;
                    }
                }
            };

        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    private void disableFlags(){
        tapped = Boolean.FALSE;
        dipped = Boolean.FALSE;
        swiped = Boolean.FALSE;
    }


    private void stopSearch() throws RemoteException {
        icReader.c();
        rfReader.c();
        magReader.c();
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        return dipped;
    }

    @Override
    public boolean cardInside() throws CardReaderException {
        try{
            return icReader.J8();
        }catch (Exception e){
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }

    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        return tapped;
    }

    @Override
    public void disable() {
        try {
            disableFlags();
            stopSearch();
            powerOffCard();
        } catch (RemoteException remoteException) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(remoteException));
        }
    }

    @Override
    public void enable(boolean mag, boolean ic, boolean nfc) throws CardReaderException {
        // error is advanced before each stage so the catch reports the stage that was reached; if
        // only mag is requested and its start throws, error already holds MAG_CANNOT_OPEN.
        CardReaderErrors error = CardReaderErrors.CTLS_CANNOT_OPEN;
        try {
            if (nfc) {
                // Readers start in the order nfc, ic, mag. A RemoteException is logged and
                // thrown as the failing reader's error, and the readers after it are not started.
                rfReader.Jj(rfListener, 100, new String[]{"CPUCARD"});
            }
            error = CardReaderErrors.ICC_CANNOT_OPEN;
            if (ic) {
                icReader.Jj(icListener, 100, new String[]{"CPUCARD"});
            }
            error = CardReaderErrors.MAG_CANNOT_OPEN;
            if (mag) {
                magReader.Ga(magListener, 100, new Bundle());
            }
        } catch (RemoteException remoteException) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(remoteException));
            throw new CardReaderException(error);
        }
    }

    @Override
    public int exchangeAPDU(APDUCommand command) throws CardReaderException {

        Logger.getInstance().debug(TAG, command, new ApduLogger(true));
        Context context = StateRouter.getInstance().getGlobalManager().getStore().getContext();
        try {
            // tapped is checked after dipped, so if both flags are set the contactless reader's
            // handler is used; if neither is set, the handler from an earlier call is kept.
            if (dipped){
                cpuCardHandler =  DeviceHelper.getCpuCardHandler(icReader, context);
            }
            if (tapped) {
                cpuCardHandler = DeviceHelper.getCpuCardHandler(rfReader, context);
            }

            // Returns 0 here and on success alike, so the return value does not show whether an
            // exchange took place. A power-on failure throws.
            if (cpuCardHandler == null) {
                Logger.getInstance().verbose(TAG, "cpuCardHandler == null");
                return 0;
            }
            if(!handlerIsActive){
                // A power-on status of 0 counts as failure; any other value marks the handler
                // active, so later exchanges skip this step until powerOffCard.
                byte[] ATR = new byte[16];
                int powerOnStatus = cpuCardHandler.receive(ATR);
                if(powerOnStatus == 0) {
                    Logger.getInstance().verbose(TAG, "Power On Fail");
                    throw new CardReaderException(CardReaderErrors.APDU_ERROR);
                }
                handlerIsActive = Boolean.TRUE;
            }

            CpuApdu apdu = new CpuApdu();
            apdu.p1 = command.getP1();
            apdu.p2 = command.getP2();
            apdu.lc = command.getLc();
            // An Le of 255 is sent as 0; every other Le is copied unchanged, so an Le of 10 stays
            // 10.
            apdu.le = command.getLe() == 255 ? 0 : command.getLe();
            apdu.ins = command.getIns();
            apdu.cla = command.getCla();
            // If the command data is longer than the CpuApdu input buffer, arraycopy throws and
            // the catch below reports APDU_ERROR.
            System.arraycopy(command.getDataIn(), 0, apdu.dataIn, 0, command.getDataIn().length);
            int sta = cpuCardHandler.exchange(apdu);
            // The response fields are written back into the caller's command, which is where the
            // caller reads the status words and the output data.
            command.setLc(apdu.lc);
            command.setLe(apdu.le);
            command.setSwa(apdu.swa);
            command.setSwb(apdu.swb);
            command.setDataOutLen(apdu.dataOutLen);
            System.arraycopy(apdu.dataOut, 0, command.getDataOut(), 0, Math.min(command.getDataOutLen(), apdu.dataOutLen));
            Logger.getInstance().debug(TAG, command, new ApduLogger(false));

            // A non-zero exchange status is only logged; the method still returns 0, and the
            // status words in the command carry the result.
            if(sta != 0){
                Logger.getInstance().verbose(TAG, "Exchange Fail!");
            }

            return 0;
        } catch (Exception e) {
            // Every exception, including the power-on CardReaderException thrown above, is
            // reported as APDU_ERROR.
            e.printStackTrace();
            Logger.getInstance().verbose(TAG, "Exchange Fail!");
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);
        }
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public void logApdu(APDUCommand command, boolean isCommand) {
        Logger.getInstance().debug(TAG, command, new ApduLogger(isCommand));
    }

    @Override
    public boolean magneticCardSwiped() {
        return swiped;
    }

    @Override
    public void powerOffCard() {
        try {
            // If no handler has been chosen yet, the call fails on null, the error is swallowed
            // and handlerIsActive keeps its value.
            cpuCardHandler.reset();
            handlerIsActive = Boolean.FALSE;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void readMagneticCard(MagneticCardInfo cardInfo) {
        // The tracks are copied out and then the shared store is cleared, so a second call before
        // the next swipe gets cleared tracks.
        cardInfo.setTrack1(magneticCardInfo.getTrack1());
        cardInfo.setTrack2(magneticCardInfo.getTrack2());
        cardInfo.setTrack3(magneticCardInfo.getTrack3());
        magneticCardInfo.clear();
    }


    @Override
    public int resetICC() {
        return 0;
    }
}
