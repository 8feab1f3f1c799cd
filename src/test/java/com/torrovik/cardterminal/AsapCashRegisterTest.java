package com.torrovik.cardterminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.integration.multihal.MainActivity;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.sdk.common.CashboxSettingsLoader;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.torrovik.asap.TcpTransport;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.cardterminal.hal.AbstractTerminal;

import devicemanager.K10Devices;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.session.TestPki;
import app.client.AsapClient;
import app.crypto2.RsaProvider;
import app.crypto2.Sha1RsaProvider;
import app.receipt2.TransactionType;
import app.security2.RsaCipher;
import app.service.TestNetwork;
import aria.host.AriaHostStandIn;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import keystore.CertificateStore;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

@RunWith(RobolectricTestRunner.class)
public class AsapCashRegisterTest {

    private static BaseCryptoDevice.RemoteKeyLoading rkl(String keyPem) throws Exception {
        RSAPrivateKey key = RsaCipher.parsePublicKey(keyPem);
        return (BaseCryptoDevice.RemoteKeyLoading) Proxy.newProxyInstance(BaseCryptoDevice.RemoteKeyLoading.class.getClassLoader(),
                new Class<?>[]{BaseCryptoDevice.RemoteKeyLoading.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "encrypt": return new RsaProvider(key).sign2((byte[]) args[1]);
                        case "sign": return new Sha1RsaProvider(key).sign2((byte[]) args[1]);
                        case "decrypt": return new RsaProvider(key).decrypt((byte[]) args[1]);
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static List<JsonObject> ecrMessages(AriaHostStandIn host) {
        List<JsonObject> found = new ArrayList<>();
        for (AriaHostStandIn.Request request : host.getRequests("/aria-web/message")) {
            for (JsonElement message : request.messages()) {
                if (message.getAsJsonObject().has("ECR_AMT")) found.add(message.getAsJsonObject());
            }
        }
        return found;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @After
    public void tearDown() {
        TerminalFactory.getInstance().clearTerminal();
    }

    @Test
    public void asapSaleOverTcpReachesTheHostOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        K10Devices.reset();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Thread network = TestNetwork.ethernetOnly(context);
        ExecutorService cashRegister = Executors.newSingleThreadExecutor();
        try (AriaHostStandIn host = new AriaHostStandIn()) {
            host.respondWith(messages -> {
                for (JsonElement message : messages) {
                    JsonObject m = message.getAsJsonObject();
                    if (m.has("ECR_AMT")) {
                        return JsonParser.parseString("[{\"CMD\":\"ECR_RESULT\",\"DETAILS\":{\"CMD_ID\":\"81\",\"ERR_CODE\":\"0\","
                                + "\"ECR\":{\"AMT\":\"" + m.get("ECR_AMT").getAsString() + "\",\"APPROVAL_CODE\":\"654321\"}}}]").getAsJsonArray();
                    }
                }
                return JsonParser.parseString("[{\"CMD\":\"IDLE\",\"DETAILS\":{\"CMD_ID\":\"80\",\"FORM_ID\":\"104\"}}]").getAsJsonArray();
            });
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, TerminalType.CENTERM_K10.name())
                    .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_HOST, host.getHost())
                    .putString(MainActivity.KEY_CA_PORT, String.valueOf(host.getPort()))
                    .commit();
            // first start: the host app's SDK
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> StateRouter.getInstance().getInitLogic().isInit());
            byte[] main = new BerTlvBuilder()
                    .addBerTlv(new BerTlvBuilder(new BerTag(CashboxSettingsLoader.EcrSettingKey.ECR_SETTINGS.getCode()))
                            .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.CASH_REGISTER_PROTOCOL.getCode()), "01")
                            .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.COMMUNICATION_TYPE.getCode()), "04").buildTlv())
                    .addBerTlv(new BerTlvBuilder(new BerTag(CashboxSettingsLoader.EthernetSettingKey.ETHERNET_SETTINGS.getCode()))
                            .addText(new BerTag(CashboxSettingsLoader.EthernetSettingKey.TCP_IP_PORT.getCode()), Integer.toHexString(port)).buildTlv())
                    .buildArray();
            File dir = new File(context.getFilesDir(), CashboxSettingsLoader.CONFIG_DIR);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, CashboxSettingsLoader.CONFIG_FILE))) {
                out.write(main);
            }
            CashboxSettingsLoader.loadSettings(context);
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, TerminalType.CENTERM_K10.name())
                    .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_HOST, host.getHost())
                    .putString(MainActivity.KEY_CA_PORT, String.valueOf(host.getPort()))
                    .commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> StateRouter.getInstance().getInitLogic().isInit());
            // behind the onboarding: the terminal's key and its certificate chain
            TestPki terminal = TestPki.terminal();
            CertificateStore.saveTermCertificate(context, terminal.certificatePems.get(0));
            CertificateStore.saveCadCertificate(context, terminal.certificatePems.get(1));
            CertificateStore.saveRootCertificate(context, terminal.certificatePems.get(2));
            AbstractTerminal.getInstance().getCryptoDevice().setRKL(rkl(terminal.keyPem));
            StateRouter.getInstance().onSuccess();
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
            Robolectric.buildService(CashboxService.class, started[0]).create().startCommand(0, 1);

            TestPki register = TestPki.party("cash register");
            AsapClient client = new AsapClient();
            client.loadSettings(register.keyPem);
            client.loadDataFields(register.chainPem);
            client.setTransport(new TcpTransport.TcpClientTransport("127.0.0.1", port));
            Future<SaleResponse> sale = cashRegister.submit(() ->
                    client.executeSync(context, new SaleRequest(1500, 980, "token-1", "7", null), SaleResponse.class));
            for (int i = 0; i < 2000 && !sale.isDone(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            SaleResponse response = sale.get();

            List<JsonObject> ecr = ecrMessages(host);
            assertEquals(1, ecr.size());
            assertEquals("1500", ecr.get(0).get("ECR_AMT").getAsString());
            assertEquals(String.valueOf(TransactionType.SALE.code), ecr.get(0).get("ECR_OP").getAsString());
            assertEquals("654321", response.getAuthCode());
        } finally {
            cashRegister.shutdownNow();
            network.interrupt();
        }
    }
}
