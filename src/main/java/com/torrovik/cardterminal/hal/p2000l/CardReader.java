/*
 * Drives the POS SDK magnetic, ICC and contactless readers behind the BaseCardReader interface.
 * enable opens the readers that are asked for. The detection calls ctlsCardTapped, cardInserted
 * and magneticCardSwiped then record which kind of card is present, and that record decides where
 * exchangeAPDU sends commands and which tracks readMagneticCard hands out. disable clears this
 * state and closes the readers that were enabled. The expected order is therefore enable, then
 * detection, then exchanges or track reads, then disable.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosIccCardReader;
import com.pos.sdk.cardreader.PosMagCardReader;
import com.pos.sdk.cardreader.PosPiccCardReader;
import com.pos.sdk.utils.PosByteArray;

import app.startup.AppContextProvider;

import app.payment.PosByteArrayPair;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.error.ApduLogger;

import app.log.Logger;

/**
 * Card reader for magnetic, ICC and contactless cards
 */
public class CardReader implements BaseCardReader {

    private static final String TAG = CardReader.class.getName();

    private static final int TRACK1_INDEX = 1;
    private static final int TRACK2_INDEX = 2;
    private static final int TRACK3_INDEX = 3;

    /**
     * Set only by the most recent detection call for each reader type and cleared by disable.
     * exchangeAPDU reads contactlessCard and iccCard to pick its route.
     */
    private boolean contactlessCard;
    private boolean magneticCard;
    private boolean iccCard;

    private PosMagCardReader magnCardReader;
    private PosIccCardReader iccCardReader;
    private PosPiccCardReader ctlsCardReader;

    /**
     * Tracks cached by the last successful swipe. enable and disable clear them.
     */
    private byte[] track1, track2, track3;

    /**
     * Copied from the last enable call. Detection and disable act only on the readers whose flag
     * is set.
     */
    private boolean enableMagnetic, enableICC, enableCTLS;

    private static final int CARD_DETECTED = 0;
    private static final int APDU_EXCHANGE_STATUS_SUCCESS = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public int exchangeAPDU(APDUCommand apdu) {

        int retcode;
        byte[] byteApdu = apdu.buildArrayFromCommand(contactlessCard);
        // Contains exchangeAPDU response information(data and status bytes swa,swb)
        PosByteArrayPair apduResult = new PosByteArrayPair(new PosByteArray(), new PosByteArray());

        Logger.getInstance().debug(TAG, apdu, new ApduLogger(true));

        // The measured time covers only the transmit call. Contactless is used when the last
        // ctlsCardTapped found a card; otherwise ICC is used when the last cardInserted found one.
        // With neither, nothing is sent and the exchange fails with code 1.
        long startTime = System.nanoTime();

        // exchange apdu
        if (contactlessCard && ctlsCardReader != null) {

            retcode = ctlsCardReader.transmitApdu(byteApdu, apduResult.first, apduResult.second);
        } else {

            if (iccCard && iccCardReader != null) {

                retcode = iccCardReader.transmitApdu(byteApdu, apduResult.first, apduResult.second);
            } else {

                retcode = 1;
            }
        }

        apdu.setExecutionTime(System.nanoTime() - startTime);

        // The command is updated only on success. On failure, its status bytes, data and Le keep
        // whatever values they had before the call.
        if (retcode == APDU_EXCHANGE_STATUS_SUCCESS) {

            if (apduResult.second != null) {

                if (apduResult.second.len >= 1) {

                    apdu.setSwa(apduResult.second.buffer[0]);
                }

                if (apduResult.second.len >= 2) {

                    apdu.setSwb(apduResult.second.buffer[1]);
                }
            }

            if (apduResult.first != null && apduResult.first.len > 0 && apduResult.first.buffer != null) {

                // Never copies past the end of the SDK buffer, even if the reported length is
                // larger than the buffer.
                int dataOutLen = Math.min(apduResult.first.len, apduResult.first.buffer.length);

                apdu.setDataOutLen(dataOutLen);

                // The command data is moved into a fresh 256-byte array, and the bytes beyond the
                // original length are left at zero.
                byte[] dataIn = new byte[256];

                if (apdu.getDataIn() != null) {

                    System.arraycopy(apdu.getDataIn(), 0, dataIn, 0, apdu.getDataIn().length);
                }

                apdu.setDataIn(dataIn);

                // The response array holds at least 256 bytes. For example, a 2-byte response
                // gives dataOutLen 2 and a 256-byte array whose first 2 bytes are filled.
                byte[] dataOut = new byte[Math.max(256, dataOutLen)];
                apdu.setDataOut(dataOut);

                System.arraycopy(apduResult.first.buffer, 0, dataOut, 0, dataOutLen);
            }

            apdu.setLe(0);
        }

        Logger.getInstance().debug(TAG, apdu, new ApduLogger(false));

        // Any failed exchange is reported as 1
        return retcode == APDU_EXCHANGE_STATUS_SUCCESS ? APDU_EXCHANGE_STATUS_SUCCESS : 1;
    }

