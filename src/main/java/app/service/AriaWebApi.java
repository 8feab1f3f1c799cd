/*
 * Retrofit description of the two ARIA endpoints that WebServiceClient calls: sendMessages posts a
 * message list as the JSON body, and getStopList fetches a raw stop-list body selected by query
 * parameters.
 */
package app.service;

import app.command2.ResponseMessage;

import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

import retrofit2.http.Query;

import okhttp3.ResponseBody;

public interface AriaWebApi {

    @retrofit2.http.POST("aria-web/message")
    retrofit2.Call<ResponseMessage> sendMessages(
        @retrofit2.http.Body List<TerminalMessage> list
    );

    @retrofit2.http.GET("aria-web/getStopList")
    retrofit2.Call<ResponseBody> getStopList(
        @Query("supplier") String supplier,
        @Query("list") String type,
        @Query("lastUpdate") Long lastUpdate
    );
}
