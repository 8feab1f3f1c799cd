/*
 * Holds the EMV values returned when a transaction completes, each string mapped to a fixed JSON
 * key, and lets callers duplicate it with copy(), which goes through the copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's all-arguments constructor takes the fields in declaration order (CID2, AC2, TVR, TSI,
 * scriptRes, iappData, rc, emvDump), so reordering the fields changes its parameter order for
 * every positional caller.
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class CompleteEmvTransactionMessage extends TerminalMessage {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("CID2")
    private String CID2;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("AC2")
    private String AC2;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TVR")
    private String TVR;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("TSI")
    private String TSI;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("SCRRES")
    private String scriptRes;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("IAPPD")
    private String iappData;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("RC")
    private String rc;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("EMV_DUMP")
    private String emvDump;

    /**
     * A null argument is still passed to the superclass first, as Java requires, and then leaves
     * every field here null.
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
