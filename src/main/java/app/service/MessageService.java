package app.service;

import android.content.Context;

import app.command2.ResponseMessage;
import app.data.RemoteService;
import app.data.RemoteServiceConnector;
import app.error.CodedException;
import connection.settings.ConnectionSettings;
import remote.ConnectionException;
import sdk.errorcodes.NetworkError;

public class MessageService extends RemoteService<MessageApi> {
    public static final MessageService INSTANCE = new MessageService();

    public MessageService() {
        super(MessageApi.class, new RemoteServiceConnector());
    }

    @Override
    public void registerInterceptors() {
        enableBodyLogging();
    }

    @Override
    public jg.f_2 getAuthenticator() {
        jg.g_2 builder = new jg.g_2();
        builder.i();
        return builder.d();
    }

    /**
     * With 3 repetitions this makes at most 3 attempts and throws the last error.
     */
    public ResponseMessage sendMessagesWithRetry(Context context) throws CodedException {
        connectionManager.checkInit(context);
        int currentRepetitions = 0;
        // 0 repetitions means retrying until the thread is interrupted
        int maxRepetitions = ConnectionSettings.getInstance().getRepetitions(context);
        // Thrown as-is only when no attempt ran, for example when the thread is already
        // interrupted before the first try.
        CodedException exception = new ConnectionException(NetworkError.REPETITIONS_EXHAUSTED);
        while (maxRepetitions == 0 || currentRepetitions < maxRepetitions) {
            // isInterrupted does not clear the flag, so callers still see the interrupt
            // afterwards.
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
