/*
 * Assigns each pilot operation a fixed integer code and exposes the full set through
 * allOperations. Codes run from 0 to 23 without gaps, then skip values such as 24, 25, 28 and 32
 * to 35. As a result, ordinal and code agree only up to PIL_OT_CHECK_BTCH; PIL_OT_CHECK_PP has
 * ordinal 24 but code 26. Lookups by number must compare against the code field, not ordinal().
 */
package app.terminal2;

public enum PilotOperation {
    PIL_OT_NONE(0), PIL_OT_PURCH(1), PIL_OT_CASH(2), PIL_OT_REFUND(3),
    PIL_OT_BALANCE(4), PIL_OT_SUBSCR_ID(5), PIL_OT_FUNDS(6),
    PIL_OT_TOTALS(7), PIL_OT_CANCEL(8), PIL_OT_REPORT(9),
    PIL_OT_CONFIG(10), PIL_OT_CLOSEDAY(11), PIL_OT_REPRINT(12),
    PIL_OT_ROLLBACK(13), PIL_OT_UPDATE_CFG(14), PIL_OT_SUSPEND(15),
    PIL_OT_COMMIT(16), PIL_OT_PREAUTH(17), PIL_OT_PRECOMPL(18),
    PIL_OT_RELOAD_CFG(19), PIL_OT_READ_CARD(20), PIL_OT_REMLOAD(21),
    PIL_OT_FLUSH_KEYS(22), PIL_OT_CHECK_BTCH(23),
    /**
     * Codes 24 and 25 are unassigned, so ordinals stop matching codes from this constant on.
     */
    PIL_OT_CHECK_PP(26), PIL_OT_SHOW_SCR(27),
    PIL_OT_OPEN_RDR(29), PIL_OT_TEST_RDR(30), PIL_OT_CLOSE_RDR(31),
    PIL_OT_HELP(36), PIL_OT_PP_TLV(37), PIL_OT_PURCH_BIO(39),
    PIL_OT_ADD_AUTH(42), PIL_OT_CANC_AUTH(43), PIL_OT_MONIT(47),
    PIL_OT_SHOW_TEXT_INPUT(49), PIL_OT_MERCHANT_CHEQUE(50),
    PIL_OT_STATUS_REQ_ID(52), PIL_OT_POLLING(53),
    /**
     * Codes run without a gap from 57 through 72, and the two RFU constants fill 58 and 59 in that
     * range.
     */
    PIL_OT_SHOW_QR_CODE(57), PIL_OT_RFU58(58), PIL_OT_RFU59(59),
    PIL_OT_ADD_TICKETS(60), PIL_OT_CASHBACK(61),
    PIL_OT_CASH_ON_TRADE(62), PIL_OT_LOAN_REQUEST(63),
    PIL_OT_ASK_INFO(64), PIL_OT_ASK_INST(65), PIL_OT_GET_LOG(66),
    PIL_OT_ACC_CHECK_EX(67), PIL_OT_FORCE_MANUAL(68),
    PIL_OT_FUNDS_NO_CARD(69), PIL_OT_CASH_IN_BEGIN(70),
    PIL_OT_CASH_IN_COMPLETE(71), PIL_OT_CREDIT_PAYMENT(72),
    PIL_OT_CASH_NO_CARD(74), PIL_OT_TRANSFER_NO_CLIENT(75),
    PIL_OT_CHANGE_PIN(76), PIL_OT_FUNDS_TRANSFER(77),
    PIL_OT_PULLING(78), PIL_OT_SHOW_LONG_TEXT(79),
    PIL_OT_GET_REAL_CARD_ID(80), PIL_OT_GET_REAL_CARD_ID_NO_ERR(81),
    PIL_OT_PRESS_ANY_BUTTON(83), PIL_OT_ADD_GOODS(84),
    PIL_OT_DELETE_GOODS(85), PIL_OT_SELECT_GOODS_T(86),
    PIL_OT_SELECT_GOODS_A(87), PIL_OT_PURCH_DC(88),
    /**
     * Code 89 is skipped, so PIL_OT_PURCH_QR is 90; the last constant, PIL_OT_SBP_STATUS, has code
     * 94 at ordinal 73.
     */
    PIL_OT_PURCH_QR(90), PIL_OT_REFUND_QR(91), PIL_OT_CANCEL_QR(92),
    PIL_OT_SBP_ORDER(93), PIL_OT_SBP_STATUS(94);

