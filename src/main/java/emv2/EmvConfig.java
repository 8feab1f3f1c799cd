package emv2;

/**
 * Terminal parameters of an EMV transaction.
 */
public class EmvConfig {
}
