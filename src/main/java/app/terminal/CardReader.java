/*
 * Adapts the terminal's magnetic, contact and contactless card hardware to the BaseCardReader
 * interface. enable records which readers are wanted and opens or checks them. The caller then
 * polls ctlsCardTapped, magneticCardSwiped or cardInserted. Each poll answers false while the
 * crypto device is not QR-idle; otherwise it clears the busy flag, waits 500 ms, probes the
 * hardware and records which interface found a card. exchangeAPDU uses those recorded flags to
 * route a command to the contactless or contact path, and disable resets the flags and closes what
 * enable opened. onlyContactless masks out the magnetic and contact readers throughout.
 */
package app.terminal;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;
import com.ex.trans.api.jni.JFun;

import app.codec2.CardCommands;
import app.codec2.DelayUtil;
import app.codec2.IccCard;
import app.codec2.PiccApi;
import app.error.ApduLogger;
import app.log.Logger;
import bytecodec.BufferUtil;
import util.HexUtil;
import keymanager.P30CryptoDevice;
import apdu.ApduRequest;
import apdu.ApduResponse2;

/**
 * Card reader adapter for JFun.
 */
public class CardReader implements BaseCardReader {

    public static final String TAG = "";

    /**
     * Shared device whose isQrIdle result gates every poll and every APDU exchange; while it is
     * not idle, polls report no card and exchangeAPDU returns 1.
     */
    public final P30CryptoDevice device;
    /**
     * When true, isMagneticAvailable and isContactAvailable return false whatever enable was
     * given, so only the contactless path stays usable.
     */
    public boolean onlyContactless = false;

    /**
     * Track buffers are reset to null by both enable and disable; only track1 is ever filled, by
     * readMagneticCard.
     */
    public byte[] track1;
    public byte[] track2;
    public byte[] track3;

    /**
     * Set by exchangeAPDU and cleared by each poll that gets past its guard, so isBusy reports
     * whether an APDU exchange has run since the last such poll.
     */
    public boolean busy = false;

    /**
     * These record which interface found a card; exchangeAPDU checks ctlsTapped first, so the
     * contactless path wins if both are set. ctlsTapped is only ever set to true by a tap and is
     * reset by disable, while contactInserted takes each cardInserted result.
     */
    public boolean ctlsTapped;
    public boolean contactInserted;

    /**
     * Written only by enable; magneticEnabled and contactEnabled are read through the availability
     * checks that also apply onlyContactless.
     */
    public boolean magneticEnabled;
    public boolean contactEnabled;
    public boolean ctlsEnabled;
    public boolean magneticSwiped;

    public CardReader(P30CryptoDevice device) {
        this.device = device;
    }

