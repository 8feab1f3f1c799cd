package com.selderix.i9000s.api.emv;

/**
 * Constants of the i9000s EMV and contactless kernel API: the card slot, the check-card modes and results, the
 * transaction and NFC kernel results, the tips and errors the kernels report, PIN entry and the AID/CAPK operations.
 */
public class ContantPara {

    public enum CardSlot {
        UNKNOWN, ICC, PICC
    }

    public enum CheckCardMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP
    }

    public enum CheckCardResult {
        NONE, INSERTED_CARD, NOT_ICC, BAD_SWIPE, NO_CARD, MSR, USE_ICC_CARD, TAP_CARD_DETECTED, MULT_CARD, NEED_FALLBACK,
        TIMEOUT, CANCEL, DEVICE_BUSY
    }

    public enum TransactionResult {
        OFFLINE_APPROVAL, OFFLINE_DECLINED, ONLINE_APPROVAL, ONLINE_DECLINED, TERMINATED, CANCELED, CANCELED_OR_TIMEOUT,
        ICC_CARD_REMOVED, INVALID_ICC_DATA, NO_EMV_APPS, SELECT_APP_FAIL, CARD_BLOCKED_APP_FAIL, APPLICATION_BLOCKED_APP_FAIL
    }

    public enum NfcTransResult {
        OFFLINE_APPROVAL, DECLINE_OFFLINE, DECLINE_ONLINE, ONLINE_APPROVAL, TERMINATE, OTHER_INTERFACES, RETRY, CARD_REMOVED,
        ISSUER_SCRIPT_UPDATE_SUCCESSFUL, ISSUER_SCRIPT_UPDATE_FAILED
    }

    public enum NfcTipMessageID {
        UNKNOW, CARD_READ_OK, PLS_REMOVE_CARD, PLS_SECOND_TAP_CARD, PLS_USE_CONTACT_IC_CARD, SEE_PHONE_REMOVE_AND_PRESENT_CARD,
        TRY_AGAIN_RESENT_CARD, USE_MAG_STRIPE, DISPLAY_BALANCE, NEED_SIGNATURE, APPLICATION_BLOCKED, END_APPLICATION
    }

    public enum NfcErrMessageID {
        UNKNOW, AID_PARAM_NOT_FIND, CAPK_PARAM_NOT_FIND, ICS_PARAM_NOT_FIND, ERR_CHECK_CARD, ERR_LOAD_CALLBACK, ERR_MULT_CARD,
        ERR_PIN_LENTH, GET_KERNEL_DATA_FAILED, KERNEL_ERR, PURE_ELE_CASH_CARD_NOT_ALLOW_ONLINE_TRANS, QPBOC_APPLICATION,
        QPBOC_FDDA_FAILED
    }

    public enum NfcCardType {
        ErrorType, MasterCard, VisaCard, AmexCard, JcbCard, DiscoverCard, PureCard, RupayCard, MirCard
    }

    public enum PinEntrySource {
        KEYPAD
    }

    public enum PinEntryResult {
        ENTERED, BYPASS, CANCEL
    }

    public enum DisplayText {
        APPROVED_PLEASE_SIGN, USE_MAG_STRIPE
    }

    public enum IssuerScriptResult {
        SUCCESS, NO_OR_FAIL
    }

    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE
    }

    public enum Operation {
        ADD, CLEAR, CLEAR_EMV_AID, CLEAR_NFC_AID
    }
}
