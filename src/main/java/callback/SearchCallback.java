package callback;

import android.os.Bundle;

/**
 * Search events as codes (1 start, 2 cancel, 3 finish, 4 result); only a result carries a Bundle.
 */
public interface SearchCallback {
    void onEvent(int event, Bundle data);
}
