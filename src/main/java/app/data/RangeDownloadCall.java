package app.data;

import su.f0_2;

import app.service.WebFileApi;

public class RangeDownloadCall extends RemoteService<WebFileApi>.RequestFactory<f0_2> {
    public final FileDownloader outer;
    public final String downloadFileName;
    public final String downloadedBytesHeader;

    public RangeDownloadCall(final FileDownloader __outer, final String downloadedBytesHeader, final String downloadFileName) {
        __outer.super();
        this.outer = __outer;
        this.downloadedBytesHeader = downloadedBytesHeader;
        this.downloadFileName = downloadFileName;
    }

    @Override
    public j60.b_2<f0_2> createCall() {
        return outer.service.getSoftware(downloadedBytesHeader, this.downloadFileName);
    }
}
