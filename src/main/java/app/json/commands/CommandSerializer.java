/*
 * Turns a command object back into a JSON tree by looking up the class registered for the object's
 * own command name and letting a plain Gson write the object as that class. The name table is a
 * static map that registerCommands fills again on every serialize call, and its entries mirror
 * those in CommandDeserializer. A null command gives null, and a name with no entry raises an
 * exception instead of producing output.
 */
package app.json.commands;

import com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.BeginOfflineTrxCommand;
import com.sdk.common.messages.aria.commands.CheckFilesCommand;
import com.sdk.common.messages.aria.commands.CompleteEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.EnterPinCommand;
import com.sdk.common.messages.aria.commands.RZDLocalReadCardCommand;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.aria.commands.SetLocaleCommand;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.command.ShowFormCommand;
import app.command.ContextSwitchCommand;
import app.command.LoadKlkCommand;
import app.command.LoadKeysCommand;
import app.command.CancelTransactionCommand;
import app.command.StopListCheckCommand;
import app.command.LogSearchCommand;
import app.command.ResetOfflineLogCommand;
import app.command.CommandAckCommand;
import app.command.ScanCodeCommand;
import app.command.ReceiptPrintCommand;
import app.command.ConfigureCommand;
import app.command.ReportPrintCommand;
import app.command.DecryptCommand;
import app.command.OptionsCommand;
import app.command.SendCertCommand;
import app.command.MagneticCardReadCommand;
import app.command.OptionMenuCommand;
import app.command.PingCommand;
import app.command.SetClockCommand;
import app.command.OptionSelectCommand;
import app.command.RefreshCommand;
import app.command.SetVarCommand;
import app.command.UpgradeSwCommand;
import app.command.EndTransactionCommand;
import app.command.StopListUpdateCommand;
import app.command.CryptoStatusCommand;
import app.command.TerminalInfoCommand;
import app.command.ExecFormCommand;
import app.command.DataResponseCommand;
import app.command.MacResponseCommand;
import app.command.OkResponseCommand;
import app.command.ResetCommand;
import app.command.CheckBinRangeCommand;

import app.command2.BaseCommand;

/**
 * Converting a basic command to json
 */
public class CommandSerializer implements JsonSerializer<BaseCommand> {

    /**
     * Shared by all instances and empty until registerCommands first runs; it is separate from the
     * deserializer's table even though the entries are the same.
     */
    public static Map<String, Class> COMMAND_TYPES = new TreeMap<>();

    /**
     * Hands out the live map itself, so entries changed through it are seen by the next lookup;
     * registerCommands only restores the names it lists.
     */
    public Map<String, Class> getCommandTypes() {
        return COMMAND_TYPES;
    }


