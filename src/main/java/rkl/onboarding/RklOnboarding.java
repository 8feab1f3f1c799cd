/*
 * Onboards the terminal for remote key loading on the calling thread: it generates a key pair and
 * a CSR, gets a three-certificate chain either from a serial-connected CAD through CadProtocol or
 * from the CertService remote CA, then verifies and stores the chain together with the key pair.
 * onboard picks the source from caSource and polls the CancelChecker between steps. Fields carry
 * the key pair and the parsed certificates from generateCsr through installCertificates to
 * saveCertificates. fetchCertificate is a separate loop that polls the CAD for a serial number
 * with retries and reports through ConnectionStatusListener.
 */
package rkl.onboarding;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import androidx.annotation.NonNull;

import org.bouncycastle.asn1.x509.Certificate;

import org.bouncycastle.openssl.PEMKeyPair;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

import app.error.ErrorCode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import keystore.CadProtocol;
import keystore.CertificateChecker;
import keystore.CertificateStore;
import keystore.CertificateUtils;
import keystore.RklError;

import app.log.Logger;

import cad.MissedStxException;
import cad.NoResponseException;
import cad.MissedAckException;
import certerrors.RootCertificateException;
import certerrors.RootFingerprintException;
import certerrors.ChainException;
import certerrors.TerminalChainException;
import certerrors.CadCertificateException;
import certerrors.TerminalCertificateException;
import certerrors.CadStoreException;
import certerrors.TerminalStoreException;
import certerrors.RootStoreException;

import app.service.CertRequest;
import app.service.CertResponse;
import app.service.CertService;

import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * onboard is the entry point. It blocks through every pause, so it should not run on a thread that
 * must stay responsive.
 */
public class RklOnboarding {
    public static final String LOG_TAG = "com.sdk.common.rkl.onboarding.b";

    /**
     * List indices used by fetchFromRemoteCa when it builds the three-entry list for
     * installCertificates.
     */
    public static final int PHASE_ZERO = 0;
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;
    /**
     * Upper bound on attempts in fetchCertificate.
     */
    public static final int RETRY_LIMIT = 5;

    /**
     * Chooses the certificate source in onboard. A null value matches neither branch and leaves
     * the result false.
     */
    public enum CaType {
        CAD,
        REMOTE_CA;

        /**
         * Returns a new array with both constants in declaration order on each call.
         */
        public static CaType[] all() {
            return new CaType[]{ CAD, REMOTE_CA };
        }
    }

    /**
     * Progress and error callbacks for the key, CSR and certificate steps. On the remote CA path,
     * onCsrFetchFailed is called with a null code.
     */
    public interface KeyGenStatusListener {
        void onKeyGenStart();
        void onKeyGenerating();
        void onKeyGenerated();
        void onKeyGenFailed();
        void onCsrStart();
        void onCsrError(ErrorCode errorCode);
        void onCsrFetchFailed(ErrorCode errorCode);
        void onCsrFailed(ErrorCode errorCode);
        void onCertRequest();
        void onCertVerifying();
        void onCertInstalling();
        void onCertFailed();
        void onCertSaved();
        void onCsrGenerationFailed();
    }

    /**
     * Callbacks called from fetchCertificate, one per attempt outcome plus the start and wait
     * notices.
     */
    public interface ConnectionStatusListener {
        void onAttemptStart();
        void onWaitStart();
        void onCertificateReceived(String certificate);
        void onNoCertificate();
        void onRetryError(ErrorCode errorCode);
        void onFetchError(ErrorCode errorCode);
    }

    /**
     * Checked between steps. A true result stops the flow at the next check but does not interrupt
     * a serial or network call that is already running.
     */
    public interface CancelChecker {
        boolean cancelled();
    }

    public KeyGenStatusListener statusUpdater;
    /**
     * Must be set through setConnectionListener before fetchCertificate runs, because that method
     * calls it without a null check.
     */
    public ConnectionStatusListener connectionListener;
    public CancelChecker canceller;
    public CaType caSource;

    /**
     * Set by generateCsr and written to the device by saveCertificates.
     */
    public PEMKeyPair keyPair;
    /**
     * installCertificates fills deviceCertificate from list index 2, intermediateCertificate from
     * index 1 and rootCertificate from index 0. verifyCertificateChain pins deviceCertificate to a
     * fixed fingerprint and expects each later certificate to be signed by the one before it.
     */
    public Certificate deviceCertificate;
    public Certificate intermediateCertificate;
    public Certificate rootCertificate;

