package emv2;

/**
 * How an EMV transaction starts.
 */
public class EmvStartParams {
}