    /**
     * Returns a new array of all 74 constants in declaration order, the same order as values(). A
     * constant added to the enum must also be listed here, or this array will leave it out.
     */
    static public PilotOperation[] allOperations()
    {
      return  new PilotOperation [] { PIL_OT_NONE, PIL_OT_PURCH, PIL_OT_CASH, PIL_OT_REFUND,
                PIL_OT_BALANCE, PIL_OT_SUBSCR_ID, PIL_OT_FUNDS,
                PIL_OT_TOTALS, PIL_OT_CANCEL, PIL_OT_REPORT,
                PIL_OT_CONFIG, PIL_OT_CLOSEDAY, PIL_OT_REPRINT,
                PIL_OT_ROLLBACK, PIL_OT_UPDATE_CFG, PIL_OT_SUSPEND,
                PIL_OT_COMMIT, PIL_OT_PREAUTH, PIL_OT_PRECOMPL,
                PIL_OT_RELOAD_CFG, PIL_OT_READ_CARD, PIL_OT_REMLOAD,
                PIL_OT_FLUSH_KEYS, PIL_OT_CHECK_BTCH, PIL_OT_CHECK_PP,
                PIL_OT_SHOW_SCR, PIL_OT_OPEN_RDR, PIL_OT_TEST_RDR,
                PIL_OT_CLOSE_RDR, PIL_OT_HELP, PIL_OT_PP_TLV,
                PIL_OT_PURCH_BIO, PIL_OT_ADD_AUTH, PIL_OT_CANC_AUTH,
                PIL_OT_MONIT, PIL_OT_SHOW_TEXT_INPUT,
                PIL_OT_MERCHANT_CHEQUE, PIL_OT_STATUS_REQ_ID,
                PIL_OT_POLLING, PIL_OT_SHOW_QR_CODE,
                PIL_OT_RFU58, PIL_OT_RFU59, PIL_OT_ADD_TICKETS,
                PIL_OT_CASHBACK, PIL_OT_CASH_ON_TRADE,
                PIL_OT_LOAN_REQUEST, PIL_OT_ASK_INFO,
                PIL_OT_ASK_INST, PIL_OT_GET_LOG,
                PIL_OT_ACC_CHECK_EX, PIL_OT_FORCE_MANUAL,
                PIL_OT_FUNDS_NO_CARD, PIL_OT_CASH_IN_BEGIN,
                PIL_OT_CASH_IN_COMPLETE, PIL_OT_CREDIT_PAYMENT,
                PIL_OT_CASH_NO_CARD, PIL_OT_TRANSFER_NO_CLIENT,
                PIL_OT_CHANGE_PIN, PIL_OT_FUNDS_TRANSFER,
                PIL_OT_PULLING, PIL_OT_SHOW_LONG_TEXT,
                PIL_OT_GET_REAL_CARD_ID, PIL_OT_GET_REAL_CARD_ID_NO_ERR,
                PIL_OT_PRESS_ANY_BUTTON, PIL_OT_ADD_GOODS,
                PIL_OT_DELETE_GOODS, PIL_OT_SELECT_GOODS_T,
                PIL_OT_SELECT_GOODS_A, PIL_OT_PURCH_DC,
                PIL_OT_PURCH_QR, PIL_OT_REFUND_QR,
                PIL_OT_CANCEL_QR, PIL_OT_SBP_ORDER, PIL_OT_SBP_STATUS };
    }

    /**
     * Numeric protocol value of the operation; the values strictly increase in declaration order,
     * so each is unique, but they do not equal ordinal().
     */
    public final int code;
    PilotOperation(int code) { this.code = code; }
    public int getCode() { return code; }
}
