/*
 * Contract for building a ConnectionSwitcher from an Android context.
 */
package switcher;

import android.content.Context;
import exceptions.ConnectionException;

public interface SwitcherFactory {
	ConnectionSwitcher createSwitcher(Context context) throws ConnectionException;
}
