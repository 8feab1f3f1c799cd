package com.integration.multihal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.sdk.common.CashboxSettingsLoader;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.torrovik.cardterminal.CashboxServiceTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.response.Response2;
import app.response.SaleResponse2;
import app.service.TestNetwork;
import aria.host.AriaHostStandIn;

import dordetix.TerminalFactory;
import dordetix.TerminalType;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts as the start command does (the host with the device's keystore, storage and device service apps). */
    private static MainActivity startInitialized(TerminalType type) throws InterruptedException {
        Start.hostSetup();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.KEY_TERMINAL_TYPE, type.name())
                .putString(MainActivity.KEY_ARIA_HOST, "127.0.0.1")
                .putString(MainActivity.KEY_CA_HOST, "127.0.0.1")
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStatus(activity, "SDK init");
        return activity;
    }

    private static String waitForStatus(MainActivity activity, String prefix) throws InterruptedException {
        TextView status = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 200 && !status.getText().toString().startsWith(prefix); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return status.getText().toString();
    }

    /** For each terminal type, the launcher selects the stored type and initializes the SDK on it. */
    @Test
    public void startSelectsTheStoredTerminalAndInitializesTheSdk() throws Exception {
        for (TerminalType type : TerminalType.values()) {
            MainActivity activity = startInitialized(type);

            assertEquals(type, TerminalFactory.getInstance().getTerminalType());
            assertTrue(StateRouter.getInstance() instanceof SdkStateRouter);
            assertEquals("SDK initialized on " + type, waitForStatus(activity, "SDK init"));
        }
    }

    /**
     * From the start: with the host's MAIN.TLV naming ASAP over INTENT, a sale the host app starts runs in the payment
     * screen, reaches the host once with its operation, amount and currency, and the host's result comes back in the
     * screen's result intent.
     */
    @Test
    public void saleRunsInThePaymentScreenAndItsResultMapsToASaleResponse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread network = TestNetwork.ethernetOnly(context);
        try (AriaHostStandIn host = CashboxServiceTest.approvingHost()) {
            CashboxServiceTest.placeMainTlv(context, new BerTlvBuilder(new BerTag(CashboxSettingsLoader.EcrSettingKey.ECR_SETTINGS.getCode()))
                    .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.CASH_REGISTER_PROTOCOL.getCode()), "01")
                    .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.COMMUNICATION_TYPE.getCode()), "05").buildArray());
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort())).commit();
            MainActivity activity = startInitialized(TerminalType.CENTERM_K10);
            // behind the onboarding (which the pinned root check ends): the terminal's chain and key
            CashboxServiceTest.behindTheOnboarding(context);
            Response2 response = CashboxServiceTest.hostAppSale(activity);

            List<JsonObject> sales = CashboxServiceTest.ecrCommands(host);
            assertEquals(1, sales.size());
            assertEquals("1", sales.get(0).get("ECR_OP").getAsString());
            assertEquals("1500", sales.get(0).get("ECR_AMT").getAsString());
            assertEquals("643", sales.get(0).get("ECR_CUR").getAsString());
            assertEquals("654321", ((SaleResponse2) response).authCode);
            assertTrue(response.isSuccess());
        } finally {
            network.interrupt();
        }
    }

    /** Without a stored type the screen offers every terminal type and keeps the one picked. */
    @Test
    public void withoutASettingTheChosenTerminalTypeIsStored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(TerminalType.allTypes().length, dialog.getListView().getAdapter().getCount());
        assertEquals("DORVOVAN_N5", dialog.getListView().getAdapter().getItem(2));

        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("DORVOVAN_N5", activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE)
                .getString(MainActivity.KEY_TERMINAL_TYPE, null));
        assertEquals(TerminalType.DORVOVAN_N5, TerminalFactory.getInstance().getTerminalType());
    }
}
