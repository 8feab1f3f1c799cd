/*
 * Callback with one method, onComplete, which takes nothing and returns nothing.
 */
package callback;

public interface Listener {
	
	void onComplete();
}
