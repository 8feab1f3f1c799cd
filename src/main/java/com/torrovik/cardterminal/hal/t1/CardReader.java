/*
 * Adapts the terminal's card-reader interface to three platform services: magnetic stripe, contact
 * chip and contactless. enable opens the requested readers and records which ones opened, so
 * disable releases only those. ctlsCardTapped sets the shared contactlessCard flag, which decides
 * whether exchangeAPDU talks to the contactless or the contact reader; disable clears that flag.
 * Magnetic reads are asynchronous: magneticCardSwiped starts a search on its first call and is
 * then polled. Listener callbacks on another thread update the volatile flags and cardInfo, which
 * readMagneticCard copies out before resetting the swipe flag.
 */
package com.torrovik.cardterminal.hal.t1;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.magcard.MagCardListener;
import com.topwise.cloudpos.aidl.magcard.TrackData;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;

import app.codec4.HexUtil;

import app.error.ApduLogger;

import app.log.Logger;

public class CardReader implements BaseCardReader {

    private static final String TAG = "CardReader";

    private final AidlMagCard magCard;
    private final AidlICCard icCard;
    private final AidlRFCard ctlsCard;
    /**
     * Set on each ctlsCardTapped call to whether a contactless card is present, and cleared by
     * disable; exchangeAPDU uses it to pick the reader.
     */
    private boolean contactlessCard;

    /**
     * Shared with the search listener: onSuccess fills this object in place, the error outcomes
     * replace it with an empty one, and readMagneticCard copies from it.
     */
    private MagneticCardInfo cardInfo = new MagneticCardInfo();

    /**
     * These three record which readers opened successfully, so disable releases only those.
     */
    private boolean enableMagnetic = false;
    private boolean enableICC = false;
    private boolean enableCTLS = false;
    /**
     * Result flag returned by magneticCardSwiped; it is written from listener callbacks, hence
     * volatile.
     */
    private volatile boolean magneticCardSwiped = false;
    /**
     * True while a search is outstanding, so repeated polls do not start a second search.
     */
    private volatile boolean whaitMagneticCardSwiped = false;
    private boolean magneticCardWasSwiped = false;
    /**
     * Timeout passed to every searchCard call; when it elapses, onTimeout ends the wait without a
     * swipe.
     */
    private int timeOut = 60000;

    public CardReader(AidlMagCard magCard, AidlICCard icCard, AidlRFCard ctlsCard) {
        Logger.getInstance().info(TAG, "CardReader");
        Logger.getInstance().info(TAG, "magCard = " + magCard);
        Logger.getInstance().info(TAG,"icCard = " + icCard);
        Logger.getInstance().info(TAG,"ctls\u0421ard = " + ctlsCard);
        this.magCard = magCard;
        this.icCard = icCard;
        this.ctlsCard = ctlsCard;
    }

