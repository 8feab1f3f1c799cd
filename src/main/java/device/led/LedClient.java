/*
 * Wraps an ILed and forwards each call, printing RemoteException stack traces instead of
 * propagating them.
 */
package device.led;

import android.os.RemoteException;

import java.util.Objects;

public class LedClient {
	public final ILed service;


	public LedClient(ILed service){
		// A null service fails here, not on the first send.
		this.service = Objects.requireNonNull(service);
	}

	public void sendLedBlink(LedData cardData){
		try {
			service.setLedBlink(cardData);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendLedData(LedData cardData){
		try {
			service.setLedData(cardData);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
