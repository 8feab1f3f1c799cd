package com.sdk.common.messages.terminal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok builds the all-args constructor in field order: CID2, AC2, TVR, TSI, scriptRes, iappData,
 * rc, emvDump.
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class CompleteEmvTransactionMessage extends TerminalMessage {
    @kg.a_2
    @kg.c_2("CID2")
    private String CID2;
    @kg.a_2
    @kg.c_2("AC2")
    private String AC2;
    @kg.a_2
    @kg.c_2("TVR")
    private String TVR;
    @kg.a_2
    @kg.c_2("TSI")
    private String TSI;
    @kg.a_2
    @kg.c_2("SCRRES")
    private String scriptRes;
    @kg.a_2
    @kg.c_2("IAPPD")
    private String iappData;
    @kg.a_2
    @kg.c_2("RC")
    private String rc;
    @kg.a_2
    @kg.c_2("EMV_DUMP")
    private String emvDump;

    /**
     * super must run before the null check; a null message leaves all of these fields null.
     */
    public CompleteEmvTransactionMessage(CompleteEmvTransactionMessage message) {
        super(message);
        if (message == null) return;
        CID2 = message.CID2;
        AC2 = message.AC2;
        TVR = message.TVR;
        TSI = message.TSI;
        scriptRes = message.scriptRes;
        iappData = message.iappData;
        rc = message.rc;
        emvDump = message.emvDump;
    }

    @Override
    public TerminalMessage copy() {
        return new CompleteEmvTransactionMessage(this);
    }
}
