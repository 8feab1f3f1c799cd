/*
 * Polls the built-in magnetic stripe reader once per run() call, as driven by the CardSearcher
 * search thread, and turns a swipe into a ReaderSession. run() unpacks the packed status word from
 * ddi_mag_read into three per-track error bytes and a read status byte. It copies each non-empty
 * track into the session, then optionally parses track 2 and maps track error codes to CardError
 * values. A finished read closes the reader before the result goes to the callback. The -8 return
 * is forwarded to the listener's onCancel instead.
 */
package app.reader;

import android.text.TextUtils;

import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

import app.util.HexUtil;
import util3.Logger;

/**
 * handles magnetic stripe card reading from built-in mag reader
 */
public class MagneticSlot implements CardSlot {

    // indicates if track data parsing should be skipped
    public static Boolean skipTrackParsing;

    // callback for reporting search results
    public final SlotCallback callback;

    // session data to populate with card info
    public final ReaderSession cardInfo;

    // listener notified on card events
    public final CardListener listener;

    /**
     * constructs magnetic slot
     * @param slotCallback callback for results
     * @param cardListener listener for events
     * @param skipParsing true to skip track parsing, false otherwise
     */
    public MagneticSlot(SlotCallback slotCallback, CardListener cardListener, boolean skipParsing) {
        this.listener = cardListener;
        this.cardInfo = new ReaderSession();

        // Closing before opening resets a reader that an earlier slot may have left open; clearing
        // drops data buffered before this search.
        Ddi.ddi_mag_close();
        Ddi.ddi_mag_open();
        Ddi.ddi_mag_clear();

        // This field is static, so every MagneticSlot shares it and the most recently constructed
        // slot's flag governs all of them.
        skipTrackParsing = skipParsing;
        this.callback = slotCallback;
        Logger.info("开启磁条卡槽寻卡");
    }

    /**
     * closes mag slot and clears reader buffer
     */
    @Override
    public void close() {
        Logger.info("磁条卡槽关闭");
        Ddi.ddi_mag_clear();
        Ddi.ddi_mag_close();
    }

