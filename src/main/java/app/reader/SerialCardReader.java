package app.reader;

import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

import apdu.LimitSet;
import app.protocol.PinPadComm;
import comm.frame.Transport;
import app.util.HexUtil;
import util3.Logger;

/**
 * handles serial communication with external card reader devices
 */
public class SerialCardReader {

    public static final int NONE = 0;

    // COM port handle
    public int comHandle;

    // port configuration
    public LimitSet serialConfig = new LimitSet(NONE);

    // transport wrapping the COM port calls
    public Transport transport;

    // PinPad protocol handler
    public PinPadComm protocol;

    /**
     * configures the port and sets up the transport and protocol handler
     */
    public SerialCardReader() {
        // runs before the transport is built; the transport reads comHandle and serialConfig on
        // every call, so later changes to those fields apply without rebuilding it
        configurePort();

        // anonymous Transport implementation wrapping vendor DDI calls
        transport = new Transport() {
            @Override
            public void close() {
                Ddi.ddi_com_close(comHandle);
            }

            @Override
            public int available() {
                return Ddi.i(comHandle, serialConfig);
            }

            @Override
            public void reset() {
                Ddi.ddi_com_clear(comHandle);
            }

            @Override
            public int send(byte[] data, int length) {
                return Ddi.ddi_com_write(comHandle, data, length);
            }

            @Override
            public int read(byte[] buffer, int length) {
                // driver -1 becomes 0 (nothing read), any other value up to 0 becomes -1, positive
                // counts pass through, e.g. 0 gives -1, 5 gives 5
                int read = Ddi.ddi_com_read(comHandle, buffer, length);
                if (read == -1) {
                    return 0;
                }
                if (read <= 0) {
                    return -1;
                }
                return read;
            }
        };
        protocol = new PinPadComm(transport);
    }

    /**
     * sends the active command to the reader
     * @return 0 on success, error code otherwise
     */
    public int ping() {
        byte[] dataBuffer = new byte[8];
        byte[] responseBuffer = new byte[64];
        dataBuffer[0] = 'A';
        // only the single 'A' byte is sent; the rest of the 8-byte buffer is dropped
        byte[] command = Arrays.copyOf(dataBuffer, 1);
        // same two leading byte arguments as every other command here; up to 64 response bytes,
        // 1000 ms wait
        int code = protocol.sendFrameAndReceive((byte) 18, (byte) -37, command, responseBuffer, 1000);
        Logger.info("active {}", code);
        return code;
    }

    /**
     * sends poweroff command to shut down card reader
     * @return 0 on success, error code otherwise
     */
    public int powerOff() {
        byte[] dataBuffer = new byte[1];
        dataBuffer[0] = 'C';
        // null response buffer, so only the code is kept
        int code = protocol.sendFrameAndReceive((byte) 18, (byte) -37, dataBuffer, null, 500);
        Logger.info("powerOff {}", code);
        return code;
    }

    /**
     * sends search card command to detect RF card presence
     * @param timeout maximum wait time in milliseconds
     * @param buffer output buffer: data length followed by card data
     * @return 0 on success, error code otherwise
     */
    public int searchCard(int timeout, byte[] buffer) {
        byte[] dataBuffer = new byte[8];
        byte[] cardInfo = new byte[16];
        byte[] version = new byte[4];

        dataBuffer[0] = '@';
        // payload is '@' then 3; copyOf below sends just these two bytes
        dataBuffer[1] = 3;

        int code = protocol.sendData((byte) 18, (byte) -37, Arrays.copyOf(dataBuffer, 2));
        if (code != 0) {
            Logger.info("sendFrameData err {}", code);
            this.transport.close();
            return -1;
        }

        // send and ack failures both collapse to -1, and these early returns close the transport
        // first
        int result = protocol.waitAck(100);
        if (result != 0) {
            Logger.info("Ack err ");
            this.transport.close();
            return -1;
        }

        code = protocol.waitText(timeout, 12);
        Logger.info("powerOn {}", code);
        if (code != 0) {
            this.transport.close();
            return code;
        }

        int length = protocol.receiveFrame(cardInfo, timeout);
        int ret = 0;
        if (length < 0) {
            Logger.info("search ret = {}", length);
            ret = length;
        } else if (length < 2 || length > cardInfo.length || length - 1 > buffer.length) {
            ret = -1;
        } else if (cardInfo[0] != 'F') {
            ret = -1;
        } else {
            // indexes 1 to 7 always lie inside the 16-byte cardInfo, so these reads never throw;
            // sak is always the last frame byte
            byte status = cardInfo[1];
            byte cid = cardInfo[2];
            byte cardType = cardInfo[3];
            System.arraycopy(cardInfo, 4, version, 0, 4);
            byte sak = cardInfo[length - 1];
            Logger.info("search status = {}, cid = {}, cardType = {}, sak = {}, data = {}", status, cid, cardType, sak, HexUtil.toHexString(version));
            // drops 'F' and status, so the copy starts at cid and ends with sak in buffer[length]
            length -= 2;
            buffer[0] = (byte) length;
            // card data follows the length byte
            System.arraycopy(cardInfo, 2, buffer, 1, length);
        }
        // reached on every result of receiveFrame, success or error
        this.transport.close();
        return ret;
    }

    /**
     * exchanges APDU command with RF card
     * @param capdu command APDU to send
     * @param rapdu buffer to store response APDU
     * @param length output parameter - response length
     * @param timeout maximum wait time in milliseconds
     * @return 0 on success, error code otherwise
     */
    public int exchangeApdu(byte[] capdu, byte[] rapdu, int[] length, int timeout) {
        byte[] cardData = new byte[384];
        byte[] dataBuffer = new byte[256];

        cardData[0] = 'B';  // APDU command code
        // frame is 'B', 0, then the command apdu; a capdu over 382 bytes throws
        // ArrayIndexOutOfBoundsException
        cardData[1] = 0;
        System.arraycopy(capdu, 0, cardData, 2, capdu.length);

        int code = protocol.sendData((byte) 18, (byte) -37, Arrays.copyOf(cardData, 2 + capdu.length));
        if (code != 0) {
            Logger.info("exchangeApdu err {}", code);
            this.transport.reset();
            this.transport.close();
            return -1;
        }

        int result = protocol.waitAck(100);
        if (result != 0) {
            Logger.info("Ack err ");
            this.transport.reset();
            this.transport.close();
            return -1;
        }

        int len = protocol.receiveFrame(dataBuffer, timeout);
        int ret = 0;
        if (len < 0) {
            Logger.info("search ret = {}", len);
            ret = len;
        } else if (len < 3 || len > dataBuffer.length || len - 3 > rapdu.length) {
            ret = -1;
        } else if (dataBuffer[0] == 'B' && dataBuffer[1] == 0) {
            length[0] = len - 3;
            System.arraycopy(dataBuffer, 3, rapdu, 0, length[0]);
            Logger.info("RAPDU = {}", HexUtil.toHexString(Arrays.copyOfRange(dataBuffer, 3, len)));
        } else {
            ret = -1;
        }
        // reset then close on every path that got past the ack
        this.transport.reset();
        this.transport.close();
        return ret;
    }

    /**
     * configures COM port parameters (38400 baud)
     */
    public final void configurePort() {
        // LimitSet fields carry the port settings: min holds the 38400 baud, max 8, alert 1; the
        // handle is fixed at 0
        serialConfig.setMin(38400);
        serialConfig.setWarn(NONE);
        serialConfig.setMax(8);
        serialConfig.setAlert(1);
        this.comHandle = NONE;
    }
}
