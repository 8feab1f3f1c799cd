/*
 * Base screen host for the app: it places fragments in a container, shows toasts, toggles window
 * flags and paints a low-battery warning. A `resumed` flag, kept in step by onResume and onPause,
 * decides whether fragment requests are carried out or dropped. Callers that may be on background
 * threads go through showFragment, replaceFragment, postToast, clearBackStack and setSecureFlag.
 * Those methods hop to the UI thread with runOnUiThread and then call the final workers that touch
 * the FragmentManager or the window. Subclasses supply the navigator, the container id, the
 * animation resources and the status bar colour resources.
 */
package app.cashbox2;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;
import app.log.Logger;
import nav.Navigator;

public abstract class BaseActivity extends AppCompatActivity
{
    private static final String BATTERY_LOW_ENERGY_KEY = "BATTERY_LOW_ENERGY";

    private static final String TAG = "a";

    /**
     * Holds whatever Intent a caller stores with setCurrentIntent; nothing in this class reads it.
     */
    private Intent currentIntent;

    /**
     * True only between onResume and onPause; while it is false, fragment transactions are not
     * attempted.
     */
    private boolean resumed = false;

    @Override
    public void onPause()
    {
        super.onPause();

        this.resumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.resumed = true;
    }

    public abstract Navigator getNavigator();

    public abstract int getContainerId();

    public Intent getCurrentIntent() {
        return currentIntent;
    }

    public void setCurrentIntent(final Intent currentIntent) {
        this.currentIntent = currentIntent;
    }

    /**
     * Toast must be built on the main thread, so off-thread callers use postToast. A gravity of 0
     * keeps the platform's default position; any other value is applied with zero x and y offsets.
     */
    public final void displayToast(final ToastSettings settings)
    {
        final var toast = Toast.makeText(
                getApplicationContext(),
                settings.getMessage(),
                settings.getDuration()
        );

        if (settings.getGravity() != 0) {
            toast.setGravity(settings.getGravity(), 0, 0);
        }

        toast.show();
    }

    public void exitApplication()
    {
        Logger.getInstance().debug(TAG, "System exit");

        // Ends the process at once with status 0; no further lifecycle callbacks such as onDestroy
        // run.
        System.exit(0);
    }

    /**
     * While paused, the fragment is not shown but handed to the StateRouter store as the ignored
     * fragment, so other code can find it there. While resumed, the transaction is queued on the
     * UI thread.
     */
    public void showFragment(final Fragment fragment, final boolean withoutAnimation)
    {
        if (!this.resumed) {
            Logger.getInstance().debug(TAG, "Fragment is ignored: " + fragment.getClass().getName());

            StateRouter
                    .getInstance()
                    .getGlobalManager()
                    .getStore()
                    .setIgnoredFragment(fragment);

            return;
        }

        runOnUiThread(() -> setRootFragment(withoutAnimation, fragment));
    }

    public abstract int getEnterAnimation();

    public abstract int getExitAnimation();

    public void replaceFragment(final Fragment fragment) {
        // Unlike showFragment, a request made while paused is dropped without being recorded
        // anywhere.
        if (!resumed) {
            return;
        }

        runOnUiThread(() -> replaceRootFragment(fragment));
    }

    public abstract int getReplaceExitAnimation();

    public abstract int getReplaceEnterAnimation();

    /**
     * Same as postToast; both end in displayToast on the UI thread.
     */
    public void showToast(final ToastSettings toastSettings)
    {
        postToast(toastSettings);
    }

    public void postToast(final ToastSettings toastSettings)
    {
        runOnUiThread(() -> displayToast(toastSettings));
    }

    public void clearBackStack()
    {
        runOnUiThread(() -> clearBackStackNow());
    }

