/*
 * Orders connections through BaseConnectionSwitcher.comparePriority: main connections first, then
 * older timestamps first.
 */
package switcher;

import app.connection2.ConnectionParameters;

import java.util.Comparator;

public final class ConnectionComparator implements Comparator<ConnectionParameters> {

    @Override
    public int compare(ConnectionParameters first, ConnectionParameters second) {
        return BaseConnectionSwitcher.comparePriority(first, second);
    }
}
