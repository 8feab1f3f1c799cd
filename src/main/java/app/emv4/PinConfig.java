package app.emv4;

import lombok.Getter;

/**
 * PIN option of a TransactionContext (enabled flag and a 12-digit value).
 */
@Getter
public class PinConfig {
    public boolean enabled;
    public String pinValue;
}
