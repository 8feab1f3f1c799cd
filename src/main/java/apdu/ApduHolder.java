/*
 * Carries one command's class and instruction bytes with a command array (12 bytes at start) and a
 * response array (32 bytes at start). The array setters replace the reference rather than copying,
 * so later writes to the passed array show through here and the sizes can change.
 */
package apdu;

/// Declares the fields of a data structure.
public class ApduHolder {
    public byte cla;
    public byte ins;
    public byte[] commandData = new byte[12];
    public byte[] responseData = new byte[32];

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public void setCommandData(byte[] commandData) {
        this.commandData = commandData;
    }

    public byte[] getCommandData() {
        return commandData;
    }

    public byte getCla() {
        return cla;
    }

    public void setIns(byte ins){
        this.ins = ins;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public byte getIns() {
        return ins;
    }
}