    public RklOnboarding(CaType downloadFrom, @NonNull KeyGenStatusListener statusUpdater, @NonNull CancelChecker canceller) {
        this.caSource = downloadFrom;
        this.statusUpdater = statusUpdater;
        this.canceller = canceller;
    }

    /**
     * Creates a clear key pair on the terminal's RKL device and returns a CSR for it, reporting
     * each stage. When a stage fails, it reports that stage, pauses 3 s and returns null.
     */
    public final String generateCsr(KeyGenStatusListener statusUpdater) {
        statusUpdater.onKeyGenStart();
        sleepMillis(1000);

        statusUpdater.onKeyGenerating();
        try {
            keyPair = AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateClearKeyPair();
        } catch (GenerateKeyPairException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onKeyGenFailed();
            sleepMillis(3000);
            return null;
        }

        // Sent after the key pair exists and before the CSR is generated.
        statusUpdater.onKeyGenerated();
        sleepMillis(1000);

        try {
            return AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateCSR(keyPair);
        } catch (CSRGenerationException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCsrGenerationFailed();
            sleepMillis(3000);
            return null;
        }
    }

    /**
     * An interrupt or other exception ends the pause early and is only logged.
     */
    public final void sleepMillis(int timeout) {
        try {
            Thread.sleep(timeout);
        } catch (Exception e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The root is removed only when this run installed it, so a root that was stored earlier stays
     * after a failed install.
     */
    public final void resetCertificates(Context context, boolean needReplaceOldRoot) {
        if (needReplaceOldRoot) {
            CertificateStore.deleteRootCertificate(context);
        }
        CertificateStore.deleteCadCertificate(context);
        CertificateStore.deleteTermCertificate(context);
        CertificateChecker.deletePrivateKeyAndCertificate(context);
    }

    public void setConnectionListener(@NonNull ConnectionStatusListener checkConnectionStatusUpdater) {
        this.connectionListener = checkConnectionStatusUpdater;
    }

    /**
     * Tries up to RETRY_LIMIT times to read a serial number from the CAD and stops early on
     * cancel. The counter rises before each attempt, so failed attempts count too: five timeouts
     * give false after about five times (1 s + 3 s) of pauses. It returns true on the first
     * non-empty serial number.
     */
    public boolean fetchCertificate() {
        int retries = 0;
        while (retries < RETRY_LIMIT && !canceller.cancelled()) {
            connectionListener.onAttemptStart();
            sleepMillis(1000);
            retries++;

            String serialNumber = null;
            // A new protocol object is made for each attempt, and its callback forwards the wait
            // phase to onWaitStart.
            CadProtocol protocol = new CadProtocol(() -> connectionListener.onWaitStart());
            try {
                // A cancel here leaves serialNumber null, so the attempt ends in onNoCertificate.
                if (!canceller.cancelled()) {
                    serialNumber = protocol.getSerialNumber();
                }
            } catch (SerialTimeoutException | SerialDataWriteException | SerialDataReadException | NoResponseException | MissedStxException | MissedAckException e) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
                connectionListener.onFetchError(e.getErrorCode());
                sleepMillis(3000);
                continue;
            } catch (SerialOpenException | SerialInvalidParamsException | SerialHardwareException | SerialNotOpenedException e) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
                connectionListener.onRetryError(e.getErrorCode());
                sleepMillis(3000);
                continue;
            }

            if (serialNumber != null && !serialNumber.isEmpty()) {
                // The serial number is what reaches onCertificateReceived.
                connectionListener.onCertificateReceived(serialNumber);
                sleepMillis(3000);
                return true;
            }

            connectionListener.onNoCertificate();
            sleepMillis(3000);
        }
        return false;
    }

    // Returns true when no trusted root is installed yet, so the received one has to be stored.
    public final boolean verifyCertificateChain(Context context) throws RootFingerprintException, ChainException, TerminalChainException {
        if (!CertificateUtils.matchesFingerprint(deviceCertificate, "9778BDE289549DD6558A3DC90CE069090954D11A")) {
            throw new RootFingerprintException();
        }
        boolean isNewRoot;
        try {
            X509CertificateHolder intermediateHolder = new X509CertificateHolder(intermediateCertificate);
            X509CertificateHolder dcHolder = new X509CertificateHolder(deviceCertificate);
            if (!intermediateHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(dcHolder))) {
                throw new ChainException();
            }
        } catch (Exception e) {
            throw new ChainException();
        }

