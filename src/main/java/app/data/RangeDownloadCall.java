/*
 * Request factory that binds a Range header value and a file name to the service's getSoftware
 * call, for resumed downloads.
 */
package app.data;

import okhttp3.ResponseBody;

import app.service.AriaWebFileApi;

public class RangeDownloadCall extends RemoteService<AriaWebFileApi>.RequestFactory<ResponseBody> {
    public final FileDownloader outer;
    public final String downloadFileName;
    public final String downloadedBytesHeader;

    public RangeDownloadCall(final FileDownloader __outer, final String downloadedBytesHeader, final String downloadFileName) {
        // The qualified super call ties this inner-class instance to the given downloader.
        __outer.super();
        this.outer = __outer;
        this.downloadedBytesHeader = downloadedBytesHeader;
        this.downloadFileName = downloadFileName;
    }

    @Override
    public retrofit2.Call<ResponseBody> createCall() {
        // Reads outer.service without a null check; downloadToFile calls this only under the
        // service lock after confirming the service exists.
        return outer.service.getSoftware(downloadedBytesHeader, this.downloadFileName);
    }
}
