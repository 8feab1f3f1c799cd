/*
 * Reads contactless cards through the phone's NFC controller in reader mode; the magnetic and
 * contact methods return false or 0, or do nothing. enable registers this object as the reader
 * callback. onTagDiscovered connects to an ISO-DEP tag and records the outcome in tappedStatus,
 * which ctlsCardTapped reports to the poller. exchangeAPDU sends commands over the open
 * connection. When the connection is missing or an exchange fails, reset runs disable and then
 * enable with the flags saved by the last enable call. Enable must therefore have run first with
 * contactless on, or reset itself throws.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.torrovik.cardterminal.hal.APDULogEvent;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.startup.AppContextProvider;

import logging.AppLog;

import java.io.IOException;

public class CardReader implements BaseCardReader, NfcAdapter.ReaderCallback {
    private static final String TAG = "com.torrovik.cardterminal.hal.tap2phone.CardReader";

    /**
     * Outcome of the latest tag: ACTIVE after a successful connect, ISO_DEP_CANNOT_CONNECT when
     * connect failed, INACTIVE after disable.
     */
    public enum TappedStatus {
        ACTIVE,
        INACTIVE,
        ISO_DEP_CANNOT_CONNECT,
    }

    private NfcAdapter nfcAdapter;
    private IsoDep isoDep;

    /**
     * Null until the first tag or disable; volatile because the NFC callback writes it while
     * ctlsCardTapped reads it, possibly from another thread.
     */
    private volatile TappedStatus tappedStatus;

    /**
     * Flags from the last enable call, kept so reset can re-enable with the same settings.
     */
    private boolean enableMagnetic = false;
    private boolean enableICC = false;
    private boolean enableCTLS = false;


    @Override
    public boolean cardInside() {
        return false;
    }

    @Override
    public boolean magneticCardSwiped() {
        return false;
    }

    @Override
    public void readMagneticCard(MagneticCardInfo magneticCardInfo) {

    }

    @Override
    public boolean cardInserted() {
        return false;
    }

    @Override
    public int resetICC() {
        return 0;
    }

    @Override
    public void powerOffCard() {

    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        // A failed connect is raised as an exception so callers can tell it from no card; a null
        // status, before any tag, yields false.
        if(tappedStatus == TappedStatus.ISO_DEP_CANNOT_CONNECT){
            throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_CANNOT_CONNECT);
        }

        return tappedStatus == TappedStatus.ACTIVE;
    }

    @Override
    public void disable() throws CardReaderException{
        // Status is cleared first so polling stops reporting a card even if closing the tag then
        // throws.
        tappedStatus = TappedStatus.INACTIVE;

        if(isoDep != null){
            try {
                isoDep.close();
            } catch (SecurityException e){
                // A security exception whose message contains "is out of date" is ignored, so
                // closing a tag the platform treats as stale does not fail disable; any other
                // security or I/O failure on close is reported.
                if(!e.getMessage().contains("is out of date")){
                    throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_CANNOT_CLOSE);
                }
            } catch (IOException e){
                throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_CANNOT_CLOSE);
            }
        }

        Activity activity = StateRouter.getInstance().getGlobalManager().getStore().getActivity();
        // Skipped when there is no adapter or the stored activity is missing or destroyed.
        if (nfcAdapter != null && activity != null && !activity.isDestroyed()){
            nfcAdapter.disableReaderMode(activity);
        }
    }
    @Override
    public void onTagDiscovered(Tag tag) {
        // A non-ISO-DEP tag leaves tappedStatus unchanged but still sets isoDep to null, so a
        // later exchangeAPDU treats the reader as disconnected.
        isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            return;
        }
        try {
            isoDep.connect();
            // A command with no answer within 2000 ms makes transceive throw an IOException.
            isoDep.setTimeout(2000);
        }
        catch (IOException e) {
            tappedStatus = TappedStatus.ISO_DEP_CANNOT_CONNECT;
            e.printStackTrace();
            return;
        }

        tappedStatus = TappedStatus.ACTIVE;
    }

    @Override
    public boolean isEnableContactlessReader(Context activity) {
        // Checks the default adapter of the given context, not the one kept by enable; a device
        // without NFC gives false.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException{
        // Flags are stored before the contactless check, so a later reset reuses them even when
        // this call throws.
        this.enableMagnetic = enableMagnetic;
        this.enableICC = enableICC;
        this.enableCTLS = enableCTLS;
        // Only contactless reading exists here; a call without it is rejected.
        if (!enableCTLS) {
            throw new CardReaderException(CardReaderErrors.EMULATOR_CLTS_DISABLE);
        }

        Context context = AppContextProvider.getContext();
        Activity activity = StateRouter.getInstance().getGlobalManager().getStore().getActivity();

        nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        if(nfcAdapter != null && activity != null && !activity.isDestroyed()){
            // Waits 200 ms before enabling reader mode; an interrupt just ends the wait early.
            try { Thread.sleep(200); } catch (InterruptedException e) { }

            // Polls NFC-A and NFC-B tags and skips the NDEF check, so discovered tags go straight
            // to onTagDiscovered.
            nfcAdapter.enableReaderMode(
                    activity,
                    this,
                    NfcAdapter.FLAG_READER_NFC_A |
                    NfcAdapter.FLAG_READER_NFC_B |
                    NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                    null);
        }
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) throws CardReaderException {

        // Without a live connection the reader is reset so a fresh tap can reconnect, and then the
        // exchange fails.
        if (isoDep == null || !isoDep.isConnected()) {
            reset();

            throw new CardReaderException(CardReaderErrors.EMULATOR_ISO_DEP_NOT_CONNECT);
        }

        try {
            byte[] bytesToSend = apduCommand.buildArrayFromCommand(true);

            long startTime = System.nanoTime();
            byte[] response = isoDep.transceive(bytesToSend);
            long endTime = System.nanoTime();

            // Execution time is the nanoseconds spent in transceive alone.
            apduCommand.setExecutionTime(endTime - startTime);

            // A response must hold at least the two status bytes.
            if(response == null || response.length < 2){
                throw new CardReaderException(CardReaderErrors.APDU_EMPTY_RESPONSE);
            }

            // The last two bytes are the status word; e.g. a 9-byte response ending 90 00 gives
            // SWA 0x90, SWB 0x00 and 7 data bytes.
            byte SWA = response[response.length - 2];
            byte SWB = response[response.length - 1];
            apduCommand.setSwa(SWA);
            apduCommand.setSwb(SWB);


            apduCommand.setDataOutLen(response.length - 2);
            // dataIn and dataOut are replaced with fresh 256-byte arrays, and the old dataIn
            // contents are copied over first so they survive.
            byte[] dataIn = new byte[256];
            if (apduCommand.getDataIn()!=null) {
                System.arraycopy(apduCommand.getDataIn(), 0, dataIn,0, apduCommand.getDataIn().length);
            }
            apduCommand.setDataIn(dataIn);
            apduCommand.setDataOut(new byte[256]);
            System.arraycopy(response, 0, apduCommand.getDataOut(), 0, response.length - 2);
            apduCommand.setLe(0);


        } catch (IOException e) {
            // On an I/O failure, such as a lost tag, the reader is reset before the error is
            // raised.
            reset();
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);
        }

        // Success always returns 0; every failure is an exception.
        return 0;
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean out) {
        APDULogEvent apduLogEvent;
        // A true out flag logs the command as a request; false logs it as a response.
        if(out){
            apduLogEvent = APDULogEvent.req(apduCommand, StateRouter.getInstance().getGlobalManager().getStore().getContext());
        } else {
            apduLogEvent = APDULogEvent.rsp(apduCommand, StateRouter.getInstance().getGlobalManager().getStore().getContext());
        }
        AppLog.logIfEnabled(apduLogEvent);
    }

    /**
     * Restarts reader mode with the last enable flags; disable also sets tappedStatus to INACTIVE,
     * so the card must be tapped and discovered again.
     */
    private void reset() throws CardReaderException{
        disable();
        enable(enableMagnetic, enableICC, enableCTLS);
    }
}
