package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.command2.BaseCommand;
import app.core.GlobalManager;
import app.json.commands.CommandDeserializer;
import app.service.AriaDatabaseHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.EngineTestTerminal;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Host commands of the data family, read from the host's JSON and run as the processor runs
 * them: the BIN range check and the terminal's own transaction log.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCommandsTest {

    private final Gson host = new GsonBuilder().registerTypeAdapter(BaseCommand.class, new CommandDeserializer()).create();
    private final CommandExecutorTransactionContext context = new CommandExecutorTransactionContext();

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        new EngineTestTerminal();
        AriaDatabaseHelper.getInstance().init(app);
    }

    /** The processor runs the host's commands off the main thread, where Room lets their queries run. */
    private final ExecutorService processor = Executors.newSingleThreadExecutor();

    private TerminalMessage run(String json) {
        try {
            return processor.submit(() -> host.fromJson(json, BaseCommand.class).execute(null, context)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String binCheck(String pan, String length, String low, String high) {
        return "{\"CMD\":\"CHECK_BIN_RANGE\",\"DETAILS\":{\"CMD_ID\":\"5\",\"PAN\":\"" + pan + "\",\"RANGES\":["
                + "{\"LENGTH\":\"16\",\"RANGE_LOW\":\"5100000000000000\",\"RANGE_HIGH\":\"5599999999999999\"},"
                + "{\"LENGTH\":\"" + length + "\",\"RANGE_LOW\":\"" + low + "\",\"RANGE_HIGH\":\"" + high + "\"}]}}";
    }

    @Test
    public void panMatchesARangeOfItsLengthBetweenTheBounds() {
        String notFound = CheckBinRangeCommand.CheckBinRangeError.CHECK_BIN_IS_NOT_SUCCESS.code();
        assertEquals("0", run(binCheck("9300000000000000000", "19", "9200000000000000000", "9400000000000000000")).getErrorCode());
        assertEquals(notFound, run(binCheck("9500000000000000000", "19", "9200000000000000000", "9400000000000000000")).getErrorCode());
        assertEquals(notFound, run(binCheck("930000000000000000", "19", "920000000000000000", "940000000000000000")).getErrorCode());
        assertEquals("0", run(binCheck("5200000000000000", "19", "9200000000000000000", "9400000000000000000")).getErrorCode());
    }

    @Test
    public void savedTransactionIsFoundWithItsFieldsAndItsCancellationIsRecorded() {
        run("{\"CMD\":\"LOG_SAVE_TRX\",\"DETAILS\":{\"CMD_ID\":\"1\",\"DATA\":{\"TR_ID\":\"T1\",\"AMOUNT\":\"1500\",\"CURR\":\"643\"}}}");
        run("{\"CMD\":\"LOG_SAVE_TRX\",\"DETAILS\":{\"CMD_ID\":\"2\",\"DATA\":{\"TR_ID\":\"T1\",\"TR_CANCELLED\":\"1\"}}}");

        TerminalMessage found = run("{\"CMD\":\"LOG_SEARCH\",\"DETAILS\":{\"CMD_ID\":\"3\",\"PARAM\":\"TR_ID\",\"VALUE\":\"T1\"}}");
        Map<String, String> vars = found.getMapSetVars();
        assertEquals("0", found.getErrorCode());
        assertEquals("3", found.getCommandId());
        assertEquals("1500", vars.get("LS_AMOUNT"));
        assertEquals("643", vars.get("LS_CURR"));
        assertEquals("1", vars.get("LS_TR_CANCELLED"));
    }

    @Test
    public void searchForAnUnknownTransactionReportsLogNotFound() {
        TerminalMessage missing = run("{\"CMD\":\"LOG_SEARCH\",\"DETAILS\":{\"CMD_ID\":\"4\",\"PARAM\":\"TR_ID\",\"VALUE\":\"NONE\"}}");
        assertEquals(LogSearchCommand.LogSearchErrorCode.LOG_NOT_FOUND.code(), missing.getErrorCode());
        assertEquals(0, missing.getMapSetVars().size());
    }

    /** A copy of a stop-list update, as the command's JSON form is made from, is a stop-list update. */
    @Test
    public void aStopListUpdateCopiesAsAStopListUpdateWithItsDetails() {
        BaseCommand update = host.fromJson("{\"CMD\":\"UPDATE_STOPLISTS\",\"DETAILS\":{\"CMD_ID\":\"7\",\"SUPPLIER\":\"S1\"}}", BaseCommand.class);
        BaseCommand copy = update.copy();
        assertEquals(StopListUpdateCommand.class, copy.getClass());
        assertEquals("7", copy.getDetails().getCommandId());
    }

    /** A PRINT template: a shown ifset inside a hidden one leaves the outer block hidden. */
    @Test
    public void aShownIfInsideAHiddenBlockDoesNotPrintTheRestOfTheBlock() throws Exception {
        ReceiptPrintCommand print = (ReceiptPrintCommand) host.fromJson(
                "{\"CMD\":\"PRINT\",\"DETAILS\":{\"CMD_ID\":\"6\",\"FIELDS\":{\"AMOUNT\":\"15.00\"}}}", BaseCommand.class);
        String receipt = print.buildReceipt("<receipt><ifset field=\"CASHBACK\"><ifset field=\"AMOUNT\"><div>PAID</div></ifset>"
                + "<div>CASHBACK</div></ifset><div>TOTAL</div></receipt>", RuntimeEnvironment.getApplication());
        assertFalse(receipt, receipt.contains("PAID"));
        assertFalse(receipt, receipt.contains("CASHBACK"));
        assertTrue(receipt, receipt.contains("TOTAL"));
    }

    /** A card read whose reader cannot be opened reports the reader's error, not an OK without tracks. */
    @Test
    public void cardReadWhoseReaderFailsReportsTheReaderError() {
        new EngineTestTerminal() {
            @Override
            public BaseCardReader getCardReaderInternal() {
                return (BaseCardReader) Proxy.newProxyInstance(BaseCardReader.class.getClassLoader(), new Class<?>[]{BaseCardReader.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("enable")) throw new CardReaderException(CardReaderErrors.MAG_CANNOT_OPEN);
                            return null;
                        });
            }
        };
        StateRouter.clearInstance();
        StateRouter router = SdkStateRouter.getInstance(GlobalManager.getInstance());
        router.getGlobalManager().getStore().setContext(RuntimeEnvironment.getApplication());

        TerminalMessage result = new MagneticCardReadCommand().performCommand(router, context);

        assertEquals(CardReaderErrors.MAG_CANNOT_OPEN.code(), result.getErrorCode());
        assertEquals("false", result.getMapSetVars().get("SUCCESS"));
    }
}
