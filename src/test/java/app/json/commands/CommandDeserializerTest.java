package app.json.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.command2.BaseCommand;
import app.command2.ResponseMessage;
import app.command4.CheckBinRangeCommandDetails;
import app.command4.ReadCardCommandDetails;
import app.service.AriaDatabaseHelper;
import app.service.WebServiceClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host names each command with its CMD; the deserializer must turn every name the terminal
 * knows into its command class with its details, the way the host answer is read.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandDeserializerTest {

    private static final String[][] TABLE = {
            {"LOAD_KEYS", "app.command.LoadKeysCommand"},
            {"EXEC_FORM", "app.command.ExecFormCommand"},
            {"READ_CARD", "com.sdk.common.messages.aria.commands.ReadCardCommand"},
            {"CHECK_FILES", "com.sdk.common.messages.aria.commands.CheckFilesCommand"},
            {"REINIT", "app.command.PingCommand"},
            {"BEGIN_EMV_TRX", "com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand"},
            {"END_TRX", "app.command.EndTransactionCommand"},
            {"PRINT", "app.command.ReceiptPrintCommand"},
            {"CONFIGURE", "app.command.ConfigureCommand"},
            {"COMPLETE_EMV_TRX", "com.sdk.common.messages.aria.commands.CompleteEmvTransactionCommand"},
            {"LOAD_KLK", "app.command.LoadKlkCommand"},
            {"SEND_CERT", "app.command.SendCertCommand"},
            {"SET_CLOCK", "app.command.SetClockCommand"},
            {"ENTER_PIN", "com.sdk.common.messages.aria.commands.EnterPinCommand"},
            {"UPGRADE_SW", "app.command.UpgradeSwCommand"},
            {"IDLE", "app.command.ShowFormCommand"},
            {"EXEC_FLOW", "app.command.TerminalInfoCommand"},
            {"LOAD_FLOW", "app.command.ContextSwitchCommand"},
            {"CHECK_BIN_RANGE", "app.command.CheckBinRangeCommand"},
            {"BEGIN_OFFLINE_TRX", "com.sdk.common.messages.aria.commands.BeginOfflineTrxCommand"},
            {"LOG_SAVE_TRX", "app.command.CancelTransactionCommand"},
            {"LOG_SEARCH", "app.command.LogSearchCommand"},
            {"FINISH", "app.command.MacResponseCommand"},
            {"UPLOAD_OFFLINE_LOG", "app.command.CryptoStatusCommand"},
            {"UPLOAD_OFFLINE_TRX", "app.command.DataResponseCommand"},
            {"RESET_OFFLINE_LOG", "app.command.ResetOfflineLogCommand"},
            {"PRINT_OFFLINE_LOG", "app.command.ReportPrintCommand"},
            {"SET_RCPT_COUNTER", "app.command.RefreshCommand"},
            {"ECR_RESULT", "app.command.OptionSelectCommand"},
            {"NO_OP", "app.command.CommandAckCommand"},
            {"ENCRYPT", "app.command.SetVarCommand"},
            {"DECRYPT", "app.command.DecryptCommand"},
            {"UPDATE_STOPLISTS", "app.command.StopListUpdateCommand"},
            {"CHECK_STOPLIST", "app.command.StopListCheckCommand"},
            {"PRIVAT_LOCAL_READ_CARD", "app.command.MagneticCardReadCommand"},
            {"RZD_LOCAL_READ_CARD", "com.sdk.common.messages.aria.commands.RZDLocalReadCardCommand"},
            {"PRIVAT_LOCAL_FLOW_ECR_RESULT", "app.command.OptionsCommand"},
            {"RZD_LOCAL_FLOW_ECR_RESULT", "app.command.OptionMenuCommand"},
            {"SCAN_CODE", "app.command.ScanCodeCommand"},
            {"GO_ONLINE", "app.command.OkResponseCommand"},
            {"SET_LOCALE", "com.sdk.common.messages.aria.commands.SetLocaleCommand"},
            {"RESET_SECURE", "app.command.ResetCommand"},
    };

    private final Gson gson = new GsonBuilder().registerTypeAdapter(BaseCommand.class, new CommandDeserializer()).create();

    @Test
    public void everyCommandNameBecomesItsCommandWithItsDetails() {
        for (String[] row : TABLE) {
            BaseCommand command = gson.fromJson(
                    "{\"CMD\":\"" + row[0] + "\",\"STEP_ID\":\"s1\",\"DETAILS\":{\"CMD_ID\":\"42\",\"OP_TIMEOUT\":\"3\"}}",
                    BaseCommand.class);
            assertNotNull(row[0], command);
            assertEquals(row[0], row[1], command.getClass().getName());
            assertEquals(row[0], row[0], command.getCommand());
            assertEquals(row[0], "42", command.getDetails().getCommandId());
            assertEquals(row[0], 3000L, command.getTimeoutMillis());
        }
    }

    @Test
    public void hostAnswerKeepsOrderAndTypedDetails() {
        // the terminal's init opens the database before the host client is first used
        AriaDatabaseHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Gson host = WebServiceClient.INSTANCE.getAuthenticator();
        ResponseMessage answer = host.fromJson("{\"success\":true,\"body\":["
                + "{\"CMD\":\"READ_CARD\",\"DETAILS\":{\"CMD_ID\":\"1\",\"AMT\":\"1500\",\"CURR\":\"643\",\"ICC\":\"1\"}},"
                + "{\"CMD\":\"CHECK_BIN_RANGE\",\"DETAILS\":{\"CMD_ID\":\"2\",\"PAN\":\"4761739001010119\","
                + "\"RANGES\":[{\"LENGTH\":\"16\",\"RANGE_LOW\":\"4000000000000000\",\"RANGE_HIGH\":\"4999999999999999\"}]}}"
                + "]}", ResponseMessage.class);
        assertEquals(2, answer.getCommands().size());
        ReadCardCommandDetails read = (ReadCardCommandDetails) answer.getCommands().get(0).getDetails();
        assertEquals("1500", read.getAmount());
        assertEquals("643", read.getCurrency());
        CheckBinRangeCommandDetails bin = (CheckBinRangeCommandDetails) answer.getCommands().get(1).getDetails();
        assertEquals("16", bin.getRanges().get(0).getLength());
    }

    @Test
    public void unknownCommandNameGivesNoCommand() {
        assertNull(gson.fromJson("{\"CMD\":\"FORMAT_DISK\",\"DETAILS\":{\"CMD_ID\":\"1\"}}", BaseCommand.class));
    }
}
