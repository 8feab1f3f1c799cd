package app.data;

import su.f0_2;

import app.service.WebFileApi;

public class TerminalDownloadCall extends RemoteService<WebFileApi>.RequestFactory<f0_2> {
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
    public j60.b_2<f0_2> createCall() {
        return outer.service.getFile(downloadFileName, terminalSN);
    }
}
