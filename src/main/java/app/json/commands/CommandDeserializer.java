/*
 * Turns a JSON object into the concrete command object named by its CMD property, serving as the
 * BaseCommand deserializer of a shared Gson. At class load a static Gson is built with an instance
 * of this class registered for BaseCommand and a TransactionTypeAdapter for operand types.
 * deserialize refills the shared name-to-class map, looks up the CMD string in it and passes the
 * whole JSON back to that Gson with the concrete class as target. An unknown name or any failure
 * while binding yields null rather than an exception, so callers must check the result.
 */
package app.json.commands;

import android.util.Log;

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
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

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

import app.receipt2.CommandAction;

import app.log.Logger;

import pos.json.TransactionTypeAdapter;

/**
 * Сonverts the base command from json
 */
public class CommandDeserializer implements JsonDeserializer<BaseCommand> {

    /**
     * Log tag handed to Logger when binding a command fails.
     */
    public static final String TAG = "com.sdk.common.utils.json.CustomCommandDeserializer";
    /**
     * Name-to-class table shared by every instance; it stays empty until registerCommands first
     * runs, and it is a separate map from CommandSerializer's table.
     */
    public static Map<String, Class> COMMAND_TYPES = new TreeMap<>();
    /**
     * Shared Gson that routes BaseCommand targets here and, inside deserialize, binds the concrete
     * command class.
     */
    public static Gson GSON;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new TransactionTypeAdapter());
        // Registered for the exact BaseCommand type only, so targets declared as BaseCommand come
        // here, while a concrete command class goes through Gson's reflective binding and does not
        // loop back into deserialize.
        builder.registerTypeAdapter(BaseCommand.class, new CommandDeserializer());
        GSON = builder.create();
    }

    @Override
    public BaseCommand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Refills the table on every call; put replaces the entry already held under the same
        // name, so repeated calls leave the same contents.
        registerCommands();

        // Requires an object with a string CMD property whose value matches a key exactly, case
        // included; for example "SET_CLOCK" selects SetClockCommand.
        JsonObject jsonObject = json.getAsJsonObject();
        final String commandName = jsonObject.get("CMD").getAsString();

        Class commandClazz = COMMAND_TYPES.get(commandName);
        if (commandClazz == null) {
            // unknown command
            return null;
        }

        try {

            // The full JSON, CMD member included, is bound to the mapped class; the cast fails for
            // a mapped class that is not a BaseCommand, and that exception is caught below like
            // any binding error.
            return (BaseCommand) GSON.fromJson(json, commandClazz);

        } catch (Exception e) {
            // The stack trace is logged and the failure swallowed, so the caller gets the same
            // null as for an unknown name.
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Returns the live shared map, not a copy; registerCommands puts back the names it lists but
     * leaves any extra names added through this map in place.
     */
    public Map<String, Class> getCommandTypes() {
        return COMMAND_TYPES;
    }

    public void registerCommands() {

        /*
         * The CMD property of the json names the command; each name is mapped to its command class here
         */
        COMMAND_TYPES.put("LOAD_KEYS", LoadKeysCommand.class);
        // Keys are the exact CMD strings; each entry has a twin in
        // CommandSerializer.registerCommands, and both lists must hold the same pairs so that a
        // command read here can also be written back.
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

}
