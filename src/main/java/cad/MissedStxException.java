package cad;

import app.error.CodedException;
import keystore.CadProtocol;

/**
 * The CAD device sent ACK but no STX opened the response frame.
 */
public class MissedStxException extends CodedException {

    public MissedStxException() {
        super(CadProtocol.CadError.CAD_MISSED_STX);
    }
}
