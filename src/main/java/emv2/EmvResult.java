package emv2;

/**
 * Data the EMV kernel hands back.
 */
public class EmvResult {
}
