/*
 * Singleton client that sends the init message through an AriaConnectionManager and retries failed
 * calls up to a configured count.
 */
package app.service;

import android.content.Context;

import app.command2.ResponseMessage;
import app.data.RemoteService;
import app.error.CodedException;
import connection.settings.ConnectionSettings;
import exceptions.ConnectionException;
import sdk.errorcodes.NetworkError;

public class MessageService extends RemoteService<MessageApi> {
    public static final MessageService INSTANCE = new MessageService();

    public MessageService() {
        // The Aria manager builds its connection queue in checkInit only after start has been
        // called on it.
        super(MessageApi.class, new AriaConnectionManager());
    }

    @Override
    public void registerInterceptors() {
        enableBodyLogging();
    }

    @Override
    public com.google.gson.Gson getAuthenticator() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    public ResponseMessage sendMessagesWithRetry(Context context) throws CodedException {
        connectionManager.checkInit(context);
        int currentRepetitions = 0;
        // 0 repetitions means retrying until the thread is interrupted
        int maxRepetitions = ConnectionSettings.getInstance().getRepetitions(context);
        // Thrown only if no attempt ran, for example when the thread was already interrupted;
        // otherwise the last failure replaces it.
        CodedException exception = new ConnectionException(NetworkError.REPETITIONS_EXHAUSTED);
        // With a limit of 3 and three failures, three calls run and the third call's exception is
        // thrown; a negative limit runs none and throws the default.
        while (maxRepetitions == 0 || currentRepetitions < maxRepetitions) {
            // isInterrupted leaves the interrupt flag set, so the caller can still see it after
            // the loop exits.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            try {
                return execute(new MessageCall(this));
            } catch (CodedException ex) {
                exception = ex;
            }
            ++currentRepetitions;
        }
        throw exception;
    }
}
