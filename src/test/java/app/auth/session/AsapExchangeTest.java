package app.auth.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torrovik.asap.Transport;
import com.torrovik.asap.TransportConfig;
import com.torrovik.asap.protocol.API;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.protocol.Wrapper;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.sdk.common.entities.EcrResult;

import app.command.EcrCommand;
import app.protocol.mapper.ProtocolMapper;
import app.receipt2.TransactionType;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.torrovik.asap.DefaultAndroidTransport;
import com.torrovik.asap.TransportFactory;
import com.torrovik.asap.WttpTransportTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.client.AsapClient;
import app.client.Authenticator;
import app.client.HostDataProcessor;
import app.client.RequestIdStore;
import app.client.SetDataExchangeClient;
import app.crypto2.CryptoProvider;
import app.crypto2.RsaProvider;
import errors.BusyException;
import errors.ProtocolException;
import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;
import util.Hex;
import util.PrefsUtil;

/**
 * The ASAP link end to end on this machine: the cash register's AsapClient runs INIT, AUTH and
 * XCHG against the terminal's AsapServer over TCP on the loopback address. A sale reaches the
 * server's listener and comes back as the client's response, and a host request of the terminal
 * is relayed through the cash register (GET/SETDATAEXCHANGE).
 */
@RunWith(RobolectricTestRunner.class)
public class AsapExchangeTest {

    private static final List<SaleRequest> received = new ArrayList<>();
    private static AsapServer server;
    private static AsapClient client;
    private static ProtocolApi listener;
    private static int requestIds;

    /** Server and client are process singletons bound to one port, so the link is built once. */
    private static synchronized Context link() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each test gets fresh preferences while the server keeps its sessions, so the client's
        // request numbers continue past those of the earlier tests.
        requestIds += 1000;
        PrefsUtil.putStringPref(context, RequestIdStore.REQUEST_ID_KEY, String.valueOf(requestIds));
        if (server != null) {
            return context;
        }
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Both ends take their transport from TransportConfig when their classes load.
        TransportConfig.setTransportType(Transport.TransportType.TCP);
        TransportConfig.setHost("127.0.0.1");
        TransportConfig.setPort(port);