    public void registerCommands() {

        /*
         * The CMD property of the json names the command; each name is mapped to its command class here
         */
        COMMAND_TYPES.put("LOAD_KEYS", LoadKeysCommand.class);
        // Each key must equal what a command's getCommand returns, character for character; a
        // command whose name is missing here cannot be serialized at all.
        COMMAND_TYPES.put("EXEC_FORM", ExecFormCommand.class);
        COMMAND_TYPES.put("READ_CARD", ReadCardCommand.class);
        COMMAND_TYPES.put("CHECK_FILES", CheckFilesCommand.class);
        COMMAND_TYPES.put("REINIT", PingCommand.class);
        COMMAND_TYPES.put("BEGIN_EMV_TRX", BeginEmvTransactionCommand.class);
        COMMAND_TYPES.put("END_TRX", EndTransactionCommand.class);
        COMMAND_TYPES.put("PRINT", ReceiptPrintCommand.class);
        COMMAND_TYPES.put("CONFIGURE", ConfigureCommand.class);
        COMMAND_TYPES.put("COMPLETE_EMV_TRX", CompleteEmvTransactionCommand.class);
        COMMAND_TYPES.put("LOAD_KLK", LoadKlkCommand.class);
        COMMAND_TYPES.put("SEND_CERT", SendCertCommand.class);
        COMMAND_TYPES.put("SET_CLOCK", SetClockCommand.class);
        COMMAND_TYPES.put("ENTER_PIN", EnterPinCommand.class);
        COMMAND_TYPES.put("UPGRADE_SW", UpgradeSwCommand.class);
        COMMAND_TYPES.put("IDLE", ShowFormCommand.class);
        COMMAND_TYPES.put("EXEC_FLOW", TerminalInfoCommand.class);
        COMMAND_TYPES.put("LOAD_FLOW", ContextSwitchCommand.class);
        COMMAND_TYPES.put("CHECK_BIN_RANGE", CheckBinRangeCommand.class);
        COMMAND_TYPES.put("BEGIN_OFFLINE_TRX", BeginOfflineTrxCommand.class);
        COMMAND_TYPES.put("LOG_SAVE_TRX", CancelTransactionCommand.class);
        COMMAND_TYPES.put("LOG_SEARCH", LogSearchCommand.class);
        COMMAND_TYPES.put("FINISH", MacResponseCommand.class);
        COMMAND_TYPES.put("UPLOAD_OFFLINE_LOG", CryptoStatusCommand.class);
        COMMAND_TYPES.put("UPLOAD_OFFLINE_TRX", DataResponseCommand.class);
        COMMAND_TYPES.put("RESET_OFFLINE_LOG", ResetOfflineLogCommand.class);
        COMMAND_TYPES.put("PRINT_OFFLINE_LOG", ReportPrintCommand.class);
        COMMAND_TYPES.put("SET_RCPT_COUNTER", RefreshCommand.class);
        COMMAND_TYPES.put("ECR_RESULT", OptionSelectCommand.class);
        COMMAND_TYPES.put("NO_OP", CommandAckCommand.class);
        COMMAND_TYPES.put("ENCRYPT", SetVarCommand.class);
        COMMAND_TYPES.put("DECRYPT", DecryptCommand.class);
        COMMAND_TYPES.put("UPDATE_STOPLISTS", StopListUpdateCommand.class);
        COMMAND_TYPES.put("CHECK_STOPLIST", StopListCheckCommand.class);
        COMMAND_TYPES.put("PRIVAT_LOCAL_READ_CARD", MagneticCardReadCommand.class);
        COMMAND_TYPES.put("RZD_LOCAL_READ_CARD", RZDLocalReadCardCommand.class);
        COMMAND_TYPES.put("PRIVAT_LOCAL_FLOW_ECR_RESULT", OptionsCommand.class);
        COMMAND_TYPES.put("RZD_LOCAL_FLOW_ECR_RESULT", OptionMenuCommand.class);
        COMMAND_TYPES.put("SCAN_CODE", ScanCodeCommand.class);
        COMMAND_TYPES.put("GO_ONLINE", OkResponseCommand.class);
        COMMAND_TYPES.put("SET_LOCALE", SetLocaleCommand.class);
        COMMAND_TYPES.put("RESET_SECURE", ResetCommand.class);

    }

    @Override
    public JsonElement serialize(BaseCommand src, Type typeOfSrc, JsonSerializationContext context) {

        if (src == null) {
            // nothing to serialize
            return null;
        }

        // Filled before the lookup on every call, so a new instance works without any separate
        // setup call.
        registerCommands();

        // The lookup follows the name the object reports, not its runtime class: an object
        // reporting "PRINT" is written as a ReceiptPrintCommand.
        Class commandClazz = COMMAND_TYPES.get(src.getCommand());

        // The message carries the name, so a command named FOO fails with "Unknown class: FOO".
        if (commandClazz == null) {
            // unknown command
            throw new RuntimeException("Unknown class: " + src.getCommand());
        }

        // A new default Gson on each call carries none of the adapters registered elsewhere, so
        // nested values follow plain reflective rules and fields holding null are left out, as
        // Gson does by default.
        Gson gson = new Gson();

        // Passing the mapped class as the type makes Gson write the fields of that class and its
        // superclasses, and nothing is added here; any CMD member in the result comes from the
        // object's own fields.
        return gson.toJsonTree(src, commandClazz);
    }
}
