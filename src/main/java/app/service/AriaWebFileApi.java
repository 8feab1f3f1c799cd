/*
 * Retrofit endpoints for file downloads, streamed so that large bodies are read in pieces rather
 * than held in memory; getSoftware passes a Range header for partial fetches.
 */
package app.service;

import retrofit2.http.Query;
import retrofit2.http.Streaming;

import okhttp3.ResponseBody;

public interface AriaWebFileApi {

    @Streaming
    @retrofit2.http.GET("aria-web/getSoftware")
    retrofit2.Call<ResponseBody> getSoftware(
        @retrofit2.http.Header("Range") String range,
        @Query("file") String fileName
    );

    @Streaming
    @retrofit2.http.GET("aria-web/getFile")
    retrofit2.Call<ResponseBody> getFile(
        @Query("name") String remoteFileName,
        @Query("terminalSN") String tradePointId
    );

}
