package app.emv4;

/**
 * Process flow type of a TransactionContext (full flow or read application data only).
 */
public enum ProcessResult {
    EMV_PROCESS_FLOW_STANDARD, EMV_PROCESS_FLOW_READ_APPDATA
}
