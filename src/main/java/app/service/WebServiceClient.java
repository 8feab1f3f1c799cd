/*
 * Retrofit-based client for the ARIA web API, used when tap2Phone mode is off. Each operation
 * first checks initialization through the connection manager, then runs a request task built
 * around getApi inside a retry loop. On success the loop re-initializes the connection manager; on
 * a CodedException it passes the error to handleError. The loop repeats until an attempt succeeds
 * or an exception escapes, such as one thrown by handleError.
 */
package app.service;

import android.content.Context;

import app.command2.BaseCommand;
import app.command2.ResponseMessage;
import app.data.RemoteService;
import app.error.CodedException;
import app.json.commands.CommandDeserializer;
import app.json.commands.CommandSerializer;
import app.receipt2.CommandAction;

import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

import pos.json.TransactionTypeAdapter;

public class WebServiceClient extends RemoteService<AriaWebApi> {

    public static final WebServiceClient INSTANCE = new WebServiceClient();

    public WebServiceClient() {
        super(AriaWebApi.class, new AriaConnectionManager());
    }

    @Override
    public com.google.gson.Gson getAuthenticator() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new TransactionTypeAdapter());
        builder.registerTypeAdapter(BaseCommand.class, new CommandSerializer());
        builder.registerTypeAdapter(BaseCommand.class, new CommandDeserializer());
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    @Override
    public void registerInterceptors() {
        enableBodyLogging();
        addDefaultInterceptor();
    }

    // Gives the request tasks access to the Retrofit API instance
    AriaWebApi getApi() {
        return service;
    }

    public ResponseMessage sendMessages(Context context, List<TerminalMessage> messagesList) throws CodedException {
        connectionManager.checkInit(context);
        boolean success = false;
        ResponseMessage response = null;

        do {
            try {
                // A fresh task for each attempt, so every retry builds a new Retrofit call.
                response = execute(new SendMessagesTask(this, messagesList));
                success = true;
                connectionManager.init(context);
            } catch (CodedException ve) {
                connectionManager.handleError(context, ve);
            }
        } while (!success);

        return response;
    }

    public boolean downloadStopList(Context context, String supplier, String type, Long lastUpdate,
                                    String downloadPath, String stopFileName) throws CodedException {
        connectionManager.checkInit(context);
        boolean success = false;
        boolean lastResult = false;

        do {
            try {
                DownloadStopListTask task = new DownloadStopListTask(this, supplier, type, lastUpdate);
                // CancelCheck never cancels, so the download runs until it finishes or throws.
                lastResult = downloadToFile(task, downloadPath, stopFileName, new CancelCheck(), false);
                success = true;
                connectionManager.init(context);
            } catch (CodedException ve) {
                connectionManager.handleError(context, ve);
            }
        } while (!success);

        return lastResult;
    }

    /**
     * CancelCheck calls this for its cancellation answer.
     */
    public static boolean neverCancelled() {
        return false;
    }

}
