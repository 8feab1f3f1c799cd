/*
 * Request factory that builds the Retrofit call posting the captured message list;
 * WebServiceClient.sendMessages creates a new one for each attempt.
 */
package app.service;

import app.command2.ResponseMessage;
import app.data.RemoteService;

import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

public class SendMessagesTask extends RemoteService<AriaWebApi>.RequestFactory<ResponseMessage> {

    private final WebServiceClient client;
    private final List<TerminalMessage> messagesList;

    public SendMessagesTask(WebServiceClient client, List<TerminalMessage> messagesList) {
        // Binds the inner RequestFactory to the given client instance.
        client.super();
        this.client = client;
        this.messagesList = messagesList;
    }

    @Override
    public retrofit2.Call<ResponseMessage> createCall() {
        return client.getApi().sendMessages(messagesList);
    }
}