    public void setOnlyContactless(boolean state) {
        onlyContactless = state;
        Logger.getInstance().verbose(TAG, "isOnlyContactless = " + state);
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Works backward from index length - 1. It counts '^' bytes (94) until two are found, then
     * keeps stepping back over ASCII digits (48 to 57) and stops at the first non-digit, which is
     * kept as the first byte of the result. Returns null when fewer than two '^' bytes occur.
     * Example: for the 15 bytes "%B1234^DOE^2512" the carets sit at 10 and 6, digits 5 down to 2
     * are passed, 'B' at 1 stops the scan, and the 14 bytes "B1234^DOE^2512" are returned.
     */
    public final byte[] extractTrack1(byte[] input, int length) {
        int separators = 0;
        int start = length - 1;

        while (start >= 0) {
            if (separators < 2) {
                if (input[start] == 94) {
                    separators++;
                }
            } else if (input[start] < 48 || input[start] > 57) {
                break;
            }
            start--;
        }

        if (separators != 2) {
            return null;
        }

        int len = length - start;
        byte[] track = new byte[len];
        System.arraycopy(input, start, track, 0, len);
        return track;
    }

    /**
     * Returns true only when contactless reading is enabled, the device is QR-idle and
     * PiccCheckEx_jni returns 0 after the wait. A result of 3 is logged as several cards in the
     * field, -1 returns false without logging, and any other non-zero value is logged with its
     * number. The 8-byte type and 16-byte serial buffers are filled by the call and only logged.
     */
    @Override
    public boolean ctlsCardTapped() {
        if (!ctlsEnabled || !device.isQrIdle()) {
            return false;
        }
        // Each poll that gets past its guard clears the busy flag and then blocks the caller for
        // 500 ms before probing the hardware.
        clearBusy();
        DelayUtil.sleep(500);

        byte[] cardType = new byte[8];
        byte[] serialNo = new byte[16];

        int result = JFun.PiccCheckEx_jni(0, cardType, serialNo);
        if (result != 0) {
            if (result == 3) {
                Logger.getInstance().error(TAG, "several cards conflict ");
            } else if (result != -1) {
                Logger.getInstance().error(TAG, "detect error value:" + result);
            }
            return false;
        }

        Logger.getInstance().info(TAG, "check success: cardType" + HexUtil.toHexString(cardType));
        Logger.getInstance().info(TAG, "check success: serialNo" + HexUtil.toHexString(serialNo, 0, 16));
        ctlsTapped = true;
        return true;
    }

    /**
     * A null cardInfo returns before any read. Reads up to 2048 bytes; only a result of 49 is
     * treated as data, with the usable length taken little-endian from the two status bytes and
     * trimmed by extractTrack1. On any other result track1 is untouched. On 49, track1 is
     * overwritten even when extraction yields null, and in that case cardInfo.setTrack1 is
     * skipped.
     */
    @Override
    public void readMagneticCard(MagneticCardInfo cardInfo) {
        Logger.getInstance().verbose(TAG, "readMagneticCard");
        if (cardInfo == null) {
            return;
        }

        byte[] data = new byte[2048];
        byte[] status = new byte[2];

        int result = CardCommands.readBlock(data, status);
        if (result == 49) {
            int length = BufferUtil.readShortLE(status);
            byte[] track1 = extractTrack1(data, length);
            this.track1 = track1;
            if (track1 != null) {
                cardInfo.setTrack1(track1);
            }
        }
    }

    @Override
    public boolean magneticCardSwiped() {
        if (!isMagneticAvailable() || !device.isQrIdle()) {
            return false;
        }
        clearBusy();
        DelayUtil.sleep(500);
        // A queryState result of 0 counts as a swipe; magneticSwiped takes the result either way,
        // so a later poll with no swipe clears it.
        boolean swiped = CardCommands.queryState() == 0;
        magneticSwiped = swiped;
        return swiped;
    }

    @Override
    public boolean cardInserted() {
        if (!isContactAvailable() || !device.isQrIdle()) {
            return false;
        }
        clearBusy();
        DelayUtil.sleep(500);
        // Uses argument 0, the same value powerOffCard and disable pass; a result of 0 means a
        // card is present, and contactInserted is overwritten with each answer.
        boolean inserted = JFun.IccDetectEx_jni(0) == 0;
        contactInserted = inserted;
        return inserted;
    }

    public final void markBusy() {
        busy = true;
    }

    public final void clearBusy() {
        busy = false;
    }

    /**
     * These three overrides answer fixed values without touching hardware: no contactless reader
     * reported, a reset result of 0, and no card inside.
     */
    @Override
    public boolean isEnableContactlessReader(Context context) {
        return false;
    }

    @Override
    public int resetICC() throws CardReaderException {
        return 0;
    }

    @Override
    public void powerOffCard() {
        JFun.IccPowerOffEx_jni(0);
    }

    @Override
    public boolean cardInside() {
        return false;
    }

    /**
     * Stores the three flags first, because isMagneticAvailable reads magneticEnabled below. The
     * contactless reader is opened before the magnetic check, so a PiccOpenEx_jni failure throws
     * CTLS_CANNOT_OPEN with the new flags already stored and the magnetic reader unchecked. A
     * non-zero queryVersion throws MAG_CANNOT_OPEN. The contact reader is not opened here;
     * cardInserted probes it directly.
     */
    @Override
    public void enable(boolean magnetic, boolean contact, boolean ctls) throws CardReaderException {
        magneticEnabled = magnetic;
        contactEnabled = contact;
        ctlsEnabled = ctls;

        track1 = null;
        track2 = null;
        track3 = null;

        if (ctls) {
            int result = JFun.PiccOpenEx_jni();
            if (result != 0) {
                Logger.getInstance().error(TAG, "Error PiccOpenEx_Api() - " + result);
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_OPEN);
            }
        }

        if (isMagneticAvailable()) {
            int result = CardCommands.queryVersion();
            if (result != 0) {
                Logger.getInstance().error(TAG, "Error MagOpenEx_Api() - " + result);
                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
            }
        }
    }

