/*
 * Holds the request method names, the strings that arrive in a request's top-level method field,
 * as plain string constants. MessageRegistry keys its class table by these same strings and
 * compares the incoming method against SERVICE_MESSAGE. Unlike CommandType, this holder also
 * covers the partial-withdrawal and the Service...PrivateRequest methods. The private constructor
 * means the class is used only for its constants.
 */
package app.cashbox.protocol;

public class CommandNames {
    public static final String PING_DEVICE = "PingDevice";
    public static final String SERVICE_MESSAGE = "ServiceMessage";
    public static final String PURCHASE = "Purchase";
    public static final String REFUND = "Refund";
    public static final String WITHDRAWAL = "Withdrawal";
    /**
     * Has no CommandType constant; MessageRegistry maps it to the same request class as
     * WITHDRAWAL.
     */
    public static final String WITHDRAWAL_PARTLY = "WithdrawalPartly";
    public static final String CHECK_CONNECTION = "CheckConnection";
    public static final String GET_BALANCE = "GetBalance";
    public static final String VERIFY = "Verify";
    public static final String GET_TERMINAL_INFO = "GetTerminalInfo";
    public static final String SERVICE_GENERIC = "ServiceGeneric";
    public static final String PRINT_HTML = "PrintHTML";
    public static final String VERIFY_COPY = "VerifyCopy";
    public static final String READ_CARD_BANK = "ReadCardBank";
    public static final String READ_CARD_DISCOUNT = "ReadCardDiscount";
    /**
     * Each Service...PrivateRequest name from here down is registered in MessageRegistry under the
     * identical string, pointing to a class of the same simple name.
     */
    public static final String SERVICE_PB_P_PRIVATE_REQUEST = "ServicePbPPrivateRequest";
    public static final String SERVICE_PB_PPERIOD_PRIVATE_REQUEST = "ServicePbPperiodPrivateRequest";
    public static final String SERVICE_PB_IACT_PRIVATE_REQUEST = "ServicePbIActPrivateRequest";
    public static final String SERVICE_INSTANT_PB_I_PRIVATE_REQUEST = "ServiceInstantPbIPrivateRequest";
    public static final String SERVICE_REF_PB_IACT_PRIVATE_REQUEST = "ServiceRefPbIActPrivateRequest";
    public static final String SERVICE_PARTLY_REF_PB_P_PRIVATE_REQUEST = "ServicePartlyRefPbPPrivateRequest";
    public static final String SERVICE_PARTLY_REF_PB_PPERIOD_PRIVATE_REQUEST = "ServicePartlyRefPbPperiodPrivateRequest";
    public static final String SERVICE_PARTLY_REF_PB_I_PRIVATE_REQUEST = "ServicePartlyRefPbIPrivateRequest";
    public static final String SERVICE_REF_PB_P_PRIVATE_REQUEST = "ServiceRefPbPPrivateRequest";
    public static final String SERVICE_REF_PB_PPERIOD_PRIVATE_REQUEST = "ServiceRefPbPperiodPrivateRequest";
    public static final String SERVICE_REF_PB_I_PRIVATE_REQUEST = "ServiceRefPbIPrivateRequest";
    /**
     * MessageRegistry maps this method to SaleTransaction.
     */
    public static final String AUDIT = "Audit";


    private CommandNames() {
    }
}
