/*
 * Holds one smart-card command and the response to it. The caller sets the header bytes cla, ins,
 * p1 and p2, the length lc with dataIn, and le; buildArrayFromCommand then serializes them into a
 * byte array. The response bytes are parsed back by buildFromArray or buildResponseFromArray,
 * which move the last two status bytes into swa and swb and copy the rest into dataOut. dataIn and
 * dataOut are 256-byte buffers, each paired with its own length field.
 */
package com.torrovik.common;

import java.util.Arrays;

public class APDUCommand {
    private byte cla;

    private int dataOutLen;

    private long executionTime;

    private byte ins;

    private int lc;

    private byte p1;

    private byte p2;

    private byte swa;

    private byte swb;
    /**
     * -1 means no Le byte is written unless forceLe is passed.
     */
    private int le = -1;
    /**
     * Only the first lc bytes are copied into a command.
     */
    private byte[] dataIn = new byte[256];
    private byte[] dataOut = new byte[256];
    private boolean valid = true;

    public byte[] buildArrayFromCommand(boolean forceLe) {
        // Scratch buffer; only the first i bytes are returned.
        byte[] buffer = new byte[270];
        buffer[0] = getCla();
        buffer[1] = getIns();
        buffer[2] = getP1();
        buffer[3] = getP2();
        int i = 4;
        // Lc and the data go out only when lc is positive. The cast keeps just the low 8 bits of
        // lc.
        if (getLc() > 0) {
            buffer[4] = (byte)getLc();
            System.arraycopy(getDataIn(), 0, buffer, 5, getLc());
            i = getLc() + 5;
        }
        // Le 255 is written as 0
        if (forceLe) {
            // With forceLe, Le is written even when le is 0 or negative; the default -1 casts to
            // 0xFF. Example: header 00 A4 04 00, lc 7, le 0, forceLe true gives 4 + 1 + 7 + 1 = 13
            // bytes.
            buffer[i] = (byte)(getLe() == 255 ? 0 : getLe());
            i = i + 1;
        } else if (getLe() > 0) {
            buffer[i] = (byte)(getLe() == 255 ? 0 : getLe());
            i = i + 1;
        }
        byte[] result = new byte[i];
        System.arraycopy(buffer, 0, result, 0, i);
        return result;
    }

    public void buildFromArray(byte[] response) {
        setLe(0);
        // Le is reset before the length check, so null or too-short input still leaves le at 0,
        // with status and dataOut unchanged.
        if (response == null || response.length < 2) {
            return;
        }
        setSwa(response[response.length - 2]);
        setSwb(response[response.length - 1]);
        int i = response.length - 2;
        // Copies into the existing dataOut buffer. Example: response 01 02 03 04 90 00 gives swa
        // 0x90, swb 0x00 and dataOutLen 4.
        System.arraycopy(response, 0, getDataOut(), 0, i);
        setDataOutLen(i);
    }

    public void buildResponseFromArray(byte[] response) {
        if (response == null || response.length < 2) {
            // Unlike buildFromArray, short input marks the command invalid and leaves le as it
            // was; nothing in this class sets valid back to true.
            this.valid = false;
            return;
        }
        setSwa(response[response.length - 2]);
        setSwb(response[response.length - 1]);
        setDataOutLen(response.length - 2);
        // A fresh buffer means any dataOut array a caller already holds keeps its old contents.
        setDataOut(new byte[256]);
        System.arraycopy(response, 0, getDataOut(), 0, response.length - 2);
        setLe(0);
    }

    public byte getCla() {
        return this.cla;
    }

    public byte[] getDataIn() {
        return this.dataIn;
    }

    public byte[] getDataOut() {
        return this.dataOut;
    }

    public int getDataOutLen() {
        return this.dataOutLen;
    }

    public long getExecutionTime() {
        return this.executionTime;
    }

    public byte getIns() {
        return this.ins;
    }

    public int getLc() {
        return this.lc;
    }

    public int getLe() {
        return this.le;
    }

    public byte getP1() {
        return this.p1;
    }

    public byte getP2() {
        return this.p2;
    }

    public byte getSwa() {
        return this.swa;
    }

    public byte getSwb() {
        return this.swb;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }

    @Override
    public String toString() {
        return "APDUCommand(p1=" + getP1() + ", p2=" + getP2() + ", lc=" + getLc() + ", le=" + getLe() + ", ins=" + getIns() + ", cla=" + getCla() + ", swa=" + getSwa() + ", swb=" + getSwb() + ", dataOutLen=" + getDataOutLen() + ", dataIn=" + Arrays.toString(getDataIn()) + ", dataOut=" + Arrays.toString(getDataOut()) + ", executionTime=" + getExecutionTime() + ", valid=" + isValid() + ")";
    }
}
