/*
 * Queues every stored connection in priority order, main first then oldest, so next walks through
 * them until the queue is empty.
 */
package switcher;

import android.content.Context;
import exceptions.ConnectionException;

import java.util.ArrayDeque;

public class CyclePrimarySwitcher extends BaseConnectionSwitcher {

    public static final String TAG = "CyclePrimarySwitcher";

    @Override
    public void init(Context context) throws ConnectionException {
        pendingConnections = new ArrayDeque<>(loadConnections());
    }
}
