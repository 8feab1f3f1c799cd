/*
 * Adapts three remote reader services, a magnetic stripe reader, a contact chip (ICC) reader and a
 * contactless (RF) reader, to the BaseCardReader interface. enable starts asynchronous searches
 * whose listener callbacks set volatile flags through the static setters, and disable stops the
 * searches and resets those flags. exchangeAPDU sends a command down the RF path when the last
 * ctlsCardTapped call found a card, and down the contact path otherwise; it powers up or activates
 * the card once and reuses that state on later calls. Swipes are polled: magneticCardSwiped starts
 * a search when none is pending, onSuccess stores the tracks in cardInfo, and readMagneticCard
 * copies them out and clears the swipe flag.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.icreader.OnInsertListener;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.magreader.OnSwipeListener;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.rfreader.OnPassListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;

import app.error.ApduLogger;

import app.log.Logger;

/**
 * The flags written from listener callbacks are volatile so that a thread polling through the
 * interface methods sees their updates.
 */
public class CardReader implements BaseCardReader {
    private final String TAG = CardReader.class.getCanonicalName();

    private final UMagReader magReader;
    private final URFReader rfReader;
    private final UICCpuReader icCpuReader;
    /**
     * Holds the tracks from the latest successful swipe. Each onSuccess overwrites all three
     * tracks, and readMagneticCard does not clear them.
     */
    private MagneticCardInfo cardInfo = new MagneticCardInfo();
    /**
     * True only after all three enableTrack calls succeed; disable stops the magnetic reader only
     * when this is set.
     */
    private boolean enableMagnetic = false;
    /**
     * Set by the insert and fail callbacks, not by enableICC itself, so it stays false until a
     * card is actually inserted.
     */
    private volatile boolean enableICC = false;
    /**
     * Set by the pass and fail callbacks of the RF search; disable deactivates the RF card only
     * when this is true.
     */
    private volatile boolean enableCTLS = false;
    /**
     * Chooses the RF branch in exchangeAPDU. It is written only by ctlsCardTapped and cleared by
     * disable.
     */
    private boolean contactlessCard = false;
    /**
     * Set by the swipe callbacks and cleared by readMagneticCard, so one swipe is reported until
     * its tracks are read.
     */
    private volatile boolean magneticCardSwiped = false;
    /**
     * True while a swipe search is pending, so that repeated polls do not start a second search.
     */
    private volatile boolean waitMagneticCardSwiped = false;
    /**
     * Records whether the RF card has been activated, so that exchangeAPDU calls activate only on
     * its first RF exchange.
     */
    private boolean isActive = false;
    /**
     * Once true, later exchanges skip ICC power-up. It is reset when disable powers down the
     * ICC, whatever the powerDown result.
     */
    private boolean isPowerUp = false;

    public CardReader(UMagReader magReader, URFReader rfReader, UICCpuReader icCpuReader) {
        this.magReader = magReader;
        this.rfReader = rfReader;
        this.icCpuReader = icCpuReader;
    }

    @Override
    public void disable() throws CardReaderException {
        // Cleared first, so the next exchangeAPDU takes the contact path unless ctlsCardTapped
        // finds a card again.
        contactlessCard = false;
        try {
            if (enableMagnetic) {
                magReader.stopSearch();
                magReader.disableTrack(1);
                magReader.disableTrack(2);
                magReader.disableTrack(4);
                enableMagnetic = false;
                // Clearing the pending flag lets the next magneticCardSwiped poll start a fresh
                // search. magneticCardSwiped itself is left as it was, so a swipe made before
                // disable is still reported until it is read.
                waitMagneticCardSwiped = false;
            }

            // enableICC only becomes true after an insert callback. If no card was inserted, this
            // branch does not power down, but the ICC search is stopped either way.
            icCpuReader.stopSearch();
            if (enableICC) {
                // If powerDown returns nonzero, enableICC stays true, but the next exchange
                // powers up again.
                if (icCpuReader.powerDown() == 0) {
                    enableICC = false;
                }
                isPowerUp = false;
            }

            // The RF search is stopped whether or not a card passed. deactivate and the reset of
            // isActive run only after a pass callback has set enableCTLS.
            rfReader.stopSearch();
            if (enableCTLS) {
                rfReader.deactivate();
                enableCTLS = false;
                isActive = false;
            }

        } catch (RemoteException e) {
            // A RemoteException skips every later step in the try block, so the flags those steps
            // would reset keep their values, and disable returns without throwing.
            e.printStackTrace();
        }
    }

    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {
        if (enableMagnetic) {
            enableMagnetic();
        }
        if (enableICC) {
            enableICC();
        }
        if (enableCTLS) {
            enableCTLS();
        }
    }

