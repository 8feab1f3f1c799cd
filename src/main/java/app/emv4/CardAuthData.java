/*
 * Groups card authentication byte arrays with an optional crypto block and a list of issuer
 * scripts. Every field stays null until its setter is called or it is written directly.
 */
package app.emv4;

import java.util.List;

public class CardAuthData {

    public byte[] atc;
    public byte[] arqc;
    public byte[] cvr;
    public byte[] iad;
    public CryptoBlock cryptoBlock;
    /**
     * The list reference is kept as given, so adding to or clearing the caller's list also changes
     * what getScripts returns.
     */
    public List<IssuerScript> scripts;

    public void setScripts(List<IssuerScript> scripts) {
        this.scripts = scripts;
    }

    public void setCryptoBlock(CryptoBlock cryptoBlock) {
        this.cryptoBlock = cryptoBlock;
    }

    public void setArqc(byte[] arqc) {
        this.arqc = arqc;
    }

    public byte[] getArqc() {
        return arqc;
    }

    public CryptoBlock getCryptoBlock() {
        return cryptoBlock;
    }

    public void setCvr(byte[] cvr) {
        this.cvr = cvr;
    }

    public List<IssuerScript> getScripts() {
        return scripts;
    }

    public void setAtc(byte[] atc) {
        this.atc = atc;
    }

    public void setIad(byte[] iad) {
        this.iad = iad;
    }

    public byte[] getCvr() {
        return cvr;
    }

    public byte[] getAtc() {
        return atc;
    }

    public byte[] getIad() {
        return iad;
    }
}
