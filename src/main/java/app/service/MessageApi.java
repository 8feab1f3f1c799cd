/*
 * Declares one POST call to aria-web/message that sends a JSON list of terminal messages and
 * expects a ResponseMessage.
 */
package app.service;

import app.command2.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

public interface MessageApi {
    @retrofit2.http.POST("aria-web/message")
    retrofit2.Call<ResponseMessage> sendMessages(@retrofit2.http.Body List<TerminalMessage> messages);
}
