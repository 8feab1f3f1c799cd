package emv2;

/**
 * Told the steps and the end of an EMV transaction started by EmvKernelWrapper.startTransaction.
 */
public interface EmvKernelListener {
}
