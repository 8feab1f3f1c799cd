/*
 * Callback with one onDone method; failures arrive through the inherited BaseListener onError.
 */
package lefu.api;

public interface CompletionCallback extends BaseListener {
	public abstract void onDone();
}
