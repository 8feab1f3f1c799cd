/*
 * Carries OkHttp requests over the AsapServer channel. exchange converts a Request into HostData,
 * passes it to the server client and wraps the returned bytes in a synthetic Response. init should
 * store the context and client before exchange runs; if the client is still missing, exchange
 * waits up to 60 seconds for it. Exchange failures come back as IOException, the error type OkHttp
 * expects from a call.
 */
package app.service;

import android.content.Context;

import com.torrovik.asap.protocol.HostData;

import java.io.IOException;

import app.auth.session.AsapServer;
import app.data.RequestHelper;
import app.exceptions.InitializationException;
import app.exceptions.NotInitializedException;
import sdk.exceptions.SdkException;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

public class RequestExchanger {

    /**
     * Shared instance whose client and context are set by init.
     */
    public static final RequestExchanger INSTANCE = new RequestExchanger();

    public AsapServer client;
    public Context context;

    public final String TAG = getClass().getCanonicalName();

    public RequestHelper helper = new RequestHelper();


    /**
     * Returns the request body's content type as text, or an empty string when there is no body or
     * no type. exchange also reuses this key as the response media type.
     */
    public final String getContentKey(Request request) {
        RequestBody body = request.body();
        if (body != null && body.contentType() != null) {
            return request.body().contentType().toString();
        }
        return "";
    }

    /**
     * Polls once a second for at most waitSeconds tries, fetching AsapServer.getInstance after
     * each sleep; the final check catches a client that appears on the last try. An interrupt
     * restores the thread's interrupt flag and fails as not initialized.
     */
    public final void waitForInit(int waitSeconds) throws NotInitializedException {
        if (client == null) {
            int counter;
            for (counter = 0; counter < waitSeconds; ++counter) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new NotInitializedException();
                }
                if (client != null) {
                    break;
                }
                client = AsapServer.getInstance();
            }
            if (client == null) {
                throw new NotInitializedException();
            }
        }
    }

    public void init(Context context) throws InitializationException {
        this.context = context;
        client = AsapServer.getInstance();
    }

    public Response exchange(Request request) throws IOException {

        try {
            waitForInit(60);
        } catch (NotInitializedException e) {
            throw new IOException("ASAPServer not init");
        }

        AsapServer asapServerClient;
        final HostData result;
        HostData req;

        String contentKey = getContentKey(request);
        okio.Buffer requestBody = null;
        // Only POST bodies are copied; requests with any other method send null data.
        if ("POST".equalsIgnoreCase(request.method())) {
            requestBody = new okio.Buffer();
            request.body().writeTo(requestBody);
        }

        req = new HostData(
                request.url().toString(),
                request.method(),
                contentKey,
                (requestBody == null) ? null : requestBody.readByteArray()
        );

        try {
            asapServerClient = client;
            result = asapServerClient.exchangeData(context, req);
        } catch (SdkException e) {
            // SDK failures are reported with the fixed code 1000 in the exception message.
            throw new IOException("Error exchange - 1000");
        }

        if (result.getError() != 0) {
            throw new IOException("Error exchange - " + result.getError());
        } else {
            // A zero error code always becomes a 200 OK HTTP/1.1 response, with the server's data
            // as its body.
            Response.Builder builder = new Response.Builder();
            builder.code(200);
            builder.message("OK");
            builder.request(request);
            builder.protocol(Protocol.HTTP_1_1);
            MediaType mediaType = null;
            // An empty content key leaves the media type null.
            if (!contentKey.isEmpty()) {
                mediaType = MediaType.parse(contentKey);
            }
            ResponseBody body = ResponseBody.create(mediaType, result.getData());
            builder.body(body);
            return builder.build();
        }
    }

}
