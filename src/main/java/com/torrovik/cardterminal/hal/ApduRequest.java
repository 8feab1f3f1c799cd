/*
 * Wraps one APDUCommand built at construction and forwards every setter and getter to it, so the
 * request is a thin view over that command. Callers set CLA, INS, P1, P2, Lc, Le and input data,
 * then CardReaderFacade hands the same command object to the card reader through getCommand, and
 * the result fields are read back from it.
 */
package com.torrovik.cardterminal.hal;

import com.torrovik.common.APDUCommand;

public class ApduRequest {
    /**
     * Never reassigned after the constructor, so getCommand and all accessors always act on the
     * same object.
     */
    private APDUCommand command;

    public ApduRequest() {
        command = new APDUCommand();
    }

    public void setP1(byte p1) {
        command.setP1(p1);
    }

    public void setP2(byte p2) {
        command.setP2(p2);
    }

    public void setLc(int lc) {
        command.setLc(lc);
    }

    public void setLe(int le) {
        command.setLe(le);
    }

    public void setIns(byte ins) {
        command.setIns(ins);
    }

    public void setCla(byte cla) {
        command.setCla(cla);
    }

    public void setDataIn(byte[] dataIn) {
        command.setDataIn(dataIn);
    }

    public byte[] getDataIn() {
        return command.getDataIn();
    }

    public byte[] getDataOut() {
        return command.getDataOut();
    }

    public int getDataOutLen() {
        return command.getDataOutLen();
    }

    public byte getSwa() {
        return command.getSwa();
    }

    public byte getSwb() {
        return command.getSwb();
    }

    public APDUCommand getCommand() {
        return command;
    }

    public long getExecutionTime() {
        return command.getExecutionTime();
    }

    public void setExecutionTime(long executionTime) {
        command.setExecutionTime(executionTime);
    }

    public void setDataOut(byte[] dataOut) {
        command.setDataOut(dataOut);
    }

    public void setSwa(byte swa) {
        command.setSwa(swa);
    }

    public void setSwb(byte swb) {
        command.setSwb(swb);
    }

    public void setDataOutLen(int dataOutLen) {
        command.setDataOutLen(dataOutLen);
    }
}
