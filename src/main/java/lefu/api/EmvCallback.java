package lefu.api;

/**
 * The listeners of CardReaderApi's calls; each also takes the error code and text of a failed call.
 */
public interface EmvCallback extends BaseListener {
}
