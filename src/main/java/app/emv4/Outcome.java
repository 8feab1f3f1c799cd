package app.emv4;

import lombok.Getter;

/**
 * Outcome of a previous step carried by a TransactionContext (approved or not).
 */
@Getter
public class Outcome {
    public boolean approved;
}
