package cad;

import app.error.CodedException;
import keystore.CadProtocol;

/**
 * The CAD device did not answer the request with ACK.
 */
public class MissedAckException extends CodedException {

    public MissedAckException() {
        super(CadProtocol.CadError.CAD_MISSED_ACK);
    }
}
