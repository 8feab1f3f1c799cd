/*
 * Enumerates the request methods that have an enum form. Each constant carries its wire string
 * twice: as @SerializedName for Gson and in the value field for lookups. fromValue walks the array
 * returned by allCommands and compares those strings.
 */
package app.cashbox.protocol;

import com.google.gson.annotations.SerializedName;

public enum CommandType {
    @SerializedName("PingDevice")
    PING_DEVICE("PingDevice"),
    @SerializedName("ServiceMessage")
    SERVICE_MESSAGE("ServiceMessage"),
    @SerializedName("Purchase")
    PURCHASE("Purchase"),
    @SerializedName("Refund")
    REFUND("Refund"),
    @SerializedName("Withdrawal")
    WITHDRAWAL("Withdrawal"),
    @SerializedName("CheckConnection")
    CHECK_CONNECTION("CheckConnection"),
    @SerializedName("GetBalance")
    GET_BALANCE("GetBalance"),
    @SerializedName("Verify")
    VERIFY("Verify"),
    @SerializedName("GetTerminalInfo")
    GET_TERMINAL_INFO("GetTerminalInfo"),
    @SerializedName("ServiceGeneric")
    SERVICE_GENERIC("ServiceGeneric"),
    @SerializedName("PrintHTML")
    PRINT_HTML("PrintHTML"),
    @SerializedName("VerifyCopy")
    VERIFY_COPY("VerifyCopy"),
    @SerializedName("ReadCardBank")
    READ_CARD_BANK("ReadCardBank"),
    @SerializedName("ReadCardDiscount")
    READ_CARD_DISCOUNT("ReadCardDiscount"),
    @SerializedName("Audit")
    AUDIT("Audit");

    public final String value;

    CommandType(String data) {
        value = data;
    }

    /**
     * Case-sensitive linear match that returns null when nothing matches. A null argument gives
     * null, because equals(null) is false. WithdrawalPartly also gives null, since it has no
     * constant here.
     */
    public static CommandType fromValue(String data) {
        for (CommandType command : CommandType.allCommands()) {
            if (command.getValue().equals(data)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Builds a new array on every call, holding the fifteen constants in declaration order, so a
     * caller may change it without affecting the enum.
     */
    public static CommandType[] allCommands() {
        return new CommandType[]
                {
                        PING_DEVICE, SERVICE_MESSAGE, PURCHASE, REFUND, WITHDRAWAL, CHECK_CONNECTION,
                        GET_BALANCE, VERIFY, GET_TERMINAL_INFO, SERVICE_GENERIC, PRINT_HTML, VERIFY_COPY,
                        READ_CARD_BANK, READ_CARD_DISCOUNT, AUDIT
                };
    }

    public String getValue() {
        return this.value;
    }
}
