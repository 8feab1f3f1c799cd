/*
 * Singleton client for the certificate endpoint, built with a DefaultConnectionManager, so no
 * connection queue or failover is involved.
 */
package app.service;

import android.content.Context;

import app.data.RemoteService;
import app.error.CodedException;

public class CertService extends RemoteService<CertApi> {
    public final static CertService INSTANCE = new CertService();

    public CertService() {
        super(CertApi.class, new DefaultConnectionManager());
    }

    @Override
    public com.google.gson.Gson getAuthenticator() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // Reads and writes only fields marked with Expose, which the request and response models
        // carry.
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    public CertResponse requestCertificate(Context context, CertRequest certRequest) throws CodedException {
        // With DefaultConnectionManager this only notifies the listener's onCheck before the call
        // is executed.
        connectionManager.checkInit(context);
        return execute(new CertCall(this, certRequest));
    }

    @Override
    public void registerInterceptors() {
        enableBodyLogging();
    }
}
