package app.emv4;

import lombok.Getter;

/**
 * Terminal option of a TransactionContext (support flag and a 12-digit value).
 */
@Getter
public class TerminalConfig {
    public boolean supported;
    public String terminalValue;
}
