/*
 * Lists terminal commands, each tied to a two-character uppercase hexadecimal code string, such as
 * "6D" for CMD_PILOT_TRX. parseCommand maps such strings back to these constants.
 */
package app.terminal2;

import org.jetbrains.annotations.NotNull;

public enum TerminalCommand {

    CMD_EMPTY("00"),
    CMD_PILOT_TRX("6D"),
    CMD_MASTERCALL("A0"),
    CMD_GETREADY("50"),
    CMD_CARD_TEST("EF"),
    CMD_EMV_CONF_GET("A5"),
    CMD_EMV_CONFIG("EA"),
    CMD_SETCONST("15"),
    CMD_RUNSCREEN("C0"),
    CMD_MASTERCALL_COMPL("A8"),
    CMD_ABORT_OPER("5B"),
    CMD_PILOT_STATUS("A6");

    @NotNull
    public final String code;

    /**
     * Returns a fresh array of all twelve constants in declaration order.
     */
    public static TerminalCommand[] allCommands()
    {
        return new TerminalCommand [] {
                CMD_EMPTY, CMD_PILOT_TRX, CMD_MASTERCALL, CMD_GETREADY, CMD_CARD_TEST,
                CMD_EMV_CONF_GET, CMD_EMV_CONFIG, CMD_SETCONST, CMD_RUNSCREEN,
                CMD_MASTERCALL_COMPL, CMD_ABORT_OPER, CMD_PILOT_STATUS
        };
    }

    TerminalCommand(String code) { this.code = code; }
    @NotNull
    public String getCode() { return code; }
}
