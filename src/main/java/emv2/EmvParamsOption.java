package emv2;

/**
 * Which parameter set a kernel parameter call works on.
 */
public enum EmvParamsOption {
    AID, CAPK, TERMINAL
}
