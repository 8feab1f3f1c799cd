/*
 * Request factory that asks the service's getFile call for a named file for one terminal serial
 * number. downloadFileWithRetry uses it, and createCall runs only while the service is non-null.
 */
package app.data;

import okhttp3.ResponseBody;

import app.service.AriaWebFileApi;

public class TerminalDownloadCall extends RemoteService<AriaWebFileApi>.RequestFactory<ResponseBody> {
    public final String downloadFileName;
    public final String terminalSN;
    public final FileDownloader outer;

    public TerminalDownloadCall(final FileDownloader __outer, final String downloadFileName, final String terminalSN) {
        __outer.super();
        this.outer = __outer;
        this.downloadFileName = downloadFileName;
        this.terminalSN = terminalSN;
    }

    @Override
    public retrofit2.Call<ResponseBody> createCall() {
        return outer.service.getFile(downloadFileName, terminalSN);
    }
}
