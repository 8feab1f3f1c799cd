/*
 * Defines the numeric field codes of the ASAP message body and fixes the one wire format each code
 * may use. Request and response classes tag their fields with ASAPField annotations that name
 * these codes. FieldsSerializer calls getFormat for each tagged field and throws when the
 * annotation's format differs from this table. The TrxStatusCode enum supplies the text values
 * carried by the transaction status field, which the table maps to string format. The table is
 * filled once in the static initializer, and only getFormat reads it afterwards.
 */
package com.torrovik.asap.protocol;

import java.util.HashMap;

public class ASAPFieldConstants {

    /**
     * Each value is the number written into a field's code attribute, so it must stay unique
     * within this class. Every constant declared here also has an entry in fieldToFormat below.
     */
    public static final int AMOUNT_CODE = 0;
    public static final int CURRENCY_CODE = 4;
    public static final int HOST_DATE_TIME_CODE = 6;
    public static final int READ_TYPE_CODE = 8;
    public static final int PAN_CODE = 10;
    public static final int PAN_HASH_CODE = 11;
    public static final int TRACK2_CODE = 12;
    public static final int AUTH_CODE_CODE = 13;
    public static final int REF_NUMBER_CODE = 14;
    public static final int RESP_CODE_CODE = 15;
    public static final int RESP_CODE_DESC_CODE = 19;
    public static final int EXT_DEVICE_DATE_TIME_CODE = 21;
    public static final int COMM_SERVER_TRX_ID_CODE = 23;
    public static final int OPERATION_CODE_CODE = 25;
    public static final int UNIQ_TRX_NUM_CODE = 26;
    public static final int EXT_DEVICE_ID_CODE = 27;
    public static final int UNIQ_ORIG_TRX_NUM_CODE = 29;
    public static final int MERCHANT_ID_CODE = 28;
    public static final int ACQUIRING_BANK = 31;
    public static final int ORIG_INVOICE_NUMBER = 30;
    public static final int PRINT_DATA_CODE = 90;
    public static final int TOKEN = 16;
    public static final int CERTS_PEM_CODE = 1000;
    public static final int CONTROL_DATA_CODE = 1001;

    // Transaction response fields
    public static final int TRX_STATUS_CODE = 39;
    public static final int COMMAND_MODE = 65;

    public static final int TRX_SUCCESS = 100;
    public static final int TRX_ERROR_REASON = 101;

    // Proxy fields
    public static final int HTTP_ADDRESS = 3001;
    public static final int HTTP_METHOD = 3002;
    public static final int HTTP_HEADER = 3003;
    public static final int HTTP_DATA = 3004;
    public static final int HTTP_ERROR = 3005;

    // Trace field
    public static final int DEBUG_DATA_1 = 2000;


    /**
     * Status values compared as text, because TRX_STATUS_CODE is mapped to Format.STR rather than
     * Format.INT.
     */
    public enum TrxStatusCode {
        SUCCESS(0),
        TERMINAL_ERROR(2),
        USER_CANCELLED(2000),
        TERMINAL_TIMEOUT(2002),
        HOST_ERROR(2000001);

        TrxStatusCode(int trxStatusCode) {
            this.trxStatusCode = trxStatusCode;
        }

        int trxStatusCode;

        /**
         * Renders the number in decimal, so HOST_ERROR gives "2000001" and SUCCESS gives "0",
         * ready to compare with a field's string data.
         */
        public String code() {
            return String.valueOf(trxStatusCode);
        }
    }

    /**
     * Keyed by field code. A code with no entry has no allowed format, so it cannot pass
     * serializer validation.
     */
    private static final HashMap<Integer, Format> fieldToFormat;

    static {
        // Adding a new field constant also needs a put here. Without it, getFormat returns null
        // and any annotated field using that code fails validateFormat.
        fieldToFormat = new HashMap<>();
        fieldToFormat.put(AMOUNT_CODE, Format.INT);
        fieldToFormat.put(CURRENCY_CODE, Format.INT);
        fieldToFormat.put(HOST_DATE_TIME_CODE, Format.STR);
        fieldToFormat.put(READ_TYPE_CODE, Format.INT);
        fieldToFormat.put(PAN_CODE, Format.STR);
        fieldToFormat.put(PAN_HASH_CODE, Format.STR);
        fieldToFormat.put(TRACK2_CODE, Format.STR);
        fieldToFormat.put(AUTH_CODE_CODE, Format.STR);
        fieldToFormat.put(REF_NUMBER_CODE, Format.STR);
        fieldToFormat.put(RESP_CODE_CODE, Format.STR);
        fieldToFormat.put(TOKEN, Format.STR);
        fieldToFormat.put(RESP_CODE_DESC_CODE, Format.STR);
        fieldToFormat.put(EXT_DEVICE_DATE_TIME_CODE, Format.STR);
        fieldToFormat.put(COMM_SERVER_TRX_ID_CODE, Format.STR);
        fieldToFormat.put(OPERATION_CODE_CODE, Format.INT);
        fieldToFormat.put(UNIQ_TRX_NUM_CODE, Format.STR);
        fieldToFormat.put(EXT_DEVICE_ID_CODE, Format.STR);
        fieldToFormat.put(MERCHANT_ID_CODE, Format.STR);
        fieldToFormat.put(UNIQ_ORIG_TRX_NUM_CODE, Format.STR);
        fieldToFormat.put(ORIG_INVOICE_NUMBER, Format.STR);
        fieldToFormat.put(ACQUIRING_BANK, Format.STR);
        fieldToFormat.put(TRX_STATUS_CODE, Format.STR);
        fieldToFormat.put(COMMAND_MODE, Format.INT);
        fieldToFormat.put(PRINT_DATA_CODE, Format.B64);
        fieldToFormat.put(TRX_SUCCESS, Format.INT);
        fieldToFormat.put(TRX_ERROR_REASON, Format.INT);
        fieldToFormat.put(CERTS_PEM_CODE, Format.STR);
        // Control data is the only code mapped to BIN; the init and auth messages carry their
        // encrypted randoms in it.
        fieldToFormat.put(CONTROL_DATA_CODE, Format.BIN);
        fieldToFormat.put(DEBUG_DATA_1, Format.B64);
        fieldToFormat.put(HTTP_ADDRESS, Format.STR);
        fieldToFormat.put(HTTP_METHOD, Format.STR);
        fieldToFormat.put(HTTP_HEADER, Format.STR);
        fieldToFormat.put(HTTP_DATA, Format.B64);
        fieldToFormat.put(HTTP_ERROR, Format.INT);

    }

    /**
     * Returns null for any code not registered above, for example 9999, rather than throwing.
     */
    public static Format getFormat(int fieldCode) {
        return fieldToFormat.get(fieldCode);
    }

}
