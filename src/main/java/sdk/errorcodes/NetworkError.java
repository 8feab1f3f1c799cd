/*
 * Enumerates network failures whose values code() adds to the network module code times 1000,
 * giving each entry a distinct code within that module's block. fromName maps a stored constant
 * name back to its entry.
 */
package sdk.errorcodes;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum NetworkError implements ErrorCode {
    SOCKET_TIMEOUT(1),

    CONNECTION(2),

    SOCKET(3),

    CONNECTION_SHUTDOWN(4),

    EMPTY_RESPONSE(5),

    UNKNOWN_HOST(6),

    SSL_PEER_UNVERIFIED(7),

    SSL_HANDSHAKE(8),

    SSL_PROTOCOL(9),

    SSL(10),

    ROUTE(11),

    UNKNOWN_SERVICE(12),

    RUNTIME(13),

    NETWORK(14),

    NOT_INITIALIZED(15),

    HTTP_ERROR(16),

    JSON_SYNTAX(17),

    ARIA_INCORRECT_MAC(18),

    CONNECTION_TYPE_UNAVAILABLE(20),

    CANT_FIND_NEXT_CONNECTION(21),

    UNKNOWN_CONNECTION_RULE(22),

    REPETITIONS_EXHAUSTED(23);



    public final int value;

    NetworkError(final int value) {
        this.value = value;
    }

    /**
     * Compares exact, case-sensitive names and returns null for an unknown or null name, where
     * valueOf would throw.
     */
    public static NetworkError fromName(String s) {
        for(NetworkError c : NetworkError.values()) {
            if(c.name().equals(s)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public String code() {
        final int cc = ModuleCode.MODULE_NETWORK.code;
        return String.valueOf( cc * 1000 + this.value);
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_NETWORK;
    }

    @Override
    public int getValue() {
        return value;
    }
}
