package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.service.TestNetwork;
import aria.host.AriaHostStandIn;

import com.google.gson.JsonObject;
import com.integration.multihal.MainActivity;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount;

import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.resources.ResourceManager;

/**
 * From the program's start: in a sale, the host answers with EXEC_FORM; the payment screen
 * shows the form from the host's forms package (layout_121: a title the host fills in and an
 * amount entry), the user types the amount on the keyboard and confirms, and the form's result goes
 * back to the host in the next exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalFormTest {

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(View view, int keyCode) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            view.dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        }
    }

    /** The host's forms package, where its file download leaves it. */
    private static void installForms(Context context) throws Exception {
        File dir = new File(context.getFilesDir(), "conffiles");
        dir.mkdirs();
        try (InputStream apk = TerminalFormTest.class.getResourceAsStream("/forms/layouts.apk")) {
            Files.copy(apk, new File(dir, "layouts.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ResourceManager.getInstance(context).clearResources();
    }

    @Test
    public void hostFormIsShownFilledOnTheKeyboardAndItsResultSentBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread network = TestNetwork.ethernetOnly(context);
        try (AriaHostStandIn host = new AriaHostStandIn()) {
            installForms(context);
            host.reply("[{\"CMD\":\"EXEC_FORM\",\"DETAILS\":{\"CMD_ID\":\"81\",\"FORM_ID\":\"121\",\"OP_TIMEOUT\":\"30\","
                    + "\"OPTIONS\":[{\"CONTROL_ID\":\"title\",\"PARAMS\":[{\"PARAM_ID\":\"TITLE\",\"VALUE\":\"Tip\"}]}]}}]");
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, TerminalType.CENTERM_K10.name())
                    .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_HOST, host.getHost())
                    .putString(MainActivity.KEY_CA_PORT, String.valueOf(host.getPort()))
                    .commit();
            TerminalFactory.getInstance().clearTerminal();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 200 && !StateRouter.getInstance().isPaymentLogic(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            AsapExecutor.setServerCertificatesChecked(true);
            SdkFacade.getInstance().startSimpleTransaction("1500").start(activity, 1);
            Intent launch = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<AriaPaymentActivity> payment = Robolectric.buildActivity(AriaPaymentActivity.class, launch).setup();

            DynamicEditableTextViewWithKeyboardForAmount amount = null;
            for (int i = 0; i < 400 && amount == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                amount = find(payment.get().getWindow().getDecorView(), DynamicEditableTextViewWithKeyboardForAmount.class);
            }
            assertNotNull("form 121 is not on screen", amount);
            TextView title = find(payment.get().getWindow().getDecorView(), com.torrovik.cardterminal.ui.controls.DynamicTextView.class);
            assertEquals("Tip", title.getText().toString());

            for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_5}) {
                type(amount, key);
            }
            assertEquals("15", amount.getText().toString());
            type(amount, KeyEvent.KEYCODE_ENTER);

            for (int i = 0; i < 400 && host.getRequests("/aria-web/message").size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            StateRouter.getInstance().getPaymentLogic().getContextSwitcher().stop();
            // the form goes while the terminal it shows is still up
            payment.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(host.getRequests("/aria-web/message").size() >= 2);
            JsonObject reply = host.getRequests("/aria-web/message").get(1).messages().get(0).getAsJsonObject();
            assertEquals("81", reply.get("CMD_ID").getAsString());
            assertEquals("0", reply.get("ERR_CODE").getAsString());
            JsonObject result = reply.getAsJsonArray("RESULTS").get(0).getAsJsonObject();
            assertEquals("amount", result.get("RESULT_ID").getAsString());
            // whole units typed, sent in minor units
            assertEquals("1500", result.get("RESULT_VALUE").getAsString());
        } finally {
            network.interrupt();
        }
    }
}
