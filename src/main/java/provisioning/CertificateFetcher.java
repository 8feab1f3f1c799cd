package provisioning;

import android.content.Context;

import download.DownloadException;
import rkl.StatusUpdater;

/**
 * Fetches the certificate chain for a CSR from a CA, reporting the download to the status updater.
 */
public interface CertificateFetcher {

    void setStatusUpdater(StatusUpdater statusUpdater);

    CertificateChain fetch(Context context) throws DownloadException;
}
