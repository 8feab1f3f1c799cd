/*
 * Base for navigators bound to a BaseActivity, held through a volatile weak reference so the
 * navigator does not keep the activity alive and other threads see the latest reference.
 */
package nav;

import app.cashbox2.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class ActivityScreen implements Navigator {

    /**
     * get() returns null once the activity has been collected, so subclasses must check it before
     * use.
     */
    public volatile WeakReference<BaseActivity> activityRef;

    public ActivityScreen(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
