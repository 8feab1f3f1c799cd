/*
 * Implementations fit the callback shape LongTaskRunner looks for: a public method named onResult
 * with one parameter.
 */
package longtask;

public interface ResultListener{
	public void onResult(Object result);
}
