/*
 * Runs remote key loading onboarding on a background thread: the terminal's crypto device
 * generates a key pair and a CSR, a fetcher from FetcherFactory gets a certificate chain from a
 * remote CA, and the chain and key pair are then parsed, checked and stored. Progress and each
 * failure go to a StatusUpdater, with fixed pauses between steps. Instance fields carry the key
 * pair and the three parsed certificates from step to step, so generateCsr must run before
 * saveCertificates, and loadCertificates must run before verifyCertificateChain. If storing or the
 * final consistency check fails, resetCertificates removes what was written.
 */
package rkl.onboarding;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.sdk.common.logics.common.staterouter.StateRouter;

import androidx.annotation.NonNull;

import org.bouncycastle.asn1.x509.Certificate;

import org.bouncycastle.openssl.PEMKeyPair;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import download.DownloadException;


import java.io.IOException;
import java.io.StringReader;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

import keystore.CadException;
import keystore.CertificateChecker;
import keystore.CertificateStore;
import keystore.CertificateUtils;
import keystore.RklError;

import app.log.Logger;

import provisioning.CertificateChain;
import provisioning.CertificateFetcher;
import provisioning.FetcherFactory;
import provisioning.OnboardingTask;
import rkl.StatusUpdater;

import certerrors.RootCertificateException;
import certerrors.RootFingerprintException;
import certerrors.ChainException;
import certerrors.TerminalChainException;
import certerrors.CadCertificateException;
import certerrors.TerminalCertificateException;
import certerrors.CadStoreException;
import certerrors.TerminalStoreException;
import certerrors.RootStoreException;

import app.startup.AppContextProvider;

import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * start returns at once and runs the flow on a new thread, while checkCertificates only checks
 * what is already stored and throws when it does not fit together.
 */
public class RemoteRklOnboarding implements OnboardingTask {

    public static final String LOG_TAG = "com.sdk.common.rkl.onboarding.c";

    public static final int PHASE_ZERO = 0;
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;
    public static final int RETRY_LIMIT = 5;

    /**
     * Passed to FetcherFactory.create as the source; it is final, so every run of this class asks
     * for the remote CA.
     */
    public final FetcherFactory.CaSource caType = FetcherFactory.CaSource.REMOTE_CA;

    public StatusUpdater statusUpdater;
    public Cancellable canceller;
    /**
     * Set by generateCsr and later written to the device by saveCertificates; stays null until a
     * key pair has been generated.
     */
    public PEMKeyPair keyPair;

    /**
     * Filled by loadCertificates. In verifyCertificateChain, deviceCertificate is the
     * fingerprint-pinned top of the chain, intermediateCertificate must be signed by it, and
     * rootCertificate must be signed by intermediateCertificate; saveCertificates stores them as
     * root, CAD and terminal certificate.
     */
    public Certificate deviceCertificate;
    public Certificate intermediateCertificate;
    public Certificate rootCertificate;

    public RemoteRklOnboarding(@NonNull StatusUpdater statusUpdater, @NonNull Cancellable canceller) {
        this.statusUpdater = statusUpdater;
        this.canceller = canceller;
    }

    /**
     * Reports each stage, creates a clear key pair on the terminal's RKL device and returns a CSR
     * for it. When a stage fails, it reports that stage, pauses 3 s and returns null. On success
     * the pauses add up to 2 s before the CSR is returned.
     */
    public final String generateCsr(StatusUpdater statusUpdater) {
        statusUpdater.onKeyPairStarted();
        sleepMillis(1000);
        statusUpdater.onKeyGenerating();

        try {
            // The pair is kept in the field because saveCertificates needs it after the chain
            // arrives.
            keyPair = AbstractTerminal
                    .getInstance()
                    .getCryptoDevice()
                    .getRKL()
                    .generateClearKeyPair();
        } catch (GenerateKeyPairException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onKeyPairGenerationError();
            sleepMillis(3000);
            // A null result makes startRemoteOnboarding stop without contacting the CA.
            return null;
        }

        statusUpdater.onCsrStarted();
        sleepMillis(1000);

        try {
            return AbstractTerminal
                    .getInstance()
                    .getCryptoDevice()
                    .getRKL()
                    .generateCSR(keyPair);
        } catch (CSRGenerationException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCsrGenerationError();
            sleepMillis(3000);
            return null;
        }
    }

