package com.sdk.common.messages.terminal;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Fields are plain Strings with Lombok getters and setters; the no-arg constructor leaves every
 * one of them null.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class BeginEmvTransactionMessage extends TerminalMessage {
    @kg.a_2
    @kg.c_2("AC1")
    private String AC1;
    @kg.a_2
    @kg.c_2("ATC")
    private String ATC;
    @kg.a_2
    @kg.c_2("CID1")
    private String CID1;

    @kg.a_2
    @kg.c_2("CVM_RES")
    private String CVMRes;
    @kg.a_2
    @kg.c_2("IAPPD")
    private String issuerAppData;
    @kg.a_2
    @kg.c_2("RND")
    private String RND;

    @kg.a_2
    @kg.c_2("TERM_CAPS")
    private String termCaps;
    @kg.a_2
    @kg.c_2("TERM_TYPE")
    private String termType;
    @kg.a_2
    @kg.c_2("TRX_DATE")
    private String trxDate;
    @kg.a_2
    @kg.c_2("TRX_TIME")
    private String trxTime;
    @kg.a_2
    @kg.c_2("TSI")
    private String TSI;
    @kg.a_2
    @kg.c_2("TVR")
    private String TVR;
    @kg.a_2
    @kg.c_2("T_CNTRY")
    private String termCountry;
    @kg.a_2
    @kg.c_2("PINBLOCK")
    private String pinBlock;
    @kg.a_2
    @kg.c_2("KSN")
    private String KSN;
    @kg.a_2
    @kg.c_2("KVR")
    private String KVR;

    @kg.a_2
    @kg.c_2("CDAR")
    private String CDAR;
    @kg.a_2
    @kg.c_2("AMT_OTHER")
    private String amountOther;
    @kg.a_2
    @kg.c_2("RC")
    private String respCode;

    @kg.a_2
    @kg.c_2("EMV_DUMP")
    private String emvDump;

    /**
     * Parameter order differs from field order: trxDate, TSI, TVR and termCountry come before
     * trxTime, so positional callers must follow this list.
     */
    public BeginEmvTransactionMessage(String AC1, String ATC, String CID1, String CVMRes, String issuerAppData, String RND, String termCaps, String termType, String trxDate, String TSI, String TVR, String termCountry, String trxTime, String pinBlock, String KSN, String KVR, String CDAR, String amountOther, String respCode, String emvDump) {
        this.AC1 = AC1;
        this.ATC = ATC;
        this.CID1 = CID1;
        this.CVMRes = CVMRes;
        this.issuerAppData = issuerAppData;
        this.RND = RND;
        this.termCaps = termCaps;
        this.termType = termType;
        this.trxDate = trxDate;
        this.trxTime = trxTime;
        this.TSI = TSI;
        this.TVR = TVR;
        this.termCountry = termCountry;
        this.pinBlock = pinBlock;
        this.KSN = KSN;
        this.KVR = KVR;
        this.CDAR = CDAR;
        this.amountOther = amountOther;
        this.respCode = respCode;
        this.emvDump = emvDump;
    }

    /**
     * Java requires super to run first, so a null message still reaches the parent before the
     * early return leaves every field null.
     */
    public BeginEmvTransactionMessage(BeginEmvTransactionMessage message) {
        super(message);
        if (message == null) return;
        AC1 = message.AC1;
        ATC = message.ATC;
        CID1 = message.CID1;

        CVMRes = message.CVMRes;
        issuerAppData = message.issuerAppData;
        RND = message.RND;

        termCaps = message.termCaps;
        termType = message.termType;
        trxDate = message.trxDate;
        TSI = message.TSI;
        TVR = message.TVR;
        termCountry = message.termCountry;

        trxTime = message.trxTime;
        pinBlock = message.pinBlock;
        KSN = message.KSN;
        KVR = message.KVR;

        CDAR = message.CDAR;
        amountOther = message.amountOther;
        respCode = message.respCode;

        emvDump = message.emvDump;
    }

    /**
     * Strings are immutable, so sharing the references gives a copy whose fields change
     * independently.
     */
    @Override
    public TerminalMessage copy() {
        return new BeginEmvTransactionMessage(this);
    }
}