    /**
     * A false result from open leaves the flag false. A RemoteException is printed and leaves the
     * flag as it was; the other two enable helpers behave the same way.
     */
    private void enableCTLS() {
        try {
            if (ctlsCard.open()) {
                enableCTLS = true;
                Logger.getInstance().info(TAG, "Enable CTLS card was success");
            } else {
                enableCTLS = false;
                Logger.getInstance().info(TAG, "Enable CTLS card was fail");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void enableICC() {
        try {
            if (icCard.open()) {
                enableICC = true;
                Logger.getInstance().info(TAG, "Enable IC card was success");
            } else {
                enableICC = false;
                Logger.getInstance().info(TAG, "Enable IC card was fail");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void enableMagnetic() {
        try {
            if(magCard.open()) {
                enableMagnetic = true;
                Logger.getInstance().info(TAG, "Enable magnetic card was success");
            } else {
                enableMagnetic = false;
                Logger.getInstance().info(TAG, "Enable magnetic card was fail");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the contact slot holds a card; cardInside runs the same check. A
     * RemoteException becomes ICC_CANNOT_RESET.
     */
    @Override
    public boolean cardInserted() throws CardReaderException {
        try {
            return icCard.isExist();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public boolean cardInside() throws CardReaderException {
        try {
            return icCard.isExist();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    /**
     * Presence alone is not enough: the card must also answer a reset for its reported type with
     * non-null data. The presence result stays in contactlessCard even when that reset fails, so
     * later exchanges still go to the contactless reader.
     */
    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        try {
            contactlessCard = ctlsCard.isExist();
            if (contactlessCard) {
                int cardType = ctlsCard.getCardType();
                return ctlsCard.reset(cardType) != null;
            }
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.CTLS_NOT_EXIST);
        }
        return false;
    }

    /**
     * The magnetic search is stopped rather than closed. A RemoteException at any step is printed
     * and skips the remaining steps, so their flags stay set.
     */
    @Override
    public void disable() throws CardReaderException {
        Logger.getInstance().info(TAG, "disable");
        try {
            contactlessCard = false;
            if (enableMagnetic) {
                magCard.stopSearch();
                enableMagnetic = false;
            }
            if (enableICC) {
                icCard.close();
                enableICC = false;
            }
            if (enableCTLS) {
                ctlsCard.close();
                enableCTLS = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false for a reader leaves it as it is; it does not close a reader opened earlier.
     */
    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {
        Logger.getInstance().info(TAG, "enable enableMagnetic = " + enableMagnetic + " enableICC = " + enableICC + " enableCTLS = " + enableCTLS);
        if (enableMagnetic)
            enableMagnetic();
        if (enableICC)
            enableICC();
        if (enableCTLS)
            enableCTLS();
    }

    /**
     * Sends the command to the reader chosen by contactlessCard. It returns 0 once the reply has
     * been split into status words and data, and -1 when the reply is null or shorter than 2
     * bytes, leaving the output fields of comm unchanged.
     */
    @Override
    public int exchangeAPDU(APDUCommand comm) throws CardReaderException {
        Logger.getInstance().info(TAG, "exchangeAPDU contactlessCard = " + contactlessCard);
        try {
            byte[] data = null;
            // The command is logged before sending, and again after its response fields are
            // filled.
            Logger.getInstance().debug(TAG, comm, new ApduLogger(true));
            if (contactlessCard) {
                data = ctlsCard.apduComm(comm.buildArrayFromCommand(true));
            } else {
                data = icCard.apduComm(comm.buildArrayFromCommand(false));
            }
            // The last two bytes are the ISO 7816 status words and the rest is response data. For
            // a 6-byte reply ending 90 00, swa is 0x90, swb is 0x00 and dataOut holds the first 4
            // bytes.
            if (data != null && data.length >= 2) {
                byte swA = data[data.length - 2];
                byte swB = data[data.length - 1];
                byte[] resBuff = new byte[data.length - 2];
                System.arraycopy(data, 0, resBuff, 0, resBuff.length);
                comm.setSwa(swA);
                comm.setSwb(swB);
                comm.setDataOut(resBuff);
                comm.setDataOutLen(resBuff.length);
                Logger.getInstance().debug(TAG, comm, new ApduLogger(false));
                return 0;
            } else {
                Logger.getInstance().info(TAG,"data = null");
                return -1;
            }
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);
        }
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public void logApdu(APDUCommand apduCmd, boolean inbound) {
        Logger.getInstance().debug(TAG, apduCmd, new ApduLogger(inbound));
    }

    /**
     * Non-blocking poll: the first call starts the search and returns the current flag, and later
     * calls made while the search runs only return the flag. Success, track failure and error all
     * report true. Cancel and timeout report false and clear the wait flag, so the next poll
     * starts a new search. A RemoteException from searchCard also clears the wait flag.
     */
    @Override
    public boolean magneticCardSwiped() throws CardReaderException {
        if(!whaitMagneticCardSwiped) {
            Logger.getInstance().info(TAG, "magneticCardSwiped");
            whaitMagneticCardSwiped = true;
            try {
                magCard.searchCard(timeOut, new MagCardListener.Stub() {

                    @Override
                    public void onCanceled() throws RemoteException {
                        Logger.getInstance().info(TAG, "Magnetic card was cancel");
                        magneticCardSwiped = false;
                        whaitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onError(int error) throws RemoteException {
                        Logger.getInstance().info(TAG, "Magnetic card was error");
                        cardInfo = new MagneticCardInfo();
                        magneticCardSwiped = true;
                        whaitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onGetTrackFail() throws RemoteException {
                        Logger.getInstance().info(TAG, "Magnetic card was fail");
                        cardInfo = new MagneticCardInfo();
                        magneticCardSwiped = true;
                        whaitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onSuccess(TrackData trackData) throws RemoteException {
                        Logger.getInstance().info(TAG, "Magnetic card was success");
                        // Writes into the shared cardInfo instead of replacing it; getBytes
                        // converts each track with the platform default charset.
                        cardInfo.setTrack1(trackData.getFirstTrackData().getBytes());
                        cardInfo.setTrack2(trackData.getSecondTrackData().getBytes());
                        cardInfo.setTrack3(trackData.getThirdTrackData().getBytes());
                        magneticCardSwiped = true;
                        whaitMagneticCardSwiped = false;
                    }

                    @Override
                    public void onTimeout() throws RemoteException {
                        Logger.getInstance().info(TAG, "Magnetic card was timeout");
                        magneticCardSwiped = false;
                        whaitMagneticCardSwiped = false;
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                whaitMagneticCardSwiped = false;
            }
        }
        return magneticCardSwiped;
    }

    @Override
    public void powerOffCard() throws CardReaderException {
        Logger.getInstance().info(TAG, "powerOffCard");
    }

    /**
     * Hands over the tracks stored by the last onSuccess. After an error outcome they are empty.
     * Clearing the flag makes the next poll wait for a new swipe.
     */
    @Override
    public void readMagneticCard(MagneticCardInfo magneticCardInfo) throws CardReaderException {
        Logger.getInstance().info(TAG, "readMagneticCard");
        magneticCardInfo.setTrack1(cardInfo.getTrack1());
        magneticCardInfo.setTrack2(cardInfo.getTrack2());
        magneticCardInfo.setTrack3(cardInfo.getTrack3());
        magneticCardSwiped = false;
    }

    /**
     * Resets the contact card and treats any non-empty reset response as success (0), logging it
     * in hex. A null or empty response gives -1, and a RemoteException becomes ICC_CANNOT_RESET.
     */
    @Override
    public int resetICC() throws CardReaderException {
        Logger.getInstance().info(TAG, "resetICC");
        try {
            byte[] data = icCard.reset(0);
            if (data != null && data.length != 0) {
                Logger.getInstance().info(TAG, "data = ".concat(HexUtil.bytesToHex(data)));
                return 0;
            } else {
                Logger.getInstance().info(TAG,"data = null");
                return -1;
            }
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

}
