/*
 * Adapts an MP70 pinpad attached over USB to the BasePinPad interface as a process-wide singleton.
 * Construction registers a receiver for USB attach and detach broadcasts and starts a background
 * poll for the device. open() then connects through DeviceApi with retries, sets the device clock,
 * stores the device info in pinPadInfo and reports the outcome through pinpadStateChanged. The
 * card reader, customer screen, crypto device, buzzer and LED are built once per instance, and PIN
 * capture in the crypto device is routed to the customer screen's PIN prompt.
 */
package app.pinpad.mp70

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.util.Base64
import app.card.result.CardInfo2
import app.log.Logger
import app.qrcode.ByteSource
import app.qrcode.DeviceApi
import app.qrcode.PosConstants
import com.torrovik.cardterminal.hal.BaseBuzzer
import com.torrovik.cardterminal.hal.BaseCardReader
import com.torrovik.cardterminal.hal.BaseCustomerScreen
import com.torrovik.cardterminal.hal.BaseLED
import com.torrovik.cardterminal.hal.BasePinPad
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice
import terminal.pin.DelegatingCryptoDevice
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The private constructor forces creation through getOrCreate, and the context kept here is used
 * for the receiver registration and for every UsbManager lookup.
 */
class PinPadMP70 private constructor(
    val context: Context,
    cryptoDevice: BaseCryptoDevice,
    private val pinpadStateChanged: (Boolean) -> Unit,
    calcPinBlock: (ByteArray, ByteArray) -> ByteArray
) : BasePinPad {

    companion object {
        private val TAG = PinPadMP70::class.java.canonicalName ?: "PinPadMP70"
        /**
         * Compared against each attached UsbDevice's manufacturer name, so any attached device
         * that reports this manufacturer counts as the MP70.
         */
        private const val manufacturerName = "MoreFun"

        // Singleton instance
        @Volatile
        private var instance: PinPadMP70? = null

        @JvmStatic
        fun getOrCreate(
            context: Context,
            cryptoDevice: BaseCryptoDevice,
            pinpadStateChanged: (Boolean) -> Unit,
            calcPinBlock: (ByteArray, ByteArray) -> ByteArray
        ): PinPadMP70 {
            // Locking on the companion makes the check and the creation one step, so concurrent
            // first calls still build a single instance; later calls return that instance and
            // ignore their own arguments, including a different context or callbacks.
            return synchronized(this) {
                instance ?: PinPadMP70(context, cryptoDevice, pinpadStateChanged, calcPinBlock).also {
                    instance = it
                }
            }
        }

        @JvmStatic
        fun requireInstance(): PinPadMP70 {
            // Reads the volatile field without locking and throws until getOrCreate has run once.
            return instance ?: throw IllegalStateException("PinPadMP70 instance not initialized")
        }
    }

    /**
     * Because of the SupervisorJob, a failing child does not cancel the scope; only
     * checkConnectionOnInit launches into it.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Set only after a successful open(); until then the model, version and serial getters throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var pinPadInfo: CardInfo2

    internal val cardReader: BaseCardReader = Mp70CardReader(this)
    override fun getCardReader(): BaseCardReader = cardReader

    internal val customerScreen: Mp70CustomerScreen =
        Mp70CustomerScreen(context)
    override fun getCustomerScreen(): BaseCustomerScreen = customerScreen

    /**
     * The first lambda passes the pin capture provider to the customer screen's PIN prompt, and
     * the second forwards the PIN bytes and clear PAN unchanged to the calcPinBlock function
     * supplied at construction.
     */
    internal val cryptoDevice: BaseCryptoDevice =
        DelegatingCryptoDevice(
            cryptoDevice,
            { pinCaptureProvider ->
                customerScreen.showPinPrompt(pinCaptureProvider)
            },
            { pin, clearPan -> calcPinBlock(pin, clearPan) }
        )
    override fun getCryptoDevice(): BaseCryptoDevice = cryptoDevice

    internal val buzzer: BaseBuzzer = BuzzerDevice()
    override fun getBuzzer(): BaseBuzzer = buzzer

    internal val led: BaseLED = LedDevice()
    override fun getLed(): BaseLED = led

    // Created before the init block so that it exists when it is registered
    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    Logger.getInstance().debug(TAG, "ACTION_USB_DEVICE_ATTACHED")
                    // Attach only re-initialises DeviceApi; it neither runs connectWithRetry nor
                    // calls pinpadStateChanged, so state listeners hear of a restored link only
                    // through a later open().
                    DeviceApi.init(context, PosConstants.ConnectionType.SERIAL_PORT, 0) // Try to connect
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    Logger.getInstance().debug(TAG, "ACTION_USB_DEVICE_DETACHED received")
                    // Detach drops the DeviceApi link before telling listeners the pinpad is gone.
                    DeviceApi.disconnect()
                    pinpadStateChanged(false)
                }
            }
        }
    }

    /**
     * Kotlin runs property initialisers and init blocks in textual order, so scope and usbReceiver
     * already exist here; the QR fields declared further down are set after this block.
     */
    init {
        Logger.getInstance().debug(TAG, "Initializing PinPadMP70")
        registerUsbReceiver()
        checkConnectionOnInit()
    }

    private fun checkConnectionOnInit() {
        Logger.getInstance().debug(TAG, "Checking connection on initialization")
        // Polls the USB device list up to 40 times at 500 ms intervals, about 20 seconds at most,
        // and stops at the first attempt that finds the device; the outcome is only logged.
        scope.launch {
            val maxAttempts = 40
            val delayMs = 500
            var connected = false

            for (attempt in 0 until maxAttempts) {
                Logger.getInstance().debug(TAG, "MP70 not connected, waiting for ${delayMs / 1000.0} second... (Attempt $attempt)")
                connected = isMp70Connected()
                if (connected) {
                    Logger.getInstance().debug(TAG, "MP70 connected successfully during initialization")
                    break
                } else {
                    Logger.getInstance().error(TAG, "Failed to connect to MP70 after $maxAttempts attempts")
                }
                delay(delayMs.toLong()) // Non-blocking wait
            }
        }
    }

    /**
     * Calls DeviceApi.connect up to 40 times and waits 500 ms after each failure; for example,
     * success on the third attempt returns true after two waits, about one second, while 40
     * failures return false after about 20 seconds plus the time spent in connect.
     */
    private suspend fun connectWithRetry(): Boolean {
        val maxAttempts = 40
        val delayMs = 500
        var connected = false

        Logger.getInstance().debug(TAG, "Starting connection retry loop")

        for (attempt in 0 until maxAttempts) {
            Logger.getInstance().debug(TAG, "Attempting to connect, attempt: ${attempt + 1}")

            connected = DeviceApi.connect("").ok

            if (connected) {
                Logger.getInstance().debug(TAG, "Connection successful on attempt: ${attempt + 1}")
                break
            }

            Logger.getInstance().warn(TAG, "Connection attempt ${attempt + 1} failed, retrying in 1 second")
            delay(delayMs.toLong()) // Non-blocking wait
        }

        if (!connected) {
            Logger.getInstance().error(TAG, "All connection attempts failed")
        }

        return connected
    }


    /**
     * If no matching USB device is attached, listeners get false at once. Otherwise DeviceApi is
     * initialised on the calling thread and the retry loop runs in a new IO scope, separate from
     * the class scope. The outer catch covers only init and the launch, while failures inside the
     * coroutine reach the inner catch. The callback argument is not called.
     */
    override fun open(context: Context?, callback: BasePinPad.OpenPortCallback?) {
        Logger.getInstance().debug(TAG, "Opening PinPadMP70")

        if (isMp70Connected()) {
            try {
                DeviceApi.init(context, PosConstants.ConnectionType.SERIAL_PORT, 0)
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        Logger.getInstance().debug(TAG, "Starting connection retry loop")
                        val success = connectWithRetry()
                        if (success) {
                            // Clock sync, the info read and the true report run in this order on
                            // the main thread, so a listener told true can already read the model,
                            // version and serial getters; if fetchPinPadInfo throws, the inner
                            // catch reports false and pinPadInfo stays unset.
                            withContext(Dispatchers.Main) {
                                syncDeviceTime()
                                pinPadInfo = fetchPinPadInfo()
                                pinpadStateChanged(true)
                            }

                        } else {
                            withContext(Dispatchers.Main) {
                                Logger.getInstance().error(TAG, "Connection failed after retries")
                                 pinpadStateChanged(false) }
                        }
                    } catch (ex: Exception) {
                        Logger.getInstance().error(TAG, "Error during open: ${ex.stackTraceToString()}")
                        withContext(Dispatchers.Main) { pinpadStateChanged(false) }
                    }
                }
            } catch (ex: Exception) {
                Logger.getInstance().error(TAG, "Critical error during open: ${ex.stackTraceToString()}")
                pinpadStateChanged(false)
            }
        } else {
            Logger.getInstance().warn(TAG, "MP70 is not connected during open()")
             pinpadStateChanged(false) // Explicitly inform that connection failed
        }
    }

    /**
     * Checks only the USB bus through UsbManager, not the DeviceApi link that isConnected()
     * reports; an empty device list yields false.
     */
    private fun isMp70Connected(): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList = usbManager.deviceList.values
        val isConnected = deviceList.any { it.manufacturerName == manufacturerName }

        Logger.getInstance().debug(TAG, if (isConnected) "MP70 is connected" else "MP70 isn't connected")
        return isConnected
    }

    fun isCustomerScreenReady(): Boolean {
        return (customerScreen as Mp70CustomerScreen).isIdle()
    }
    private fun registerUsbReceiver() {
        Logger.getInstance().debug(TAG, "Registering USB receiver")
        try {
            val usbFilter = IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            // A registration failure is logged and swallowed, so construction finishes but attach
            // and detach broadcasts are not received.
            context.registerReceiver(usbReceiver, usbFilter)
            Logger.getInstance().debug(TAG, "USB receiver registered successfully")
        } catch (ex: Exception) {
            Logger.getInstance().error(TAG, "Failed to register USB receiver: ${ex.stackTraceToString()}")
        }
    }

    private fun syncDeviceTime() {
        val now = Date()
        // Produces 14 zero-padded digits, a four-digit year followed by two digits each for month,
        // day, 24-hour hour, minute and second, in the device's default time zone.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val currentDateTime = sdf.format(now)
        DeviceApi.setDateTime(currentDateTime)
    }

    private fun fetchPinPadInfo(): CardInfo2 {
        Logger.getInstance().debug(TAG, "Fetching pinpad info")
        return try {
            val info = DeviceApi.getDeviceInfo()
            Logger.getInstance().debug(TAG, "Pinpad info fetched successfully: $info")
            info
        } catch (e: Exception) {
            Logger.getInstance().error(TAG, "Error reading pinpad info: ${e.stackTraceToString()}")
            // Rethrown after logging so that open()'s coroutine treats a failed info read as a
            // failed open.
            throw e
        }
    }

    override fun isConnected(): Boolean {
        val isConnected = DeviceApi.isConnected()
        Logger.getInstance().debug(TAG, "Checking if MP70 is connected: $isConnected")
        return isConnected
    }

    /**
     * This adapter drives a single pinpad: the working index stays 1, switching always returns
     * false and the external pinpad is always reported as connected.
     */
    override fun setWorkingPinpad(pinpadIndex: Int) {}

    override fun switchToExternalPinpad(): Boolean = false
    override fun switchToInternalPinpad(): Boolean = false

    override fun getLastExternalPinpadStatus(): Boolean = false

    override fun checkIfExternalPinpadConnected(): Boolean = true

    /**
     * Model, version and serial come from the CardInfo2 fields name, note and pan respectively.
     */
    override fun getExternalPinpadModel(): String = pinPadInfo.name

    override fun getExternalPinpadVersion(): String = pinPadInfo.note

    override fun getExternalPinpadSerialNumber(): String = pinPadInfo.pan

    override fun getWorkingPinpad(): Int = 1

    /**
     * Hold the last decoded QR text and mode so that an identical request does not redraw the
     * customer screen.
     */
    private var lastQrData: String? = null
    private var lastFullScreen: Boolean? = null

    /**
     * Decodes Base64 without line wrapping into UTF-8 text, and returns early when both the text
     * and the mode match the last ones shown. A null payload clears the remembered values, so the
     * next payload is drawn even if it equals an earlier one. Invalid Base64 makes Base64.decode
     * throw IllegalArgumentException, which is not caught here.
     */
    fun showQrCode(base64Data: String?, fullScreenMode: Boolean) {
        base64Data?.let {
            val decodedBytes = Base64.decode(it, Base64.NO_WRAP)
            val decodedString = String(decodedBytes, Charsets.UTF_8)

            if (lastQrData == decodedString && lastFullScreen == fullScreenMode) {
                Logger.getInstance().debug(TAG, "QR refreshed")
                return
            }

            lastQrData = decodedString
            lastFullScreen = fullScreenMode

            Logger.getInstance().verbose(TAG, "Show QR, fullScreenMode: $fullScreenMode")

            (customerScreen as Mp70CustomerScreen).showQr(decodedString, fullScreenMode)
        } ?: lastQrData?.let {
            lastQrData = null
            lastFullScreen = null
        }
    }

    override fun showQr(base64: String?, b: Boolean?) {
        // A null mode makes the !! operator throw NullPointerException before anything is shown.
        showQrCode(base64, b!!)
    }


    /**
     * Returns without action when any argument is null or the file does not exist. Otherwise it
     * streams the file into DeviceApi.upgradeFirmware and resets the device only when the upgrade
     * reports success. IOException and NullPointerException are logged, and any other exception
     * reaches the caller.
     */
    override fun updateFirmware(context: Context?, file: File?, fileHash: String?) {
        try {

            if (context == null || file == null || fileHash == null || !file.exists()) {
                return
            }

            val fileInputStream = FileInputStream(file)
            val progressInputStream = ProgressInputStream(fileInputStream)
            val result = DeviceApi.upgradeFirmware(progressInputStream)
            if (result.isSuccess()) {
                DeviceApi.resetDevice()
            }

        } catch (exception: IOException) {
            exception.printStackTrace()
            Logger.getInstance().error(TAG, "ERROR: ${exception.stackTraceToString()}")
        } catch (exception: NullPointerException) {
            exception.printStackTrace()
            Logger.getInstance().error(TAG, "ERROR: ${exception.stackTraceToString()}")
        }
    }

    /**
     * Presents any InputStream as the ByteSource that DeviceApi.upgradeFirmware reads from.
     */
    class ProgressInputStream(
        var inputStream: InputStream
    ) : ByteSource {

        override fun readByte(): Int {
            return inputStream.available()
        }

        override fun setTimeouts(readTimeout: Int, writeTimeout: Int) {
            // The timeouts are only logged, write value first, and have no effect on the wrapped
            // stream.
            Logger.getInstance().debug(TAG, "$writeTimeout/$readTimeout")
        }

        override fun read(buffer: ByteArray?, offset: Int, length: Int): Int {
            // Returns the count of bytes copied into buffer, or -1 at end of stream, following the
            // InputStream contract.
            return inputStream.read(buffer, offset, length)
        }
    }
}
