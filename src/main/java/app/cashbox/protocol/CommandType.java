package app.cashbox.protocol;

import kg.c_2;

/**
 * Covers only the core methods. WithdrawalPartly and the ServicePb names are absent, so fromValue
 * returns null for them.
 */
public enum CommandType {
    @c_2("PingDevice")
    PING_DEVICE("PingDevice"),
    @c_2("ServiceMessage")
    SERVICE_MESSAGE("ServiceMessage"),
    @c_2("Purchase")
    PURCHASE("Purchase"),
    @c_2("Refund")
    REFUND("Refund"),
    @c_2("Withdrawal")
    WITHDRAWAL("Withdrawal"),
    @c_2("CheckConnection")
    CHECK_CONNECTION("CheckConnection"),
    @c_2("GetBalance")
    GET_BALANCE("GetBalance"),
    @c_2("Verify")
    VERIFY("Verify"),
    @c_2("GetTerminalInfo")
    GET_TERMINAL_INFO("GetTerminalInfo"),
    @c_2("ServiceGeneric")
    SERVICE_GENERIC("ServiceGeneric"),
    @c_2("PrintHTML")
    PRINT_HTML("PrintHTML"),
    @c_2("VerifyCopy")
    VERIFY_COPY("VerifyCopy"),
    @c_2("ReadCardBank")
    READ_CARD_BANK("ReadCardBank"),
    @c_2("ReadCardDiscount")
    READ_CARD_DISCOUNT("ReadCardDiscount"),
    @c_2("Audit")
    AUDIT("Audit");

    public final String value;

    CommandType(String data) {
        value = data;
    }

    /**
     * Linear, case-sensitive search. Null or unknown data returns null.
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
     * Returns a new array on each call. A constant left out of this list is never found by
     * fromValue.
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
