package iccard;

import android.os.RemoteException;

/**
 * Client of the contact chip card reader service. A failed remote call gives null or false.
 */
public class IcCardClient {
    public final IIcCard icCard;

    public IcCardClient(IIcCard icCard) {
        this.icCard = icCard;
    }

    /**
     * Powers the card up; its ATR, or null.
     */
    public byte[] reset() {
        try {
            return icCard.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isReady() {
        try {
            return icCard.isReady();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void powerOff() {
        try {
            icCard.powerOff();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The card's answer (data followed by SW1 SW2), or null.
     */
    public byte[] transceive(byte[] command) {
        try {
            return icCard.transceive(command);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
