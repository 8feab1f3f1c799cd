package com.sdk.common.logics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.auth.session.TestPki;

import com.integration.multihal.MainActivity;
import com.integration.multihal.Start;
import com.sdk.common.logics.common.staterouter.StateRouter;

import dordetix.SdkFacade;
import dordetix.TerminalType;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.TerminalLayoutFragment;
import ui.resources.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class AriaPaymentActivityTest {

    /**
     * A host-app sale from the README's start that no host answers (behind the onboarding, which the pinned root check
     * ends; the host app's client chain set): its ASAP client reaches no cashbox server (the service it starts is not
     * created in this host) and the Aria host's port is closed; the payment screen shows the executor's error in the
     * cert_expire form of the host's forms package.
     */
    @Test
    public void aSaleNoHostAnswersShowsItsErrorOnThePaymentScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int closedPort;
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        Start.hostSetup();
        context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.KEY_TERMINAL_TYPE, TerminalType.CENTERM_K10.name())
                .putString(MainActivity.KEY_ARIA_HOST, "127.0.0.1")
                .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(closedPort))
                .putString(MainActivity.KEY_CA_HOST, "127.0.0.1")
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && !StateRouter.getInstance().isPaymentLogic(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // the host's forms package, where its file download left it
        File dir = new File(context.getFilesDir(), "conffiles");
        dir.mkdirs();
        try (InputStream apk = AriaPaymentActivityTest.class.getResourceAsStream("/forms/layouts.apk")) {
            Files.copy(apk, new File(dir, "layouts.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ResourceManager.getInstance(context).clearResources();
        TestPki client = TestPki.party("host app");
        SdkFacade.getInstance().setClientCertificates2(client.chainPem);
        SdkFacade.getInstance().setClientPrivateKey2(client.keyPem);
        AsapExecutor.setServerCertificatesChecked(true);

        SdkFacade.getInstance().startVoidTransactionWithTags("1500", "643", "42").start(activity, 1);
        Intent launch = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<AriaPaymentActivity> payment = Robolectric.buildActivity(AriaPaymentActivity.class, launch).setup();
        String shown = null;
        try {
            for (int i = 0; i < 600 && shown == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                Fragment form = payment.get().getSupportFragmentManager().findFragmentByTag("ROOT_FRAGMENT");
                View control = form instanceof TerminalLayoutFragment ? ((TerminalLayoutFragment) form).getViewById("cert_expire_msg") : null;
                if (control != null && control.getVisibility() == View.VISIBLE) {
                    shown = ((TextView) control).getText().toString();
                }
            }
        } finally {
            StateRouter.getInstance().getPaymentLogic().getContextSwitcher().stop();
            payment.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the ASAP client's INIT went unanswered: its error, as the executor shows it
        assertEquals("Execute exception:", shown);
    }

    /** The secure flag asked for a sensitive screen keeps it out of screenshots, and clearing it lets them in again. */
    @Test
    public void theSecureFlagIsSetWhenAskedForAndClearedWhenNot() {
        AriaPaymentActivity activity = Robolectric.buildActivity(AriaPaymentActivity.class).get();
        activity.applySecureFlag(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        activity.applySecureFlag(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