    /**
     * searchCard returns at once. enableCTLS changes later, when the service calls onCardPass or
     * onFail.
     */
    private void enableCTLS() {
        try {
            rfReader.searchCard(new OnPassListener.Stub() {
                @Override
                public void onCardPass(int cardType) throws RemoteException {
                    // Only enableCTLS is set here. The RF path of exchangeAPDU also needs
                    // ctlsCardTapped to set contactlessCard.
                    setEnableCTLS(CardReader.this, true);
                }

                @Override
                public void onFail(int error) throws RemoteException {
                    setEnableCTLS(CardReader.this, false);
                }
            });

        } catch (Exception e) {
            // Catches any Exception, not just RemoteException, and leaves the contactless flag
            // false.
            enableCTLS = false;
            e.printStackTrace();
        }
    }

    private void enableICC() {
        try {
            // Asynchronous like the RF search. enableICC becomes true only when onCardInsert
            // fires.
            icCpuReader.searchCard(new OnInsertListener.Stub() {
                @Override
                public void onCardInsert() throws RemoteException {
                    setEnableICC(CardReader.this, true);
                }

                @Override
                public void onFail(int error) throws RemoteException {
                    setEnableICC(CardReader.this, false);
                }
            });
        } catch (RemoteException e) {
            enableICC = false;
            e.printStackTrace();
        }
    }

    private void enableMagnetic() {
        try {
            // If any enableTrack call throws, enableMagnetic stays false even if earlier tracks
            // were already enabled.
            magReader.enableTrack(1);
            magReader.enableTrack(2);
            magReader.enableTrack(4);
            enableMagnetic = true;
        } catch (RemoteException e) {
            enableMagnetic = false;
            e.printStackTrace();
        }
    }

    /**
     * These static accessors take the instance as an argument; the listener stubs call them with
     * CardReader.this.
     */
    public static MagneticCardInfo getCardInfo(CardReader cardReader) {
        return cardReader.cardInfo;
    }

    public static void setEnableICC(CardReader instance, boolean enable) {
        instance.enableICC = enable;
    }

    public static void setEnableCTLS(CardReader instance, boolean enable) {
        instance.enableCTLS = enable;
    }

    public static void setMagneticCardSwiped(CardReader instance, boolean swiped) {
        instance.magneticCardSwiped = swiped;
    }

    public static void setWaitMagneticCardSwiped(CardReader instance, boolean waitSwiped) {
        instance.waitMagneticCardSwiped = waitSwiped;
    }

