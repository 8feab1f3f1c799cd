/*
 * Drives the magnetic, contact chip and contactless card readers for one card session. enable
 * records which readers are in use and starts a swipe on the magnetic reader; the swipe listener
 * fills cardInfo and the magneticCardSwiped flag, which magneticCardSwiped and readMagneticCard
 * read on the caller's thread. ctlsCardTapped sets contactlessCard, which decides whether
 * exchangeAPDU goes to the contactless or the chip reader, so it has to run before APDUs for a
 * tapped card. disable stops only the readers that enable turned on and clears the contactless
 * choice.
 */
package com.torrovik.cardterminal.hal.k10;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.pos.sdk.magcard.MagCardClient;
import com.pos.sdk.magcard.MagCardListener2;
import com.pos.sdk.magcard.SwipeCardData;

import app.error.ApduLogger;
import app.codec4.HexUtil;
import iccard.IcCardClient;
import app.log.Logger;
import app.rfcard.RfCardWrapper;

public class CardReader implements BaseCardReader {
    private static final String TAG = "CardReader";
    private MagCardClient magCardDevice;
    private IcCardClient icCardDevice;
    private RfCardWrapper rfCardDevice;
    /**
     * Written by the swipe listener and read by readMagneticCard; failure callbacks swap in a new
     * empty object.
     */
    private BaseCardReader.MagneticCardInfo cardInfo = new BaseCardReader.MagneticCardInfo();
    private boolean enableMagnetic;
    private boolean enableICC;
    private boolean enableCTLS;
    /**
     * Set from the swipe listener callbacks and polled by callers, so volatile makes each write
     * visible to the polling thread.
     */
    private volatile boolean magneticCardSwiped = false;
    /**
     * Set by ctlsCardTapped and cleared by disable; exchangeAPDU uses it to pick the reader.
     */
    private boolean contactlessCard;

