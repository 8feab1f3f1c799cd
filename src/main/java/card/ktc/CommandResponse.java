/*
 * Turns a reply message into the result map that CardApiImpl returns: the status decides between
 * the success and failure codes, and on success the body is kept as tag-length-value fields that
 * callers read by tag. putString and putInt copy chosen fields into a string map, which getResult
 * nests under respData.
 */
package card.ktc;

import app.codec3.ByteUtil;
import app.message2.MessageReader;
import app.qrcode.PosConstants;

import java.util.HashMap;
import java.util.Map;

public class CommandResponse {

    public static final String KEY_RESP_CODE = "respCode";
    public static final String KEY_RESP_DESC = "respDesc";
    public static final String KEY_RESP_DATA = "respData";

    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_FAILURE = "999999";
    public static final String CODE_SPECIAL = "100001";

    public Map<String, String> stringResults = new HashMap<>();
    public Map<String, Object> results = new HashMap<>();
    public byte[] data;
    public MessageReader response;

    public CommandResponse(MessageReader response) {
        this.response = response;
        // On any status other than NOERROR the body is never read, so data stays null.
        PosConstants.ErrorCode status = response.readStatus();
        if (status != PosConstants.ErrorCode.NOERROR) {
            results.put(KEY_RESP_CODE, CODE_FAILURE);
            results.put(KEY_RESP_DESC, response.readStatus().name());
            return;
        }

        data = response.readBody();
        // Tag 0, when present, is the command's return value and is recorded as "return".
        if (this.findTag(0) != null) {
            putReturn();
        }

        results.put(KEY_RESP_CODE, CODE_SUCCESS);
        results.put(KEY_RESP_DESC, "execute successful");
    }

    /**
     * Reads length bytes as an unsigned big-endian number, e.g. 01 02 gives 258; a null buffer
     * gives 0.
     */
    public static int readBigEndian(byte[] buffer, int pos, int length) {
        int i;
        if (buffer != null) {
            i = 0;
            for (int j = 0; j < length; j++) {
                i = i * 256 + (buffer[pos + j] & 0xFF);
            }
            return i;
        }
        return (0);
    }

    public Map<String, Object> getResult() {
        // The string map is attached only when at least one field was read.
        if (stringResults.size() > 0) {
            results.put(KEY_RESP_DATA, stringResults);
        }
        return results;
    }

    public void putString(int tag, String returnField) {
        byte[] pKey = this.findTag(tag);
        String keyStr = ByteUtil.toHexString(pKey);

        this.stringResults.put(returnField, keyStr);
    }

    public byte[] findTag(int field) {
        int pos = 0;
        int tag;
        int length;

        // Walks the fields in order (2-byte tag, 2-byte length, value); the first matching tag
        // wins, and null means no match.
        while (pos < data.length) {
            tag = readBigEndian(data, pos, 2);
            length = readBigEndian(data, pos + 2, 2);

            pos += 4;
            if (tag != field) {
                pos += length;
                continue;
            }

            byte[] returnVal = new byte[length];
            ByteUtil.safeArrayCopy(returnVal, 0, data, pos, returnVal.length);
            return returnVal;
        }
        return null;
    }

    public int findIntValue(int field) {
        byte[] bytes = findTag(field);
        // The field's first 4 bytes are read little-endian, matching CommandBuilder.putInt.
        return (bytes[3] & 0xFF) << 24 | (bytes[2] & 0xFF) << 16 | (bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF);
    }

    public void putReturn() {
        this.putInt(0, "return");
    }

    public void putInt(int tag, String returnField) {
        int i = this.findIntValue(tag);
        stringResults.put(returnField, Integer.toString(i));
    }
}
