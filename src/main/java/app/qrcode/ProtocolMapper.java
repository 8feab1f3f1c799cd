/*
 * Converts between transaction enums and one-byte protocol codes. toFunctionCode maps a
 * TransactionType to the byte sent, and the other two methods turn a received byte back into a
 * KeyLoadType or TransactionResult. Unknown input falls back to a default enum value.
 */
package app.qrcode;

import app.qrcode.PosConstants.KeyLoadType;
import app.qrcode.PosConstants.TransactionResult;
import app.qrcode.PosConstants.TransactionType;

public class ProtocolMapper {

    public static byte toFunctionCode(TransactionType work) {
        byte function;
        // Several types share a code; for example, FUNC_SALE and FUNC_QPBOC both give 0x00. A null
        // work throws NullPointerException from the switch.
        switch (work) {
            case FUNC_EC_NOT_BIND_OUT:
            case FUNC_EC_NOT_BIND_IN:
                function = (byte) 0x62;
                break;
            case FUNC_LOAD_LOG:
                function = (byte) 0x0b;
                break;
            case FUNC_PBOC_LOG:
                function = (byte) 0x0a;
                break;
            case FUNC_EC_VOID_LOAD_CASH:
                function = (byte) 0x17;
                break;
            case FUNC_EC_LOAD:
                function = (byte) 0x60;
                break;
            case FUNC_EC_LOAD_CASH:
                function = (byte) 0x63;
                break;
            case FUNC_INSTALMENT:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
            case FUNC_EC_PURCHASE:
            case FUNC_SALE:
            case FUNC_QPBOC:
                function = (byte) 0x00;
                break;
            case FUNC_PREAUTH:
                function = (byte) 0x03;
                break;
            case FUNC_BALANCE:
            case FUNC_ALLIANCE_BALANCE:
                function = (byte) 0x31;
                break;
            case FUNC_EC_BALANCE:
                function = (byte) 0x67;
                break;
            default:
                // Any type not listed gets 0x99, which is -103 as a byte.
                function = (byte) 0x99;
        }
       return function;
    }
    public static KeyLoadType toKeyLoadType(byte keyCode1) {
        KeyLoadType type = KeyLoadType.DEFAULT;
        switch (keyCode1) {
            case 0x00:
                type = KeyLoadType.WORKKEYLOAD;
                break;
            case 0x01:
                type = KeyLoadType.MAINKEYLOAD;
                break;
            case 0x02:
                type = KeyLoadType.KEKLOAD;
                break;
            // The case labels are signed because the switch is on a byte, so -0x01 matches a
            // received 0xFF.
            case -0x01:
                type = KeyLoadType.DEFAULT;
                break;
            // Any other byte, such as 0x05, keeps DEFAULT from the initialiser.
            default:
               break;
        }
        return type;
    }

    public static TransactionResult toResultCode(byte resultCode1) {
        // REJECT is both the result for 0x02 and the answer for any unlisted byte, so callers
        // cannot tell the two apart.
        TransactionResult result = TransactionResult.REJECT;
        switch (resultCode1) {
            case 0x00:
                result = TransactionResult.SUCC;
                break;
            case 0x01:
                result = TransactionResult.ACCEPT;
                break;
            case 0x02:
                result = TransactionResult.REJECT;
                break;
            case 0x03:
                result = TransactionResult.ONLINE;
                break;
            case -0x01:
                result = TransactionResult.FAIL;
                break;
            // 0xFE sets FALLBACK and then falls into default, which breaks without changing it.
            case -0x02:
                result = TransactionResult.FALLBACK;
            default:
               break;
        }
        return result;
    }
}