    @Override
    public boolean isEnableContactlessReader(Context aContext) {
        // Reports false for every context, whatever the enable flags say.
        return false;
    }

    /**
     * Log APDU
     */
    @Override
    public void logApdu(APDUCommand aCommand, boolean equireLeadingZeros) {

        Logger.getInstance().debug(TAG, aCommand, new ApduLogger(equireLeadingZeros));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean magneticCardSwiped() {

        if (enableMagnetic && magnCardReader != null) {

            // The cached tracks change only when a card is detected. Until the next enable or
            // disable, readMagneticCard therefore returns the tracks of the last detected swipe,
            // even after a later call found no card.
            magneticCard = magnCardReader.detect() == CARD_DETECTED;

            if (magneticCard) {

                track1 = magnCardReader.getTraceData(TRACK1_INDEX);
                track2 = magnCardReader.getTraceData(TRACK2_INDEX);
                track3 = magnCardReader.getTraceData(TRACK3_INDEX);
            }

            return magneticCard;
        } else {
            return false;
        }
    }

    @Override
    public void powerOffCard() {

    }

    /**
     * Read magnetic card and bundle it into {@link MagneticCardInfo}
     */
    @Override
    public void readMagneticCard(MagneticCardInfo magneticCardInfo) {

        // A null argument is ignored. A null track leaves the matching field of magneticCardInfo
        // as it was.
        if (magneticCardInfo != null) {

            if (track1 != null) {

                magneticCardInfo.setTrack1(track1);
            }

            if (track2 != null) {

                magneticCardInfo.setTrack2(track2);
            }

            if (track3 != null) {

                magneticCardInfo.setTrack3(track3);
            }
        }
    }

    /**
     * Reset the ICC card
     */
    @Override
    public int resetICC() throws CardReaderException {

        // Uses whatever ICC reader is stored, without checking enableICC. It returns the reader's
        // own code, or -1 if no ICC reader was ever obtained.
        if (iccCardReader != null) {

            try {

                return iccCardReader.reset();
            } catch (NullPointerException exception) {

                Logger.getInstance().error(TAG, Log.getStackTraceString(exception));

                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_RESET);
            }
        }

        return -1;
    }

    /**
     * Check if ICC card is inserted
     *
     * @return true if card is inserted, false otherwise
     */
    @Override
    public boolean cardInserted() {

        try {

            if (enableICC && iccCardReader != null) {

                // Besides returning the result, this records it in iccCard, which makes
                // exchangeAPDU route to ICC when no contactless card was detected.
                iccCard = iccCardReader.detect() == CARD_DETECTED;

                return iccCard;
            }
        } catch (NullPointerException ignore) {

        }

        return false;
    }

    /**
     * Check if a contactless card has been tapped
     *
     * @return True if card is tapped, false otherwise
     */
    @Override
    public boolean ctlsCardTapped() {

        try {

            if (enableCTLS && ctlsCardReader != null) {

                contactlessCard = ctlsCardReader.detect() == CARD_DETECTED;

                return contactlessCard;
            }
        } catch (NullPointerException ignore) {

        }

        return false;
    }

    @Override
    public boolean cardInside() {

        try {

            // Unlike cardInserted, this ignores enableICC and does not update iccCard, so it has
            // no effect on APDU routing.
            return iccCardReader != null && iccCardReader.detect() == CARD_DETECTED;
        } catch (NullPointerException ignore) {

        }

        return false;
    }

