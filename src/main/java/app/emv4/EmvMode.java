package app.emv4;

/**
 * Flow mode of a KernelConfig (hashType).
 */
public enum EmvMode {
    FULL, SIMPLE, QPASS
}
