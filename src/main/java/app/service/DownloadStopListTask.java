/*
 * Request factory that builds the Retrofit stop-list call from the supplier, list type and
 * last-update time captured at construction.
 */
package app.service;

import app.data.RemoteService;

import okhttp3.ResponseBody;

public class DownloadStopListTask extends RemoteService<AriaWebApi>.RequestFactory<ResponseBody> {

    private final WebServiceClient client;
    private final String supplier;
    private final String type;
    private final Long lastUpdate;

    public DownloadStopListTask(WebServiceClient client, String supplier, String type, Long lastUpdate) {
        // Qualified superclass constructor call that binds this inner RequestFactory to the given
        // client instance.
        client.super();
        this.client = client;
        this.supplier = supplier;
        this.type = type;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public retrofit2.Call<ResponseBody> createCall() {
        return client.getApi().getStopList(supplier, type, lastUpdate);
    }
}
