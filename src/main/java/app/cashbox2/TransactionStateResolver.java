/*
 * Maps the command now running, read from BaseCommand's static name and phase, to a numbered
 * transaction state, and turns numeric codes back into states or translated display names.
 * resolveState reads the current values on every call, and the first branch that matches wins.
 * Codes 0 to 8 match the enum constants one to one. resolveState never returns
 * WAITING_FOR_CASHIER_ACTION, CARD_WAS_REMOVED or EMV_MULTI_AIDS; those come only from fromCode,
 * allStates or direct use.
 */
package app.cashbox2;

import app.command2.BaseCommand;

import com.sdk.common.Translator;

public class TransactionStateResolver {

    public static TransactionState resolveState() {
        String action = BaseCommand.getCurrentName();
        String phase = BaseCommand.currentPhase;
        boolean pinEntryDialog = BaseCommand.isEnterPinFragment();

        // The PIN check comes first, so an open PIN-entry fragment wins over any other name and
        // phase: READ_CARD with phase AFTER and the dialog showing gives PIN_ENTRY_IS_NEEDED. The
        // name and phase must not be null, since equals is called on them.
        if ((action.equals("ENTER_PIN") && phase.equals("BEFORE")) || pinEntryDialog) {
            return TransactionState.PIN_ENTRY_IS_NEEDED;
        } else if (action.equals("IDLE") && phase.equals("BEFORE")) {
            return TransactionState.STATUS_CODE_IS_NOT_AVAILABLE;
        } else if (action.equals("READ_CARD") && phase.equals("AFTER")) {
            return TransactionState.CARD_WAS_READ;
        } else if (action.equals("BEGIN_EMV_TRX") && phase.equals("BEFORE")) {
            return TransactionState.USE_A_CHIP_CARD;
        } else if (action.equals("BEGIN_EMV_TRX") && phase.equals("AFTER")) {
            return TransactionState.AUTH_IN_PROGRESS;
        } else if (action.equals("PRINT") && phase.equals("BEFORE")) {
            return TransactionState.PRINTING_RECEIPT;
        } else {
            return TransactionState.STATUS_CODE_IS_NOT_AVAILABLE;
        }
    }

    public enum TransactionState {
        STATUS_CODE_IS_NOT_AVAILABLE(0),
        CARD_WAS_READ(1),
        USE_A_CHIP_CARD(2),
        AUTH_IN_PROGRESS(3),
        WAITING_FOR_CASHIER_ACTION(4),
        PRINTING_RECEIPT(5),
        PIN_ENTRY_IS_NEEDED(6),
        CARD_WAS_REMOVED(7),
        EMV_MULTI_AIDS(8);


        public final int code;

        TransactionState(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order; a code with no constant, such as 9 or -1, returns null.
         */
        public static TransactionState fromCode(int code) {
            for (TransactionState ts : values()) {
                if (ts.code == code) {
                    return ts;
                }
            }

            return null;
        }

        public static TransactionState[] allStates() {
            return new TransactionState[]{
                    STATUS_CODE_IS_NOT_AVAILABLE,
                    CARD_WAS_READ,
                    USE_A_CHIP_CARD,
                    AUTH_IN_PROGRESS,
                    WAITING_FOR_CASHIER_ACTION,
                    PRINTING_RECEIPT,
                    PIN_ENTRY_IS_NEEDED,
                    CARD_WAS_REMOVED,
                    EMV_MULTI_AIDS
            };
        }

        /**
         * Uses the constant's name as the translation key, so code 3 looks up "AUTH_IN_PROGRESS".
         * A code outside 0 to 8 returns null instead of a fallback string.
         */
        public static String getLocalizedName(int statusCode) {
            if (statusCode == STATUS_CODE_IS_NOT_AVAILABLE.getCode())
                return Translator.getInstance().get(STATUS_CODE_IS_NOT_AVAILABLE.name());

            else if (statusCode == CARD_WAS_READ.getCode())
                return Translator.getInstance().get(CARD_WAS_READ.name());

            else if (statusCode == USE_A_CHIP_CARD.getCode())
                return Translator.getInstance().get(USE_A_CHIP_CARD.name());

            else if (statusCode == AUTH_IN_PROGRESS.getCode())
                return Translator.getInstance().get(AUTH_IN_PROGRESS.name());

            else if (statusCode == WAITING_FOR_CASHIER_ACTION.getCode())
                return Translator.getInstance().get(WAITING_FOR_CASHIER_ACTION.name());

            else if (statusCode == PRINTING_RECEIPT.getCode())
                return Translator.getInstance().get(PRINTING_RECEIPT.name());

            else if (statusCode == PIN_ENTRY_IS_NEEDED.getCode())
                return Translator.getInstance().get(PIN_ENTRY_IS_NEEDED.name());

            else if (statusCode == CARD_WAS_REMOVED.getCode())
                return Translator.getInstance().get(CARD_WAS_REMOVED.name());

            else if (statusCode == EMV_MULTI_AIDS.getCode())
                return Translator.getInstance().get(EMV_MULTI_AIDS.name());

            return null;
        }

        public int getCode() {
            return this.code;
        }
    }
}
