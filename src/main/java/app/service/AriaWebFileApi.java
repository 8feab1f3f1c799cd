package app.service;

import l60.t_2;
import l60.w_2;

import su.f0_2;

public interface AriaWebFileApi {

    @w_2
    @l60.f_2("aria-web/getSoftware")
    j60.b_2<f0_2> getSoftware(
        @l60.i_2("Range") String range,
        @t_2("file") String fileName
    );

    /**
     * tradePointId goes out under the name "terminalSN", matching AriaConnector.downloadFile.
     */
    @w_2
    @l60.f_2("aria-web/getFile")
    j60.b_2<f0_2> getFile(
        @t_2("name") String remoteFileName,
        @t_2("terminalSN") String tradePointId
    );

}
