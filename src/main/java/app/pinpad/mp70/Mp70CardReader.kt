/*
 * Bridges the terminal's card-reader interface to the device through DeviceApi for chip,
 * contactless and magnetic-stripe cards. The enable call resets state and records which entry
 * modes are allowed. The polling methods cardInserted, ctlsCardTapped and magneticCardSwiped check
 * the device only while their mode is on and the customer screen reports idle, and they set the
 * inserted, tapped and swiped flags. Those flags steer later calls: exchangeAPDU sends over the
 * contactless channel when tapped is set, otherwise over the contact channel when inserted is set,
 * and readMagneticCard reads tracks only after a swipe. Replies come back as hex, are framed by
 * parseResponse and copied into the caller's APDUCommand.
 */
package app.pinpad.mp70

import android.content.Context
import android.os.RemoteException
import android.util.Log

import app.codec3.TrackCodec
import app.codec4.HexUtil
import app.error.ApduLogger
import app.log.Logger
import app.qrcode.ApduRequest
import app.qrcode.DeviceApi

import com.torrovik.cardterminal.hal.BaseCardReader
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException
import com.torrovik.common.APDUCommand

import java.nio.ByteBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class Mp70CardReader(val pinPadMP70: PinPadMP70) : BaseCardReader {
    /**
     * Raw track string from the last readTracks call. It is cleared once split into the three
     * tracks, and left as read when it is 8 characters or shorter.
     */
    var trackData : String? = null

    private var swipeEnabled = false
    private var tapEnabled = false
    private var dipEnabled = false
    /**
     * Set by the polling methods and cleared by enable. exchangeAPDU checks tapped before
     * inserted, so when both are set the contactless channel wins.
     */
    private var tapped = false
    private var inserted = false
    private var swiped = false
    private var pendingResponse: ByteArray? = null
    private var pendingData: ByteArray? = null
    private var pendingFrame: ByteArray? = null
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val logger = Logger.getInstance()

    // Le values 0 and 0xFF are swapped for the device
    private fun normalizeLe(le: Int): Int {
        // Only the two edge values are mapped: an Le of 0 is sent as 0xFF and 0xFF as 0, while any
        // other value such as 0x10 passes through.
        return when (le) {
            0 -> 0xFF
            0xFF -> 0
            else -> le
        }
    }

    // Frame: 2-byte length, then response data ending with SW1 and SW2
    private fun parseResponse(data: ByteArray): Map<String, Any> {
        val result = mutableMapOf<String, Any>()

        // Four bytes is the smallest frame: two length bytes plus the two status bytes.
        if (data.size < 4) {
            logger.error(TAG, "Ошибка: Недостаточная длина APDU.")
            return emptyMap()
        }

        val buffer = ByteBuffer.wrap(data)
        // The length prefix is read big-endian, ByteBuffer's default, and masked to an unsigned
        // 0..65535.
        val fullLength = buffer.short.toInt() and 0xFFFF

        // The declared length must cover at least SW1 and SW2 and must fit in the bytes received;
        // bytes past it are ignored. Example: 00 04 6F 01 90 00 declares 4, needs 6 bytes, and
        // yields data 6F 01 with status 90 00.
        if (fullLength < 2 || data.size < fullLength + 2) {
            logger.error(TAG, "Ошибка: Длина APDU не соответствует указанной длине.")
            return emptyMap()
        }

        val fullData = ByteArray(fullLength).also { buffer.get(it) }

        // The data length excludes the two status bytes, and both the data-out length and the Le
        // entry get this value. So 00 02 90 00 gives 0 and an empty data array.
        val le = fullLength - 2
        result[DATA_OUT_LEN_KEY] = le
        result[LE_KEY] = le

        // Process status
        result[SW_A_KEY] = fullData[fullLength - 2]
        result[SW_B_KEY] = fullData[fullLength - 1]

        // Process main data
        val dataOut = ByteArray(le).also {
            System.arraycopy(fullData, 0, it, 0, le)
        }
        result[DATA_OUT_KEY] = dataOut

        return result
    }

    override fun cardInserted(): Boolean {
        // Polling is skipped while dip is disabled or the customer screen is busy with a QR image,
        // so nothing is detected during that time.
        if (dipEnabled && pinPadMP70.customerScreen.isIdle()) {
            if (DeviceApi.isCardDetected()) {
                // inserted is updated only when a card is detected, so with no card present it
                // keeps its previous value until enable resets it.
                inserted = DeviceApi.getCardType() == ICC_ACTIVE
            }
            logger.verbose(TAG, "inserted: $inserted")
            if (inserted) {
                // Two powerOn calls run in this order, 2 then 1, and the second runs only if the
                // first succeeds. The combined result is only logged; the method reports the
                // inserted flag.
                val powerOnIcResult =
                    if (DeviceApi.powerOn(ICC_MODE, 2) &&
                        DeviceApi.powerOn(ICC_MODE, 1)
                    ) {
                        true
                    } else {
                        false
                    }

                logger.verbose(TAG, "powerOnIcResult: $powerOnIcResult")
                return inserted
            }
        }
        return false
    }

    override fun cardInside(): Boolean {
        // Unlike cardInserted, this reads the device directly, ignoring the enabled modes, the
        // screen state and the stored flag.
        val inserted = if (DeviceApi.isCardDetected() && DeviceApi.getCardType() == ICC_ACTIVE) true else false
        logger.verbose(TAG, "inserted: $inserted")
        return inserted
    }

    override fun ctlsCardTapped(): Boolean {
        if (tapEnabled && pinPadMP70.customerScreen.isIdle()) {
            if (DeviceApi.isCardDetected()) {
                tapped = DeviceApi.getCardType() == RF_ACTIVE
            }
            logger.verbose(TAG, "tapped: $tapped")
            if (tapped) {
                val powerOnRfResult =
                    if (DeviceApi.powerOn(RF_MODE, 2) &&
                        DeviceApi.powerOn(RF_MODE, 1)
                    ) {
                        true
                    } else {
                        false
                    }
                logger.verbose(TAG, "powerOnRfResult: $powerOnRfResult")
                // Here the power-on result is returned instead of the detection flag, so a tapped
                // card that fails to power reports false while tapped stays set.
                return powerOnRfResult
            }
        }
        return false
    }

    fun setEnabledModes(showSwipeCard: Boolean, showTapCard: Boolean, showInsertCard: Boolean) {
        logger.debug(TAG, "dip $showInsertCard tap $showTapCard swipe $showSwipeCard")
        this.dipEnabled = showInsertCard
        this.tapEnabled = showTapCard
        this.swipeEnabled = showSwipeCard
    }

    override fun disable() {
        logger.verbose(TAG, "mp70 card reader disable")
        try {
            // A RemoteException from either call is logged and not rethrown.
            powerOffCard()
            DeviceApi.closeCardReader()
        } catch (e: RemoteException) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e))
        }
    }

    override fun enable(showSwipeCard: Boolean, showInsertCard: Boolean, showTapCard: Boolean) {
        logger.verbose(TAG, "mp70 cardreader enable")
        // Clears leftovers so a new session starts with no buffered data and no card channel.
        tapped = false
        inserted = false
        pendingResponse = null
        pendingData = null
        pendingFrame = null
        setEnabledModes(showSwipeCard, showTapCard, showInsertCard)
    }

    /**
     * Returns 0 on success. Every failure, including the exceptions thrown inside the try, is
     * caught by the outer handler and rethrown as a fresh APDU_ERROR.
     */
    @Throws(CardReaderException::class)
    override fun exchangeAPDU(apduCommand: APDUCommand): Int {
        try {
            val apduGood = ApduRequest().apply {
                cla = apduCommand.cla
                ins = apduCommand.ins
                p1 = apduCommand.p1
                p2 = apduCommand.p2
                lc = apduCommand.lc
                dataIn = apduCommand.dataIn
                le = normalizeLe(apduCommand.le)
            }

            // With neither flag set, nothing is transmitted.
            val responseHex: String = if (tapped) {
                DeviceApi.transmitApdu(RF_MODE, apduGood.toHex())
            } else if (inserted) {
                DeviceApi.transmitApdu(ICC_MODE, apduGood.toHex())
            } else {
                ""
            }

            val parsedResponse = try {
                val response = HexUtil.hexToBytes(responseHex)
                parseResponse(response)
            } catch (e: Exception) {
                emptyMap()
            }
            // An empty response is an APDU error and leaves apduCommand untouched.
            if (parsedResponse.isEmpty()) {
                throw CardReaderException(CardReaderErrors.APDU_ERROR)
            }
            val responseData = parsedResponse[DATA_OUT_KEY] as ByteArray
            val responseLen = parsedResponse[DATA_OUT_LEN_KEY] as Int
            // The length must fit both the parsed data and the caller's dataOut buffer, otherwise
            // the arraycopy below would run past an array end.
            if (responseLen < 0 || responseLen > responseData.size || responseLen > apduCommand.dataOut.size) {
                throw CardReaderException(CardReaderErrors.APDU_ERROR)
            }
            apduCommand.setSwa(parsedResponse[SW_A_KEY] as Byte)
            apduCommand.setSwb(parsedResponse[SW_B_KEY] as Byte)
            // Le is overwritten with the received data length, the same value as dataOutLen.
            apduCommand.setLe(parsedResponse[LE_KEY] as Int)
            apduCommand.dataOutLen = responseLen
            System.arraycopy(
                responseData, 0,
                apduCommand.dataOut,
                0,
                apduCommand.dataOutLen
            )
            return 0
        } catch (fail: Exception) {
            fail.printStackTrace()
            Logger.getInstance().verbose(TAG, "Exchange Fail!")
            throw CardReaderException(CardReaderErrors.APDU_ERROR)
        }
    }

    override fun isEnableContactlessReader(context: Context?): Boolean {
        return false
    }

    override fun logApdu(apduCommand: APDUCommand?, success: Boolean) {
        Logger.getInstance().debug(TAG, apduCommand, ApduLogger(success))
    }

    override fun magneticCardSwiped(): Boolean {
        if (swipeEnabled && pinPadMP70.customerScreen.isIdle()) {
            // Only a return of 1 from detectMagSwipe counts as a swipe. The result is kept in
            // swiped, which readMagneticCard requires.
            swiped = if (DeviceApi.detectMagSwipe(20) == 1) true else false
            logger.verbose(TAG, "swiped: $swiped")
            return swiped
        }
        return false
    }

    override fun powerOffCard() {
        DeviceApi.powerOff()
        DeviceApi.closeCardReader()
    }

    override fun readMagneticCard(magneticCardInfo: BaseCardReader.MagneticCardInfo?) {
        if (swiped) {
            trackData = DeviceApi.readTracks(5000)
            trackData?.let {
                if (it.length > 8) {
                    // Characters 2 to 7 hold three two-digit decimal lengths, each doubled to a
                    // character count, and the tracks follow back to back from index 8. Example:
                    // lengths 10, 20 and 00 give track 1 at 8..28, track 2 at 28..68 and an empty
                    // track 3. magneticCardInfo must be non-null here.
                    val track1Length = it.substring(2, 4).toInt() * 2
                    val track2Length = it.substring(4, 6).toInt() * 2
                    val track3Length = it.substring(6, 8).toInt() * 2
                    magneticCardInfo!!.setTrack1(
                        it.substring(8, track1Length + 8)
                            .let { str -> TrackCodec.decodeTrack(str) })
                    magneticCardInfo.setTrack2(
                        it.substring(track1Length + 8, track1Length + track2Length + 8)
                            .let { str -> TrackCodec.decodeTrack(str) })
                    magneticCardInfo.setTrack3(
                        it.substring(track1Length + track2Length + 8, track1Length + track2Length + 8 + track3Length)
                            .let { str -> TrackCodec.decodeTrack(str) })
                    trackData = null
                }
            }
        }
    }

    override fun resetICC(): Int {
        return 0
    }


    companion object {
        /**
         * Channel codes passed to powerOn and transmitApdu. ICC_ACTIVE and RF_ACTIVE are the
         * getCardType values that mark a contact or contactless card.
         */
        const val ICC_MODE: Byte = 1
        const val RF_MODE: Byte = 0x02
        const val SW_A_KEY = "swa"
        const val SW_B_KEY = "swb"
        const val DATA_OUT_KEY = "dataOut"
        const val DATA_OUT_LEN_KEY = "dataOutLen"
        const val LE_KEY = "le"
        const val APDU_FAIL_MESSAGE = "Apdu Fail"
        const val ICC_ACTIVE = 1
        const val RF_ACTIVE = 2
        val TAG: String = Mp70CardReader::class.java.canonicalName?.toString() ?: "Mp70CardReader"
        const val DEFAULT_SLOT = 1
        const val CMD_POWER_ON_ICC: Byte = 1
        const val CMD_POWER_ON_RF: Byte = 2
    }
}
