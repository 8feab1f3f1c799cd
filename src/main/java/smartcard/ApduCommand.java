/*
 * Carries one command APDU's header bytes, its Lc and Le lengths and its data. After an exchange
 * it also carries the response bytes, their length and the status bytes SW1 and SW2.
 * DdiCardSlot.sendCommand reads the request fields and fills in the response fields.
 */
package smartcard;

public class ApduCommand {
    public byte cla, ins, p1, p2;
    /**
     * Le of -1 means no Le byte is appended when the command is built; lc is how many leading
     * bytes of data are sent.
     */
    public int lc, le = -1;
    /**
     * Both buffers start at 256 bytes, but setData and setResponse replace the reference with the
     * caller's array rather than copying into it.
     */
    public byte[] data = new byte[256];
    public byte[] response = new byte[256];
    public int responseLength;
    public byte sw1, sw2;

    public byte getCla() {
        return cla;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public void setResponseLength(int responseLength) {
        this.responseLength = responseLength;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public byte[] getData() {
        return data;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public byte[] getResponse() {
        return response;
    }

    public int getResponseLength() {
        return responseLength;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public byte getIns() {
        return ins;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public int getLc() {
        return lc;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }

    public int getLe() {
        return le;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }
}