    /**
     * attempts to read mag card and processes result
     */
    @Override
    public void run() {
        // Fresh zero-filled buffers on every poll let the terminator scans below stop at the end
        // of what the reader wrote.
        byte[] track1 = new byte[512];
        byte[] track2 = new byte[512];
        byte[] track3 = new byte[512];

        int err = Ddi.ddi_mag_read(track1, track2, track3);
        // Example: err 0x00030400 gives track3Error 0, track2Error 4 (LRC) and track1Error 3
        // (parity).
        byte track3Error = (byte) (err & 0xFF);          // track 3 error
        byte track2Error = (byte) ((err >> 8) & 0xFF);   // track 2 error
        byte track1Error = (byte) ((err >> 16) & 0xFF);  // track 1 error
        // The byte cast sign-extends, so a top byte of 0xFF becomes -1.
        int n = (byte) ((err >> 24) & 0xFF);             // read status

        // -8 is tested first because its top byte is also 0xFF and would otherwise be taken for
        // status -1.
        if (err != -8) {
            // Status -1 reports nothing and leaves the reader open, so the next polling round
            // reads again.
            if (n != -1) {
                cardInfo.slot = SlotType.SWIPE;

                int len;
                // len ends as the index of the first zero byte, capped at 512; an empty track
                // leaves its session field as it was.
                for (len = 0; len < 512 && track1[len] != 0; len++) {
                }
                if (len > 0) {
                    byte[] cbytes = Arrays.copyOfRange(track1, 0, len);
                    this.cardInfo.atqa = HexUtil.bytesToString(cbytes);
                }

                for (len = 0; len < 512 && track2[len] != 0; len++) {
                }
                if (len > 0) {
                    byte[] cbytes = Arrays.copyOfRange(track2, 0, len);
                    this.cardInfo.version = HexUtil.bytesToString(cbytes);
                }

                for (len = 0; len < 512 && track3[len] != 0; len++) {
                }
                if (len > 0) {
                    byte[] cbytes = Arrays.copyOfRange(track3, 0, len);
                    this.cardInfo.sak = HexUtil.bytesToString(cbytes);
                }

                // The static Boolean is auto-unboxed here.
                if (!skipTrackParsing) {
                    // Example: "6222021234567890=2512" is longer than 13, and '=' at index 16
                    // gives name "6222021234567890"; without '=', a 'D' or 'd' past index 0 is the
                    // cut point instead.
                    if (this.cardInfo.getVersion() != null && this.cardInfo.getVersion().length() > 13) {
                        int pos = this.cardInfo.getVersion().indexOf("=");
                        if (pos > 0) {
                            this.cardInfo.name = this.cardInfo.getVersion().substring(0, pos);
                        } else {
                            pos = this.cardInfo.getVersion().toUpperCase().indexOf("D");
                            if (pos > 0) {
                                this.cardInfo.name = this.cardInfo.getVersion().substring(0, pos);
                            }
                        }
                    }

                    // Track 3 feeds the flag only when track 2 is empty.
                    if (!TextUtils.isEmpty(this.cardInfo.getVersion())) {
                        this.cardInfo.ats = CardUtil.parseAts(this.cardInfo.getVersion());
                        this.cardInfo.hwVersion = CardUtil.parseHwVersion(this.cardInfo.getVersion());
                        this.cardInfo.flag = CardUtil.parseFlag(this.cardInfo.getVersion());
                    } else if (!TextUtils.isEmpty(this.cardInfo.getSak())) {
                        this.cardInfo.flag = CardUtil.parseFlag(this.cardInfo.getSak());
                    }

                    // Codes 0, 1, 3, 4 and 5 have their own outcomes; 2, 6 and every other value
                    // map to OTHER_ERROR.
                    switch (track1Error) {
                        case 0:
                            break;
                        case 1:
                            this.cardInfo.slotA = CardError.READ_ERROR;
                            break;
                        case 2:
                        case 6:
                        default:
                            this.cardInfo.slotA = CardError.OTHER_ERROR;
                            break;
                        case 3:
                            this.cardInfo.slotA = CardError.PARITY_ERROR;
                            break;
                        case 4:
                            this.cardInfo.slotA = CardError.LRC_ERROR;
                            break;
                        case 5:
                            this.cardInfo.slotA = CardError.NO_STRIPE;
                            break;
                    }

                    switch (track2Error) {
                        case 0:
                            break;
                        case 1:
                            this.cardInfo.slotB = CardError.READ_ERROR;
                            break;
                        case 2:
                        case 6:
                        default:
                            this.cardInfo.slotB = CardError.OTHER_ERROR;
                            break;
                        case 3:
                            this.cardInfo.slotB = CardError.PARITY_ERROR;
                            break;
                        case 4:
                            this.cardInfo.slotB = CardError.LRC_ERROR;
                            break;
                        case 5:
                            this.cardInfo.slotB = CardError.NO_STRIPE;
                            break;
                    }

                    switch (track3Error) {
                        case 0:
                            break;
                        case 1:
                            this.cardInfo.slotC = CardError.READ_ERROR;
                            break;
                        case 2:
                        case 6:
                        default:
                            this.cardInfo.slotC = CardError.OTHER_ERROR;
                            break;
                        case 3:
                            this.cardInfo.slotC = CardError.PARITY_ERROR;
                            break;
                        case 4:
                            this.cardInfo.slotC = CardError.LRC_ERROR;
                            break;
                        case 5:
                            this.cardInfo.slotC = CardError.NO_STRIPE;
                            break;
                    }
                }

                // Errors are only mapped when parsing is not skipped, so with skipping a completed
                // read reports 0.
                int result = 0;
                if (this.cardInfo.getSlotA() != null || this.cardInfo.getSlotB() != null || this.cardInfo.getSlotC() != null) {
                    result = -5999;  // mag read error
                }

                // The slot closes itself before the callback because SearchCallback's
                // stopAllExcept closes every slot except the caller.
                close();
                this.callback.onSlotResult(this, new SearchResult(result, this.cardInfo, listener));
            }
        } else if (this.listener != null) {
            this.listener.onCancel();
            return;
        }
    }
}
