package provisioning;

import android.content.Context;

import app.error.CodedException;
import app.service.CertRequest;
import app.service.CertResponse;
import app.service.CertService;
import download.DownloadException;
import keystore.RklError;
import rkl.StatusUpdater;
import rkl.onboarding.Cancellable;

/**
 * Creates the certificate fetcher for a CA source.
 */
public class FetcherFactory {

    public enum CaSource {
        REMOTE_CA
    }

    public static CertificateFetcher create(CaSource source, String csr, Cancellable canceller) {
        return new RemoteCaFetcher(csr, canceller);
    }

    /**
     * Sends the CSR to the remote CA (CertService) and returns the chain of its answer.
     */
    static class RemoteCaFetcher implements CertificateFetcher {

        private final String csr;
        private final Cancellable canceller;
        private StatusUpdater statusUpdater;

        RemoteCaFetcher(String csr, Cancellable canceller) {
            this.csr = csr;
            this.canceller = canceller;
        }

        @Override
        public void setStatusUpdater(StatusUpdater statusUpdater) {
            this.statusUpdater = statusUpdater;
        }

        @Override
        public CertificateChain fetch(Context context) throws DownloadException {
            if (statusUpdater != null)
                statusUpdater.onDownloadStarted();
            if (canceller.cancelled())
                throw new DownloadException(RklError.ERROR_READ_CA_CERT);
            CertRequest request = new CertRequest();
            request.csr = csr;
            CertResponse response;
            try {
                response = CertService.INSTANCE.requestCertificate(context, request);
            } catch (CodedException e) {
                if (statusUpdater != null)
                    statusUpdater.onDownloadLinkError(e.getErrorCode());
                throw new DownloadException(e.getErrorCode());
            }
            if (response == null || !response.isSuccess() || response.getBody() == null) {
                if (statusUpdater != null)
                    statusUpdater.onDownloadResponseError(RklError.ERROR_READ_CA_CERT);
                throw new DownloadException(RklError.ERROR_READ_CA_CERT);
            }
            // RemoteRklOnboarding checks the pinned fingerprint on the first and stores it as the root
            return new CertificateChain(response.getBody().getRootCertificate(),
                    response.getBody().getCadCertificate(), response.getBody().getCertificate());
        }
    }
}
