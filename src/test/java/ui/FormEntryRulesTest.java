package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.error.ErrorCode;
import app.network.UrlScheme;

import com.google.gson.Gson;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.ui.FormResult;
import com.torrovik.cardterminal.hal.InitCallback;

import dordetix.SdkConfig;
import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ui.resources.ResourceManager;

/**
 * Rules: what the entry controls of a form take and what they report. The host's EDIT_MASK
 * sets how the on-screen pin pad enters an amount (fixed dot, typed dot); an empty amount reports
 * nothing; the card number field takes a PAN of 7 to 19 digits or a four-digit expiry with a real
 * month.
 */
@RunWith(RobolectricTestRunner.class)
public class FormEntryRulesTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        // a fresh terminal: an earlier run in this process may have put another in its place
        TerminalFactory.getInstance().clearTerminal();
        TerminalFactory.getInstance().selectTerminal(TerminalType.CENTERM_K10);
        SdkConfig config = new SdkConfig(activity);
        config.setPackageName("com.integration.multihal");
        config.setAriaAddress(new SDKConfig.Address("127.0.0.1", "7777", UrlScheme.HTTP));
        config.setCaAddress(new SDKConfig.Address("127.0.0.1", "7778", UrlScheme.HTTP));
        CountDownLatch initialized = new CountDownLatch(1);
        SdkFacade.getInstance().initialize(config, new InitCallback() {
            @Override
            public void onSuccess() {
                initialized.countDown();
            }

            @Override
            public void onError(Throwable th) {
                throw new AssertionError(th);
            }
        });
        for (int i = 0; i < 400 && !initialized.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        File dir = new File(activity.getFilesDir(), "conffiles");
        dir.mkdirs();
        try (InputStream apk = FormEntryRulesTest.class.getResourceAsStream("/forms/layouts.apk")) {
            Files.copy(apk, new File(dir, "layouts.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ResourceManager.getInstance(activity).clearResources();
    }

    /** The forms go while the terminal they show is still up. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TerminalFragmentLogic logic() {
        return StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic();
    }

    private TerminalLayoutFragment show(String formId, String inputId, String editMask) {
        List<Option> options = editMask == null ? null : Collections.singletonList(new Gson().fromJson(
                "{\"CONTROL_ID\":\"" + inputId + "\",\"EDIT_MASK\":\"" + editMask + "\"}", Option.class));
        TerminalLayoutFragment form = TerminalLayoutFragment.newInstance(formId, options);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, form).commitNow();
        logic().setFormResult(null);
        return form;
    }

    private static void press(TerminalLayoutFragment form, String... buttons) {
        for (String button : buttons) {
            form.getViewById("pinpad_" + button).performClick();
        }
    }

    private static void type(View view, String text) {
        long now = SystemClock.uptimeMillis();
        for (char c : text.toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                view.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
            }
        }
    }

    private static void assertResult(String control, String value) {
        FormResult result = logic().getFormResult();
        assertEquals(control, result.getIdControl());
        assertEquals(value, result.getValue());
        assertEquals("0", result.getErrorCode());
    }

    @Test
    public void pinPadAmountWithAFixedDotIsSentInMinorUnitsAndNotWhileEmpty() {
        TerminalLayoutFragment form = show("122", "input", "AMOUNT_2_1");
        TextView input = (TextView) form.getViewById("input");
        assertEquals("0.00", input.getText().toString());

        press(form, "enter");
        assertNull(logic().getFormResult());

        press(form, "1", "2", "5", "5", "back", "0");
        assertTrue(input.getText().toString().endsWith("12.50"));
        press(form, "enter");
        assertResult("input", "1250");
    }

    @Test
    public void typedDotTakesOneSeparatorAndAtMostTheMaskedDecimals() {
        TerminalLayoutFragment form = show("122", "input", "AMOUNT_2_0");
        assertEquals(View.VISIBLE, form.getViewById("pinpad_dot").getVisibility());

        press(form, "1", "2", "dot", "5", "dot", "0", "5");
        assertEquals("12.50", ((TextView) form.getViewById("input")).getText().toString());
        press(form, "enter");
        assertResult("input", "1250");

        form = show("122", "input", "AMOUNT_2_0");
        press(form, "1", "2", "enter");
        assertResult("input", "1200");
    }

    @Test
    public void cardNumberFieldTakesAPanOrAnExpiryWithARealMonth() {
        TerminalLayoutFragment form = show("123", null, null);
        View pan = form.getViewById("pan");

        type(pan, "123456\n");
        assertNull(logic().getFormResult());
        ((TextView) pan).setText("");
        type(pan, "1325\n");
        assertNull(logic().getFormResult());
        ((TextView) pan).setText("");
        type(pan, "12345678901234567890\n");
        assertNull(logic().getFormResult());

        ((TextView) pan).setText("");
        type(pan, "1225\n");
        assertResult("pan", "1225");
        ((TextView) pan).setText("");
        type(pan, "4111111111111111\n");
        assertResult("pan", "4111111111111111");
    }

    @Test
    public void formWithoutALayoutIdIsRefusedAndGoesAwayCleanly() {
        TerminalLayoutFragment form = TerminalLayoutFragment.newInstance(null, null);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, form).commitNow();
        assertEquals(ErrorCode.CommonError.ERROR_NO_SUPPORT.code(), logic().getFormResult().getErrorCode());
        activity.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
    }
}
