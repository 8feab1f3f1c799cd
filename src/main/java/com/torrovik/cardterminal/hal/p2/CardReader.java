/*
 * Adapts a card-reading service to BaseCardReader. enable builds a reader-type bitmask from its
 * three flags, clears the detection flags and registers checkCardCallback with that mask. The
 * callback then records the card type and sets the flag for a contact, contactless or magnetic
 * card, storing the tracks for a swipe. The polling methods only read those flags, exchangeAPDU
 * parses replies by the last reported card type, and readMagneticCard hands over the stored
 * tracks. A card is only reported after a successful enable, and disable calls the service only
 * after one.
 */
package com.torrovik.cardterminal.hal.p2;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.sunmi.pay.hardware.aidlv2.readcard.a_2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.error.ApduLogger;
import app.codec4.HexUtil;
import app.log.Logger;

public class CardReader implements BaseCardReader {
    private static final String TAG = CardReader.class.getName();
    private com.sunmi.pay.hardware.aidlv2.readcard.b_2 readCardOptV2;
    /**
     * Set only after Dj returns without error in enable, and cleared only after both of disable's
     * calls return.
     */
    private boolean activated = false;
    /**
     * Bitmask built by enable and passed to both Dj and M1, so disable uses the mask that enable
     * registered.
     */
    private int cardType = 0;
    /**
     * Card type from the latest detection callback; exchangeAPDU passes it to j5 and uses it to
     * decide whether the reply ends in status bytes. enable does not reset it.
     */
    private int lastCardType = 0;
    private boolean enableMagnetic;
    private boolean enableICC;
    private boolean enableCTLS;

    /**
     * Static, so all CardReader instances share one track store that findMagCard fills and
     * readMagneticCard empties.
     */
    private static MagneticCardInfo magneticCardInfo = new MagneticCardInfo();

    /**
     * These flags are written by checkCardCallback and read by the polling methods; AtomicBoolean
     * makes each write visible to whichever thread polls.
     */
    private AtomicBoolean checkMagnetic = new AtomicBoolean(false);

    private AtomicBoolean checkICC = new AtomicBoolean(false);

    private AtomicBoolean checkCTLS = new AtomicBoolean(false);

    /**
     * Assigned as a field initializer, so it exists before enable registers it; only the magnetic,
     * Bundle-based IC and Bundle-based contactless methods change state, and findICCard,
     * findRFCard and onError do nothing.
     */
    private final a_2 checkCardCallback =
            new a_2.b_2() {
                @Override
                public void findMagCard(Bundle info) throws RemoteException {

                    int code1 = info.getInt("track1ErrorCode");
                    int code2 = info.getInt("track2ErrorCode");
                    int code3 = info.getInt("track3ErrorCode");
                    // A missing track becomes "" so getBytes never runs on null. The store is
                    // cleared first and a track is stored only when its error code is 0, so a
                    // failed track stays empty.
                    String track1 = info.getString("TRACK1") == null ? "" : info.getString("TRACK1");
                    String track2 = info.getString("TRACK2") == null ? "" : info.getString("TRACK2");
                    String track3 = info.getString("TRACK3") == null ? "" : info.getString("TRACK3");

                    magneticCardInfo.clear();
                    if(code1 == 0){
                        magneticCardInfo.setTrack1(track1.getBytes());
                    }

                    if(code2 == 0){
                        magneticCardInfo.setTrack2(track2.getBytes());
                    }

                    if(code3 == 0){
                        magneticCardInfo.setTrack3(track3.getBytes());
                    }

                    lastCardType = info.getInt("cardType");
                    checkMagnetic.set(true);
                }

                @Override
                public void findICCard(String atr) throws RemoteException {

                }

                @Override
                public void findRFCard(String uuid) throws RemoteException {

                }

                @Override
                public void onError(int code, String message) throws RemoteException {

                }

                @Override
                public void findICCardEx(Bundle info) throws RemoteException {
                    lastCardType = info.getInt("cardType");
                    checkICC.set(true);
                }

                @Override
                public void findRFCardEx(Bundle info) throws RemoteException {
                    checkCTLS.set(true);
                    lastCardType = info.getInt("cardType");
                }

                @Override
                public void onErrorEx(Bundle info) throws RemoteException {
                    // An error is only logged: no flag changes, so the polling methods keep
                    // reporting no card.
                    int code = info.getInt("code");
                    String message = info.getString("message");
                    String err = "onError:" + message + " -- " + code;
                    Logger.getInstance().error(TAG, err);
                }
            };

    public CardReader(com.sunmi.pay.hardware.aidlv2.readcard.b_2 readCardOptV2) {
        this.readCardOptV2 = readCardOptV2;
    }

