/*
 * Holds the current activity and a context in weak references, so the tracker does not keep a
 * finished screen alive, and turns each ActivityActions call into an Action object run against
 * that activity. dispatchAction runs the action only when the stored activity is a BaseActivity,
 * and with no activity or another type the call is dropped silently. Reads and writes of the
 * activity reference go through activityLock, which also guards the latch that waitForActivity
 * blocks on until setActivity or onActivityResumed counts it down.
 */
package ui.activity;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import callback.Action;
import app.log.Logger;
import app.cashbox2.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Хранит текущую активность и контекст и передаёт действия
 * текущей активности.
 */
public class ActivityTracker implements ActivityController, ActivityActions, IgnoredFragmentHolder {

    /**
     * Lazily built singleton; volatile so the double-checked creation in getInstance publishes a
     * fully built object.
     */
    public static volatile ActivityTracker instance;
    public static final Object instanceLock = new Object();
    public static final String TAG = "ActivityManager";
    public Fragment ignoredFragment;

    public final Object activityLock = new Object();
    /**
     * Created on demand by waitForActivity and shared by all waiters until counted down; null
     * until the first wait.
     */
    public CountDownLatch activityLatch = null;

    /**
     * Empty until setContext; while it is empty, getContext falls back to the activity's
     * application context.
     */
    public WeakReference<Context> contextRef = new WeakReference<>(null);
    public volatile WeakReference<AppCompatActivity> activityRef = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public void onBatteryChanged(boolean charge, int level) {
        dispatchAction(new CallBoolInt(charge, level));
    }

    @Override
    public void setEnabled(boolean isEnable) {
        dispatchAction(new CallBool(isEnable));
    }

    @Override
    public void refreshActivity() {
        dispatchAction(new CallRefreshActivity(0));
    }

    @Override
    public void showActivityPanel() {
        dispatchAction(new CallShowActivityPanel(0));
    }

    @Override
    public void toggleWindow() {
        dispatchAction(new CallToggleWindow(0));
    }

    @Override
    public void clearIgnoredFragment() {
        // Hands the stored fragment to the activity's showFragment with animation, then forgets it
        // even if no BaseActivity was there to receive it.
        if (ignoredFragment != null)
            detachFragment(ignoredFragment, false);
        ignoredFragment = null;
    }

    @Override
    public AppCompatActivity getActivity() {
        synchronized (activityLock) {
            return activityRef.get();
        }
    }

    @Override
    public Context getContext() {
        // Lookup order is the stored context first, then the activity's application context, else
        // null after logging.
        if (contextRef.get() == null) {
            AppCompatActivity activity = activityRef.get();
            if (activity == null) {
                Logger.getInstance().error(TAG, "Activity and Context is null");
                return null;
            }
            return activity.getApplicationContext();
        } else {
            return contextRef.get();
        }
    }

    @Override
    public void setContext(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }

