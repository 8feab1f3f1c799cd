package rkl;

import app.error.ErrorCode;

/**
 * Progress and outcome of a certificate onboarding, step by step (init, certificates, root, CAD,
 * CSR, key pair, download).
 */
public interface StatusUpdater {

    void onInitStarted();

    void onCertsStarted();

    void onRootStarted();

    void onCadStarted();

    void onCsrStarted();

    void onKeyPairStarted();

    void onKeyGenerating();

    void onCertSaved();

    void onDownloadStarted();

    void onSuccess();

    void onCsrGenerationError();

    void onKeyPairGenerationError();

    void onCertsAuthError(ErrorCode errorCode);

    void onDownloadLinkError(ErrorCode errorCode);

    void onDownloadResponseError(ErrorCode errorCode);

    void onCertsReceiveError();

    void onMessage(String message);
}