    @Override
    public void disable() throws CardReaderException {

        // State is cleared before any reader is closed. After this point exchangeAPDU fails and
        // readMagneticCard adds nothing, even if a close below throws.
        contactlessCard = magneticCard = iccCard = false;
        track1 = track2 = track3 = null;

        // Contactless
        CardReaderException ctlsError = null;
        // A contactless close failure is held back so that the ICC and magnetic readers are still
        // closed.
        if (ctlsCardReader != null && enableCTLS) {

            try {

                if (ctlsCardReader.close() < 0) {

                    ctlsError = new CardReaderException(CardReaderErrors.CTLS_NOT_OPENED);
                }
            } catch (NullPointerException ex) {

                Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

                ctlsError = new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
            }
        }

        // ICC
        if (iccCardReader != null && enableICC) {

            // An ICC close failure throws at once. That skips the magnetic close and hides any
            // contactless error that was held back.
            try {

                // the result of close is not checked
                iccCardReader.close();
            } catch (NullPointerException ex) {

                Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

                throw new CardReaderException(CardReaderErrors.ICC_CANNOT_CLOSE);
            }
        }

        // Magnetic
        if (magnCardReader != null && enableMagnetic) {

            try {

                if (magnCardReader.close() < 0) {

                    throw new CardReaderException(CardReaderErrors.MAG_NOT_OPENED);
                }
            } catch (NullPointerException ex) {

                Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_CLOSE);
            }
        }

        // The held-back contactless error surfaces only if the ICC and magnetic steps finished
        // without throwing.
        if (ctlsError != null) {

            throw ctlsError;
        }
    }

    @Override
    public void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException {

        // Failures while creating the log folder or the daily log file are only logged and never
        // stop enable.
        try {
            // Create the log file of the day on external storage
            DateFormat formatter = new SimpleDateFormat("MM.dd.yyyy");

            File root = new File(Environment.getExternalStorageDirectory(), "EXAMPLECO.POS");

            if (!root.exists()) {

                root.mkdirs();
            }

            // The file is named by today's date in month.day.year form, so every enable on the
            // same day finds the same file.
            File logFile = new File(root, formatter.format(new Date()) + ".log");

            if (!logFile.exists()) {

                try {

                    logFile.createNewFile();

                    logFile.setWritable(true);

                } catch (Exception exc) {

                    Logger.getInstance().error(TAG, Log.getStackTraceString(exc));
                }
            }
        } catch (Exception ex) {

            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
        }

        // The flags are stored before any reader is opened. If an open below throws, the flags
        // still mark that reader as enabled, so a later disable will try to close it.
        this.enableMagnetic = enableMagnetic;

        this.enableICC = enableICC;

        this.enableCTLS = enableCTLS;

        // Clears tracks from an earlier session before the readers are opened.
        track1 = track2 = track3 = null;

        Context ctx = AppContextProvider.getContext();

        if (enableCTLS) {

            // Readers open in the order contactless, ICC, magnetic. An open failure throws and
            // leaves the readers after it unopened.
            ctlsCardReader = PosCardReaderManager.getDefault(ctx).getPiccCardReader();

            // If the SDK provides no reader, it is skipped without error, and detection for that
            // card type then returns false.
            if (ctlsCardReader != null) {

                try {

                    if (ctlsCardReader.open() < 0) {

                        throw new CardReaderException(CardReaderErrors.CTLS_ALREADY_OPENED);
                    }
                } catch (NullPointerException ex) {

                    Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

                    throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
                }
            }
        }

        if (enableICC) {

            // The ICC reader field is replaced only when ICC is enabled. A reader from an earlier
            // enable stays in the field, and resetICC and cardInside still use it.
            iccCardReader = PosCardReaderManager.getDefault(ctx).getIccCardReader();

            if (iccCardReader != null) {

                try {

                    if (iccCardReader.open() < 0) {

                        throw new CardReaderException(CardReaderErrors.ICC_ALREADY_OPENED);
                    }
                } catch (NullPointerException ex) {

                    Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

                    throw new CardReaderException(CardReaderErrors.ICC_CANNOT_OPEN);
                }
            }
        }

        if (enableMagnetic) {

            magnCardReader = PosCardReaderManager.getDefault(ctx).getMagCardReader();

            if (magnCardReader != null) {

                try {

                    if (magnCardReader.open() < 0) {

                        throw new CardReaderException(CardReaderErrors.MAG_ALREADY_OPENED);
                    }
                } catch (NullPointerException ex) {

                    Logger.getInstance().error(TAG, Log.getStackTraceString(ex));

                    throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
                }
            }
        }
    }
}
