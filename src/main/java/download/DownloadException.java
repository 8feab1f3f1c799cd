package download;

import app.error.CodedException;
import app.error.ErrorCode;

/**
 * The certificate chain could not be downloaded from the CA.
 */
public class DownloadException extends CodedException {
    public DownloadException(ErrorCode code) {
        super(code);
    }
}
