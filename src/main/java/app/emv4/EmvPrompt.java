package app.emv4;

/**
 * Prompts the EMV flow shows the cardholder.
 */
public enum EmvPrompt {
    APP_SELECTION_IS_NOT_ACCEPTED, OFFLINE_PIN_INCORRECT, OFFLINE_PIN_CORRECT, OFFLINE_PIN_INCORRECT_TRY_AGAIN
}
