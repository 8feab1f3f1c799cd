package ui.activity;

import androidx.fragment.app.Fragment;

import app.cashbox2.BaseActivity;

/**
 * Lists the screen commands, such as battery display, fragment changes, toasts and closing, that
 * ActivityTracker turns into actions on the current BaseActivity.
 */
public interface ActivityActions {

    void onBatteryChanged( boolean mode, int level);
    void dismissWindow();
    void setEnabled(boolean isEnable);
    void setOrientation(int orientation);
    void refreshActivity();
    void showActivityPanel();
    void toggleWindow();
    void finishActivity();
    void attachFragment(Fragment fragment);
    void detachFragment(Fragment appFragment, boolean withoutAnimation);
    void showToastSettings(BaseActivity.ToastSettings toastSettings);
}
