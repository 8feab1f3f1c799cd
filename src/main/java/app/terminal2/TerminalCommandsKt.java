/*
 * Parses a command code string into a TerminalCommand, ignoring letter case and falling back to
 * CMD_EMPTY for any unknown code.
 */
package app.terminal2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TerminalCommandsKt {

    @NotNull
    public static final TerminalCommand parseCommand(@NotNull String $this$parseCommand) {
        // A null input string throws here, before any parsing.
        Intrinsics.checkNotNullParameter($this$parseCommand, "<this>");
        // Case is normalized first, so "a0" and "A0" select the same constant.
        String upperCase = $this$parseCommand.toUpperCase();
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        switch (upperCase) {
            case "00":
                return TerminalCommand.CMD_EMPTY;
            case "15":
                return TerminalCommand.CMD_SETCONST;
            case "50":
                return TerminalCommand.CMD_GETREADY;
            case "5B":
                return TerminalCommand.CMD_ABORT_OPER;
            case "6D":
            case "6d":
                return TerminalCommand.CMD_PILOT_TRX;
            case "A0":
            case "a0":
                return TerminalCommand.CMD_MASTERCALL;
            case "A5":
            case "a5":
                return TerminalCommand.CMD_EMV_CONF_GET;
            case "A6":
                return TerminalCommand.CMD_PILOT_STATUS;
            case "A8":
                return TerminalCommand.CMD_MASTERCALL_COMPL;
            case "C0":
            case "c0":
                return TerminalCommand.CMD_RUNSCREEN;
            case "EA":
            case "ea":
                return TerminalCommand.CMD_EMV_CONFIG;
            case "EF":
            case "ef":
                return TerminalCommand.CMD_CARD_TEST;
            // Any other input, such as an empty string, "6D " with a trailing space or an unlisted
            // code, yields CMD_EMPTY. That is also the result for "00", so callers cannot tell an
            // unknown code from an explicit empty command.
            default:
                return TerminalCommand.CMD_EMPTY;
        }
    }
}
