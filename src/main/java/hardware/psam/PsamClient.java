/*
 * Calls a PsamService and never lets its exceptions escape: each failure prints a stack trace and
 * returns a fallback, false for selectSlot and powerOn, null for reset and transceive.
 */
package hardware.psam;

import java.util.Objects;

// A client class for psam service
public class PsamClient {
    public final PsamService psam;

    public PsamClient(PsamService psamService) {
        // Fails fast with NullPointerException on a null service instead of at the first call.
        Objects.requireNonNull(psamService);
        this.psam = psamService;
    }

    public boolean selectSlot(byte slotNumber) {
        boolean selected = false;
        try {
            selected = this.psam.selectSlot(slotNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selected;
    }

    public byte[] reset() {
        try {
            // A null result can come from a failed call or from the service itself returning null.
            return this.psam.reset();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] transceive(byte[] requestPayload) {

        try {
            return this.psam.transceive(requestPayload);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean powerOn(byte powerMode) {

        boolean powered = false;
        try {
            powered = this.psam.powerOn(powerMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return powered;
    }
}