        try {
            X509CertificateHolder rootHolder = new X509CertificateHolder(rootCertificate);
            X509CertificateHolder interHolder = new X509CertificateHolder(intermediateCertificate);
            if (!rootHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(interHolder))) {
                throw new TerminalChainException();
            }
        } catch (Exception e) {
            throw new TerminalChainException();
        }

        // Any exception from checking the stored root's fingerprint is taken to mean there is no
        // usable root yet, so the received top certificate will be installed.
        try {
            CertificateChecker.verifyRootFingerprint(context);
            isNewRoot = false;
        } catch (Exception e) {
            isNewRoot = true;
        }
        // When a root is already stored, the received intermediate must also be signed by it, so a
        // chain under another root is rejected. A RootCertificateException while loading the
        // stored root skips this check.
        if (!isNewRoot) {
            try {
                Certificate existingRoot = CertificateStore.loadRootCertificate(context);
                X509CertificateHolder interHolder = new X509CertificateHolder(intermediateCertificate);
                X509CertificateHolder rootHolderCheck = new X509CertificateHolder(existingRoot);
                if (!interHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(rootHolderCheck))) {
                    throw new TerminalChainException();
                }
            } catch (RootCertificateException ignored) {
            } catch (Exception e) {
                throw new ChainException();
            }
        }
        return isNewRoot;
    }

    /**
     * Sends the CSR to the CAD over serial and hands the returned list to installCertificates. If
     * a cancel comes before the exchange, certificates stays null, and installCertificates reports
     * onCertFailed.
     */
    public final boolean fetchCertsFromCad(Context context, String CSR) {
        statusUpdater.onCsrStart();
        sleepMillis(1000);

        List<String> certificates = null;
        // No wait callback is given here, unlike in fetchCertificate.
        CadProtocol protocol = new CadProtocol(null);

        try {
            if (!canceller.cancelled()) {
                certificates = protocol.fetchCertChain(CSR);
            }
        } catch (SerialTimeoutException | SerialDataWriteException | SerialDataReadException | NoResponseException | MissedStxException | MissedAckException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCsrFetchFailed(e.getErrorCode());
            sleepMillis(3000);
            return false;
        } catch (SerialHardwareException | SerialOpenException | SerialInvalidParamsException | SerialNotOpenedException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCsrFailed(e.getErrorCode());
            sleepMillis(3000);
            return false;
        }

        return installCertificates(context, certificates);
    }

    /**
     * Runs validation, parsing, chain verification, storage and a joint consistency check, in that
     * order. It returns true only when all of them pass and no cancel arrives after parsing.
     */
    public final boolean installCertificates(Context context, List<String> certificates) {
        if (!hasValidCertificates(certificates)) {
            statusUpdater.onCertFailed();
            sleepMillis(3000);
            return false;
        }

        statusUpdater.onCertInstalling();
        sleepMillis(3000);

        try {
            // Entries are taken from the end: index 2 becomes deviceCertificate, which is later
            // pinned and stored as root, and index 0 becomes rootCertificate, which is stored as
            // the terminal certificate.
            deviceCertificate = CertificateUtils.parseCertificate(new StringReader(certificates.get(2)));
            intermediateCertificate = CertificateUtils.parseCertificate(new StringReader(certificates.get(1)));
            rootCertificate = CertificateUtils.parseCertificate(new StringReader(certificates.get(0)));
        } catch (Exception e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCertFailed();
            sleepMillis(3000);
            return false;
        }

        // Sent after parsing, before anything is verified or stored.
        statusUpdater.onCertSaved();
        sleepMillis(2000);

        // A cancel here returns false with no status callback, and nothing has been stored yet.
        if (canceller.cancelled()) {
            return false;
        }

        boolean isNewRoot;
        try {
            isNewRoot = verifyCertificateChain(context);
        } catch (RootFingerprintException | ChainException | TerminalChainException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            statusUpdater.onCsrError(e.getErrorCode());
            sleepMillis(3000);
            return false;
        }

        // Store and certificate errors use the exception's own code, and key save failures use
        // ERROR_SAVE_KEYS. Both roll back before they report.
        try {
            saveCertificates(context, isNewRoot);
        } catch (CadStoreException | RootStoreException | TerminalStoreException | TerminalCertificateException | CadCertificateException | RootCertificateException | TerminalChainException | ChainException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            resetCertificates(context, isNewRoot);
            statusUpdater.onCsrError(e.getErrorCode());
            sleepMillis(3000);
            return false;
        } catch (SavePublicKeyException | SavePrivateKeyException e) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
            resetCertificates(context, isNewRoot);
            statusUpdater.onCsrError(RklError.ERROR_SAVE_KEYS);
            sleepMillis(3000);
            return false;
        }

        // The stored key pair and certificates must fit together; only then are onCertRequest and
        // onCertVerifying sent as the final success signals.
        if (CertificateChecker.verifyKeyPairAndCertificates(context)) {
            statusUpdater.onCertRequest();
            sleepMillis(3000);
            statusUpdater.onCertVerifying();
            sleepMillis(3000);
            return true;
        }

        // Everything was written but is inconsistent, so it is removed and ERROR_NOT_CONSIST is
        // reported.
        resetCertificates(context, isNewRoot);
        statusUpdater.onCsrError(RklError.ERROR_NOT_CONSIST);
        sleepMillis(3000);
        return false;
    }

    /**
     * True only for exactly three non-null, non-empty entries; a null list or a list of four gives
     * false.
     */
    public final boolean hasValidCertificates(List<String> certificates) {
        return certificates != null
                && certificates.size() == 3
                && certificates.get(2) != null
                && !certificates.get(2).isEmpty()
                && certificates.get(1) != null
                && !certificates.get(1).isEmpty()
                && certificates.get(0) != null
                && !certificates.get(0).isEmpty();
    }

    /**
     * Writes the root first, and only when it is new, then the CAD certificate, the terminal
     * certificate and the key pair. The first failure throws and skips the later writes, so
     * callers roll back on any thrown error.
     */
    public final void saveCertificates(Context context, boolean needReplaceRoot) throws RootStoreException, CadCertificateException, CadStoreException, TerminalChainException, TerminalStoreException, RootCertificateException, TerminalCertificateException, ChainException, SavePublicKeyException, SavePrivateKeyException {
        if (needReplaceRoot) {
            CertificateStore.saveRootCertificate(context, CertificateUtils.toPem(deviceCertificate));
        }
        CertificateChecker.installAndVerifyCad(context, CertificateUtils.toPem(intermediateCertificate));
        CertificateChecker.storeTerminalCertificate(context, CertificateUtils.toPem(rootCertificate));
        AbstractTerminal.getInstance().getCryptoDevice().getRKL().saveKeyPair(context, keyPair);
    }

    /**
     * Runs the whole flow on the calling thread and logs SUCCESS or an error line. If a cancel is
     * already set, the CSR is never generated and the run logs the bad CSR error.
     */
    public boolean onboard(Context context) {
        String csr = null;
        boolean success = false;

        if (!canceller.cancelled()) {
            csr = generateCsr(statusUpdater);
        }

        if (csr == null || csr.isEmpty()) {
            logStatus(context, "ERROR: Bad CSR");
            return false;
        }

        // A cancel at this point, or a caSource that matches neither constant, leaves success
        // false and logs the download error.
        if (!canceller.cancelled()) {
            if (caSource == CaType.CAD) {
                success = fetchCertsFromCad(context, csr);
            } else if (caSource == CaType.REMOTE_CA) {
                success = fetchFromRemoteCa(context, csr);
            }
        }

        logStatus(context, success ? "SUCCESS" : "ERROR: Download CA");
        return success;
    }

    /**
     * Posts the CSR to CertService and turns the reply into the three-entry list that
     * installCertificates expects.
     */
    public final boolean fetchFromRemoteCa(Context context, String CSR) {
        statusUpdater.onCsrStart();
        sleepMillis(1000);

        CertRequest certRequest = new CertRequest();
        certRequest.csr = CSR;

        CertResponse response = null;
        // If a cancel is set, response stays null and the method ends in onCsrFetchFailed(null).
        if (!canceller.cancelled()) {
            try {
                response = CertService.INSTANCE.requestCertificate(context, certRequest);
            } catch (Exception e) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(e));
                statusUpdater.onCsrFetchFailed(null);
                sleepMillis(3000);
                return false;
            }
        }

        // Only a successful reply with a body goes on to the install. Anything else falls through
        // to onCsrFetchFailed(null).
        if (response != null && response.isSuccess() && response.getBody() != null) {
            String deviceCert = response.getBody().getCertificate();
            String interCert = response.getBody().getCadCertificate();
            String rootCert = response.getBody().getRootCertificate();

            // The reply's certificate goes to index 0 and its root certificate to index 2.
            // installCertificates parses them into rootCertificate and deviceCertificate, so the
            // reply's root is the one pinned to the fingerprint and stored as root.
            List<String> certs = new ArrayList<>(3);
            certs.add(PHASE_ZERO, deviceCert);
            certs.add(PHASE_ONE, interCert);
            certs.add(PHASE_TWO, rootCert);

            return installCertificates(context, certs);
        }

        statusUpdater.onCsrFetchFailed(null);
        sleepMillis(3000);
        return false;
    }

    /**
     * Writes the text at warn level under LOG_TAG.
     */
    public final void logStatus(Context context, String text) {
        Logger.getInstance().warn(LOG_TAG, text);
    }
}
