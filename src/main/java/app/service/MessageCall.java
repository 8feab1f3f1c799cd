/*
 * Request factory for MessageService whose calls always send a one-element list holding a new
 * InitMessage.
 */
package app.service;

import app.command2.ResponseMessage;
import app.data.RemoteService;
import com.sdk.common.messages.terminal.InitMessage;

import java.util.Collections;

public class MessageCall extends RemoteService<MessageApi>.RequestFactory<ResponseMessage> {
    private final MessageService messageService;

    public MessageCall(final MessageService messageService) {
        // The qualified super call supplies the RemoteService instance that owns the inner
        // RequestFactory class.
        messageService.super();
        this.messageService = messageService;
    }

    @Override
    public retrofit2.Call<ResponseMessage> createCall() {
        // A new list and InitMessage are made per call, so retried calls share no message object.
        return messageService.service.sendMessages(Collections.singletonList(new InitMessage()));
    }
}
