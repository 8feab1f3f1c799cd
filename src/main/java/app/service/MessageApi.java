package app.service;

import app.command2.ResponseMessage;
import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

public interface MessageApi {
    /**
     * Takes a list so one request can carry several messages; MessageCall always sends exactly
     * one.
     */
    @l60.o_2("aria-web/message")
    j60.b_2<ResponseMessage> sendMessages(@l60.a_2 List<TerminalMessage> messages);
}
