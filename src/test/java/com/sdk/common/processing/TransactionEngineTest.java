package com.sdk.common.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.service.TestNetwork;
import app.storage2.FilesUtils;
import aria.host.AriaHostStandIn;

import com.selderix.sdk.print.PrinterProviderImpl;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.usdk.apiservice.aidl.UDeviceService;

import com.google.gson.JsonObject;
import com.integration.multihal.MainActivity;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.AsapExecutor;

import dordetix.SdkFacade;

import dordetix.TerminalType;

import java.util.List;

import org.robolectric.shadows.ShadowEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The payment engine from the program's start: once the SDK is up, the payment screen that
 * the host app's transaction opens starts the engine, which sends the terminal's init message to the host, runs each command the host answers with and sends the command's
 * reply in the next exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionEngineTest {

    private static List<AriaHostStandIn.Request> waitForMessages(AriaHostStandIn host, int count) throws InterruptedException {
        for (int i = 0; i < 400 && host.getRequests("/aria-web/message").size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return host.getRequests("/aria-web/message");
    }

    @Test
    public void initReachesTheHostAndEveryHostCommandIsAnswered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread network = TestNetwork.ethernetOnly(context);
        try (AriaHostStandIn host = new AriaHostStandIn()) {
            host.reply("[{\"CMD\":\"REINIT\",\"DETAILS\":{\"CMD_ID\":\"71\"}}]")
                .reply("[{\"CMD\":\"CHECK_BIN_RANGE\",\"DETAILS\":{\"CMD_ID\":\"72\",\"PAN\":\"9300000000000000000\","
                        + "\"RANGES\":[{\"LENGTH\":\"19\",\"RANGE_LOW\":\"9200000000000000000\",\"RANGE_HIGH\":\"9400000000000000000\"}]}}]");
            saleFromTheStart(context, host, TerminalType.CENTERM_K10);

            List<AriaHostStandIn.Request> exchanges = waitForMessages(host, 3);
            StateRouter.getInstance().getPaymentLogic().getContextSwitcher().stop();

            assertTrue(exchanges.size() >= 3);
            JsonObject init = exchanges.get(0).messages().get(0).getAsJsonObject();
            assertTrue(init.has("CONF_HASH"));
            assertEquals("1.2", init.get("PROTOCOL").getAsString());
            // REINIT is answered by a fresh init
            assertTrue(exchanges.get(1).messages().get(0).getAsJsonObject().has("CONF_HASH"));
            // the 19-digit PAN lies inside the 19-digit range
            JsonObject binReply = exchanges.get(2).messages().get(0).getAsJsonObject();
            assertEquals("0", binReply.get("ERR_CODE").getAsString());
        } finally {
            network.interrupt();
        }
    }

    /** The host's file check (CHECK_FILES) delivers the printer font; then a DX8000 receipt prints. */
    @Test
    public void dx8000ReceiptPrintsAfterTheHostsFileCheck() throws Exception {
        UDeviceService.reset();
        printAfterTheHostsFileCheck(TerminalType.INGENICO_DX_8000);
        assertTrue(UDeviceService.get().printer.printed.get(0).startsWith("TOTAL"));
    }

    /** The same on an I9100, whose printer takes its own font. */
    @Test
    public void i9100ReceiptPrintsAfterTheHostsFileCheck() throws Exception {
        List<List<Object>> printed = PrinterProviderImpl.getInstance(RuntimeEnvironment.getApplication()).printed;
        printAfterTheHostsFileCheck(TerminalType.SELDERIX_I9100);
        assertTrue(printed.get(printed.size() - 1).get(0).toString().startsWith("TOTAL"));
    }

    /** The README's start on the type against the host, then a sale from the host app's payment screen. */
    private static void saleFromTheStart(Context context, AriaHostStandIn host, TerminalType type) throws Exception {
        context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.KEY_TERMINAL_TYPE, type.name())
                .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                .putString(MainActivity.KEY_CA_HOST, host.getHost())
                .putString(MainActivity.KEY_CA_PORT, String.valueOf(host.getPort()))
                .commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && !StateRouter.getInstance().isPaymentLogic(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        AsapExecutor.setServerCertificatesChecked(true);
        SdkFacade.getInstance().startSimpleTransaction("1500").start(activity, 1);
        Intent launch = shadowOf(activity).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(AriaPaymentActivity.class, launch).setup();
    }

    private static void printAfterTheHostsFileCheck(TerminalType type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the device's shared storage with its Download folder, and the DX8000's USDK service app
        ShadowEnvironment.addExternalDir("sdcard");
        FilesUtils.getStorageDir().mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(UDeviceService.ACTION).setPackage(UDeviceService.PACKAGE),
                new ComponentName(UDeviceService.PACKAGE, UDeviceService.PACKAGE + ".DeviceService"), UDeviceService.get());
        Thread network = TestNetwork.ethernetOnly(context);
        try (AriaHostStandIn host = new AriaHostStandIn()) {
            host.checkFiles("81");
            saleFromTheStart(context, host, type);

            List<AriaHostStandIn.Request> exchanges = waitForMessages(host, 2);
            StateRouter.getInstance().getPaymentLogic().getContextSwitcher().stop();

            // every file the host listed is in place: the check answers 0
            assertEquals("0", exchanges.get(1).messages().get(0).getAsJsonObject().get("ERR_CODE").getAsString());
            AbstractTerminal.getInstance().getPrinter().print(context, "TOTAL\r\n");
        } finally {
            network.interrupt();
        }
    }
}
