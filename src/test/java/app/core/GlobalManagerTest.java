package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cashbox2.AppSettings;
import app.receiver.ReceiverManager;

@RunWith(RobolectricTestRunner.class)
public class GlobalManagerTest {

    private static long receiversFor(Application app, String action) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(action)).count();
    }

    /** Init registers the five system receivers once; destroy removes them again. */
    @Test
    public void initRegistersTheReceiversOnceAndDestroyRemovesThem() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.tap2Phone = false;
        GlobalManager.instance = null;
        GlobalManager manager = GlobalManager.getInstance();

        manager.init(app);
        manager.init(app);

        for (String action : new String[]{Intent.ACTION_BATTERY_CHANGED, ReceiverManager.CARD_FINISH_ACTIVITY_ACTION,
                ReceiverManager.ASAP_FINISH_ACTION, ReceiverManager.CONNECTIVITY_ACTION, ReceiverManager.ORIENTATION_LANDSCAPE_ACTION}) {
            assertEquals(action, 1, receiversFor(app, action));
        }

        manager.destroy(app);

        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }
}
