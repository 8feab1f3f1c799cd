/*
 * Exchanges cashbox requests over an RS232 serial port taken from the AbstractTerminal singleton.
 * run opens the port from the settings, reads chunks until one ends in 0x00, and decodes the
 * joined bytes as one UTF-8 request. It then submits that request, wrapped in a StringBuilder,
 * with this transport to a cached thread pool as a BufferWriteTask. handleRequest turns a request
 * into an answer through the handler and writes it to the same port. onStop clears the running
 * flag and closes the port, which ends the read loop.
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
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SerialTransport extends AbstractCashboxTransport<String, byte[]> {
    /**
     * Starts true and only onStop changes it, so after a stop, run on the same instance opens the
     * port but reads nothing.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    private CashboxSettings.ComUsbSettings settings;
    private static final String logTag = "com.sdk.common.cashbox.transport.c";

    @Override
    public void onStop() {
        running.set(false);

        try {
            AbstractTerminal.getInstance().getSerial().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SerialTransport(CashboxSettings.ComUsbSettings com) {
        super(0);
        Logger.getInstance().info(logTag,"RCTransport constructor");
        this.settings = com;

    }

    /**
     * Passes the request to the handler and writes its answer to the serial port.
     * Write errors are logged.
     * @param answer received request
     * @throws Exception If the handler fails
     */
    public final Object handleRequest(StringBuilder answer) throws Exception {
        // The builder is only turned into a String here; a null answer means nothing is written.
        byte[] data = getHandler().transform(answer.toString());

        if (data != null) {

            try {
                AbstractTerminal.getInstance().getSerial().write(data);
            } catch (Exception e) {
                Logger.getInstance().error(logTag, "Failed to write answer: " + Log.getStackTraceString(e));
            }
        }

        return null;
    }

    private void openSerial() throws SerialInvalidParamsException, SerialOpenException, SerialHardwareException {
        int stopBits;

        // Any stop-bits setting other than _2 opens the port with one stop bit.
        switch (this.settings.getStopBits()){
            case _2:
                stopBits =  2;
                break;
            default:
                stopBits = 1;
        }
        // The baud rate setting is parsed as hexadecimal, so "2580" gives 9600.
        final BaseSerial.BaudRate baudRate = BaseSerial.BaudRate.fromIntValue(Integer.parseInt(settings.getBaudrate(),16));
        final BaseSerial.DataBits dataBits1 = BaseSerial.DataBits.fromIntValue(settings.getNumberOfBits());
        final BaseSerial.Parity parity1 = BaseSerial.Parity.fromIntValue(settings.getParity().code);
        final BaseSerial.StopBits stopBits1 = BaseSerial.StopBits.fromIntValue(stopBits);
        final BaseSerial.Port port = new BaseSerial.Port(BaseSerial.PortType.RS232,"/dev/ttyUSB",settings.getPortNumber());
        AbstractTerminal.getInstance().getSerial().open(baudRate, dataBits1, parity1, stopBits1, port);
    }

    @Override
    public void run() {
        try {
            // A cached pool makes a new thread when none is idle, so each message is handled
            // without waiting for earlier answers to finish.
            ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

            openSerial();

            while (running.get()) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                byte[] readData;
                boolean endOfMessage = false;

                // A timeout drops any partial message, since the outer loop starts over with a
                // fresh buffer; other serial errors go to the outer catch and end run.
                try {
                    do {
                        // If onStop runs mid-message, this break leaves the loop and the bytes
                        // gathered so far, possibly none, are still submitted once before run
                        // ends.
                        if (!running.get())
                            break;

                        // The terminator ends a read once the last byte received is 0x00; a chunk
                        // that ends otherwise is kept and reading continues into the same buffer.
                        readData = AbstractTerminal.getInstance().getSerial().read(1000, 1024, new BaseSerial.Terminator() {
                            @Override
                            public boolean terminate(byte[] bytes) {
                                return bytes != null && bytes.length > 0 && bytes[bytes.length-1] == (byte) 0x00;
                            }
                        });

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
                executor.submit(new BufferWriteTask(this, new StringBuilder(new String(request.toByteArray(), StandardCharsets.UTF_8))));
            }
        }
        catch (Exception e) {
            // Reached when opening or reading the port fails; run then returns, and this transport
            // reads nothing more.
            Logger.getInstance().error(logTag, e.toString());
        }
    }
}

