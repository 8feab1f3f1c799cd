package cad;

import app.error.CodedException;
import keystore.CadProtocol;

/**
 * The CAD response frame is empty or its checksum does not match.
 */
public class NoResponseException extends CodedException {

    public NoResponseException() {
        super(CadProtocol.CadError.CAD_FRAME_ERROR);
    }
}
