/*
 * Static entry points that forward card and reader calls. Each block method wraps a payload in an
 * ApduRequest and sends it through IccCard.isoCommand or PiccApi.piccIsoCommandEx. It then copies
 * the ApduResponse2 bytes into the caller's out array. Several int methods pass their arguments to
 * Serial232Reader and return its result unchanged.
 */
package bytecodec;

import app.codec2.IccCard;
import app.codec2.PiccApi;
import app.codec2.Serial232Reader;
import app.codec5.ByteArrays;

import apdu.ApduRequest;
import apdu.ApduResponse2;

/**
 * Static wrappers over PiccApi, IccCard and Serial232Reader. The class has no fields, so it
 * keeps no state between calls.
 */
public class CodecFacade {
    public static int validateInput(byte[] payload) {
        return 1;
    }

    public static void reportStatus(int status) {
        // Passes the status straight to PiccApi.setReaderMode.
        PiccApi.setReaderMode(status);
    }

    public static int countBlocks(byte[] payload) {
        return 0;
    }

    public static void finishBlock(byte[] out) {
    }

    public static int getStatus(int status) {
        return 0;
    }

    public static int verifyBlock(int len, int offset, byte[] out, byte[] payload) {
        return 1;
    }

    public static void encryptBlock(byte flag, byte[] payload, byte[] out) {
        // A new request and response pair is made on each call. flag goes to IccCard.isoCommand
        // along with them, and out receives whatever bytes the response holds after the command.
        ApduRequest apduRequest = new ApduRequest();
        ApduResponse2 apduResponse2 = new ApduResponse2();
        apduRequest.setPayload(payload);
        IccCard.isoCommand(flag, apduRequest, apduResponse2);
        ByteArrays.setBytesFully(out, apduResponse2.getBytes());
    }

    public static int combine(int a, int b, int buffer, int length) {
        // Returns the result of Serial232Reader.checkState for the same four arguments, in the
        // same order.
        return Serial232Reader.checkState(a, b, buffer, length);
    }

    public static void decodeBlock(byte[] payload, byte[] out) {
        // Same request, send and copy sequence as encodeBlock, sent through
        // PiccApi.piccIsoCommandEx with no flag argument.
        ApduRequest apduRequest = new ApduRequest();
        ApduResponse2 apduResponse2 = new ApduResponse2();
        apduRequest.setPayload(payload);
        PiccApi.piccIsoCommandEx(apduRequest, apduResponse2);
        ByteArrays.setBytesFully(out, apduResponse2.getBytes());
    }

    public static void encodeBlock(byte[] payload, byte[] out) {
        ApduRequest apduRequest = new ApduRequest();
        ApduResponse2 apduResponse2 = new ApduResponse2();
        apduRequest.setPayload(payload);
        PiccApi.piccIsoCommandEx(apduRequest, apduResponse2);
        ByteArrays.setBytesFully(out, apduResponse2.getBytes());
    }

    public static int updateStatus(int mode, byte[] out, int flags) {
        return 1;
    }

    public static int checkTag(byte[] out, byte[] status) {
        return 1;
    }

    public static int compareDigest(byte[] out, byte[] data, int b, byte[] status) {
        return 1;
    }

    public static int hashChunk(int status, byte[] offset, byte[] data,
                                int offset2) {
        // Arguments go to Serial232Reader.transceive in the order received, and its result is
        // returned as is.
        return Serial232Reader.transceive(status, offset, data, offset2);
    }

    public static int indexOfByte(byte[] status, int sw2) {
        return Serial232Reader.initBuffer(status, sw2);
    }

    public static int matchPrefix(byte[] status, byte[] data, int b) {
        return 1;
    }

    public static int mixBlocks(int a, byte[] b, byte[] out, int offset) {
        // Delegates to Serial232Reader.sendAndWait with the arguments unchanged.
        return Serial232Reader.sendAndWait(a, b, out, offset);
    }

    public static int alignBlocks(byte[] out, byte[] payload, int mode, int length) {
        return 1;
    }
}
