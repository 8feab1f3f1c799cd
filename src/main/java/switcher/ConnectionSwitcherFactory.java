/*
 * Reads the failover rule from ConnectionSettings for the given context and returns a new switcher
 * for it: primary only, cycling in priority order, or cycling from the last successful connection.
 * A rule outside these three cases ends in ConnectionException with UNKNOWN_CONNECTION_RULE. The
 * returned switcher still needs init before next.
 */
package switcher;

import android.content.Context;
import app.connection2.FailoverMode;
import app.log.Logger;
import connection.settings.ConnectionSettings;
import exceptions.ConnectionException;
import sdk.errorcodes.NetworkError;

public class ConnectionSwitcherFactory implements SwitcherFactory {

    public static final String TAG = "ConnectionSwitcherFactory";

    @Override
    public ConnectionSwitcher createSwitcher(Context context) throws ConnectionException {

        FailoverMode mode = ConnectionSettings.getInstance().getConnectionRule(context);
        Logger.getInstance().debug(TAG, "return " + mode + " switcher");

        switch(mode) {
            case PRIMARY_ONLY:
                return new PrimaryOnlySwitcher();

            case CYCLE_PRIMARY:
                return new CyclePrimarySwitcher();

            case CYCLE_SUCCESS:
                return new CycleSuccessSwitcher();

        }

        throw new ConnectionException(NetworkError.UNKNOWN_CONNECTION_RULE);
    }
}
