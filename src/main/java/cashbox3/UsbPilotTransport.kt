/*
 * Runs a serial link to a card terminal over USB: reads incoming frames from the port, turns each
 * into task text, and writes the handler's replies back. `run` opens the port from the settings.
 * It then loops, reading one byte at a time into a frame buffer until an ETX byte or an empty
 * read. Each non-empty task goes to a cached thread pool, where `flushOutgoingTask` passes it
 * through `handler.transform` and drains `OutgoingQueue` to the same serial object. `onStop`
 * clears the shared `running` flag and closes the port; the read loop checks that flag before each
 * frame and each read.
 */
package cashbox3

import android.util.Log
import com.torrovik.cardterminal.hal.AbstractTerminal
import com.torrovik.cardterminal.hal.BaseSerial
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException
import com.sdk.common.CashboxSettings
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import app.log.Logger
import queue.OutgoingQueue

internal class UsbPilotTransport(private val settings: CashboxSettings.ComUsbSettings)
    : AbstractCashboxTransport<String, List<String>>() {

    /**
     * Starts true, and only `onStop` sets it false; it is never set back, so a stopped transport
     * does not restart its loop.
     */
    private val running = AtomicBoolean(true)

    init {
        Logger.getInstance().info(LOG_TAG, "UsbTransport constructor")
    }

    companion object Constants {
        val eot: ByteArray = "\u0004".toByteArray(Charsets.UTF_8)
        val stx: ByteArray = "\u0002".toByteArray(Charsets.UTF_8)
        /**
         * Only this single byte is searched for in each chunk; the other constants are full byte
         * arrays written as they are.
         */
        val etx: Byte = "\u0003".toByteArray(Charsets.UTF_8)[0]
        private val LOG_TAG = UsbPilotTransport::class.java.canonicalName?.toString() ?: "UsbPilotTransport"

        // queues the handler's replies and writes each one after an EOT byte
        @JvmStatic
        fun flushOutgoingTask(transport: UsbPilotTransport, task: String) {
            @Suppress("UNCHECKED_CAST")
            val tasks = transport.handler.transform(task) as List<String>
            OutgoingQueue.enqueue(tasks)
            // Enqueueing happens outside the lock, so one task's drain loop may send replies that
            // another task queued. That other task may then find the queue empty and write
            // nothing. Holding the lock keeps each EOT next to its message when several pool
            // threads flush at once.
            synchronized(OutgoingQueue) {
            do {
                val tobj = OutgoingQueue
                if (!OutgoingQueue.messages.isEmpty()) {
                    AbstractTerminal.getInstance().serial.write(eot)
                    tobj.poll()?.let {
                        AbstractTerminal.getInstance().serial.write(it.toByteArray(Charsets.UTF_8))
                        Logger.getInstance().debug(LOG_TAG, "OUT <<< $it")
                    }
                } else break
            } while (true)
            }
        }
    }

    /**
     * The flag is cleared before closing so that `run` stops at its next check. A failing read
     * after the close takes `run`'s general exception path, which logs and returns.
     */
    override fun onStop() {
        running.set(false)
        try {
            AbstractTerminal.getInstance().serial.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ByteArray.trimZeros(): ByteArray? {
        var last = size - 1
        while (last > 0 && this[last].toInt() == 0) {
            last--;
        }
        return if (last > 0 && last < size) copyOfRange(0, last + 1) else this
    }

    private fun openPort() {
        // Settings for 1.5 stop bits and any unlisted value both map to one stop bit.
        val stopBits = when (settings.stopBits){
            CashboxSettings.ComUsbSettings.StopBits._1 -> 1
            CashboxSettings.ComUsbSettings.StopBits._1_5 -> 1
            CashboxSettings.ComUsbSettings.StopBits._2 -> 2
            else -> 1
        }
        // The baud rate text is parsed as hexadecimal, so "2580" gives 9600. Text that is not
        // valid hex throws, and `run` logs the error and returns before reading.
        val baudRate = BaseSerial.BaudRate.fromIntValue(settings.baudrate.toInt(16))
        val dataBits = BaseSerial.DataBits.fromIntValue(settings.numberOfBits)
        val pairty = BaseSerial.Parity.fromIntValue(settings.parity.code)
        val stopbits = BaseSerial.StopBits.fromIntValue(stopBits)
        val port = BaseSerial.Port(BaseSerial.PortType.USB, "/dev/ttyUSB", settings.portNumber)
        
        AbstractTerminal.getInstance().serial.open(baudRate, dataBits, pairty, stopbits, port)
    }

    override fun run() {
        val executor: ThreadPoolExecutor
        try {
            // The pool is created before the port is opened, and both steps share one error path.
            executor = Executors.newCachedThreadPool() as ThreadPoolExecutor
            this.openPort()
        } catch (e: Exception) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e))
            return
        }

        // Each pass of this loop builds one frame in a fresh buffer and submits at most one task.
        outer@ while (true) {
            var responseData = StringBuilder()
            try {
                if (!running.get()) {
                    return
                }
            } catch (e: Exception) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e))
                return
            }

            try {
                while (running.get()) {
                    val rawData = try {
                        // One byte a read: a read of 1024 without a terminator waits for all 1024
                        // on most terminals, so a short frame would time out.
                        AbstractTerminal.getInstance().serial.read(1000, 1)
                    } catch (e: SerialTimeoutException) {
                        // a timeout discards what was read so far
                        continue@outer
                    } catch (e: Exception) {
                        Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e))
                        return
                    }
                    // An empty read ends the frame with whatever has been collected so far, the
                    // same as finding ETX.
                    if (rawData.size != 0) {
                        // A frame ends at the first ETX of the chunk, wherever it falls; bytes
                        // after it are dropped. Until then, chunks keep adding to responseData.
                        val end = rawData.indexOf(etx)
                        // The whole frame is trimmed once it ends, dropping characters up to space
                        // at both ends, so a leading STX never reaches the task text.
                        val response = String(rawData, 0, if (end != -1) end else rawData.size, Charsets.US_ASCII)
                        responseData.append(response)
                        if (end == -1) {
                            continue
                        }
                    }
                    // This is reached on an empty read or once ETX is found. When `running` goes
                    // false, the loop exits without it, and a partly read frame still goes on to
                    // be processed.
                    break
                }
            } catch (e: Exception) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e))
                return
            }
            val text = responseData.trim { it <= ' ' }.toString()
            try {
                val task: String = text.indexOf('\u0000').let {
                    if (it != -1) text.substring(0, it)
                    else text
                }
                // Frames made only of control characters or spaces, or starting with NUL, are
                // skipped without submitting anything.
                if (task.isEmpty()) continue
                // Replies are written on a pool thread, so reading the next frame does not wait
                // for the handler.
                executor.submit(Callable<Any?> {
                    flushOutgoingTask(this, task)
                    null
                })
            } catch (e: Exception) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e))
                return
            }
        }
    }
}
