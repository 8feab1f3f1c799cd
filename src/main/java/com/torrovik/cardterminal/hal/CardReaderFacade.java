/*
 * Singleton that forwards card detection, magnetic stripe reading, chip reset, APDU exchange,
 * power off and reader enabling to the card reader of the current AbstractTerminal. Each call that
 * can fail catches CardReaderException and rethrows a CardReaderErrorException carrying the same
 * error code, so callers handle one checked exception type. logApdu2 passes through without
 * wrapping.
 */
package com.torrovik.cardterminal.hal;

import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrorException;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;

public class CardReaderFacade {
    /**
     * Volatile so that a thread skipping the lock in getInstance still sees a fully constructed
     * facade.
     */
    static volatile CardReaderFacade currentInstance;
    private static final Object instanceLock = new Object();
    /**
     * Double-checked locking: the unlocked check avoids synchronising once the instance exists,
     * and the recheck under instanceLock stops two first callers from both creating one.
     */
    public static CardReaderFacade getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new CardReaderFacade();
                }
            }
        }
        return currentInstance;
    }

    public boolean isMagneticCardSwiped() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().magneticCardSwiped();
        } catch (CardReaderException e) {
            // The error code is cast to CardReaderErrors; a code of any other ErrorCode type would
            // raise ClassCastException instead of the wrapped exception.
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    public boolean isCardInserted() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().cardInserted();
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }

    }

    public boolean isCtlsCardTapped() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().ctlsCardTapped();
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    public void readMagneticCard2(BaseCardReader.MagneticCardInfo magneticCardInfo) throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().readMagneticCard(magneticCardInfo);
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    public int resetIcc() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().resetICC();
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Passes the request's wrapped APDUCommand, so whatever the reader writes into it is readable
     * through the same ApduRequest afterwards; the int result is the reader's own.
     */
    public int exchangeApdu(ApduRequest apduRequest) throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().exchangeAPDU(apduRequest.getCommand());
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    public void powerOffCard2() throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().powerOffCard();
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Unlike the other calls, nothing is caught here; b is passed through unchanged to logApdu.
     */
    public void logApdu2(ApduRequest apduRequest, boolean b) {
        AbstractTerminal.getInstance().getCardReader().logApdu(apduRequest.getCommand(), b);
    }

    public void disableCardReader() throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().disable();
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * The flags arrive as icc, ctls, magstripe but are passed on as magstripe, icc, ctls, so a
     * change to either signature must keep the mapping by name.
     */
    public void enableCardReader(boolean icc, boolean ctls, boolean magstripe) throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().enable(magstripe, icc, ctls);
        } catch (CardReaderException e) {
            throw  new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

}
