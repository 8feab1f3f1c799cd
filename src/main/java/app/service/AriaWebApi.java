package app.service;

import app.command2.ResponseMessage;

import com.sdk.common.messages.terminal.TerminalMessage;

import java.util.List;

import l60.t_2;

import su.f0_2;

public interface AriaWebApi {

    /**
     * The type argument of getStopList goes out under the name "list", not "type".
     */
    @l60.o_2("aria-web/message")
    j60.b_2<ResponseMessage> sendMessages(
        @l60.a_2 List<TerminalMessage> list
    );

    @l60.f_2("aria-web/getStopList")
    j60.b_2<f0_2> getStopList(
        @t_2("supplier") String supplier,
        @t_2("list") String type,
        @t_2("lastUpdate") Long lastUpdate
    );
}