    @Override
    public boolean cardInside() {
        // Reports only a contact-card detection; a swipe or tap does not count.
        return cardInserted();
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {

        return true;
    }

    @Override
    public boolean cardInserted() {
        // True from the findICCardEx callback until the next enable resets it; nothing here clears
        // it when the card is removed.
        return this.checkICC.get();
    }

    @Override
    public int resetICC() {

        return 0;
    }

    @Override
    public void powerOffCard() {
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) {

        byte[] dataIn = apduCommand.buildArrayFromCommand(this.checkICC.get());
        byte[] dataOut = new byte[2048];

        try {
            int len;
            Logger.getInstance().debug(TAG, "send:" + HexUtil.bytesToHex(dataIn));
            len = readCardOptV2.j5(lastCardType, dataIn, dataOut);

            // A negative len is mapped to return value 1; zero or more is taken as the reply
            // length.
            if (len < 0) {
                String err = "transmitApdu failed,code:" + len;
                Logger.getInstance().error(TAG, err);
                return 1;
            }

            String OK = ("transmitApdu success,recv:" + HexUtil.bytesToHex(dataOut));
            Logger.getInstance().debug(TAG, OK);
            byte[] recv = Arrays.copyOf(dataOut, len);

            // These card types return the status word in the last two bytes
            if (lastCardType == deviceprovider.Constants.CardType.NFC.value
                    || lastCardType == deviceprovider.Constants.CardType.IC.value
                    || lastCardType == deviceprovider.Constants.CardType.PSAM0.value
                    || lastCardType == deviceprovider.Constants.CardType.SAM1.value
                    || lastCardType == deviceprovider.Constants.CardType.MIFARE_DESFIRE.value) {

                    // A reply of 0 or 1 byte cannot hold both status bytes, so it is reported as
                    // failure 1.
                    if (recv.length < 2) {
                        Logger.getInstance().error(TAG, "transmitApdu reply too short,len:" + recv.length);
                        return 1;
                    }
                    // Example: a 5-byte reply 6F 01 02 90 00 gives swa 0x90, swb 0x00, dataOutLen
                    // 3 and dataOut 6F 01 02.
                    apduCommand.setSwa(recv[recv.length - 2]);
                    apduCommand.setSwb(recv[recv.length - 1]);
                    apduCommand.setDataOutLen(recv.length - 2);
                    apduCommand.setDataOut(Arrays.copyOf(recv, recv.length - 2));

            } else {
                // Other types, such as a magnetic card, have no status word: both status bytes are
                // 0 and the whole reply becomes the data.
                apduCommand.setSwa((byte) 0);
                apduCommand.setSwb((byte) 0);
                apduCommand.setDataOutLen(recv.length);
                apduCommand.setDataOut(Arrays.copyOf(recv, recv.length));
            }
            return 0;
        } catch (RemoteException e) {
            // Reported as failure 1 without logging, the same code as a negative len.
            return 1;
        }
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean logDetailedCommand) {
        Logger.getInstance().debug(TAG, apduCommand, new ApduLogger(logDetailedCommand));
    }

    @Override
    public void disable() throws CardReaderException {
        Logger.getInstance().debug(TAG, "disable");

        if (this.activated) {
            try {
                readCardOptV2.M1(this.cardType);
                readCardOptV2.l();
                // If either call throws, activated stays true, so a later disable tries both calls
                // again.
                this.activated = false;
            } catch (RemoteException e) {
                Logger.getInstance().error(TAG, "Error enable: " + Log.getStackTraceString(e));
                // This code is thrown whichever readers were enabled.
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
            }
        }
    }

    @Override
    public boolean magneticCardSwiped() {
        return checkMagnetic.get();
    }

    @Override
    public boolean ctlsCardTapped() {
        return checkCTLS.get();
    }

    @Override
    public void enable(boolean withMagneticCardReader, boolean withICCardReader, boolean withCTLSCardReader) throws CardReaderException {
        Logger.getInstance().debug(TAG, "enable:" + withMagneticCardReader + ", " + withICCardReader + ", " + withCTLSCardReader);
        this.enableMagnetic = withMagneticCardReader;
        this.enableICC = withICCardReader;
        this.enableCTLS = withCTLSCardReader;

        // The mask is rebuilt from zero on each call; for example, magnetic plus contactless
        // without contact gives MAGNETIC | NFC.
        this.cardType = 0;
        if (withMagneticCardReader) {
            this.cardType = deviceprovider.Constants.CardType.MAGNETIC.value;
        }

        if (withICCardReader) {
            this.cardType = this.cardType | deviceprovider.Constants.CardType.IC.value;
        }

        if (withCTLSCardReader) {
            this.cardType = this.cardType | deviceprovider.Constants.CardType.NFC.value;
        }

        // Flags from an earlier session are cleared before registering, so a card seen before this
        // enable is not reported again.
        checkMagnetic.set(false);
        checkICC.set(false);
        checkCTLS.set(false);

        try {
            // On a RemoteException, activated keeps its previous value and the error surfaces as
            // CTLS_CANNOT_OPEN, even when contactless was not requested.
            readCardOptV2.Dj(this.cardType, this.checkCardCallback, 120);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Error enable: " + Log.getStackTraceString(e));
            throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
        }

        this.activated = true;
    }

    @Override
    public void readMagneticCard(MagneticCardInfo track){
        // A track whose error code was non-zero was never set after the store was cleared, so it
        // comes back with the cleared value.
        track.setTrack1(magneticCardInfo.getTrack1());
        track.setTrack2(magneticCardInfo.getTrack2());
        track.setTrack3(magneticCardInfo.getTrack3());
        // Because the shared store is emptied, a second read without a new swipe gets cleared
        // tracks, while magneticCardSwiped stays true until the next enable.
        magneticCardInfo.clear();
    }
}
