/*
 * Wraps one APDU byte array, reachable through the public field or the accessors.
 */
package lefu.api;

public class ApduCommand {


    public byte[] apdu;

    public ApduCommand() {
    }

    public void setApdu(byte[] value) {
        apdu = value;
    }

    public byte[] getApdu() {
        return apdu;
    }

    public ApduCommand(int i) {
    }
}
