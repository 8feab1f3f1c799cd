/*
 * Draws everything on the pin pad's customer display as an image. Text, or a text-plus-QR layout,
 * is rendered to a bitmap by ReceiptRenderer, compressed with NativeAudioDecode.compressData and
 * sent with DeviceApi.displayImage. idleFlag is true while a non-SBP QR is being rendered and
 * shown. isIdle reports its negation, and the card reader stops polling for cards while it is
 * false. displayEnterCard stores its text in screenText so the QR layout can reuse it as a
 * caption, and it does not redraw while a QR is in progress.
 */
package app.pinpad.mp70

import android.content.Context

import app.log.Logger
import app.qrcode.DeviceApi

import com.torrovik.cardterminal.hal.BaseCustomerScreen
import com.mf.audio.decode.NativeAudioDecode
import com.sdk.common.Translator

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Mp70CustomerScreen(val context: Context) : BaseCustomerScreen {

    var screenText = ""
    private var idleFlag = AtomicBoolean(false)

    companion object {
        val TAG = Mp70CustomerScreen::class.java.canonicalName ?: "Mp70CustomerScreen"
    }
    /**
     * Puts the translated prompt on one line and one asterisk per entered digit below it, so
     * pinLength 4 gives ****. trimIndent strips the template's shared indentation.
     */
    fun showPinPrompt(pinLength: Int) {
        showScreen(
            """
            ${Translator.getInstance().get("ENTER_PIN")}
            ${"*".repeat(pinLength)}
        """.trimIndent()
        )
    }

    override fun clear() {
        showScreen("")
    }

    override fun clearCustomerScreen() {
        this.clear()
    }

    /**
     * Every text screen goes through this path. The displayImage result is only logged, not
     * retried.
     */
    private fun showScreen(screenText: String) {
        val bitmap = ReceiptRenderer.renderTextImage(context, screenText)
        val data = NativeAudioDecode.compressData(bitmap)
        val result = DeviceApi.displayImage(data)
        Logger.getInstance().verbose(TAG, "showScreen: $screenText result: $result")
    }

    override fun displayBitmap(p0: Int, p1: Boolean, p2: Int) {
    }

    override fun displayDecline() {
        var message = Translator.getInstance().get("PINPAD_DECLINE_MESSAGE")
        showScreen(message)
    }

    override fun displayEnterCard(message: String?, emvEnabled: Boolean, magEnabled: Boolean, nfcEnabled: Boolean) {
        // The insert-or-tap text is chosen when NFC is on or EMV is off. Only EMV on with NFC off
        // picks the swipe text.
        val screenText = if (nfcEnabled || !emvEnabled) {
            """
                    ${Translator.getInstance().get("INSER_OR_TAP_CARD")}
                    ${message}
                    """.trimIndent()
        } else {
            """
                    ${Translator.getInstance().get("SWIPE_MAGSTRIPE")}
                    ${message}
                    """.trimIndent()
        }
        this.screenText = screenText
        if (!idleFlag.get()) {
            showScreen(screenText)
        }
    }

    override fun displayEnterPin() {
        var message = Translator.getInstance().get("ENTER_PIN")
        showScreen(message)
    }

    /**
     * Codes 150 and 207 show the welcome text, 115, 500 and 501 show success, and 106 shows
     * decline. Any other code leaves the screen unchanged.
     */
    override fun displayFormMessage(messageCode: Int) {
        when (messageCode) {
            150, 207 -> displayWelcomeStr()
            115, 500, 501 -> displaySuccess()
            106 -> displayDecline()
        }
    }

    override fun displaySuccess() {
        var message = Translator.getInstance().get("PINPAD_SUCCESS_MESSAGE")
        showScreen(message)
    }

    override fun displayTextAtLine(p0: String?, p1: Int) {
    }

    override fun displayTextCP1251(p0: String?) {
    }

    override fun displayWait() {
        var message = Translator.getInstance().get("PLEASE_WAIT")
        showScreen(message)
    }

    override fun displayWelcomeStr() {
        var message = Translator.getInstance().get("PINPAD_HELLO_MESSAGE")
        showScreen(message)
    }

    override fun getLineWidth(): Byte {
        TODO("Not yet implemented")
    }

    override fun getNumberOfLines(): Byte {
        TODO("Not yet implemented")
    }

    fun isIdle(): Boolean {
        return !idleFlag.get()
    }

    fun showQr(qrData: String, isSbpQr: Boolean) {
        // Runs on a Default-dispatcher coroutine, so the call returns before the image is drawn.
        CoroutineScope(Dispatchers.Default).launch {
            // The SBP branch ignores idleFlag, so it does not pause card polling or enter-card
            // redraws.
            if (isSbpQr) {
                val activateSBP = Translator.getInstance().get("QR_SBP")
                val sbpBytes = buildQrBytes(activateSBP, qrData, false)
                DeviceApi.displayImage(sbpBytes)
            } else {
                // compareAndSet lets only one non-SBP QR render at a time, and a call arriving
                // while the flag is set draws nothing. The flag is cleared after the display
                // attempt, which lets the card reader resume polling.
                if (idleFlag.compareAndSet(false, true)) {
                    val qrBytes = buildQrBytes(screenText, qrData, true)
                    withContext(Dispatchers.Main) {
                        val resultQr = DeviceApi.displayImage(qrBytes)
                        // On a failed display, the bytes are rebuilt from the current screenText
                        // and sent once more. The second result is not checked.
                        if (!resultQr) {
                            Logger.getInstance().verbose(TAG, "Retrying to show QR")
                            val qrBytes = buildQrBytes(screenText, qrData, true)
                            DeviceApi.displayImage(qrBytes)
                        }
                    }
                    idleFlag.set(false)
                }
            }
            Logger.getInstance().verbose(TAG, "QR shown successful")
        }
    }

    private fun buildQrBytes(screenText: String, qrText: String, addLogo: Boolean): ByteArray? {
        val displayData =
            ReceiptRenderer.renderPrintImage(
                context,
                screenText,
                qrText, addLogo
            )
        return NativeAudioDecode.compressData(displayData)
    }

}
