/*
 * Contract for a terminal card reader. Its methods enable interfaces, detect inserted, tapped or
 * swiped cards, read the magnetic stripe, reset the chip, exchange APDUs, and power off or disable
 * the reader. AtrData and MagneticCardInfo are fixed-size buffers that hold reader results.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;

import java.util.Arrays;

public interface BaseCardReader {
    //region Constants
    int STATUS_SUCCESS = 0;
    int STATUS_ERROR = 1;
    /**
     * Parsed from the error enum's code string when the interface is initialized, so that code
     * must be a decimal integer string.
     */
    int ERROR_CARD_MUTE = Integer.parseInt(CardReaderErrors.ERROR_CARD_MUTE.code());
    //endregion

    //region Inner classes
    class AtrData {
        /**
         * The ATR buffer is a fixed 33 bytes that callers fill directly through getAtrData; length
         * marks how many bytes are valid and stays 0 until setLength is called.
         */
        private static final int MAX_ATR_LEN = 33;

        private byte[] atrData;
        private int length;

        public AtrData() {
            atrData = new byte[MAX_ATR_LEN];
        }

        public byte[] getAtrData() {
            return atrData;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    class MagneticCardInfo {
        private static final int MAX_TRACK1 = 120;
        private static final int MAX_TRACK2 = 40;
        private static final int MAX_TRACK3 = 180;

        /**
         * Each track is a fixed-size buffer, and a new one is zero-filled.
         */
        private byte[] track1 = new byte[MAX_TRACK1];
        private byte[] track2 = new byte[MAX_TRACK2];
        private byte[] track3 = new byte[MAX_TRACK3];

        public MagneticCardInfo() {
            clear();
        }

        /**
         * Allocates fresh buffers, so arrays taken earlier from the getters keep their old
         * contents.
         */
        public void clear() {
            track1 = new byte[MAX_TRACK1];
            track2 = new byte[MAX_TRACK2];
            track3 = new byte[MAX_TRACK3];
        }

        public byte[] getTrack1() {
            return track1;
        }

        public byte[] getTrack2() {
            return track2;
        }

        public byte[] getTrack3() {
            return track3;
        }

        /**
         * Copies into the existing buffer and truncates at the limit. For track1, 150 input bytes
         * keep only the first 120, while 10 bytes overwrite positions 0 to 9 and leave the rest as
         * it was, so call clear before reusing the object.
         */
        public void setTrack1(byte[] track1) {
            if (track1.length <= MAX_TRACK1) {
                System.arraycopy(track1, 0, this.track1, 0, track1.length);
            } else {
                System.arraycopy(track1, 0, this.track1, 0, this.track1.length);
            }
        }

        /**
         * Same copy rule as setTrack1, with a 40-byte limit.
         */
        public void setTrack2(byte[] track2) {
            if (track2.length <= MAX_TRACK2) {
                System.arraycopy(track2, 0, this.track2, 0, track2.length);
            } else {
                System.arraycopy(track2, 0, this.track2, 0, this.track2.length);
            }
        }

        /**
         * Same copy rule as setTrack1, with a 180-byte limit.
         */
        public void setTrack3(byte[] track3) {
            if (track3.length <= MAX_TRACK3) {
                System.arraycopy(track3, 0, this.track3, 0, track3.length);
            } else {
                System.arraycopy(track3, 0, this.track3, 0, this.track3.length);
            }
        }

        @Override
        public String toString() {
            // Prints every byte of each buffer, including the unused zero bytes after the track
            // data.
            return "BaseCardReader.MagneticCardInfo(" +
                    "track1=" + Arrays.toString(getTrack1()) +
                    ", track2=" + Arrays.toString(getTrack2()) +
                    ", track3=" + Arrays.toString(getTrack3()) +
                    ")";
        }
    }
    //endregion

    //region Methods
    boolean cardInserted() throws CardReaderException;

    boolean cardInside() throws CardReaderException;

    boolean ctlsCardTapped() throws CardReaderException;

    void disable() throws CardReaderException;

    void enable(boolean enableMagnetic, boolean enableICC, boolean enableCTLS) throws CardReaderException;

    int exchangeAPDU(APDUCommand apduRequest) throws CardReaderException;

    boolean isEnableContactlessReader(Context context);

    void logApdu(APDUCommand log, boolean inv);

    boolean magneticCardSwiped() throws CardReaderException;

    void powerOffCard() throws CardReaderException;

    void readMagneticCard(MagneticCardInfo cardData) throws CardReaderException;

    int resetICC() throws CardReaderException;
    //endregion
}