    /**
     * Blocks the calling thread. An interrupt or any other exception ends the pause early and is
     * only logged, so the caller goes on to its next step.
     */
    public final void sleepMillis(int timeout) {
        try {
            Thread.sleep(timeout);
        } catch (Exception e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Removes what saveCertificates may have written. The root is deleted only when this run
     * installed it, because needReplaceOldRoot comes from isNewRoot, so a root that was already
     * stored survives a failed install.
     */
    private void resetCertificates(Context context, boolean needReplaceOldRoot) {
        if (needReplaceOldRoot) {
            CertificateStore.deleteRootCertificate(context);
        }
        CertificateStore.deleteCadCertificate(context);
        CertificateStore.deleteTermCertificate(context);
        CertificateChecker.deletePrivateKeyAndCertificate(context);
    }

    /**
     * Parses the three PEM texts of the chain into the fields. A parse error propagates, and
     * installCertificates reports it as onCertsReceiveError.
     */
    public final void loadCertificates(CertificateChain certificates) throws CertificateException, NoSuchProviderException, IOException {
        deviceCertificate = CertificateUtils.parseCertificate(new StringReader(certificates.getDeviceCertificate()));
        intermediateCertificate = CertificateUtils.parseCertificate(new StringReader(certificates.getIntermediateCertificate()));
        rootCertificate = CertificateUtils.parseCertificate(new StringReader(certificates.getRootCertificate()));
    }

    // Returns true when no trusted root is installed yet, so the received one has to be stored.
    public final boolean verifyCertificateChain(Context context) throws RootFingerprintException, ChainException, TerminalChainException {
        // The top of the chain must match a fixed fingerprint before any signature is checked. On
        // a mismatch it fails with RootFingerprintException and nothing is stored.
        if (!CertificateUtils.matchesFingerprint(deviceCertificate, "9778BDE289549DD6558A3DC90CE069090954D11A")) {
            throw new RootFingerprintException();
        }
        // intermediateCertificate must verify under deviceCertificate's RSA public key. A parse or
        // provider error here also surfaces as ChainException.
        try {
            X509CertificateHolder holder = new X509CertificateHolder(intermediateCertificate);
            X509CertificateHolder dc = new X509CertificateHolder(deviceCertificate);
            ContentVerifierProvider provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(dc);
            if (!holder.isSignatureValid(provider)) {
                throw new ChainException();
            }
        } catch (Exception e) {
            throw new ChainException();
        }
        boolean isNewRoot = false;
        // rootCertificate must verify under intermediateCertificate's key. Any failure in this
        // block surfaces as TerminalChainException.
        try {
            X509CertificateHolder holder = new X509CertificateHolder(rootCertificate);
            X509CertificateHolder intermediate = new X509CertificateHolder(intermediateCertificate);
            ContentVerifierProvider provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(intermediate);
            if (!holder.isSignatureValid(provider)) {
                throw new TerminalChainException();
            }
        } catch (Exception e) {
            throw new TerminalChainException();
        }
        // Any exception from checking the stored root's fingerprint is taken to mean there is no
        // usable root yet, so the received top certificate becomes the one to install.
        try {
            CertificateChecker.verifyRootFingerprint(context);
            isNewRoot = false;
        } catch (Exception e) {
            isNewRoot = true;
        }
        // When a root is already stored, the received intermediate must also be signed by that
        // stored root, so a chain issued under a different root is rejected. A
        // RootCertificateException while loading the stored root skips this extra check and keeps
        // isNewRoot false.
        if (!isNewRoot) {
            try {
                Certificate oldRoot = CertificateStore.loadRootCertificate(context);
                X509CertificateHolder intermediate = new X509CertificateHolder(intermediateCertificate);
                X509CertificateHolder oldRootHolder = new X509CertificateHolder(oldRoot);
                ContentVerifierProvider provider = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(oldRootHolder);
                if (!intermediate.isSignatureValid(provider)) {
                    throw new TerminalChainException();
                }
            } catch (RootCertificateException e) {
            } catch (Exception e) {
                throw new ChainException();
            }
        }
        return isNewRoot;
    }

    /**
     * Runs the install steps in order: completeness check, parse, chain verification, storage,
     * then a joint consistency check of the stored keys and certificates. It returns true only
     * when all of them pass. Each failure sends one status callback, pauses 3 s and returns false.
     */
    public final boolean installCertificates(Context context, CertificateChain certificates) {
        if (!certificates.isComplete()) {
            statusUpdater.onCertsReceiveError();
            sleepMillis(3000);
            return false;
        }
        statusUpdater.onCertsStarted();
        sleepMillis(3000);
        try {
            loadCertificates(certificates);
        } catch (Exception e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCertsReceiveError();
            sleepMillis(3000);
            return false;
        }
        // Sent once parsing succeeds, before anything is verified or stored.
        statusUpdater.onCertSaved();
        sleepMillis(2000);

        // isNewRoot decides whether saveCertificates writes the root, and also whether
        // resetCertificates removes it after a failure.
        boolean isNewRoot = false;
        try {
            isNewRoot = verifyCertificateChain(context);
        } catch (RootFingerprintException | ChainException | TerminalChainException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCertsAuthError(e.getErrorCode());
            sleepMillis(3000);
            return false;
        }
        try {
            saveCertificates(context, isNewRoot);
        } catch (CadStoreException | RootStoreException | TerminalStoreException | TerminalCertificateException | CadCertificateException | RootCertificateException | TerminalChainException | ChainException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            resetCertificates(context, isNewRoot);
            statusUpdater.onCertsAuthError(e.getErrorCode());
            sleepMillis(3000);
            return false;
        } catch (SavePublicKeyException | SavePrivateKeyException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            resetCertificates(context, isNewRoot);
            statusUpdater.onCertsAuthError(RklError.ERROR_SAVE_KEYS);
            sleepMillis(3000);
            return false;
        }
        // The stored key pair and certificates are checked together once more. Only after that are
        // the CAD step and overall success reported.
        if (CertificateChecker.verifyKeyPairAndCertificates(context)) {
            statusUpdater.onCadStarted();
            sleepMillis(3000);
            statusUpdater.onSuccess();
            sleepMillis(3000);
            return true;
        }
        // Everything was written but does not fit together, so it is removed and ERROR_NOT_CONSIST
        // is reported.
        resetCertificates(context, isNewRoot);
        statusUpdater.onCertsAuthError(RklError.ERROR_NOT_CONSIST);
        sleepMillis(3000);
        return false;
    }

    /**
     * Accepts exactly three entries, each non-null and non-empty. A two-entry list, or a
     * three-entry list with a null middle entry, gives false.
     */
    public final boolean hasValidCertificates(List<String> certificates) {
        if (certificates == null || certificates.size() != 3 || certificates.get(2) == null || certificates.get(2).isEmpty() || certificates.get(1) == null || certificates.get(1).isEmpty() || certificates.get(0) == null || certificates.get(0).isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Writes in this order: the top certificate as root only when it is new, the intermediate
     * through installAndVerifyCad, rootCertificate as the terminal certificate, and then the key
     * pair from generateCsr. The first failure throws and skips the later writes, so earlier
     * writes can remain; callers therefore call resetCertificates on any thrown error.
     */
    public final void saveCertificates(Context context, boolean needReplaceRoot) throws RootStoreException, CadCertificateException, CadStoreException, TerminalChainException, TerminalStoreException, RootCertificateException, TerminalCertificateException, ChainException, SavePublicKeyException, SavePrivateKeyException {
        if (needReplaceRoot) {
            CertificateStore.saveRootCertificate(context, CertificateUtils.toPem(deviceCertificate));
        }
        CertificateChecker.installAndVerifyCad(context, CertificateUtils.toPem(intermediateCertificate));
        CertificateChecker.storeTerminalCertificate(context, CertificateUtils.toPem(rootCertificate));
        AbstractTerminal
                .getInstance()
                .getCryptoDevice()
                .getRKL()
                .saveKeyPair(context, keyPair);
    }

    /**
     * Reads the context from the global store and throws a CadException with no details when the
     * stored keys and certificates are not consistent.
     */
    @Override
    public void checkCertificates() throws CadException {
        if (!CertificateChecker.verifyKeyPairAndCertificates(
                StateRouter.getInstance().getGlobalManager().getStore().getContext()
        )) {
            throw new CadException(null, null, 0);
        }
    }

    @Override
    public void start() throws CadException {
        // The work runs on a new thread, so nothing it throws reaches the caller, and results
        // arrive only through statusUpdater.
        new Thread(() -> startRemoteOnboarding()).start();
    }

    /**
     * Takes the application context from AppContextProvider, then runs CSR generation, the remote
     * fetch and the install in sequence on the worker thread.
     */
    private void startRemoteOnboarding() {
        Context context = AppContextProvider.getContext();
        String csr = generateCsr(statusUpdater);

        // generateCsr has already reported its own failure, so this only stops.
        if (csr == null || csr.isEmpty()) {
            return;
        }

        try {
            // The canceller is handed to the fetcher; this method does not check it itself.
            CertificateFetcher fetcher = FetcherFactory.create(caType, csr, this.canceller);
            fetcher.setStatusUpdater(statusUpdater);
            CertificateChain response = fetcher.fetch(context);
            this.installCertificates(context, response);
        } catch (DownloadException ex) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(ex));
        }
    }
}