        TestPki terminal = TestPki.party("terminal");
        TestPki register = TestPki.party("cash register");
        listener = (ProtocolApi) Proxy.newProxyInstance(ProtocolApi.class.getClassLoader(), new Class<?>[]{ProtocolApi.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("processSale")) {
                        SaleRequest sale = (SaleRequest) args[0];
                        received.add(sale);
                        SaleResponse response = new SaleResponse(sale);
                        response.setAmount(sale.getAmount());
                        response.setAuthCode("A1B2C3");
                        response.setSuccess(true);
                        return response;
                    }
                    return null;
                });

        // Server and client are the process's own: the cashbox service of an earlier test may have moved them.
        boolean running = AsapServer.getInstance() != null;
        server = AsapServer.obtain(context);
        if (running) server.switchTransport(context);
        server.setAuthKey(terminal.chainPem);
        server.initEncryption(terminal.keyPem);
        server.setListener(listener);

        client = AsapClient.getInstance();
        if (running) client.setTransport(TransportConfig.ClientTransportFactory.createClientTransport());
        client.loadSettings(register.keyPem);
        client.loadDataFields(register.chainPem);
        return context;
    }

    /** The client refuses a new setting while a transaction is running, so this tries again. */
    private static void setHostDataExchanger(Context context, HostDataProcessor processor) throws Exception {
        for (int i = 0; ; i++) {
            try {
                client.setHostDataExchanger(context, processor, 100);
                return;
            } catch (BusyException busy) {
                if (i == 500) throw busy;
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void saleTravelsFromClientToServerListenerAndBack() throws Exception {
        Context context = link();
        received.clear();

        SaleResponse response = client.executeSync(context, new SaleRequest(1250, 980, "token-1", "T-77", null), SaleResponse.class);

        assertEquals(1, received.size());
        assertEquals(Long.valueOf(1250), received.get(0).getAmount());
        assertEquals("T-77", received.get(0).getTrxNumber());
        assertEquals("A1B2C3", response.getAuthCode());
        assertEquals(1250, response.getAmount());
        assertTrue(response.isSuccess());
    }

    @Test
    public void statusRequestBecomesAStatusCommandAndItsResultAStatusResponse() {
        ProtocolMapper mapper = new ProtocolMapper(0);
        StatusRequest request = new StatusRequest();
        EcrCommand command = mapper.execute(request);
        assertEquals(TransactionType.STATUS, command.getTransactionType());

        // as CashboxLogic.executeEcrCommand does: the result carries the command's type
        EcrResult result = new EcrResult();
        result.setTransactionType(command.getTransactionType());
        result.setSuccess(true);
        assertTrue(mapper.buildResponse(result, request) instanceof StatusResponse);
    }

    @Test
    public void hostRequestOfTheTerminalIsRelayedThroughTheCashRegister() throws Exception {
        Context context = link();
        List<HostData> relayed = new ArrayList<>();
        ExecutorService terminalSide = Executors.newSingleThreadExecutor();
        try {
            Future<HostData> answer = terminalSide.submit(() -> server.exchangeData(context,
                    new HostData("https://host.example/api", "POST", "Content-Type: text/xml", "<ping/>".getBytes(StandardCharsets.UTF_8))));

            HostDataProcessor processor = new HostDataProcessor() {
                @Override
                public HostData process(HostData request) {
                    relayed.add(request);
                    return new HostData(request.getAddress(), request.getMethod(), "", "<pong/>".getBytes(StandardCharsets.UTF_8));
                }
            };
            setHostDataExchanger(context, processor);

            HostData reply = answer.get(60, TimeUnit.SECONDS);
            setHostDataExchanger(context, null);

            assertEquals(1, relayed.size());
            assertEquals("https://host.example/api", relayed.get(0).getAddress());
            assertEquals("POST", relayed.get(0).getMethod());
            assertEquals("<ping/>", relayed.get(0).getDataAsString());
            assertEquals("<pong/>", reply.getDataAsString());
            assertEquals(0, reply.getError());
        } finally {
            terminalSide.shutdownNow();
        }
    }

    @Test
    public void hostRequestIsRelayedAgainAfterTheRelayWasSwitchedOffAndOn() throws Exception {
        Context context = link();
        HostDataProcessor processor = new HostDataProcessor() {
            @Override
            public HostData process(HostData request) {
                return new HostData(request.getAddress(), request.getMethod(), "", "<pong/>".getBytes(StandardCharsets.UTF_8));
            }
        };
        ExecutorService terminalSide = Executors.newSingleThreadExecutor();
        try {
            for (int round = 0; round < 2; round++) {
                Future<HostData> answer = terminalSide.submit(() -> server.exchangeData(context,
                        new HostData("https://host.example/api", "POST", "", "<ping/>".getBytes(StandardCharsets.UTF_8))));
                setHostDataExchanger(context, processor);

                assertEquals("<pong/>", answer.get(20, TimeUnit.SECONDS).getDataAsString());
                setHostDataExchanger(context, null);
            }
        } finally {
            terminalSide.shutdownNow();
        }
    }

    @Test
    public void saleTravelsOverTheIntentBroadcastsBetweenTheApps() throws Exception {
        Context context = link();
        received.clear();
        ExecutorService cashRegister = Executors.newSingleThreadExecutor();
        try {
            TransportConfig.setTransportType(Transport.TransportType.INTENT);
            server.switchTransport(context);
            server.setListener(listener);
            client.setTransport(new DefaultAndroidTransport(DefaultAndroidTransport.Role.CLIENT));

            Future<SaleResponse> sale = cashRegister.submit(() ->
                    client.executeSync(context, new SaleRequest(700, 980, "token-2", "T-78", null), SaleResponse.class));
            while (!sale.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }

            assertEquals("A1B2C3", sale.get().getAuthCode());
            assertEquals(1, received.size());
            assertEquals("T-78", received.get(0).getTrxNumber());
        } finally {
            cashRegister.shutdownNow();
            TransportConfig.setTransportType(Transport.TransportType.TCP);
            client.setTransport(TransportConfig.ClientTransportFactory.createClientTransport());
            server.switchTransport(context);
            server.setListener(listener);
        }
    }

    @Test
    public void saleTravelsOverTheInProcessLinkOfTheSdk() throws Exception {
        Context context = link();
        received.clear();
        try {
            // The server keeps an in-process link for good once it has one (switchTransport
            // returns early), so the SDK side is wired here without switching the server.
            TransportConfig.setTransportType(Transport.TransportType.TWO_POINT);
            Transport inProcess = TransportConfig.ServerTransportFactory.createServerTransport();
            AsapServer.asyncProcessor.setTransport(inProcess);
            inProcess.receive(context, message -> server.handleRequest(context, message));
            client.setTransport(TransportConfig.ClientTransportFactory.createClientTransport());

            SaleResponse response = client.executeSync(context, new SaleRequest(300, 980, "token-3", "T-79", null), SaleResponse.class);

            assertEquals("A1B2C3", response.getAuthCode());
            assertEquals(1, received.size());
            assertEquals("T-79", received.get(0).getTrxNumber());
        } finally {
            TransportConfig.setTransportType(Transport.TransportType.TCP);
            client.setTransport(TransportConfig.ClientTransportFactory.createClientTransport());
            AsapServer.asyncProcessor.setTransport(AsapServer.transport);
        }
    }

    @Test
    public void saleRefusedWhileTheTerminalWaitsForHostDataGoesThroughAfterTheRelay() throws Exception {
        Context context = link();
        received.clear();
        List<HostData> relayed = new ArrayList<>();
        ExecutorService terminalSide = Executors.newSingleThreadExecutor();
        try {
            Future<HostData> answer = terminalSide.submit(() -> server.exchangeData(context,
                    new HostData("https://host.example/key", "GET", "", "<key/>".getBytes(StandardCharsets.UTF_8))));
            while (AsapServer.getInstance().exchangeWaiter.getRequest() == null) {
                Thread.sleep(5);
            }
            // Only the relay the client runs when its XCHG is answered 400, no polling loop.
            client.hostDataExchanger = new HostDataProcessor() {
                @Override
                public HostData process(HostData request) {
                    relayed.add(request);
                    return new HostData(request.getAddress(), request.getMethod(), "", "<key>1</key>".getBytes(StandardCharsets.UTF_8));
                }
            };

            SaleResponse response = client.executeSync(context, new SaleRequest(990, 980, "token-4", "T-80", null), SaleResponse.class);

            assertEquals("<key>1</key>", answer.get(10, TimeUnit.SECONDS).getDataAsString());
            assertEquals(1, relayed.size());
            assertEquals("https://host.example/key", relayed.get(0).getAddress());
            assertEquals("A1B2C3", response.getAuthCode());
            assertEquals("T-80", received.get(0).getTrxNumber());
        } finally {
            client.hostDataExchanger = null;
            terminalSide.shutdownNow();
        }
    }

    @Test
    public void saleTravelsOverTheUsbCable() throws Exception {
        Context context = link();
        received.clear();
        WttpTransportTest.CableEnd[] cable = WttpTransportTest.CableEnd.pair();
        try {
            TransportConfig.setTransportType(Transport.TransportType.USB);
            TransportConfig.setUsbSession(cable[0]);
            server.switchTransport(context);
            server.setListener(listener);
            client.setTransport(TransportFactory.getPollingTransport(cable[1]));

            SaleResponse response = client.executeSync(context, new SaleRequest(450, 980, "token-5", "T-81", null), SaleResponse.class);

            assertEquals("A1B2C3", response.getAuthCode());
            assertEquals(1, received.size());
            assertEquals("T-81", received.get(0).getTrxNumber());
        } finally {
            client.transport.stop();
            TransportConfig.setTransportType(Transport.TransportType.TCP);
            client.setTransport(TransportConfig.ClientTransportFactory.createClientTransport());
            server.switchTransport(context);
            server.setListener(listener);
        }
    }

    @Test
    public void clientVersionSelectsTheExchangeModeAndTheFieldLayout() throws Exception {
        link();
        try {
            assertEquals(API.VERSION_SYNC_FIELD_V1, server.negotiateVersion("0.2.2"));
            assertEquals(Body.Field.class, Wrapper.getFieldClass());
            assertEquals(API.VERSION_SYNC_FIELD_V2, server.negotiateVersion("0.2.3"));
            assertEquals(Body.Field_V2.class, Wrapper.getFieldClass());
            assertEquals(API.VERSION_ASNC_FIELD_V1, server.negotiateVersion("0.2.6:2.0"));
            assertEquals(Body.Field.class, Wrapper.getFieldClass());
            assertEquals(API.VERSION_ASNC_FIELD_V2, server.negotiateVersion("0.2.6:2.1"));
            assertEquals(API.UNSUPPORTED, server.negotiateVersion("0.2.6:3.0"));
            assertEquals(Body.Field_V2.class, Wrapper.getFieldClass());
        } finally {
            server.negotiateVersion(AsapServer.PROTOCOL_AND_SERVER_VERSION);
        }
    }

    /** The cash register takes the terminal's SETDATAEXCHANGE answer only when it is signed with the session's key. */
    @Test
    public void setDataExchangeAnswerIsTakenOnlyWithTheSignOfTheSessionKey() throws Exception {
        Context context = link();
        CryptoProvider signer = new RsaProvider(null);
        Authenticator.AuthRandoms randoms = new Authenticator.AuthRandoms("session-key", "auth");
        SetDataExchangeClient<Body.Field_V2> register = new SetDataExchangeClient<>(context, signer, 1000);
        RequestWrapper<?> request = RequestWrapper.fromData(register.buildRequest("PHBvbmcvPg==", 0, randoms).getBytes(StandardCharsets.UTF_8));
        DataHandler terminal = new DataHandler();
        terminal.setCryptoProvider(signer);

        terminal.setSigningKey(randoms.getEncryptedRandom());
        register.verifySign(ResponseWrapper.fromResult(terminal.buildResponse(request, null, 0).getBytes()));
        terminal.setSigningKey("another key");
        try {
            register.parseResponse(ResponseWrapper.fromResult(terminal.buildResponse(request, null, 0).getBytes()));
            fail("an answer signed with another key was taken");
        } catch (ProtocolException expected) {
            assertEquals("Response sign incorrect", expected.getMessage());
        }
    }

    /** A poll of one session, answered while the exchange of another runs on the queue, leaves that exchange's sign key alone. */
    @Test
    public void exchangeRunningOnTheQueueIsSignedWithItsOwnSessionKeyWhileAnotherSessionPolls() throws Exception {
        Context context = link();
        CryptoProvider signer = new RsaProvider(null);
        CountDownLatch inSale = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        SessionManager manager = new SessionManager(context);
        try {
            manager.setSessionParams(signer);
            manager.setClientCredentials(AsapServer.asyncProcessor.appId, AsapServer.asyncProcessor.appKey);
            manager.setTransport((Transport) Proxy.newProxyInstance(Transport.class.getClassLoader(), new Class<?>[]{Transport.class}, (proxy, method, args) -> null));
            manager.setDataHandler((ProtocolApi) Proxy.newProxyInstance(ProtocolApi.class.getClassLoader(), new Class<?>[]{ProtocolApi.class},
                    (proxy, method, args) -> {
                        if (!method.getName().equals("processSale")) return null;
                        inSale.countDown();
                        release.await(10, TimeUnit.SECONDS);
                        return new SaleResponse((SaleRequest) args[0]);
                    }));
            for (String auth : new String[]{"A", "B"}) {
                ExchangeSession session = new ExchangeSession();
                session.setToken("key-" + auth);
                session.setTimestamp(System.currentTimeMillis());
                session.setTimeout(System.currentTimeMillis());
                manager.sessions.put("sid-" + auth, session);
                manager.exchangeSessions.put(auth, session);
                manager.sessionToAuth.put(auth, "sid-" + auth);
            }

            manager.processRequest(context, xchg(signer, "A", "1", new SaleRequest(100, 980, "token-6", "T-82", null)));
            assertTrue(inSale.await(10, TimeUnit.SECONDS));
            manager.processRequest(context, xchg(signer, "B", "2", new StatusRequest()));
            release.countDown();
            for (int i = 0; i < 400 && manager.pendingResponses.get("A") == null; i++) {
                Thread.sleep(25);
            }

            ResponseWrapper<?> answer = manager.pendingResponses.get("A");
            assertTrue(signer.verifyHash("key-A", answer.xmlBody(), answer.getTail().getSign()));
        } finally {
            release.countDown();
            manager.queueThread.quitSafely();
        }
    }

    /** Of two host exchanges started at the same moment the second is refused and the first gets the answer. */
    @Test
    public void secondHostExchangeStartedAtTheSameTimeIsRefused() throws Exception {
        ExchangeWaiter waiter = new ExchangeWaiter();
        HostData ping = new HostData("https://host.example/api", "POST", "", "<ping/>".getBytes(StandardCharsets.UTF_8));
        HostData pong = new HostData("https://host.example/api", "POST", "", "<pong/>".getBytes(StandardCharsets.UTF_8));
        List<Object> outcomes = Collections.synchronizedList(new ArrayList<>());
        Thread[] callers = new Thread[2];
        synchronized (waiter.lock) {
            for (int i = 0; i < callers.length; i++) {
                callers[i] = new Thread(() -> {
                    try {
                        outcomes.add(waiter.exchange(ping, 2000));
                    } catch (SdkException e) {
                        outcomes.add(e.getMessage());
                    }
                });
                callers[i].start();
            }
            for (Thread caller : callers) {
                while (caller.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(5);
                }
            }
        }
        for (int i = 0; i < 200 && outcomes.isEmpty(); i++) {
            Thread.sleep(5);
        }
        waiter.deliverResponse(pong);
        for (Thread caller : callers) {
            caller.join(5000);
        }

        assertEquals(2, outcomes.size());
        assertTrue(outcomes.contains("only one command execute"));
        assertTrue(outcomes.contains(pong));
    }

    /** A queued message whose handling throws no longer blocks the same message when it comes again. */
    @Test
    public void queuedMessageWhoseHandlingFailedIsTakenAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestDispatcher dispatcher = new RequestDispatcher(context);
        try {
            TransportConfig.setTransportType(Transport.TransportType.INTENT);
            dispatcher.setTransport(new DefaultAndroidTransport(DefaultAndroidTransport.Role.SERVER));
            dispatcher.enqueue(context, "<REQ/>".getBytes(StandardCharsets.UTF_8), new RequestWrapper<Body.Field>() {
                @Override
                public String toXmlString() throws PrinterException {
                    throw new PrinterException("Cannot generate XML request", 0);
                }
            });
            CountDownLatch handled = new CountDownLatch(1);
            new Handler(dispatcher.queueThread.getLooper()).post(handled::countDown);
            assertTrue(handled.await(10, TimeUnit.SECONDS));

            assertTrue(dispatcher.pendingRequests.isEmpty());
        } finally {
            TransportConfig.setTransportType(Transport.TransportType.TCP);
            dispatcher.queueThread.quitSafely();
        }
    }

    private static RequestWrapper<?> xchg(CryptoProvider signer, String auth, String id, Object request) throws Exception {
        RequestWrapper wrapper = new RequestWrapper<>(new Head("0.2.6:2.1", auth, ExchangeState.XCHG, id),
                new Body<>(new FieldsSerializer().serialize(request)), new Tail(""));
        wrapper.getTail().setSign(Hex.toHex(signer.computeHash("key-" + auth, wrapper.xmlBody())));
        return wrapper;
    }
}
