package lefu.api;

/**
 * Listener of a CardReaderApi call that the reader does not carry out; only errors could reach it.
 */
public interface InterveneListener extends EmvCallback {
}
