/*
 * Client for the CA registration calls reg/hello, reg/init, reg/check and reg/certs, each sent to
 * Destination.CA. Every method serializes its request, sends it with sendRequest and returns what
 * parseResponse yields from a parser that reads the body as a CAT2PResponseMessage. registerHello
 * and initRegistration first look for the GENERIC_KEY file in the rkl directory. If it is missing,
 * they fetch a key file with RklKeyFetcher and import it with PemKeyImporter, which writes through
 * FilesUtils under those same names.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import app.error.FileNames;
import keyfile.RklKeyFetcher;
import keyfile.RklKeyRequest;
import exceptions.ConnectionException;
import keystore.CadException;
import transport.RequestException;
import app.service.AbstractAriaService;
import app.startup.AppContextProvider;
import com.sdk.common.services.aria.RemoteResult;

import java.io.File;

/**
 * Client for the CA registration calls. Each method builds its own serializer, calling
 * builder.disableHtmlEscaping() before create().
 */
public abstract class RegistrationService extends AbstractAriaService {

    /**
     * Changing this alters only where the existence check looks; PemKeyImporter.writeDataFile
     * still passes rkl, so the two would then point at different places.
     */
    public String directoryName = "rkl";

    /**
     * entityProvider is not read.
     */
    public RegistrationService(Object entityProvider)  {
    }

    public CAT2PResponseMessage registerHello(CAInitRequestMessage initRequestMessage) throws RequestException, ConnectionException, CadException {

        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // Without this, Gson writes characters such as <, >, = and & as unicode escapes; with it,
        // PEM and base64 text in the request goes out literally.
        builder.disableHtmlEscaping();
        com.google.gson.Gson gson = builder.create();

        String requestBody = gson.toJson(initRequestMessage, CAInitRequestMessage.class);

        // the key file is fetched and imported only when it is not stored yet
        File directory = new File(context.getFilesDir(), directoryName);
        if (!new File(directory, FileNames.ConfigFile.GENERIC_KEY.fileName).exists()) {
            RklKeyRequest keyRequest = new RklKeyRequest();
            keyRequest.setContext(context);
            // The key is fetched and imported before the request goes out. A key file that
            // importKeyFile cannot read throws CadException, and the request is not sent.
            byte[] keyFile = new RklKeyFetcher().fetch(keyRequest);
            new PemKeyImporter().importKeyFile(context, keyFile);
        }

        final RemoteResult result = sendRequest("reg/hello", requestBody, Destination.CA);
        int statusCode = result.httpCode;

        // parseBody reuses this gson to read result.body as a CAT2PResponseMessage; the anonymous
        // class can capture gson and result only because both are effectively final.
        return parseResponse(result, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(result.body, CAT2PResponseMessage.class);
            }
        });

    }

    /**
     * Sends the certificate request message to reg/check with no key-file step, which is why
     * CadException is not declared here.
     */
    public CAT2PResponseMessage checkRegistration(CAT2PCertRequestMessage certRequestMessage) throws RequestException, ConnectionException {

        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.disableHtmlEscaping();
        com.google.gson.Gson gson = builder.create();

        String requestBody = gson.toJson(certRequestMessage, CAT2PCertRequestMessage.class);

        final RemoteResult result = sendRequest("reg/check", requestBody, Destination.CA);

        return parseResponse(result, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(result.body, CAT2PResponseMessage.class);
            }
        });

    }

    /**
     * Same steps as registerHello, but it posts to reg/init and resolves the files directory
     * through AppContextProvider.getContext() rather than the inherited context.
     */
    public CAT2PResponseMessage initRegistration(CAInitRequestMessage initRequestMessage) throws RequestException, ConnectionException, CadException {

        Context ctx = AppContextProvider.getContext();

        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.disableHtmlEscaping();
        com.google.gson.Gson gson = builder.create();

        String requestBody = gson.toJson(initRequestMessage, CAInitRequestMessage.class);

        // the key file is fetched and imported only when it is not stored yet
        File directory = new File(ctx.getFilesDir(), directoryName);
        if (!new File(directory, FileNames.ConfigFile.GENERIC_KEY.fileName).exists()) {
            RklKeyRequest keyRequest = new RklKeyRequest();
            keyRequest.setContext(ctx);
            // A CadException from the import ends the call here, before reg/init is sent.
            byte[] keyFile = new RklKeyFetcher().fetch(keyRequest);
            new PemKeyImporter().importKeyFile(ctx, keyFile);
        }


        final RemoteResult result = sendRequest("reg/init", requestBody, Destination.CA);
        int statusCode = result.httpCode;

        return parseResponse(result, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(result.body, CAT2PResponseMessage.class);
            }
        });

    }

    /**
     * Posts the certificate request message to reg/certs; like checkRegistration, it has no
     * key-file step.
     */
    public CAT2PResponseMessage requestCertificates(CAT2PCertRequestMessage certRequestMessage) throws RequestException, ConnectionException {

        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.disableHtmlEscaping();
        com.google.gson.Gson gson = builder.create();

        String requestBody = gson.toJson(certRequestMessage, CAT2PCertRequestMessage.class);

        final RemoteResult result = sendRequest("reg/certs", requestBody, Destination.CA);

        return parseResponse(result, new ResponseParser<CAT2PResponseMessage>() {
            @Override
            public CAT2PResponseMessage parseBody() {
                return gson.fromJson(result.body, CAT2PResponseMessage.class);
            }
        });

    }

}