    @Override
    public boolean cardInserted() throws CardReaderException {
        try {
            return icCpuReader.isCardIn();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public void powerOffCard() throws CardReaderException {

    }

    @Override
    public boolean cardInside() throws CardReaderException {
        // Runs the same isCardIn query as cardInserted, with the same error mapping.
        try {
            return icCpuReader.isCardIn();
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
        }
    }

    @Override
    public int resetICC() throws CardReaderException {
        return 0;
    }

    /**
     * SW1 and SW2 are logged as signed bytes, so a status byte of 0x90 appears as -112. The return
     * code is then named through the RF table below.
     */
    private void logRFResponse(ApduResponse response) {
        byte sw1 = response.getSW1();
        byte sw2 = response.getSW2();
        int ret = response.getAPDURet();
        Logger.getInstance().info(TAG, "CardReader logICCResponse sw1: " + sw1);
        Logger.getInstance().info(TAG, "CardReader logICCResponse sw2: " + sw2);

        // Only the listed codes produce a log line. The table is specific to the RF reader: 162
        // here is a communication error, but in the ICC table it is an ATR error.
        switch (ret) {
            case 0:
                LogHelper.log("CardReader logICCResponse ret: SUCCESS(", ret, ") Operation success or Normal status, not error", Logger.getInstance(), TAG);
                break;
            case 143:
                LogHelper.log("CardReader logICCResponse ret: ERROR_FAIL(", ret, ") Other errors (system errors, etc.)", Logger.getInstance(), TAG);
                break;
            case 139:
                LogHelper.log("CardReader logICCResponse ret: ERROR_ERRPARAM(", ret, ") Parameter error", Logger.getInstance(), TAG);
                break;
            case 1002:
                LogHelper.log("CardReader logICCResponse ret: ERROR_INTERRUPTED(", ret, ") Process interrupted", Logger.getInstance(), TAG);
                break;
            case 167:
                LogHelper.log("CardReader logICCResponse ret: ERROR_CARDTIMEOUT(", ret, ") Timeout", Logger.getInstance(), TAG);
                break;
            case 165:
                LogHelper.log("CardReader logICCResponse ret: ERROR_NOCARD(", ret, ") No card in induction zone", Logger.getInstance(), TAG);
                break;
            case 164:
                LogHelper.log("CardReader logICCResponse ret: ERROR_MULTIERR(", ret, ") Multi card in induction zone", Logger.getInstance(), TAG);
                break;
            case 163:
                LogHelper.log("CardReader logICCResponse ret: ERROR_PROTERR(", ret, ") The card returned value not meet the standard requirement", Logger.getInstance(), TAG);
                break;
            case 179:
                LogHelper.log("CardReader logICCResponse ret: ERROR_CARDNOACT(", ret, ") Card no activate", Logger.getInstance(), TAG);
                break;
            case 162:
                LogHelper.log("CardReader logICCResponse ret: ERROR_TRANSERR(", ret, ") Communication error", Logger.getInstance(), TAG);
                break;
            case 18:
                LogHelper.log("CardReader logICCResponse ret: ERROR_WRONG_FRAME(", ret, ") The frame is wrong", Logger.getInstance(), TAG);
                break;
            case 2:
                LogHelper.log("CardReader logICCResponse ret: ERROR_NOTAGERR(", ret, ") No card in the operating range", Logger.getInstance(), TAG);
                break;
            case 231:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_SWDIFF(", ret, ") SW1!=0X90 or SW2!=0X00", Logger.getInstance(), TAG);
                break;
            case 1001:
                LogHelper.log("CardReader logICCResponse ret: ERROR_CANNOT_EXECUTABLE(", ret, ") The masterControl refused to execute the application request.", Logger.getInstance(), TAG);
                break;
            case 1003:
                LogHelper.log("CardReader logICCResponse ret: ERROR_HANDLE_INVALID(", ret, ") Device handle invalid (e.g.", Logger.getInstance(), TAG);
                break;
            case 100:
                LogHelper.log("CardReader logICCResponse ret: REQUEST_EXCEPTION(", ret, ") Invoker exception", Logger.getInstance(), TAG);
                break;
            case 99:
                LogHelper.log("CardReader logICCResponse ret: SERVICE_CRASH(", ret, ") Master control service crash", Logger.getInstance(), TAG);
                break;
            case 65280:
                LogHelper.log("CardReader logICCResponse ret: ERROR_DEFINE_INVALID_CALL(", ret, ") Deprecated.", Logger.getInstance(), TAG);
                break;
            case 65281:
                LogHelper.log("CardReader logICCResponse ret: ERROR_DEFINE_NOT_ACTIVATE(", ret, ") Deprecated", Logger.getInstance(), TAG);
                break;
        }
    }

    /**
     * Has the same structure as logRFResponse, but uses the contact reader's code table.
     */
    private void logICCResponse(ApduResponse response) {

        byte sw1 = response.getSW1();
        byte sw2 = response.getSW2();
        int ret = response.getAPDURet();
        Logger.getInstance().info(TAG, "CardReader logICCResponse sw1: " + sw1);
        Logger.getInstance().info(TAG, "CardReader logICCResponse sw2: " + sw2);

        // Codes not in this table are not logged. The value 227 listed here is the one
        // exchangeAPDU maps to ERROR_CARD_MUTE.
        switch (ret) {
            case 0:
                LogHelper.log("CardReader logICCResponse ret: SUCCESS(", ret, ") Operation success or Normal status, not error", Logger.getInstance(), TAG);
                break;
            case 1:
                LogHelper.log("CardReader logICCResponse ret: ERROR_OTHER(", ret, ") Other error", Logger.getInstance(), TAG);
                break;
            case 99:
                LogHelper.log("CardReader logICCResponse ret: SERVICE_CRASH(", ret, ") Master control service crash", Logger.getInstance(), TAG);
                break;
            case 100:
                LogHelper.log("CardReader logICCResponse ret: REQUEST_EXCEPTION(", ret, ") Invoker exception", Logger.getInstance(), TAG);
                break;
            case 137:
                LogHelper.log("CardReader logICCResponse ret: ERROR_DEVICE_USED(", ret, ") Device has opened", Logger.getInstance(), TAG);
                break;
            case 138:
                LogHelper.log("CardReader logICCResponse ret: ERROR_TIMEOUT(", ret, ") Communicate error with external card reader", Logger.getInstance(), TAG);
                break;
            case 139:
                LogHelper.log("CardReader logICCResponse ret: ERROR_ERRPARAM(", ret, ") Parameter error", Logger.getInstance(), TAG);
                break;
            case 141:
                LogHelper.log("CardReader logICCResponse ret: ERROR_DEVICE_DISABLE(", ret, ") Device doesn't exist or device is disable", Logger.getInstance(), TAG);
                break;
            case 143:
                LogHelper.log("CardReader logICCResponse ret: ERROR_FAILED(", ret, ") Other error(eg.", Logger.getInstance(), TAG);
                break;
            case 162:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_ATRERR(", ret, ") Return back art data error when power up", Logger.getInstance(), TAG);
                break;
            case 178:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_TIMEOUT(", ret, ") Return back art data error when power up with social security mode", Logger.getInstance(), TAG);
                break;
            case 193:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_NEEDRESET(", ret, ") Exception occurred when ic card module work", Logger.getInstance(), TAG);
                break;
            case 194:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_ERRTYPE(", ret, ") Error card type", Logger.getInstance(), TAG);
                break;
            case 226:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_DATAERR(", ret, ") Return back data error when read card", Logger.getInstance(), TAG);
                break;
            case 227:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_NOPOWER(", ret, ") No power up", Logger.getInstance(), TAG);
                break;
            case 230:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_FORRESP(", ret, ") SW1 and SW2 data is 62xx or 63xx when execute select file command(CLA=00, INS=A4), then app needs to continue to send get_response command(Le = 0) that can get data from after", Logger.getInstance(), TAG);
                break;
            case 231:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_SWDIFF(", ret, ") SW1 != 0x90 or SW2 != 0x00", Logger.getInstance(), TAG);
                break;
            case 251:
                LogHelper.log("CardReader logICCResponse ret: ERROR_IC_NOCARD(", ret, ") No card(exclude SAM card)", Logger.getInstance(), TAG);
                break;
            case 1001:
                LogHelper.log("CardReader logICCResponse ret: ERROR_CANNOT_EXECUTABLE(", ret, ") The masterControl refused to execute the application request.", Logger.getInstance(), TAG);
                break;
            case 1002:
                LogHelper.log("CardReader logICCResponse ret: ERROR_INTERRUPTED(", ret, ") Process interrupted", Logger.getInstance(), TAG);
                break;
            case 1003:
                LogHelper.log("CardReader logICCResponse ret: ERROR_HANDLE_INVALID(", ret, ") Device handle invalid (e.g.", Logger.getInstance(), TAG);
                break;
            case 65280:
                LogHelper.log("CardReader logICCResponse ret: ERROR_DEFINE_BASE(", ret, ") Base define error", Logger.getInstance(), TAG);
                break;
            case 65281:
                LogHelper.log("CardReader logICCResponse ret: ERROR_INSERT(", ret, ") Insert card fail", Logger.getInstance(), TAG);
                break;
            case 65282:
                LogHelper.log("CardReader logICCResponse ret: ERROR_POWERUP(", ret, ") Power up fail", Logger.getInstance(), TAG);
                break;
        }
    }

    @Override
    public boolean ctlsCardTapped() throws CardReaderException {
        try {
            contactlessCard = rfReader.isExist();
            return contactlessCard;
        } catch (RemoteException e) {
            throw new CardReaderException(CardReaderErrors.CTLS_NOT_EXIST);
        }
    }

    @Override
    public int exchangeAPDU(APDUCommand apduCommand) throws CardReaderException {
        Logger.getInstance().info(TAG, "CardReader exchangeAPDU apduCommand: " + apduCommand.toString());
        try {

            ApduResponse response;
            if (contactlessCard) {

                BytesValue atr = new BytesValue();
                if (!isActive) {
                    // isActive becomes true only when activate returns 0. If activation fails, the
                    // exchange is still attempted and activation is tried again on the next RF
                    // call. The ATR is not used.
                    isActive = rfReader.activate(4, atr) == 0;
                }
                // The boolean passed to buildArrayFromCommand is true on the RF path and false on
                // the contact path.
                byte[] apduCommandOut = apduCommand.buildArrayFromCommand(true);
                response = rfReader.exchangeApdu(apduCommandOut);
                logRFResponse(response);
            } else {

                // Power-up is done once and reused by later exchanges until disable powers
                // down the card.
                if (!isPowerUp) {
                    BytesValue atr = new BytesValue();
                    IntValue ampere = new IntValue();
                    // The ATR and ampere outputs are discarded; only the zero result matters.
                    isPowerUp = icCpuReader.powerUp(atr, ampere) == 0;
                }

                if (!isPowerUp) {
                    // No command is sent. Because isPowerUp stays false, the next call tries
                    // power-up again.
                    return ERROR_CARD_MUTE;
                }

                byte[] apduCommandOut = apduCommand.buildArrayFromCommand(false);
                response = icCpuReader.exchangeApdu(apduCommandOut);
                logICCResponse(response);
            }

            byte sw1 = response.getSW1();
            byte sw2 = response.getSW2();

            // 0 is success, 231 means the status words differ from 9000 but the response is still usable
            if (response.getAPDURet() == 0 || response.getAPDURet() == 231) {
                apduCommand.setSwa(sw1);
                apduCommand.setSwb(sw2);
                // When the response has no data, dataOut and its length keep whatever values the
                // command already had.
                if (response.getData() != null) {
                    apduCommand.setDataOut(response.getData());
                    apduCommand.setDataOutLen(response.getData().length);
                }
                Logger.getInstance().debug(TAG, apduCommand, new ApduLogger(false));
                return 0;
            }
            // This line is logged for every return code other than 0 and 231, whatever the data
            // holds.
            Logger.getInstance().info(TAG, "data = null");

            if (response.getAPDURet() == 227) {
                return ERROR_CARD_MUTE;
            }

        } catch (Exception e) {
            // The original exception is not attached; only APDU_ERROR reaches the caller.
            throw new CardReaderException(CardReaderErrors.APDU_ERROR);
        }

        // Reached for the other reader codes, for example 143, which both log tables list as a
        // general failure.
        return -1;
    }

    @Override
    public boolean magneticCardSwiped() throws CardReaderException {
        //START searching
        if (!waitMagneticCardSwiped) {
            waitMagneticCardSwiped = true;
            try {
                // The track type, control-character and track-state settings are applied again
                // before each search.
                magReader.setTrackType(0);
                magReader.retainControlChar(false);
                magReader.setTrackStatesChecked(false);

                magReader.searchCard(30, new OnSwipeListener.Stub() {
                    @Override
                    public void onTimeout() throws RemoteException {
                        // A timeout clears both flags, so the next poll starts a new search.
                        setMagneticCardSwiped(CardReader.this, false);
                        setWaitMagneticCardSwiped(CardReader.this, false);
                    }

                    @Override
                    public void onError(int error) throws RemoteException {
                        // An error is not reported as a swipe, and the next poll starts a new
                        // search.
                        setMagneticCardSwiped(CardReader.this, false);
                        setWaitMagneticCardSwiped(CardReader.this, false);
                    }

                    @Override
                    public void onSuccess(Bundle result) throws RemoteException {
                        // A missing track becomes an empty array through trackBytes. Each
                        // onSuccess replaces all three tracks, even ones the new swipe did not
                        // carry.
                        getCardInfo(CardReader.this).setTrack1(trackBytes(result.getString("TRACK1")));
                        getCardInfo(CardReader.this).setTrack2(trackBytes(result.getString("TRACK2")));
                        getCardInfo(CardReader.this).setTrack3(trackBytes(result.getString("TRACK3")));
                        setMagneticCardSwiped(CardReader.this, true);
                        setWaitMagneticCardSwiped(CardReader.this, false);
                    }
                });
            } catch (Exception e) {
                // If starting the search throws, the pending flag is cleared so that the next poll
                // tries again.
                waitMagneticCardSwiped = false;
                e.printStackTrace();
            }
        }

        return magneticCardSwiped;
    }

    /**
     * A null track maps to a zero-length array, and any other string to its bytes in the platform
     * default charset.
     */
    private static byte[] trackBytes(String track) {
        return track == null ? new byte[0] : track.getBytes();
    }

    @Override
    public void readMagneticCard(MagneticCardInfo info) throws CardReaderException {
        info.setTrack1(cardInfo.getTrack1());
        info.setTrack2(cardInfo.getTrack2());
        info.setTrack3(cardInfo.getTrack3());
        magneticCardSwiped = false;
    }

    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public void logApdu(APDUCommand command, boolean returnEnabled) {
        // Uses the same logger call as the success path of exchangeAPDU, with the return flag
        // supplied by the caller.
        Logger.getInstance().debug(TAG, command, new ApduLogger(returnEnabled));
    }

}
