package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.command.PingCommand;
import app.command2.ResponseMessage;
import app.connection.ConnectionDao;
import app.connection2.ConnectionParameters;
import app.connection2.FailoverMode;
import app.data.ObjectDatabaseHolder;
import app.error.CodedException;
import aria.host.AriaHostStandIn;
import connection.settings.ConnectionSettings;
import sdk.errorcodes.NetworkError;

import com.sdk.common.messages.terminal.PingMessage;
import com.sdk.common.messages.terminal.TerminalMessage;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Host connections: the terminal sends its messages to the host over the stored connection
 * list, moving on to the next connection when one cannot be used, as the failover rule says.
 */
@RunWith(RobolectricTestRunner.class)
public class HostConnectionTest {

    private Context context;
    private AriaHostStandIn host;
    private ConnectionDao connections;
    private Thread network;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        network = TestNetwork.ethernetOnly(context);
        AriaDatabaseHelper.getInstance().init(context);
        connections = ObjectDatabaseHolder.getInstance().getService().getConnectionDao();
        onWorker(() -> {
            connections.clear();
            return null;
        });
        host = new AriaHostStandIn();
        host.reply("[{\"CMD\":\"REINIT\",\"DETAILS\":{\"CMD_ID\":\"9\"}}]");
    }

    @After
    public void tearDown() {
        WebServiceClient.INSTANCE.getConnectionManager().stop();
        network.interrupt();
        host.close();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The processor reaches the host off the main thread, where Room lets the connection list be read. */
    private static <T> T onWorker(Callable<T> body) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(body).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private ConnectionParameters connection(String name, int port, boolean main, long timestamp) throws Exception {
        ConnectionParameters c = new ConnectionParameters(name, "IP", "http", "127.0.0.1", String.valueOf(port));
        c.setMainConnection(main);
        c.setTimestamp(timestamp);
        onWorker(() -> {
            connections.insertConnection(c);
            return null;
        });
        return c;
    }

    private static List<TerminalMessage> ping() {
        TerminalMessage message = new PingMessage();
        message.setTerminalSN("00000001");
        message.setErrorCode("0");
        List<TerminalMessage> list = new ArrayList<>();
        list.add(message);
        return list;
    }

    @Test
    public void nextConnectionAnswersWhenTheMainOneIsRefused() throws Exception {
        connection("Aria 1", closedPort(), true, 1);
        ConnectionParameters second = connection("Aria 2", host.getPort(), false, 2);
        ConnectionSettings.getInstance().setConnectionRule(context, FailoverMode.CYCLE_PRIMARY);
        WebServiceClient.INSTANCE.getConnectionManager().start();

        ResponseMessage answer = onWorker(() -> WebServiceClient.INSTANCE.sendMessages(context, ping()));

        assertTrue(answer.isSuccess());
        assertEquals(PingCommand.class, answer.getCommands().get(0).getClass());
        assertEquals("9", answer.getCommands().get(0).getDetails().getCommandId());
        assertEquals(1, host.getRequests("/aria-web/message").size());
        assertTrue(host.getRequests("/aria-web/message").get(0).body.contains("\"SN\":\"00000001\""));
        assertEquals(second.getConnectionId(), ConnectionSettings.getInstance().getSuccessConnectionId(context));
    }

    @Test
    public void primaryOnlyGivesUpWhenTheMainConnectionIsRefused() throws Exception {
        connection("Aria 1", closedPort(), true, 1);
        connection("Aria 2", host.getPort(), false, 2);
        ConnectionSettings.getInstance().setConnectionRule(context, FailoverMode.PRIMARY_ONLY);
        WebServiceClient.INSTANCE.getConnectionManager().start();

        try {
            onWorker(() -> WebServiceClient.INSTANCE.sendMessages(context, ping()));
            fail("the main connection alone cannot reach the host");
        } catch (CodedException e) {
            assertEquals(NetworkError.CONNECTION, e.getErrorCode());
        }
        assertEquals(0, host.getRequests("/aria-web/message").size());
    }
}
