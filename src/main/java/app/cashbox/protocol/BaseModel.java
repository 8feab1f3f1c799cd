package app.cashbox.protocol;

/**
 * Common supertype with no state, extended by BankInfo.
 */
public class BaseModel {
    public BaseModel() {
        super();
    }
}
