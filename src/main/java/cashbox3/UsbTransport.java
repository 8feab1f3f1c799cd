/*
 * Exchanges cashbox requests over a USB serial port taken from the AbstractTerminal singleton. run
 * opens the port, reads chunks up to a 0x00 byte, decodes the joined bytes as one UTF-8 request
 * and submits a UsbWriteTask to a cached thread pool. That task calls handleRequest, which passes
 * the request to the handler and writes the answer back to the port. onStop clears the running
 * flag and closes the port to end the loop.
 */
package cashbox3;

import android.util.Log;

import app.log.Logger;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.sdk.common.CashboxSettings;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * USB serial transport. Unlike SerialTransport, it lets write errors propagate.
 */
public class UsbTransport extends AbstractCashboxTransport<String, byte[]> {
    /**
     * Set only by onStop, so once stopped, this instance reads no more.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private CashboxSettings.ComUsbSettings settings;
    private static final String logTag = "com.sdk.common.cashbox.transport.g";

    @Override
    public void onStop() {
        running.set(false);

        try {
            AbstractTerminal.getInstance().getSerial().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UsbTransport(CashboxSettings.ComUsbSettings com) {
        super(0);
        Logger.getInstance().info(logTag,"UsbTransport constructor");
        this.settings = com;

    }

    /**
     * Passes the request to the handler and writes its answer to the serial port.
     * @param request received request
     * @throws Exception If the answer could not be produced or written
     */
    public final Object handleRequest(String request) throws Exception {
        // Runs on a pool thread through UsbWriteTask. run submits it and keeps no Future, so an
        // exception thrown here is held in that Future and is not logged.
        byte[] answer = getHandler().transform(request);

        if(answer != null){
            AbstractTerminal.getInstance().getSerial().write(answer);
            Logger.getInstance().debug(logTag, "OUT <<<" + new String(answer, StandardCharsets.UTF_8));
        }

        return null;
    }

    private void openSerial() throws SerialInvalidParamsException, SerialOpenException, SerialHardwareException {
        int stopBits;

        // Any stop-bits setting other than _2 gives one stop bit; the baud rate below is parsed as
        // hexadecimal, so "2580" opens the port at 9600.
        switch (this.settings.getStopBits()){
            case _2:
                stopBits =  2;
                break;
            default:
                stopBits = 1;
        }
        final BaseSerial.BaudRate baudRate = BaseSerial.BaudRate.fromIntValue(Integer.parseInt(settings.getBaudrate(),16));
        final BaseSerial.DataBits dataBits1 = BaseSerial.DataBits.fromIntValue(settings.getNumberOfBits());
        final BaseSerial.Parity parity1 = BaseSerial.Parity.fromIntValue(settings.getParity().code);
        final BaseSerial.StopBits stopBits1 = BaseSerial.StopBits.fromIntValue(stopBits);
        // Opened as a USB port type, using the same device path and port number settings as the
        // RS232 transport.
        final BaseSerial.Port port = new BaseSerial.Port(BaseSerial.PortType.USB,"/dev/ttyUSB",settings.getPortNumber());
        AbstractTerminal.getInstance().getSerial().open(baudRate, dataBits1, parity1, stopBits1, port);

    }

    @Override
    public void run() {
        try {
            // Threads are created as needed, so a slow answer does not hold back the next message.
            ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            openSerial();
            while (running.get()) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] readData;
                boolean endOfMessage = false;

                // A timeout throws away the partial message, since each outer pass starts with a
                // fresh buffer.
                try {
                    do {
                        // If onStop runs mid-message, the bytes gathered so far are still decoded
                        // and, if any, submitted before the loop ends.
                        if (!running.get())
                            break;

                        readData = AbstractTerminal.getInstance().getSerial().read(1000, 1024, new BaseSerial.Terminator() {
                            @Override
                            public boolean terminate(byte[] bytes) {
                                return bytes != null && bytes.length > 0 && bytes[bytes.length-1] == (byte) 0x00;
                            }
                        });

                        // An empty read ends the message early; whatever was collected is still
                        // decoded below and submitted if not empty.
                        if(readData.length == 0)
                            break;

                        // 0x00 - it is end of message
                        endOfMessage = readData[readData.length-1] == 0;

                        // The trailing 0x00 is dropped; every other byte is kept, and the whole
                        // message is decoded as UTF-8 once it is complete.
                        request.write(readData, 0, endOfMessage ? readData.length-1 : readData.length);

                    } while (!endOfMessage);

                } catch (SerialTimeoutException ste) {
                    // ignore- it is normal
                    continue;
                }

                String strRequest = new String(request.toByteArray(), StandardCharsets.UTF_8);
                // Only the trailing 0x00 of a chunk is dropped, so if a chunk carries a 0x00
                // before its end, this cut keeps just the text before it: "AB\0CD" becomes "AB".
                int nPos = strRequest.indexOf((char)0);

                if(nPos != -1) {
                    strRequest = strRequest.substring(0, nPos);
                }
                // A message with no bytes is not submitted, but one that starts with 0x00 passes
                // this check and reaches the handler as an empty string.
                if(request.size() == 0)
                    continue;

                executor.submit(new UsbWriteTask(this, strRequest));
            }
        }
        catch (Exception e) {
            // Reached when opening or reading the port fails; the thread then ends and this
            // transport reads nothing more.
            Logger.getInstance().error(logTag, Log.getStackTraceString(e));
        }

    }
}
