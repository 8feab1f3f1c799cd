/*
 * Runs a framed request and reply protocol over an RS-232 serial port taken from AbstractTerminal.
 * Each request is a BER-TLV payload that frame wraps in STX, a two-byte big-endian length and an
 * XOR checksum. exchange opens the port and writes the frame, then waits for a one-byte ACK, an
 * STX and a two-byte length, and reads that many bytes plus the checksum; the port is closed in
 * every case. readResponse checks the checksum, parses the TLVs and answers with ACK or NAK.
 * getSerialNumber and fetchCertChain build a request, run exchange and pick tags out of the reply.
 */
package keystore;

import app.error.ErrorCode;
import app.error.ModuleCode;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTag;
import cad.MissedAckException;
import cad.MissedStxException;
import cad.NoResponseException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CadProtocol {

    public static final int STX = 0x02;
    public static final int FLAG_SET = 0x01;
    public static final int FLAG_CLEAR = 0x00;

    public static final byte TAG_START = 0x40;
    public static final byte TAG_STATUS = 0x41;
    public static final byte TAG_CSR = 0x42;
    public static final byte TAG_CERT_LIST = 0x43;
    public static final byte TAG_SERIAL = 0x44;
    public static final byte TAG_INFO = 0x46;

    public static final byte NULL_BYTE = 0x00;
    public static final byte PARAM_TYPE = 0x05;
    public static final byte STX_BYTE = 0x02;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;

    /**
     * 500 ms to wait for the single ACK byte after a request is written.
     */
    public static final int ACK_TIMEOUT_MS = 0x1F4;
    /**
     * 5000 ms, used both for the STX byte and for reading the whole reply body.
     */
    public static final int RESPONSE_TIMEOUT_MS = 0x1388;

    /**
     * 100 ms for each of the two length bytes in readLength.
     */
    public static final int BYTE_TIMEOUT_MS = 0x64;

    public static final int RESERVED_ZERO = 0x00;
    public static final int RETRY_COUNT = 0x03;

    /**
     * May be null; waitAck checks it before calling onAck.
     */
    public CadCallback callback;

    public CadProtocol(CadCallback callback) {
        this.callback = callback;
    }

    /**
     * Payload is tag 0x40 holding one zero byte (40 01 00), so the frame is 02 00 03 40 01 00 40,
     * where 0x40 is 02^00^03^40^01^00.
     */
    public final byte[] buildInitRequest() {
        BerTlvBuilder tlvBuilder = new BerTlvBuilder((BerTag) null);
        BerTag tlvTag = new BerTag(TAG_START);
        tlvBuilder.addByte(tlvTag, (byte) RESERVED_ZERO);
        return frame(tlvBuilder.buildArray());
    }

    /**
     * Only the low 16 bits survive, so a length above 65535 wraps; 300 encodes as 0x01 0x2C.
     */
    public final byte[] encodeLength(int n) {
        byte[] encoded = new byte[Short.BYTES];
        encoded[0] = (byte) (n >> Byte.SIZE);
        encoded[1] = (byte) n;
        return encoded;
    }

    /**
     * Notified from waitAck as soon as a one-byte reply arrives, before that byte is checked.
     */
    public interface CadCallback {
        void onAck();
    }

    /**
     * TLVs are added in a fixed order: tag 0x40 with type byte 0x05, the CSR text under 0x42, the
     * terminal serial number under 0x44, then the terminal info under 0x46.
     */
    public final byte[] buildCsrRequest(String csr) {
        BerTlvBuilder tlvBuilder = new BerTlvBuilder((BerTag) null);
        BerTag tlvTag = new BerTag(TAG_START);
        tlvBuilder.addByte(tlvTag, PARAM_TYPE);
        BerTag csrTag = new BerTag(TAG_CSR);
        BerTlvBuilder withCsr = tlvBuilder.addText(csrTag, csr);
        BerTag serialTag = new BerTag(TAG_SERIAL);
        BerTlvBuilder withSerial = withCsr.addText(serialTag, AbstractTerminal.getInstance().getSN());
        BerTag infoTag = new BerTag(TAG_INFO);
        return frame(withSerial.addText(infoTag, getTerminalInfo()).buildArray());
    }

    // STX, two-byte big-endian length, payload, then an XOR checksum over all preceding bytes
    public final byte[] frame(byte[] payload) {
        byte[] lenEncoded = encodeLength(payload.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX_BYTE);
        out.write(lenEncoded, 0, Short.BYTES);
        out.write(payload, 0, payload.length);
        // The checksum covers the STX, the length and the payload already written, so a 3-byte
        // payload gives a 7-byte frame whose last byte is the XOR of the first six.
        out.write(computeChecksum(out.toByteArray()));
        return out.toByteArray();
    }

    /**
     * frameLen is the payload length plus one checksum byte. Serial errors, an empty read and a
     * checksum mismatch all send NAK first, then rethrow or throw NoResponseException. A
     * checksum-valid reply with no TLVs also gets a NAK, but it returns an empty BerTlvs instead
     * of throwing.
     */
    public final BerTlvs readResponse(int frameLen) throws SerialHardwareException, SerialInvalidParamsException, SerialNotOpenedException, SerialTimeoutException, SerialDataReadException, SerialDataWriteException, NoResponseException, SerialOpenException {
        byte[] read;
        try {
            read = AbstractTerminal.getInstance().getSerial().read(RESPONSE_TIMEOUT_MS, frameLen);
        } catch (SerialNotOpenedException | SerialInvalidParamsException | SerialDataReadException |
                 SerialHardwareException | SerialTimeoutException | SerialOpenException e) {
            sendNak();
            throw e;
        }
        if (read == null || read.length == 0 || !verifyChecksum(read)) {
            sendNak();
            throw new NoResponseException();
        }
        BerTlvs tlvForest = parseResponse(read);

        if (tlvForest.getList() == null || tlvForest.getList().isEmpty()) {
            sendNak();
            return new BerTlvBuilder((BerTag) null).buildTlvs();
        }
        // ACK is sent only after the reply has passed the checksum and yielded at least one TLV.
        sendAck();
        return tlvForest;
    }

    /**
     * Newlines are flattened so the info fits one text TLV, for example "a\nb" becomes "a, b"; a
     * null info gives an empty string.
     */
    public final String getTerminalInfo() {
        String info = AbstractTerminal.getInstance().getInfo();
        if (info != null) {
            return info.replace("\n", ", ");
        }
        return "";
    }

    /**
     * A null CSR returns null without any serial traffic. The reply counts as a chain only when
     * the status tag 0x41 is absent or empty and exactly three 0x43 entries are present; their
     * text values are returned in reply order. Any other reply returns null.
     */
    public List<String> fetchCertChain(String csrPEM) throws SerialTimeoutException, SerialHardwareException, SerialOpenException, SerialDataWriteException, SerialDataReadException, SerialInvalidParamsException, SerialNotOpenedException, MissedAckException, MissedStxException, NoResponseException {
        if (csrPEM != null) {
            byte[] requestCertChainFrame = buildCsrRequest(csrPEM);
            BerTlvs response = exchange(requestCertChainFrame);

            BerTlv statusNode = response.find(new BerTag(TAG_STATUS));

            if (statusNode == null || statusNode.getBytesValue().length == 0) {
                ArrayList<BerTlv> certs = (ArrayList<BerTlv>) response.findAll(new BerTag(TAG_CERT_LIST));
                // Exactly three certificate entries are required; a reply with two or four entries
                // yields null.
                if (!certs.isEmpty() && certs.size() == 3) {
                    ArrayList<String> certChain = new ArrayList<>();
                    for (BerTlv cert : certs) {
                        if (cert == null) {
                            return null;
                        }
                        certChain.add(cert.getTextValue());
                    }
                    return certChain;
                }
            }
        }
        return null;
    }

    // The received bytes follow STX and length; re-framing them recomputes the expected checksum
    public final boolean verifyChecksum(byte[] frame) {
        if (frame == null) {
            return false;
        }
        // Needs at least one byte, since frame.length - 1 sizes the array; readResponse rejects
        // empty reads before calling this. The rebuilt length comes from the bytes actually
        // received.
        byte[] payload = new byte[frame.length - 1];
        System.arraycopy(frame, 0, payload, 0, frame.length - 1);
        byte[] body = frame(payload);
        byte receivedChecksum = frame[frame.length - 1];
        return receivedChecksum == body[body.length - 1];
    }

    /**
     * Plain XOR of every byte; an empty array gives 0x00.
     */
    public final byte computeChecksum(byte[] bites) {
        byte lrc = NULL_BYTE;
        for (byte b : bites) {
            lrc ^= b;
        }
        return lrc;
    }

    /**
     * Sends the init request and returns the text of the 0x44 tag, or null when the reply lacks
     * it.
     */
    public String getSerialNumber() throws SerialTimeoutException, SerialHardwareException, SerialOpenException, SerialDataWriteException, SerialDataReadException, SerialInvalidParamsException, SerialNotOpenedException, MissedAckException, MissedStxException, NoResponseException {
        byte[] initRequestFrame = buildInitRequest();
        BerTlvs response = exchange(initRequestFrame);
        BerTlv serialTlvNode = response.find(new BerTag(TAG_SERIAL));
        if (serialTlvNode != null) {
            return serialTlvNode.getTextValue();
        }
        return null;
    }

    public final BerTlvs parseResponse(byte[] responseMessage) {
        // Excludes the trailing checksum byte from parsing, so the array must hold at least one
        // byte.
        return new BerTlvParser().parse(responseMessage, 0, responseMessage.length - 1);
    }

    public final void sendAck() throws SerialHardwareException, SerialInvalidParamsException, SerialNotOpenedException, SerialDataWriteException, SerialOpenException {
        AbstractTerminal.getInstance().getSerial().write(new byte[]{ACK});
    }

    public final int decodeLength(byte[] encoded) {
        // Masking with 0xFF stops sign extension, so 0xFF 0xFF decodes to 65535 instead of -1, and
        // 0x01 0x2C decodes to 300.
        return ((int) encoded[0] & 0xFF) << Byte.SIZE | ((int) encoded[1] & 0xFF);
    }

    public final void sendNak() throws SerialHardwareException, SerialInvalidParamsException, SerialNotOpenedException, SerialDataWriteException, SerialOpenException {
        AbstractTerminal.getInstance().getSerial().write(new byte[]{NAK});
    }

    /**
     * The port is opened at 115200 baud, 8 data bits, no parity and 1 stop bit. The steps run in a
     * fixed order: write, ACK, STX, length, then body, and each missing step ends the exchange
     * with its own exception.
     */
    public final BerTlvs exchange(byte[] frame) throws SerialInvalidParamsException, SerialOpenException, SerialHardwareException, SerialTimeoutException, SerialDataReadException, SerialNotOpenedException, SerialDataWriteException, MissedAckException, MissedStxException, NoResponseException {
        try {
            AbstractTerminal.getInstance().getSerial().open(
                    BaseSerial.BaudRate.BAUD_RATE_115200,
                    BaseSerial.DataBits.DATA_BITS_8,
                    BaseSerial.Parity.NO,
                    BaseSerial.StopBits.STOP_BITS_1,
                    new BaseSerial.Port(BaseSerial.PortType.RS232, "/dev/ttyUSB", 1)
            );
            AbstractTerminal.getInstance().getSerial().write(frame);
            boolean isAck = waitAck();
            if (isAck) {
                boolean isStx = waitStx();
                if (isStx) {
                    int frameLen = readLength();
                    // readLength also returns 0 when a length byte never arrives, so a missing
                    // length and a zero length both end here.
                    if (frameLen == 0) {
                        throw new NoResponseException();
                    }
                    // payload plus trailing checksum byte
                    return readResponse(frameLen + 1);
                } else {
                    throw new MissedStxException();
                }
            } else {
                throw new MissedAckException();
            }
        } finally {
            // Close failures are printed and swallowed, so they cannot replace the returned reply
            // or an exception already being thrown.
            try {
                BaseSerial serial = AbstractTerminal.getInstance().getSerial();
                if (serial != null) {
                    serial.close();
                }
            } catch (SerialNotOpenedException | SerialCloseException | SerialHardwareException e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean waitAck() throws SerialHardwareException, SerialInvalidParamsException, SerialNotOpenedException, SerialTimeoutException, SerialDataReadException, SerialOpenException {
        // The callback fires for any single byte, NAK included, but true is returned only when
        // that byte is ACK.
        byte[] bites = AbstractTerminal.getInstance().getSerial().read(ACK_TIMEOUT_MS, 1);
        if (bites != null && bites.length == 1) {
            if (callback != null) {
                callback.onAck();
            }
            return bites[0] == ACK;
        } else return false;
    }

    /**
     * Each length byte is read on its own with a 100 ms limit, and a missing byte returns 0. A
     * timeout sends NAK before the exception is rethrown.
     */
    public final int readLength() throws SerialHardwareException, SerialInvalidParamsException, SerialNotOpenedException, SerialTimeoutException, SerialDataReadException, SerialDataWriteException, SerialOpenException {
        byte[] lenBytes = new byte[Short.BYTES];
        try {
            byte[] highByte = AbstractTerminal.getInstance().getSerial().read(BYTE_TIMEOUT_MS, 1);
            if (highByte == null || highByte.length == 0) return 0;
            lenBytes[0] = highByte[0];

            byte[] lowByte = AbstractTerminal.getInstance().getSerial().read(BYTE_TIMEOUT_MS, 1);
            if (lowByte == null || lowByte.length == 0) return 0;
            lenBytes[1] = lowByte[0];
        } catch (SerialTimeoutException e) {
            sendNak();
            throw e;
        } catch (SerialOpenException e) {
            throw e;
        }
        return decodeLength(lenBytes);
    }

    public final boolean waitStx() throws SerialHardwareException, SerialInvalidParamsException, SerialNotOpenedException, SerialTimeoutException, SerialDataReadException, SerialOpenException {
        byte[] bites = AbstractTerminal.getInstance().getSerial().read(RESPONSE_TIMEOUT_MS, 1);
        // The first byte to arrive within 5000 ms must be STX; any other byte, or none, makes
        // exchange throw MissedStxException.
        return bites != null && bites.length == 1 && bites[0] == STX;
    }

    /**
     * Error codes for this protocol. code() is the module code times 1000 plus the value, so with
     * a module code of 7, CAD_MISSED_STX reads "7002".
     */
    public enum CadError implements ErrorCode {
        CAD_MISSED_ACK(1),
        CAD_MISSED_STX(2),
        CAD_FRAME_ERROR(3);

        public final int value;

        CadError(int value) {
            this.value = value;
        }

        @Override
        public String code() {
            return String.valueOf(ModuleCode.MODULE_CAD.code * 1000 + value);
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CAD;
        }

        @Override
        public int getValue() {
            return value;
        }
    }


}
