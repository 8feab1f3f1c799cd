package com.sdk.common.processing.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.command.MacResponseCommand;
import app.command.MagneticCardReadCommand;
import app.command.OkResponseCommand;
import app.command.PingCommand;
import app.command.SetClockCommand;
import app.command2.BaseCommand;
import app.command4.ExecFlowCommandDetails;
import app.core.GlobalManager;
import app.service.AriaDatabaseHelper;
import pos.json.FlowJsonUtils;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.ResultStatusMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.EngineTestTerminal;
import com.sdk.common.processing.ProcessingFlows;
import com.sdk.common.processing.exceptions.FlowDefinitionException;
import com.sdk.common.processing.handlers.OfflineHandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline side of the engine: OfflineHandler runs the flow the host stored with
 * EXEC_FLOW, step by step, each step's actions choosing the next one from the terminal's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFlowTest {

    /**
     * Step 0 starts the flow at SET_CLOCK; a reply with ERR_CODE 0 goes on to the NO_OP step, any
     * other reply finishes, which in an offline flow means going back online.
     */
    private static final String FLOW = "{\"FLOW_ID\":\"F1\",\"FLOW_HASH\":\"H1\",\"OFFLINE\":\"%s\",\"STEPS\":["
            + "{\"CMD\":\"NO_OP\",\"STEP_ID\":\"0\",\"DETAILS\":{\"CMD_ID\":\"c0\"},\"ACTIONS\":[{\"GOTO\":\"1\"}]},"
            + "{\"CMD\":\"SET_CLOCK\",\"STEP_ID\":\"1\",\"DETAILS\":{\"CMD_ID\":\"c1\",\"DATE\":\"20261215\",\"TIME\":\"120000\"},"
            + "\"ACTIONS\":[{\"CONDITION\":{\"TYPE\":\"EQUAL\",\"OPERANDS\":[{\"TYPE\":\"ERR_CODE\"},{\"TYPE\":\"VALUE\",\"VALUE\":\"0\"}]},\"GOTO\":\"2\"},"
            + "{\"GOTO\":\"FINISH\"}]},"
            + "{\"CMD\":\"REINIT\",\"STEP_ID\":\"2\",\"DETAILS\":{\"CMD_ID\":\"c2\"},\"ACTIONS\":[{\"GOTO\":\"FINISH\"}]}"
            + "]}";

    private Context context;
    private OfflineHandler handler;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new EngineTestTerminal();
        AriaDatabaseHelper.getInstance().init(context);
        // the engine runs under the SDK's router, whose store hands the handler the app's context
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance()).getGlobalManager().getStore().setContext(context);
        handler = new OfflineHandler();
    }

    /** The processor's messages are handled off the main thread, where Room lets the flow be read. */
    private final ExecutorService processor = Executors.newSingleThreadExecutor();

    private BaseCommand send(TerminalMessage message) throws Exception {
        Deque<TerminalMessage> queue = new ArrayDeque<>();
        queue.add(message);
        handler.setMessages(queue);
        Deque<BaseCommand> commands;
        try {
            commands = processor.submit(() -> handler.process(context)).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
        assertEquals(1, commands.size());
        return commands.poll();
    }

    private BaseCommand startFlow(String offline) throws Exception {
        ExecFlowMessage exec = new ExecFlowMessage();
        exec.setDetails(FlowJsonUtils.fromJson(String.format(FLOW, offline), ExecFlowCommandDetails.class));
        exec.setErrorCode("0");
        return send(exec);
    }

    private static TerminalMessage reply(String errorCode) {
        TerminalMessage message = new ResultStatusMessage();
        message.setErrorCode(errorCode);
        message.setTerminalSN("00000001");
        return message;
    }

    @Test
    public void replyCodeChoosesTheNextStep() throws Exception {
        BaseCommand first = startFlow("1");
        assertTrue(first instanceof SetClockCommand);
        assertEquals("c1", first.getDetails().getCommandId());

        BaseCommand next = send(reply("0"));
        assertTrue(next instanceof PingCommand);
        assertEquals("2", next.getStepId());
    }

    @Test
    public void anOperandWithAnEmptyOperandListIsAPlainOperand() throws Exception {
        ExecFlowMessage exec = new ExecFlowMessage();
        exec.setDetails(FlowJsonUtils.fromJson(String.format(FLOW, "1").replace("{\"TYPE\":\"ERR_CODE\"}",
                "{\"TYPE\":\"ERR_CODE\",\"OPERANDS\":[]}"), ExecFlowCommandDetails.class));
        exec.setErrorCode("0");
        send(exec);

        BaseCommand next = send(reply("0"));
        assertTrue(next instanceof PingCommand);
        assertEquals("2", next.getStepId());
    }

    @Test
    public void otherReplyFinishesAndAnOfflineFlowGoesOnline() throws Exception {
        startFlow("1");
        BaseCommand finish = send(reply("2002"));
        assertTrue(finish instanceof OkResponseCommand);
        assertEquals("GO_ONLINE", finish.getCommand());
    }

    @Test
    public void onlineFlowFinishesWithFinish() throws Exception {
        startFlow("0");
        BaseCommand finish = send(reply("2002"));
        assertTrue(finish instanceof MacResponseCommand);
        assertEquals("FINISH", finish.getCommand());
    }

    /** The Privat cash register's built-in local flow goes from its first step to its card read. */
    @Test
    public void privatLocalFlowStartsWithItsCardRead() throws Exception {
        ExecFlowMessage exec = new ExecFlowMessage();
        exec.setDetails(ProcessingFlows.privatFlow());
        exec.setErrorCode("0");
        BaseCommand first = send(exec);
        assertTrue(first instanceof MagneticCardReadCommand);
        assertEquals("PRIVAT_LOCAL_READ_CARD", first.getStepId());
    }

    @Test
    public void replyWithoutAStoredFlowIsRefused() throws Exception {
        try {
            send(reply("0"));
            fail("no flow is stored");
        } catch (FlowDefinitionException e) {
            assertEquals(FlowDefinitionException.FlowDefinitionErrorCode.ERROR_HAS_NOT_FLOW_IN_DB, e.getErrorCode());
        }
    }
}
