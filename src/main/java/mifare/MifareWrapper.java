package mifare;

/**
 * Client of the Mifare card reader service.
 */
public class MifareWrapper {
    public final IMifare mifare;

    public MifareWrapper(IMifare mifare) {
        this.mifare = mifare;
    }
}
