package com.torrovik.cardterminal;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import com.sdk.common.processing.EngineTestTerminal;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.integration.multihal.MainActivity;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.sdk.common.CashboxSettings;
import com.sdk.common.CashboxSettingsLoader;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.logics.common.cashboxlogic.CashboxLogic;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.processing.events.EcrProcessorEcrCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;
import com.torrovik.asap.DefaultAndroidTransport;
import com.torrovik.asap.TcpTransport;
import com.torrovik.asap.Transport;
import com.torrovik.asap.TransportConfig;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.auth.session.AsapServer;
import app.auth.session.ProtocolApi;
import app.auth.session.TestPki;
import app.cashbox2.AppSettings;
import app.cashbox2.SettingsProvider;
import app.client.AsapClient;
import app.command.EcrCommand;
import app.crypto2.RsaProvider;
import app.crypto2.Sha1RsaProvider;
import app.receipt2.TransactionType;
import app.response.Response2;
import app.security2.RsaCipher;
import cashbox3.CashboxTransport;
import app.service.TestNetwork;
import aria.host.AriaHostStandIn;
import dordetix.TerminalFactory;
import dordetix.TerminalType;
import dordetix.SdkFacade;
import nav.Navigator;
import devicemanager.K10Devices;
import keystore.CertificateStore;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * The cashbox service of the manifest, started as Android starts it, runs CashboxLogic with the
 * stored ECR settings, which opens their transport (TCP, or the terminal's serial line); a cash
 * register's message over it is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CashboxServiceTest {

    private static Socket connect(int port) throws Exception {
        // the transport listens on its own thread, started by the service's create
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    private static CashboxSettings serialSettings(CashboxSettings.ECRSettings.CashRegisterProtocol protocol, int portNumber) {
        CashboxSettings settings = new CashboxSettings();
        CashboxSettings.ECRSettings ecr = new CashboxSettings.ECRSettings();
        ecr.setCashRegisterProtocol(protocol);
        ecr.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.COM);
        settings.setEcrSettings(ecr);
        CashboxSettings.ComUsbSettings com = new CashboxSettings.ComUsbSettings();
        com.setPortNumber(portNumber);
        com.setBaudrate("2580");
        com.setNumberOfBits(8);
        com.setParity(CashboxSettings.ComUsbSettings.Parity.NONE);
        com.setStopBits(CashboxSettings.ComUsbSettings.StopBits._1);
        settings.setComUsbSettings(com);
        return settings;
    }

    /** The same service over the COM port of the settings: a PRIVAT request ended by a zero byte gets its reply. */
    @Test
    public void serviceAnswersTheCashRegisterOnTheConfiguredComPort() throws Exception {
        LineTerminal terminal = new LineTerminal();
        SettingsProvider.save(serialSettings(CashboxSettings.ECRSettings.CashRegisterProtocol.PRIVAT, 3), RuntimeEnvironment.getApplication());
        SdkFacade.getInstance().resetTerminal(false);

        ServiceController<CashboxService> service = Robolectric.buildService(CashboxService.class).create();
        String out;
        try {
            terminal.line.toTerminal.add("{\"method\":\"PingDevice\",\"step\":0}\u0000".getBytes(StandardCharsets.UTF_8));
            out = terminal.line.fromTerminal.poll(5, TimeUnit.SECONDS);
        } finally {
            service.destroy();
        }

        assertEquals(3, terminal.line.port.number);
        assertEquals(BaseSerial.PortType.RS232, terminal.line.port.type);
        JsonObject reply = JsonParser.parseString(out.substring(0, out.length() - 1)).getAsJsonObject();
        assertEquals("PingDevice", reply.get("method").getAsString());
    }

    /** The cash register's end of the serial line: what it sends is read by the terminal in chunks. */
    static final class CashRegisterLine extends BaseSerial {
        final BlockingQueue<byte[]> toTerminal = new LinkedBlockingQueue<>();
        final BlockingQueue<String> fromTerminal = new LinkedBlockingQueue<>();
        Port port;

        @Override public void initPort(Port port) { this.port = port; }
        @Override public void initOpen(BaudRate b, DataBits d, Parity p, StopBits s) { }
        @Override public void close() { }
        @Override public void write(byte[] data) { fromTerminal.add(new String(data, StandardCharsets.UTF_8)); }
        @Override public byte[] read(int timeoutMs) throws SerialTimeoutException { return read(timeoutMs, 1024, null); }
        @Override public byte[] read(int timeoutMs, int maxLen) throws SerialTimeoutException { return read(timeoutMs, maxLen, null); }
        @Override public byte[] read(int timeoutMs, int maxLen, Terminator t) throws SerialTimeoutException {
            try {
                byte[] chunk = toTerminal.poll(timeoutMs, TimeUnit.MILLISECONDS);
                if (chunk != null) return chunk;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new SerialTimeoutException();
        }
    }

    static final class LineTerminal extends EngineTestTerminal {
        final CashRegisterLine line = new CashRegisterLine();
        final BaseCryptoDevice crypto = new AbstractCryptoDevice(null, null, null) { };
        @Override public BaseCryptoDevice getCryptoDeviceInternal() { return crypto; }
        @Override public String getInfo() { return "model X"; }
        @Override public BaseSerial getSerialInternal() { return line; }
    }

    /**
     * Plays the payment engine: takes the ECR command CashboxLogic posts and completes it once
     * CashboxLogic has cleared the previous result and waits (after any engine still registered).
     */
    public static final class PaymentEngine {
        final List<EcrCommand> commands = new ArrayList<>();
        EcrResult pending;

        @Subscribe
        public void onCommand(EcrProcessorEcrCommandEvent event) {
            if (event.getEcrCommand() == null) return;
            commands.add(event.getEcrCommand());
            pending = new EcrResult();
            pending.setSuccess(true);
            pending.setApprovalCode("654321");
            pending.setReceipt("SALE 15.00");
        }

        @Subscribe(priority = -1)
        public void onResult(EcrProcessorEcrResultEvent event) {
            if (event.getEcrResult() != null || pending == null) return;
            EcrTransactionContext.getInstance().setEcrResult(pending);
            pending = null;
        }
    }

    /** The terminal's RKL key as onboarding leaves it: encrypt, sign and decrypt with the private key. */
    private static BaseCryptoDevice.RemoteKeyLoading rkl(String keyPem) throws Exception {
        RSAPrivateKey key = RsaCipher.parsePublicKey(keyPem);
        return (BaseCryptoDevice.RemoteKeyLoading) Proxy.newProxyInstance(BaseCryptoDevice.RemoteKeyLoading.class.getClassLoader(),
                new Class<?>[]{BaseCryptoDevice.RemoteKeyLoading.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "encrypt": return new RsaProvider(key).sign((byte[]) args[1]);
                        case "sign": return new Sha1RsaProvider(key).sign((byte[]) args[1]);
                        case "decrypt": return new RsaProvider(key).decrypt((byte[]) args[1]);
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /** The same service: with ASAP over Intent stored, the cash register app's sale broadcast is run and answered. */
    @Test
    public void serviceRunsTheAsapSaleOfTheCashRegisterOverIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LineTerminal terminal = new LineTerminal();
        AppSettings.tap2Phone = false;
        TestPki pki = TestPki.terminal();
        CertificateStore.saveTermCertificate(app, pki.certificatePems.get(0));
        CertificateStore.saveCadCertificate(app, pki.certificatePems.get(1));
        CertificateStore.saveRootCertificate(app, pki.certificatePems.get(2));
        terminal.crypto.setRKL(rkl(pki.keyPem));
        CashboxSettings settings = new CashboxSettings();
        CashboxSettings.ECRSettings ecr = new CashboxSettings.ECRSettings();
        ecr.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.ASAP);
        ecr.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.INTENT);
        settings.setEcrSettings(ecr);
        SettingsProvider.save(settings, app);
        SdkFacade.getInstance().resetTerminal(false);
        AppSettings.setActivityClass(AriaPaymentActivity.class);
        PaymentEngine engine = new PaymentEngine();
        EventBus.getDefault().register(engine);
        TestPki register = TestPki.party("cash register");
        // the cash register is another app: its own client, not the SDK's
        AsapClient client = new AsapClient();
        client.loadSettings(register.keyPem);
        client.loadDataFields(register.chainPem);
        client.setTransport(new DefaultAndroidTransport(DefaultAndroidTransport.Role.CLIENT));
        // the process has one ASAP server: a listener an earlier test left on it is taken off for the service's own
        AsapServer server = AsapServer.getInstance();
        ProtocolApi earlier = server != null && !server.isIdle() ? AsapServer.asyncProcessor.dataHandler : null;
        if (earlier != null) server.shutdownProcessors();

        ServiceController<CashboxService> service = Robolectric.buildService(CashboxService.class).create();
        ExecutorService cashRegister = Executors.newSingleThreadExecutor();
        SaleResponse response;
        try {
            // the ASAP server takes the Intent transport on the service's transport thread
            for (int i = 0; !((CashboxTransport) CashboxLogic.instance.getTransportController().getTransport()).initialized; i++) {
                if (i == 100) throw new AssertionError("the ASAP server did not start");
                Thread.sleep(50);
            }
            Future<SaleResponse> sale = cashRegister.submit(() ->
                    client.executeSync(app, new SaleRequest(1500, 980, "token-1", "7", null), SaleResponse.class));
            while (!sale.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            response = sale.get();
        } finally {
            cashRegister.shutdownNow();
            service.destroy();
            // the process's one ASAP server leaves this test's broadcasts for TCP
            TransportConfig.setTransportType(Transport.TransportType.TCP);
            TransportConfig.setPort(0);
            AsapServer.getInstance().switchTransport(app);
            if (earlier != null) AsapServer.getInstance().setListener(earlier);
            EventBus.getDefault().unregister(engine);
            EcrTransactionContext.getInstance().setEcrResult(null);
        }

        assertEquals(1, engine.commands.size());
        assertEquals(TransactionType.SALE.code, engine.commands.get(0).getOperation());
        assertEquals("654321", response.getAuthCode());
    }

    /** The host: a cash register's command is answered with its result; otherwise the host waits at its idle form. */
    public static AriaHostStandIn approvingHost() throws IOException {
        AriaHostStandIn host = new AriaHostStandIn();
        host.respondWith(messages -> {
            for (JsonElement message : messages) {
                if (message.getAsJsonObject().has("ECR_OP")) {
                    return JsonParser.parseString("[{\"CMD\":\"ECR_RESULT\",\"DETAILS\":{\"CMD_ID\":\"81\",\"ERR_CODE\":\"0\","
                            + "\"ECR\":{\"APPROVAL_CODE\":\"654321\",\"AMT\":\"42.00\",\"RC\":\"000\"}}},"
                            + "{\"CMD\":\"IDLE\",\"DETAILS\":{\"CMD_ID\":\"82\",\"FORM_ID\":\"104\"}}]").getAsJsonArray();
                }
            }
            return JsonParser.parseString("[{\"CMD\":\"IDLE\",\"DETAILS\":{\"CMD_ID\":\"80\",\"FORM_ID\":\"104\"}}]").getAsJsonArray();
        });
        return host;
    }

    /** The cash register's commands as they reached the host. */
    public static List<JsonObject> ecrCommands(AriaHostStandIn host) {
        List<JsonObject> ecr = new ArrayList<>();
        for (AriaHostStandIn.Request request : host.getRequests("/aria-web/message")) {
            for (JsonElement message : request.messages()) {
                if (message.getAsJsonObject().has("ECR_OP")) ecr.add(message.getAsJsonObject());
            }
        }
        return ecr;
    }

    /** The README's start of a K10 on the host; returns its launcher activity. */
    private static ActivityController<MainActivity> startK10(Context context, AriaHostStandIn host) {
        context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.KEY_TERMINAL_TYPE, TerminalType.CENTERM_K10.name())
                .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                .putString(MainActivity.KEY_CA_HOST, host.getHost())
                .putString(MainActivity.KEY_CA_PORT, String.valueOf(host.getPort()))
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** MAIN.TLV where the host's file check places it: the protocol of {@code protocolCode} over ETHERNET on {@code port}. */
    private static void placeMainTlv(Context context, String protocolCode, int port) throws IOException {
        byte[] main = new BerTlvBuilder()
                .addBerTlv(new BerTlvBuilder(new BerTag(CashboxSettingsLoader.EcrSettingKey.ECR_SETTINGS.getCode()))
                        .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.CASH_REGISTER_PROTOCOL.getCode()), protocolCode)
                        .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.COMMUNICATION_TYPE.getCode()), "04").buildTlv())
                .addBerTlv(new BerTlvBuilder(new BerTag(CashboxSettingsLoader.EthernetSettingKey.ETHERNET_SETTINGS.getCode()))
                        .addText(new BerTag(CashboxSettingsLoader.EthernetSettingKey.TCP_IP_PORT.getCode()), Integer.toHexString(port)).buildTlv())
                .buildArray();
        placeMainTlv(context, main);
    }

    /** The MAIN.TLV {@code main} where the host's file check places it, loaded as the check loads it. */
    public static void placeMainTlv(Context context, byte[] main) throws IOException {
        File dir = new File(context.getFilesDir(), CashboxSettingsLoader.CONFIG_DIR);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, CashboxSettingsLoader.CONFIG_FILE))) {
            out.write(main);
        }
        CashboxSettingsLoader.loadSettings(context);
    }

    /** Behind the onboarding (which the pinned root check ends): the terminal's key and certificate chain. */
    public static void behindTheOnboarding(Context context) throws Exception {
        TestPki pki = TestPki.terminal();
        CertificateStore.saveTermCertificate(context, pki.certificatePems.get(0));
        CertificateStore.saveCadCertificate(context, pki.certificatePems.get(1));
        CertificateStore.saveRootCertificate(context, pki.certificatePems.get(2));
        AbstractTerminal.getInstance().getCryptoDevice().setRKL(rkl(pki.keyPem));
    }

    /**
     * Behind the certificate check (the pinned root refuses every chain made here): the start-up screen, which hands the
     * router over to the payment logic; returns the cashbox service that logic starts.
     */
    static ServiceController<CashboxService> startUpScreen() throws InterruptedException {
        StateRouter.getInstance().getInitLogic().getRouter().navigateNext(Navigator.StartupScreen.START_UP, false, null);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return Robolectric.buildService(CashboxService.class, started[0]).create().startCommand(0, 1);
    }

    private static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /**
     * From the start: after the host app's SDK start, a MAIN.TLV naming ASAP over ETHERNET starts the app's own
     * router; the cash register's ASAP sale and then refund over TCP each reach the host once, with their amount and
     * operation, and the host's approval of each comes back to the cash register.
     */
    @Test
    public void asapSaleAndRefundOverTcpFromTheStartReachTheHostOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        K10Devices.reset();
        int port = freePort();
        Thread network = TestNetwork.ethernetOnly(context);
        ExecutorService cashRegister = Executors.newSingleThreadExecutor();
        ProtocolApi[] earlier = new ProtocolApi[1];
        ServiceController<CashboxService> service = null;
        try (AriaHostStandIn host = approvingHost()) {
            startK10(context, host);
            waitFor(() -> StateRouter.getInstance().getInitLogic().isInit());
            // then the MAIN.TLV comes, as the host's file check places it, and the program starts again
            placeMainTlv(context, "01", port);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> StateRouter.getInstance().getInitLogic().isInit());
            behindTheOnboarding(context);
            // the process has one ASAP server: a listener an earlier test left on it is taken off for the service's own
            AsapServer server = AsapServer.getInstance();
            earlier[0] = server != null && !server.isIdle() ? AsapServer.asyncProcessor.dataHandler : null;
            if (earlier[0] != null) server.shutdownProcessors();
            service = startUpScreen();

            TestPki register = TestPki.party("cash register");
            AsapClient client = new AsapClient();
            client.loadSettings(register.keyPem);
            client.loadDataFields(register.chainPem);
            client.setTransport(new TcpTransport.TcpClientTransport("127.0.0.1", port));
            Future<SaleResponse> sale = cashRegister.submit(() ->
                    client.executeSync(context, new SaleRequest(1500, 980, "token-1", "7", null), SaleResponse.class));
            whileServing(main, service, sale::isDone);
            Future<RefundResponse> refund = cashRegister.submit(() ->
                    client.executeSync(context, new RefundRequest(700, 980, "8", "token-2"), RefundResponse.class));
            whileServing(main, service, refund::isDone);

            List<JsonObject> ecr = ecrCommands(host);
            assertEquals(2, ecr.size());
            assertEquals("1500", ecr.get(0).get("ECR_AMT").getAsString());
            assertEquals(String.valueOf(TransactionType.SALE.code), ecr.get(0).get("ECR_OP").getAsString());
            assertEquals("700", ecr.get(1).get("ECR_AMT").getAsString());
            assertEquals(String.valueOf(TransactionType.REFUND.code), ecr.get(1).get("ECR_OP").getAsString());
            assertEquals("654321", sale.get().getAuthCode());
            assertEquals("654321", refund.get().getAuthCode());
        } finally {
            cashRegister.shutdownNow();
            if (service != null) service.destroy();
            if (earlier[0] != null) AsapServer.getInstance().setListener(earlier[0]);
            network.interrupt();
            TerminalFactory.getInstance().clearTerminal();
        }
    }

    /**
     * From the start: with a MAIN.TLV naming PRIVAT over ETHERNET, the cash register's Purchase and GetBalance over
     * TCP each reach the host once with their amount and operation, and the host's answers come back on the socket.
     */
    @Test
    public void privatPurchaseAndBalanceOverTcpFromTheStartReachTheHostOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        K10Devices.reset();
        int port = freePort();
        Thread network = TestNetwork.ethernetOnly(context);
        ExecutorService cashRegister = Executors.newSingleThreadExecutor();
        ServiceController<CashboxService> service = null;
        try (AriaHostStandIn host = approvingHost()) {
            placeMainTlv(context, "02", port);
            ActivityController<MainActivity> main = startK10(context, host);
            waitFor(() -> StateRouter.getInstance().getInitLogic().isInit());
            behindTheOnboarding(context);
            service = startUpScreen();

            Future<JsonObject[]> replies = cashRegister.submit(() -> {
                try (Socket socket = connect(port)) {
                    return new JsonObject[]{
                            privat(socket, "{\"method\":\"Purchase\",\"step\":0,\"params\":{\"amount\":\"12,50\",\"discount\":\"\",\"merchantId\":\"7\"}}"),
                            privat(socket, "{\"method\":\"GetBalance\",\"step\":1,\"merchantId\":\"7\"}")};
                }
            });
            whileServing(main, service, replies::isDone);
            JsonObject purchase = replies.get()[0];
            JsonObject balance = replies.get()[1];

            List<JsonObject> ecr = ecrCommands(host);
            assertEquals(2, ecr.size());
            assertEquals("1250", ecr.get(0).get("ECR_AMT").getAsString());
            assertEquals(String.valueOf(TransactionType.SALE.code), ecr.get(0).get("ECR_OP").getAsString());
            assertEquals(String.valueOf(TransactionType.BALANCE.code), ecr.get(1).get("ECR_OP").getAsString());
            assertEquals("654321", purchase.getAsJsonObject("params").get("approvalCode").getAsString());
            assertEquals("42.00", balance.getAsJsonObject("params").get("balance").getAsString());
        } finally {
            cashRegister.shutdownNow();
            if (service != null) service.destroy();
            network.interrupt();
            TerminalFactory.getInstance().clearTerminal();
        }
    }

    /** A PRIVAT request, ended by a zero byte, and its reply, which ends in one too. */
    private static JsonObject privat(Socket socket, String request) throws Exception {
        socket.setSoTimeout(10000);
        socket.getOutputStream().write((request + "\u0000").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int b; (b = socket.getInputStream().read()) > 0; ) {
            reply.write(b);
        }
        return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
    }

    /**
     * The host app's sale of 1500 (643) from {@code caller}, with its client chain and key handed over, run in the payment
     * screen until it finishes (the cashbox service its payment logic starts is created once and then started, as Android
     * does); returns the response of the screen's result intent.
     */
    public static Response2 hostAppSale(Activity caller) throws Exception {
        return hostAppSale(caller, screen -> { });
    }

    /** The same, {@code watch} looking at the payment screen while the sale runs. */
    public static Response2 hostAppSale(Activity caller, java.util.function.Consumer<AriaPaymentActivity> watch) throws Exception {
        TestPki client = TestPki.party("host app");
        SdkFacade.getInstance().setClientCertificates2(client.chainPem);
        SdkFacade.getInstance().setClientPrivateKey2(client.keyPem);
        AsapExecutor.setServerCertificatesChecked(true);
        SdkFacade.getInstance().startVoidTransactionWithTags("1500", "643", "42").start(caller, 1);
        AriaPaymentActivity payment = Robolectric.buildActivity(AriaPaymentActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        ServiceController<CashboxService> service = null;
        try {
            for (int i = 0; i < 600 && !payment.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                watch.accept(payment);
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (started != null) {
                    service = (service == null ? Robolectric.buildService(CashboxService.class, started).create()
                            : service.withIntent(started)).startCommand(0, 1);
                }
                Thread.sleep(50);
            }
        } finally {
            if (service != null) service.destroy();
        }
        return SdkFacade.getInstance().getTransactionFromIntent(shadowOf(payment).getResultIntent());
    }

    /**
     * Waits while the cash register's commands run: each brings the app's activity to the front (SINGLE_TOP: a new intent
     * to the top activity {@code top} when it is of that class, else a new activity) and the cashbox service's starts
     * reach {@code service}.
     */
    static void whileServing(ActivityController<?> top, ServiceController<CashboxService> service,
                             java.util.function.BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (front != null && front.getComponent().getClassName().equals(top.get().getClass().getName())) top.newIntent(front);
            else if (front != null) Robolectric.buildActivity(AppSettings.activityClass, front).setup();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) service.withIntent(started).startCommand(0, 1);
            return done.getAsBoolean();
        });
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