    /**
     * Clears the card flags and tracks before touching hardware, so they are reset even if a close
     * step throws. The enable flags are left as they were, so the last enable call decides which
     * closes run: contactless is closed when it was enabled, contact is powered off, and a
     * non-zero queryStatus throws MAG_CANNOT_CLOSE.
     */
    @Override
    public void disable() throws CardReaderException {
        ctlsTapped = false;
        magneticSwiped = false;
        contactInserted = false;

        track1 = null;
        track2 = null;
        track3 = null;

        if (ctlsEnabled) {
            int result = JFun.PiccCloseEx_jni();
            if (result != 0) {
                Logger.getInstance().error(TAG, "Error PiccCloseEx_Api() - " + result);
                throw new CardReaderException(CardReaderErrors.CTLS_CANNOT_CLOSE);
            }
        }

        if (isContactAvailable()) {
            JFun.IccPowerOffEx_jni(0);
        }

        if (isMagneticAvailable()) {
            int result = CardCommands.queryStatus();
            if (result != 0) {
                Logger.getInstance().error(TAG, "Error MagCloseEx_Api() - " + result);
                throw new CardReaderException(CardReaderErrors.MAG_CANNOT_CLOSE);
            }
        }
    }

    public final boolean isMagneticAvailable() {
        return magneticEnabled && !onlyContactless;
    }

    public final boolean isContactAvailable() {
        return contactEnabled && !onlyContactless;
    }

    /**
     * Returns 0 when a response comes back with status 1 and 1 otherwise, including when the
     * device is not QR-idle. Marks the reader busy, splits the built command into header, data and
     * expected length, then sends it contactless if ctlsTapped is set, else over contact if
     * contactInserted is set, and copies status words and response data into apdu. If neither flag
     * is set, no command is sent.
     */
    @Override
    public int exchangeAPDU(APDUCommand apdu) {
        Logger.getInstance().verbose(TAG, "" + device.isQrIdle());
        if (!device.isQrIdle()) {
            return 1;
        }
        markBusy();

        byte[] command = apdu.buildArrayFromCommand(ctlsTapped);
        int sendLength = command.length;
        ApduRequest request = new ApduRequest();
        ApduResponse2 response = new ApduResponse2();

        // Raw command bytes may carry PIN data, so only the length is logged here
        Logger.getInstance().debug(TAG, "sendLength:" + sendLength);

        // The first four bytes always become the header; the cases below cover header only, header
        // plus expected length, and header plus data with an optional expected-length byte.
        System.arraycopy(command, 0, request.header, 0, 4);
        if (sendLength == 4) {
            request.dataLength = 0;
            request.expectedLength = 0;
        }

        if (sendLength == 5) {
            request.dataLength = 0;
            request.expectedLength = (short) command[4];
        }

        // Example: a 13-byte command with 07 at index 4 gives dataLength 7 and copies bytes 5 to
        // 11 as data. That leaves remaining = 13 - 5 - 7 = 1, so expectedLength comes from byte
        // 12. With 12 bytes, remaining is 0 and expectedLength is 0.
        if (sendLength > 5) {
            int dataLen = command[4] & 0xFF;
            request.dataLength = (short) dataLen;
            System.arraycopy(command, 5, request.data, 0, dataLen);
            int remaining = sendLength - 5 - dataLen;
            if (remaining > 0) {
                request.expectedLength = (short) command[dataLen + 5];
            } else if (remaining == 0) {
                request.expectedLength = 0;
            }
        }

        Logger.getInstance().debug(TAG, apdu, new ApduLogger(true));

        // Only the hardware call is timed, in nanoseconds, and the time is stored on apdu even
        // when the exchange then fails.
        long startTime = System.nanoTime();
        if (ctlsTapped) {
            PiccApi.piccIsoCommandEx(request, response);
        } else if (contactInserted) {
            IccCard.isoCommand(0, request, response);
        }
        apdu.setExecutionTime(System.nanoTime() - startTime);

        if (response.status != 1) {
            return 1;
        }

        apdu.setSwa(response.sw1);
        apdu.setSwb(response.sw2);
        apdu.setDataOutLen(response.dataLength);
        // A fresh array of exactly dataLength bytes is handed to apdu before copying, so apdu
        // never holds response.data itself.
        apdu.setDataOut(new byte[response.dataLength]);
        System.arraycopy(response.data, 0, apdu.getDataOut(), 0, response.dataLength);
        return 0;
    }

    /**
     * Lets callers choose whether the APDU is logged hidden; exchangeAPDU itself always logs the
     * request with hidden set to true.
     */
    @Override
    public void logApdu(APDUCommand apdu, boolean hidden) {
        Logger.getInstance().debug(TAG, apdu, new ApduLogger(hidden));
    }
}
