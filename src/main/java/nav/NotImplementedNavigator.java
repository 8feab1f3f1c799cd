/*
 * Fallback Navigator whose two operations only log an error under tag "b", ignore every argument
 * and perform no navigation.
 */
package nav;

import app.log.Logger;

public class NotImplementedNavigator implements Navigator {
    public static final String TAG = "b";

    public NotImplementedNavigator() {
    }

    /**
     * The int argument is unused, so this matches the no-argument constructor.
     */
    public NotImplementedNavigator(int i) {
    }

    @Override
    public void navigatePrevious() {
        Logger.getInstance().error(TAG, "prev is not implemented");
    }

    @Override
    public void navigateNext(Screen screen, boolean forcedNoStack, String trace) {
        Logger.getInstance().error(TAG, "next is not implemented");
    }
}
