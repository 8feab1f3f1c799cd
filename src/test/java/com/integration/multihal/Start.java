package com.integration.multihal;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.morefun.ysdk.YsdkService;
import com.topwise.cloudpos.aidl.TopwiseDevice;
import com.usdk.apiservice.aidl.UDeviceService;

import androidkeystore.AndroidKeyStoreProvider;

/**
 * The README's start command: Robolectric, the host, creates the manifest's application and launches the launcher
 * activity with the terminal type of -Dterminal (default TAP2PHONE) and the hosts on this machine, then prints what
 * the screen shows. The Android Keystore, which the platform provides and Robolectric lacks, comes from the stand-in;
 * the device's shared storage and its device service apps (MoreFun YSDK, USDK of the DX8000, Topwise of the T1: the
 * stand-in binders) are set up in the host.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        hostSetup();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.KEY_TERMINAL_TYPE, System.getProperty("terminal", "TAP2PHONE"))
                .putString(MainActivity.KEY_ARIA_HOST, "127.0.0.1")
                .putString(MainActivity.KEY_CA_HOST, "127.0.0.1")
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Screen of " + controller.get().getClass().getName() + ":");
        print(controller.get().getWindow().getDecorView());
    }

    /** The host as the device has it: the keystore, the shared storage and the device service apps. */
    public static void hostSetup() {
        AndroidKeyStoreProvider.install();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(YsdkService.ACTION).setPackage(YsdkService.PACKAGE),
                new ComponentName(YsdkService.PACKAGE, YsdkService.PACKAGE + ".DeviceService"), YsdkService.get());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(UDeviceService.ACTION).setPackage(UDeviceService.PACKAGE),
                new ComponentName(UDeviceService.PACKAGE, UDeviceService.PACKAGE + ".DeviceService"), UDeviceService.get());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(TopwiseDevice.ACTION).setPackage(TopwiseDevice.PACKAGE),
                new ComponentName(TopwiseDevice.PACKAGE, TopwiseDevice.PACKAGE + ".DeviceService"), TopwiseDevice.get());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