    /**
     * Swaps whatever sits in the container for the given fragment under the tag "ROOT_FRAGMENT"
     * without adding a back-stack entry. Back therefore does not return to the previous fragment.
     * Exceptions from commit, such as committing after state has been saved, are logged rather
     * than thrown.
     */
    public final void setRootFragment(final boolean withoutAnimation, final Fragment fragment)
    {
        try {
            final var transaction = getSupportFragmentManager().beginTransaction();

            if (!withoutAnimation) {
                // Arguments are enter, exit, popEnter, popExit, so the same pair is reused when
                // entries are popped.
                transaction.setCustomAnimations(getEnterAnimation(), getExitAnimation(), getEnterAnimation(), getExitAnimation());
            }

            transaction.replace(getContainerId(), fragment, "ROOT_FRAGMENT");

            transaction.commit();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Adds the fragment on top of the container and pushes a back-stack entry, so Back or
     * clearBackStack removes it and reveals the one underneath.
     */
    public final void replaceRootFragment(final Fragment fragment)
    {
        try {
            final var transaction = getSupportFragmentManager().beginTransaction();

            // Exit and popEnter are 0, so the fragment underneath does not animate; only the added
            // one slides in and out.
            transaction.setCustomAnimations(getReplaceEnterAnimation(), 0, 0, getReplaceExitAnimation());

            transaction.add(getContainerId(), fragment, "ROOT_FRAGMENT");

            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    private void clearBackStackNow()
    {
        try {
            // 1 pops inclusively
            getSupportFragmentManager().popBackStack(null, 1);
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    public void hideSystemUi()
    {
        // Hides the status and navigation bars and lays content out beneath them; the sticky
        // immersive flag lets a swipe reveal them briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
            android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    public void performBackPress()
    {
        // Calls the superclass onBackPressed directly, so any onBackPressed override in a subclass
        // is skipped.
        super.onBackPressed();
    }

    public void setSecureFlag(final boolean isEnable)
    {
        runOnUiThread(() -> applySecureFlag(isEnable));
    }

    /**
     * FLAG_SECURE blocks screenshots and display on non-secure screens while set; clearing it
     * lifts that.
     */
    public final void applySecureFlag(final boolean enable)
    {
        if (enable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public abstract int getStatusBarColor();

    public abstract int getStatusBarErrorColor();

    /**
     * Low means batteryLevel at or below 20 while not charging. For example, level 20 on battery
     * gives the error colour, a long top toast with the level, 5 px padding and a red background.
     * Level 21, or any level while charging, gives the normal colour, 0 padding and background -1.
     */
    public void updateBatteryIndicator(final boolean isCharging, final int batteryLevel)
    {
        int statusColor = getStatusBarColor();

        int padding = 0;

        int bgColor = -1;

        if (batteryLevel <= 20 && !isCharging) {
            statusColor = getStatusBarErrorColor();

            final var toastSettings = new ToastSettings(
                Html.fromHtml(
                    "<font color='#ff0000'>"
                        + Translator.getInstance().get(BATTERY_LOW_ENERGY_KEY)
                        + " "
                        + batteryLevel
                        + "%</font>"
                ).toString(),
                Toast.LENGTH_LONG,
                Gravity.TOP
            );

            postToast(toastSettings);

            padding = 5;
            bgColor = Color.RED;
        }

        final var contentView = findViewById(android.R.id.content);

        contentView.setPadding(padding, padding, padding, padding);
        contentView.setBackgroundColor(bgColor);

        // statusColor is a colour resource id, so it is resolved through getResources before being
        // applied to both bars.
        getWindow().setNavigationBarColor(getResources().getColor(statusColor));
        getWindow().setStatusBarColor(getResources().getColor(statusColor));
    }

    /**
     * Message, duration and gravity for one toast; the fields are public and mutable as well as
     * exposed through getters.
     */
    public static class ToastSettings {
        public String message;

        public int duration;

        public int gravity;

        public ToastSettings(final String message, final int duration, final int gravity) {
            this.message = message;

            this.duration = duration;

            this.gravity = gravity;
        }

        public String getMessage() {
            return message;
        }

        public int getDuration() {
            return duration;
        }

        public int getGravity() {
            return gravity;
        }

        @Override
        public String toString() {
            return "BaseActivity.ToastSettings(message=" + getMessage() + ", duration=" + getDuration() + ", gravity=" + getGravity() + ")";
        }
    }
}