    @Override
    public void setOrientation(int orientation) {
        dispatchAction(activity -> {
            // The request is skipped while the screen is already in landscape, so asking for
            // portrait in landscape does nothing.
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(orientation);
            }
        });
    }

    @Override
    public void finishActivity() {
        dispatchAction(new CallFinish(0));
    }

    @Override
    public void attachFragment(Fragment fragment) {
        dispatchAction(new CallFragment(fragment));
    }

    @Override
    public void showToastSettings(BaseActivity.ToastSettings toastSettings) {
        dispatchAction(new CallToastSettings(toastSettings));
    }

    @Override
    public void detachFragment(Fragment appFragment, boolean withoutAnimation) {
        dispatchAction(new CallFragmentBool(appFragment, withoutAnimation));
    }

    // выполняет действие, только если текущая активность - BaseActivity
    public final void dispatchAction(Action<BaseActivity> action) {
        // The action runs on the calling thread after activityLock has been released.
        BaseActivity baseActivity = getToastHost();
        if (baseActivity != null) {
            action.accept(baseActivity);
        }
    }

    @Override
    public void dismissWindow() {
        dispatchAction(new CallDismissWindow(0));
    }


    @Override
    public synchronized void setActivity(AppCompatActivity activity) {
        synchronized (activityLock) {
            this.activityRef = new WeakReference<>(activity);
            if(activityLatch != null){
                activityLatch.countDown();
            }
        }
    }

    /**
     * A resumed activity releases whoever waits for one in waitForActivity.
     */
    public void onActivityResumed() {
        synchronized (activityLock) {
            // Unlike setActivity, a resume releases waiters only when an activity is actually
            // stored.
            if (activityLatch != null && activityRef.get() != null) {
                activityLatch.countDown();
            }
        }
    }

    public void resume() {
        onActivityResumed();
    }

    /**
     * Disables the current screen before the cashbox is stopped.
     */
    public void prepareStop() {
        setEnabled(false);
    }

    /**
     * After the cashbox service is stopped, the current screen and its window close, as on the
     * finish-app broadcast.
     */
    public void stopCashbox() {
        // Both calls go through dispatchAction, so each is dropped if no BaseActivity is current
        // at that moment.
        finishActivity();
        dismissWindow();
    }

    public void forceStop() {
        stopCashbox();
    }

    /**
     * Forgets the activity, the context and the ignored fragment.
     */
    public void clear() {
        // The latch is left untouched, so a thread blocked in waitForActivity keeps waiting until
        // its timeout or a later setActivity.
        synchronized (activityLock) {
            activityRef = new WeakReference<>(null);
        }
        contextRef = new WeakReference<>(null);
        ignoredFragment = null;
    }

    public void destroy() {
        clear();
    }

    public void setIgnoredFragment(Fragment lastIgnoredFragment) {
        ignoredFragment = lastIgnoredFragment;
    }

    /**
     * Returns null for an empty reference or for any activity that is not a BaseActivity.
     */
    public final BaseActivity getToastHost() {
        synchronized (activityLock) {
            AppCompatActivity activity = activityRef.get();
            if (!(activity instanceof BaseActivity)) {
                return null;
            }
            return (BaseActivity) activity;
        }
    }

    /**
     * These static helpers each forward their arguments to one BaseActivity method;
     * setEnabledAction, like CallBool, sets the secure flag.
     */
    public static void showToastAction(BaseActivity.ToastSettings toastSettings, BaseActivity baseActivity) {
        baseActivity.showToast(toastSettings);
    }

    public static void showFragmentAction(Fragment fragment, BaseActivity baseActivity) {
        baseActivity.replaceFragment(fragment);
    }

    public static void showFragmentFlagAction(Fragment fragment, boolean withoutAnimation, BaseActivity baseActivity) {
        baseActivity.showFragment(fragment, withoutAnimation);
    }

    public static void setEnabledAction(boolean mode, BaseActivity baseActivity) {
        baseActivity.setSecureFlag(mode);
    }

    public static void setEnabledWithValueAction(boolean mode, int batteryLevel, BaseActivity baseActivity) {
        baseActivity.updateBatteryIndicator(mode, batteryLevel);
    }

    @Override
    public AppCompatActivity waitForActivity(Long waitTimeout, TimeUnit timeunit) {
        CountDownLatch latch;
        synchronized (activityLock) {
            // Returns at once when an activity is already stored, without touching the latch.
            if(activityRef.get() != null){
                return  activityRef.get();
            }
            // The latch is created under the lock, so a setActivity arriving after the check above
            // still releases it. Concurrent waiters share the same latch.
            if (activityLatch == null || activityLatch.getCount() == 0) {
                activityLatch = new CountDownLatch(1);
            }
            latch = activityLatch;
        }

        try {
            // если таймаут не задан, ждём 10000 в указанных единицах
            if (waitTimeout == null) {
                // With TimeUnit.MILLISECONDS the default is ten seconds, but with TimeUnit.SECONDS
                // it is almost three hours.
                waitTimeout = 10_000L;
            }
            // The boolean result is ignored; on timeout the method just reads the reference, which
            // may still be null.
            latch.await(waitTimeout, timeunit);
        } catch (InterruptedException interruptedException) {
            // Restores the interrupt flag so callers still see the interruption, then falls
            // through to return whatever is stored.
            Thread.currentThread().interrupt();
            interruptedException.printStackTrace();
        }
        // Read outside activityLock; the volatile field still gives the latest reference.
        return activityRef.get();
    }
}