    public CardReader(MagCardClient magCardDevice, IcCardClient icCardDevice, RfCardWrapper rfCardDevice) {
        this.magCardDevice = magCardDevice;
        this.icCardDevice = icCardDevice;
        this.rfCardDevice = rfCardDevice;
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public int resetICC() throws CardReaderException {
        // Returns -1 when the reset gives null or no bytes and 0 otherwise; the reset bytes are
        // only logged, not returned.
        byte[] data = icCardDevice.reset();
        if (data == null || data.length == 0) {
            Logger.getInstance().info(TAG, "data = null");
            return -1;
        }
        Logger.getInstance().info(TAG, "data = " + HexUtil.bytesToHex(data));
        return 0;
    }

    @Override
    public void powerOffCard() throws CardReaderException {

    }

    /**
     * The listener sets magneticCardSwiped on success, failure and exception alike, and clears it
     * on timeout and cancel. Only the success path stores tracks; failure and exception clear
     * cardInfo so no earlier card's tracks are reported.
     */
    private void enableMagnetic() {
        magCardDevice.startSwipe(60 * 1000, true, new MagCardListener2.MagCardListenerStub() {
            @Override
            public void onSwipeCardSuccess(SwipeCardData data) throws RemoteException {
                Logger.getInstance().info(TAG, "Magnetic card was success");
                cardInfo.setTrack1(data.getTrack1().getBytes());
                cardInfo.setTrack2(data.getTrack2().getBytes());
                cardInfo.setTrack3(data.getTrack3().getBytes());
                // The flag is written after the three tracks, so a poller that sees true through
                // the volatile read also sees the stored tracks.
                magneticCardSwiped = true;
            }

            @Override
            public void onSwipeCardFail() throws RemoteException {
                Logger.getInstance().info(TAG, "Magnetic card was fail");
                cardInfo = new BaseCardReader.MagneticCardInfo();
                magneticCardSwiped = true;
            }

            @Override
            public void onSwipeCardException(int errCode) throws RemoteException {
                Logger.getInstance().info(TAG, "Magnetic card was error: " + errCode);
                cardInfo = new BaseCardReader.MagneticCardInfo();
                magneticCardSwiped = true;
            }

            @Override
            public void onSwipeCardTimeout() throws RemoteException {
                Logger.getInstance().info(TAG, "Magnetic card was timeout");
                magneticCardSwiped = false;
            }

            @Override
            public void onCancelSwipeCard() throws RemoteException {
                Logger.getInstance().info(TAG, "Magnetic card was cancel");
                magneticCardSwiped = false;
            }
        });
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        // The reset runs only when a card is present; true needs both a present card and a
        // non-null reset result, and an empty array counts as success.
        contactlessCard = rfCardDevice.isCardPresent();
        byte[] result = new byte[0];
        if (contactlessCard) {
            result = rfCardDevice.reset();
        }
        // contactlessCard stays true when the reset returns null, so later APDUs still go to the
        // contactless reader.
        return contactlessCard && result != null;
    }

    @Override
    public boolean cardInside() throws CardReaderException {
        // Same check as cardInserted: both report the chip reader's isReady.
        return icCardDevice.isReady();
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        return icCardDevice.isReady();
    }

    @Override
    public void enable(boolean magneticCard, boolean icc, boolean ctls) throws CardReaderException {
        // All three flags are stored even when false, because disable reads them to decide which
        // readers to stop.
        Logger.getInstance().info(TAG, "enable enableMagnetic = " + magneticCard + " enableICC = " + icc + " enableCTLS = " + ctls);
        this.enableMagnetic = magneticCard;
        this.enableICC = icc;
        this.enableCTLS = ctls;
        // Only the magnetic reader is started here; the chip and contactless readers are used
        // directly by the other methods.
        if (enableMagnetic) {
            enableMagnetic();
        }
    }

    @Override
    public void disable() throws CardReaderException {
        Logger.getInstance().info(TAG, "disable");
        // Clearing the route means later APDUs go to the chip reader until ctlsCardTapped finds a
        // card again.
        contactlessCard = false;
        if(enableMagnetic) {
            magCardDevice.cancelSwipe();
        }
        if(enableICC) {
            icCardDevice.powerOff();
        }
        if(enableCTLS) {
            rfCardDevice.halt();
        }
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) throws CardReaderException {
        Logger.getInstance().info(TAG, "exchangeAPDU contactlessCard = " + contactlessCard);
        logApdu(apduCommand, true);
        byte[] data = null;
        if (contactlessCard) {
            // The flag passed to buildArrayFromCommand follows the route: true for contactless,
            // false for the chip reader.
            data = rfCardDevice.transceive(apduCommand.buildArrayFromCommand(true));
        } else {
            data = icCardDevice.transceive(apduCommand.buildArrayFromCommand(false));
        }
        // The response must hold at least the two status bytes; for a 5-byte response, bytes 0 to
        // 2 become dataOut and bytes 3 and 4 become swa and swb.
        if (data == null || data.length < 2) {
            Logger.getInstance().info(TAG, "data = null");
            return -1;
        }
        byte swa = data[data.length - 2];
        byte swb = data[data.length - 1];
        byte[] dataOut = new byte[data.length - 2];
        System.arraycopy(data, 0, dataOut, 0, data.length - 2);
        apduCommand.setSwa(swa);
        apduCommand.setSwb(swb);
        apduCommand.setDataOut(dataOut);
        apduCommand.setDataOutLen(dataOut.length);
        logApdu(apduCommand, false);
        return 0;
    }

    @Override
    public boolean magneticCardSwiped() throws CardReaderException {
        // Reading the flag does not clear it; readMagneticCard does.
        return magneticCardSwiped;
    }

    @Override
    public void readMagneticCard(BaseCardReader.MagneticCardInfo cardData) throws CardReaderException {
        Logger.getInstance().info(TAG, "readMagneticCard");
        // Copies the track values of the current cardInfo, and cardInfo is not reset afterwards,
        // so a second read returns the same tracks.
        cardData.setTrack1(cardInfo.getTrack1());
        cardData.setTrack2(cardInfo.getTrack2());
        cardData.setTrack3(cardInfo.getTrack3());
        magneticCardSwiped = false;
    }

    @Override
    public void logApdu(APDUCommand apduCommand, boolean toCard) {
        // toCard is true before the command is sent and false after the response is stored.
        Logger.getInstance().debug(TAG, apduCommand, new ApduLogger(toCard));
    }
}
