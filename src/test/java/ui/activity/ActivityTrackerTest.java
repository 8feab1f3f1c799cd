package ui.activity;

import static org.junit.Assert.assertSame;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Everyone waiting for a screen gets it as soon as one is set.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void everyWaiterGetsTheActivityAsSoonAsItIsSet() throws Exception {
        ActivityTracker tracker = new ActivityTracker();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        AppCompatActivity[] got = new AppCompatActivity[2];
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            waiters[i] = new Thread(() -> got[n] = tracker.waitForActivity(10L, TimeUnit.SECONDS));
            waiters[i].start();
            while (waiters[i].getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(1);
            }
        }
        tracker.setActivity(activity);
        for (Thread waiter : waiters) {
            waiter.join(2000);
        }
        assertSame(activity, got[0]);
        assertSame(activity, got[1]);
    }
}
