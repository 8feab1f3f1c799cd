/*
 * Adapts the vendor SDK's contact chip (IC), magnetic stripe and contactless (RF) handlers to
 * BaseCardReader. enable() takes the SDK singleton for each requested interface and starts it. The
 * handler fields double as open markers: a non-null field means that interface is active, and
 * disable() stops each active one and nulls it. Track data arrives through the magnetic listener
 * callback into volatile fields, which magneticCardSwiped and readMagneticCard then read. APDUs go
 * to the chip when a card is inserted and to the contactless handler otherwise, so enable must run
 * before polling or exchanging.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.selderix.sdk.insertcard.InsertCardHandlerImpl;
import com.selderix.sdk.magcard.MagCardReaderImpl;
import com.selderix.sdk.magcard.listener.MagCardListener;
import com.selderix.sdk.rfcard.RFCardHandlerImpl;
import com.selderix.sdk.rfcard.listener.RFSearchListener;
import com.selderix.sdk.rfcard.utils.CardInfo;
import com.selderix.sdk.utils.DateUtil;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.error.ApduLogger;

import app.log.Logger;

public class CardReader implements BaseCardReader {

    private static final String TAG = CardReader.class.getName();

    /**
     * Each handler is null while its interface is closed; the presence checks in cardInserted,
     * ctlsCardTapped, disable and resetICC all rely on this.
     */
    private InsertCardHandlerImpl icReader;
    private MagCardReaderImpl magCardReader;
    private RFCardHandlerImpl rfCardReader;
    /**
     * Volatile so tracks written by the magnetic listener callback are visible to callers polling
     * magneticCardSwiped or readMagneticCard.
     */
    private volatile byte[] track1;
    private volatile byte[] track2;
    private volatile byte[] track3;

    /**
     * Passed to every powerUp, powerDown and exchangeApdu call on the chip handler; nothing in
     * this class reassigns it, so it stays 0.
     */
    private byte cardType = 0;
    private MagCardListener magCardListener = new MagCardListener() {

        @Override
        public void onError(int errCode, String message) {
            Logger.getInstance().error(TAG, "onError: ret=" + errCode + ", message: " + message);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // Bundle.getString returns null for an absent track, and getBytes passes that null
            // through, so only tracks actually read become non-null.
            setTrack1(CardReader.this, convertToBytes(CardReader.this, bundle.getString("TRACK1")));
            setTrack2(CardReader.this, convertToBytes(CardReader.this, bundle.getString("TRACK2")));
            setTrack3(CardReader.this, convertToBytes(CardReader.this, bundle.getString("TRACK3")));
        }

        @Override
        public void onTimeout() {
            Logger.getInstance().info(TAG, "time out: " + DateUtil.getDateTime(new Date()));
        }
    };
    /**
     * onCardPass does nothing; tap detection relies on ctlsCardTapped polling isExist instead.
     */
    private RFSearchListener rfSearchListener = new RFSearchListener() {

        @Override
        public void onCardPass(int cardType, byte[] uid, CardInfo cardinfo) {

        }

        @Override
        public void onFail(int error, String message) {
            Logger.getInstance().error(TAG, "onFail,error: " + error + ",message: " + message);
        }
    };

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    /**
     * A powerDown that returns false is only logged and the handler is still cleared. An exception
     * keeps icReader set, so a later disable tries again.
     */
    private void disableIc() throws CardReaderException {
        if (icReader == null) {
            return;
        }
        try {
            if (!icReader.powerDown(cardType)) {
                Logger.getInstance().error(TAG, "Failed to close icReader");
            }
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_CLOSE);
        }
        icReader = null;
    }

    /**
     * Returns false when the chip interface is not enabled or the remote call fails, so callers
     * cannot tell "no card" from "cannot ask".
     */
    @Override
    public boolean cardInserted() {
        if (icReader != null){
            try {
                return icReader.isCardIn();
            } catch (RemoteException e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean cardInside() {
        return cardInserted();
    }

    @Override
    public boolean ctlsCardTapped() {
        if (rfCardReader == null) {
            return false;
        }
        try {
            return rfCardReader.isExist();
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * On RemoteException magCardReader is left set, so the next disable repeats the stopSearch
     * attempt.
     */
    private void disableMagnetic() throws CardReaderException {
        if (magCardReader == null) {
            return;
        }
        try {
            magCardReader.stopSearch();
        } catch (RemoteException e) {
            Logger.getInstance().info(TAG, "Failed stop magnetic card search");
            throw new CardReaderException(CardReaderErrors.MAG_CANNOT_CLOSE);
        }
        magCardReader = null;
    }

    private void disableRf() throws CardReaderException {
        if (rfCardReader == null) {
            return;
        }
        try {
            rfCardReader.stopSearch();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
        }
        rfCardReader = null;
    }

    /**
     * Tracks are cleared before closing anything, so a stale swipe is not reported even if a close
     * throws. Interfaces close IC, then magnetic, then RF, and an exception from one leaves the
     * later ones open.
     */
    @Override
    public void disable() throws CardReaderException {
        // on disable reset magnetic stripe data
        track1 = null;
        track2 = null;
        track3 = null;
        if (icReader != null) {
            disableIc();
        }
        if (magCardReader != null) {
            disableMagnetic();
        }
        if (rfCardReader != null) {
            disableRf();
        }
    }

    /**
     * The ATR buffer is filled by powerUp and then discarded, and the powerUp result is not
     * checked here. Only an exception counts as failure, and then icReader is nulled so the
     * interface reads as closed.
     */
    private void enableIc() throws CardReaderException {
        icReader = InsertCardHandlerImpl.getInstance();
        byte[] atr = new byte[64];
        try {
            icReader.powerUp(cardType, atr);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            icReader = null;
            throw new CardReaderException(CardReaderErrors.ICC_NOT_OPENED);
        }
    }

    private void enableMagnetic() throws CardReaderException {
        magCardReader = MagCardReaderImpl.getInstance();
        try {
            magCardReader.searchCard(120, magCardListener);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Failed to start search magnetic card. " + Log.getStackTraceString(e));
            throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
        }
    }

    private void enableRf() throws CardReaderException {
        rfCardReader = RFCardHandlerImpl.getInstance();
        try {
            rfCardReader.searchCard(rfSearchListener);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Failed to start search rf card. " + Log.getStackTraceString(e));
            throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
        }
    }

    /**
     * Interfaces open in RF, IC, magnetic order. If one throws, the later ones are never started
     * while the earlier ones stay open until disable.
     */
    @Override
    public void enable(boolean mag, boolean ic, boolean rf) throws CardReaderException {
        // on enable reset magnetic stripe data
        track1 = null;
        track2 = null;
        track3 = null;
        if (rf) {
            enableRf();
        }
        if (ic) {
            enableIc();
        }
        if (mag) {
            enableMagnetic();
        }
    }

    /**
     * Returns 0 when the card's response passes isValid, and 1 on a transport exception or an
     * invalid response. The flag passed to buildArrayFromCommand tells whether the chip interface
     * is open.
     */
    @Override
    public int exchangeAPDU(APDUCommand application) {
        byte[] sendData = application.buildArrayFromCommand(icReader != null);
        Logger.getInstance().debug(TAG, application, new ApduLogger(true));
        long s2 = System.nanoTime();
        byte[] rcvApdu;
        try {
            // Routing depends on card presence, not on which interfaces are enabled. If no card is
            // inserted and RF was never enabled, the call throws, the catch absorbs it and 1 is
            // returned.
            if (cardInserted()) {
                rcvApdu = icReader.exchangeApdu(cardType, sendData);
            } else {
                rcvApdu = rfCardReader.exchangeApdu(sendData);
            }
        } catch (Exception e) {
            Logger.getInstance().debug(TAG, "Failed exchange APDU with exception:" + Log.getStackTraceString(e));
            return 1;
        }
        // Execution time is recorded only for exchanges that returned data; it covers just the SDK
        // call, in nanoseconds.
        application.setExecutionTime(System.nanoTime() - s2);
        application.buildResponseFromArray(rcvApdu);
        int ret = 0;
        if (!application.isValid()) {
            ret = 1;
        }
        Logger.getInstance().debug(TAG, application, new ApduLogger(false));
        return ret;
    }

    @Override
    public void logApdu(APDUCommand application, boolean short_) {
        Logger.getInstance().debug(TAG, application, new ApduLogger(short_));
    }

    /**
     * True once any track has been stored since the last enable or disable, even if the other
     * tracks are null.
     */
    @Override
    public boolean magneticCardSwiped() {
        return track1 != null || track2 != null || track3 != null;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void powerOffCard() {

    }

    /**
     * Static setters taking the reader are what the anonymous magnetic listener uses to write the
     * tracks.
     */
    public static void setTrack1(CardReader reader, byte[] track1) {
        reader.track1 = track1;
    }

    public static void setTrack2(CardReader reader, byte[] track2) {
        reader.track2 = track2;
    }

    public static void setTrack3(CardReader reader, byte[] track3) {
        reader.track3 = track3;
    }

    public static byte[] convertToBytes(CardReader reader, String data) {
        return reader.getBytes(data);
    }

    /**
     * Copies only non-null tracks, leaving the card's existing values for the others untouched; a
     * null card is ignored.
     */
    @Override
    public void readMagneticCard(MagneticCardInfo card) {
        if (card != null) {
            if (track1 != null) {
                card.setTrack1(track1);
            }
            if (track2 != null) {
                card.setTrack2(track2);
            }
            if (track3 != null) {
                card.setTrack3(track3);
            }
        }
    }

    /**
     * With the chip interface closed, it returns -1 without touching hardware. Otherwise it closes
     * and reopens the interface, powers up once more and returns 0 only for a positive powerUp
     * result. Any exception, including CardReaderException from disableIc or enableIc, is rethrown
     * as ICC_CANNOT_RESET.
     */
    @Override
    public int resetICC() throws CardReaderException {
        if (icReader != null) {
            try {
                disableIc();
                enableIc();
                byte[] atr = new byte[64];
                int res = icReader.powerUp(cardType, atr);
                if (res > 0) {
                    return 0;
                }
            } catch (Exception e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
            }
        }
        return -1;
    }

    /**
     * Null maps to null so that missing tracks stay absent.
     */
    private byte[] getBytes (String data) {
        if (data == null) {
            return null;
        }
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
